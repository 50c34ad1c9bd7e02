/*
 * Serves the inbox rows of the mail database through a lazily created singleton, using DBFlow
 * query builders on InboxModel. Both queries keep only rows whose addr matches
 * MailConfigModel.getUserName(), so they return only the configured account's mail, sorted by uid
 * descending.
 */
package com.bramero.vwechat.mail.db;

import com.raizlabs.android.dbflow.sql.language.Select;
import com.bramero.vwechat.mail.model.MailConfigModel;

import java.util.ArrayList;
import java.util.List;

import jodd.mail.ReceivedEmail;

public class MailInBoxDataService {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads without taking the lock on every call.
     */
    private static volatile MailInBoxDataService instance;

    public static MailInBoxDataService getInstance() {
        if (instance == null) {
            synchronized (MailInBoxDataService.class) {
                if (instance == null) {
                    instance = new MailInBoxDataService();
                }
            }
        }
        return instance;
    }
    /*获取全部最近邮件*/
    public List<InboxModel> selectALL() {
        // Passing false to orderBy sorts descending, so the highest uid comes first in the
        // returned list.
        List<InboxModel> models = new Select().from(InboxModel.class).
                where(InboxModel_Table.addr.eq(MailConfigModel.getUserName())).
                orderBy(InboxModel_Table.uid, false).queryList();
        return models;
    }

    /*获取邮件数据*/
    public InboxModel selectByUID(Long uid) {
        InboxModel model = new Select().from(InboxModel.class).
                where(InboxModel_Table.uid.eq(uid),
                        InboxModel_Table.addr.eq(MailConfigModel.getUserName())
                ).
                orderBy(InboxModel_Table.uid, false).querySingle();
        return model;
    }
    public void insertEmailHeader(ReceivedEmail mail){}
    public void insertEmailHeaderList(ArrayList<ReceivedEmail> emails){}
    public void insertEmailContentList(ArrayList<ReceivedEmail> emails){}
}
