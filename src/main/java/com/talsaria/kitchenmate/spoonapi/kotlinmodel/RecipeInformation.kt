package com.talsaria.kitchenmate.spoonapi.kotlinmodel

import b7.c_2

/**
 * Every property is nullable and defaults to null, so a missing value and an explicit null look
 * the same, and callers must null-check each one. Because every parameter has a default, Kotlin
 * also generates a no-argument constructor. List elements may themselves be null. cuisines is
 * typed List<Any?>, so its elements carry no element type and need a type check before use.
 */
data class RecipeInformation(

    @field:c_2("instructions")
    val instructions: String? = null,

    @field:c_2("sustainable")
    val sustainable: Boolean? = null,

    @field:c_2("analyzedInstructions")
    val analyzedInstructions: List<AnalyzedInstructionsItem?>? = null,

    @field:c_2("glutenFree")
    val glutenFree: Boolean? = null,

    @field:c_2("veryPopular")
    val veryPopular: Boolean? = null,

    @field:c_2("healthScore")
    val healthScore: Double? = null,

    @field:c_2("title")
    val title: String? = null,

    @field:c_2("aggregateLikes")
    val aggregateLikes: Int? = null,

    @field:c_2("sourceUrl")
    val sourceUrl: String? = null,

    @field:c_2("readyInMinutes")
    val readyInMinutes: Int? = null,

    @field:c_2("dairyFree")
    val dairyFree: Boolean? = null,

    @field:c_2("servings")
    val servings: Int? = null,

    @field:c_2("vegetarian")
    val vegetarian: Boolean? = null,

    @field:c_2("whole30")
    val whole30: Boolean? = null,

    @field:c_2("creditText")
    val creditText: String? = null,

    @field:c_2("id")
    val id: Int? = null,

    @field:c_2("preparationMinutes")
    val preparationMinutes: Int? = null,

    @field:c_2("imageType")
    val imageType: String? = null,

    @field:c_2("cookingMinutes")
    val cookingMinutes: Int? = null,

    @field:c_2("image")
    val image: String? = null,

    @field:c_2("veryHealthy")
    val veryHealthy: Boolean? = null,

    @field:c_2("vegan")
    val vegan: Boolean? = null,

    @field:c_2("cheap")
    val cheap: Boolean? = null,

    @field:c_2("extendedIngredients")
    val extendedIngredients: List<ExtendedIngredientsItem?>? = null,

    @field:c_2("dishTypes")
    val dishTypes: List<String?>? = null,

    @field:c_2("gaps")
    val gaps: String? = null,

    @field:c_2("cuisines")
    val cuisines: List<Any?>? = null,

    @field:c_2("lowFodmap")
    val lowFodmap: Boolean? = null,

    @field:c_2("nutrition")
    val nutrition: Nutrition? = null,

    @field:c_2("weightWatcherSmartPoints")
    val weightWatcherSmartPoints: Int? = null,

    @field:c_2("spoonacularScore")
    val spoonacularScore: Double? = null,

    @field:c_2("pricePerServing")
    val pricePerServing: Double? = null,

    @field:c_2("spoonacularSourceUrl")
    val spoonacularSourceUrl: String? = null,

    @field:c_2("sourceName")
    val sourceName: String? = null,

    @field:c_2("ketogenic")
    val ketogenic: Boolean? = null
)
