// Stand-in for DBFlow (com.raizlabs.android.dbflow 4.x, not served): the @Column annotation (read by no one here).
package com.raizlabs.android.dbflow.annotation;

import com.raizlabs.android.dbflow.converter.TypeConverter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface Column {
    Class<? extends TypeConverter> typeConverter() default TypeConverter.class;
}
