/*
 * Static helpers: getDietName maps the stored diet index through ApiConstants.PossibleDiets, and
 * joinSummary turns a set of chosen items into the text shown as a preference summary.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.talsaria.kitchenmate.spoonapi.ApiConstants;
import com.talsaria.kitchenmate_paleo.R;

/**
 * Reads the user's stored choices and formats them for the settings screen.
 */
public final class PreferenceHelper {

    /** Key of the chosen diet's index, in the preference file named by shared_preferenced_diet_key. */
    private static final String DIET_SELECTION_KEY = "com.talsaria.kitchenmate.diet_selection";

    private static final String SEPARATOR = ", ";

    private PreferenceHelper() {
    }

    /**
     * The stored diet's name from ApiConstants.PossibleDiets, or null when no diet is stored or
     * the stored index is out of range.
     */
    public static String getDietName(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getString(R.string.shared_preferenced_diet_key), Context.MODE_PRIVATE);
        // -1 stands for nothing stored and is caught by the range check below, as is an index too
        // large for the current array.
        int index = prefs.getInt(DIET_SELECTION_KEY, -1);
        if (index < 0 || index >= ApiConstants.PossibleDiets.length) {
            return null;
        }
        return ApiConstants.PossibleDiets[index];
    }

    /**
     * Joins the items, in order, into one summary line separated by ", ". With trailingSeparator
     * each item is followed by the separator, so a further item can be appended ("Dairy, Egg, ");
     * without it the line ends at the last item ("Dairy, Egg").
     */
    public static String joinSummary(String[] items, boolean trailingSeparator) {
        StringBuilder summary = new StringBuilder();
        for (String item : items) {
            // An empty array gives "" either way; a single item gives "Dairy" without the trailing
            // separator and "Dairy, " with it.
            if (summary.length() > 0 && !trailingSeparator) {
                summary.append(SEPARATOR);
            }
            summary.append(item);
            if (trailingSeparator) {
                summary.append(SEPARATOR);
            }
        }
        return summary.toString();
    }
}
