package com.talsaria.kitchenmate.spoonapi.kotlinmodel

import b7.c_2

/**
 * amount and unit are independently nullable, so one may be present without the other.
 */
data class IngredientsItem(
    @c_2("amount")
    val amount: Double? = null,
    @c_2("unit")
    val unit: String? = null,
    @c_2("name")
    val name: String? = null,
    @c_2("nutrients")
    val nutrients: List<NutrientsItem>? = null
)
