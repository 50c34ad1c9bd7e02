package com.bramero.vwechat.ui.im.workplatform.model;

/**
 * EventBus event telling the work bench its apps changed: type 0 or 1 asks for a refresh.
 */
public class WorksEventBus {
    private int type;

    public WorksEventBus() {
    }

    public WorksEventBus(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
