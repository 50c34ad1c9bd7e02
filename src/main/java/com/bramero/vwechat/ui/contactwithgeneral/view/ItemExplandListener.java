package com.bramero.vwechat.ui.contactwithgeneral.view;

/**
 * Notified when expansion changes for the office with the given id.
 */
public interface ItemExplandListener {

    void onExpandChanged(boolean isExpandAll, int officeId);
}
