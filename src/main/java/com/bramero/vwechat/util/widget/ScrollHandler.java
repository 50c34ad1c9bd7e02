/*
 * Advances the owning scroller by one step per message, redrawing its list and queueing the next
 * step 10 ms later. The state read when each message arrives decides the step. Both scroller and
 * its listView must be set before a rising or falling step runs; IndexScroller's initialiser
 * assigns scroller.
 */
package com.bramero.vwechat.util.widget;

import android.os.Handler;
import android.os.Message;

class ScrollHandler extends Handler {
    IndexScroller scroller;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (scroller.state) {
            case 1:
                // Closes 20% of the gap to 1 on each step: from 0 it goes 0.2, 0.36, 0.488 and so
                // on, passing 0.9 on the eleventh step.
                scroller.progress += (1.0f - scroller.progress) * 0.2;
                if (scroller.progress > 0.9) {
                    scroller.progress = 1.0f;
                    // setState(2) clears the queue, but the scheduleFade below queues one more
                    // message, and in state 2 that message starts the 3000 ms hold.
                    scroller.setState(2);
                }
                scroller.listView.invalidate();
                scroller.scheduleFade(10);
                break;
            case 2:
                scroller.setState(3);
                break;
            case 3:
                // Drops by 20% on each step: 1, 0.8, 0.64 and so on, falling under 0.1 on the
                // eleventh step.
                scroller.progress -= scroller.progress * 0.2;
                if (scroller.progress < 0.1) {
                    scroller.progress = 0;
                    // setState(0) clears the queue, yet the scheduleFade below still queues one
                    // message, which state 0 passes through without a step.
                    scroller.setState(0);
                }
                scroller.listView.invalidate();
                scroller.scheduleFade(10);
        }
    }
}
