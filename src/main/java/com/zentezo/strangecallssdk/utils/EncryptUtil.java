/*
 * Declares an empty utility class with no fields or methods.
 */
package com.zentezo.strangecallssdk.utils;

public class EncryptUtil {
}
