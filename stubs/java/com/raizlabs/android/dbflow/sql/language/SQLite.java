// Stand-in for DBFlow (com.raizlabs.android.dbflow 4.x, not served): the entry to the query builders, under the names the app
// calls them by (b = delete, c = insert, d = select, e = selectCountOf, f = update).
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class SQLite {

    public static <T> From<T> b(Class<T> table) {
        return new From<>(From.DELETE, null, table);
    }

    public static <T> Insert<T> c(Class<T> table) {
        return new Insert<>(table);
    }

    public static Select d(IProperty... properties) {
        return new Select(properties);
    }

    public static Select e() {
        return new Select(new IProperty[]{Select.COUNT_ALL});
    }

    public static <T> Update<T> f(Class<T> table) {
        return new Update<>(table);
    }
}
