/*
 * Settings screen for new-mail reminders: a checkbox turns reminders on or off, and a row opens a
 * wheel dialog for choosing 5, 30 or 60 minutes. Both values live in ACache under keys prefixed
 * with the user's number from LoginUtil.getLN(), stored as "true"/"false" and
 * "5min"/"30min"/"60min". When reminders are enabled or a time is picked, syncRemindAndNotify
 * restarts mail checking on a background thread. onCreate must create the cache and find the views
 * before initRemindState reads them.
 */
package com.bramero.vwechat.mail;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.mail.db.DatabaseService;
import com.bramero.vwechat.mail.emailnotify.model.EmailNotifyUtilModel;
import com.bramero.vwechat.mail.model.EmailStoreModel;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.service.MailReceiverService;
import com.bramero.vwechat.migushanpao.service.RegularlyLoopService;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.view.MyDateTimePickerDialog;
import com.bramero.vwechat.view.WheelView;

import java.util.Arrays;

public class MailSetNoticeActivity extends com.bramero.vwechat.ui.BaseActivity {

    private Context context;
    private ACache cache;
    private CheckBox remindCheckBox;
    private LinearLayout remindTimeLayout;
    private TextView remindTimeText;

    /**
     * With no stored flag the screen shows reminders on at 5 minutes but writes nothing, and any
     * stored value other than "false" counts as on.
     */
    private void initRemindState() {
        String remind = cache.getAsString(LoginUtil.getLN()+ "_EMAIL_REMIND");
        String remindTime = cache.getAsString(LoginUtil.getLN()+ "_EMAIL_REMIND_TIME");
        if (!TextUtils.isEmpty(remind)) {
            if (remind.equals("false")) {
                remindCheckBox.setChecked(false);
                remindTimeLayout.setVisibility(View.GONE);
            } else {
                remindCheckBox.setChecked(true);
                remindTimeLayout.setVisibility(View.VISIBLE);
                updateRemindTimeText(remind, remindTime);
            }
        } else {
            remindCheckBox.setChecked(true);
            remindTimeLayout.setVisibility(View.VISIBLE);
            remindTimeText.setText("5分钟");
        }

        // The listener is attached after the initial setChecked calls, so restoring the state
        // neither writes to the cache nor starts a sync.
        remindCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Turning on writes "true", reloads the stored time into the label and starts a
                // sync; turning off only writes "false" and hides the time row, with no sync.
                if (isChecked) {
                    remindTimeLayout.setVisibility(View.VISIBLE);
                    cache.put(LoginUtil.getLN() + "_EMAIL_REMIND", "true");
                    String remind = cache.getAsString(LoginUtil.getLN()
                            + "_EMAIL_REMIND");
                    String remindTime = cache
                            .getAsString(LoginUtil.getLN() + "_EMAIL_REMIND_TIME");
                    updateRemindTimeText(remind, remindTime);
                    syncRemindAndNotify();
                } else {
                    cache.put(LoginUtil.getLN() + "_EMAIL_REMIND", "false");
                    remindTimeLayout.setVisibility(View.GONE);
                }
            }
        });

        remindTimeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showRemindTimeDialog();
            }
        });
    }


    private void initViews() {
        remindCheckBox = (CheckBox) findViewById(R.id.checkBox4);
        remindTimeLayout = (LinearLayout) findViewById(R.id.ll_email_remind_time);
        remindTimeText = (TextView) findViewById(R.id.tv_email_remind_time);
        findViewById(R.id.more_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * The thread rereads the flag and stops if it is "false", so a sync that runs after the box
     * was cleared does nothing. Otherwise it closes the existing mail store connections and
     * updates the notification account state. Only when logged in does it query the stored list,
     * refresh mail and start the loop service.
     */
    private void syncRemindAndNotify() {
        MailReceiverService.getInstance();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String isRemind = cache.getAsString(LoginUtil.getLN()+ "_EMAIL_REMIND");
                cache.getAsString(LoginUtil.getLN()+ "_EMAIL_REMIND_TIME");
                if ("false".equals(isRemind))
                    return;
                EmailStoreModel.getInstance().closeConnections();
                EmailNotifyUtilModel.getInstance().handleAccountState();
                if (MailConfigModel.isLoggedIn()) {
                    DatabaseService.getInstance().queryEmailList(MailConfigModel.getUserName(), null);
                    MailReceiverService.getInstance().refreshEmail();
                    RegularlyLoopService.start();
                }
            }
        }).start();
    }

    /**
     * An empty value or "5min" shows 5分钟, and an unrecognised value leaves the label as it was.
     */
    private void updateRemindTimeText(String remind, String remindTime) {
        if (TextUtils.isEmpty(remindTime) || remindTime.equals("5min")) {
            remindTimeText.setText("5分钟");
        } else if (remindTime.equals("30min")) {
            remindTimeText.setText("30分钟");
        } else if (remindTime.equals("60min")) {
            remindTimeText.setText("60分钟");
        }
    }

    @SuppressWarnings({"deprecation", "unused"})
	private void showRemindTimeDialog() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.set_email_time_dailog, null);
        // The dialog is shown before its window content is replaced, because setting the content
        // earlier would be overwritten when the dialog builds its own layout on show.
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setContentView(view);
        WheelView wheelView = (WheelView) view.findViewById(R.id.wv_email_time_dialog);
        String arrays[] = {"5分钟", "30分钟", "60分钟"};
        wheelView.setOffset(1);
        wheelView.setItems(Arrays.asList(arrays));

        WindowManager manager = getWindow().getWindowManager();
        {
            MyDateTimePickerDialog.initScreenSize(manager);
        }

        view.findViewById(R.id.tv_email_time_confirm_dialog)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Each of the three choices also writes "true" to the flag, so picking a
                        // time re-enables reminders. The label is set to the selection even when
                        // it matches none of them, in which case nothing is stored.
                        String selectedTime = wheelView.getSeletedItem();
                        if ("5分钟".equals(selectedTime)) {
                            cache.put(LoginUtil.getLN() + "_EMAIL_REMIND", "true");
                            cache.put(LoginUtil.getLN() + "_EMAIL_REMIND_TIME",
                                    "5min");
                            syncRemindAndNotify();
                        } else if ("30分钟".equals(selectedTime)) {
                            cache.put(LoginUtil.getLN() + "_EMAIL_REMIND", "true");
                            cache.put(LoginUtil.getLN() + "_EMAIL_REMIND_TIME",
                                    "30min");
                            syncRemindAndNotify();
                        } else if ("60分钟".equals(selectedTime)) {
                            cache.put(LoginUtil.getLN() + "_EMAIL_REMIND", "true");
                            cache.put(LoginUtil.getLN() + "_EMAIL_REMIND_TIME",
                                    "60min");
                            syncRemindAndNotify();
                        }
                        remindTimeText.setText(selectedTime);
                        dialog.dismiss();
                    }

                });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mail_setnotice_activity);
        context = this;
        cache = ACache.get(this);
        initViews();
        initRemindState();
    }
}
