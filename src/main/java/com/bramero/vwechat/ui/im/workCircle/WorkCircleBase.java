/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.bramero.vwechat.ui.im.workCircle;

public abstract class WorkCircleBase {
}
