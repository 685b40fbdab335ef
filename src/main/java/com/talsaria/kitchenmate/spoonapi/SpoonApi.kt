/*
 * Retrofit service with four GET endpoints. Each suspends and returns a Response, so HTTP error
 * codes come back as unsuccessful responses that callers check with isSuccessful.
 */
package com.talsaria.kitchenmate.spoonapi

import com.talsaria.kitchenmate.spoonapi.kotlinmodel.AnalyzedInstructionsItem
import com.talsaria.kitchenmate.spoonapi.kotlinmodel.AutoComplete
import com.talsaria.kitchenmate.spoonapi.kotlinmodel.ComplexSearchResult
import com.talsaria.kitchenmate.spoonapi.kotlinmodel.RecipeInformation
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface SpoonApi {

    /**
     * Each map entry becomes one query parameter. JvmSuppressWildcards keeps the value type as
     * plain String for Retrofit.
     */
    @GET("recipes/search")
    suspend fun searchRecipes(@QueryMap searchMap: Map<String, @JvmSuppressWildcards String>): Response<ComplexSearchResult>

    /**
     * The id fills the {id} path segment.
     */
    @GET("recipes/{id}/information")
    suspend fun getRecipeInformation(
        @Path("id") id: Long,
        @Query("includeNutrition") includeNutrition: Boolean
    ): Response<RecipeInformation>

    @GET("recipes/{id}/analyzedInstructions")
    suspend fun getRecipeInstructions(
        @Path("id") id: Long,
        @Query("stepBreakdown") stepBreakdown: Boolean
    ): Response<List<AnalyzedInstructionsItem>>

    @GET("food/ingredients/autocomplete")
    suspend fun autocompleteIngredientSearch(
        @Query("metaInformation") metaInformation: Boolean,@Query("number") number: Int,@Query("query") query: String): Response<List<AutoComplete>>
}
