/*
 * Holds one recipe's details as parsed from JSON by Gson, with each property bound to its JSON key
 * through a SerializedName annotation on the backing field. Nested arrays and objects are parsed
 * into the item and nutrition types the properties name, so a single fromJson call fills the whole
 * tree. Nothing here computes or validates data; callers read the properties directly.
 */
package com.talsaria.kitchenmate.spoonapi.kotlinmodel

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so Kotlin also emits a no-argument constructor; Gson can use
 * it, and any key missing from the JSON stays null rather than failing, which means each read
 * needs a null check. Elements inside the lists are nullable too, so nulls inside JSON arrays are
 * kept. The cuisines list is typed Any?, so Gson fills it with generic values: for example, a
 * string entry becomes a String and a number becomes a Double.
 */
data class RecipeInformation(

    @field:SerializedName("instructions")
    val instructions: String? = null,

    @field:SerializedName("sustainable")
    val sustainable: Boolean? = null,

    @field:SerializedName("analyzedInstructions")
    val analyzedInstructions: List<AnalyzedInstructionsItem?>? = null,

    @field:SerializedName("glutenFree")
    val glutenFree: Boolean? = null,

    @field:SerializedName("veryPopular")
    val veryPopular: Boolean? = null,

    @field:SerializedName("healthScore")
    val healthScore: Double? = null,

    @field:SerializedName("title")
    val title: String? = null,

    @field:SerializedName("aggregateLikes")
    val aggregateLikes: Int? = null,

    @field:SerializedName("sourceUrl")
    val sourceUrl: String? = null,

    @field:SerializedName("readyInMinutes")
    val readyInMinutes: Int? = null,

    @field:SerializedName("dairyFree")
    val dairyFree: Boolean? = null,

    @field:SerializedName("servings")
    val servings: Int? = null,

    @field:SerializedName("vegetarian")
    val vegetarian: Boolean? = null,

    @field:SerializedName("whole30")
    val whole30: Boolean? = null,

    @field:SerializedName("creditText")
    val creditText: String? = null,

    @field:SerializedName("id")
    val id: Int? = null,

    @field:SerializedName("preparationMinutes")
    val preparationMinutes: Int? = null,

    @field:SerializedName("imageType")
    val imageType: String? = null,

    @field:SerializedName("cookingMinutes")
    val cookingMinutes: Int? = null,

    @field:SerializedName("image")
    val image: String? = null,

    @field:SerializedName("veryHealthy")
    val veryHealthy: Boolean? = null,

    @field:SerializedName("vegan")
    val vegan: Boolean? = null,

    @field:SerializedName("cheap")
    val cheap: Boolean? = null,

    @field:SerializedName("extendedIngredients")
    val extendedIngredients: List<ExtendedIngredientsItem?>? = null,

    @field:SerializedName("dishTypes")
    val dishTypes: List<String?>? = null,

    @field:SerializedName("gaps")
    val gaps: String? = null,

    @field:SerializedName("cuisines")
    val cuisines: List<Any?>? = null,

    @field:SerializedName("lowFodmap")
    val lowFodmap: Boolean? = null,

    @field:SerializedName("nutrition")
    val nutrition: Nutrition? = null,

    @field:SerializedName("weightWatcherSmartPoints")
    val weightWatcherSmartPoints: Int? = null,

    @field:SerializedName("spoonacularScore")
    val spoonacularScore: Double? = null,

    @field:SerializedName("pricePerServing")
    val pricePerServing: Double? = null,

    @field:SerializedName("spoonacularSourceUrl")
    val spoonacularSourceUrl: String? = null,

    @field:SerializedName("sourceName")
    val sourceName: String? = null,

    @field:SerializedName("ketogenic")
    val ketogenic: Boolean? = null
)
