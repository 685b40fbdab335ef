/*
 * Drives the shopping list and the meal planner through their real activities under Robolectric.
 * Each is reached from MainActivity's drawer, and the tests check both the screens and the
 * content-provider rows they write. The shopping list test adds items through the FAB dialog,
 * rejects empty and repeated names, ticks an item, reopens the screen and scrolls to show that row
 * recycling leaves the stored tick alone. The meal planner test seeds today's meals, adds
 * tomorrow's dinner through MealPlanDialog, then checks the calendar icons, the four meal
 * sections, and opening and clearing an entry. Helpers read the section RecyclerViews and find
 * calendar cells by exact date.
 */
package com.talsaria.kitchenmate.ui;

import static com.talsaria.kitchenmate.AppRule.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.applandeo.materialcalendarview.CalendarView;
import com.talsaria.kitchenmate.AppRule;
import com.talsaria.kitchenmate.ui.activities.ShoppingListActivity;
import com.talsaria.kitchenmate.ui.main.MainActivity;
import com.talsaria.kitchenmate.ui.meal_plan.MealPlannerActivity;
import com.talsaria.kitchenmate.ui.recipeinfo.RecipeActivity;
import com.talsaria.kitchenmate_paleo.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.kitchen.provider.KitchenContract;
import app.recipe2.MealPlanDialog;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J11 and J6: the shopping list and the meal planner, each opened from the main screen's drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class ShoppingListAndMealPlannerTest {
    @Rule public final AppRule rule = new AppRule();

    @Test
    public void shoppingListAddsWarnsTicksAndDeletes() throws Exception {
        // clickDrawer gives the intent the drawer item started. The same intent is reused later to
        // reopen the list.
        Intent intent = clickDrawer(Robolectric.buildActivity(MainActivity.class).setup().get(), "Shopping List");
        ActivityController<ShoppingListActivity> screen = Robolectric.buildActivity(ShoppingListActivity.class, intent).setup();
        ListView list = screen.get().findViewById(R.id.shopping_list_recycler_view);

        addIngredient(screen.get(), "Eggs");
        // The list fills asynchronously, so the child count is polled rather than read straight
        // away.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("Eggs", ((TextView) list.getChildAt(0).findViewById(R.id.text_view_shopping_list)).getText().toString());
        // Both the empty name and the repeated Eggs are rejected. The toast checked next is the
        // duplicate warning, because it came last.
        addIngredient(screen.get(), "");
        addIngredient(screen.get(), "Eggs");
        assertEquals(screen.get().getString(R.string.warn_ingredient_in_list), ShadowToast.getTextOfLatestToast());
        // one insert, one broadcast: the empty and the repeated name added nothing
        assertEquals(1, shadowOf(context()).getBroadcastIntents().stream()
                .filter(i -> "com.talsaria.kitchenmate.ACTION_SHOPPING_LIST_UPDATED".equals(i.getAction())).count());

        // Ticking writes isPurchased. Idling lets that write finish before the activity is torn
        // down, so the reopened screen can show the stored tick.
        list.getChildAt(0).findViewById(R.id.checkbox_shopping_list).performClick();
        idle();
        screen.pause().stop().destroy();
        ListView reopened = Robolectric.buildActivity(ShoppingListActivity.class, intent).setup().get()
                .findViewById(R.id.shopping_list_recycler_view);
        waitFor(() -> reopened.getChildCount() == 1);
        assertTrue(((CheckBox) reopened.getChildAt(0).findViewById(R.id.checkbox_shopping_list)).isChecked());

        // scrolling rebinds ticked Eggs's row to an unticked item, which must leave Eggs ticked
        for (int i = 1; i <= 30; i++) {
            // Thirty extra rows make the list long enough that scrolling by half its height
            // rebinds row views.
            context().getContentResolver().insert(KitchenContract.ShoppingListTable.contentUri, row("ingredient", "item " + i));
        }
        // 31 is Eggs plus the thirty items, counted through the adapter rather than the laid-out
        // children.
        waitFor(() -> reopened.getCount() == 31);
        reopened.scrollListBy(reopened.getHeight() / 2);
        idle();
        // The tick is read from the database, not the view, because after scrolling Eggs's row
        // view may already show another item.
        try (Cursor eggs = context().getContentResolver().query(KitchenContract.ShoppingListTable.contentUri,
                new String[]{"isPurchased"}, "ingredient=?", new String[]{"Eggs"}, null)) {
            assertTrue(eggs.moveToFirst());
            assertEquals(1, eggs.getInt(0));
        }
        // Deleting every other row through the provider shows the list follows outside changes.
        // The delete button then removes the last row.
        context().getContentResolver().delete(KitchenContract.ShoppingListTable.contentUri, "ingredient<>?", new String[]{"Eggs"});
        waitFor(() -> reopened.getChildCount() == 1);
        reopened.getChildAt(0).findViewById(R.id.delete_button_shopping_list).performClick();
        // getCount, unlike getChildCount, confirms the adapter itself holds no rows.
        waitFor(() -> reopened.getCount() == 0);
    }

    @Test
    public void mealPlannerShowsTheChosenDaysMealsOpensAndDeletesThem() throws Exception {
        Calendar day = Calendar.getInstance();
        // This is local midnight today with milliseconds zeroed. It is the value the calendar
        // selection and day cells are compared against.
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        day.set(Calendar.MILLISECOND, 0);
        long today = day.getTimeInMillis();
        // Rows are stored 500 ms after midnight, so the planner must group them by day rather than
        // exact time. Snack and the null meal both land in the Other section, giving Nuts Soup
        // there.
        for (String[] meal : new String[][]{{"Lunch", "Salad"}, {"Snack", "Nuts"}, {null, "Soup"}}) {
            context().getContentResolver().insert(KitchenContract.MealPlanTable.contentUri,
                    row("recipeID", 1002, "date", today + 500, "title", meal[1], "meal", meal[0]));
        }
        // tomorrow's dinner goes in as the recipe screen adds it: MealPlanDialog, date, meal
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Showing the dialog opens a date picker first. The meal dialog appears only after the
        // picked date is confirmed.
        MealPlanDialog.Companion.newInstance(1001, "Roast").show(main.getSupportFragmentManager(), "plan");
        idle();
        // day now holds tomorrow's midnight, used both for the picker and for the stored-date
        // check.
        day.add(Calendar.DAY_OF_MONTH, 1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog mealDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) mealDialog.findViewById(R.id.spinner_meal_selector)).setSelection(2);
        // The meal spinner was set to position 2 above. Roast later shows in the dinner section,
        // so that position is Dinner.
        mealDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Only the Roast row has recipeID 1001, so the first row read is its date.
        try (Cursor plan = context().getContentResolver().query(KitchenContract.MealPlanTable.contentUri,
                new String[]{"date"}, "recipeID=?", new String[]{"1001"}, null)) {
            assertTrue(plan.moveToFirst());
            assertEquals(day.getTimeInMillis(), plan.getLong(0)); // the start of the picked day
        }

        // The planner opens with today selected and loads its meals asynchronously, hence the wait
        // on the lunch list.
        MealPlannerActivity planner = Robolectric.buildActivity(MealPlannerActivity.class, clickDrawer(main, "Meal Planner")).setup().get();
        waitFor(() -> !titles(planner, R.id.lunchRecyclerView).isEmpty());
        CalendarView calendar = planner.findViewById(R.id.calendarView);
        assertEquals(today, calendar.getFirstSelectedDate().getTimeInMillis());
        assertSections(planner, "", "Salad", "", "Nuts Soup");
        // The calendar can hold several GridViews, and only the one with a visible rectangle has
        // the shown month's cells.
        GridView grid = visibleGrid(calendar);
        // Days with a planned meal get an icon drawable: today and tomorrow do, and a day with no
        // meal has none.
        assertNotNull(dayIcon(grid, today).getDrawable());
        assertNotNull(dayIcon(grid, day.getTimeInMillis()).getDrawable());
        // 86_400_000 ms is one day, so this is the midnight two days after today.
        assertNull(dayIcon(grid, today + 2 * 86_400_000L).getDrawable());

        int position = position(grid, day.getTimeInMillis());
        // Clicking tomorrow's cell selects it, and that day's only meal is the Roast dinner.
        grid.performItemClick(grid.getChildAt(position), position, 0);
        waitFor(() -> !titles(planner, R.id.dinnerRecyclerView).isEmpty());
        assertSections(planner, "", "", "Roast", "");

        View row = ((RecyclerView) planner.findViewById(R.id.dinnerRecyclerView)).getChildAt(0);
        // Tapping the title starts RecipeActivity with the entry's recipe id and title as extras.
        row.findViewById(R.id.textView_single_item).performClick();
        Intent recipe = shadowOf(planner).getNextStartedActivity();
        assertEquals(RecipeActivity.class.getName(), recipe.getComponent().getClassName());
        assertEquals(1001, recipe.getLongExtra(RecipeActivity.EXTRA_RECIPE_API_ID, 0));
        assertEquals("Roast", recipe.getStringExtra(RecipeActivity.EXTRA_RECIPE_TITLE));

        // Clearing deletes only the Roast row, so today's three seeded meals remain in the table.
        row.findViewById(R.id.clearButton).performClick();
        waitFor(() -> titles(planner, R.id.dinnerRecyclerView).isEmpty());
        assertSections(planner, "", "", "", "");
        assertEquals(3, count(KitchenContract.MealPlanTable.contentUri));
    }

    /**
     * Opens the add dialog through the FAB, types the name and confirms. The idles let the dialog
     * appear and the insert run.
     */
    private static void addIngredient(ShoppingListActivity activity, String name) {
        activity.findViewById(R.id.fab).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text_ingredient_shopping_list)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Each section's titles joined by spaces; "" where its empty text shows. */
    private static void assertSections(MealPlannerActivity planner, String... expected) {
        // Each pair is a section's RecyclerView and its empty-text view, in breakfast, lunch,
        // dinner, other order, matching the order of expected.
        int[][] sections = {{R.id.breakfastRecyclerView, R.id.emptyBreakfast}, {R.id.lunchRecyclerView, R.id.emptyLunch},
                {R.id.dinnerRecyclerView, R.id.emptyDinner}, {R.id.otherRecyclerView, R.id.emptyOther}};
        for (int i = 0; i < 4; i++) {
            String shown = String.join(" ", titles(planner, sections[i][0]));
            assertEquals(expected[i], shown);
            // The empty text must be visible exactly when the section shows no titles.
            assertEquals(shown.isEmpty(), planner.findViewById(sections[i][1]).getVisibility() == View.VISIBLE);
        }
    }

    /**
     * Reads only the child views currently laid out, not the adapter's full contents.
     */
    private static List<String> titles(MealPlannerActivity planner, int recyclerId) {
        RecyclerView recycler = planner.findViewById(recyclerId);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            titles.add(((TextView) recycler.getChildAt(i).findViewById(R.id.textView_single_item)).getText().toString());
        }
        return titles;
    }

    /**
     * Depth-first search that returns the first GridView with a visible rectangle on screen, or
     * null when there is none.
     */
    private static GridView visibleGrid(View view) {
        if (view instanceof GridView && view.getGlobalVisibleRect(new Rect())) {
            return (GridView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView found = visibleGrid(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Compares each cell's Date exactly to the given milliseconds, so callers pass midnight values
     * such as today and day. A missing cell fails the test.
     */
    private static int position(GridView grid, long time) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (((Date) grid.getItemAtPosition(i)).getTime() == time) {
                return i;
            }
        }
        throw new AssertionError("no cell for " + time);
    }

    private static ImageView dayIcon(GridView grid, long time) {
        // The adapter position is used as a child index, which holds only while the grid's first
        // child is position 0.
        return grid.getChildAt(position(grid, time)).findViewById(com.applandeo.materialcalendarview.R.id.dayIcon);
    }
}
