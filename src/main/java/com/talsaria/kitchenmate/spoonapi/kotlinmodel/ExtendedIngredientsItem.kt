package com.talsaria.kitchenmate.spoonapi.kotlinmodel

import b7.c_2

/**
 * Every property is non-null with no default, so constructing this requires all twelve arguments,
 * unlike the sibling models.
 */
data class ExtendedIngredientsItem(
    @c_2("id")
    val id: Int,
    @c_2("aisle")
    val aisle: String,
    @c_2("image")
    val image: String,
    @c_2("consistency")
    val consistency: String,
    @c_2("name")
    val name: String,
    @c_2("nameClean")
    val nameClean: String,
    @c_2("original")
    val original: String,
    @c_2("originalName")
    val originalName: String,
    @c_2("amount")
    val amount: Double,
    @c_2("unit")
    val unit: String,
    @c_2("meta")
    val meta: List<String>,
    @c_2("measures")
    val measures: Measures
)
