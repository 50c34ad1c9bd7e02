/*
 * Hides the activity's title and search views together, removing them from layout when run.
 */
package com.bramero.vwechat.mail.newmail.view.impl;

import android.view.View;

class HideSearchBarRunnable implements Runnable {
    /**
     * Must be assigned before run executes.
     */
    MailMainActivity activity;
    @Override
    public void run() {
        activity.titleLayout.setVisibility(View.GONE);
        activity.searchLayout.setVisibility(View.GONE);
    }
}
