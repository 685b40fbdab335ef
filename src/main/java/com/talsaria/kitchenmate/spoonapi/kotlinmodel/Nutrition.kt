package com.talsaria.kitchenmate.spoonapi.kotlinmodel

import com.google.gson.annotations.SerializedName

/**
 * A recipe's nutrition block: per-serving nutrients, the per-ingredient breakdown and the shares
 * of calories. Every part defaults to null.
 */
data class Nutrition(
    @SerializedName("nutrients")
    val nutrients: List<NutrientsItem>? = null,
    @SerializedName("ingredients")
    val ingredients: List<IngredientsItem>? = null,
    @SerializedName("caloricBreakdown")
    val caloricBreakdown: CaloricBreakdown? = null
)
