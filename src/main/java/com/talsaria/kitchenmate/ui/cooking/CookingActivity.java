/*
 * Runs the cooking screen for one saved recipe. A cursor loader reads the recipe by the API id in
 * the launching intent, and onLoadFinished fills the ingredient grid, the step list or plain
 * instructions, credit, servings and time estimate, then posts an expected-finish notification. A
 * one-second Rx interval shows the time elapsed since startTime. Countdown timers entered in a
 * dialog live in a copy-on-write list that TimerAdapter displays; onPause schedules their alarms,
 * onResume cancels them for running timers, and onSaveInstanceState stores running timers' start
 * and end times for onCreate to rebuild. Leaving always goes through an exit dialog that records a
 * history row, cancels notification 432 and finishes, after an interstitial ad when one has
 * loaded.
 */
package com.talsaria.kitchenmate.ui.cooking;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talsaria.kitchenmate.countdown.KitchenTimer;
import com.talsaria.kitchenmate_paleo.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import adapters.StepAdapter;
import adapters.TimerAdapter;
import app.BaseApplication;
import base.BaseActivity;
import base.RecipeEditListener;
import billing.PurchaseStatus;
import logging.Logger;
import ingredients.IngredientAdapter;
import app.recipe.Recipe;
import app.kitchen.provider.KitchenContract;
import util.TimeUtils;

import org.json.JSONException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Acts as the loader callbacks for the single recipe row, and as the RecipeEditListener whose
 * onRecipeEdited saves the loaded recipe.
 */
public class CookingActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, RecipeEditListener {
    /**
     * Holds this activity, assigned in onCreate; the dialog callbacks, timer creation and
     * notification building use it.
     */
    private Context context;
    // Recipe stuff
    private Recipe recipe;
    /**
     * Epoch milliseconds when cooking began. It comes from saved state, else from the starttime
     * intent extra, else the current time. It drives the elapsed-time display, the notification's
     * finish time and the history row.
     */
    private long startTime;
    // Timer Dialog
    private TextView timerSetTextView;
    // Timer stuff
    private final List<KitchenTimer> timers = new CopyOnWriteArrayList<>();
    /**
     * Digits typed in the timer dialog, newest at index 0, capped at six; TimeUtils formats them
     * and converts them to milliseconds.
     */
    private final List<String> timerDigits = new ArrayList<>();
    private TimerAdapter timersAdapter;
    private StepAdapter stepsAdapter;
    private RecyclerView stepsRecyclerView;
    // Recipe views
    private RecyclerView ingredientsRecyclerView;
    private IngredientAdapter ingredientsAdapter;
    private TextView simpleInstructionsTextView;
    private TextView sourceTextView;
    private TextView servingsTextView;
    private TextView timeEstimateTextView;
    private TextView elapsedTimeTextView;
    /**
     * Subscription of the elapsed-time ticker; onDestroy disposes it so it stops writing to views.
     */
    private Disposable timerDisposable;

    /**
     * Package-private so CookingActivityMembersInjector can assign it; used only to put the recipe
     * image into the notification.
     */
    Picasso picasso;

    /**
     * Stays null when ads are removed or the app id string is empty; showInterstitialAndFinish
     * then finishes directly.
     */
    private InterstitialAd interstitialAd;

    /* ****************************************************************************************** *
     *								Listeners and Click Handlers									*
    /* ****************************************************************************************** */

    private void onAlarmButtonClick(View v) {
        // The dialog is offered only once the recipe has loaded, because starting a timer needs
        // its API id.
        if (recipe != null) {
            showSetTimerDialog();
        }

    }

    /**
     * The tick value is ignored and the elapsed time is recomputed from the wall clock, so late or
     * skipped ticks cause no drift. Example: start 10:00:00.000 and now 10:02:05.500 pass 125500
     * ms to formatElapsedTime.
     */
    private void updateElapsedTime(Long tick) {
        long elapsedTime = System.currentTimeMillis() - this.startTime;
        this.elapsedTimeTextView.setText(TimeUtils.formatElapsedTime(elapsedTime));
    }

    private void onSourceClick(View v) {
        // Only a non-empty source URL opens a view intent, and the analytics event follows the
        // startActivity call.
        if (recipe != null && recipe.getSourceUrl() != null && !TextUtils.isEmpty(recipe.getSourceUrl())) {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(recipe.getSourceUrl()));
            startActivity(intent);
            // Analytics tracking
            analytics.logEvent("recipe_source", recipe.getTitle(), analytics.getLabel());
        }
    }

    /**
     * Records a history row from startTime to now when a recipe has loaded, then clears the
     * end-time notification. Finishing is left to showInterstitialAndFinish.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        // Add the completed recipe to the database
        final Calendar now = Calendar.getInstance();
        // A history row is written only when a recipe loaded. It holds the API id, the title,
        // startTime and the confirmation time as endTime.
        if (recipe != null) {
            ContentValues values = new ContentValues();
            values.put("recipeID", recipe.getApiRecipeId());
            values.put("title", recipe.getTitle());
            values.put("startTime", startTime);
            values.put("endTime", now.getTimeInMillis());
            context.getContentResolver().insert(KitchenContract.RecipeHistoryTable.contentUri, values);
        }

        // Cancel any notifications
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // 432 is the id that showTimerNotification posts under, so the two must stay equal for
        // this cancel to remove it.
        if (notificationManager != null) {
            notificationManager.cancel(432);
        }
        // Finishing is deferred here so an interstitial can be shown first.
        showInterstitialAndFinish();
    }

    /* ****************************************************************************************** *
     *								Dialog Buttons Callbacks										*
     * ****************************************************************************************** */

    private static void dismissExitDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onTimerStartConfirmed(DialogInterface dialog, int which) {
        if (recipe != null) {
            // Pressing Start with no digits typed creates no timer.
            if (timerDigits.size() > 0) {
                // The digit list becomes milliseconds, and startFor takes whole seconds, so any
                // sub-second part is dropped. Each confirmed entry makes a new KitchenTimer bound
                // to the recipe's API id.
                long milliSeconds = TimeUtils.toMillis(timerDigits);
                final KitchenTimer timer = new KitchenTimer(context, recipe.getApiRecipeId());
                timers.add(timer);
                timer.startFor(TimeUnit.MILLISECONDS.toSeconds(milliSeconds));
                // The adapter shares the timers list, so refresh after the add is what makes the
                // new timer appear.
                timersAdapter.refresh();
                // Analytics tracking
                analytics.logEvent("timer_started", Long.toString(milliSeconds), analytics.getLabel());
            }
        }

    }

    private static void dismissTimerDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showTimerNotification() {
        if (this.recipe != null) {
            // readyInMinutes is a string, and Long.parseLong throws NumberFormatException if it is
            // not numeric. Example: "45" gives 2,700,000 ms, added to startTime for the expected
            // finish.
            long time = Long.parseLong(this.recipe.getReadyInMinutes()) * 60 * 1000L;
            long endTime = this.startTime + time;

            String endTimeString = DateFormat.getTimeInstance(DateFormat.SHORT).
                    format(endTime);
            String message = getString(R.string.notification_time_message, endTimeString);
            // Intent to back into CookingActivity
            Intent intent = new Intent(context, CookingActivity.class);
            // The extras let a tap reopen this screen with the same recipe and the original
            // startTime, which onCreate reads when there is no saved state. SINGLE_TOP reuses an
            // instance already on top of the task.
            intent.putExtra("com.talsaria.kitchenmate.recipe_api_id", recipe.getApiRecipeId());
            intent.putExtra("com.talsaria.kitchenmate.starttime", startTime);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 432, with FLAG_CANCEL_CURRENT, replaces any earlier pending intent made
            // for the same request.
            PendingIntent pendingIntent = PendingIntent
                    .getActivity(context, 432, intent,
                                 PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder builder = new NotificationCompat
                    .Builder(context, "timer_channel");
            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat
                    .BigTextStyle();
            bigTextStyle.setBigContentTitle(recipe.getTitle())
                    .bigText(message);
            builder.setContentTitle(recipe.getTitle())
                    .setContentText(message)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setStyle(bigTextStyle)
                    .setContentIntent(pendingIntent);
            final Notification notification = builder.build();
            NotificationManager notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Posting under the fixed id 432 replaces the previous notification each time the
                // loader delivers.
                notificationManager.notify(432, notification);
            }
            // Picture notification
            // set big picture for this notification
            RemoteViews expandedView = notification.bigContentView; // when picture is expanded
            int bigPictureViewId = context.getResources()
                    .getIdentifier("android:id/big_picture", null, null);
            if (expandedView != null) {
                picasso.load(recipe.getImageUrl()).into(expandedView, bigPictureViewId,
                        432, notification);
            }
        }
    }



    private void loadInterstitialAd() {
        // Ads are skipped when the purchase status says they were removed or when the app id
        // resource is empty. The listener set after loadAd is later replaced by
        // showInterstitialAndFinish.
        if (!PurchaseStatus.INSTANCE.isAdsRemoved(this)) {
            String appId = getString(R.string.admob_app_id);
            if (!appId.isEmpty()) {
                MobileAds.initialize(this.getApplicationContext(), appId);
                this.interstitialAd = new InterstitialAd(this);
                this.interstitialAd.setAdUnitId(this.getString(R.string.interstitial_ad_unit_id));
                this.interstitialAd.loadAd(this.buildAdRequest());
                this.interstitialAd.setAdListener(this.getAdListener());
            }

        }

    }

    /**
     * Shared by the Done menu item and the back button, so leaving always asks for confirmation.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
        builder.setMessage(R.string.exit_cooking_message)
                .setTitle(R.string.exit);

        // OK records history and finishes through onExitConfirmed; Cancel only dismisses, leaving
        // the activity and its timers as they were.
        builder.setPositiveButton(R.string.ok, (dialog, which) -> {
            onExitConfirmed(dialog, which);
        });
        builder.setNegativeButton(R.string.cancel, (dialog, which) ->{
            dismissExitDialog(dialog, which);
        });
        AlertDialog exitDialog = builder.create();
        exitDialog.show();
    }

    private void showSetTimerDialog() {
        // Reset the timerDigits list
        timerDigits.clear();
        View v = getLayoutInflater().inflate(R.layout.dialog_set_timer, null);
        // The digit and backspace handlers write to this view, so it is replaced with each newly
        // inflated dialog.
        timerSetTextView = v.findViewById(R.id.textView_timer_set);

        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
        builder.setView(v)
                .setTitle(R.string.title_set_timer);

        builder.setPositiveButton(R.string.start, (dialog, which) -> {
            onTimerStartConfirmed(dialog, which);
        });

        builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            dismissTimerDialog(dialog, which);
        });
        AlertDialog alarmDialog = builder.create();
        alarmDialog.show();
    }

    private void showInterstitialAndFinish() {
        // When an ad has loaded, the activity finishes only from the new listener, either on close
        // or on a load failure; otherwise it finishes at once.
        if (this.interstitialAd != null && this.interstitialAd.isLoaded()) {
            // Setup callback
            this.interstitialAd.show();
            this.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    CookingActivity.this.finish();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    Logger.log("Ad failed to load: %s", errorCode);
                    CookingActivity.this.finish();
                }
            });
        } else {
            Logger.log("The interstitial wasn't loaded yet.");
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Injection runs before loadInterstitialAd and before IngredientAdapter receives
        // analytics.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooking);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        BaseApplication.Companion.from(this).getAppComponent().inject(this);
        loadInterstitialAd();
        /* Context */
        context = this;
        /* Retrieve saved timers */
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("com.talsaria.kitchenmate.starttime")) {
                startTime = savedInstanceState.getLong("com.talsaria.kitchenmate.starttime");
            }
            // Stays -1 when the state was saved before the recipe loaded; restored timers are then
            // bound to that id.
            long recipeId = -1L;
            if (savedInstanceState.containsKey("com.talsaria.kitchenmate.recipe_id")) {
                recipeId = savedInstanceState.getLong("com.talsaria.kitchenmate.recipe_id");
            }

            if (savedInstanceState.containsKey("com.talsaria.kitchenmate.entimesarray") && savedInstanceState
                    .containsKey("com.talsaria.kitchenmate.starttimesarray")) {
                final long endTimes[] = savedInstanceState.getLongArray("com.talsaria.kitchenmate.entimesarray");
                final long startTimes[] = savedInstanceState.getLongArray("com.talsaria.kitchenmate.starttimesarray");
                // Start and end times are paired by index. onSaveInstanceState writes both arrays
                // at the same length, and each pair rebuilds one timer through restore.
                if (endTimes != null && startTimes != null) {
                    for (int i = 0; i < endTimes.length; i++) {
                        long timerEndTime = endTimes[i];
                        long timerStartTime = startTimes[i];
                        final KitchenTimer timer = new KitchenTimer(this,
                                recipeId);
                        timer.restore(timerStartTime, timerEndTime);
                        timers.add(timer);
                        Logger.log("Retrieved EndTime: %s", timerEndTime);
                        Logger.log("Retrieved StartTime: %s", timerStartTime);
                    }
                }
            }
        } else {
            // Set the start time: the one the cooking notification carries, else now
            final Calendar thisDay = Calendar.getInstance();
            // This extra is the one the notification intent carries, so reopening from it keeps
            // the original start time.
            startTime = getIntent().getLongExtra("com.talsaria.kitchenmate.starttime", thisDay.getTimeInMillis());
        }
        /* Views */
        /* Ingredients RecyclerView */
        ingredientsRecyclerView = findViewById(R.id.cooking_ingredients_recyclerview);
        // Placeholder adapters with empty lists keep the lists valid until onLoadFinished replaces
        // them with the recipe's data.
        ingredientsAdapter = new IngredientAdapter(this, new ArrayList<>(), analytics);
        ingredientsRecyclerView.setAdapter(ingredientsAdapter);
        ingredientsRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        /* Steps RecyclerView */
        stepsRecyclerView = findViewById(R.id.cooking_steps_recycler_view);
        stepsAdapter = new StepAdapter(this, new ArrayList<>());
        stepsRecyclerView.setAdapter(stepsAdapter);
        stepsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        /* Timers RecyclerView */
        RecyclerView timersRecyclerView = findViewById(R.id.timers_recyclerView);
        // Gets the live timers list, including any timers just restored from saved state.
        timersAdapter = new TimerAdapter(timers);
        timersRecyclerView.setAdapter(timersAdapter);
        timersRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        /* Simple Instructions */
        simpleInstructionsTextView = findViewById(R.id.simple_instructions_textView);
        // Retrieve the extras from the Activity Intent
        Intent intent = getIntent();
        if (intent != null) {
            // Without the recipe API id extra no loader starts, so recipe stays null and the timer
            // dialog, source link and history row all do nothing.
            if (intent.hasExtra("com.talsaria.kitchenmate.recipe_api_id")) {
                getSupportLoaderManager().initLoader(0, null, this);
            }
        }
        /* FloatingActionButton */
        FloatingActionButton fab = findViewById(R.id.fabAlarm);
        fab.bringToFront();
        // The floating button opens the set-timer dialog.
        fab.setOnClickListener(v -> onAlarmButtonClick(v));
        /* Timers Views */
        timeEstimateTextView = findViewById(R.id.cooking_textView_time_estimate);
        elapsedTimeTextView = findViewById(R.id.cooking_textView_elapsedtime);
        // Update the elapsed time every second
        timerDisposable = Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::updateElapsedTime);
        /* Recipe Source */
        sourceTextView = findViewById(R.id.text_view_source);
        sourceTextView.setOnClickListener(v -> onSourceClick(v));
        // Servings
        servingsTextView = findViewById(R.id.textView_servings_cooking_activity);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu options from the res/menu/menu_cooking_activity.xml file.
        // This adds menu items to the app bar.
        getMenuInflater().inflate(R.menu.menu_cooking_activity, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        timerDisposable.dispose();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // User clicked on a menu option in the app bar overflow menu
        switch (item.getItemId()) {
            // Respond to a click on the "Done" menu option
            case R.id.action_done:
                showExitDialog();
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Schedule updates
        super.onPause();
        // Every timer schedules its alarm when the activity pauses, running or not.
        if (timers.size() > 0) {
            for (KitchenTimer timer : timers) {
                timer.scheduleAlarm();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cancel Scheduled updates
        if (timers.size() > 0) {
            Logger.log("Resuming " + timers.size() + " timers");
            for (KitchenTimer timer : timers) {
                // Only running timers are re-restored from their own start and end times and have
                // their alarms cancelled.
                if (timer.isRunning()) {
                    timer.restore(timer.getStartTime(), timer.getEndTime());
                    timer.cancelAlarm();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones onCreate reads.
        outState.putLong("com.talsaria.kitchenmate.starttime", startTime);

        //Arrays to store end times, start times
        List<Long> endTimes = new ArrayList<>();
        List<Long> startTimes = new ArrayList<>();
        if (timers.size() > 0) {
            for (KitchenTimer timer : timers) {
                // Only running timers are saved, so finished timers are gone after recreation.
                // Each start time shares its index with its end time.
                if (timer.isRunning()) {
                    endTimes.add(timer.getEndTime());
                    startTimes.add(timer.getStartTime());
                    Logger.log("Saving End Time: %s", timer.getEndTime());
                }
            }
        }
        final long timerEndTimes[] = new long[endTimes.size()];
        final long timerStartTimes[] = new long[endTimes.size()];
        // unbox the values
        for (int i = 0; i < endTimes.size(); i++) {
            timerEndTimes[i] = endTimes.get(i);
            timerStartTimes[i] = startTimes.get(i);
        }
        outState.putLongArray("com.talsaria.kitchenmate.entimesarray", timerEndTimes);
        outState.putLongArray("com.talsaria.kitchenmate.starttimesarray", timerStartTimes);

        if (this.recipe != null) {
            // The recipe id is saved only once the recipe has loaded; onCreate otherwise uses -1.
            outState.putLong("com.talsaria.kitchenmate.recipe_id", this.recipe.getApiRecipeId());
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Handler for the backspace button in the timer dialog
     */
    public void onTimerBackspace(View v) {
        // Removes index 0, the newest digit. Example: typing 1, 2, 3 gives [3, 2, 1], and
        // backspace leaves [2, 1].
        if (timerDigits.size() > 0) {
            timerDigits.remove(0);
            timerSetTextView.setText(TimeUtils.formatTimerDigits(timerDigits));
        }
    }

    /**
     * Handler for the number buttons in alarm dialog
     */
    public void onTimerSetClick(View v) {
        // The clicked view's text is taken as the digit. When six digits are held, the oldest at
        // index 5 is dropped before the new one is put in front. Example: [6,5,4,3,2,1] plus 7
        // becomes [7,6,5,4,3,2].
        TextView tv = (TextView) v;
        //Max six digits into timerDigits
        if (timerDigits.size() == 6) {
            timerDigits.remove(5);
        }
        //Put the value at the front of timerDigits
        timerDigits.add(0, tv.getText().toString());
        //Update display
        timerSetTextView.setText(TimeUtils.formatTimerDigits(timerDigits));
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Bundle extras = getIntent().getExtras();
        // The loader starts only when this extra is present, so the extras bundle is non-null
        // here. The query reads one row with Recipe.COLUMN_NAMES as the projection.
        long recipeID = extras.getLong("com.talsaria.kitchenmate.recipe_api_id");
        // Get the specific URI
        Uri uri = KitchenContract.MyRecipesTable.buildItemUri(recipeID);
        return new CursorLoader(this, uri,
                Recipe.COLUMN_NAMES, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // An empty cursor leaves recipe null and every view unchanged.
        if (cursor.moveToFirst()) {
            // Extract the Recipe
            this.recipe = new Recipe();
            this.recipe.readFromCursor(cursor);
            // Update the Views
            ingredientsAdapter = new IngredientAdapter(this, recipe.getExtendedIngredients(), analytics);
            ingredientsRecyclerView.setAdapter(ingredientsAdapter);
            // With no analyzed instruction list, the step list is hidden and the plain
            // instructions text is shown; otherwise a new StepAdapter shows those steps.
            if (this.recipe.getAnalyzedInstructions() == null ||
                    this.recipe.getAnalyzedInstructions().get("") == null) {
                // Simple instructions
                stepsRecyclerView.setVisibility(View.GONE);
                simpleInstructionsTextView.setVisibility(View.VISIBLE);
                simpleInstructionsTextView.setText(recipe.getInstructions());
            } else {
                stepsAdapter = new StepAdapter(this,
                        this.recipe.getAnalyzedInstructions().get(""));
                stepsRecyclerView.setAdapter(stepsAdapter);
                stepsRecyclerView.setVisibility(View.VISIBLE);
                simpleInstructionsTextView.setVisibility(View.GONE);
            }
            // Credit and servings overwrite their views only when present.
            if (recipe.getCreditText() != null) {
                sourceTextView.setText(recipe.getCreditText());
            }
            if (recipe.getServings() != null) {
                servingsTextView.setText(getString(R.string.servings, recipe.getServings()));
            }
            // Show timers and scheduled timer notification
            String estimateText = recipe.getReadyInMinutes() + " " + getString(R.string
                    .min_string);
            timeEstimateTextView.setText(estimateText);
            this.setTitle(recipe.getTitle());
            // Runs on every delivery, so a reload re-posts the notification under the same id.
            showTimerNotification();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Do nothing
    }

    @Override
    public void onRecipeEdited() {
        // Save the recipe
        if (recipe != null) {
            try {
                // The edit analytics event below is logged even when the save threw and the error
                // toast was shown.
                recipe.save(this);
            } catch (JSONException e) {
                Logger.log("Error writing data to database");
                Toast.makeText(this, getString(R.string.error_updating_database), Toast
                        .LENGTH_LONG).show();
            }
            // Analytics tracking
            analytics.logEvent("edit_recipe", Long.toString(recipe.getApiRecipeId()),
                    analytics.getLabel());
        }

    }

    @Override
    public void onBackPressed() {
        // Back does not finish directly; it opens the same confirmation as Done.
        showExitDialog();
    }


}
