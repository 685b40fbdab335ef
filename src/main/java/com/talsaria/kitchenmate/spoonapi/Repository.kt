/*
 * Sits between the SpoonApi Retrofit service and the app's content provider.
 * insertQueryToRecipeCache reads the user's search toggles, builds a query map, clears the cached
 * rows for a type and then bulk inserts the filtered search hits. fetchRecipes reads rows back by
 * type through a type-specific URI. getCombinedRecipeInformation loads a recipe from
 * MyRecipesTable by its API id, or fetches it with two requests and saves it.
 */
package com.talsaria.kitchenmate.spoonapi

import analytics.AnalyticsTracker
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import browser.BrowserUtils
import app.kitchen.provider.KitchenContract
import app.recipe.Recipe
import com.talsaria.kitchenmate.spoonapi.kotlinmodel.AutoComplete
import com.talsaria.kitchenmate.spoonapi.kotlinmodel.ComplexSearchResult
import com.talsaria.kitchenmate.spoonapi.kotlinmodel.RecipeInformation
import com.talsaria.kitchenmate_paleo.R
import logging.Logger
import prefs.PreferenceHelper
import java.util.Vector

@Suppress("BlockingMethodInNonBlockingContext")
class Repository(private val spoonApi: SpoonApi, val context: Context, private val analyticsHelper: AnalyticsTracker) {
    companion object {
        val MAIN_COURSE = "Main Course"
    }
    /**
     * Builds a single placeholder row so the cache for a type holds an "empty results" title
     * instead of nothing. apiRecipeId, readyInMinutes and expires are set to -1 so readers can
     * tell this row apart from a real recipe.
     */
    private fun getEmptySearchContentValues(typeString: String): Array<ContentValues> {

        val cv = ContentValues()
        cv.put("type", typeString)

        cv.put("title", context.getString(R.string.empty_search_results_title))
        cv.put("apiRecipeId", -1)
        cv.put("readyInMinutes", -1)
        cv.put("expires", -1)

        val contentValues = arrayOf(cv)

        Logger.log("Returning Empty Search Result Content Value")

        return contentValues

    }
    /**
     * Falls back to the placeholder only when totalResults is 0 or the filter returns null, which
     * happens only for a null results list. If every result is excluded, the returned array is
     * empty and no placeholder is inserted.
     */
    private fun prepareSearchResults(searchResults: ComplexSearchResult, typeString: String, queryString:String): Array<ContentValues> {

        val filtered = SpoonApiHelper.filterSearchResults(searchResults.results)

        if (searchResults.totalResults == 0 || filtered == null) {
            return getEmptySearchContentValues(typeString)
        }
        val cvv = Vector<ContentValues>()
        for (result in filtered) {
            // The filter keeps null entries, so they are skipped here.
            if(result == null) continue;
            val cv = ContentValues()
            // type and searchQuery are stored on each row so a later search of the same type can
            // delete exactly these rows.
            cv.put("type", typeString)

            cv.put("title", result.title)
            cv.put("apiRecipeId", result.id)
            cv.put("readyInMinutes", result.readyInMinutes)
            cv.put("imageUrl", result.image)
            cv.put("searchQuery", queryString)

            cvv.add(cv)
        }
        Logger.log("Content values returned: %s", cvv.size)

        return cvv.toTypedArray()

    }
    /**
     * Any non-2xx response gives null. Network failures surface as exceptions from the suspend
     * call, not as null.
     */
    suspend fun autocompleteIngredientSearch(
        metaData: Boolean,
        number: Int,
        query: String
    ): List<AutoComplete>? {
        val response = spoonApi.autocompleteIngredientSearch(metaData, number,query)
        if(response.isSuccessful) {
            return response.body()
        }
         return null
    }

    /**
     * The type is carried in the URI, so no selection is passed.
     */
    fun fetchRecipes(type: String): Cursor? {
        val uri = KitchenContract.RecipeCacheComplexTable.buildComplexUri(type)

        return context.contentResolver.query(
            uri,
            KitchenContract.RecipeCacheComplexTable.projection,
            null,
            null,
            null,
            null
        )
    }
    @Suppress("BlockingMethodInNonBlockingContext")
    suspend fun getCombinedRecipeInformation(recipeId: Long): Recipe {
        val recipe = Recipe(recipeId)
        val cursor = context
            .contentResolver
            .query(
                KitchenContract.MyRecipesTable.contentUri,
                Recipe.COLUMN_NAMES,
                "apiRecipeId = " + recipeId,
                null,
                null
            )

        // The cursor is closed even when a request throws.
        try {
            // Only an empty cursor means the recipe is not stored yet
            if(cursor?.count == 0){
                Logger.log("Requesting combined recipe data from API = 2 Calls")

                // The two requests run one after the other. Both must succeed before anything is
                // populated or saved.
                val response = spoonApi.getRecipeInformation(recipeId,true)
                val responseAnalyzedInstructions =  spoonApi.getRecipeInstructions(recipeId, true);
                if (response.isSuccessful && responseAnalyzedInstructions.isSuccessful) {
                    val recipeInfo = response.body()
                    if (recipeInfo != null) {
                        recipe.populate(recipeInfo)
                    }

                    val instructions = responseAnalyzedInstructions.body()
                    if (instructions != null){
                        recipe.populateInstructions(instructions)
                    }

                    // Saving makes the next call for this id take the database branch.
                    recipe.save(context)

                }
            } else{
                recipe.readFromCursor(cursor)
                Logger.log("Loading Recipe from Database")

            }
        } finally {
            cursor?.close()
        }
        return recipe
    }

    /**
     * Returns the number of rows inserted, or 0 when the request fails or its body is null. Old
     * rows for the type are deleted before the request, so a failed search leaves that type with
     * no rows.
     */
    suspend fun insertQueryToRecipeCache(typeString: String,
                                 queryString: String): Int {


        Logger.log("Inserting query to recipe cache: $typeString - $queryString")

        val sharedPrefs = context.getSharedPreferences(
            context.getString(R.string.shared_preference_key),
            Context.MODE_PRIVATE
        )
        // Each toggle defaults to false when the key is absent.
        val useDietaryRestrictions = sharedPrefs.getBoolean("Dietary Restrictions",false)
        val useIntolerances = sharedPrefs.getBoolean("Intolerances",false)
        val useDislikes = sharedPrefs.getBoolean("Dislikes",false)
        val useFavorites  = sharedPrefs.getBoolean("Favorite Foods",false)

        var diet = PreferenceHelper.getDietName(context);
        // With no diet name stored, the search uses "paleo".
        diet = if (diet != null)diet.toLowerCase() else "paleo"
        val cuisine = ""

        // Joins the checked allergy ingredients into one comma-separated string. Column 0 is the
        // only projected column.
        val intolerancesString = if(useIntolerances) {
            val intolerancesCursor: Cursor? = context.contentResolver.query(
                KitchenContract.AllergiesTable.contentUri,
                arrayOf(
                    "ingredient",
                ),
                "isChecked =   1", null, null
            )
            val intolerances: String =
                BrowserUtils.convertCursorToCommaSeparatedList(intolerancesCursor, 0)
            intolerancesCursor!!.close()
            intolerances
        } else ""

        // Every dislike row is used; there is no isChecked filter as there is for allergies.
        val excludeIngredients = if(useDislikes){
            val excludedCursor: Cursor? = context.contentResolver.query(
                KitchenContract.DislikesTable.contentUri,
                arrayOf(
                    "ingredient"
                ),null,null,null)
            val dislikes: String =
                BrowserUtils.convertCursorToCommaSeparatedList(excludedCursor, 0)
                excludedCursor!!.close()
                dislikes

            } else ""

        // Rows are cleared by type, matching the type value written into each cached row.
        val rowsDeleted = context.contentResolver.delete(
            KitchenContract.RecipeCacheTable.contentUri,
            "type = ?",
            arrayOf(typeString)
        )
        Logger.log("Rows Deleted = $rowsDeleted")

        // Fixed paging: the first page of up to 100 results.
        val instructionsRequired = true
        val limitLicense = false
        val number = 100
        val offset = 0L

        val searchMap = SpoonApiHelper.buildSearchMap(
            diet,
            cuisine,
            excludeIngredients,
            instructionsRequired,
            intolerancesString,
            limitLicense,
            number,
            offset,
            queryString,
            typeString
        )

        val response = spoonApi.searchRecipes(searchMap)
        if(response.isSuccessful){
            val searchResults = response.body()

                if (searchResults != null) {
                    val contentValues =
                        prepareSearchResults(searchResults, typeString, queryString)
                    // The logged count includes the placeholder row, so a search with totalResults
                    // 0 logs 1.
                    analyticsHelper.logSearch(queryString, diet, cuisine, excludeIngredients, intolerancesString, contentValues.size, typeString)

                    return context.contentResolver.bulkInsert(KitchenContract.RecipeCacheTable.contentUri, contentValues)
                }

        }

        return 0
    }

}
