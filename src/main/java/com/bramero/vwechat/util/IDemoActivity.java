/*
 * Declares an empty interface with no methods or constants.
 */
package com.bramero.vwechat.util;

public interface IDemoActivity {
}
