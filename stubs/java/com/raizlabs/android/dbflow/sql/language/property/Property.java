// Stand-in for DBFlow (com.raizlabs.android.dbflow 4.x, not served): a column of a table and the conditions on it
// (eq, in, lessThan, like).
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Operator;

import java.util.Collection;

public class Property<T> implements IProperty {

    private final Class<?> table;
    private final String name;

    public Property(Class<?> table, String name) {
        this.table = table;
        this.name = name;
    }

    public Class<?> getTable() {
        return table;
    }

    @Override
    public String getQuery() {
        return QueryBuilder.quoteIfNeeded(name);
    }

    /** The value as the column stores it. */
    protected Object toDatabaseValue(T value) {
        return value;
    }

    public Operator eq(T value) {
        return new Operator(getQuery(), "=", toDatabaseValue(value));
    }

    public Operator in(Collection<T> values) {
        return new Operator(getQuery(), " IN ", values);
    }

    public Operator lessThan(T value) {
        return new Operator(getQuery(), "<", toDatabaseValue(value));
    }

    public Operator like(String pattern) {
        return new Operator(getQuery(), " LIKE ", pattern);
    }
}
