/*
 * Holds an optional image string and name, both null by default.
 */
package com.talsaria.kitchenmate.spoonapi.kotlinmodel

data class AutoComplete (

    val image : String? = null,

    val name : String? = null
)
