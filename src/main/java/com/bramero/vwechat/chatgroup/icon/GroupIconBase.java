/*
 * Abstract class with no members, fields or methods declared.
 */
package com.bramero.vwechat.chatgroup.icon;

public abstract class GroupIconBase {
}
