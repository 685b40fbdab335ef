/*
 * Shows the user's food preferences (intolerances, favourite cuisines, dislikes and diet), each on
 * its own card. Three CursorLoaders, ids 0, 1 and 2, read the allergies, favourites and dislikes
 * tables. onLoadFinished either seeds missing default rows or writes a summary into the matching
 * text view. Tapping a card opens its dialog, sets an in-use flag in shared preferences, deletes
 * every row of the recipe cache and logs the tap. The diet text comes from PreferenceHelper and is
 * refreshed when DietDialogFragment reports a confirmed choice; the three summary texts survive
 * recreation through the saved instance state.
 */
package com.talsaria.kitchenmate.ui.settings;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import base.BaseActivity;
import app.dialogs.DislikesDialogFragment;
import app.dialogs.MultiChoiceDialogFragment;
import prefs.PreferenceHelper;
import app.kitchen.provider.KitchenContract;

import com.talsaria.kitchenmate.spoonapi.ApiConstants;
import com.talsaria.kitchenmate_paleo.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class SettingsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, DietDialogFragment.OnDietChangedListener {

    /**
     * These views are set in onCreate before the loaders start, so the loader callbacks can write
     * to them.
     */
    private TextView allergiesText;
    private TextView favoritesText;
    private TextView dislikesText;
    private TextView dietText;

    /**
     * Same preferences file as the main screen; it holds the in-use flags set by the card clicks.
     */
    private SharedPreferences prefs;

    private static final String TAG = SettingsActivity.class.getSimpleName();

    /**
     * Builds one row for each default missing from list, so a rerun with the same stored names
     * adds nothing. For example, defaults {A, B, C} with stored {A} insert B and C. When every
     * default is present, an empty array goes to bulkInsert. A constraint violation from the
     * provider is logged and otherwise ignored.
     */
    private void insertDefaultIngredients(List<String> list, String[] defaults, String ingredientColumn, Uri uri) {
        Vector<ContentValues> cVector = new Vector<ContentValues>(defaults.length);

        for (int i = 0; i < defaults.length; i++) {
            String ingredient = defaults[i];
            if (!list.contains(ingredient)) {

                ContentValues listValues = new ContentValues();
                listValues.put(ingredientColumn, defaults[i]);
                cVector.add(listValues);
            }
        }
        try {
            // add to database
            ContentValues[] cvArray = new ContentValues[cVector.size()];
            cVector.toArray(cvArray);

            getContentResolver().bulkInsert(uri, cvArray);
        } catch (SQLiteConstraintException e) {
            Log.d(TAG, "SQLiteConstraintException caught creating default intolerances");
        }
    }

    /**
     * A null selection and null arguments delete every row in the recipe cache, so nothing cached
     * under the previous settings remains.
     */
    private void clearIngredients() {
        int rowsDeleted = getContentResolver().delete(KitchenContract.RecipeCacheTable.contentUri,
                null,
                null);
        Log.d(TAG, "Rows Deleted = " + rowsDeleted);
    }

    private void onAllergiesClick(View v) {
        MultiChoiceDialogFragment dialog = MultiChoiceDialogFragment.newInstance(ApiConstants.PossibleIntol, 0);
        // show commits the dialog asynchronously, so the flag and the cache clear below happen as
        // the dialog opens, before the user picks anything.
        dialog.show(getSupportFragmentManager(), "Intolerance Dialog");

        // Flag intolerances as in use in preferences
        prefs.edit().putBoolean("Intolerances", true).apply();

        // Clear Ingredient Cache
        clearIngredients();

        analytics.logSelectContent("intolerances_card", "none", analytics.getCardType());
    }

    private void onFavoritesClick(View v) {
        MultiChoiceDialogFragment dialog = MultiChoiceDialogFragment.newInstance(ApiConstants.PossibleCuisine, 1);
        dialog.show(getSupportFragmentManager(), "Cuisine Dialog");

        // Flag favorite foods as in use in preferences
        prefs.edit().putBoolean("Favorite Foods", true).apply();

        // Clear Ingredient Cache
        clearIngredients();

        analytics.logSelectContent("favorites", "none", analytics.getCardType());
    }

    private void onDislikesClick(View v) {
        DislikesDialogFragment dialog = new DislikesDialogFragment();
        dialog.show(getSupportFragmentManager(), "Dislikes Dialog");

        // Flag dislikes as in use in preferences
        prefs.edit().putBoolean("Dislikes", true).apply();

        // As with the other cards, the cache is cleared as soon as the dialog opens.
        clearIngredients();

        analytics.logSelectContent("dislikes_card", "none", analytics.getCardType());
    }

    private void onDietClick(View v) {
        // DietDialogFragment's onAttach casts this activity to OnDietChangedListener, which this
        // class implements; that is how its OK button reaches onDietChanged.
        DietDialogFragment dialog = new DietDialogFragment();
        dialog.show(getSupportFragmentManager(), "Diet Dialog");

        // Flag dietary restrictions as in use in preferences
        prefs.edit().putBoolean("Dietary Restrictions", true).apply();

        // Clear Ingredient Cache
        clearIngredients();

        analytics.logSelectContent("diet_card", "none", analytics.getCardType());
    }

    /**
     * When no diet name is stored, or it is empty, the layout's existing text stays.
     */
    private void updateDietText() {
        String dietName = PreferenceHelper.getDietName(this);
        if (dietName != null && !TextUtils.isEmpty(dietName)) {
            dietText.setText(dietName);
        }
    }

    /**
     * A null or empty list leaves the view untouched. This also covers the null target that an
     * unknown loader id produces.
     */
    private void showSummary(TextView summaryText, List<String> ingredients) {
        if (ingredients != null && ingredients.size() != 0) {
            String summary = PreferenceHelper.joinSummary(ingredients.toArray(new String[0]), false);

            summaryText.setText(summary);
        }
    }

    /**
     * The names (column 1) of the rows the cursor holds, which insertDefaultIngredients skips.
     */
    private static List<String> storedNames(Cursor data) {
        List<String> names = new ArrayList<>();
        // Reads the cursor through to the end; on the seeding path nothing reads it afterwards.
        while (data.moveToNext()) {
            names.add(data.getString(1));
        }
        return names;
    }

    // Loader Callback Methods

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        List<String> ingredients = new ArrayList<>();
        TextView targetTextView = null;


        // Ids match the initLoader calls in onCreate and the URIs chosen in onCreateLoader.
        switch (loader.getId()) {
            case 0:
                // A row count different from the defaults means the table is seeded instead of
                // read. Only the defaults not yet stored are inserted, and this pass shows no
                // summary.
                if (data.getCount() != ApiConstants.PossibleIntol.length) {
                    insertDefaultIngredients(storedNames(data), ApiConstants.PossibleIntol, "ingredient", KitchenContract.AllergiesTable.contentUri);
                    Log.d(TAG, "Intolerances String List is not the right size = " + ingredients.size());
                } else {
                    // Column 2 is a flag, and only rows with value 1 are listed by their column 1
                    // name. For example, rows X with flag 1 and Y with flag 0 give a summary of
                    // just X.
                    while (data.moveToNext()) {
                        int checked = data.getInt(2);
                        if (checked == 1) {
                            ingredients.add(data.getString(1));
                        }
                    }
                }

                targetTextView = allergiesText;
                break;
            case 1:
                // Same seeding rule as case 0, applied to the cuisine defaults and the favourites
                // table.
                if (data.getCount() != ApiConstants.PossibleCuisine.length) {
                    insertDefaultIngredients(storedNames(data), ApiConstants.PossibleCuisine, "ingredient", KitchenContract.FavoritesTable.contentUri);
                    Log.d(TAG, "Intolerances String List is not the right size = " + ingredients.size());
                } else {
                    while (data.moveToNext()) {
                        int checked = data.getInt(2);
                        if (checked == 1) {
                            ingredients.add(data.getString(1));
                        }
                    }
                }

                targetTextView = favoritesText;
                break;
            case 2:
                // Dislikes have no defaults and no flag check, so every stored name is listed.
                while (data.moveToNext()) {
                    String ingredient = data.getString(1);
                    ingredients.add(ingredient);
                }

                targetTextView = dislikesText;
                break;
            // Unknown ids leave targetTextView null and the list empty, and showSummary skips that
            // case.
            default:
                break;
        }

        // Set summary text
        showSummary(targetTextView, ingredients);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        // Determine which Loader to Create (call)
        Uri targetContentUri = null;

        // Ids must match the initLoader calls in onCreate and the cases in onLoadFinished.
        switch (id) {
            case 0:
                // Call the intolerance loader
                targetContentUri = KitchenContract.AllergiesTable.contentUri;

                break;
            case 1:
                // Call the favorites loader
                targetContentUri = KitchenContract.FavoritesTable.contentUri;

                break;
            case 2:
                // Call the dislikes loader
                targetContentUri = KitchenContract.DislikesTable.contentUri;
                break;
            default:
                // An invalid id was passed in
        }

        // Null projection, selection and sort order load every column of every row. onLoadFinished
        // then reads columns 1 and 2 by index.
        return new CursorLoader(this,
                targetContentUri,
                null,
                null,
                null,
                null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // No field keeps the cursor past onLoadFinished, so logging is the only work here.
        Log.d(TAG, "Loader Reset");
    }

    // Interface Methods

    @Override
    public void onDietChanged(int selectedDietIndex) {
        // Called after DietDialogFragment's OK button, once the choice is saved to that fragment's
        // own preferences file. The name is read back through PreferenceHelper instead of from the
        // index.
        updateDietText();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Initialize Shared Preferences
        prefs = getSharedPreferences(getString(R.string.shared_preference_key), Context.MODE_PRIVATE);

        // Create OnClick Listener for Allergies Card
        findViewById(R.id.card_allergies).setOnClickListener(this::onAllergiesClick);

        // Create OnClick Listener for Favorites Card
        findViewById(R.id.card_favorites).setOnClickListener(this::onFavoritesClick);

        // Create OnClick Listener for Dislikes Card
        findViewById(R.id.card_dislikes).setOnClickListener(this::onDislikesClick);

        // Create OnClick Listener for Dietary Restrictions Card
        findViewById(R.id.card_diet).setOnClickListener(this::onDietClick);

        // Intolerances Text View
        allergiesText = findViewById(R.id.textView_allergies);
        favoritesText = findViewById(R.id.textView_favorites);
        dislikesText = findViewById(R.id.textView_dislikes);

        // Diet Text View
        dietText = findViewById(R.id.textView_diet);
        updateDietText();

        // Restores the summaries from before recreation. A loader that later finishes with data
        // overwrites them.
        if (savedInstanceState != null) {
            allergiesText.setText(savedInstanceState.getString("com.talsaria.kitchenmate.intolerances_text"));
            favoritesText.setText(savedInstanceState.getString("com.talsaria.kitchenmate.favorites_text"));
            dislikesText.setText(savedInstanceState.getString("com.talsaria.dislikes_text"));
            Log.d(TAG, "Loading saved state.  Intolerances = " + savedInstanceState.get("com.talsaria.kitchenmate.intolerances_text"));
        }

        // initLoader reuses an existing loader with the same id after a configuration change
        // instead of starting a new query.
        getSupportLoaderManager().initLoader(0, null, this);
        getSupportLoaderManager().initLoader(1, null, this);
        getSupportLoaderManager().initLoader(2, null, this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read back in onCreate, including the shorter dislikes
        // key.
        outState.putString("com.talsaria.kitchenmate.intolerances_text", allergiesText.getText().toString());
        outState.putString("com.talsaria.kitchenmate.favorites_text", favoritesText.getText().toString());
        outState.putString("com.talsaria.dislikes_text", dislikesText.getText().toString());
        Log.d(TAG, "Saving State. Intolerances text = " + allergiesText.getText());
        super.onSaveInstanceState(outState);
    }

}
