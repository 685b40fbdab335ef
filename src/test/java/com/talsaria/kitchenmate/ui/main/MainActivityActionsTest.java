/*
 * Drives the main screen under Robolectric through its user actions and checks what each one
 * leaves behind: the intents it starts, the log lines under the KitchenMate tag, the visibility of
 * the banner and drawer items, and the events handed to App Center Analytics. Every test builds
 * its own MainActivity through AppRule, and the log helpers at the bottom read the results back
 * through ShadowLog. Purchase state lives in the PurchaseStatus singleton, so a test records a
 * purchase before checking the banner and the interstitial. The crash test passes its exception by
 * hand to the default uncaught-exception handler the app installs.
 */
package com.talsaria.kitchenmate.ui.main;

import static com.talsaria.kitchenmate.AppRule.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.microsoft.appcenter.AbstractAppCenterService;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.analytics.ingestion.models.EventLog;
import com.microsoft.appcenter.channel.AbstractChannelListener;
import com.microsoft.appcenter.channel.Channel;
import com.microsoft.appcenter.crashes.Crashes;
import com.microsoft.appcenter.ingestion.models.Log;
import com.talsaria.kitchenmate.AppRule;
import com.talsaria.kitchenmate.ui.activities.HistoryActivity;
import com.talsaria.kitchenmate.ui.activities.MyRecipesActivity;
import com.talsaria.kitchenmate.ui.activities.ShoppingListActivity;
import com.talsaria.kitchenmate.ui.cooking.CookingActivity;
import com.talsaria.kitchenmate.ui.meal_plan.MealPlannerActivity;
import com.talsaria.kitchenmate.ui.settings.SettingsActivity;
import com.talsaria.kitchenmate_paleo.R;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import billing.PurchaseStatus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Jobs J1, J13, J14 and J15: the main screen's drawer, menu, ads, purchase, crash report and telemetry. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MainActivityActionsTest {
    @Rule public final AppRule rule = new AppRule();
    /**
     * The Robolectric application, used to read the next started activity and to register a mail
     * app on its package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the main screen once and checks the banner request and App Center setup, then walks
     * every drawer entry and the settings menu item. Last, it checks that switching tabs both
     * sends a screen_view event and survives a full restart of the activity.
     */
    @Test
    public void drawerMenuTabAdsAndAppCenter() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Gives the startup work half a second of idle time before the log and App Center state
        // are checked.
        idle(500);
        assertTrue(logged("Ad failed to load: 3"));  // the banner was requested; the stand-in has no ad
        assertTrue(AppCenter.isConfigured());
        assertTrue(Crashes.isEnabled().get());

        // The arrays are parallel: items[i] is the drawer label and screens[i] the activity it
        // must start. Both recipe-list entries start MyRecipesActivity and differ only in the
        // favorites extra.
        String[] items = {"Settings", "My Recipes", "Favorite Recipes", "History", "Shopping List", "Meal Planner"};
        Class<?>[] screens = {SettingsActivity.class, MyRecipesActivity.class, MyRecipesActivity.class,
                HistoryActivity.class, ShoppingListActivity.class, MealPlannerActivity.class};
        for (int i = 0; i < items.length; i++) {
            Intent started = clickDrawer(activity, items[i]);
            assertEquals(items[i], screens[i].getName(), started.getComponent().getClassName());
            if (screens[i] == MyRecipesActivity.class) {
                assertTrue(started.hasExtra("com.talsaria.kitchenmate.is_favorites_list"));
                // Only index 2, Favorite Recipes, carries true; My Recipes at index 1 must carry
                // the extra set to false rather than omit it, which the hasExtra check enforces.
                assertEquals(i == 2, started.getBooleanExtra("com.talsaria.kitchenmate.is_favorites_list", false));
            }
        }
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        // getNextStartedActivity removes the intent it returns from Robolectric's queue of started
        // activities.
        assertEquals(SettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The screens' analytics events reach App Center Analytics' channel.
        List<String> events = new CopyOnWriteArrayList<>();
        // App Center keeps each service's channel in a private field of AbstractAppCenterService,
        // so reflection reads it to attach a listener to the channel Analytics logs pass through.
        Field channelField = AbstractAppCenterService.class.getDeclaredField("mChannel");
        channelField.setAccessible(true);
        Channel channel = (Channel) channelField.get(Analytics.getInstance());
        // Only EventLogs are kept, by name; the list is a CopyOnWriteArrayList because the channel
        // may call back on its own thread while waitFor reads it.
        Channel.Listener listener = new AbstractChannelListener() {
            @Override
            public void onPreparingLog(Log log, String groupName) {
                if (log instanceof EventLog) {
                    events.add(((EventLog) log).getName());
                }
            }
        };
        // The listener is removed in finally, so a failed wait does not leave it attached to the
        // Analytics singleton's channel for later tests.
        channel.addListener(listener);
        try {
            TabLayout tabs = activity.findViewById(R.id.tabs);
            // Tab index 3 is Appetizers in the tab order MainActivityTest checks; clicking the
            // tab's view takes the same path as a user tap.
            tabs.getTabAt(3).view.performClick();
            View root = activity.getWindow().getDecorView();
            // The bitmap gives draw() a real target the size of the decor view. createBitmap
            // throws on a zero width or height, so this relies on the layout pass that setup() and
            // the screen qualifiers provide.
            Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
            // Sixty rounds of 16 ms add up to about 960 ms of idle time, with a draw after each
            // round.
            for (int i = 0; i < 60; i++) {  // frames: the pager scrolls to the tab as it is drawn
                idle(16);
                root.draw(canvas);
            }
            waitFor(() -> events.contains("screen_view"));
        } finally {
            channel.removeListener(listener);
        }
        // Checked after the wait, so the pager has settled on the clicked tab.
        assertEquals(3, ((ViewPager) activity.findViewById(R.id.container)).getCurrentItem());

        // Taking the activity all the way to destroy means the fresh instance below must restore
        // tab 3 on its own, so the selection has to outlive the instance.
        controller.pause().stop().destroy();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        assertEquals(3, ((ViewPager) again.findViewById(R.id.container)).getCurrentItem());
    }

    /**
     * With no app able to take ACTION_SENDTO, Email Us shows the email_error text and starts
     * nothing. Once a mail activity is registered for mailto:, the same click starts a SENDTO
     * intent with the recipient and subject filled in.
     */
    @Test
    public void emailItemOpensMailOrShowsError() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent none = clickDrawer(activity, "Email Us");
        assertTrue(texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.email_error)));
        assertEquals(null, none);

        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        // Registering the ResolveInfo for a mailto: SENDTO intent makes the package manager report
        // a handler, which switches the click from the error path to the mail path.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        Intent mail = clickDrawer(activity, "Email Us");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Paleo Recipes", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /**
     * Without a store, the purchase query fails and nothing changes. A purchase recorded directly
     * in PurchaseStatus then hides the banner and the drawer item, survives a failed consume, and
     * stops CookingActivity from requesting an interstitial.
     */
    @Test
    public void removeAdsStaysUnpaidWithoutStoreAndRecordedPurchaseHidesAds() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // The banner view is kept so its visibility can be compared on the same instance before
        // and after the purchase.
        View banner = activity.findViewById(R.id.adView);
        clickDrawer(activity, "Remove Ads");
        assertTrue(logged("Querying remove_ads failed"));  // the library's answer: no store
        assertFalse(PurchaseStatus.INSTANCE.isAdsRemoved(app));
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(texts(drawer(activity)).contains("Remove Ads"));

        // A count rather than a yes/no check, because the baseline may already hold queries from
        // startup; pause and resume must add exactly one more.
        int queries = count("Purchases not updated");
        controller.pause().resume();
        assertEquals(queries + 1, count("Purchases not updated"));

        // Clearing the log means the next check sees only the interstitial's request, not the
        // banner's earlier failure.
        ShadowLog.clear();
        Robolectric.buildActivity(CookingActivity.class).setup();
        idle(500);
        assertTrue(logged("Ad failed to load"));  // unpaid: the interstitial is requested

        // The purchase is written straight into PurchaseStatus, and the activity is then told
        // about it through onPurchasesUpdated.
        PurchaseStatus.INSTANCE.recordPurchase(app, "test-token");
        activity.onPurchasesUpdated();
        activity.onPurchasesUpdated();  // a second report removes nothing more
        idle(500);
        assertEquals(View.GONE, banner.getVisibility());
        List<String> drawer = texts(drawer(activity));
        assertFalse(drawer.contains("Remove Ads"));
        assertTrue(drawer.contains("Email Us"));

        // Consuming fails without a store, and the purchase must stay recorded: a failed consume
        // does not bring the ads back.
        shadowOf(activity).clickMenuItem(R.id.menu_consume_purchase);
        idle(500);
        assertTrue(logged("Consuming the purchase failed"));
        assertTrue(PurchaseStatus.INSTANCE.isAdsRemoved(app));

        // Cleared again, so the earlier interstitial failure cannot satisfy the negative check
        // below.
        ShadowLog.clear();
        Robolectric.buildActivity(CookingActivity.class).setup();
        idle(500);
        assertFalse(logged("Ad failed to load"));
    }

    /**
     * A purchase recorded before the activity exists must keep the banner hidden from the start,
     * with no ad request logged at all.
     */
    @Test
    public void purchaseRecordedBeforeStartHidesBannerWithoutRequest() {
        // Confirms no purchase is stored yet, so one left over from another test cannot make this
        // pass.
        assertFalse(PurchaseStatus.INSTANCE.isAdsRemoved(app));
        PurchaseStatus.INSTANCE.recordPurchase(app, "test-token");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(500);
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertFalse(logged("Ad failed to load"));
    }

    /**
     * The test-crash menu item throws out of the click, and passing that exception to the default
     * handler must start a mail intent with a full report. When no activity can take the intent,
     * the handler tries three times and logs the last failure.
     */
    @Test
    public void testCrashIsMailedAsReport() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RuntimeException crash = assertThrows(RuntimeException.class,
                () -> shadowOf(activity).clickMenuItem(R.id.menu_test_crash));
        // The handler the app installed is read back and called directly, in place of the
        // runtime's call for an uncaught exception, so the test thread keeps running.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        handler.uncaughtException(Thread.currentThread(), crash);

        Intent mail = shadowOf(app).getNextStartedActivity();
        assertNotNull(mail);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:app.feedback@mail.example", mail.getDataString());
        assertArrayEquals(new String[]{"app.feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Paleo Recipes crash report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String report = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The report is the assertion message, so a failing check prints all of it.
        assertTrue(report, report.contains("Exception: java.lang.RuntimeException\nMessage: This is a crash\n"));
        assertTrue(report, report.contains("App: com.talsaria.kitchenmate_paleo"));
        // The report must contain the crashForTesting frame, which shows the stack trace is
        // written out and not just the message.
        assertTrue(report, report.contains("at " + MainActivity.class.getName() + ".crashForTesting("));

        shadowOf(app).checkActivities(true);  // no mail app: each of the 3 attempts fails
        // The same crash again, now with every start failing; the log line shows the handler
        // stopped after exactly three tries.
        handler.uncaughtException(Thread.currentThread(), crash);
        assertTrue(logged("Sending the crash report failed (attempt 3 of 3)"));
    }

    /**
     * Counts the KitchenMate-tagged log lines whose message starts with prefix. Lines under other
     * tags are ignored, and ShadowLog.clear resets the count to zero.
     */
    private static int count(String prefix) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KitchenMate")) {
            if (item.msg.startsWith(prefix)) {
                n++;
            }
        }
        return n;
    }

    private static boolean logged(String prefix) {
        return count(prefix) > 0;
    }
}
