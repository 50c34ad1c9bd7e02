// Stand-in for DBFlow (com.raizlabs.android.dbflow 4.x, not served): the entry to the query builders
// (delete, insert, select, selectCountOf, update).
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class SQLite {

    public static <T> From<T> delete(Class<T> table) {
        return new From<>(From.DELETE, null, table);
    }

    public static <T> Insert<T> insert(Class<T> table) {
        return new Insert<>(table);
    }

    public static Select select(IProperty... properties) {
        return new Select(properties);
    }

    public static Select selectCountOf() {
        return new Select(new IProperty[]{Select.COUNT_ALL});
    }

    public static <T> Update<T> update(Class<T> table) {
        return new Update<>(table);
    }
}
