// Stand-in for DBFlow (com.raizlabs.android.dbflow 4.x, not served): SQL functions over a column
// (max, min).
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class Method implements IProperty {

    private final String query;

    private Method(String name, IProperty property) {
        this.query = name + "(" + property.getQuery() + ")";
    }

    public static Method max(IProperty property) {
        return new Method("MAX", property);
    }

    public static Method min(IProperty property) {
        return new Method("MIN", property);
    }

    @Override
    public String getQuery() {
        return query;
    }
}
