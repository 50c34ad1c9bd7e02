/*
 * Handles a dialog list choice by storing one of two fixed server base URLs under the "sysUrl" key
 * in the login activity's cache.
 */
package com.bramero.vwechat;

import android.content.DialogInterface;

class SysUrlChoiceListener implements DialogInterface.OnClickListener {

    /**
     * Must be assigned before any click, because onClick reads its cache directly.
     */
    LoginActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                activity.cache.put("sysUrl", "http://203.0.113.17:10007/");
                break;
            case 1:
                activity.cache.put("sysUrl", "http://203.0.113.8:1111/");
                break;
            // Any other index leaves the cached value unchanged.
            default:
                break;

        }
    }
}
