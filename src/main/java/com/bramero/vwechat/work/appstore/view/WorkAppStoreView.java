/*
 * Lists the callbacks a presenter uses to drive an app-store screen: passing loaded pages with FTP
 * connection values, setting paging limits, changing attend state, clearing the list and starting
 * downloads or the browser.
 */
package com.bramero.vwechat.work.appstore.view;

import android.app.Activity;

import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.im.workplatform.model.SquareInfoDTO;

import java.util.List;

public interface WorkAppStoreView {
    public Activity getHostActivity();

    public void setNoMore(boolean noMore);

    /**
     * The FTP arguments arrive in the order password, user, port, IP, which differs from how the
     * fragment stores them.
     */
    public void onAppsLoaded(List data, String ftpPassword, String ftpUser, String ftpPort, String ftpIp);

    public void showToast(String msg);

    public void setPendingRefresh(boolean flag);

    public void updateAttend(String appId, int isAttend);

    /**
     * 清空当前列表中的应用
     */
    void clearApps();

    /**
     * 跳转浏览器处理下载
     */
    void openInBrowser(CollectionAppDTO currentApp);

    /**
     * 调用公共方法收藏应用
     */
    void attendApp(SquareInfoDTO squareInfo);

    /**
     * 检查网络状态并下载
     */
    void checkNetworkAndDownload();
}
