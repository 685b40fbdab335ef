/*
 * Before each test it clears two static singletons by reflection and re-runs the content
 * provider's onCreate so that it picks up a fresh database helper. It then starts RecipeApiStandIn
 * and sets the base-URL system property to it. The static helpers drive Robolectric's paused main
 * looper, walk view trees for text, open and click the navigation drawer, and build ContentValues
 * for provider calls.
 */
package com.talsaria.kitchenmate;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.talsaria.kitchenmate_paleo.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import app.AppComponent;
import app.database.KitchenDatabaseHelper;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import recipeapi.RecipeApiStandIn;

/**
 * What the Robolectric tests share: as a rule (@Rule public final AppRule rule = new AppRule()), a fresh
 * database and view model factory for each test (static singletons that would outlive Robolectric's
 * per-test application and keep an earlier test's) and the recipe API stand-in, started with the app
 * pointed at it; and helpers that idle the main looper, wait for other threads and read the views.
 */
public class AppRule extends ExternalResource {
    /**
     * One server per rule instance, so each test gets its own.
     */
    public final RecipeApiStandIn api = new RecipeApiStandIn();

    @Override
    protected void before() throws Exception {
        for (Field f : new Field[]{ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance"),
                KitchenDatabaseHelper.class.getDeclaredField("instance")}) {
            f.setAccessible(true);
            // The receiver is null because both fields are static. The next getInstance then
            // builds a new object for this test's application.
            f.set(null, null);
        }
        // The provider was created with this test's application but took the helper left over.
        try (ContentProviderClient client = context().getContentResolver()
                .acquireContentProviderClient("com.talsaria.kitchenmate_paleo")) {
            // Must follow the reset above, or onCreate would pick up the previous test's helper
            // again.
            client.getLocalContentProvider().onCreate();
        }
        api.start();
        // Read by code such as RecipeUtils.buildImageUri. The after method does not clear it; the
        // next before overwrites it.
        System.setProperty(AppComponent.BASE_URL_PROPERTY, api.baseUrl());
    }

    @Override
    protected void after() {
        api.stop();
    }

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        // Runs everything already due without moving the looper's clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Advances the main looper's clock by ms, running what falls due. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits up to ms for work on other threads, advancing the main looper 50 ms at a time; gives the condition. */
    public static boolean waitUntil(long ms, BooleanSupplier condition) {
        // The condition is checked before each round. Each round sleeps 50 ms of real time and
        // then moves the looper 50 ms, so ms = 5,000 allows at most 100 rounds.
        for (long t = 0; t < ms && !condition.getAsBoolean(); t += 50) {
            LockSupport.parkNanos(50_000_000);
            idle(50);
        }
        // Re-checked so that a condition met during the last round still counts.
        return condition.getAsBoolean();
    }

    /** Waits up to 5 s for the condition; fails without it. */
    public static void waitFor(BooleanSupplier condition) {
        assertTrue("timed out", waitUntil(5000, condition));
    }

    public static String text(View root, int id) {
        // Throws ClassCastException when the view with that id is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The shown TextViews with text under view, in tree order. */
    private static List<TextView> textViews(View view, List<TextView> found) {
        // isShown also requires every ancestor to be visible. TextViews with empty text are left
        // out.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            found.add((TextView) view);
        }
        // The instanceof test in the loop condition makes leaf views skip the child loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            textViews(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    public static List<String> texts(View view) {
        return textViews(view, new ArrayList<>()).stream().map(t -> t.getText().toString()).collect(Collectors.toList());
    }

    public static View findText(View view, String text) {
        // contentEquals compares only the characters, ignoring spans. get throws
        // NoSuchElementException when no shown TextView matches.
        return textViews(view, new ArrayList<>()).stream().filter(t -> text.contentEquals(t.getText())).findFirst().get();
    }

    /** Opens the activity's drawer; gives its list of items. */
    public static View drawer(Activity activity) {
        DrawerLayout layout = activity.findViewById(R.id.material_drawer_layout);
        // Opening without animation lets a single idle finish the layout.
        layout.openDrawer(GravityCompat.START, false);
        idle();
        // The child at index 1 of this layout is taken as the drawer's view.
        return layout.getChildAt(1);
    }

    /** Clicks the drawer's item of that text; gives the activity it started, if any. */
    public static Intent clickDrawer(Activity activity, String item) {
        View row = findText(drawer(activity), item);
        // Climbs to the RecyclerView's direct child, the row that is clicked. Throws
        // NullPointerException when no ancestor is a RecyclerView.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        idle();
        // Null when the click started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Column, value, column, value... */
    public static ContentValues row(Object... pairs) {
        ContentValues values = new ContentValues();
        // pairs must alternate a String column with its value. An odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            values.putObject((String) pairs[i], pairs[i + 1]);
        }
        return values;
    }

    public static int count(Uri uri) {
        // A null projection and selection count every row. The cursor is closed by
        // try-with-resources.
        try (Cursor c = context().getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    public static SharedPreferences prefs(int keyId) {
        // The string behind keyId names the preferences file.
        return context().getSharedPreferences(context().getString(keyId), Context.MODE_PRIVATE);
    }
}
