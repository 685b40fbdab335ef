/*
 * Defines the content URIs and column names shared by the content provider and its callers. Every
 * URI comes from buildUri, which appends path segments to one base authority URI, so the table
 * classes differ only in their segments. The recipe cache also has a joined form:
 * recipeCacheComplex followed by a search type, with a projection map that qualifies each column
 * with recipesCache or myRecipes. buildInsertUris returns that joined URI for a bulk insert, using
 * the type of the inserted rows.
 */
package app.kitchen.provider;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public final class KitchenContract {

    public static class RecipeCacheTable {
        public static final Uri contentUri = buildUri("recipeCache");
    }

    public static class RecipeCacheComplexTable {
        public static final String t_recipesCache = "recipesCache";
        public static final String t_myRecipes = "myRecipes";
        public static final String c_id = "_id";
        public static final String c_title = "title";
        public static final String c_apiRecipeId = "apiRecipeId";
        public static final String c_imageUrl = "imageUrl";
        public static final String c_searchQuery = "searchQuery";
        public static final String c_expires = "expires";
        public static final String c_isRecipeFavorite = "isRecipeFavorite";
        public static final String c_myRecipes_apiId = "myRecipes_apiId";

        /**
         * These are the column names callers request from the joined cache query. Each one is a
         * key in projectionMap, which resolves it to a table-qualified column.
         */
        public static final String[] projection = new String[]{
                c_id,
                c_title,
                c_apiRecipeId,
                c_imageUrl,
                c_searchQuery,
                c_expires,
                c_isRecipeFavorite,
                c_myRecipes_apiId
        };

        public static Map<String, String> projectionMap() {
            Map<String, String> projectionMap = new HashMap<>(1);
            projectionMap.put(c_id, t_recipesCache + "." + c_id);
            projectionMap.put(c_title, t_recipesCache + "." + c_title);
            projectionMap.put(c_apiRecipeId, t_recipesCache + "." + c_apiRecipeId);
            projectionMap.put(c_imageUrl, t_recipesCache + "." + c_imageUrl);
            projectionMap.put(c_searchQuery, t_recipesCache + "." + c_searchQuery);
            projectionMap.put(c_expires, t_recipesCache + "." + c_expires);
            // The last two entries come from myRecipes. myRecipes_apiId is an alias for
            // myRecipes.apiRecipeId, so it does not clash with the recipesCache column of the same
            // name.
            projectionMap.put(c_isRecipeFavorite, t_myRecipes + "." + c_isRecipeFavorite);
            projectionMap.put(c_myRecipes_apiId,
                              t_myRecipes + "." + c_apiRecipeId);
            return projectionMap;
        }

        /**
         * For a type such as "quick", this returns baseUri/recipeCacheComplex/quick.
         */
        public static Uri buildComplexUri(final String searchQueryType) {
            return KitchenContract.buildUri("recipeCacheComplex", searchQueryType);
        }
    }

    /**
     * Nested classes build their URIs through buildUri. Using one of them first initialises this
     * outer class, so baseUri is set before any contentUri is built.
     */
    private static final Uri baseUri = Uri.parse("content://com.talsaria.kitchenmate_paleo");


    /**
     * Only values[0] is read, so every row is treated as having the first row's type. An empty
     * array throws ArrayIndexOutOfBoundsException.
     */
    public static Uri[] buildInsertUris(Context context, Uri uri, ContentValues[] values, long[] resultIds) {
        // joined cache uri for the type of the first inserted row
        return new Uri[]{RecipeCacheComplexTable.buildComplexUri(values[0].getAsString("type"))};
    }


    /**
     * Appends each segment to baseUri in order and encodes it. For example, buildUri("myRecipes",
     * "7") gives baseUri/myRecipes/7.
     */
    private static Uri buildUri(String... paths) {
        Uri.Builder builder = baseUri.buildUpon();
        for (String path : paths) {
            builder.appendPath(path);
        }
        return builder.build();
    }

    public static class RecipeHistoryTable {

        public static final Uri contentUri = buildUri("recipeHistory");
    }

    public static class AllergiesTable {

        public static final Uri contentUri = buildUri("allergies");
    }

    public static class DislikesTable{
        public static final Uri contentUri = buildUri("dislikes");
    }


    public static class FavoritesTable {

        public static final Uri contentUri = buildUri("favorites");
    }

    public static class ShoppingListTable{
        public static final Uri contentUri = buildUri("shoppingList");
    }

    public static class MealPlanTable{
        public static final Uri contentUri = buildUri("mealPlan");
    }

    public static class MyRecipesTable {

        public static final Uri contentUri = buildUri("myRecipes");

        public static Uri buildItemUri(long id) {
            return buildUri("myRecipes", String.valueOf(id));
        }
    }
}
