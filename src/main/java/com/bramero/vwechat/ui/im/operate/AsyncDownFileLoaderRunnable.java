/*
 * Wraps one AsyncDownFileLoader.downloadFile call as a Runnable; loader, entity and type must be
 * set before run.
 */
package com.bramero.vwechat.ui.im.operate;

import com.bramero.vwechat.ui.im.model.ChatEntity;

class AsyncDownFileLoaderRunnable implements Runnable {
    AsyncDownFileLoader loader;
    ChatEntity entity;
    int type;

    @Override
    public void run() {
        loader.downloadFile(entity, type);
    }

}
