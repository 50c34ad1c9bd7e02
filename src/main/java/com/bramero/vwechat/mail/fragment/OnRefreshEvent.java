/*
 * Callback interface for starting a refresh and reporting its load status.
 */
package com.bramero.vwechat.mail.fragment;

public interface OnRefreshEvent {

    public void onRefresh();
    
    public void onRefreshStatus(int loadStatus);
}
