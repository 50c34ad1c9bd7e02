/*
 * Declares an empty public class with no fields or methods.
 */
package com.bramero.vwechat.ui.im.util;

public class ByteUnit {
}
