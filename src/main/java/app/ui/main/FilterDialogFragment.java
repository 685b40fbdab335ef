/*
 * Builds a multi-choice dialog from FilterConstants.PreferenceFilterArray. Each box starts from
 * the value stored in the app's shared preferences, and each toggle is written back immediately.
 * The same filter strings serve as the shown labels and as the preference keys, so renaming one
 * loses its stored choice.
 */
package app.ui.main;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.talsaria.kitchenmate.spoonapi.FilterConstants;
import com.talsaria.kitchenmate_paleo.R;

/**
 * Lets the user choose which stored lists (intolerances, dislikes) filter the recipe search.
 * Each choice is saved at once as a boolean under its own name in the app's shared preference
 * file, where the repository reads it for the next search.
 */
public class FilterDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Context context = requireContext();
        final SharedPreferences preferences = context.getSharedPreferences(
                getString(R.string.shared_preference_key), Context.MODE_PRIVATE);
        final String[] filters = FilterConstants.PreferenceFilterArray;
        boolean[] checked = new boolean[filters.length];
        for (int i = 0; i < filters.length; i++) {
            // An unset key reads as false, so every filter starts unchecked on first use.
            checked[i] = preferences.getBoolean(filters[i], false);
        }
        // apply saves asynchronously. OK only dismisses the dialog, and backing out keeps the
        // toggles already saved.
        return new AlertDialog.Builder(context)
                .setTitle(R.string.filter_dialog_title)
                .setMultiChoiceItems(filters, checked, (dialog, which, isChecked) ->
                        preferences.edit().putBoolean(filters[which], isChecked).apply())
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .create();
    }
}
