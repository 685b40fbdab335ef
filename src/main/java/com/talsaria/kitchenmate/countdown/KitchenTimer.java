/*
 * Runs a countdown for one recipe and raises an alarm notification when it ends. startFor or
 * restore set the start time, end time and duration, and startCountDown runs an Android
 * CountDownTimer that reports ticks and the finish to an optional listener. scheduleAlarm hands a
 * running timer over to AlarmManager, whose broadcast reaches KitchenTimerReceiver, and stop or
 * cancelAlarm undo that. The end time narrowed to int serves as both the alarm request code and
 * the notification id.
 */
package com.talsaria.kitchenmate.countdown;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.CountDownTimer;

import com.talsaria.kitchenmate.ui.cooking.CookingActivity;
import com.talsaria.kitchenmate_paleo.R;

import java.util.Calendar;

import logging.Logger;
import timer.KitchenTimerListener;
import androidx.core.app.NotificationCompat;

public class KitchenTimer {

    /**
     * Also called by KitchenTimerReceiver. A tap opens CookingActivity with the intent's extras
     * and reuses an existing instance, clearing activities above it.
     */
    static void showNotification(Context context, Intent intent, long endTime) {
        Logger.log("Showing notification");

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 42, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "timer_channel")
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
                .setAutoCancel(true)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.kitchen_timer_complete))
                .setSmallIcon(R.drawable.ic_timer)
                .setContentIntent(pendingIntent);

        Notification notification = builder.build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is endTime narrowed to int, so a later notify with the same end time replaces
        // this notification instead of adding another.
        notificationManager.notify((int)endTime, notification);
    }

    private long durationMillis;

    private long endTime;

    private final Context context;

    private CountDownTimer countDownTimer;

    private KitchenTimerListener listener;

    private final long recipeId;

    /**
     * Updated only in onTick; starting or stopping leaves the last tick value in place.
     */
    private long remaining;

    /**
     * Set only when a countdown with a positive duration starts, and cleared by finish or stop;
     * scheduleAlarm leaves it set after cancelling the countdown.
     */
    private boolean running;

    private long startTime;

    public KitchenTimer(Context context, long recipeId) {
        this.context = context;
        this.recipeId = recipeId;
    }

    /**
     * Called when the timer has expired and clean up is required
     */
    private void finish() {
        Logger.log("Finishing timer: %s", endTime);
        Intent intent = new Intent(context, CookingActivity.class);
        intent.putExtra("com.talsaria.kitchenmate.recipe_api_id", recipeId);
        // If the timer was running a notification should be shown to the user
        if (running) {
            showNotification(context, intent, endTime);
        }
        running = false;
        if (listener != null) {
            listener.onTimerFinished();
        }

    }

    private long now() {
        return Calendar.getInstance().getTimeInMillis();
    }

    private void startCountDown() {
        // A zero or negative duration, such as startFor(0) or restore with an end time already
        // past, goes straight to stop(), which tells the listener and cancels any alarm.
        if (durationMillis > 0) {
            countDownTimer = new CountDownTimer(durationMillis, 1000) {
                @Override public void onFinish() {
                    finish();
                }

                @Override public void onTick(long millisUntilFinished) {
                    Logger.log("Timer running: %s", millisUntilFinished);
                    remaining = millisUntilFinished;
                    if (listener != null) {
                        listener.onTimerTick(millisUntilFinished);
                    }
                }
            }.start();
            running = true;
        } else {
            stop();
        }
    }

    /**
     * Cancel any scheduled alarms (eg PendingIntents)
     */
    public void cancelAlarm() {
        Logger.log("Cancelling alarm: %s", endTime);
        Intent intent = new Intent(context, KitchenTimerReceiver.class);
        // The same receiver class and the request code (int)endTime match the PendingIntent built
        // in scheduleAlarm, because extras are not part of the match. This only works while
        // endTime still holds the value used when scheduling.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int)endTime, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pendingIntent);
    }

    public long getEndTime() {
        return endTime;
    }

    public long getRemaining() {
        return remaining;
    }

    public long getStartTime() {
        return startTime;
    }

    public boolean isRunning() {
        return running;
    }

    public void scheduleAlarm() {
        // The in-app countdown is cancelled so it does not also fire, while running stays true and
        // isRunning still reports an active timer.
        if (countDownTimer != null && running) {
            countDownTimer.cancel();
            Logger.log("Cancelling Timer");
        }
        // Only a future end time gets an alarm; an expired one schedules nothing.
        if (running && endTime > now()) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, KitchenTimerReceiver.class);
            intent.putExtra("com.talsaria.kitchenmate.recipe_api_id", recipeId);
            intent.putExtra("com.talsaria.kitchenmate.end_time", endTime);

            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int)endTime,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Fires at the wall-clock endTime, with the same PendingIntent serving as both the
            // alarm action and its show intent.
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(endTime, pendingIntent), pendingIntent);
            Logger.log("Sending alarm to broadcast receiver for end time: %s", endTime);
        }
    }

    /** Restarts the timer from the latest time that it was working */
    public void restore(long startTime, long endTime) {
        Logger.log("Restarting timer: %s", endTime);
        this.endTime = endTime;
        this.startTime = startTime;
        // The duration is measured from now, not from startTime: an endTime 10 000 ms ahead gives
        // a 10 000 ms countdown, and startTime only feeds getStartTime.
        this.durationMillis = endTime - now();
        startCountDown();
    }

    public void setListener(KitchenTimerListener listener) {
        this.listener = listener;
    }

    public void startFor(long seconds) {
        // For example, 90 seconds gives 90 000 ms and an endTime 90 000 ms after startTime, both
        // in wall-clock milliseconds from Calendar.
        this.durationMillis = seconds * 1000;
        startTime = now();
        this.endTime = startTime + durationMillis;
        startCountDown();
    }

    /** Stops the timer */
    public void stop() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        running = false;
        if (listener != null) {
            listener.onTimerStopped();
        }
        // Runs even if no alarm was ever scheduled.
        cancelAlarm();
    }
}
