package com.bramero.vwechat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a class or member that must keep its name (reflection, JSON binding, JavaScript). */
@Retention(RetentionPolicy.CLASS)
public @interface NotProguard {
}
