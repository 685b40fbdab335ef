package browser;

import android.database.Cursor;

/**
 * Turns query results into the list form the recipe API takes as a parameter.
 */
public final class BrowserUtils {

    private BrowserUtils() {
    }

    /**
     * The values of one column over all rows, joined with "," and no spaces ("a,b,c"). Null and
     * empty values are skipped; a null or empty cursor gives "". The cursor is read from its
     * first row and left open for the caller to close.
     */
    public static String convertCursorToCommaSeparatedList(Cursor cursor, int column) {
        if (cursor == null || !cursor.moveToFirst()) {
            return "";
        }
        StringBuilder list = new StringBuilder();
        do {
            if (cursor.isNull(column)) {
                continue;
            }
            String value = cursor.getString(column);
            if (value == null || value.isEmpty()) {
                continue;
            }
            if (list.length() > 0) {
                list.append(',');
            }
            list.append(value);
        } while (cursor.moveToNext());
        return list.toString();
    }
}
