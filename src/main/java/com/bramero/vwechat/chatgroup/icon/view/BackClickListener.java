/*
 * Click handler that makes a tapped view act like the back key by calling onBackPressed on the
 * given GroupBigheadImgActivity.
 */
package com.bramero.vwechat.chatgroup.icon.view;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    /**
     * Set once by the constructor; each click goes to this activity.
     */
    final GroupBigheadImgActivity activity;

    BackClickListener(GroupBigheadImgActivity personalInfoActivity) {
        activity = personalInfoActivity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
