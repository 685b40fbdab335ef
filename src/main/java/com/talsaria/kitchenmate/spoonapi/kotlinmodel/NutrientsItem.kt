package com.talsaria.kitchenmate.spoonapi.kotlinmodel

import com.google.gson.annotations.SerializedName

/**
 * One nutrient amount. The API calls the label "name" (e.g. "Calories", "Fat").
 */
data class NutrientsItem(
    @SerializedName("name")
    val label: String? = null,
    @SerializedName("amount")
    val amount: Double? = null,
    @SerializedName("unit")
    val unit: String? = null
)
