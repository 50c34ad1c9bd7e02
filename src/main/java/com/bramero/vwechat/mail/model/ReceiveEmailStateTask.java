/*
 * Saves a batch of email states for one account on its own thread, then signals the update
 * listener once.
 */
package com.bramero.vwechat.mail.model;

import com.bramero.vwechat.mail.bean.EmailBean;
import com.bramero.vwechat.mail.db.DatabaseService;

import java.util.Set;

class ReceiveEmailStateTask extends Thread {

    private Set<EmailBean> emailBeans;
    private DatabaseService database;
    private IEmailUpdate updateListener;
    private String mailAccount;

    ReceiveEmailStateTask(Set<EmailBean> emailBeans, DatabaseService database,
                          String mailAccount, IEmailUpdate updateListener) {
        this.database = database;
        this.emailBeans = emailBeans;
        this.mailAccount = mailAccount;
        this.updateListener = updateListener;
    }

    @Override
    public void run() {
        database.batchUpdateState(mailAccount, emailBeans);
        // The set is the caller's own instance, so the caller sees it emptied; the references are
        // dropped so the finished thread holds nothing.
        emailBeans.clear();
        emailBeans = null;
        database = null;
        if (updateListener != null) {
            updateListener.onEmailUpdate();
            updateListener = null;
        }

    }


}
