/*
 * Declares an empty interface whose implementers also count as GroupMemberColumn.
 */
package com.bramero.vwechat.contact.db;

public interface GroupMemberInfoColumn extends GroupMemberColumn {
}
