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
 * update or delete with them. Selection values always travel as bound arguments ("?"), never as
 * SQL text.
 */
public class QueryBuilder {

    private String table;
    private final StringBuilder selection = new StringBuilder();
    private final List<String> selectionArgs = new ArrayList<>();
    private final Map<String, String> projectionMap = new HashMap<>();

    /**
     * The FROM clause: a table name or a join expression.
     */
    public QueryBuilder from(String table) {
        this.table = table;
        return this;
    }

    /**
     * Adds one clause, joined to earlier ones with AND; each clause is wrapped in parentheses so
     * an OR inside it stays local. Its arguments are appended in order after the earlier ones.
     * A null or empty selection adds nothing.
     */
    public QueryBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (this.selection.length() > 0) {
            this.selection.append(" AND ");
        }
        this.selection.append('(').append(selection).append(')');
        if (selectionArgs != null) {
            for (String arg : selectionArgs) {
                this.selectionArgs.add(arg);
            }
        }
        return this;
    }

    /**
     * A projection name {@code name} is selected as {@code qualified AS name}.
     */
    public QueryBuilder mapColumn(String name, String qualified) {
        projectionMap.put(name, qualified);
        return this;
    }

    /**
     * The combined selection, or null when no clause was added.
     */
    public String getSelection() {
        return selection.length() == 0 ? null : selection.toString();
    }

    /**
     * The collected arguments in order, or null when there are none.
     */
    public String[] getSelectionArgs() {
        return selectionArgs.isEmpty() ? null : selectionArgs.toArray(new String[0]);
    }

    /**
     * Null columns select every column.
     */
    public Cursor query(SQLiteDatabase db, String[] columns, String groupBy, String having,
            String orderBy, String limit) {
        return db.query(requireTable(), mapColumns(columns), getSelection(), getSelectionArgs(),
                groupBy, having, orderBy, limit);
    }

    /**
     * Returns the number of rows changed.
     */
    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(requireTable(), values, getSelection(), getSelectionArgs());
    }

    /**
     * Returns the number of rows deleted. With no selection every row goes; "1" as the clause
     * makes SQLite report that count.
     */
    public int delete(SQLiteDatabase db) {
        String where = getSelection();
        return db.delete(requireTable(), where != null ? where : "1", getSelectionArgs());
    }

    private String[] mapColumns(String[] columns) {
        if (columns == null || projectionMap.isEmpty()) {
            return columns;
        }
        String[] mapped = new String[columns.length];
        for (int i = 0; i < columns.length; i++) {
            String qualified = projectionMap.get(columns[i]);
            mapped[i] = qualified != null ? qualified + " AS " + columns[i] : columns[i];
        }
        return mapped;
    }

    private String requireTable() {
        if (table == null) {
            throw new IllegalStateException("Table not specified");
        }
        return table;
    }
}
