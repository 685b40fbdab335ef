/*
 * Shows one recipe's details. It is filled first from the launching intent's title and image URL,
 * then from the RecipeInfoViewModel's LiveData for the intent's API id. showRecipe stores the
 * loaded recipe in the recipe field and fills every line, hiding any line whose value is missing.
 * The menu, credit link, cooking button and favorite toggle all read that field. A recipe without
 * a title counts as a failed load and shows the error view instead. Favorite changes are saved
 * through the recipe and shown by rebuilding the menu.
 */
package com.talsaria.kitchenmate.ui.recipeinfo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.squareup.picasso.Picasso;
import com.talsaria.kitchenmate.ui.cooking.CookingActivity;
import com.talsaria.kitchenmate_paleo.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;

import app.BaseApplication;
import app.browser.CustomTabsLauncher;
import app.recipe.InstructionStep;
import app.recipe.Recipe;
import app.recipe2.MealPlanDialog;
import app.recipe2.RecipeInfoViewModel;
import base.BaseActivity;
import logging.Logger;

/**
 * Shows one recipe: the title passed in at once, the rest once the view model has loaded it. The
 * favorite, meal plan, source and cooking controls are shown once a recipe has loaded.
 */
public class RecipeActivity extends BaseActivity {

    /**
     * These are the intent extra keys; EXTRA_RECIPE_API_ID is also the key onStartCookingClick
     * uses to pass an id on to CookingActivity.
     */
    public static final String EXTRA_RECIPE_API_ID = "com.talsaria.kitchenmate.recipe_api_id";
    public static final String EXTRA_RECIPE_TITLE = "com.talsaria.kitchenmate.recipe_title";
    public static final String EXTRA_RECIPE_URL = "com.talsaria.kitchenmate.recipe_url";

    private static final String BULLET = "\u2022 ";

    /**
     * The API id from the intent, or -1 when the extra is missing; it is passed to the view model
     * as it is.
     */
    private long recipeId;
    /** Null until a recipe with a title has arrived. */
    private Recipe recipe;

    private Toolbar toolbar;
    private ImageView imageView;
    private TextView titleView;
    private ProgressBar progressBar;
    private TextView errorView;
    private View detailsLayout;
    private TextView readyTimeView;
    private TextView servingsView;
    private TextView likesView;
    private TextView scoresView;
    private TextView smartPointsView;
    private TextView dietView;
    private TextView nutritionHeaderView;
    private TextView nutritionView;
    private TextView ingredientsView;
    private TextView instructionsView;
    private TextView creditView;
    private ExtendedFloatingActionButton startCookingButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recipe);

        toolbar = findViewById(R.id.toolbar);
        // This must come before getSupportActionBar, which returns the toolbar-backed bar only
        // after the toolbar has been set as the action bar.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        imageView = findViewById(R.id.image_view_recipe);
        titleView = findViewById(R.id.text_view_recipe_title);
        progressBar = findViewById(R.id.progress_bar_recipe);
        errorView = findViewById(R.id.text_view_recipe_error);
        detailsLayout = findViewById(R.id.layout_recipe_details);
        readyTimeView = findViewById(R.id.text_view_recipe_ready_time);
        servingsView = findViewById(R.id.text_view_recipe_servings);
        likesView = findViewById(R.id.text_view_recipe_likes);
        scoresView = findViewById(R.id.text_view_recipe_scores);
        smartPointsView = findViewById(R.id.text_view_recipe_smart_points);
        dietView = findViewById(R.id.text_view_recipe_diet);
        nutritionHeaderView = findViewById(R.id.text_view_recipe_nutrition_header);
        nutritionView = findViewById(R.id.text_view_recipe_nutrition);
        ingredientsView = findViewById(R.id.text_view_recipe_ingredients);
        instructionsView = findViewById(R.id.text_view_recipe_instructions);
        creditView = findViewById(R.id.text_view_recipe_credit);
        startCookingButton = findViewById(R.id.fab_start_cooking);

        // Both handlers read the recipe field, so they depend on showRecipe having stored a recipe
        // first.
        creditView.setOnClickListener(this::onCreditClick);
        startCookingButton.setOnClickListener(this::onStartCookingClick);

        Intent intent = getIntent();
        // What the opening screen already knows is shown before the full recipe arrives.
        showTitle(intent.getStringExtra(EXTRA_RECIPE_TITLE));
        loadImage(intent.getStringExtra(EXTRA_RECIPE_URL));
        recipeId = intent.getLongExtra(EXTRA_RECIPE_API_ID, -1);
        RecipeInfoViewModel viewModel = ViewModelProviders.of(this).get(RecipeInfoViewModel.class);
        // The LiveData is observed with this activity as lifecycle owner, so showRecipe runs only
        // while the activity is at least started. It runs again on every new emission, and each
        // run replaces recipe.
        viewModel.loadRecipeInfo(recipeId).observe(this, this::showRecipe);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_recipe, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This runs again after each invalidateOptionsMenu from showRecipe and toggleFavorite, so
        // the items follow the recipe field; until a recipe loads, both items are hidden.
        boolean loaded = recipe != null;
        MenuItem favoriteItem = menu.findItem(R.id.action_favorite);
        if (favoriteItem != null) {
            favoriteItem.setVisible(loaded);
            // loaded is tested first, so isFavorite is never called on a null recipe.
            boolean favorite = loaded && recipe.isFavorite();
            favoriteItem.setIcon(favorite
                    ? R.drawable.ic_favorite_white_24dp
                    : R.drawable.ic_favorite_border_24dp);
            favoriteItem.setTitle(favorite
                    ? R.string.recipe_action_unfavorite
                    : R.string.recipe_action_favorite);
        }
        MenuItem mealPlanItem = menu.findItem(R.id.action_add_meal_plan);
        if (mealPlanItem != null) {
            mealPlanItem.setVisible(loaded);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Finishes with the shared-element return transition if one was set up, where a plain
            // finish would not.
            supportFinishAfterTransition();
            return true;
        } else if (id == R.id.action_favorite) {
            toggleFavorite();
            return true;
        } else if (id == R.id.action_add_meal_plan) {
            showMealPlanDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showRecipe(Recipe loadedRecipe) {
        // A failed request hands back a recipe holding only its id.
        if (loadedRecipe == null || TextUtils.isEmpty(loadedRecipe.getTitle())) {
            showLoadError();
            return;
        }
        // The recipe is stored before anything else reads it, because the build helpers below and
        // the later menu and click handlers all use this field.
        recipe = loadedRecipe;
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        detailsLayout.setVisibility(View.VISIBLE);

        showTitle(recipe.getTitle());
        // The loaded image URL replaces the one from the intent; an empty URL leaves the earlier
        // image in place.
        loadImage(recipe.getImageUrl());

        String minutes = recipe.getReadyInMinutes();
        // Ready time is a string here, so emptiness rather than null decides: "45" gives the
        // recipe_ready_in text with 45 filled in.
        setLine(readyTimeView, TextUtils.isEmpty(minutes)
                ? null : getString(R.string.recipe_ready_in, minutes));
        // Zero or negative servings hide the line, just as null does.
        setLine(servingsView, positive(recipe.getServings())
                ? getString(R.string.recipe_servings, recipe.getServings()) : null);
        // Unlike servings, likes show even when zero; only null hides them.
        setLine(likesView, recipe.getAggregateLikes() != null
                ? getString(R.string.recipe_likes, recipe.getAggregateLikes()) : null);
        setLine(scoresView, buildScores());
        setLine(smartPointsView, recipe.getWeightWatcherSmartPoints() != null
                ? getString(R.string.recipe_smart_points, recipe.getWeightWatcherSmartPoints())
                : null);
        // A null qualities string gives null and an all-blank one gives "", and both hide the diet
        // line.
        String diet = formatQualities(recipe.getSpecialQualities());
        setLine(dietView, TextUtils.isEmpty(diet) ? null : getString(R.string.recipe_diet, diet));

        String nutrition = buildNutrition();
        setLine(nutritionView, nutrition);
        // The header follows the text, so it is hidden exactly when buildNutrition found no
        // values.
        nutritionHeaderView.setVisibility(nutrition == null ? View.GONE : View.VISIBLE);

        // Unlike the lines above, these two views are never hidden: no ingredients leaves the view
        // blank, while the instructions fall back to a placeholder string.
        ingredientsView.setText(buildIngredients());
        instructionsView.setText(buildInstructions());

        String credit = recipe.getCreditText();
        // Credit text comes first. Otherwise a generic view-source label appears only when there
        // is a URL to open, and the line hides when there is neither. With credit text but no URL,
        // the line shows but onCreditClick does nothing.
        if (!TextUtils.isEmpty(credit)) {
            setLine(creditView, getString(R.string.recipe_credit, credit));
        } else {
            setLine(creditView, TextUtils.isEmpty(recipe.getSourceUrl())
                    ? null : getString(R.string.recipe_view_source));
        }

        startCookingButton.setVisibility(View.VISIBLE);
        // Rebuilds the menu so onPrepareOptionsMenu shows the favorite and meal-plan items for the
        // recipe that is now set.
        invalidateOptionsMenu();
    }

    /**
     * Touches neither the recipe field nor the menu; it only changes which views are visible.
     */
    private void showLoadError() {
        progressBar.setVisibility(View.GONE);
        detailsLayout.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void showTitle(String title) {
        // A null title, such as a missing extra, leaves whatever title is already showing.
        if (title == null) {
            return;
        }
        titleView.setText(title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    private void loadImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Uses the app-wide Picasso instance; the placeholder shows while loading and stays in
        // place when the download fails.
        Picasso picasso = BaseApplication.Companion.from(this).getAppComponent().getPicasso();
        picasso.load(url)
                .placeholder(R.drawable.ic_image_placeholder_dark)
                .error(R.drawable.ic_image_placeholder_dark)
                .into(imageView);
    }

    /** Shows the text, or hides the view when there is none. */
    private static void setLine(TextView view, CharSequence text) {
        // TextUtils.isEmpty treats null and "" alike, so the builders may return either to hide a
        // line.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    private static boolean positive(Integer value) {
        // The null check comes first, so a null Integer is never unboxed.
        return value != null && value > 0;
    }

    /**
     * Joins whichever of the two scores exist with three spaces; with neither, it returns null so
     * setLine hides the view.
     */
    private String buildScores() {
        List<String> parts = new ArrayList<>();
        if (recipe.getSpoonacularScore() != null) {
            parts.add(getString(R.string.recipe_score, recipe.getSpoonacularScore()));
        }
        if (recipe.getHealthScore() != null) {
            parts.add(getString(R.string.recipe_health_score, recipe.getHealthScore()));
        }
        return parts.isEmpty() ? null : TextUtils.join("   ", parts);
    }

    /**
     * The stored qualities read like "vegan, glutenFree, "; this gives "vegan, gluten free".
     */
    static String formatQualities(String qualities) {
        if (qualities == null) {
            return null;
        }
        List<String> words = new ArrayList<>();
        // Each piece is trimmed, and the blank piece after a trailing ", " is dropped.
        for (String quality : qualities.split(",")) {
            String trimmed = quality.trim();
            if (!trimmed.isEmpty()) {
                // A space goes between a lowercase letter and the capital after it, then
                // everything is lowercased: "dairyFree" becomes "dairy free".
                words.add(trimmed.replaceAll("([a-z])([A-Z])", "$1 $2").toLowerCase());
            }
        }
        // Input holding only separators, such as ", ", gives "".
        return TextUtils.join(", ", words);
    }

    private String buildNutrition() {
        // Uses locale-aware formatting with at most one decimal: 12.36 gives "12.4", and 1234.56
        // gives "1,234.6" in an English locale.
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(1);
        List<String> lines = new ArrayList<>();
        if (recipe.getCalories() != null) {
            lines.add(getString(R.string.recipe_calories, format.format(recipe.getCalories())));
        }
        if (recipe.getCarbohydrates() != null) {
            lines.add(getString(R.string.recipe_carbohydrates,
                    format.format(recipe.getCarbohydrates())));
        }
        if (recipe.getProtein() != null) {
            lines.add(getString(R.string.recipe_protein, format.format(recipe.getProtein())));
        }
        if (recipe.getFat() != null) {
            lines.add(getString(R.string.recipe_fat, format.format(recipe.getFat())));
        }
        // One nutrient per line; null when there are none, so the header hides too.
        return lines.isEmpty() ? null : TextUtils.join("\n", lines);
    }

    private String buildIngredients() {
        List<String> ingredients = recipe.getExtendedIngredients();
        if (ingredients == null || ingredients.isEmpty()) {
            // Returns "" rather than null because the caller sets this text directly.
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String ingredient : ingredients) {
            if (sb.length() > 0) {
                sb.append('\n');
            }
            // ["2 eggs", "1 cup milk"] gives "• 2 eggs", a newline, then "• 1 cup milk".
            sb.append(BULLET).append(ingredient);
        }
        return sb.toString();
    }

    /**
     * The steps of the unnamed instruction set first, then each named set under its name; the
     * plain instruction text when there are no steps.
     */
    private String buildInstructions() {
        StringBuilder sb = new StringBuilder();
        Map<String, ArrayList<InstructionStep>> sets = recipe.getAnalyzedInstructions();
        if (sets != null) {
            // The unnamed set, keyed by "", comes first and has no heading.
            appendSteps(sb, sets.get(""));
            // Copying into a TreeMap orders the named sets alphabetically whatever the map's own
            // order is; the "" key sorts first but is skipped below because it was already added.
            for (Map.Entry<String, ArrayList<InstructionStep>> set : new TreeMap<>(sets).entrySet()) {
                String name = set.getKey();
                List<InstructionStep> steps = set.getValue();
                if (TextUtils.isEmpty(name) || steps == null || steps.isEmpty()) {
                    continue;
                }
                // A blank line separates each named set from whatever came before it.
                if (sb.length() > 0) {
                    sb.append("\n\n");
                }
                sb.append(name).append('\n');
                appendSteps(sb, steps);
            }
        }
        // When no set has any steps, or there are no sets, this falls back to the plain text and
        // then to the no-instructions string.
        if (sb.length() > 0) {
            return sb.toString();
        }
        String plain = recipe.getInstructions();
        return TextUtils.isEmpty(plain) ? getString(R.string.recipe_no_instructions) : plain;
    }

    private static void appendSteps(StringBuilder sb, List<InstructionStep> steps) {
        if (steps == null) {
            return;
        }
        for (InstructionStep step : steps) {
            // A newline goes before each step unless the builder is empty or already ends in one,
            // as it does right after a set name. For example, "" with [1 Boil] and "Sauce" with [1
            // Stir] give "1. Boil", a blank line, "Sauce", then "1. Stir".
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) != '\n') {
                sb.append('\n');
            }
            sb.append(step.getNumber()).append(". ").append(step.getStep());
        }
    }

    private void onCreditClick(View view) {
        // Only a non-empty source URL is opened, through CustomTabsLauncher.
        if (!TextUtils.isEmpty(recipe.getSourceUrl())) {
            CustomTabsLauncher.INSTANCE.openLink(this, recipe.getSourceUrl());
        }
    }

    private void onStartCookingClick(View view) {
        Intent intent = new Intent(this, CookingActivity.class);
        // Passes the loaded recipe's own API id, not recipeId from the intent, under the same
        // extra key.
        intent.putExtra(EXTRA_RECIPE_API_ID, recipe.getApiRecipeId());
        startActivity(intent);
    }

    private void toggleFavorite() {
        // The flag flips in memory before saving; a JSONException from save is only logged, and
        // the menu is rebuilt either way.
        recipe.setFavorite(!recipe.isFavorite());
        try {
            recipe.save(this);
        } catch (JSONException e) {
            Logger.e(e);
        }
        invalidateOptionsMenu();
    }

    private void showMealPlanDialog() {
        // The tag names the dialog fragment in the fragment manager.
        MealPlanDialog.Companion.newInstance(recipe.getApiRecipeId(), recipe.getTitle())
                .show(getSupportFragmentManager(), "MealPlanDialog");
    }
}
