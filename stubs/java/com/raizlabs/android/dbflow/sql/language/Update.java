// Stand-in for DBFlow (com.raizlabs.android.dbflow 4.x, not served): UPDATE.
package com.raizlabs.android.dbflow.sql.language;

public class Update<T> {

    private final Class<T> table;

    Update(Class<T> table) {
        this.table = table;
    }

    public From<T> set(SQLOperator... assignments) {
        From<T> from = new From<>(From.UPDATE, null, table);
        from.assignments = assignments;
        return from;
    }
}
