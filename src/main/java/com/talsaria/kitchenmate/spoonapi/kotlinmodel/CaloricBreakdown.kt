package com.talsaria.kitchenmate.spoonapi.kotlinmodel

import b7.c_2

/**
 * Each share defaults to null, which keeps a missing value distinct from zero.
 */
data class CaloricBreakdown(
    @c_2("percentCarbs")
    val percentCarbs: Double? = null,
    @c_2("percentProtein")
    val percentProtein: Double? = null,
    @c_2("percentFat")
    val percentFat: Double? = null
)
