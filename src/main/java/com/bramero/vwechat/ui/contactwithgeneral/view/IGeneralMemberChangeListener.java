/*
 * A callback fired when the set of general members changes.
 */
package com.bramero.vwechat.ui.contactwithgeneral.view;

public interface IGeneralMemberChangeListener {
    void onMemberChanged();
}
