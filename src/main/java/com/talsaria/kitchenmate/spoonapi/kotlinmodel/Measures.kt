package com.talsaria.kitchenmate.spoonapi.kotlinmodel

import com.google.gson.annotations.SerializedName

/**
 * An ingredient's amount in US and in metric units. Either may be null.
 */
data class Measures(
    @SerializedName("us")
    val us: MeasureItem? = null,
    @SerializedName("metric")
    val metric: MeasureItem? = null
)
