/*
 * Holds one ingredient's id, aisle, image, name variants, amount with unit, a list of meta strings
 * and a nested Measures object.
 */
package com.talsaria.kitchenmate.spoonapi.kotlinmodel

import com.google.gson.annotations.SerializedName

/**
 * Unlike the other models here, every property is non-nullable with no default, so Kotlin callers
 * must pass all twelve values.
 */
data class ExtendedIngredientsItem(
    @SerializedName("id")
    val id: Int,
    @SerializedName("aisle")
    val aisle: String,
    @SerializedName("image")
    val image: String,
    @SerializedName("consistency")
    val consistency: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("nameClean")
    val nameClean: String,
    @SerializedName("original")
    val original: String,
    @SerializedName("originalName")
    val originalName: String,
    @SerializedName("amount")
    val amount: Double,
    @SerializedName("unit")
    val unit: String,
    @SerializedName("meta")
    val meta: List<String>,
    @SerializedName("measures")
    val measures: Measures
)
