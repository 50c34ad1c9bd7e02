/*
 * Declares an empty abstract class with no fields or methods to inherit.
 */
package com.bramero.vwechat.work.beach.view;

public abstract class BeachViewBase {
}
