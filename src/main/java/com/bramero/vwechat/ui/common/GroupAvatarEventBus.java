package com.bramero.vwechat.ui.common;

/**
 * Tells the conversation list that a group's avatar (type 1: its member pictures) is ready.
 */
public class GroupAvatarEventBus {
    private final int type;
    private final String taskID;

    public GroupAvatarEventBus(int type, String taskID) {
        this.type = type;
        this.taskID = taskID;
    }

    public int getType() {
        return type;
    }

    public String getTaskID() {
        return taskID;
    }
}
