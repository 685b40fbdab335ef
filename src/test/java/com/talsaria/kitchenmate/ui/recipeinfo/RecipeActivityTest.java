/*
 * Opens RecipeActivity by API id under AppRule and checks what it shows, keeps and starts. It
 * covers details from the API and then from the database once the API is stopped, the favorite
 * toggle, the meal-plan dialogs, failed loads, and the My Recipes lists reached from the main
 * drawer. open() builds the activity with the id extra and waits until either the details layout
 * or the error text is visible, so checks after it see a finished load. Recipes opened earlier
 * land in MyRecipesTable, so later steps in a test depend on the earlier opens in that same test.
 */
package com.talsaria.kitchenmate.ui.recipeinfo;

import static com.talsaria.kitchenmate.AppRule.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.*;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import com.talsaria.kitchenmate.AppRule;
import com.talsaria.kitchenmate.ui.activities.MyRecipesActivity;
import com.talsaria.kitchenmate.ui.cooking.CookingActivity;
import com.talsaria.kitchenmate.ui.main.MainActivity;
import com.talsaria.kitchenmate_paleo.R;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import app.kitchen.provider.KitchenContract;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecipeActivityTest {
    /**
     * The intent extra key the activity reads for the recipe id; CookingActivity receives the id
     * under the same key.
     */
    private static final String ID = "com.talsaria.kitchenmate.recipe_api_id";
    @Rule public final AppRule rule = new AppRule();

    /**
     * The first opening loads recipe 1004 from the API and marks it as a favorite. The second,
     * with the API stopped, must rebuild every field, the instructions and the favorite state from
     * storage, and its source link and cooking button must start the right intents.
     */
    @Test
    public void recipeScreenShowsKeepsAndReopensRecipe() {
        RecipeActivity first = open(1004);
        String instructions = text(first, R.id.text_view_recipe_instructions);
        // Instructions keep their numbered steps, with a blank line before each further section
        // heading, as the For the sauce part shows.
        assertTrue(instructions, instructions.startsWith("1. Season the pork chops")
                && instructions.contains("over.\n\nFor the sauce\n1. Melt the rest") && instructions.endsWith("bits."));
        ImageView image = first.findViewById(R.id.image_view_recipe);
        // The loaded image is told apart from the placeholder by the class name of the drawable
        // Picasso sets.
        waitFor(() -> image.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        assertEquals("PicassoDrawable", image.getDrawable().getClass().getSimpleName()); // loaded from the API
        assertEquals("Add to favorites", favoriteTitle(first));
        toolbar(first).getMenu().performIdentifierAction(R.id.action_favorite, 0);
        // The new title is the visible proof that the favorite state changed.
        idle();
        assertEquals("Remove from favorites", favoriteTitle(first));

        rule.api.stop(); // the next opening reads the database
        RecipeActivity again = open(1004);
        List<String> texts = new ArrayList<>();
        // The fields are read into one list, so a single assertion shows every mismatch at once.
        for (int id : new int[] {R.id.text_view_recipe_title, R.id.text_view_recipe_ready_time, R.id.text_view_recipe_servings,
                R.id.text_view_recipe_likes, R.id.text_view_recipe_scores, R.id.text_view_recipe_smart_points,
                R.id.text_view_recipe_diet, R.id.text_view_recipe_nutrition, R.id.text_view_recipe_credit}) {
            texts.add(text(again, id));
        }
        assertEquals(Arrays.asList("Pork Chops with Apple Butter Sauce", "Ready in 35 min", "Serves 4", "98 likes",
                "Score: 78   Health score: 30", "Smart points: 11", "Diet: gluten free",
                "Calories: 480 kcal\nCarbohydrates: 18 g\nProtein: 34 g\nFat: 29 g",
                "Source: Recipes Example test kitchen"), texts);
        assertTrue(text(again, R.id.text_view_recipe_ingredients).startsWith("• 4 pork chops, about 2 cm thick\n• 2 apples"));
        // Instructions read from the database must match the API's text exactly.
        assertEquals(instructions, text(again, R.id.text_view_recipe_instructions));
        assertEquals("Remove from favorites", favoriteTitle(again));

        again.findViewById(R.id.text_view_recipe_credit).performClick();
        Intent source = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, source.getAction());
        assertEquals("https://recipes.example/pork-chops-apple-butter-sauce", source.getDataString());
        again.findViewById(R.id.fab_start_cooking).performClick();
        Intent cooking = shadowOf(again).getNextStartedActivity();
        assertEquals(CookingActivity.class.getName(), cooking.getComponent().getClassName());
        // The -1 default makes a missing extra fail rather than match.
        assertEquals(1004L, cooking.getLongExtra(ID, -1));
    }

    /**
     * Adds recipe 1002 for Dinner two days ahead, then runs the dialogs again and cancels. Only
     * the first choice may be stored, and its date must be local midnight of the chosen day.
     */
    @Test
    public void addToMealPlanStoresDayAndMealCancelStoresNothing() {
        RecipeActivity activity = open(1002);
        Calendar day = Calendar.getInstance();
        // Two days ahead keeps the date above the picker's minimum, which pickDateAndMeal checks
        // lies near the current time.
        day.add(Calendar.DAY_OF_MONTH, 2);
        pickDateAndMeal(activity, day, 2, DialogInterface.BUTTON_POSITIVE);
        // Cancelling the meal dialog after a date was picked must store nothing.
        pickDateAndMeal(activity, day, 0, DialogInterface.BUTTON_NEGATIVE);
        try (Cursor c = context().getContentResolver().query(
                KitchenContract.MealPlanTable.contentUri, new String[] {"recipeID", "title", "date", "meal"}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // Zeroing hour, minute and second gives local midnight, but set() leaves the current
            // milliseconds in place, so both sides are compared in whole seconds.
            day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            // Spinner position 2 is stored as Dinner.
            assertEquals(Arrays.asList(1002L, "Beef and Mushroom Stir-Fry", day.getTimeInMillis() / 1000, "Dinner"),
                    Arrays.asList(c.getLong(0), c.getString(1), c.getLong(2) / 1000, c.getString(3)));
        }
    }

    /**
     * An unknown id shows the error text and an unreachable API leaves the screen empty. Neither
     * case may store a recipe or throw on another thread.
     */
    @Test
    public void failedRequestLeavesScreenWithoutRecipe() {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Uncaught errors are collected instead of ending the run, so the final assertion catches
        // a crash on any thread.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> crashes.add(error));
        RecipeActivity unknown = open(9999);
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.text_view_recipe_error).getVisibility());
        rule.api.stop();
        RecipeActivity unreachable = open(1005); // waits its whole time: nothing shows
        for (Activity a : new Activity[] {unknown, unreachable}) {
            assertEquals("", text(a, R.id.text_view_recipe_title));
            assertEquals(View.GONE, a.findViewById(R.id.layout_recipe_details).getVisibility());
        }
        // Neither failed load may leave a row in MyRecipesTable.
        assertEquals(0, count(KitchenContract.MyRecipesTable.contentUri));
        assertEquals(Collections.emptyList(), crashes);
    }

    /**
     * Opening 1001 and favoriting 1003 puts both in My Recipes, while Favorite Recipes holds only
     * 1003; clicking that row reopens its recipe.
     */
    @Test
    public void myRecipesListsOpenedAndFavoritesOnlyFavorites() {
        open(1001);
        toolbar(open(1003)).getMenu().performIdentifierAction(R.id.action_favorite, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        MyRecipesActivity all = openFromDrawer(main, "My Recipes");
        assertEquals("My Recipes", String.valueOf(toolbar(all).getTitle()));
        // Both opened recipes must appear, in exactly this order.
        assertEquals(Arrays.asList("Almond-Crusted Baked Salmon", "Herb Roast Chicken Thighs with Carrots"), rowTitles(all));

        MyRecipesActivity favorites = openFromDrawer(main, "Favorite Recipes");
        assertEquals("Favorite Recipes", String.valueOf(toolbar(favorites).getTitle()));
        assertEquals(Arrays.asList("Almond-Crusted Baked Salmon"), rowTitles(favorites));
        ListView list = favorites.findViewById(R.id.list_view_my_recipes);
        // A fresh row view from the adapter is passed, so the click needs no layout pass of the
        // list.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        Intent recipe = shadowOf(favorites).getNextStartedActivity();
        assertEquals(RecipeActivity.class.getName(), recipe.getComponent().getClassName());
        assertEquals(1003L, recipe.getLongExtra(ID, -1));
    }

    /**
     * Builds the activity with the id extra and waits up to 10 seconds for the details layout or
     * the error text to show. The failure test relies on it returning when that time runs out.
     */
    private static RecipeActivity open(long id) {
        Intent intent = new Intent(context(), RecipeActivity.class).putExtra(ID, id);
        RecipeActivity activity = Robolectric.buildActivity(RecipeActivity.class, intent).setup().get();
        waitUntil(10_000, () -> activity.findViewById(R.id.layout_recipe_details).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.text_view_recipe_error).getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * Runs the add-to-meal-plan flow: the date picker must not allow past days, the chosen day is
     * confirmed, then the spinner is set to meal and the meal dialog is closed with mealButton.
     */
    private static void pickDateAndMeal(RecipeActivity activity, Calendar day, int meal, int mealButton) {
        toolbar(activity).getMenu().performIdentifierAction(R.id.action_add_meal_plan, 0);
        idle();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The minimum date must lie within the last minute, which rules out past days while
        // allowing for the time since the picker was built.
        assertTrue(datePicker.getDatePicker().getMinDate() > System.currentTimeMillis() - 60_000);
        datePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog mealSelector = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) mealSelector.findViewById(R.id.spinner_meal_selector)).setSelection(meal);
        mealSelector.getButton(mealButton).performClick();
        idle();
    }

    /**
     * Starts MyRecipesActivity with the intent the drawer click produced and waits until its list
     * has rows, so callers never read an empty list.
     */
    private static MyRecipesActivity openFromDrawer(MainActivity main, String item) {
        MyRecipesActivity activity = Robolectric.buildActivity(MyRecipesActivity.class, clickDrawer(main, item)).setup().get();
        ListView list = activity.findViewById(R.id.list_view_my_recipes);
        waitFor(() -> list.getAdapter().getCount() > 0);
        return activity;
    }

    /**
     * Builds each row's view from the adapter, so every row is read, including any the ListView
     * has not laid out.
     */
    private static List<String> rowTitles(MyRecipesActivity activity) {
        ListView list = activity.findViewById(R.id.list_view_my_recipes);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text_view_my_recipe_name))
                    .getText().toString());
        }
        return titles;
    }

    private static Toolbar toolbar(Activity activity) {
        return activity.findViewById(R.id.toolbar);
    }

    /**
     * The favorite item's title is the only visible sign of the favorite state.
     */
    private static String favoriteTitle(Activity activity) {
        return String.valueOf(toolbar(activity).getMenu().findItem(R.id.action_favorite).getTitle());
    }
}
