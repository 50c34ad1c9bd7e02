/*
 * Feeds the main mail screen: on construction it fills the drawer list, and on request it builds
 * the receive connection settings or opens the settings screen to remove the account. The values
 * are read from MailConfigModel, where the login flow stores them after a successful connection
 * test.
 */
package com.bramero.vwechat.mail.newmail.presenter.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bramero.vwechat.R;
import com.bramero.vwechat.mail.MailSettingActivity;
import com.bramero.vwechat.mail.bean.MailConfig;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.newmail.presenter.IMailMainPresener;
import com.bramero.vwechat.mail.newmail.view.IMailMainView;

/**
 * 邮件主界面Presenter
 */

public class MailMainPresenter implements IMailMainPresener {
    private Context context;
    private IMailMainView view;

    public MailMainPresenter(Context context, IMailMainView view) {
        this.context = context;
        this.view = view;
        // Runs inside the constructor, so the view must already accept updateDrawerList when the
        // presenter is created.
        loadMailList();
    }

    private void loadMailList() {
        String[] allMail = context.getResources().getStringArray(R.array.mailList);
        if (allMail != null && allMail.length > 0) {
            // The first resource entry is replaced by the stored account name, so the drawer's top
            // row shows the signed-in address.
            allMail[0] = MailConfigModel.getUserName();
        }
        view.updateDrawerList(allMail);
    }

    @Override
    public void deleteMailUser() {
        Intent intent = new Intent(context, MailSettingActivity.class);
        // Removal itself is left to MailSettingActivity; this only starts it with delMailUser set
        // to true.
        intent.putExtra("delMailUser", true);
        context.startActivity(intent);
    }

    @Override
    public Bundle getMailBundle() {
        Bundle architectureBundle = new Bundle();
        MailConfig mailConfig = MailConfigModel.getMailConfig();
        architectureBundle.putString("mail_host", mailConfig.getReceiveadderss());
        // Throws NumberFormatException when the stored receive port is not numeric; only receive
        // settings go into the bundle, no SMTP values.
        architectureBundle.putInt("mail_port", Integer.parseInt(mailConfig.getReceiveport()));
        architectureBundle.putString("mail_addr", MailConfigModel.getUserName());
        architectureBundle.putString("mail_password", MailConfigModel.getPassword());
        architectureBundle.putBoolean("mail_ssl", MailConfigModel.isReceiveSsl());
        return architectureBundle;
    }
}
