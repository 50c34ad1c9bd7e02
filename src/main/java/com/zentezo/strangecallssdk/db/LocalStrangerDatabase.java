/*
 * Declares an empty class with no fields, methods or explicit constructors.
 */
package com.zentezo.strangecallssdk.db;

public class LocalStrangerDatabase {
}
