/*
 * Creates the local SQLite schema of eight tables the first time the database file is opened, and
 * passes every later schema version change to DatabaseUpgrader. getInstance lazily builds one
 * shared helper from the application context, so all callers share the same underlying database
 * connection.
 */
package app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.kitchen.provider.DatabaseUpgrader;

/**
 * Singleton helper that creates the local kitchen database tables and
 * hands schema upgrades over to the upgrader.
 */
public class KitchenDatabaseHelper extends SQLiteOpenHelper {

  private static final String DATABASE_NAME = "kitchenMateDatabase.db";

  /**
   * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open; a database stored
   * at 18 would get onUpgrade(db, 18, 19).
   */
  private static final int DATABASE_VERSION = 19;

  private Context appContext;
  /**
   * volatile lets the double-checked locking in getInstance hand other threads a fully constructed
   * helper.
   */
  private static volatile KitchenDatabaseHelper instance;

  private KitchenDatabaseHelper(Context context) {
    // The application context keeps this long-lived singleton from referencing a short-lived
    // Activity context.
    super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    this.appContext = context.getApplicationContext();
  }

  public static KitchenDatabaseHelper getInstance(Context context) {
    // The outer check skips locking once the helper exists; the inner check stops two threads that
    // both saw null from building two helpers. Contexts passed on later calls are ignored.
    if (instance == null) {
      synchronized (KitchenDatabaseHelper.class) {
        if (instance == null) {
          instance = new KitchenDatabaseHelper(context);
        }
      }
    }
    return instance;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // onCreate runs only when no database file exists yet, so existing installs see schema changes
    // only through onUpgrade.
    db.execSQL("CREATE TABLE shoppingList ("
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
        + "ingredient TEXT NOT NULL,"
        + "aisle TEXT,"
        + "isPurchased" +
        " INTEGER)");

    // UNIQUE on ingredient makes a second plain insert of the same ingredient fail with a
    // constraint error.
    db.execSQL("CREATE TABLE favorites ("
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
        + "ingredient TEXT NOT NULL UNIQUE,"
        + "isChecked"
        + " INTEGER NOT NULL DEFAULT 0)");

    db.execSQL("CREATE TABLE allergies ("
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
        + "ingredient TEXT NOT NULL UNIQUE,"
        + "isChecked"
        + " INTEGER NOT NULL DEFAULT 0)");

    db.execSQL("CREATE TABLE dislikes ("
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
        + "ingredient TEXT NOT NULL UNIQUE)");

    // recipeID points at myRecipes.apiRecipeId, not its _id; SQLite checks REFERENCES only when
    // foreign keys are enabled, so creating this table before myRecipes is allowed.
    db.execSQL("CREATE TABLE mealPlan ("
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
        + "date INTEGER,"
        + "title TEXT,"
        + "recipeID INTEGER REFERENCES "
        + "myRecipes(apiRecipeId)," +
        "meal TEXT)");

    db.execSQL("CREATE TABLE myRecipes ("
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
        + "title TEXT NOT NULL,"
        + "apiRecipeId INTEGER NOT NULL UNIQUE,"
        + "isRecipeFavorite INTEGER NOT NULL DEFAULT 0,"
        + "readyInMinutes INTEGER,"
        + "imageUrl TEXT,"
        + "imageType TEXT,"
        + "ingredientsJsonText TEXT NOT NULL,"
        + "instructionsJsonText TEXT NOT NULL,"
        + "simpleInstructions TEXT,"
        + "sourceUrl TEXT,"
        + "creditText TEXT,"
        + "specialQualities TEXT,"
        + "veryPopular INTEGER,"
        + "weightWatcherSmartPoints INTEGER,"
        + "servings INTEGER,"
        + "aggregateLikes INTEGER,"
        + "spoonacularScore INTEGER,"
        + "healthScore INTEGER)");

    db.execSQL("CREATE TABLE recipesCache ("
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
        + "type TEXT,"
        + "title TEXT,"
        + "readyInMinutes INTEGER,"
        + "apiRecipeId INTEGER,"
        + "expires INTEGER,"
        + "imageUrl TEXT,"
        + "searchQuery TEXT)");

    db.execSQL("CREATE TABLE recipesHistory ("
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
        + "recipeID INTEGER REFERENCES "
        + "myRecipes(apiRecipeId)," +
        "title TEXT REFERENCES "
        + "myRecipes(title)," +
        "startTime INTEGER,"
        + "endTime INTEGER)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // All version handling lives in DatabaseUpgrader, which receives the stored and target
    // versions unchanged.
    DatabaseUpgrader.onUpgrade(appContext, db, oldVersion, newVersion);
  }

}
