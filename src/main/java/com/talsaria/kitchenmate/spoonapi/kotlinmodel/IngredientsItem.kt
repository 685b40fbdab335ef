/*
 * Holds an ingredient's amount, unit and name with a nested NutrientsItem list; all four are
 * nullable and default to null.
 */
package com.talsaria.kitchenmate.spoonapi.kotlinmodel

import com.google.gson.annotations.SerializedName

data class IngredientsItem(
    @SerializedName("amount")
    val amount: Double? = null,
    @SerializedName("unit")
    val unit: String? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("nutrients")
    val nutrients: List<NutrientsItem>? = null
)
