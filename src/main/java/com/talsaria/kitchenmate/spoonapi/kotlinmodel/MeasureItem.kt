package com.talsaria.kitchenmate.spoonapi.kotlinmodel

import com.google.gson.annotations.SerializedName

/**
 * An amount in one unit system, with the unit's short and long names (e.g. "Tbsp", "Tbsps").
 */
data class MeasureItem(
    @SerializedName("amount")
    val amount: Double? = null,
    @SerializedName("unitShort")
    val unitShort: String? = null,
    @SerializedName("unitLong")
    val unitLong: String? = null
)
