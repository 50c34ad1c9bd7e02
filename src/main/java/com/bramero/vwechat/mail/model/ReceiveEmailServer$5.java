package com.bramero.vwechat.mail.model;

import com.bramero.vwechat.mail.bean.EmailBaseBean;
import com.bramero.vwechat.mail.bean.EmailMessage;
import com.bramero.vwechat.netty.util.LogFileUtil;

import java.util.ArrayList;
import java.util.List;

class ReceiveEmailServer$5 implements Runnable {
    ReceiveEmailServer server;

    @Override
    public void run() {
        // Takes the whole pending set and then nulls it. A null set throws at addAll and is
        // logged, and the run then ends with an empty fetch.
        final List<EmailMessage> fetchList = new ArrayList<>();
        List<EmailBaseBean> messages = new ArrayList<>();
        try {
            messages.addAll(server.pendingMessages);
            server.pendingMessages.clear();
            server.pendingMessages = null;
        } catch (Exception e) {
            LogFileUtil.getInstance().logException(e);
        }

        for (EmailBaseBean message : messages) {
            fetchList.add((EmailMessage) message);
            // Pages of 10 messages. Clearing is safe because each page is copied.
            if (fetchList.size() == 10) {
                server.fetchContentPage(fetchList);
                fetchList.clear();
            }
        }
        // The last page may hold fewer than 10, or none, and an empty page starts no thread.
        server.fetchContentPage(fetchList);
    }
}
