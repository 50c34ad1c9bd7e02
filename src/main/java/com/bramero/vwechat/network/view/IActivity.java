/*
 * Lets presenters reach the hosting Activity and post callbacks onto the UI thread.
 */
package com.bramero.vwechat.network.view;

import android.app.Activity;

public interface IActivity {
    Activity getActivity();

    /**
     * 保证View都有代理实现runOnUiThread,方便presenter回调
     *
     * @param runnable
     */
    void runOnUiThread(Runnable runnable);
}
