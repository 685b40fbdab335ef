/*
 * Holds one recipe entry as plain data, with diet flags, nutrition figures, timings, scores,
 * ingredient counts, image and source links, and a nested list of instruction items. It has no
 * methods of its own; code that reads a result reaches these values through the properties.
 */
package com.talsaria.kitchenmate.spoonapi.kotlinmodel

/**
 * Every one of the 39 properties is nullable and defaults to null, so an instance can be built
 * from any subset of fields and each read needs a null check. Carbs, protein and fat are Strings
 * while calories is an Int, so numeric use of the first three needs parsing.
 */
data class ResultsItem(
    val sustainable: Boolean? = null,
    val carbs: String? = null,
    val analyzedInstructions: List<AnalyzedInstructionsItem>? = null,
    val glutenFree: Boolean? = null,
    val veryPopular: Boolean? = null,
    val healthScore: Double? = null,
    val title: String? = null,
    val aggregateLikes: Int? = null,
    val sourceUrl: String? = null,
    val readyInMinutes: Int? = null,
    val dairyFree: Boolean? = null,
    val servings: Int? = null,
    val protein: String? = null,
    val vegetarian: Boolean? = null,
    val whole30: Boolean? = null,
    val fat: String? = null,
    val creditText: String? = null,
    val id: Int? = null,
    val imageType: String? = null,
    val likes: Int? = null,
    val image: String? = null,
    val veryHealthy: Boolean? = null,
    val vegan: Boolean? = null,
    val calories: Int? = null,
    val cheap: Boolean? = null,
    val dishTypes: List<String>? = null,
    val gaps: String? = null,
    val cuisines: List<String>? = null,
    val usedIngredientCount: Int? = null,
    val lowFodmap: Boolean? = null,
    val weightWatcherSmartPoints: Int? = null,
    val missedIngredientCount: Int? = null,
    val spoonacularScore: Double? = null,
    val pricePerServing: Double? = null,
    val spoonacularSourceUrl: String? = null,
    val sourceName: String? = null,
    val ketogenic: Boolean? = null,
    val preparationMinutes: Int? = null,
    val cookingMinutes: Int? = null
)
