/*
 * Callback fired whenever the member selection list changes.
 */
package com.bramero.vwechat.groupmanage.view;

public interface IGroupMemberChanged {
    void onSelectionChanged();
}
