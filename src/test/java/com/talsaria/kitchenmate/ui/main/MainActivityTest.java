package com.talsaria.kitchenmate.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.tabs.TabLayout;
import com.talsaria.kitchenmate.KitchenMateApplication;
import com.talsaria.kitchenmate_paleo.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.AppComponent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import recipeapi.RecipeApiStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MainActivityTest {
    private final RecipeApiStandIn api = new RecipeApiStandIn();

    @Before
    public void startApi() {
        api.start();
        System.setProperty(AppComponent.BASE_URL_PROPERTY, api.baseUrl());
    }

    @After
    public void stopApi() {
        api.stop();
    }

    @Test
    public void startShowsCategoryTabsAndDrawerAndStoresDefaultPreferences() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof KitchenMateApplication);
        assertTrue(app.getSharedPreferences(app.getString(R.string.shared_preference_key), Context.MODE_PRIVATE)
                .getBoolean("Dietary Restrictions", false));
        assertEquals(0, app.getSharedPreferences(app.getString(R.string.shared_preferenced_diet_key), Context.MODE_PRIVATE)
                .getInt("com.talsaria.kitchenmate.diet_selection", -1));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        List<String> tabTitles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabTitles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        assertEquals(Arrays.asList("Main Course", "Side Dish", "Desserts", "Appetizers", "Salad", "Soup", "Drink"), tabTitles);

        View root = activity.getWindow().getDecorView();
        DrawerLayout drawerLayout = findDrawer(root);
        drawerLayout.openDrawer(GravityCompat.START, false);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> drawerTexts = new ArrayList<>();
        collectTexts(drawerLayout.getChildAt(1), drawerTexts);
        assertEquals(Arrays.asList("Settings", "My Recipes", "Favorite Recipes", "History", "Shopping List",
                "Meal Planner", "Email Us", "Remove Ads"), drawerTexts);
    }

    private static DrawerLayout findDrawer(View view) {
        if (view instanceof DrawerLayout) {
            return (DrawerLayout) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                DrawerLayout found = findDrawer(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
