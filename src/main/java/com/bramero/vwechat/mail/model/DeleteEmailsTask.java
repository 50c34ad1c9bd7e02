package com.bramero.vwechat.mail.model;

import com.bramero.vwechat.mail.bean.EmailBean;

import java.util.List;

class DeleteEmailsTask implements Runnable {
    ReceiveEmailServer server;

    @Override
    public void run() {
        // Deletes every stored email in this list, then signals deleteCallback. An empty list does
        // nothing.
        List<EmailBean> deletedList = server.databaseService.getEmailList();
        if (!deletedList.isEmpty()) {
            server.databaseService.deleteEmailList(server.mailAccount, deletedList);
            server.deleteCallback.onEmailUpdate();
        }
    }

}
