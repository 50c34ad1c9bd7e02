package com.bramero.vwechat.ui.contactwithgeneral.view;

/**
 * Notified when a row asks to expand or collapse the group at the given position.
 */
public interface ItemExplandListener {

    void onItemExpand(boolean isExpand, int position);
}
