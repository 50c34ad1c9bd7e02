/*
 * Provides a single shared instance, created lazily when getInstance first touches the nested
 * holder class, with accessors for the discern and auto-update flags and calls to send or stop a
 * discern request.
 */
package com.bramero.vwechat.ui.strangediscern.model;

import android.os.Handler;

public class StrangeDiscernModel {

    private static class StrangeDiscernModelHolder {
        private static StrangeDiscernModel instance = new StrangeDiscernModel();
    }

    public static StrangeDiscernModel getInstance() {
        return StrangeDiscernModelHolder.instance;
    }

    public boolean isDiscernEnabled () {
		return false;
    }

    public void setDiscernEnabled (boolean enableDiscern) {

    }

    public void setAutoUpdate (boolean autoUpdate) {

    }

    public boolean isAutoUpdate () {
		return false;
    }

    public void sendDiscernRequest (Handler handler, boolean containCurrent) {

    }

    public void stopDiscern() {

    }

}
