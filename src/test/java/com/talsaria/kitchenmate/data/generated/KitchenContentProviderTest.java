/*
 * Exercises the kitchen content provider through a ContentResolver. It covers each URI pattern's
 * query, insert, update, delete and MIME type; how a caller's selection combines with the URI's
 * own clause; the cache joined with myRecipes; all-or-nothing bulk and batch writes; and opening a
 * version-18 database file. An observer on the authority root records every notified URI in
 * changed, and the helpers compare and then clear that list.
 */
package com.talsaria.kitchenmate.data.generated;

import static com.talsaria.kitchenmate.AppRule.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.talsaria.kitchenmate.AppRule;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.database.KitchenDatabaseHelper;
import app.kitchen.provider.KitchenContract;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KitchenContentProviderTest {
    /**
     * Used both to build URIs and as the applyBatch authority.
     */
    private static final String AUTHORITY = "com.talsaria.kitchenmate_paleo";
    @Rule public final AppRule rule = new AppRule();
    private final Context app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private final List<Uri> changed = new ArrayList<>();

    @Before
    public void observe() {
        // With a null Handler, onChange runs on the notifying thread, so changed is filled by the
        // time a provider call returns. notifyForDescendants set to true covers every table.
        resolver.registerContentObserver(uri(""), true, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri changedUri) {
                changed.add(changedUri);
            }
        });
    }

    private static Uri uri(String path) {
        return Uri.parse("content://" + AUTHORITY + "/" + path);
    }

    private static ContentValues recipe(long apiId, String title) {
        // The title, apiRecipeId and both JSON texts are the NOT NULL columns of the myRecipes
        // table built in the upgrade test.
        return row("apiRecipeId", apiId, "title", title, "ingredientsJsonText", "[]", "instructionsJsonText", "[]");
    }

    /**
     * A null projection returns every column. getColumnIndexOrThrow fails when the column is
     * absent.
     */
    private List<String> column(Uri uri, String[] projection, String column) {
        List<String> values = new ArrayList<>();
        try (Cursor c = resolver.query(uri, projection, null, null, null)) {
            while (c.moveToNext()) {
                values.add(c.getString(c.getColumnIndexOrThrow(column)));
            }
        }
        return values;
    }

    private int count(Uri uri, String selection, String... args) {
        try (Cursor c = resolver.query(uri, null, selection, args, null)) {
            return c.getCount();
        }
    }

    /**
     * getString gives null for SQL NULL, which the join test expects.
     */
    private static String[] strings(Cursor c) {
        String[] values = new String[c.getColumnCount()];
        for (int i = 0; i < values.length; i++) {
            values[i] = c.getString(i);
        }
        return values;
    }

    /** Updates (keeping its _id) and deletes the one row of uri with that _id, each change notified. */
    private void updateAndDelete(Uri uri, String selection, String id, String type) {
        assertEquals(type, resolver.getType(uri));
        String[] args = selection == null ? null : new String[]{id};
        // Setting _id to its current value leaves the row where it is but still counts as one row
        // changed.
        assertEquals(1, resolver.update(uri, row("_id", id), selection, args));
        assertEquals(1, resolver.delete(uri, selection, args));
        // Update and delete each notify the URI exactly once, in that order.
        assertEquals(Arrays.asList(uri, uri), changed);
        changed.clear();
    }

    private String insert(Uri uri, ContentValues values) {
        // The returned URI's last segment is the id. changed is cleared so later asserts see only
        // later notifications.
        String id = resolver.insert(uri, values).getLastPathSegment();
        changed.clear();
        return id;
    }

    @Test
    public void everyUriOfTheMatcherAnswersQueryInsertUpdateDeleteOnItsTable() {
        // path, its MIME type, a row the default order puts second, then one it puts first
        Object[][] lists = {
                {"dislikes", "dislikes", row("ingredient", "b"), row("ingredient", "a")},
                {"recipeHistory", "recipehistory", row("title", "b", "endTime", 1), row("title", "a", "endTime", 2)},
                {"allergies", "allergies", row("ingredient", "b"), row("ingredient", "a")},
                {"favorites", "favorites", row("ingredient", "b"), row("ingredient", "a")},
                {"shoppingList", "shoppinglist", row("ingredient", "b", "aisle", "z"), row("ingredient", "a", "aisle", "y")},
                {"mealPlan", "mealplan", row("title", "b", "date", 2), row("title", "a", "date", 1)},
                {"myRecipes", "myrecipes", recipe(2, "b"), recipe(1, "a")},
                {"recipeCache", "recipecache", row("type", "soup", "title", "b"), row("type", "salad", "title", "a")},
        };
        for (Object[] list : lists) {
            Uri uri = uri((String) list[0]);
            // list[2] goes in first, so a "first" id equal to the head of the query shows that the
            // default order sorts by the second column given.
            resolver.insert(uri, (ContentValues) list[2]);
            String first = resolver.insert(uri, (ContentValues) list[3]).getLastPathSegment();
            // Each insert notifies its own table URI.
            assertEquals(Arrays.asList(uri, uri), changed);
            changed.clear();
            List<String> ids = column(uri, null, "_id");
            assertEquals(2, ids.size());
            // The myRecipes insert returns apiRecipeId 1, not the _id.
            if (list[0].equals("myRecipes")) {
                assertEquals("1", first); // its item URIs are keyed by apiRecipeId
            } else if (!list[0].equals("recipeCache")) {
                assertEquals(list[0].toString(), first, ids.get(0));
            }
            // Removes the row the default order lists first, leaving one row in each table.
            updateAndDelete(uri, "_id=?", ids.get(0), "vnd.android.cursor.dir/" + list[1]);
        }

        // item URIs narrow to their row: mealPlan by _id, myRecipes by apiRecipeId
        String plan = insert(uri("mealPlan/0"), row("title", "c", "date", 3));
        assertEquals(Arrays.asList("c"), column(uri("mealPlan/" + plan), null, "title"));
        // With a null selection the item URI alone picks the row, so the id is not bound anywhere.
        updateAndDelete(uri("mealPlan/" + plan), null, plan, "vnd.android.cursor.item/mealplan");
        String mine = insert(uri("myRecipes/0"), recipe(3, "c"));
        // buildItemUri(3) reaches the same row as myRecipes/3, by apiRecipeId.
        assertEquals(Arrays.asList("c"), column(KitchenContract.MyRecipesTable.buildItemUri(3), null, "title"));
        updateAndDelete(uri("myRecipes/3"), null, mine, "vnd.android.cursor.item/myrecipes");

        // the cache narrowed to a type, and joined with myRecipes
        String soup = insert(uri("recipeCache/soup"), row("type", "soup", "title", "c"));
        assertEquals(Arrays.asList("c"), column(uri("recipeCache/soup"), null, "title"));
        updateAndDelete(uri("recipeCache/soup"), null, soup, "vnd.android.cursor.dir/recipecache");
        Uri complex = KitchenContract.RecipeCacheComplexTable.buildComplexUri("soup");
        soup = insert(complex, row("type", "soup", "title", "d"));
        // The complex URI is queried with the contract's projection, and its rows are answered
        // under recipecachejoin.
        assertEquals(Arrays.asList("d"), column(complex, KitchenContract.RecipeCacheComplexTable.projection, "title"));
        updateAndDelete(complex, null, soup, "vnd.android.cursor.dir/recipecachejoin");
        // Only the salad row kept from the loop remains, so every soup row added through both type
        // URIs was removed.
        assertEquals(Arrays.asList("salad"), column(uri("recipeCache"), null, "type"));

        // A table the matcher lacks, a non-numeric mealPlan id and a complex path with no type all
        // make query and getType throw IllegalArgumentException.
        for (Uri unknown : new Uri[]{uri("recipes"), uri("mealPlan/abc"), uri("recipeCacheComplex")}) {
            try {
                resolver.query(unknown, null, null, null, null);
                fail(unknown.toString());
            } catch (IllegalArgumentException expected) {
            }
            try {
                resolver.getType(unknown);
                fail(unknown.toString());
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void callerSelectionJoinsTheUriClauseWithAndAndItsArgumentsFollowInOrder() {
        resolver.insert(uri("myRecipes"), recipe(1, "a"));
        // The quote in "o'b" only matches if the title is bound as an argument instead of being
        // pasted into the SQL.
        resolver.insert(uri("myRecipes"), recipe(2, "o'b"));
        String[] args = {"a", "o'b"};
        assertEquals(2, count(uri("myRecipes"), null));
        assertEquals(2, count(uri("myRecipes"), "title=? OR title=?", args));
        // apiRecipeId=1 AND (title=? OR title=?): unbracketed it would take both rows, arguments reordered none
        assertEquals(1, count(uri("myRecipes/1"), "title=? OR title=?", args));
        assertEquals(1, resolver.update(uri("myRecipes/1"), row("servings", 4), "title=? OR title=?", args));
        // Row 2's title is "o'b", so "a" matches nothing there and nothing is deleted.
        assertEquals(0, resolver.delete(uri("myRecipes/2"), "title=?", new String[]{"a"}));
        assertEquals(1, resolver.delete(uri("myRecipes/2"), "title=?", new String[]{"o'b"}));
    }

    @Test
    public void complexUriJoinsMyRecipesUnderTheContractsProjectionNames() {
        // Recipe 9 has no cache row, so it never shows up in the join.
        resolver.insert(uri("myRecipes"), recipe(9, "x"));
        ContentValues mine = recipe(1, "mine");
        mine.put("isRecipeFavorite", 1);
        resolver.insert(uri("myRecipes"), mine);
        resolver.insert(uri("recipeCache"), row("type", "soup", "title", "cached", "apiRecipeId", 1,
                "imageUrl", "i", "searchQuery", "q", "expires", 5));
        resolver.insert(uri("recipeCache"), row("type", "soup", "title", "other", "apiRecipeId", 2));
        // Same apiRecipeId but type salad, so the soup query leaves it out.
        resolver.insert(uri("recipeCache"), row("type", "salad", "title", "salad", "apiRecipeId", 1));
        String[] projection = KitchenContract.RecipeCacheComplexTable.projection;
        try (Cursor c = resolver.query(KitchenContract.RecipeCacheComplexTable.buildComplexUri("soup"),
                projection, null, null, "title")) {
            // The cursor's column names match the contract's projection names exactly.
            assertArrayEquals(projection, c.getColumnNames());
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertArrayEquals(new String[]{"1", "cached", "1", "i", "q", "5", "1", "1"}, strings(c));
            c.moveToNext();
            // "other" has no myRecipes row with apiRecipeId 2, yet it is returned with nulls, so
            // the join keeps every cache row of the type. Its image, query and expiry were never
            // inserted.
            assertArrayEquals(new String[]{"2", "other", "2", null, null, null, null, null}, strings(c));
        }
    }

    @Test
    public void bulkInsertAndApplyBatchCommitAllOrNothing() throws Exception {
        ContentValues[] cache = {row("type", "soup", "title", "a"), row("type", "soup", "title", "b")};
        assertEquals(2, resolver.bulkInsert(KitchenContract.RecipeCacheTable.contentUri, cache));
        // Two rows give a single notification, on the complex URI for type soup rather than the
        // table URI.
        assertEquals(Arrays.asList(KitchenContract.RecipeCacheComplexTable.buildComplexUri("soup")), changed);
        assertEquals(2, count(uri("recipeCache"), null));
        try {
            // The second "x" breaks uniqueness on ingredient. The count of 0 below shows that "x"
            // and "y" were rolled back with it.
            resolver.bulkInsert(uri("dislikes"),
                    new ContentValues[]{row("ingredient", "x"), row("ingredient", "y"), row("ingredient", "x")});
            fail();
        } catch (SQLiteConstraintException expected) {
        }
        assertEquals(0, count(uri("dislikes"), null));

        ArrayList<ContentProviderOperation> batch = new ArrayList<>();
        batch.add(ContentProviderOperation.newInsert(uri("dislikes")).withValue("ingredient", "a").build());
        batch.add(ContentProviderOperation.newUpdate(uri("recipeCache")).withValue("title", "c")
                .withSelection("title=?", new String[]{"a"}).build());
        // Deletes through the type-narrowed URI, with the caller's selection added to it.
        batch.add(ContentProviderOperation.newDelete(uri("recipeCache/soup"))
                .withSelection("title=?", new String[]{"b"}).build());
        assertEquals(3, resolver.applyBatch(AUTHORITY, batch).length);
        // "a" was renamed to "c" and "b" was deleted.
        assertEquals(Arrays.asList("c"), column(uri("recipeCache"), null, "title"));

        batch.clear();
        batch.add(ContentProviderOperation.newInsert(uri("dislikes")).withValue("ingredient", "b").build());
        batch.add(ContentProviderOperation.newDelete(uri("recipeCache")).build());
        // Dislikes now holds "a" and "b", 2 rows rather than the 5 expected, so the whole batch
        // fails.
        batch.add(ContentProviderOperation.newDelete(uri("dislikes")).withExpectedCount(5).build());
        try {
            resolver.applyBatch(AUTHORITY, batch);
            fail();
        } catch (OperationApplicationException expected) {
        }
        // The insert of "b" and the cache delete from the failed batch were both rolled back.
        assertEquals(Arrays.asList("a"), column(uri("dislikes"), null, "ingredient"));
        assertEquals(1, count(uri("recipeCache"), null));
    }

    @Test
    public void version18DatabaseOpensAs19KeepingItsRowsWithTheNewColumnsUsable() {
        // Written at the path the helper opens, as version 18 with the older myRecipes columns.
        File file = app.getDatabasePath("kitchenMateDatabase.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE myRecipes (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL,"
                + " apiRecipeId INTEGER NOT NULL UNIQUE, isRecipeFavorite INTEGER NOT NULL DEFAULT 0,"
                + " readyInMinutes INTEGER, imageUrl TEXT, imageType TEXT, ingredientsJsonText TEXT NOT NULL,"
                + " instructionsJsonText TEXT NOT NULL, simpleInstructions TEXT, sourceUrl TEXT, creditText TEXT)");
        old.insert("myRecipes", null, recipe(42, "kept"));
        old.setVersion(18);
        old.close();

        // Columns the version-19 table has that the version-18 table lacks. Writing 7 to each
        // proves they exist after the upgrade.
        String[] added = {"specialQualities", "veryPopular", "weightWatcherSmartPoints", "servings",
                "aggregateLikes", "spoonacularScore", "healthScore"};
        ContentValues values = new ContentValues();
        for (String name : added) {
            values.put(name, 7);
        }
        // Selecting by apiRecipeId 42 finds the kept row, so the upgrade ran on this file without
        // recreating it.
        assertEquals(1, resolver.update(uri("myRecipes/42"), values, null, null));
        try (Cursor c = resolver.query(uri("myRecipes/42"), added, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertArrayEquals(new String[]{"7", "7", "7", "7", "7", "7", "7"}, strings(c));
        }
        assertEquals(Arrays.asList("kept"), column(uri("myRecipes"), null, "title"));
        assertEquals(19, KitchenDatabaseHelper.getInstance(app).getReadableDatabase().getVersion());
    }
}
