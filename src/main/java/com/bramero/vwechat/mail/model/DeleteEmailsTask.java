package com.bramero.vwechat.mail.model;

import com.bramero.vwechat.mail.bean.EmailBean;

import java.util.List;

class DeleteEmailsTask implements Runnable {
    ReceiveEmailServer server;

    @Override
    public void run() {
        // Deletes every stored email in this list, then signals cleanupListener. An empty list does
        // nothing.
        List<EmailBean> deletedList = server.database.getEmailList();
        if (!deletedList.isEmpty()) {
            server.database.deleteEmailList(server.mailAccount, deletedList);
            server.cleanupListener.onEmailUpdate();
        }
    }

}
