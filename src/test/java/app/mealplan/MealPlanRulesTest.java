/*
 * Tests how MealPlan.parseCursor maps meal column texts to MealType. Also tests how
 * MealPlanViewModel keeps only the rows of the selected day, within a second of its midnight, and
 * splits them into four LiveData sections.
 */
package app.mealplan;

import static com.talsaria.kitchenmate.AppRule.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.ContentResolver;
import android.database.MatrixCursor;

import androidx.lifecycle.LiveData;

import com.talsaria.kitchenmate.AppRule;
import com.talsaria.kitchenmate.ui.meal_plan.MealType;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.stream.Collectors;

import app.kitchen.provider.KitchenContract;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MealPlanRulesTest {
    @Rule public final AppRule rule = new AppRule();

    @Test
    public void parseCursorKnowsTheSpinnersMealNamesAndMakesTheRestNone() {
        MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "date", "title", "recipeID", "meal"});
        // Only the exact spinner names map to a type. Null, lower-case "breakfast" and the unknown
        // "Brunch" all become NONE.
        for (String meal : new String[]{"Breakfast", "Lunch", "Dinner", "Snack", "Appetizer", null, "breakfast", "Brunch"}) {
            cursor.addRow(new Object[]{7, 1234L, "Roast", 1001, meal});
        }
        // Every row is read, and the cursor is left open for its owner to close.
        List<MealPlan> plans = MealPlan.Companion.parseCursor(cursor);
        assertEquals(Arrays.asList(MealType.BREAKFAST, MealType.LUNCH, MealType.DINNER, MealType.SNACK, MealType.APPETIZER,
                MealType.NONE, MealType.NONE, MealType.NONE), plans.stream().map(MealPlan::getMeal).collect(Collectors.toList()));
        // The columns fill the constructor in order: _id, date, title, recipeID and meal.
        assertEquals(new MealPlan(7, 1234L, "Roast", 1001, MealType.BREAKFAST), plans.get(0));
        assertFalse(cursor.isClosed());
    }

    /** Rows stored as MealPlanDialog stores them (local midnight, milliseconds left over) around one day. */
    @Test
    public void viewModelKeepsTheSelectedDaysMealsWithinASecondAndSortsThemIntoSections() throws Exception {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2031, Calendar.MARCH, 9, 0, 0, 0);
        // Calendar.set leaves the milliseconds untouched, so they are cleared to make day exactly
        // local midnight.
        calendar.set(Calendar.MILLISECOND, 0);
        long day = calendar.getTimeInMillis();
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // Each entry is {ms from midnight, meal, title}. Offsets of ±999 are kept while ±1,000
        // fall outside, and 86,400,000 is the next midnight.
        Object[][] rows = {{0, "Breakfast", "eggs"}, {999, "Lunch", "salad"}, {-999, "Dinner", "steak"},
                {5, "Snack", "nuts"}, {6, "Appetizer", "olives"}, {7, null, "soup"},
                {1000, "Breakfast", "late"}, {-1000, "Dinner", "early"}, {86_400_000, "Lunch", "tomorrow"}};
        for (Object[] row : rows) {
            resolver.insert(KitchenContract.MealPlanTable.contentUri,
                    row("date", day + (Integer) row[0], "meal", row[1], "title", row[2], "recipeID", 1001));
        }
        MealPlanViewModel model = new MealPlanViewModel(app);
        List<LiveData<List<MealPlanItem>>> sections = Arrays.asList(model.getBreakfastMeals(), model.getLunchMeals(),
                model.getDinnerMeals(), model.getSnackMeals());
        // Each section is observed so it stays active and its value is kept current for getValue
        // in titles.
        sections.forEach(section -> section.observeForever(list -> { }));
        model.setSelectedDate(day);
        // The query finishes off the main thread. waitFor idles the looper until the combined list
        // has arrived.
        waitFor(() -> model.getAllMealsLiveData().getValue() != null);
        // Sections are breakfast, lunch, dinner and snack. Snack, Appetizer and the null meal
        // share the last section, in date order 5, 6 and 7 ms.
        assertEquals("[[eggs], [salad], [steak], [nuts, olives, soup]]", titles(sections));

        model.setSelectedDate(day + 86_400_000);
        // Only "tomorrow" sits at the next midnight. The -1,000 ms "early" row belongs to the
        // previous day.
        assertEquals("[[], [tomorrow], [], []]", titles(sections));
    }

    /**
     * Renders each section as its list of titles. A section whose value is still null throws
     * NullPointerException.
     */
    private static String titles(List<LiveData<List<MealPlanItem>>> sections) {
        return sections.stream().map(section -> section.getValue().stream().map(item -> item.getMealPlan().getTitle())
                .collect(Collectors.toList())).collect(Collectors.toList()).toString();
    }
}
