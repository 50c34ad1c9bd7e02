/*
 * Contract for reading and writing whether a chat id is pinned.
 */
package com.bramero.vwechat.ui.im.config;

public interface MsgConfigModel {
    void setTop(boolean top, String taskId);

    boolean isTop(String userId);
}
