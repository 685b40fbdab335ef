package com.talsaria.kitchenmate.spoonapi.kotlinmodel

import com.google.gson.annotations.SerializedName

/**
 * An ingredient named in an instruction step: only its id, name and image file name, unlike the
 * recipe's full ingredient list.
 */
data class StepIngredientItem(
    @SerializedName("id")
    val id: Int? = null,
    @SerializedName("name")
    val name: String? = null,
    @SerializedName("image")
    val image: String? = null
)
