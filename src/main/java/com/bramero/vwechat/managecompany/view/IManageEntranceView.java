/*
 * Request view that shows a raw list of entrances, refreshes them, or shows an empty state
 * instead.
 */
package com.bramero.vwechat.managecompany.view;

import com.bramero.vwechat.network.view.RequestView;

import java.util.List;

public interface IManageEntranceView extends RequestView
{
    void showEntranceList(List entrances);
    
    void refreshEntrance();
    
    void showEmptyState();
}
