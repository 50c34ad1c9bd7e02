package com.bramero.vwechat.screenpopup.model;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Whether messages loaded now are only looked at (the screen popup, or a refresh of the open chat):
 * while set, MessageManager leaves them unread.
 */
public class ScreenChatReadStateModel {
    public static final AtomicBoolean chatReadState = new AtomicBoolean(false);
}
