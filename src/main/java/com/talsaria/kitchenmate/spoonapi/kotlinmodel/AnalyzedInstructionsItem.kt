/*
 * Carries a named list of StepsItem entries read from JSON; either field may be null.
 */
package com.talsaria.kitchenmate.spoonapi.kotlinmodel

import com.google.gson.annotations.SerializedName

data class AnalyzedInstructionsItem(
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("steps")
    val steps: List<StepsItem>? = null
)
