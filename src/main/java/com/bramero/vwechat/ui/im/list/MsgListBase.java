/*
 * An abstract class with no members, fields or methods, so it adds no behaviour of its own.
 */
package com.bramero.vwechat.ui.im.list;

public abstract class MsgListBase {

}
