// Stand-in for DBFlow (com.raizlabs.android.dbflow 4.x, not served): one condition on a column (=, IS NULL, <, LIKE, IN).
package com.raizlabs.android.dbflow.sql.language;

import java.util.Collection;
import java.util.List;

public class Operator implements SQLOperator {

    private final String column;
    private final String operation;
    private final Object value;

    public Operator(String column, String operation, Object value) {
        this.column = column;
        this.operation = operation;
        this.value = value;
    }

    String column() {
        return column;
    }

    Object value() {
        return value;
    }

    /**
     * Values go to args as ? bindings here, while DBFlow's Operator writes them into the SQL text.
     */
    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> args) {
        query.append(column);
        if (value == null && "=".equals(operation)) {
            query.append(" IS NULL");
        } else if (value instanceof Collection) {
            query.append(" IN (");
            int i = 0;
            for (Object o : (Collection<?>) value) {
                query.append(i++ == 0 ? "?" : ",?");
                args.add(o);
            }
            query.append(")");
        } else {
            query.append(operation).append("?");
            args.add(value);
        }
    }
}
