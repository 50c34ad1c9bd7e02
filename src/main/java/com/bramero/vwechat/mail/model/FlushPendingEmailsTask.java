package com.bramero.vwechat.mail.model;

import com.bramero.vwechat.mail.bean.EmailBaseBean;
import com.bramero.vwechat.mail.bean.EmailMessage;
import com.bramero.vwechat.netty.util.LogFileUtil;

import java.util.ArrayList;
import java.util.List;

class FlushPendingEmailsTask implements Runnable {
    ReceiveEmailServer server;

    @Override
    public void run() {
        List<EmailMessage> batch = new ArrayList<>();
        List<EmailBaseBean> pendingMessages = new ArrayList<>();
        try {
            pendingMessages.addAll(server.pendingMessages);
            server.pendingMessages.clear();
            // pendingMessages is left null, so a new set must be assigned before the next flush. If
            // it is already null, the exception is logged and nothing is fetched.
            server.pendingMessages = null;
        } catch (Exception e) {
            LogFileUtil.getInstance().handleException(e);
        }

        for (EmailBaseBean email : pendingMessages) {
            batch.add((EmailMessage) email);
            // Sends batches of 10, so 23 emails go out as 10, 10 and 3. Clearing is allowed
            // because fetchContentPage copies the batch.
            if (batch.size() == 10) {
                server.fetchContentPage(batch);
                batch.clear();
            }
        }
        // Sends the remainder. If it is empty, fetchContentPage returns at once.
        server.fetchContentPage(batch);
    }
}
