/*
 * Stateless helpers for the recipe search. One turns search options into the string map sent as
 * query parameters, and the other drops results whose id appears in an exclusion list.
 */
package com.talsaria.kitchenmate.spoonapi

import com.talsaria.kitchenmate.spoonapi.kotlinmodel.ResultsItem
import java.util.ArrayList
import java.util.HashMap

object SpoonApiHelper {
    /**
     * Booleans become "true" or "false" and numbers go through toString; for example, number 100
     * and offset 0 become "100" and "0". Empty strings are still added as keys with empty values.
     */
    fun buildSearchMap(diet: String, cuisine: String, excluded: String, instructionsRequired: Boolean, intolerances: String, limitLicense: Boolean, number: Int, offset: Long, queryString: String, typeString: String): Map<String, String> {
        val map = HashMap<String, String>()

        map["diet"] = diet
        map["cuisine"] = cuisine
        map["excludeIngredients"] = excluded
        map["instructionsRequired"] = if (instructionsRequired) "true" else "false"
        map["intolerances"] = intolerances
        map["limitLicense"] = if (limitLicense) "true" else "false"
        map["number"] = number.toString()
        map["offset"] = offset.toString()
        map["query"] = queryString
        map["type"] = typeString

        return map
    }
    /**
     * The default exclusion list of result ids used by filterSearchResults.
     */
    val paleoBlacklist: List<Int> = listOf(
        77262,
        221049,
        267597,
        270218,
        274427,
        352639,
        382168,
        433608,
        472421,
        497674,
        500687,
        507030,
        509800,
        524354,
        551052,
        551410,
        560542,
        584902,
        600905,
        618768,
        697962,
        757213,
        757840,
        759016,
        798399,
        834397,
        952893,
        968153,
        1104663

    )


    /**
     * Returns null only when the input is null, and keeps the input order. A null entry passes,
     * because its id is null and the Int list never contains null, so callers must skip it.
     */
    fun filterSearchResults(searchResults: List<ResultsItem?>?, blacklist:List<Int> = paleoBlacklist): List<ResultsItem?>? {
        val filtered = searchResults?.let { ArrayList<ResultsItem?>() }

        if(filtered == null || searchResults == null){
            return null;
        }
        for (result in searchResults) {
            // contains is a linear scan of the list for each result.
            if (!blacklist.contains(result?.id)) {

                filtered.add(result)
            }
        }

        return filtered
    }
}
