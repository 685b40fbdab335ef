/*
 * Starts MainActivity under AppRule and checks the first-launch state: the application class, the
 * default preferences written before any screen opens, the ten category tabs in order and the
 * eight drawer entries in order.
 */
package com.talsaria.kitchenmate.ui.main;

import static com.talsaria.kitchenmate.AppRule.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.material.tabs.TabLayout;
import com.talsaria.kitchenmate.AppRule;
import com.talsaria.kitchenmate.KitchenMateApplication;
import com.talsaria.kitchenmate_paleo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MainActivityTest {
    @Rule public final AppRule rule = new AppRule();

    @Test
    public void startShowsCategoryTabsAndDrawerAndStoresDefaultPreferences() {
        assertTrue(context() instanceof KitchenMateApplication);
        // Both preferences are read before the activity is built, so the application must already
        // have written the defaults. The -1 fallback makes a missing diet key fail instead of
        // passing as 0.
        assertTrue(prefs(R.string.shared_preference_key).getBoolean("Dietary Restrictions", false));
        assertEquals(0, prefs(R.string.shared_preferenced_diet_key).getInt("com.talsaria.kitchenmate.diet_selection", -1));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        List<String> tabTitles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabTitles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        assertEquals(Arrays.asList("Main Course", "Side Dish", "Desserts", "Appetizers", "Salad", "Soup", "Drink",
                "Breakfast", "Sauce", "Bread"), tabTitles);

        // The list is exact, so adding, removing or reordering a drawer item breaks this check;
        // Remove Ads is last and disappears once a purchase is recorded.
        assertEquals(Arrays.asList("Settings", "My Recipes", "Favorite Recipes", "History", "Shopping List",
                "Meal Planner", "Email Us", "Remove Ads"), texts(drawer(activity)));
    }
}
