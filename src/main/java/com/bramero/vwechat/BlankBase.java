/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.bramero.vwechat;

public abstract class BlankBase {
}
