/*
 * Only cancels the attachment download notification, using the fixed id and no tag.
 */
package com.bramero.vwechat.mail.utils;

import android.app.NotificationManager;
import android.content.Context;

/**
 * The attachment download notification.
 */
public class DownloadNotification {

    /**
     * cancel removes only a notification that was posted with this same id and no tag.
     */
    private static final int NOTIFICATION_ID = 0x6d61696c;

    private final NotificationManager manager;

    public DownloadNotification(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void cancel() {
        manager.cancel(NOTIFICATION_ID);
    }
}
