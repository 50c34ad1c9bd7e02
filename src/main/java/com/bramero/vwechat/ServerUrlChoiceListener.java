/*
 * Writes one of two fixed server base URLs to the login activity's cache as sysUrl, chosen by item
 * index 0 or 1.
 */
package com.bramero.vwechat;

import android.content.DialogInterface;

class ServerUrlChoiceListener implements DialogInterface.OnClickListener {

    /**
     * Must be set before a click; other indices change nothing.
     */
    LoginActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                activity.cache.put("sysUrl", "http://203.0.113.1:10007/");
                break;
            case 1:
                activity.cache.put("sysUrl", "http://203.0.113.2:1111/");
                break;
        }
    }
}
