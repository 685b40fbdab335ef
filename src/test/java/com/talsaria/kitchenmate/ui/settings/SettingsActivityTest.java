package com.talsaria.kitchenmate.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.talsaria.kitchenmate.spoonapi.ApiConstants;
import com.talsaria.kitchenmate.ui.DelayedAutocompleteTextView;
import com.talsaria.kitchenmate.ui.activities.DietaryDetailsActivity;
import com.talsaria.kitchenmate_paleo.R;

import java.util.function.BooleanSupplier;

import app.AppComponent;
import app.database.KitchenDatabaseHelper;
import app.kitchen.provider.KitchenContract;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;
import prefs.PreferenceHelper;
import recipeapi.RecipeApiStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SettingsActivityTest {
    private ActivityController<SettingsActivity> controller;

    /** The database helper is a process-wide singleton that outlives each test's application. */
    @Before
    public void emptyTables() {
        SQLiteDatabase db = KitchenDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (String table : new String[]{"allergies", "favorites", "dislikes", "recipesCache"}) {
            db.delete(table, null, null);
        }
    }

    @Test
    public void intolerancesSeedTickStoreFlagClearCacheAndSummarise() {
        SettingsActivity activity = open();
        ContentValues cached = new ContentValues();
        cached.put("apiRecipeId", 1001);
        cached.put("title", "cached");
        cached.put("type", "main course");
        activity.getContentResolver().insert(KitchenContract.RecipeCacheTable.contentUri, cached);

        ListView list = openMultiChoice(activity, R.id.card_allergies, ApiConstants.PossibleIntol.length);
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(ApiConstants.PossibleIntol[i], ((TextView) list.getChildAt(i).findViewById(R.id.checkBox_multiChoice)).getText().toString());
        }
        list.getChildAt(0).findViewById(R.id.checkBox_multiChoice).performClick();
        list.getChildAt(1).findViewById(R.id.checkBox_multiChoice).performClick();
        TextView summary = activity.findViewById(R.id.textView_allergies);
        waitFor(() -> summary.getText().toString().equals("Dairy, Egg"));
        assertEquals("Dairy, Egg", summary.getText().toString());
        assertTrue(prefs(activity).getBoolean("Intolerances", false));
        assertEquals(0, count(KitchenContract.RecipeCacheTable.contentUri));
    }

    @Test
    public void favoriteCuisinesTickStoreFlagAndSummarise() {
        SettingsActivity activity = open();
        ListView list = openMultiChoice(activity, R.id.card_favorites, ApiConstants.PossibleCuisine.length);
        list.getChildAt(2).findViewById(R.id.checkBox_multiChoice).performClick();
        TextView summary = activity.findViewById(R.id.textView_favorites);
        waitFor(() -> summary.getText().toString().equals("British"));
        assertEquals("British", summary.getText().toString());
        assertTrue(prefs(activity).getBoolean("Favorite Foods", false));
    }

    @Test
    public void dislikesSuggestAddRefuseDuplicateDeleteAndSummarise() {
        RecipeApiStandIn api = new RecipeApiStandIn();
        api.start();
        System.setProperty(AppComponent.BASE_URL_PROPERTY, api.baseUrl());
        try {
            SettingsActivity activity = open();
            activity.findViewById(R.id.card_dislikes).performClick();
            idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            View empty = dialog.findViewById(R.id.empty_text_view_dislikes);
            waitFor(() -> empty.getVisibility() == View.VISIBLE);
            assertEquals(View.VISIBLE, empty.getVisibility());
            DelayedAutocompleteTextView field = dialog.findViewById(R.id.autocomplete_dislikes_dialog);
            field.setText("ch");
            waitFor(() -> field.getAdapter().getCount() > 0);
            assertEquals(0, field.getAdapter().getCount());

            ListView list = dialog.findViewById(R.id.dislikes_recycler_view);
            pickSuggestion(field, 0);
            waitFor(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 1);
            assertEquals("chicken breast", ((TextView) list.getChildAt(0).findViewById(R.id.textView_dislike_item)).getText().toString());
            assertEquals("", field.getText().toString());
            assertEquals(View.GONE, empty.getVisibility());
            assertEquals("chicken breast", ((TextView) activity.findViewById(R.id.textView_dislikes)).getText().toString());

            pickSuggestion(field, 0);
            assertEquals(activity.getString(R.string.already_added), ShadowToast.getTextOfLatestToast());
            assertEquals(1, count(KitchenContract.DislikesTable.contentUri));

            list.getChildAt(0).findViewById(R.id.imageButton_delete_dislike).performClick();
            waitFor(() -> empty.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, list.getVisibility());
            assertEquals(0, count(KitchenContract.DislikesTable.contentUri));
        } finally {
            api.stop();
        }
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
        list.performItemClick(list.getChildAt(1), 1, 1);
        idle();
        assertEquals(1, dietPrefs(activity).getInt("com.talsaria.kitchenmate.diet_selection", -1));
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Primal", dietText.getText().toString());

        openDietDialog(activity).getButton(Dialog.BUTTON_NEUTRAL).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity details = Robolectric.buildActivity(DietaryDetailsActivity.class, intent).setup().get();
        idle();
        RecyclerView rows = details.findViewById(R.id.listView_dietary_details);
        assertEquals(2, rows.getChildCount());
        String[] descriptions = {activity.getString(R.string.paleo_desc), activity.getString(R.string.primal_desc)};
        for (int i = 0; i < 2; i++) {
            assertEquals(ApiConstants.PossibleDiets[i], ((TextView) rows.getChildAt(i).findViewById(R.id.textView_diet_title)).getText().toString());
            assertEquals(descriptions[i], ((TextView) rows.getChildAt(i).findViewById(R.id.textView_diet_description)).getText().toString());
        }
    }

    @Test
    public void summariesSurviveRotation() {
        SettingsActivity activity = open();
        setChecked(KitchenContract.AllergiesTable.contentUri, "Soy");
        setChecked(KitchenContract.FavoritesTable.contentUri, "Thai");
        addDislike("walnuts");
        TextView allergies = activity.findViewById(R.id.textView_allergies);
        waitFor(() -> allergies.getText().toString().equals("Soy"));
        controller.recreate();
        idle();
        SettingsActivity rotated = controller.get();
        assertEquals("Soy", ((TextView) rotated.findViewById(R.id.textView_allergies)).getText().toString());
        assertEquals("Thai", ((TextView) rotated.findViewById(R.id.textView_favorites)).getText().toString());
        assertEquals("walnuts", ((TextView) rotated.findViewById(R.id.textView_dislikes)).getText().toString());
        assertEquals("Paleo", ((TextView) rotated.findViewById(R.id.textView_diet)).getText().toString());
    }

    @Test
    public void fullTableIsReadNotSeededSummariesJoinAndDietNameComesFromIndex() {
        // A full table is read, not seeded again: only the ticked rows, in table order, joined.
        ContentValues[] rows = new ContentValues[ApiConstants.PossibleIntol.length];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new ContentValues();
            rows[i].put("ingredient", ApiConstants.PossibleIntol[i]);
            rows[i].put("isChecked", i == 2 || i == 10 ? 1 : 0);
        }
        Context app = RuntimeEnvironment.getApplication();
        app.getContentResolver().bulkInsert(KitchenContract.AllergiesTable.contentUri, rows);
        addDislike("honey");
        addDislike("apple");
        SettingsActivity activity = open();
        waitFor(() -> ((TextView) activity.findViewById(R.id.textView_dislikes)).getText().toString().equals("apple, honey"));
        assertEquals("Gluten, Tree Nut", ((TextView) activity.findViewById(R.id.textView_allergies)).getText().toString());
        assertEquals("apple, honey", ((TextView) activity.findViewById(R.id.textView_dislikes)).getText().toString());

        // The diet name is the stored index into PossibleDiets; no or an unknown index gives none.

        String[] expected = {null, "Paleo", "Primal", null};
        int[] stored = {-1, 0, 1, 2};
        for (int i = 0; i < stored.length; i++) {
            dietPrefs(app).edit().putInt("com.talsaria.kitchenmate.diet_selection", stored[i]).commit();
            assertEquals(expected[i], PreferenceHelper.getDietName(app));
        }
    }

    private SettingsActivity open() {
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        waitFor(() -> count(KitchenContract.AllergiesTable.contentUri) == ApiConstants.PossibleIntol.length
                && count(KitchenContract.FavoritesTable.contentUri) == ApiConstants.PossibleCuisine.length);
        assertEquals(ApiConstants.PossibleCuisine.length, count(KitchenContract.FavoritesTable.contentUri));
        return controller.get();
    }

    private ListView openMultiChoice(Activity activity, int cardId, int rows) {
        activity.findViewById(cardId).performClick();
        idle();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_view_multichoice);
        waitFor(() -> list.getChildCount() == rows);
        assertEquals(rows, list.getCount());
        return list;
    }

    private AlertDialog openDietDialog(Activity activity) {
        activity.findViewById(R.id.card_diet).performClick();
        idle();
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
        ContentValues values = new ContentValues();
        values.put("isChecked", 1);
        RuntimeEnvironment.getApplication().getContentResolver().update(uri, values, "ingredient=?", new String[]{name});
    }

    private static void addDislike(String name) {
        ContentValues values = new ContentValues();
        values.put("ingredient", name);
        RuntimeEnvironment.getApplication().getContentResolver().insert(KitchenContract.DislikesTable.contentUri, values);
    }

    private static android.content.SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getString(R.string.shared_preference_key), Context.MODE_PRIVATE);
    }

    private static android.content.SharedPreferences dietPrefs(Context context) {
        return context.getSharedPreferences(context.getString(R.string.shared_preferenced_diet_key), Context.MODE_PRIVATE);
    }

    private static int count(Uri uri) {
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Loaders and the suggestion filter work off the main thread: wait up to 5 s. */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }
}
