/*
 * Makes the activity's title and search views visible together, undoing what HideSearchBarRunnable
 * does.
 */
package com.bramero.vwechat.mail.newmail.view.impl;

import android.view.View;

class ShowSearchBarRunnable implements Runnable {
    /**
     * Must be assigned before run executes.
     */
    MailMainActivity activity;
    @Override
    public void run() {
        activity.titleLayout.setVisibility(View.VISIBLE);
        activity.searchLayout.setVisibility(View.VISIBLE);
    }
}
