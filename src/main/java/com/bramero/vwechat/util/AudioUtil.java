/*
 * Declares an empty class with no members of its own.
 */
package com.bramero.vwechat.util;

public class AudioUtil {
}
