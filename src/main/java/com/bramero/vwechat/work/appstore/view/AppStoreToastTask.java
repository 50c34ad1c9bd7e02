/*
 * Runnable that, when run, shows its url string as a toast over its activity.
 */
package com.bramero.vwechat.work.appstore.view;

import com.bramero.vwechat.util.UIHelper;

class AppStoreToastTask implements Runnable {
    WorkAppStoreActivity activity;
    String url;

    @Override
    public void run() {
        UIHelper.showToast(activity, url);
    }
}
