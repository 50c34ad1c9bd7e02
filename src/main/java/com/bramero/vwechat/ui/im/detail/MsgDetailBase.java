/*
 * Declares an abstract base class that has no members or behavior.
 */
package com.bramero.vwechat.ui.im.detail;

public abstract class MsgDetailBase {
}
