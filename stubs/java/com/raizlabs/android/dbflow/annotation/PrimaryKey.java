// Stand-in for DBFlow (com.raizlabs.android.dbflow 4.x, not served): the @PrimaryKey annotation (read by no one here).
package com.raizlabs.android.dbflow.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PrimaryKey {
    boolean autoincrement() default false;
}
