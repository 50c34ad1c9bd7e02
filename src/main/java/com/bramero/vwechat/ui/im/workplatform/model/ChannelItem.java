package com.bramero.vwechat.ui.im.workplatform.model;

/**
 * An app label (channel) of the app store: its id and name.
 */
public class ChannelItem {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
