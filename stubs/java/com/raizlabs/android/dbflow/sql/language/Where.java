// Stand-in for DBFlow (com.raizlabs.android.dbflow 4.x, not served): the WHERE part of a query and its running, over
// android.database.sqlite.
package com.raizlabs.android.dbflow.sql.language;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

public class Where<T> {

    private final From<T> from;
    private final OperatorGroup conditions = OperatorGroup.clause();
    private final List<String> orderBy = new ArrayList<>();
    private int limit = -1;

    Where(From<T> from) {
        this.from = from;
    }

    public Where<T> and(SQLOperator condition) {
        conditions.and(condition);
        return this;
    }

    public Where<T> orderBy(IProperty property, boolean ascending) {
        orderBy.add(property.getQuery() + (ascending ? " ASC" : " DESC"));
        return this;
    }

    public Where<T> limit(int count) {
        limit = count;
        return this;
    }

    private ModelAdapter<T> adapter() {
        return (ModelAdapter<T>) FlowManager.getModelAdapter(from.table);
    }

    private String sql(List<Object> args) {
        StringBuilder sql = new StringBuilder();
        String table = adapter().getTableName();
        if (from.kind == From.SELECT) {
            sql.append("SELECT ");
            if (from.columns == null || from.columns.length == 0) {
                sql.append("*");
            }
            for (int i = 0; from.columns != null && i < from.columns.length; i++) {
                sql.append(i == 0 ? "" : ",").append(from.columns[i].getQuery());
            }
            sql.append(" FROM ").append(table);
        } else if (from.kind == From.DELETE) {
            sql.append("DELETE FROM ").append(table);
        } else {
            sql.append("UPDATE ").append(table).append(" SET ");
            for (int i = 0; i < from.assignments.length; i++) {
                // Each assignment must be an Operator or this cast throws, unlike DBFlow, whose
                // set accepts any SQLOperator.
                Operator assignment = (Operator) from.assignments[i];
                sql.append(i == 0 ? "" : ",").append(assignment.column()).append("=?");
                args.add(assignment.value());
            }
        }
        sql.append(" WHERE ");
        conditions.appendConditionToQuery(sql, args);
        for (int i = 0; i < orderBy.size(); i++) {
            sql.append(i == 0 ? " ORDER BY " : ",").append(orderBy.get(i));
        }
        if (limit >= 0) {
            sql.append(" LIMIT ").append(limit);
        }
        return sql.toString();
    }

    private SQLiteDatabase database() {
        return FlowManager.getWritableDatabaseForTable(from.table).getDatabase();
    }

    /**
     * Condition values are bound here as string arguments, with Booleans as "1" or "0", whereas
     * DBFlow writes the values into the SQL text itself.
     */
    public FlowCursor query() {
        List<Object> args = new ArrayList<>();
        String sql = sql(args);
        String[] selectionArgs = new String[args.size()];
        for (int i = 0; i < selectionArgs.length; i++) {
            Object arg = args.get(i);
            selectionArgs[i] = arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg);
        }
        Cursor cursor = database().rawQuery(sql, selectionArgs);
        return cursor == null ? null : new FlowCursor(cursor);
    }

    public List<T> queryList() {
        List<T> list = new ArrayList<>();
        ModelAdapter<T> adapter = adapter();
        FlowCursor cursor = query();
        try {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                list.add(model);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    public T querySingle() {
        limit(1);
        List<T> list = queryList();
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The wrapper argument is ignored and the query runs on the table's own writable database,
     * unlike DBFlow, which queries through the wrapper it is given.
     */
    public boolean hasData(DatabaseWrapper wrapper) {
        FlowCursor cursor = query();
        try {
            return cursor.moveToFirst() && cursor.getLong(0) > 0;
        } finally {
            cursor.close();
        }
    }

    public void execute() {
        List<Object> args = new ArrayList<>();
        String sql = sql(args);
        database().execSQL(sql, args.toArray());
    }
}
