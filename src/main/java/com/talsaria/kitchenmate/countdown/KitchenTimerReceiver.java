/*
 * Handles the alarm broadcast from KitchenTimer.scheduleAlarm by showing the timer-complete
 * notification. Tapping it opens CookingActivity for the recipe when a valid id arrived.
 */
package com.talsaria.kitchenmate.countdown;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talsaria.kitchenmate.ui.cooking.CookingActivity;

public class KitchenTimerReceiver extends BroadcastReceiver {

    private static final String TAG = KitchenTimerReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Received KitchenTimerBroadCast");
        long recipeId = -1;
        if (intent.hasExtra("com.talsaria.kitchenmate.recipe_api_id")) {
            recipeId = intent.getLongExtra("com.talsaria.kitchenmate.recipe_api_id", -1);
        }
        long endTime = -1;
        if (intent.hasExtra("com.talsaria.kitchenmate.end_time")) {
            endTime = intent.getLongExtra("com.talsaria.kitchenmate.end_time", -1);
        }
        Intent notificationIntent = new Intent(context, CookingActivity.class);
        // Only a positive recipe id is forwarded; the default -1 leaves the extra out.
        if (recipeId > 0) {
            notificationIntent.putExtra("com.talsaria.kitchenmate.recipe_api_id", recipeId);
        }
        // A missing end time stays -1 and becomes the notification id.
        KitchenTimer.showNotification(context, notificationIntent, endTime);
    }
}
