/*
 * Robolectric tests of the settings screen, each building SettingsActivity through open(), which
 * waits until the allergy and cuisine tables hold every default row. A test then clicks a card,
 * takes the dialog it opened as the latest dialog, and acts on that dialog's rows. It checks three
 * results: the card's summary text, the shared-preference flags or diet index, and the provider
 * tables. setChecked and addDislike write the tables directly, so the rotation and startup tests
 * can set state without a dialog, and the last test fills tables before the first open to show
 * what seeding keeps.
 */
package com.talsaria.kitchenmate.ui.settings;

import static com.talsaria.kitchenmate.AppRule.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.talsaria.kitchenmate.AppRule;
import com.talsaria.kitchenmate.spoonapi.ApiConstants;
import com.talsaria.kitchenmate.ui.DelayedAutocompleteTextView;
import com.talsaria.kitchenmate.ui.activities.DietaryDetailsActivity;
import com.talsaria.kitchenmate_paleo.R;

import app.kitchen.provider.KitchenContract;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;
import prefs.PreferenceHelper;

/**
 * Every test runs on a 411 by 891 dp screen; the assertions on getChildCount count only rows that
 * are laid out, so they depend on how many fit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SettingsActivityTest {
    /**
     * JUnit applies this rule around each test; the static helpers used throughout (waitFor, idle,
     * prefs, row, count, text, context) come from its class.
     */
    @Rule public final AppRule rule = new AppRule();
    /**
     * Each open() replaces this with its new controller, which summariesSurviveRotation uses to
     * recreate the latest activity.
     */
    private ActivityController<SettingsActivity> controller;

    @Test
    public void intolerancesSeedTickStoreFlagClearCacheAndSummarise() {
        SettingsActivity activity = open();
        // The cached recipe goes in before anything is ticked, so the zero count at the end shows
        // that ticking an intolerance emptied the recipe cache.
        activity.getContentResolver().insert(KitchenContract.RecipeCacheTable.contentUri,
                row("apiRecipeId", 1001, "title", "cached", "type", "main course"));

        ListView list = openMultiChoice(activity, R.id.card_allergies, ApiConstants.PossibleIntol.length);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows follow PossibleIntol in order, so ticking children 0 and 1 below picks its
            // first two entries, which the summary joins as Dairy, Egg.
            assertEquals(ApiConstants.PossibleIntol[i], text(list.getChildAt(i), R.id.checkBox_multiChoice));
        }
        list.getChildAt(0).findViewById(R.id.checkBox_multiChoice).performClick();
        list.getChildAt(1).findViewById(R.id.checkBox_multiChoice).performClick();
        TextView summary = activity.findViewById(R.id.textView_allergies);
        waitFor(() -> summary.getText().toString().equals("Dairy, Egg"));
        assertEquals("Dairy, Egg", summary.getText().toString());
        // A tick also raises the Intolerances flag in the shared preferences, whose unset default
        // here is false.
        assertTrue(prefs(R.string.shared_preference_key).getBoolean("Intolerances", false));
        assertEquals(0, count(KitchenContract.RecipeCacheTable.contentUri));
    }

    @Test
    public void favoriteCuisinesTickStoreFlagAndSummarise() {
        SettingsActivity activity = open();
        ListView list = openMultiChoice(activity, R.id.card_favorites, ApiConstants.PossibleCuisine.length);
        // Child 2 is the third cuisine, British; a single tick gives the name alone, with no
        // separator.
        list.getChildAt(2).findViewById(R.id.checkBox_multiChoice).performClick();
        TextView summary = activity.findViewById(R.id.textView_favorites);
        waitFor(() -> summary.getText().toString().equals("British"));
        assertEquals("British", summary.getText().toString());
        assertTrue(prefs(R.string.shared_preference_key).getBoolean("Favorite Foods", false));
    }

    @Test
    public void dislikesSuggestAddRefuseDuplicateDeleteAndSummarise() {
        SettingsActivity activity = open();
        activity.findViewById(R.id.card_dislikes).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View empty = dialog.findViewById(R.id.empty_text_view_dislikes);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        DelayedAutocompleteTextView field = dialog.findViewById(R.id.autocomplete_dislikes_dialog);
        field.setText("ch");
        // waitUntil gives up after its timeout rather than failing, as the next line needs: two
        // typed characters must give no suggestions, while pickSuggestion's three give four.
        waitUntil(2500, () -> field.getAdapter().getCount() > 0);
        assertEquals(0, field.getAdapter().getCount());

        ListView list = dialog.findViewById(R.id.dislikes_recycler_view);
        pickSuggestion(field, 0);
        waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 1);
        assertEquals("chicken breast", text(list.getChildAt(0), R.id.textView_dislike_item));
        assertEquals("", field.getText().toString());
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals("chicken breast", text(activity, R.id.textView_dislikes));

        // The same pick again is refused with the already-added toast, and the table still holds
        // one row, so nothing was inserted twice.
        pickSuggestion(field, 0);
        assertEquals(activity.getString(R.string.already_added), ShadowToast.getTextOfLatestToast());
        assertEquals(1, count(KitchenContract.DislikesTable.contentUri));

        // Deleting the only row empties the table and swaps the list back to the empty view.
        list.getChildAt(0).findViewById(R.id.imageButton_delete_dislike).performClick();
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(0, count(KitchenContract.DislikesTable.contentUri));
    }

    @Test
    public void dietDialogOffersTwoDietsStoresChoiceAndOpensDetails() {
        SettingsActivity activity = open();
        TextView dietText = activity.findViewById(R.id.textView_diet);
        assertEquals("Paleo", dietText.getText().toString());
        AlertDialog dialog = openDietDialog(activity);
        ListView list = dialog.getListView();
        assertEquals(2, list.getCount());
        assertEquals("Paleo - " + activity.getString(R.string.paleo_desc_short), list.getItemAtPosition(0));
        assertEquals("Primal - " + activity.getString(R.string.primal_desc_short), list.getItemAtPosition(1));
        assertEquals(0, list.getCheckedItemPosition());
        // Tapping an item stores its index at once, before the positive button is pressed, in the
        // diet preferences file; the card's text changes only after that button.
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        assertEquals(1, prefs(R.string.shared_preferenced_diet_key).getInt("com.talsaria.kitchenmate.diet_selection", -1));
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Primal", dietText.getText().toString());

        openDietDialog(activity).getButton(Dialog.BUTTON_NEUTRAL).performClick();
        // Robolectric records started activities instead of launching them, so the details screen
        // is built by hand from the captured intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity details = Robolectric.buildActivity(DietaryDetailsActivity.class, intent).setup().get();
        idle();
        RecyclerView rows = details.findViewById(R.id.listView_dietary_details);
        assertEquals(2, rows.getChildCount());
        String[] descriptions = {activity.getString(R.string.paleo_desc), activity.getString(R.string.primal_desc)};
        // Rows follow PossibleDiets order, pairing each title with the long description rather
        // than the dialog's short one.
        for (int i = 0; i < 2; i++) {
            assertEquals(ApiConstants.PossibleDiets[i], text(rows.getChildAt(i), R.id.textView_diet_title));
            assertEquals(descriptions[i], text(rows.getChildAt(i), R.id.textView_diet_description));
        }
    }

    @Test
    public void summariesSurviveRotation() {
        SettingsActivity activity = open();
        // These writes go straight to the tables after open() has seeded them; an update before
        // seeding would match no row.
        setChecked(KitchenContract.AllergiesTable.contentUri, "Soy");
        setChecked(KitchenContract.FavoritesTable.contentUri, "Thai");
        addDislike("walnuts");
        TextView allergies = activity.findViewById(R.id.textView_allergies);
        waitFor(() -> allergies.getText().toString().equals("Soy"));
        // recreate() destroys the activity and builds a new one as a configuration change does;
        // the new instance must read the same summaries back, with the Paleo default diet.
        controller.recreate();
        idle();
        SettingsActivity rotated = controller.get();
        assertEquals("Soy", text(rotated, R.id.textView_allergies));
        assertEquals("Thai", text(rotated, R.id.textView_favorites));
        assertEquals("walnuts", text(rotated, R.id.textView_dislikes));
        assertEquals("Paleo", text(rotated, R.id.textView_diet));
    }

    @Test
    public void fullTableIsReadPartTableCompletedSummariesJoinAndDietNameComesFromIndex() {
        // A full table is read, not seeded again: only the ticked rows, in table order, joined.
        ContentValues[] rows = new ContentValues[ApiConstants.PossibleIntol.length];
        for (int i = 0; i < rows.length; i++) {
            // Rows 2 and 10 are ticked; the expected summary shows them as Gluten, Tree Nut, in
            // table order.
            rows[i] = row("ingredient", ApiConstants.PossibleIntol[i], "isChecked", i == 2 || i == 10 ? 1 : 0);
        }
        Context app = context();
        app.getContentResolver().bulkInsert(KitchenContract.AllergiesTable.contentUri, rows);
        // A partly seeded table gets only the missing defaults (open waits for the full counts) and
        // keeps its ticks, which the next opening shows.
        app.getContentResolver().insert(KitchenContract.FavoritesTable.contentUri, row("ingredient", "Thai", "isChecked", 1));
        addDislike("honey");
        // Honey goes in first, yet the summary reads apple, honey, so the dislikes summary does
        // not follow insertion order.
        addDislike("apple");
        // This first opening fills in the missing favorites; its activity is dropped when the
        // second open() replaces the controller.
        open();
        SettingsActivity activity = open();
        waitFor(() -> text(activity, R.id.textView_favorites).equals("Thai"));
        waitFor(() -> text(activity, R.id.textView_dislikes).equals("apple, honey"));
        assertEquals("Gluten, Tree Nut", text(activity, R.id.textView_allergies));
        assertEquals("apple, honey", text(activity, R.id.textView_dislikes));

        // The diet name is the stored index into PossibleDiets; no or an unknown index gives none.

        String[] expected = {null, "Paleo", "Primal", null};
        // Worked values: -1 (nothing chosen) and 2 (past the two diets) give null; 0 and 1 give
        // Paleo and Primal.
        int[] stored = {-1, 0, 1, 2};
        for (int i = 0; i < stored.length; i++) {
            prefs(R.string.shared_preferenced_diet_key).edit().putInt("com.talsaria.kitchenmate.diet_selection", stored[i]).commit();
            assertEquals(expected[i], PreferenceHelper.getDietName(app));
        }
    }

    private SettingsActivity open() {
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        // Both tables must reach the full lengths of PossibleIntol and PossibleCuisine before any
        // test ticks or updates a default row.
        waitFor(() -> count(KitchenContract.AllergiesTable.contentUri) == ApiConstants.PossibleIntol.length
                && count(KitchenContract.FavoritesTable.contentUri) == ApiConstants.PossibleCuisine.length);
        assertEquals(ApiConstants.PossibleCuisine.length, count(KitchenContract.FavoritesTable.contentUri));
        return controller.get();
    }

    private ListView openMultiChoice(Activity activity, int cardId, int rows) {
        activity.findViewById(cardId).performClick();
        idle();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_view_multichoice);
        // Rows must be laid out as children, not only counted by the adapter, because callers
        // click them through getChildAt.
        waitUntil(2500, () -> list.getChildCount() == rows);
        assertEquals(rows, list.getCount());
        return list;
    }

    private AlertDialog openDietDialog(Activity activity) {
        activity.findViewById(R.id.card_diet).performClick();
        idle();
        // The cast holds only while the diet card opens an AlertDialog, whose list and buttons the
        // callers use.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types "chi" (three characters), waits for the suggestions, and taps the given one. */
    private void pickSuggestion(DelayedAutocompleteTextView field, int position) {
        field.setText("chi");
        waitFor(() -> field.getAdapter().getCount() == 4);
        assertEquals("chicken breast", field.getAdapter().getItem(0));
        // A Robolectric dialog window never gets focus, without which the framework does not open
        // the dropdown itself.
        field.showDropDown();
        idle();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(position);
        idle();
    }

    private static void setChecked(Uri uri, String name) {
        // Matches rows by ingredient name; a name not in the table changes nothing.
        context().getContentResolver().update(uri, row("isChecked", 1), "ingredient=?", new String[]{name});
    }

    private static void addDislike(String name) {
        context().getContentResolver().insert(KitchenContract.DislikesTable.contentUri, row("ingredient", name));
    }
}
