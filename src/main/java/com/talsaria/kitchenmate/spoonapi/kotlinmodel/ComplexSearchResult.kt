/*
 * Groups a ResultsItem list with paging counts, a base URI and processing time, all nullable.
 */
package com.talsaria.kitchenmate.spoonapi.kotlinmodel

data class ComplexSearchResult (
	val number : Int? = null,
	val totalResults : Int? = null,
	val offset : Int? = null,
	val processingTimeMs : Int? = null,
	val baseUri : String? = null,
	val results : List<ResultsItem>? = null
)
