/*
 * Callback raised when the member selection on the mail screen changes.
 */
package com.bramero.vwechat.chatgroup.email.view;

public interface IGroupEmailMemberChangeListener {
    void onMemberSelectionChanged();
}
