/*
 * Exposes the app's SQLite tables (dislikes, recipe history, allergies, favorites, shopping list,
 * meal plan, saved recipes and the recipe cache) to other components through content URIs. A
 * static UriMatcher turns each URI into a code from 0 to 11, and query, insert, update, delete and
 * bulkInsert each switch on that code to pick a table and build a filter with QueryBuilder. Item
 * URIs add a filter from their last path segment before the caller's selection is passed on. All
 * methods take their database from the helper set in onCreate, and each write notifies the
 * ContentResolver so registered cursors and observers can reload. applyBatch and bulkInsert wrap
 * their work in one transaction so a failure rolls back the whole set.
 */
package com.talsaria.kitchenmate.data.generated;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import app.database.KitchenDatabaseHelper;
import app.kitchen.provider.KitchenContract;
import query.QueryBuilder;

public class KitchenContentProvider extends ContentProvider {

    /**
     * Set once in onCreate from KitchenDatabaseHelper.getInstance; every CRUD, batch and bulk
     * method asks it for a database, so nothing here works until onCreate has run.
     */
    private SQLiteOpenHelper dbHelper;

    /**
     * Rooted at NO_MATCH, so a URI that fits none of the patterns below yields -1 and falls into
     * each switch's default branch, which throws IllegalArgumentException.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // The codes registered here are the case labels of every switch in this class; renumbering
        // one pattern means changing all six switches together. The URI paths are not always the
        // table names (recipeHistory reads recipesHistory, recipeCache reads recipesCache).
        uriMatcher.addURI("com.talsaria.kitchenmate_paleo", "dislikes", 0);
        uriMatcher.addURI("com.talsaria.kitchenmate_paleo", "recipeHistory", 1);
        uriMatcher.addURI("com.talsaria.kitchenmate_paleo", "allergies", 2);
        uriMatcher.addURI("com.talsaria.kitchenmate_paleo", "favorites", 3);
        uriMatcher.addURI("com.talsaria.kitchenmate_paleo", "shoppingList", 4);
        uriMatcher.addURI("com.talsaria.kitchenmate_paleo", "mealPlan", 5);
        // The # wildcard matches only a numeric segment: mealPlan/42 gives code 6, while
        // mealPlan/abc matches nothing and is rejected as an unknown URI.
        uriMatcher.addURI("com.talsaria.kitchenmate_paleo", "mealPlan/#", 6);
        uriMatcher.addURI("com.talsaria.kitchenmate_paleo", "myRecipes", 7);
        uriMatcher.addURI("com.talsaria.kitchenmate_paleo", "myRecipes/#", 8);
        uriMatcher.addURI("com.talsaria.kitchenmate_paleo", "recipeCache", 9);
        // The * wildcard matches any single segment, so recipeCache/main gives code 10 and the
        // segment is later used as the value of the type column.
        uriMatcher.addURI("com.talsaria.kitchenmate_paleo", "recipeCache/*", 10);
        uriMatcher.addURI("com.talsaria.kitchenmate_paleo", "recipeCacheComplex/*", 11);
    }

    /* Creates a selection builder; the joined recipe cache view also gets
     * its column projection map.
     */
    private QueryBuilder createQueryBuilder(String label) {
        // Every label except RecipeCacheJoin yields a builder with no column mapping, so those
        // labels only document which table the caller is working on.
        QueryBuilder qb = new QueryBuilder();
        if ("RecipeCacheJoin".equals(label)) {
            Map<String, String> projectionMap = KitchenContract.RecipeCacheComplexTable.projectionMap();
            // Copies each entry of the contract's projection map into the builder key by key, so
            // column names a caller asks for can be resolved against the joined tables.
            for (Iterator<String> iterator = projectionMap.keySet().iterator(); iterator.hasNext(); ) {
                String key = iterator.next();
                qb.mapColumn(key, projectionMap.get(key));
            }

        }

        return qb;
    }

    @Override
    public boolean onCreate() {
        // Opening the database is left to the first getReadableDatabase or getWritableDatabase
        // call; this only stores the helper.
        dbHelper = KitchenDatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Collection codes return a vnd.android.cursor.dir type and single-row codes 6 and 8
        // return vnd.android.cursor.item; code 10 is still a dir type because one type value can
        // match many cache rows.
        int match = uriMatcher.match(uri);
        switch (match) {

            case 0:
                return "vnd.android.cursor.dir/dislikes";

            case 1:
                return "vnd.android.cursor.dir/recipehistory";

            case 2:
                return "vnd.android.cursor.dir/allergies";

            case 3:
                return "vnd.android.cursor.dir/favorites";

            case 4:
                return "vnd.android.cursor.dir/shoppinglist";

            case 5:
                return "vnd.android.cursor.dir/mealplan";

            case 6:
                return "vnd.android.cursor.item/mealplan";

            case 7:
                return "vnd.android.cursor.dir/myrecipes";

            case 8:
                return "vnd.android.cursor.item/myrecipes";

            case 9:
                return "vnd.android.cursor.dir/recipecache";

            case 10:
                return "vnd.android.cursor.dir/recipecache";

            case 11:
                return "vnd.android.cursor.dir/recipecachejoin";

            // Unmatched URIs fail here rather than returning null, so callers see an exception for
            // a wrong path.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {

        // Reads go through the readable database; the per-code branches differ only in table,
        // default sort order and any filter from the URI.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // parse and handle Uri
        int match = uriMatcher.match(uri);
        switch (match) {

            case 0: {
                QueryBuilder qb = createQueryBuilder("Dislikes");

                // A default order is applied only when the caller passes null; an explicit
                // sortOrder, even an empty one, is used as given.
                if (sortOrder == null) {
                    sortOrder = "ingredient ASC";
                }
                // Registering the notification URI on the cursor is what lets the notifyChange
                // calls in insert, update and delete reach cursors opened here.
                Cursor result = qb.from("dislikes").where(selection, selectionArgs).query(db,
                        projection, null, null, sortOrder, null);
                result.setNotificationUri(getContext().getContentResolver(), uri);
                return result;
            }

            case 1: {
                QueryBuilder qb = createQueryBuilder("RecipeHistory");

                if (sortOrder == null) {
                    sortOrder = "endTime DESC";
                }
                Cursor result = qb.from("recipesHistory").where(selection, selectionArgs).query(db,
                        projection, null, null, sortOrder, null);
                result.setNotificationUri(getContext().getContentResolver(), uri);
                return result;
            }

            case 2: {
                QueryBuilder qb = createQueryBuilder("Intolerances");

                if (sortOrder == null) {
                    sortOrder = "ingredient ASC";
                }
                Cursor result = qb.from("allergies").where(selection, selectionArgs).query(db,
                        projection, null, null, sortOrder, null);
                result.setNotificationUri(getContext().getContentResolver(), uri);
                return result;
            }

            case 3: {
                QueryBuilder qb = createQueryBuilder("Favorites");

                if (sortOrder == null) {
                    sortOrder = "ingredient ASC";
                }
                Cursor result = qb.from("favorites").where(selection, selectionArgs).query(db,
                        projection, null, null, sortOrder, null);
                result.setNotificationUri(getContext().getContentResolver(), uri);
                return result;
            }

            case 4: {
                QueryBuilder qb = createQueryBuilder("ShoppingList");

                if (sortOrder == null) {
                    sortOrder = "aisle ASC";
                }
                Cursor result = qb.from("shoppingList").where(selection, selectionArgs).query(db,
                        projection, null, null, sortOrder, null);
                result.setNotificationUri(getContext().getContentResolver(), uri);
                return result;
            }

            case 5: {
                QueryBuilder qb = createQueryBuilder("MealPlan");

                if (sortOrder == null) {
                    sortOrder = "date ASC";
                }
                Cursor result = qb.from("mealPlan").where(selection, selectionArgs).query(db,
                        projection, null, null, sortOrder, null);
                result.setNotificationUri(getContext().getContentResolver(), uri);
                return result;
            }

            case 6: {
                QueryBuilder qb = createQueryBuilder("MealPlan");
                // For mealPlan/42 the path segments are [mealPlan, 42], so get(1) is 42 and the
                // rows are limited to _id 42 before the caller's own selection is added.
                String id = uri.getPathSegments().get(1);
                qb.where("_id=?", id);

                Cursor result = qb.from("mealPlan").where(selection, selectionArgs).query(db,
                        projection, null, null, sortOrder, null);
                result.setNotificationUri(getContext().getContentResolver(), uri);
                return result;
            }

            case 7: {
                QueryBuilder qb = createQueryBuilder("MyRecipes");

                if (sortOrder == null) {
                    sortOrder = "title ASC";
                }
                Cursor result = qb.from("myRecipes").where(selection, selectionArgs).query(db,
                        projection, null, null, sortOrder, null);
                result.setNotificationUri(getContext().getContentResolver(), uri);
                return result;
            }

            case 8: {
                QueryBuilder qb = createQueryBuilder("MyRecipes");
                String id = uri.getPathSegments().get(1);
                // Saved-recipe items are looked up by apiRecipeId rather than by _id, matching the
                // URI that insert returns for code 7.
                qb.where("apiRecipeId=?", id);

                Cursor result = qb.from("myRecipes").where(selection, selectionArgs).query(db,
                        projection, null, null, sortOrder, null);
                result.setNotificationUri(getContext().getContentResolver(), uri);
                return result;
            }

            case 9: {
                QueryBuilder qb = createQueryBuilder("RecipeCache");


                // No default sort is set for the cache, so sortOrder may stay null and is passed
                // on unchanged.
                Cursor result = qb.from("recipesCache").where(selection, selectionArgs).query(db,
                        projection, null, null, sortOrder, null);
                result.setNotificationUri(getContext().getContentResolver(), uri);
                return result;
            }

            case 10: {
                QueryBuilder qb = createQueryBuilder("RecipeCache");
                // For recipeCache/main the filter becomes type=? with main as its argument,
                // combined with any caller selection.
                String type = uri.getPathSegments().get(1);
                qb.where("type=?", type);

                Cursor result = qb.from("recipesCache").where(selection, selectionArgs).query(db,
                        projection, null, null, sortOrder, null);
                result.setNotificationUri(getContext().getContentResolver(), uri);
                return result;
            }

            case 11: {
                QueryBuilder qb = createQueryBuilder("RecipeCacheJoin");
                String type = uri.getPathSegments().get(1);
                qb.where("type=?", type);

                // The LEFT OUTER JOIN keeps every cache row whether or not a saved recipe shares
                // its apiRecipeId; columns from myRecipes are null for cache rows with no match.
                // Only this branch gets the projection map, because only it was built with the
                // RecipeCacheJoin label.
                Cursor result = qb.from("recipesCache"
                            + " LEFT OUTER JOIN myRecipes ON recipesCache.apiRecipeId = myRecipes.apiRecipeId"
                ).where(selection, selectionArgs).query(db,
                        projection, null, null, sortOrder, null);
                result.setNotificationUri(getContext().getContentResolver(), uri);
                return result;
            }

            // Reached for any code outside 0 to 11, including the -1 from NO_MATCH.
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insertOrThrow raises an SQLException when a row cannot be inserted instead of returning
        // -1, so a returned URI always carries a real row id.
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final int match = uriMatcher.match(uri);
        switch (match) {

            case 0: {
                long id = db.insertOrThrow("dislikes", null, values);
                // Observers are notified on the URI as passed in, not on the new item URI built
                // below.
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(uri, id);
            }

            case 1: {
                long id = db.insertOrThrow("recipesHistory", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(uri, id);
            }

            case 2: {
                long id = db.insertOrThrow("allergies", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(uri, id);
            }

            case 3: {
                long id = db.insertOrThrow("favorites", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(uri, id);
            }

            case 4: {
                long id = db.insertOrThrow("shoppingList", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(uri, id);
            }

            case 5: {
                long id = db.insertOrThrow("mealPlan", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(uri, id);
            }

            // An insert through an item URI also appends the new row id to that URI: inserting at
            // mealPlan/42 and getting row 7 returns mealPlan/42/7. The 42 in the path is not
            // written into the row.
            case 6: {
                long id = db.insertOrThrow("mealPlan", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(uri, id);
            }

            case 7: {
                db.insertOrThrow("myRecipes", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                // myRecipes item URIs are keyed by apiRecipeId, not by the row id.
                return ContentUris.withAppendedId(uri, values.getAsLong("apiRecipeId"));
            }

            // Unlike code 7, this branch appends the row id, not the apiRecipeId, to the item URI.
            case 8: {
                long id = db.insertOrThrow("myRecipes", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(uri, id);
            }

            case 9: {
                long id = db.insertOrThrow("recipesCache", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(uri, id);
            }

            case 10: {
                // The type segment of the URI is not copied into values, so the stored type comes
                // only from the values the caller supplies.
                long id = db.insertOrThrow("recipesCache", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(uri, id);
            }

            case 11: {
                long id = db.insertOrThrow("recipesCache", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                return ContentUris.withAppendedId(uri, id);
            }

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Item and type URIs add their filter first and then the caller's selection, so a caller
        // cannot widen an item update past its URI's row or type.
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        int match = uriMatcher.match(uri);

        switch (match) {

            case 0: {
                QueryBuilder qb = createQueryBuilder("Dislikes");
                qb.where(selection, selectionArgs);
                int count = qb.from("dislikes")
                        .update(db, values);
                // Observers are notified only when at least one row changed; an update matching
                // zero rows stays silent.
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return count;
            }

            case 1: {
                QueryBuilder qb = createQueryBuilder("RecipeHistory");
                qb.where(selection, selectionArgs);
                int count = qb.from("recipesHistory")
                        .update(db, values);
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return count;
            }

            case 2: {
                QueryBuilder qb = createQueryBuilder("Intolerances");
                qb.where(selection, selectionArgs);
                int count = qb.from("allergies")
                        .update(db, values);
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return count;
            }

            case 3: {
                QueryBuilder qb = createQueryBuilder("Favorites");
                qb.where(selection, selectionArgs);
                int count = qb.from("favorites")
                        .update(db, values);
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return count;
            }

            case 4: {
                QueryBuilder qb = createQueryBuilder("ShoppingList");
                qb.where(selection, selectionArgs);
                int count = qb.from("shoppingList")
                        .update(db, values);
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return count;
            }

            case 5: {
                QueryBuilder qb = createQueryBuilder("MealPlan");
                qb.where(selection, selectionArgs);
                int count = qb.from("mealPlan")
                        .update(db, values);
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return count;
            }

            case 6: {
                QueryBuilder qb = createQueryBuilder("MealPlan");
                String id = uri.getPathSegments().get(1);
                // mealPlan/42 restricts the update to _id 42 before the caller's selection is
                // added.
                qb.where("_id=?", id);

                qb.where(selection, selectionArgs);
                int count = qb.from("mealPlan")
                        .update(db, values);
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return count;
            }

            case 7: {
                QueryBuilder qb = createQueryBuilder("MyRecipes");
                qb.where(selection, selectionArgs);
                int count = qb.from("myRecipes")
                        .update(db, values);
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return count;
            }

            case 8: {
                QueryBuilder qb = createQueryBuilder("MyRecipes");
                String id = uri.getPathSegments().get(1);
                // Saved-recipe item updates match on apiRecipeId, the same key query and delete
                // use for code 8.
                qb.where("apiRecipeId=?", id);

                qb.where(selection, selectionArgs);
                int count = qb.from("myRecipes")
                        .update(db, values);
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return count;
            }

            case 9: {
                QueryBuilder qb = createQueryBuilder("RecipeCache");
                qb.where(selection, selectionArgs);
                int count = qb.from("recipesCache")
                        .update(db, values);
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return count;
            }

            case 10: {
                QueryBuilder qb = createQueryBuilder("RecipeCache");
                String type = uri.getPathSegments().get(1);
                qb.where("type=?", type);

                qb.where(selection, selectionArgs);
                int count = qb.from("recipesCache")
                        .update(db, values);
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return count;
            }

            case 11: {
                QueryBuilder qb = createQueryBuilder("RecipeCacheJoin");
                String type = uri.getPathSegments().get(1);
                qb.where("type=?", type);

                qb.where(selection, selectionArgs);
                // Updates for the joined URI go to the plain recipesCache table; the join is used
                // only when reading.
                int count = qb.from("recipesCache")
                        .update(db, values);
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                return count;
            }

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        // Each delete branch builds its filter in the same order as update: URI filter first, then
        // the caller's selection.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // parse and handle Uri
        int match = uriMatcher.match(uri);
        switch (match) {

            case 0: {
                QueryBuilder qb = createQueryBuilder("Dislikes");
                qb.where(selection, selectionArgs);

                int result = qb.from("dislikes").delete(db);
                // Deletes notify even when no rows were removed, unlike update, which checks the
                // count first.
                getContext().getContentResolver().notifyChange(uri, null);
                return result;
            }

            case 1: {
                QueryBuilder qb = createQueryBuilder("RecipeHistory");
                qb.where(selection, selectionArgs);

                int result = qb.from("recipesHistory").delete(db);
                getContext().getContentResolver().notifyChange(uri, null);
                return result;
            }

            case 2: {
                QueryBuilder qb = createQueryBuilder("Intolerances");
                qb.where(selection, selectionArgs);

                int result = qb.from("allergies").delete(db);
                getContext().getContentResolver().notifyChange(uri, null);
                return result;
            }

            case 3: {
                QueryBuilder qb = createQueryBuilder("Favorites");
                qb.where(selection, selectionArgs);

                int result = qb.from("favorites").delete(db);
                getContext().getContentResolver().notifyChange(uri, null);
                return result;
            }

            case 4: {
                QueryBuilder qb = createQueryBuilder("ShoppingList");
                qb.where(selection, selectionArgs);

                int result = qb.from("shoppingList").delete(db);
                getContext().getContentResolver().notifyChange(uri, null);
                return result;
            }

            case 5: {
                QueryBuilder qb = createQueryBuilder("MealPlan");
                qb.where(selection, selectionArgs);

                int result = qb.from("mealPlan").delete(db);
                getContext().getContentResolver().notifyChange(uri, null);
                return result;
            }

            case 6: {
                QueryBuilder qb = createQueryBuilder("MealPlan");
                // For mealPlan/42 only the row with _id 42 can be removed, further narrowed by any
                // caller selection.
                String id = uri.getPathSegments().get(1);
                qb.where("_id=?", id);

                qb.where(selection, selectionArgs);

                int result = qb.from("mealPlan").delete(db);
                getContext().getContentResolver().notifyChange(uri, null);
                return result;
            }

            case 7: {
                QueryBuilder qb = createQueryBuilder("MyRecipes");
                qb.where(selection, selectionArgs);

                int result = qb.from("myRecipes").delete(db);
                getContext().getContentResolver().notifyChange(uri, null);
                return result;
            }

            case 8: {
                QueryBuilder qb = createQueryBuilder("MyRecipes");
                String id = uri.getPathSegments().get(1);
                qb.where("apiRecipeId=?", id);

                qb.where(selection, selectionArgs);

                int result = qb.from("myRecipes").delete(db);
                getContext().getContentResolver().notifyChange(uri, null);
                return result;
            }

            case 9: {
                QueryBuilder qb = createQueryBuilder("RecipeCache");
                qb.where(selection, selectionArgs);

                int result = qb.from("recipesCache").delete(db);
                getContext().getContentResolver().notifyChange(uri, null);
                return result;
            }

            case 10: {
                QueryBuilder qb = createQueryBuilder("RecipeCache");
                String type = uri.getPathSegments().get(1);
                qb.where("type=?", type);

                qb.where(selection, selectionArgs);

                int result = qb.from("recipesCache").delete(db);
                getContext().getContentResolver().notifyChange(uri, null);
                return result;
            }

            case 11: {
                QueryBuilder qb = createQueryBuilder("RecipeCacheJoin");
                String type = uri.getPathSegments().get(1);
                qb.where("type=?", type);

                qb.where(selection, selectionArgs);

                // As in update, the joined URI deletes from recipesCache alone, filtered by the
                // type segment.
                int result = qb.from("recipesCache").delete(db);
                getContext().getContentResolver().notifyChange(uri, null);
                return result;
            }

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // The CRUD methods that super.applyBatch calls for each operation fetch their database
        // from the same helper, so their writes take part in the transaction opened here.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        ContentProviderResult[] results = null;

        try {
            // Each operation is dispatched back into this provider's insert, update or delete; an
            // exception from any of them skips the success mark below.
            results = super.applyBatch(operations);
            // Marking success is the last step of the try block, so only a batch in which every
            // operation finished is committed.
            db.setTransactionSuccessful();
        } finally {
            // Runs on success and failure alike; without the success mark it rolls back every
            // write the batch made.
            db.endTransaction();
        }
        // If an operation throws, the exception leaves the method before this line, so a returned
        // array is always the result of super.applyBatch.
        return results;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // All rows of one bulk call are inserted inside a single transaction, so either every row
        // is stored or none is.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // parse and handle Uri
            int match = uriMatcher.match(uri);
            switch (match) {

                case 0: {
                    // insertRows throws on the first row that fails, which skips the success mark
                    // and rolls back the rows already inserted in this call.
                    long[] ids = insertRows(db, "dislikes", values);

                    // KitchenContract.buildInsertUris turns the inserted values and their row ids
                    // into the URIs to notify, and one notification is sent for each of them.
                    Uri[] uris = KitchenContract.buildInsertUris(getContext(), uri,
                            values, ids);
                    for (Uri explicitUri : uris) {
                        getContext().getContentResolver().notifyChange(explicitUri, null);
                    }
                    break;
                }

                case 1: {
                    long[] ids = insertRows(db, "recipesHistory", values);

                    Uri[] uris = KitchenContract.buildInsertUris(getContext(), uri,
                            values, ids);
                    for (Uri explicitUri : uris) {
                        getContext().getContentResolver().notifyChange(explicitUri, null);
                    }
                    break;
                }

                case 2: {
                    long[] ids = insertRows(db, "allergies", values);

                    Uri[] uris = KitchenContract.buildInsertUris(getContext(), uri,
                            values, ids);
                    for (Uri explicitUri : uris) {
                        getContext().getContentResolver().notifyChange(explicitUri, null);
                    }
                    break;
                }

                case 3: {
                    long[] ids = insertRows(db, "favorites", values);

                    Uri[] uris = KitchenContract.buildInsertUris(getContext(), uri,
                            values, ids);
                    for (Uri explicitUri : uris) {
                        getContext().getContentResolver().notifyChange(explicitUri, null);
                    }
                    break;
                }

                case 4: {
                    long[] ids = insertRows(db, "shoppingList", values);

                    Uri[] uris = KitchenContract.buildInsertUris(getContext(), uri,
                            values, ids);
                    for (Uri explicitUri : uris) {
                        getContext().getContentResolver().notifyChange(explicitUri, null);
                    }
                    break;
                }

                case 5: {
                    long[] ids = insertRows(db, "mealPlan", values);

                    Uri[] uris = KitchenContract.buildInsertUris(getContext(), uri,
                            values, ids);
                    for (Uri explicitUri : uris) {
                        getContext().getContentResolver().notifyChange(explicitUri, null);
                    }
                    break;
                }

                case 6: {
                    // Bulk inserts through an item URI insert the same way as through the
                    // collection URI; only the URI handed to buildInsertUris differs.
                    long[] ids = insertRows(db, "mealPlan", values);

                    Uri[] uris = KitchenContract.buildInsertUris(getContext(), uri,
                            values, ids);
                    for (Uri explicitUri : uris) {
                        getContext().getContentResolver().notifyChange(explicitUri, null);
                    }
                    break;
                }

                case 7: {
                    long[] ids = insertRows(db, "myRecipes", values);

                    Uri[] uris = KitchenContract.buildInsertUris(getContext(), uri,
                            values, ids);
                    for (Uri explicitUri : uris) {
                        getContext().getContentResolver().notifyChange(explicitUri, null);
                    }
                    break;
                }

                case 8: {
                    long[] ids = insertRows(db, "myRecipes", values);

                    Uri[] uris = KitchenContract.buildInsertUris(getContext(), uri,
                            values, ids);
                    for (Uri explicitUri : uris) {
                        getContext().getContentResolver().notifyChange(explicitUri, null);
                    }
                    break;
                }

                case 9: {
                    long[] ids = insertRows(db, "recipesCache", values);

                    Uri[] uris = KitchenContract.buildInsertUris(getContext(), uri,
                            values, ids);
                    for (Uri explicitUri : uris) {
                        getContext().getContentResolver().notifyChange(explicitUri, null);
                    }
                    break;
                }

                case 10: {
                    long[] ids = insertRows(db, "recipesCache", values);

                    Uri[] uris = KitchenContract.buildInsertUris(getContext(), uri,
                            values, ids);
                    for (Uri explicitUri : uris) {
                        getContext().getContentResolver().notifyChange(explicitUri, null);
                    }
                    break;
                }

                case 11: {
                    long[] ids = insertRows(db, "recipesCache", values);

                    Uri[] uris = KitchenContract.buildInsertUris(getContext(), uri,
                            values, ids);
                    for (Uri explicitUri : uris) {
                        getContext().getContentResolver().notifyChange(explicitUri, null);
                    }
                    break;
                }

                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
            // Reached only after the matched branch inserted every row and sent its notifications;
            // the commit itself happens in endTransaction below.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Any failed insert throws before this point, so the count returned equals the number of
        // rows stored: three values give 3, and an empty array commits nothing and gives 0.
        return values.length;
    }

    private long[] insertRows(SQLiteDatabase db, String tableName, ContentValues[] values) {
        // The id array lines up with values by index, so ids[i] is the row id of values[i], which
        // lets buildInsertUris pair each value set with its row.
        long[] ids = new long[values.length];
        for (int i = 0; i < values.length; i++) {
            // insertOrThrow is used so a failed row raises an exception and stops the loop, rather
            // than leaving -1 in the array.
            ids[i] = db.insertOrThrow(tableName, null, values[i]);
        }
        return ids;
    }
}
