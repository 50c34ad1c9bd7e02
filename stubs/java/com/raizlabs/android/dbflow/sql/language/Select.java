// Stand-in for DBFlow (com.raizlabs.android.dbflow 4.x, not served): SELECT.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class Select {

    static final IProperty COUNT_ALL = new IProperty() {
        @Override
        public String getQuery() {
            return "COUNT(*)";
        }
    };

    private final IProperty[] properties;

    public Select(IProperty... properties) {
        this.properties = properties;
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>(From.SELECT, properties, table);
    }
}
