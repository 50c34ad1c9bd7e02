// Stand-in for DBFlow (com.raizlabs.android.dbflow 4.x, not served): INSERT.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class Insert<T> {

    private final Class<T> table;
    private IProperty[] columns;
    private Object[] values;

    Insert(Class<T> table) {
        this.table = table;
    }

    public Insert<T> columns(IProperty... columns) {
        this.columns = columns;
        return this;
    }

    public Insert<T> values(Object... values) {
        this.values = values;
        return this;
    }

    /**
     * Unlike DBFlow's Insert, which allows a missing column list and writes values into the SQL
     * text, this one needs columns() and binds the values.
     */
    public void execute() {
        StringBuilder sql = new StringBuilder("INSERT INTO ").append(FlowManager.getModelAdapter(table).getTableName()).append("(");
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            sql.append(i == 0 ? "" : ",").append(columns[i].getQuery());
            marks.append(i == 0 ? "?" : ",?");
        }
        sql.append(") VALUES (").append(marks).append(")");
        FlowManager.getWritableDatabaseForTable(table).getDatabase().execSQL(sql.toString(), values);
    }
}
