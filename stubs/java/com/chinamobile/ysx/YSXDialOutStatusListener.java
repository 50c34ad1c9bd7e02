package com.chinamobile.ysx;

import us.zoom.androidlib.util.IListener;

/**
 * Stand-in for the YSX video meeting SDK: the listener of phone dial-out progress.
 */
public interface YSXDialOutStatusListener extends IListener {
    void onDialOutStatusChanged(int status);
}
