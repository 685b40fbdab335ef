/*
 * A static helper flattens one cursor column into the comma-joined string the recipe API takes;
 * the private constructor keeps the class from being instantiated.
 */
package browser;

import android.database.Cursor;

/**
 * Turns query results into the list form the recipe API takes as a parameter.
 */
public final class BrowserUtils {

    private BrowserUtils() {
    }

    /**
     * The values of one column over all rows, joined with "," and no spaces ("a,b,c"). A null or
     * empty cursor gives "". The cursor is read from its first row and left open for the caller to
     * close.
     */
    public static String convertCursorToCommaSeparatedList(Cursor cursor, int column) {
        if (cursor == null || !cursor.moveToFirst()) {
            return "";
        }
        StringBuilder list = new StringBuilder();
        do {
            // A comma goes before every value except the first, so there is no trailing comma:
            // rows "a" and "b" give "a,b".
            if (list.length() > 0) {
                list.append(',');
            }
            list.append(cursor.getString(column));
        } while (cursor.moveToNext());
        return list.toString();
    }
}
