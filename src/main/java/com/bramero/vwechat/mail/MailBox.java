/*
 * Reads messages from the "INBOX" folder through MailHelper, turns each into an EmailBean and
 * stores it with DatabaseService, reporting to the caller's Handler with what codes. The isLastest
 * flag picks the mode. Newest mode handles up to 30 results and sends a count in what 2. Older
 * mode handles up to 10 and sends what 4 with a boolean that is true only for a full 10. loadData
 * scans the message array from its end and broadcasts a reload intent when done, while
 * loadDataOriginal only asks MailHelper for a list and reports its size.
 */
package com.bramero.vwechat.mail;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.bramero.vwechat.mail.app.MyApplication;
import com.bramero.vwechat.mail.bean.EmailBean;
import com.bramero.vwechat.mail.db.DatabaseService;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.service.MailHelper;
import com.bramero.vwechat.mail.service.MailReceiver;
import com.bramero.vwechat.mail.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import javax.mail.MessagingException;

public class MailBox {

    /**
     * status is never changed in this class, so the case 0 branches always run.
     */
    private int status = 0;
    private String type = "INBOX";
    private Context context;
    private Handler handler;
    private List<MailReceiver> mailReceivers;
    private ArrayList<EmailBean> mailslist;
    private boolean isLastest;

    public MailBox(Context context, Handler handler, boolean isLastest) {
        this.isLastest = isLastest;
        this.context = context;
        this.handler = handler;
    }

    /**
     * Switches later loads from newest-mail mode to the older-page mode.
     */
    public void resetLastest() {
        isLastest = false;
    }

    public void setMailslist(ArrayList<EmailBean> mailslist) {
        this.mailslist = mailslist;
    }

    /**
     * A null list from getAllMail is reported as what 4 with true. Otherwise newest mode reports
     * the list size as what 2, and older mode reports what 4 with true only when at least 10 came
     * back; for example, 7 gives false.
     */
    public void loadDataOriginal() {
        mailReceivers = MailHelper.getInstance(context).getAllMail(
                type, isLastest);
        if (mailReceivers == null) {
            mailReceivers = new ArrayList<MailReceiver>();
            Message msg = new Message();
            msg.what = 4;
            msg.obj = true;
            handler.sendMessage(msg);
        } else {
            int count = 10;
            switch (status) {

                case 0:
            }
            if (isLastest) {
                Message msg = new Message();
                msg.obj = mailReceivers.size();
                msg.what = 2;
                handler.sendMessage(msg);
            } else {
                Message msg = new Message();
                msg.what = 4;
                if (mailReceivers.size() < count) {
                    msg.obj = false;
                } else {
                    msg.obj = true;
                }
                handler.sendMessage(msg);
            }

        }
    }

    public void loadData() {
        int countmails = 0;
        System.out.println("mails:connect");
        // A null array is treated as an empty folder, which skips the scan but still broadcasts
        // and reports zero.
        javax.mail.Message[] curMsgs = MailHelper.getInstance(context).getMailConnect(type, isLastest);
        if (curMsgs == null) {
            curMsgs = new javax.mail.Message[0];
        }
        int countMsg = curMsgs.length;
        int count = 10;
        if (countMsg == 0) {
            // nothing to scan, the result is still reported below
        } else {
            // at most the newest 200 messages are scanned
            int index = 0;
            // Indexes run from the newest down, at most 200 of them: with 250 messages the scan
            // covers 249 down to 50.
            if (countMsg >= 200) {
                index = countMsg - 200;
            }
            for (int i = countMsg - 1; i >= index; i--) {
                try {
                    mailReceivers = MailHelper.getInstance(context)
                            .getMailItemFast(curMsgs, isLastest, i, handler, countmails);
                } catch (javax.mail.MessagingException e) {
                    // In newest mode a fetch error sends what 1 and the scan goes on with an empty
                    // list. In older mode it sends what 5 and returns before the broadcast and the
                    // final report.
                    e.printStackTrace();
                    if (isLastest) {
                        mailReceivers = new ArrayList<MailReceiver>();
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(5);
                        return;
                    }

                }
                System.out.println("mails:" + i);
                // A null result ends the scan in newest mode; in older mode the index is skipped
                // without counting toward the page.
                if (mailReceivers == null) {
                    if (isLastest) {
                        System.out.println("mails: break;");
                        break;
                    }

                } else {

                    switch (status) {
                        case 0:
                            System.out.println("mails: getallmails");
                            if (isLastest) {
                                // Newest mode passes the running count as the insert position;
                                // older mode passes -1.
                                count = getAllMails(mailReceivers, countmails);
                            } else {
                                count = getAllMails(mailReceivers, -1);
                            }

                            break;
                        default:
                            break;
                    }

                    countmails++;
                    // The scan stops after 30 handled results in newest mode or 10 in older mode.
                    if (countmails >= (isLastest ? 30 : 10)) {
                        break;
                    }
                }
            }
        }
        System.out.println("103 reload");
        Intent intent = new Intent("com.bramero.vwechat.mail.constant.ACTION_RELOAD");
        context.sendBroadcast(intent);

        if (isLastest) {
            Message msg = new Message();
            msg.obj = countmails;
            msg.what = 2;
            handler.sendMessage(msg);
        } else {
            Message msg = new Message();
            msg.what = 4;
            // count is always 10 here because getAllMails returns nothing else, so older mode
            // reports true only when a full page of 10 was handled.
            if (countmails < count) {
                msg.obj = false;
            } else {
                msg.obj = true;
            }
            handler.sendMessage(msg);
        }
    }


    /**
     * Converts each receiver into an EmailBean and stores it, stopping as soon as the application
     * reports destroyed. Older mode skips mail already in the database, while newest mode stores
     * it again with needins false. needins never goes back to true within the call, so every later
     * receiver is also stored with false. Always returns 10; a null list sends what 1.
     */
    private int getAllMails(List<MailReceiver> mails, int inspos) {
        int count = 10;
        if (mails != null) {
            DatabaseService service = DatabaseService.getInstance();

            String Emailname = "";
            Emailname = MailConfigModel.getUserName();
            String MessageID = null;
            boolean needins = true;
            for (MailReceiver mailReceiver : mails) {
                if (MyApplication.getInstance().isDestory())
                    break;
                MessageID = null;
                try {
                    // The message ID is used as the key only when the receiver has no UID;
                    // otherwise it stays null and the UID identifies the mail. A failure reading
                    // it also leaves it null.
                    if (CommonUtils.isEmpty(mailReceiver.getUid())) {
                        MessageID = mailReceiver.getMessageID();
                    }
                } catch (MessagingException e2) {
                    e2.printStackTrace();
                }
                try {
                    if (service.queryExistsEmail(MessageID,
                            mailReceiver.getUid()) && !isLastest) {
                        // already stored, skip it
                    } else {
                        if (service.queryExistsEmail(MessageID,
                                mailReceiver.getUid()) && isLastest) {
                            needins = false;
                        }
                        EmailBean email = new EmailBean();
                        try {
                            email.setUid(mailReceiver.getUid());
                            email.setMessageID(MessageID);
                            email.setFrom(mailReceiver.getFrom());
                            email.setTo(mailReceiver.getMailAddress("TO"));
                            email.setCc(mailReceiver.getMailAddress("CC"));
                            email.setBcc(mailReceiver.getMailAddress("BCC"));
                            email.setSubject(mailReceiver.getSubject());
                            email.setSentdata(mailReceiver.getSentData());
                            email.setContent(mailReceiver.getMailContent());

                            if (!MyApplication.getInstance().isDestory()) {
                                email.setReplysign(mailReceiver.getReplySign());
                                email.setHtml(mailReceiver.isHtml());
                                email.setNews(mailReceiver.isNew());
                                email.setSize(mailReceiver.getSize());
                                email.setAttachments(mailReceiver
                                        .getAttachments());
                                email.setCharset(mailReceiver
                                        .getCharset());
                                email.setSizeList(mailReceiver
                                        .getSizeList());
                                service.insertEmailFast(Emailname, email, handler, inspos, needins);
                            } else {
                                break;
                            }
                        } catch (Exception e) {
                            // A failure while building or storing one mail is sent as what 7 with
                            // the exception, and the loop moves on to the next receiver.
                            e.printStackTrace();
                            Message msg = new Message();
                            msg.obj = e;
                            msg.what = 7;
                            handler.sendMessage(msg);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {
            handler.sendEmptyMessage(1);
        }
        return count;
    }
}
