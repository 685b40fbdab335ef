package com.talsaria.kitchenmate.ui.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.talsaria.kitchenmate.spoonapi.ApiConstants;
import com.talsaria.kitchenmate.ui.activities.DietaryDetailsActivity;
import com.talsaria.kitchenmate_paleo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice diet picker. It stores the chosen index in its own preference file and notifies
 * the host through OnDietChangedListener.
 */
public class DietDialogFragment extends DialogFragment {
    /**
     * -1 means nothing is selected. It is also the default when no choice is stored, so the list
     * opens with nothing checked.
     */
    private int selectedDiet = -1;
    private SharedPreferences prefs;

    // Use this instance of the interface to deliver action events;
    private OnDietChangedListener listener;

    /*
     * Interface for listener Dialog Event, to allow activities to get
     * the result
     */
    public interface OnDietChangedListener {
        public void onDietChanged(int selectedDietIndex);
    }

    /**
     * Only the first two entries of PossibleDiets are offered, each as "name - short description".
     * PossibleDiets must have at least two entries.
     */
    private String[] getDietOptions() {
        String primarySelection;
        String secondarySelection;

        String[] options = ApiConstants.PossibleDiets;
        List<String> detailedDiets = new ArrayList<>();

        primarySelection = options[0] + " - " + requireActivity().getString(R.string.paleo_desc_short);
        secondarySelection = options[1] + " - " + requireActivity().getString(R.string.primal_desc_short);
        detailedDiets.add(primarySelection);
        detailedDiets.add(secondarySelection);

        return detailedDiets.toArray(new String[0]);
    }

    /**
     * The choice is saved on every tap, not on OK. Dismissing the dialog after a tap still keeps
     * that choice.
     */
    private void saveDietSelection(DialogInterface dialog, int index) {
        SharedPreferences.Editor editor = prefs.edit();

        selectedDiet = index;

        // Save into Shared Preferences
        editor.putInt("com.talsaria.kitchenmate.diet_selection", index);
        editor.apply();
    }

    private void onDietConfirmed(DialogInterface dialog, int which) {
        // User touched the OK Button
        dialog.dismiss();
        // Inform listener of selection
        listener.onDietChanged(selectedDiet);
    }

    /**
     * The dialog is not dismissed here.
     */
    private void openDietDetails(DialogInterface dialog, int which) {
        Intent intent = new Intent(requireActivity(), DietaryDetailsActivity.class);
        startActivity(intent);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

        // Possible Options
        String[] options = getDietOptions();

        // Create OnClick Listener
        DialogInterface.OnClickListener dietSelectedListener = this::saveDietSelection;

        // Create OnClick Listener
        DialogInterface.OnClickListener okClickListener = this::onDietConfirmed;

        DialogInterface.OnClickListener openDietDetails = this::openDietDetails;

        // Acquire Saved Preferences
        prefs = requireActivity().getSharedPreferences(getString(R.string.shared_preferenced_diet_key), Context.MODE_PRIVATE);

        // Determine Where to Start Dialog Options
        selectedDiet = prefs.getInt("com.talsaria.kitchenmate.diet_selection", -1);

        // Create option selections and set listener
        builder.setTitle(R.string.select_diet)
                .setSingleChoiceItems(options, selectedDiet, dietSelectedListener)
                // Add Action Buttons
                .setPositiveButton(R.string.ok, okClickListener)
                .setNeutralButton(R.string.more_diet_info, openDietDetails);

        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * The host must implement OnDietChangedListener. Otherwise attaching fails with a
     * ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the NoticeDialogListener so we can send events to the host
            listener = (OnDietChangedListener) context;
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement NoticeDialogListener");
        }
    }
}
