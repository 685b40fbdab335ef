/*
 * Shows a titled dialog of checkboxes for one of two tables, chosen by the int id argument that
 * newInstance stores. onCreate maps id 0 to AllergiesTable and id 1 to FavoritesTable, both using
 * the ingredient and isChecked columns, and starts the loader. onCreateDialog then builds a
 * MultiChoiceAdapter from those fields, and onLoadFinished fills it. The adapter saves ticks as
 * they happen, so OK only closes the dialog.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;

import app.kitchen.provider.KitchenContract;

import com.talsaria.kitchenmate_paleo.R;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

public class MultiChoiceDialogFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private MultiChoiceAdapter adapter;

    private Uri contentUri;
    private String nameColumn;
    private String checkedColumn;
    private String title = "";


    private static void dismissDialog(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }

    /**
     * The id must be 0 or 1 for onCreate to pick a table. It is stored under the same key that
     * onCreate reads back.
     */
    public static MultiChoiceDialogFragment newInstance(String[] keyArray, int id) {
        MultiChoiceDialogFragment fragment = new MultiChoiceDialogFragment();
        Bundle args = new Bundle();
        args.putStringArray("com.cookaps.kitchenmate.keyarray", keyArray);
        args.putInt("com.talsaria.kitchenmate.id", id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = requireActivity().getLayoutInflater();
        View rootView = inflater.inflate(R.layout.dialog_multi_choice, null, false);
        ListView choiceListView = rootView.findViewById(R.id.list_view_multichoice);

        // Uses the fields that onCreate filled, since the fragment lifecycle runs onCreate before
        // onCreateDialog. nameColumn becomes the adapter's where column and checkedColumn the
        // column it updates; for example, with id 1, ticking "X" updates isChecked in
        // FavoritesTable where ingredient equals "X".
        adapter = new MultiChoiceAdapter(requireActivity(), null, false, nameColumn, checkedColumn, contentUri);
        choiceListView.setAdapter(adapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(title)
                .setView(rootView)
                .setPositiveButton(R.string.ok, (dialog, id) -> dismissDialog(dialog, id));
       return builder.create();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Bundle args = getArguments();
        int id = args.getInt("com.talsaria.kitchenmate.id");
        // An id other than 0 or 1 matches no case, which leaves contentUri and both column names
        // null and title empty.
        switch (id) {
            case 0:
                contentUri = KitchenContract.AllergiesTable.contentUri;
                nameColumn = "ingredient";
                checkedColumn = "isChecked";
                title = getString( R.string.select_intolerances);
                break;
            case 1:
                contentUri = KitchenContract.FavoritesTable.contentUri;
                nameColumn = "ingredient";
                checkedColumn = "isChecked";
                title = getString( R.string.select_favorite_cuisine);
        }
        getLoaderManager().initLoader(0, null,  this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // An empty cursor is not swapped in, so the list keeps whatever rows it showed before.
        if (data.moveToFirst()) {
            adapter.swapCursor(data);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader( int id, Bundle args) {
        // Queries every column of the contentUri chosen in onCreate; the adapter reads column 1 as
        // the name and column 2 as the checked flag.
        return new CursorLoader(requireActivity(), contentUri,
                null,
                null,
                null,
                null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }
}
