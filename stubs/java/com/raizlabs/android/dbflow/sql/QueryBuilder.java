// Stand-in for DBFlow (com.raizlabs.android.dbflow 4.x, not served): QueryBuilder's quoting helper, under the name the adapters call it by (t = quoteIfNeeded).
package com.raizlabs.android.dbflow.sql;

public class QueryBuilder {

    /** Puts a column name in backticks unless it is already quoted. */
    public static String t(String name) {
        if (name == null || name.startsWith("`")) {
            return name;
        }
        return "`" + name.replace(".", "`.`") + "`";
    }
}
