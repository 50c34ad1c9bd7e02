/*
 * Callbacks MsgListPresenter uses to drive the message list screen: list refresh, search keyword,
 * offline banner, other-count badge, pin changes, plus the screen's Handler and activity.
 */
package com.bramero.vwechat.ui.im.list;

import android.os.Handler;

/**
 * <pre>
 *  View callback for msg list activity.
 * </pre>
 */
public interface MsgListView {

    public void clearOtherCount();

    public void setOtherCount(int otherCount);

    public void showOffline(boolean b);

    public void onTopChanged();

    public Handler getHandler();

    public MsgListActivity getContext();

    public void refreshList();

    void setSearchKeyword(String keyword);
}
