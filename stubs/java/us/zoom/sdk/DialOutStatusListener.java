package us.zoom.sdk;

import us.zoom.androidlib.util.IListener;

/**
 * Stand-in for the Zoom meeting SDK: the listener of phone dial-out progress. Its native meeting core can't be had here.
 */
public interface DialOutStatusListener extends IListener {
    void onDialOutStatusChanged(int status);
}
