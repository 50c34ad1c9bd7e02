// Stand-in for DBFlow (com.raizlabs.android.dbflow 4.x, not served): SQL functions over a column, under the names the app calls
// them by (q = max, r = min).
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class Method implements IProperty {

    private final String query;

    private Method(String name, IProperty property) {
        this.query = name + "(" + property.getQuery() + ")";
    }

    public static Method q(IProperty property) {
        return new Method("MAX", property);
    }

    public static Method r(IProperty property) {
        return new Method("MIN", property);
    }

    @Override
    public String getQuery() {
        return query;
    }
}
