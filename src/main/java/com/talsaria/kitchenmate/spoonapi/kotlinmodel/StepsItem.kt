package com.talsaria.kitchenmate.spoonapi.kotlinmodel

import com.google.gson.annotations.SerializedName

/**
 * One step of an analyzed instruction set. Every field defaults to null; Gson leaves a missing
 * list null, not empty.
 */
data class StepsItem(
    @SerializedName("number")
    val number: Int? = null,
    @SerializedName("step")
    val step: String? = null,
    @SerializedName("ingredients")
    val ingredients: List<StepIngredientItem>? = null,
    @SerializedName("equipment")
    val equipment: List<EquipmentItem>? = null
)
