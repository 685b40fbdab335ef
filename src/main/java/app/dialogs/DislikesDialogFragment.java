/*
 * Lets the user edit a list of disliked ingredients kept behind
 * KitchenContract.DislikesTable.contentUri, inside an AlertDialog. A CursorLoader reads the whole
 * table, and onLoadFinished hands the cursor to DislikesAdapter, which shows each row's text with
 * a delete button. An autocomplete field with a threshold of three characters offers suggestions
 * from IngredientCompleteAdapter, and picking one inserts it. Inserts and deletes go to the
 * content resolver at once, so the OK button only closes the dialog. The loader callbacks use
 * fields that onCreateDialog sets, without null checks.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;

import app.ui.adapters.IngredientCompleteAdapter;
import app.kitchen.provider.KitchenContract;

import com.talsaria.kitchenmate.ui.DelayedAutocompleteTextView;
import com.talsaria.kitchenmate_paleo.R;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

public class DislikesDialogFragment extends DialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Set in onCreateDialog and toggled by onLoadFinished so that exactly one of the list and the
     * empty text is visible; they stay null until the dialog is built.
     */
    private TextView emptyTextView;
    private ListView dislikesListView;
    private DislikesAdapter dislikesAdapter;

    /**
     * Runs when a suggestion is tapped. The item is cast to String, so the suggestion adapter must
     * hold Strings, and it is stored under the ingredient column. A SQLiteConstraintException from
     * the insert becomes the already_added toast instead of a crash. Either way the field is then
     * cleared, so the next search starts empty.
     */
    private void onSuggestionSelected(DelayedAutocompleteTextView autocompleteTextView, AdapterView<?> parent, View view, int position, long id) {
        String ingredient = (String) parent.getItemAtPosition(position);
        ContentValues values = new ContentValues();
        values.put("ingredient", ingredient);
        Context context = requireActivity();
        try {
            context.getContentResolver().insert(KitchenContract.DislikesTable.contentUri, values);
        } catch (SQLiteConstraintException e) {
            Toast.makeText(requireActivity(), getString(R.string.already_added), Toast.LENGTH_SHORT).show();
        }
        autocompleteTextView.setText("");
    }

        /**
         * Only closes the dialog; there is nothing left to save, because every insert and delete
         * was written when it happened.
         */
        private static void dismissDialog(DialogInterface dialog, int whichButton) {
            dialog.dismiss();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
            LayoutInflater inflater = requireActivity().getLayoutInflater();
            View rootView = inflater.inflate(R.layout.dialog_edit_dislikes, null);

            emptyTextView = rootView.findViewById(R.id.empty_text_view_dislikes);
            dislikesListView = rootView.findViewById(R.id.dislikes_recycler_view);

            // Starts with no cursor, so no rows show until onLoadFinished swaps one in;
            // autoRequery is false, so the adapter does not requery by itself.
            dislikesAdapter = new DislikesAdapter(requireActivity(), null, false);

            dislikesListView.setAdapter(dislikesAdapter);

            DelayedAutocompleteTextView autocompleteTextView = rootView.findViewById(R.id.autocomplete_dislikes_dialog);
            autocompleteTextView.setThreshold(3);
            IngredientCompleteAdapter adapter = new IngredientCompleteAdapter(requireActivity());

            autocompleteTextView.setAdapter(adapter);

            ProgressBar progress = rootView.findViewById(R.id.text_loading_indicator);
            autocompleteTextView.setLoadingIndicator(progress);
            // The lambda captures this same autocompleteTextView, so onSuggestionSelected can
            // clear the field it was picked from.
            autocompleteTextView.setOnItemClickListener((parent, view, position, id) -> onSuggestionSelected(autocompleteTextView, parent, view, position, id));

            builder.setView(rootView)
                    .setPositiveButton(R.string.ok, (dialog, id) -> dismissDialog(dialog, id));

            return builder.create();
        }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // moveToFirst returns false for an empty cursor, which hides the list and shows the empty
        // text. The adapter's cursor is swapped only when at least one row exists.
        if (data.moveToFirst()) {
            dislikesAdapter.swapCursor(data);
            dislikesListView.setVisibility(View.VISIBLE);
            emptyTextView.setVisibility(View.GONE);
        } else {
            dislikesListView.setVisibility(View.GONE);
            emptyTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Loader id 0 with no arguments. initLoader reuses a loader that already exists under that
        // id instead of creating a new one, and it calls onCreateLoader only when none exists.
        getLoaderManager().initLoader(0, null,  this);
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Binds each cursor row to a list_item_dislikes_dialog view. It reads column 0 as the row id
     * and column 1 as the text. Because the loader asks for all columns, this depends on the
     * table's column order.
     */
    private class DislikesAdapter extends CursorAdapter {

        DislikesAdapter(Context context, Cursor cursor, boolean autoRequery) {
            super(context, cursor, autoRequery);
        }

        private class DislikeHolder {
            final TextView label;
            final ImageButton deleteButton;

            DislikeHolder (View view) {
                label = view.findViewById(R.id.textView_dislike_item);
                deleteButton = view.findViewById(R.id.imageButton_delete_dislike);
            }
        }

        private void deleteDislike(View view) {
            String selection = "_id=?";
            // The tag is the Integer that bindView set from column 0. For a row with _id 7, this
            // deletes where _id equals "7".
            String[] selectionArgs = {String.valueOf(((int) view.getTag()))};
            requireActivity().getContentResolver().delete(KitchenContract.DislikesTable.contentUri, selection, selectionArgs);
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // The holder was stored as the row view's tag in newView, while the delete button's
            // own tag carries the row id. Both the tag and the listener are set again on every
            // bind, because CursorAdapter reuses row views for other rows.
            DislikeHolder holder = (DislikeHolder) view.getTag();
            String label = cursor.getString(1);
            holder.label.setText(label);
            holder.deleteButton.setTag(cursor.getInt(0));
            holder.deleteButton.setOnClickListener(v -> deleteDislike(v));
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_item_dislikes_dialog, parent, false);
            DislikeHolder holder = new DislikeHolder(view);
            view.setTag(holder);
            return view;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader( int id, Bundle args) {
        // id and args are ignored. The null projection, selection and sort order fetch every
        // column of every row in the provider's default order, which bindView relies on for
        // columns 0 and 1.
        Uri uri = KitchenContract.DislikesTable.contentUri;
        return new CursorLoader(requireActivity(), uri,
                null,
                null,
                null,
                null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor the loader is releasing, so the list no
        // longer reads from it.
        dislikesAdapter.swapCursor(null);
    }

}
