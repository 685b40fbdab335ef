/*
 * Migrates the recipe database schema on a version upgrade. The one step here adds seven columns
 * to myRecipes when the stored database predates version 19.
 */
package app.kitchen.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class DatabaseUpgrader {
    public static void onUpgrade(Context context, SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("KitchenMateDatabase", "onUpdgrade. oldVersion=" + oldVersion + " newVersion=" + newVersion);

        // Only oldVersion is tested, so an upgrade from any version below 19 runs this block once.
        // ALTER TABLE ADD COLUMN fails on a column that already exists, so the block must not run
        // again on a migrated database.
        if (oldVersion < 19) {
            db.execSQL("ALTER TABLE myRecipes ADD COLUMN specialQualities string;");
            db.execSQL("ALTER TABLE myRecipes ADD COLUMN veryPopular string;");
            db.execSQL("ALTER TABLE myRecipes ADD COLUMN weightWatcherSmartPoints string;");
            db.execSQL("ALTER TABLE myRecipes ADD COLUMN servings string;");
            db.execSQL("ALTER TABLE myRecipes ADD COLUMN aggregateLikes string;");
            db.execSQL("ALTER TABLE myRecipes ADD COLUMN spoonacularScore string;");
            db.execSQL("ALTER TABLE myRecipes ADD COLUMN healthScore string;");

            Log.d("KitchenMateDatabase", "Upgraded to version 19");
        }
    }
}
