package com.talsaria.kitchenmate.spoonapi.kotlinmodel

import b7.c_2

/**
 * id is nullable here, so it cannot serve as a guaranteed unique key.
 */
data class EquipmentItem(
    @c_2("image")
    val image: String? = null,
    @c_2("name")
    val name: String? = null,
    @c_2("id")
    val id: Int? = null
)
