// Stand-in for DBFlow (com.raizlabs.android.dbflow 4.x, not served): something that names a column in a query.
package com.raizlabs.android.dbflow.sql.language.property;

public interface IProperty<P extends IProperty> {
    String getQuery();
}
