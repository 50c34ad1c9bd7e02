/*
 * Declares an empty utility class with no fields or methods.
 */
package com.selredex.apptrace.sdk.utils;

public class ProxyUtil {
}
