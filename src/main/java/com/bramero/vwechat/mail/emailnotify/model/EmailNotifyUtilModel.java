package com.bramero.vwechat.mail.emailnotify.model;

import android.content.Intent;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.mail.bean.EmailBean;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.utils.NotificationUtil;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The mail notices: new mails and account messages are written as unread messages of the mail
 * notice list (the chat database, list "V_Email_<login number>", which the message list shows as
 * its own conversation) and shown as a notification, while the user's reminder setting
 * (ACache "<login number>_EMAIL_REMIND") is not "false". Mails sent before the last checkpoint (set
 * at each mail login) give no notice.
 */
public class EmailNotifyUtilModel {

    private static final EmailNotifyUtilModel instance = new EmailNotifyUtilModel();

    /** protrait of a new-mail notice; account messages use 2 (EmailNotifysPresenter opens the login for them). */
    private static final int NOTICE_MAIL = 1;
    private static final int NOTICE_TEXT = 2;

    public static EmailNotifyUtilModel getInstance() {
        return instance;
    }

    public String getListId() {
        return String.format("V_Email_%s", LoginUtil.getLN());
    }

    private ACache cache() {
        return ACache.get(VWeChatApplication.getApplication());
    }

    private boolean remindOn() {
        return !"false".equals(cache().getAsString(LoginUtil.getLN() + "_EMAIL_REMIND"));
    }

    /** New mails from now on give notices (to the second, as a mail's sent time goes). */
    public void resetCheckpoint() {
        cache().put(LoginUtil.getLN() + "_EMAIL_CHECKPOINT", String.valueOf(System.currentTimeMillis() / 1000 * 1000));
    }

    private long checkpoint() {
        String value = cache().getAsString(LoginUtil.getLN() + "_EMAIL_CHECKPOINT");
        return value == null ? 0 : Long.parseLong(value);
    }

    public void notifyNewEmails(List<EmailBean> emails) {
        if (!remindOn()) {
            return;
        }
        int count = 0;
        for (EmailBean email : emails) {
            if (email == null || !email.isNews() || email.getTime() < checkpoint()) {
                continue;
            }
            save(email.getUid(), NOTICE_MAIL, String.format("%s 给您发来邮件：%s", email.getFrom(), email.getSubject()));
            count++;
        }
        if (count > 0) {
            NotificationUtil.showNotification(VWeChatApplication.getApplication(), String.format("您有%d封新邮件", count));
        }
    }

    public void sendTextNotice(String text) {
        if (!remindOn()) {
            return;
        }
        save(UUID.randomUUID().toString(), NOTICE_TEXT, text);
        NotificationUtil.showNotification(VWeChatApplication.getApplication(), text);
    }

    /** After the reminder settings change: asks an account without a mailbox to bind one. */
    public void handleAccountState() {
        if (!remindOn()) {
            clearEmailNotify();
        } else if (!MailConfigModel.isLoggedIn()) {
            sendTextNotice("您还没有绑定邮箱，立即绑定");
        }
    }

    public void clearEmailNotify() {
        NotificationUtil.cancelNotification(R.drawable.icon_v);
    }

    private void save(String uuid, int protrait, String content) {
        // kept under the member id, as the notice list's row is and counts its unread notices;
        // nameId is the mail account the notice is for (EmailNotifysPresenter checks it)
        ChatEntity entity = new ChatEntity(uuid, LoginUtil.getMemberID());
        entity.setListId(getListId());
        entity.setNameId(MailConfigModel.getUserName());
        entity.setName("邮件提醒");
        entity.setContent(content);
        entity.setProtrait(protrait);
        entity.setState("false");
        entity.setIsComeMsg("true");
        entity.setTvInfoTime(String.valueOf(System.currentTimeMillis()));
        MessageManager manager = MessageManager.getInstance(VWeChatApplication.getApplication());
        manager.saveDetailInfos2(entity);
        // the notice list's conversation in the message list, which opens EmailNotifysActivity
        ChatListInfo info = manager.getListInfoByListId(getListId(), LoginUtil.getMemberID());
        boolean exists = info != null;
        if (!exists) {
            info = new ChatListInfo();
            info.setListID(getListId());
            info.setType("1");
            info.setIsType("0");
            info.setIsRead("0");
        }
        info.setSenderId(getListId());
        info.setSenderName("邮件提醒");
        info.setLoginNum(LoginUtil.getMemberID());
        info.setIsDel("false");
        info.setLastContent(content);
        info.setLastTime(entity.getTvInfoTime());
        if (exists) {
            manager.updateLastListInfos(info);
        } else {
            manager.saveListInfos(info);
        }
        Intent intent = new Intent("com.bramero.vwechat.V2");
        intent.putExtra("type", 1);
        intent.putExtra("msgId", getListId());
        intent.putExtra("from", "email");
        VWeChatApplication.getApplication().sendBroadcast(intent);
    }

    /** "HH:mm" today, "MM-dd HH:mm" this year, else "yyyy-MM-dd HH:mm". */
    public String formatTime(String time) {
        long millis;
        try {
            millis = Long.parseLong(time);
        } catch (NumberFormatException e) {
            return time == null ? "" : time;
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        String pattern = then.get(Calendar.YEAR) != now.get(Calendar.YEAR) ? "yyyy-MM-dd HH:mm"
                : then.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR) ? "MM-dd HH:mm" : "HH:mm";
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
