// Stand-in for DBFlow (com.raizlabs.android.dbflow 4.x, not served): QueryBuilder's quoting helper.
package com.raizlabs.android.dbflow.sql;

public class QueryBuilder {

    /** Puts a column name in backticks unless it is already quoted. */
    public static String quoteIfNeeded(String name) {
        if (name == null || name.startsWith("`")) {
            return name;
        }
        return "`" + name.replace(".", "`.`") + "`";
    }
}
