/*
 * Holds three fixed string arrays that the settings screens build their choices from. The strings
 * are the values the recipe search API accepts, so changing their spelling or case changes the
 * request. Only PossibleDiets has an order contract, which is described on it; the other two
 * arrays are alphabetical lists. Nothing here is computed, and the arrays are read directly as
 * static fields.
 */
package com.talsaria.kitchenmate.spoonapi;

/**
 * Values the recipe search API accepts for its diet, intolerances and cuisine parameters, as the
 * settings screens offer them.
 */
public final class ApiConstants {

    /**
     * Diets offered by the app. Order matters: the diet dialog offers entries 0 and 1 with their
     * short descriptions, the stored selection is an index into this array (0 by default, the
     * same diet as the Repository's "paleo" fallback), and DietaryDetailsActivity pairs each entry
     * by index with one description (R.string.paleo_desc, R.string.primal_desc). So the array
     * holds exactly the diets that have a description there.
     */
    public static final String[] PossibleDiets = {
            "Paleo",
            "Primal"
    };

    /** Intolerances the API documents. */
    public static final String[] PossibleIntol = {
            "Dairy",
            "Egg",
            "Gluten",
            "Grain",
            "Peanut",
            "Seafood",
            "Sesame",
            "Shellfish",
            "Soy",
            "Sulfite",
            "Tree Nut",
            "Wheat"
    };

    /** Cuisines the API documents. */
    public static final String[] PossibleCuisine = {
            "African",
            "American",
            "British",
            "Cajun",
            "Caribbean",
            "Chinese",
            "Eastern European",
            "European",
            "French",
            "German",
            "Greek",
            "Indian",
            "Irish",
            "Italian",
            "Japanese",
            "Jewish",
            "Korean",
            "Latin American",
            "Mediterranean",
            "Mexican",
            "Middle Eastern",
            "Nordic",
            "Southern",
            "Spanish",
            "Thai",
            "Vietnamese"
    };

    /**
     * The private constructor keeps the class from being instantiated; it only carries constants.
     */
    private ApiConstants() {
    }
}
