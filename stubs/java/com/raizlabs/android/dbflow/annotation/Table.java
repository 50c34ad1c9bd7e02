// Stand-in for DBFlow (com.raizlabs.android.dbflow 4.x, not served): the @Table annotation (the *_Table adapters hold what it says).
package com.raizlabs.android.dbflow.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Table {
    Class<?> database();
}
