/*
 * Reads the intent's "data" extra as a JSON array, turns it into a list of EmailBean with Gson,
 * and passes the list to EmailNotifyUtilModel to notify.
 */
package com.bramero.vwechat.migushanpao.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bramero.vwechat.mail.bean.EmailBean;
import com.bramero.vwechat.mail.emailnotify.model.EmailNotifyUtilModel;

import java.util.List;

/**
 * Desction 新邮件广播：MailJobSchedulerService.ACTION_NEW_MAIL 带来的新邮件交给邮件提醒
 */
public class NewEmailReceive extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The anonymous TypeToken keeps the element type List<EmailBean>, which a plain class
        // literal would lose.
        List<EmailBean> emails = new Gson().fromJson(intent.getStringExtra("data"), new TypeToken<List<EmailBean>>() {
        }.getType());
        // A missing extra gives null from getStringExtra, and Gson returns null for null input, so
        // nothing is notified then.
        if (emails != null) {
            EmailNotifyUtilModel.getInstance().notifyNewEmails(emails);
        }
    }
}
