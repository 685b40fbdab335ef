/*
 * Holds three nullable percentages for carbs, protein and fat, each read from the JSON key of the
 * same name.
 */
package com.talsaria.kitchenmate.spoonapi.kotlinmodel

import com.google.gson.annotations.SerializedName

data class CaloricBreakdown(
    @SerializedName("percentCarbs")
    val percentCarbs: Double? = null,
    @SerializedName("percentProtein")
    val percentProtein: Double? = null,
    @SerializedName("percentFat")
    val percentFat: Double? = null
)
