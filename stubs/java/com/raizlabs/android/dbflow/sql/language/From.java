// Stand-in for DBFlow (com.raizlabs.android.dbflow 4.x, not served): the table part of a SELECT, DELETE or UPDATE.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class From<T> {

    static final int SELECT = 0;
    static final int DELETE = 1;
    static final int UPDATE = 2;

    final int kind;
    final IProperty[] columns;
    final Class<T> table;
    SQLOperator[] assignments;

    From(int kind, IProperty[] columns, Class<T> table) {
        this.kind = kind;
        this.columns = columns;
        this.table = table;
    }

    public Where<T> where(SQLOperator... conditions) {
        Where<T> where = new Where<>(this);
        for (SQLOperator condition : conditions) {
            where.and(condition);
        }
        return where;
    }
}
