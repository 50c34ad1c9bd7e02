/*
 * Declares an abstract class with no fields or methods.
 */
package com.bramero.library_tbs.webutil;

public abstract class WebUtilBase {
}
