/*
 * Declares an empty public interface that GroupMemberInfoColumn extends, adding no members.
 */
package com.bramero.vwechat.contact.db;

public interface GroupMemberColumn {
}
