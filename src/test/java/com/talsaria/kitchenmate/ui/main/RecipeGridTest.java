/*
 * Exercises the category grid pages of the main screen, and the dislikes autocomplete in settings,
 * against the API that AppRule serves. Each page is found by its fragment's page_title argument,
 * and its GridView children are read back as titles and image states. The recipe cache provider is
 * queried to show what a fetch stored. One test stops the API to prove the grid falls back to
 * cached rows. Another seeds dislikes and allergies through the content provider before the screen
 * opens, so that the filter dialog's choices change the search results.
 */
package com.talsaria.kitchenmate.ui.main;

import static com.talsaria.kitchenmate.AppRule.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.talsaria.kitchenmate.AppRule;
import com.talsaria.kitchenmate.ui.recipeinfo.RecipeActivity;
import com.talsaria.kitchenmate.ui.settings.SettingsActivity;
import com.talsaria.kitchenmate_paleo.R;

import java.util.ArrayList;
import java.util.List;

import app.kitchen.provider.KitchenContract;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs J2 (browse a category), J3 (search and filter) and the dislikes autocomplete, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class RecipeGridTest {
    /**
     * Main Course titles in the order the grid shows them; index 1 has API id 1002 and is the only
     * one without egg or carrots.
     */
    private static final List<String> MAIN = asList("Herb Roast Chicken Thighs with Carrots",
            "Beef and Mushroom Stir-Fry", "Almond-Crusted Baked Salmon");
    @Rule public final AppRule rule = new AppRule();
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * One fetch fills the grid, replaces the placeholder images and caches three rows, while the
     * Drink tab shows a single row that only shows a toast. Reopened without the API, the grid
     * reads the cache, and clicking a row opens RecipeActivity with that row's id and title.
     */
    @Test
    public void browseAsksOnceShowsTitlesImagesPlaceholderAndOpensRecipe() throws Exception {
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView grid = page(first, "Main Course").findViewById(R.id.gridview);
        // A check on the child count alone could pass while images still show the dark
        // placeholder, so imagesLoaded is part of the condition.
        waitFor(() -> grid.getChildCount() == 3 && imagesLoaded(grid));
        assertEquals(MAIN, titles(grid));
        assertEquals(3, cachedRows());

        ((TabLayout) first.findViewById(R.id.tabs)).getTabAt(6).select();
        // Tab 6 is Drink; its empty category yields one row holding the No recipes found text.
        GridView drinks = page(first, "Drink").findViewById(R.id.gridview);
        waitFor(() -> drinks.getChildCount() == 1);
        assertEquals(asList("No recipes found"), titles(drinks));
        click(drinks, 0);
        assertEquals("No recipes found", ShadowToast.getTextOfLatestToast());
        // The empty row is not a recipe, so clicking it must start nothing.
        assertNull(shadowOf(first).getNextStartedActivity());

        // Reopened with the API gone: the rows come from the cache, which a request would empty first.
        rule.api.stop();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        GridView cached = page(again, "Main Course").findViewById(R.id.gridview);
        waitFor(() -> cached.getChildCount() == 3);
        // Waiting past the first fill gives any later refresh time to run and change the rows,
        // which the next two checks would then catch.
        Thread.sleep(500);
        assertEquals(MAIN, titles(cached));
        assertEquals(3, cachedRows());

        click(cached, 1);
        var intent = shadowOf(again).getNextStartedActivity();
        assertEquals(RecipeActivity.class.getName(), intent.getComponent().getClassName());
        // Position 1 maps to API id 1002, the stir-fry in MAIN.
        assertEquals(1002L, intent.getLongExtra(RecipeActivity.EXTRA_RECIPE_API_ID, 0));
        assertEquals(MAIN.get(1), intent.getStringExtra(RecipeActivity.EXTRA_RECIPE_TITLE));
    }

    /**
     * Seeds a disliked ingredient and a checked allergy, then checks that a search narrows the
     * grid and that clear restores it. It also checks that the filter dialog's two choices persist
     * and, on the next search, drop the matching recipes.
     */
    @Test
    public void searchClearAndFilterDialogNarrowTheCategory() throws Exception {
        // Rows go straight into the provider before the activity starts; the allergy row carries
        // isChecked set to 1, while the dislike row has no such column.
        app.getContentResolver().insert(KitchenContract.DislikesTable.contentUri, row("ingredient", "carrots"));
        app.getContentResolver().insert(KitchenContract.AllergiesTable.contentUri, row("ingredient", "Egg", "isChecked", 1));

        View page = page(Robolectric.buildActivity(MainActivity.class).setup().get(), "Main Course");
        GridView grid = page.findViewById(R.id.gridview);
        EditText box = page.findViewById(R.id.edit_text_recipe_search);
        View clear = page.findViewById(R.id.clear_search_button);
        waitFor(() -> grid.getChildCount() == 3);

        // Setting the text alone does not search; the button click starts it.
        box.setText("chicken");
        page.findViewById(R.id.my_search_button).performClick();
        waitFor(() -> grid.getChildCount() == 1);
        assertEquals(asList(MAIN.get(0)), titles(grid));
        // After the search, the query stays in the box and the clear button shows.
        assertEquals("chicken", box.getText().toString());
        assertEquals(View.VISIBLE, clear.getVisibility());

        clear.performClick();
        waitFor(() -> grid.getChildCount() == 3);
        assertEquals(MAIN, titles(grid));
        assertEquals("", box.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());

        ListView filters = openFilterDialog(page);
        assertEquals(asList("Intolerances", "Dislikes"), asList(filters.getItemAtPosition(0), filters.getItemAtPosition(1)));
        // Both items start unchecked, so the clicks below turn them on rather than off.
        assertFalse(filters.isItemChecked(0) || filters.isItemChecked(1));
        click(filters, 0);
        click(filters, 1);
        // The Dislikes choice is stored in shared preferences under its label, and is read back
        // here while the dialog is still open.
        assertTrue(prefs(R.string.shared_preference_key).getBoolean("Dislikes", false));
        ShadowDialog.getLatestDialog().dismiss();
        // Reopening builds the dialog again, so its checked states must come from what was stored.
        filters = openFilterDialog(page);
        assertTrue(filters.isItemChecked(0) && filters.isItemChecked(1));
        ShadowDialog.getLatestDialog().dismiss();

        // Egg (the salmon) and carrots (the chicken thighs) are left out.
        page.findViewById(R.id.my_search_button).performClick();
        waitFor(() -> grid.getChildCount() == 1);
        assertEquals(asList(MAIN.get(1)), titles(grid));
    }

    /**
     * Typing three letters into the settings dislikes dialog fills the autocomplete adapter from
     * the API with four suggestions; the first and last are checked by position.
     */
    @Test
    public void dislikesDialogSuggestsIngredientsFromTheApi() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.card_dislikes).performClick();
        idle(50);
        AutoCompleteTextView field = ShadowDialog.getLatestDialog().findViewById(R.id.autocomplete_dislikes_dialog);
        field.setText("chi");
        waitFor(() -> field.getAdapter().getCount() > 0);
        assertEquals(4, field.getAdapter().getCount());
        assertEquals("chicken breast", field.getAdapter().getItem(0));
        assertEquals("chives", field.getAdapter().getItem(3));
    }

    /**
     * Clicks the filter button and returns the list view of the dialog it shows; the cast fails if
     * the latest dialog is not an AlertDialog.
     */
    private static ListView openFilterDialog(View page) {
        page.findViewById(R.id.filter_button).performClick();
        idle(50);
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    /**
     * Finds a grid page by the page_title argument its fragment was created with. It returns null
     * when no RecipeGridFragment carries that title, which makes the caller's findViewById throw.
     */
    private static View page(MainActivity activity, String title) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof RecipeGridFragment && title.equals(f.requireArguments().getString("page_title"))) {
                return f.requireView();
            }
        }
        return null;
    }

    /**
     * Reads only the children currently laid out, so rows scrolled off screen are missed; the
     * three rows fit at the test's screen size.
     */
    private static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.text_view_grid_item_title)).getText().toString());
        }
        return titles;
    }

    /**
     * A grid counts as loaded once no child's image still comes from the dark placeholder
     * resource; an empty grid counts as loaded.
     */
    private static boolean imagesLoaded(GridView grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            ImageView image = grid.getChildAt(i).findViewById(R.id.image_view_grid_item);
            if (shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.ic_image_placeholder_dark) {
                return false;
            }
        }
        return true;
    }

    /**
     * Counts the rows cached for the main course category through the provider; try-with-resources
     * closes the cursor.
     */
    private int cachedRows() {
        try (Cursor c = app.getContentResolver().query(KitchenContract.RecipeCacheComplexTable.buildComplexUri("main course"),
                KitchenContract.RecipeCacheComplexTable.projection, null, null, null)) {
            return c.getCount();
        }
    }

    /**
     * Clicks the child at position as a user tap would, passing the adapter's id, then idles 50 ms
     * before the caller checks the result.
     */
    private static void click(AdapterView<?> view, int position) {
        view.performItemClick(view.getChildAt(position), position, view.getItemIdAtPosition(position));
        idle(50);
    }
}
