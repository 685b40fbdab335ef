package com.talsaria.kitchenmate.spoonapi.kotlinmodel

import b7.c_2

/**
 * Both fields default to null, so callers must handle null steps separately from an empty list.
 */
data class AnalyzedInstructionsItem(
    @c_2("name")
    val name: String? = null,
    @c_2("steps")
    val steps: List<StepsItem>? = null
)
