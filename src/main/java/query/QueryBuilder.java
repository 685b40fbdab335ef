/*
 * Builds up state across calls: from sets the table, where appends clauses and their arguments,
 * and mapColumn records aliases. Then query, update or delete runs against a given SQLiteDatabase.
 * Nothing is reset after a run, so one instance describes one statement, and reusing it keeps
 * every earlier clause. Clause text goes into the SQL exactly as given.
 */
package query;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects a table, a selection and its arguments for one provider call, then runs the query,
 * update or delete with them. Values travel as bound arguments ("?"), never as SQL text.
 */
public class QueryBuilder {

    private String table;
    private final StringBuilder selection = new StringBuilder();
    private final List<String> selectionArgs = new ArrayList<>();
    private final Map<String, String> projectionMap = new HashMap<>();

    /** The FROM clause: a table name or a join expression. */
    public QueryBuilder from(String table) {
        this.table = table;
        return this;
    }

    /**
     * Adds one clause in parentheses, joined to earlier ones with AND; its arguments follow the
     * earlier ones in order. A null or empty selection adds nothing.
     */
    public QueryBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (this.selection.length() > 0) {
            this.selection.append(" AND ");
        }
        // The parentheses stop an OR inside one clause from binding across the AND: where("a=? OR
        // b=?", x, y) then where("c=?", z) gives "(a=? OR b=?) AND (c=?)" with arguments x, y, z.
        this.selection.append('(').append(selection).append(')');
        // A clause without arguments, such as "deleted = 0", adds only its text.
        if (selectionArgs != null) {
            for (String arg : selectionArgs) {
                this.selectionArgs.add(arg);
            }
        }
        return this;
    }

    /** A projection name {@code name} is selected as {@code qualified AS name}. */
    public QueryBuilder mapColumn(String name, String qualified) {
        projectionMap.put(name, qualified);
        return this;
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String groupBy, String having,
            String orderBy, String limit) {
        // Null columns stay null, which selects every column. Otherwise a mapped name becomes
        // "qualified AS name": after mapColumn("_id", "recipes._id"), "_id" becomes "recipes._id
        // AS _id", so the cursor keeps the plain name for a joined table.
        String[] mapped = columns == null ? null : new String[columns.length];
        for (int i = 0; mapped != null && i < columns.length; i++) {
            String qualified = projectionMap.get(columns[i]);
            mapped[i] = qualified != null ? qualified + " AS " + columns[i] : columns[i];
        }
        return db.query(table, mapped, selection(), args(), groupBy, having, orderBy, limit);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(table, values, selection(), args());
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(table, selection(), args());
    }

    private String selection() {
        // With no clauses the selection is null, so update and delete act on every row of the
        // table.
        return selection.length() == 0 ? null : selection.toString();
    }

    private String[] args() {
        return selectionArgs.toArray(new String[0]);
    }
}
