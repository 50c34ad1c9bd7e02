/*
 * Keeps the fade state of a list overlay whose progress is stepped by ScrollHandler messages. In
 * state 1 progress rises from 0 toward 1, state 2 holds it, in state 3 it falls back, and state 0
 * stops. setState resets progress and schedules the first step for the rising and falling states.
 */
package com.bramero.vwechat.util.widget;

import android.os.SystemClock;
import android.widget.ListView;

public class IndexScroller {
    float progress;
    int state;
    ListView listView;

    private ScrollHandler handler = new ScrollHandler();

    {
        // Links the handler back to this scroller so its messages can read and change state and
        // progress.
        handler.scroller = this;
    }

    void setState(int state) {
        // Values outside 0 to 3 are ignored and leave the current state unchanged.
        if (state < 0 || state > 3)
            return;
        this.state = state;
        switch (state) {
            case 0:
                handler.removeMessages(0);
                break;
            case 1:
                progress = 0.0f;
                scheduleFade(0l);
                break;
            case 2:
                handler.removeMessages(0);
                break;
            case 3:
                progress = 1.0f;
                // Full progress is held for 3000 ms before the first falling step.
                scheduleFade(3000l);
                break;
        }
    }

    void scheduleFade(long delayInMillis) {
        // Removing the pending message first keeps at most one step queued, so repeated calls
        // restart the timer instead of stacking steps.
        handler.removeMessages(0);
        handler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + delayInMillis);
    }

}
