/*
 * Declares a public class with no fields, methods or constructors.
 */
package com.bramero.vwechat;

public class BrowserHelper {
}
