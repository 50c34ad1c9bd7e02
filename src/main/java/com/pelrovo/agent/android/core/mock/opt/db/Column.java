/*
 * Annotation allowed only on fields, carrying a required database column name.
 */
package com.pelrovo.agent.android.core.mock.opt.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * 描述：数据库字段
 */
@Target({ElementType.FIELD})
public @interface Column {
    String name();
}
