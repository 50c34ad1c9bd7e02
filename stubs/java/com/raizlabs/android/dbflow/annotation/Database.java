// Stand-in for DBFlow (com.raizlabs.android.dbflow 4.x, not served): the @Database annotation (the database definitions in dbflow/config hold what it says).
package com.raizlabs.android.dbflow.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Database {
    String name();

    int version();
}
