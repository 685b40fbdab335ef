/*
 * Exercises the cooking flow. This covers CookingActivity reading a recipe from My Recipes, its
 * steps and ingredients, its notification, kitchen timers with alarms and notifications, exiting
 * with or without recording history, and HistoryActivity listing those records. cook seeds a My
 * Recipes row and keeps the ActivityController in the cooking field, which the timer and reopen
 * tests later pause, recreate or destroy. Lower-level tests call TimeUtils, KitchenTimer and
 * KitchenTimerReceiver directly. The shadow notification and alarm managers held in fields show
 * what was posted and scheduled.
 */
package com.talsaria.kitchenmate.ui.cooking;

import static com.talsaria.kitchenmate.AppRule.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.talsaria.kitchenmate.AppRule;
import com.talsaria.kitchenmate.countdown.KitchenTimer;
import com.talsaria.kitchenmate.countdown.KitchenTimerReceiver;
import com.talsaria.kitchenmate.ui.activities.HistoryActivity;
import com.talsaria.kitchenmate.ui.activities.ShoppingListActivity;
import com.talsaria.kitchenmate.ui.recipeinfo.RecipeActivity;
import com.talsaria.kitchenmate_paleo.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import app.kitchen.provider.KitchenContract;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import util.TimeUtils;

@RunWith(RobolectricTestRunner.class)
public class CookingActivityTest {
    /**
     * Extra key for the recipe id, shared by the activity intents, the alarm broadcast and the
     * notification reopen intents checked below.
     */
    private static final String ID = "com.talsaria.kitchenmate.recipe_api_id";
    private static final String SOURCE = "https://recipes.example/pork-chops";
    /**
     * Two instruction sets, the named one with one step and the unnamed one with two. The screen
     * shows two steps starting with Season the chops., so the second set's steps are listed.
     */
    private static final String STEPS = "[{'name':'For the sauce','steps':[{'number':1,'step':'Melt butter.','ingredients':[]}]},"
            + "{'name':'','steps':[{'number':1,'step':'Season the chops.','ingredients':[]},{'number':2,'step':'Sear.','ingredients':[]}]}]";
    @Rule public final AppRule rule = new AppRule();
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);
    private final ShadowNotificationManager notifications = shadowOf(manager);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    /**
     * Set by cook and replaced whenever a test rebuilds the screen. Helpers and later steps take
     * the live activity from it.
     */
    private ActivityController<CookingActivity> cooking;

    @Test
    public void cookingShowsRecipeTicksAndRecordsHistoryOnDone() throws Exception {
        CookingActivity activity = cook(STEPS);
        assertEquals("Pork Chops", activity.getTitle().toString());
        assertEquals("35 min", text(activity, R.id.cooking_textView_time_estimate));
        assertEquals("Servings: 4", text(activity, R.id.textView_servings_cooking_activity));
        assertEquals("Test kitchen", text(activity, R.id.text_view_source));
        RecyclerView steps = activity.findViewById(R.id.cooking_steps_recycler_view);
        assertEquals(2, steps.getAdapter().getItemCount());
        assertEquals("Season the chops.", text(steps.getChildAt(0), R.id.text_view_step_text));
        // The cooking notification is posted under id 432 as soon as the screen opens, and the
        // timer_channel channel exists.
        assertNotNull(notifications.getNotification(432));
        assertNotNull(manager.getNotificationChannel("timer_channel"));

        String elapsed = text(activity, R.id.cooking_textView_elapsedtime);
        // Sleeping past one second and then idling lets the elapsed-time label tick over.
        Thread.sleep(1100);
        idle();
        assertNotEquals(elapsed, text(activity, R.id.cooking_textView_elapsedtime));

        RecyclerView ingredients = activity.findViewById(R.id.cooking_ingredients_recyclerview);
        assertEquals(2, ingredients.getAdapter().getItemCount());
        // Adding the second ingredient stores its original string. A fresh ShoppingListActivity
        // then reads it back.
        ingredients.getChildAt(1).findViewById(R.id.button_add_to_shopping_list).performClick();
        ListView shopping = Robolectric.buildActivity(ShoppingListActivity.class).setup().get()
                .findViewById(R.id.shopping_list_recycler_view);
        waitFor(() -> shopping.getCount() == 1);
        assertEquals("2 apples", text(shopping.getChildAt(0), R.id.text_view_shopping_list));

        activity.findViewById(R.id.text_view_source).performClick();
        assertEquals(SOURCE, shadowOf(activity).getNextStartedActivity().getDataString());

        // Back asks for confirmation, and the negative button keeps the screen open. Done with the
        // positive button finishes it and records history.
        activity.onBackPressed();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        shadowOf(activity).clickMenuItem(R.id.action_done);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        // Finishing cancels the cooking notification.
        assertNull(notifications.getNotification(432));
        try (Cursor history = app.getContentResolver().query(KitchenContract.RecipeHistoryTable.contentUri,
                null, null, null, null)) {
            assertTrue(history.moveToFirst());
            // The history row is read by index as recipe id, title, start and end time. The
            // duration covers at least the 1100 ms sleep above.
            assertEquals(1004, history.getLong(1));
            assertEquals("Pork Chops", history.getString(2));
            assertTrue(history.getLong(4) - history.getLong(3) >= 1000);
        }
    }

    @Test
    public void notificationReopensWithTheFirstStartAndExitWithoutARecipeFinishes() throws Exception {
        cook(STEPS);
        // The notification's saved intent carries the original start time extra, so reopening
        // through it continues the same session.
        Intent reopen = shadowOf(notifications.getNotification(432).contentIntent).getSavedIntent();
        cooking.pause().stop().destroy();
        // The short sleep makes a freshly taken start time differ from the saved one, so the
        // history check below can tell them apart.
        Thread.sleep(20);
        cooking = Robolectric.buildActivity(CookingActivity.class, reopen).setup();
        waitFor(() -> !text(cooking.get(), R.id.cooking_textView_time_estimate).isEmpty());
        assertEquals(1, confirmExit(cooking.get()));
        // Exiting still works for an id with no My Recipes row, but no history is added.
        cooking = Robolectric.buildActivity(CookingActivity.class, new Intent(app, CookingActivity.class).putExtra(ID, 999L)).setup();
        assertEquals(1, confirmExit(cooking.get())); // no recipe 999: nothing recorded
        try (Cursor history = app.getContentResolver().query(KitchenContract.RecipeHistoryTable.contentUri,
                null, null, null, null)) {
            assertTrue(history.moveToFirst());
            // The recorded start equals the starttime extra from the first launch, not the time of
            // the reopen.
            assertEquals(reopen.getLongExtra("com.talsaria.kitchenmate.starttime", 0), history.getLong(3));
        }
    }

    /** Presses back and confirms; gives the number of history rows. */
    private int confirmExit(CookingActivity activity) {
        activity.onBackPressed();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        return count(KitchenContract.RecipeHistoryTable.contentUri);
    }

    @Test
    public void recipeWithoutInstructionSetsShowsPlainInstructions() throws Exception {
        // When the only set has no steps, the steps list is hidden and simpleInstructions is shown
        // instead.
        CookingActivity activity = cook("[{'name':'For the sauce','steps':[]}]");
        assertEquals(View.GONE, activity.findViewById(R.id.cooking_steps_recycler_view).getVisibility());
        assertEquals("Sear the chops.", text(activity, R.id.simple_instructions_textView));
    }

    @Test
    public void timerCountsDownSurvivesRotationAlarmsAndNotifies() throws Exception {
        CookingActivity activity = cook(STEPS);
        Dialog keypad = openKeypad(activity);
        // Typing 1, 2, 3 and then backspace leaves 1 and 2. Digits fill from the right, giving 12
        // seconds.
        for (String key : new String[]{"1", "2", "3", app.getString(R.string.timer_backspace)}) {
            tap(keypad, key);
        }
        assertEquals("00:00:12", text(keypad.getWindow().getDecorView(), R.id.textView_timer_set));
        ((AlertDialog) keypad).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Remaining-time strings have a fixed width, so a later value sorts lexicographically
        // below the first one.
        String full = timerRow(activity, 0);
        Thread.sleep(1000);
        idle(1100);
        assertTrue(timerRow(activity, 0).compareTo(full) < 0);

        // recreate rebuilds the activity, and the running timer must come back showing minutes and
        // seconds.
        cooking.recreate();
        activity = cooking.get();
        idle();
        assertTrue(timerRow(activity, 0).matches("00:\\d\\d"));

        cooking.pause();
        // After the pause an alarm is scheduled. Firing its PendingIntent posts the completion
        // notification under the alarm's trigger time cast to int.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        alarm.operation.send();
        idle();
        assertTimerNotification((int) alarm.triggerAtTime, 1004);
        manager.cancelAll();
        // Resuming cancels the alarm and the in-app countdown takes over. After 12 more seconds it
        // posts the notification again and the row shows the done text.
        cooking.resume();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        idle(12_000);
        assertTimerNotification((int) alarm.triggerAtTime, 1004);
        assertEquals(app.getString(R.string.cooking_timer_done), timerRow(activity, 0));

        keypad = openKeypad(activity);
        // A second 9-second timer appears as row 1, and its stop button removes only that row.
        tap(keypad, "9");
        ((AlertDialog) keypad).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        RecyclerView timers = activity.findViewById(R.id.timers_recyclerView);
        assertEquals(2, timers.getAdapter().getItemCount());
        timers.getChildAt(1).findViewById(R.id.button_timer_stop).performClick();
        idle();
        assertEquals(1, timers.getAdapter().getItemCount());
    }

    @Test
    public void historyListsNewestFirstAndOpensRecipe() throws Exception {
        // Soup ran 3,900,000 ms, which is 65 minutes and shows as 1 h 05 min. Pork Chops ran
        // 600,000 ms, or 10 min, and started later, so it is listed first.
        addHistory(1011, "Soup", 1_000_000L, 4_900_000L);
        addHistory(1004, "Pork Chops", 5_000_000L, 5_600_000L);
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_view_history);
        waitFor(() -> list.getCount() == 2);
        View newest = list.getChildAt(0);
        assertEquals("Pork Chops", text(newest, R.id.text_view_history_name));
        assertEquals("10 min", text(newest, R.id.text_view_history_time));
        assertEquals("1 h 05 min", text(list.getChildAt(1), R.id.text_view_history_time));
        // The date shown is the row's start time in the default date format.
        assertEquals(DateFormat.getDateInstance().format(5_000_000L),
                text(newest, R.id.text_view_history_date));
        shadowOf(list).performItemClick(0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecipeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1004, opened.getLongExtra(ID, -1));
    }

    @Test
    public void timeUtilsReadKeypadDigitsAsHhmmssAndFormatDurations() {
        // Lists hold the digits last-typed first, so 3,2,1 reads as 00:01:23, which is 83 seconds.
        // 0,9 gives 90 seconds, with the seconds field not carried into minutes.
        assertEquals(83_000, TimeUtils.toMillis(Arrays.asList("3", "2", "1")));
        assertEquals("00:01:23", TimeUtils.formatTimerDigits(Arrays.asList("3", "2", "1")));
        assertEquals(90_000, TimeUtils.toMillis(Arrays.asList("0", "9")));
        assertEquals("12:34:56", TimeUtils.formatTimerDigits(Arrays.asList("6", "5", "4", "3", "2", "1")));
        assertEquals((12 * 3600 + 34 * 60 + 56) * 1000L, TimeUtils.toMillis(Arrays.asList("6", "5", "4", "3", "2", "1")));
        assertEquals("00:00:00", TimeUtils.formatTimerDigits(new ArrayList<>()));
        assertEquals("01:05", TimeUtils.formatElapsedTime(65_000));
        // Hours appear only from one hour up and are not zero-padded. Negative durations show
        // 00:00.
        assertEquals("1:02:03", TimeUtils.formatElapsedTime(3_723_000));
        assertEquals("00:00", TimeUtils.formatElapsedTime(-5_000));
    }

    @Test
    public void timerEndTimeRestoreAndStop() {
        // The timer id 7 is sent as the recipe id extra in the alarm broadcast. startFor takes
        // seconds, so 300 gives 300,000 ms.
        KitchenTimer timer = new KitchenTimer(app, 7);
        timer.startFor(300);
        assertEquals(300_000, timer.getEndTime() - timer.getStartTime());
        timer.scheduleAlarm();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(timer.getEndTime(), alarm.getTriggerAtMs());
        Intent broadcast = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(7, broadcast.getLongExtra(ID, -1));
        assertEquals(timer.getEndTime(), broadcast.getLongExtra("com.talsaria.kitchenmate.end_time", -1));
        // Stopping also cancels the scheduled alarm.
        timer.stop();
        assertFalse(timer.isRunning());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        long now = System.currentTimeMillis();
        // Restoring with an end time already past leaves the timer stopped. A future end time runs
        // it until then, and it then notifies under that end time as the id.
        timer.restore(now - 60_000, now - 1_000);
        assertFalse(timer.isRunning());
        timer.restore(now - 60_000, now + 30_000);
        idle(28_000);
        assertTrue(timer.isRunning());
        idle(3000);
        assertFalse(timer.isRunning());
        assertNotNull(notifications.getNotification((int) (now + 30_000)));
    }

    @Test
    public void receiverForwardsPositiveRecipeIdAndNotifiesUnderEndTime() {
        // An intent with neither extra posts under id -1, and its reopen intent carries no recipe
        // id.
        new KitchenTimerReceiver().onReceive(app, new Intent());
        Notification missing = notifications.getNotification(-1);
        assertFalse(shadowOf(missing.contentIntent).getSavedIntent().hasExtra(ID));
        missing.contentIntent.cancel(); // both notifications use request code 42: let the second make its own
        new KitchenTimerReceiver().onReceive(app, new Intent().putExtra(ID, 1004L)
                .putExtra("com.talsaria.kitchenmate.end_time", 5L));
        assertTimerNotification(5, 1004);
    }

    /** Keeps a recipe in My Recipes in the form Recipe.save writes, then opens its cooking screen. */
    private CookingActivity cook(String instructionSets) throws Exception {
        app.getContentResolver().insert(KitchenContract.MyRecipesTable.contentUri, row("title", "Pork Chops",
                "apiRecipeId", 1004, "readyInMinutes", 35, "servings", 4, "sourceUrl", SOURCE, "creditText", "Test kitchen",
                "simpleInstructions", "Sear the chops.", "ingredientsJsonText",
                "{'extendedIngredients':[{'originalString':'4 pork chops'},{'originalString':'2 apples'}]}",
                "instructionsJsonText", instructionSets));
        cooking = Robolectric.buildActivity(CookingActivity.class,
                new Intent(app, CookingActivity.class).putExtra(ID, 1004L)).setup();
        // The recipe loads asynchronously, and a filled time estimate shows that loading finished.
        waitFor(() -> !text(cooking.get(), R.id.cooking_textView_time_estimate).isEmpty());
        return cooking.get();
    }

    /**
     * Checks the completion text and that tapping the notification reopens CookingActivity for the
     * given recipe.
     */
    private void assertTimerNotification(int id, long recipeId) {
        Notification n = notifications.getNotification(id);
        assertEquals(app.getString(R.string.kitchen_timer_complete), n.extras.getString(Notification.EXTRA_TEXT));
        Intent reopen = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(CookingActivity.class.getName(), reopen.getComponent().getClassName());
        assertEquals(recipeId, reopen.getLongExtra(ID, -1));
    }

    private Dialog openKeypad(CookingActivity activity) {
        activity.findViewById(R.id.fabAlarm).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void tap(Dialog dialog, String key) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, key, 3); // text or content description
        // Labels can match the key text too, so the first clickable match is the one pressed.
        found.stream().filter(View::isClickable).findFirst().get().performClick();
    }

    private static String timerRow(CookingActivity activity, int row) {
        RecyclerView timers = activity.findViewById(R.id.timers_recyclerView);
        return text(timers.getChildAt(row), R.id.text_view_timer_remaining);
    }

    private void addHistory(long recipeId, String title, long start, long end) {
        app.getContentResolver().insert(KitchenContract.RecipeHistoryTable.contentUri,
                row("recipeID", recipeId, "title", title, "startTime", start, "endTime", end));
    }
}
