/*
 * Loads mail message content in the background and merges the resulting callbacks into a few UI
 * notifications through a Handler. Content updates arrive at contentUpdateListener, wait in
 * pendingUpdates, and are flushed one second later as a batch. A thread fetches that batch from
 * the IMAP folder and hands each email to the three-thread taskPool, and each finished task
 * schedules a delayed refresh through emailUpdateListener. A deletion sync compares stored emails
 * with the server's uid set, and its cleanup message cancels any pending refresh.
 */
package com.bramero.vwechat.mail.model;

import android.os.Handler;
import android.os.Message;

import com.bramero.vwechat.mail.bean.EmailBaseBean;
import com.bramero.vwechat.mail.bean.EmailBean;
import com.bramero.vwechat.mail.bean.EmailMessage;
import com.bramero.vwechat.mail.db.DatabaseService;
import com.bramero.vwechat.mail.emailnotify.model.EmailNotifyUtilModel;
import com.bramero.vwechat.mail.service.MailReceiver;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.sun.mail.imap.IMAPFolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import javax.mail.FetchProfile;
import javax.mail.Folder;
import javax.mail.MessagingException;

public class ReceiveEmailServer {

    /**
     * Content updates waiting for the next flush; every access locks on the list itself because
     * worker threads add to it while the Handler thread drains it.
     */
    private final List<EmailMessage> pendingUpdates = new ArrayList<>();
    /**
     * Shared by all instances; at most three content tasks run at once and further submissions
     * queue.
     */
    final static ExecutorService taskPool = Executors.newFixedThreadPool(3);
    private IOnRefresh refreshListener;
    DatabaseService database;
    private Folder folder;
    String mailAccount = MailConfigModel.getUserName();

    Set<EmailBaseBean> pendingMessages;
    static FetchProfile headerProfile;

    private static FetchProfile contentProfile;

    /**
     * Polled by message 24: loading counts as finished when its completed task count reaches its
     * total task count.
     */
    private static final ThreadPoolExecutor contentPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(10);

    private IOnLoadSuccess loadSuccessListener;

    /**
     * When true, every content update also raises a new-mail notification for that single email.
     */
    private boolean notifyNewEmails = true;

    private boolean syncDeleted;
    /**
     * Server-side uids as decimal strings; syncDeletedEmails parses this set and then empties it.
     */
    private Set<String> deletedUids;

    IUpdateContentTask contentUpdateListener = new IUpdateContentTask() {

        @Override
        public void updateContent(EmailMessage emailMessage) {
            synchronized (pendingUpdates) {
                pendingUpdates.add(emailMessage);
            }
            // The first update starts a one-second window, and later updates in that window only
            // join pendingUpdates, so a burst of 50 updates yields one fetch.
            if (!handler.hasMessages(16)) {
                handler.sendEmptyMessageDelayed(16, 1000);
            }
            if (notifyNewEmails) {
                EmailNotifyUtilModel.getInstance().notifyNewEmails(Collections.singletonList(emailMessage.getEmailBean()));
            }
        }
    };

    IEmailUpdate emailUpdateListener = new IEmailUpdate() {
        @Override
        public void onEmailUpdate() {
            // A refresh is not queued when one is already pending, or when a cleanup (18) is
            // pending, since handling 18 removes queued refreshes.
            if (!handler.hasMessages(17)
                    && !handler.hasMessages(18)) {
                handler.sendEmptyMessageDelayed(17, 1000);
            }
        }
    };

    public ReceiveEmailServer() {
        // The profiles are static, so each construction rebuilds the same two profiles shared by
        // all instances: envelope, size and headers for headers, content info only for content.
        headerProfile = new FetchProfile();
        headerProfile.add(FetchProfile.Item.ENVELOPE);
        headerProfile.add(IMAPFolder.FetchProfileItem.SIZE);
        headerProfile.add(IMAPFolder.FetchProfileItem.HEADERS);
        contentProfile = new FetchProfile();
        contentProfile.add(FetchProfile.Item.CONTENT_INFO);
    }

    final void fetchContentPage(List<EmailMessage> fetchList) {
        LogFileUtil.getInstance().writeLog("getContentByPage");
        if (fetchList == null || fetchList.isEmpty()) {
            return;
        }
        // Copied before the thread starts so the caller may clear its list as soon as this
        // returns, as the Handler does.
        final List<EmailMessage> batch = new ArrayList<>();
        batch.addAll(fetchList);
        final Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                javax.mail.Message[] messages = new javax.mail.Message[batch.size()];
                int total = messages.length;

                for (int i = 0; i < total; i++) {
                    EmailMessage emailMessage = batch.get(i);
                    messages[i] = emailMessage.getMessage();
                }
                try {
                    LogFileUtil.getInstance().writeLog("getContentByPage fetch");
                    // One bulk fetch for the whole batch; if it throws, no email in the batch
                    // reaches updateEmailContent.
                    getFolder().fetch(messages, contentProfile);
                    LogFileUtil.getInstance().writeLog("getContentByPage fetch finish, save to db");
                    for (EmailMessage emailMessage : batch) {
                        updateEmailContent(emailMessage);
                    }
                    LogFileUtil.getInstance().writeLog("getContentByPage save to db finish");
                    batch.clear();
                } catch (Exception e) {
                    LogFileUtil.getInstance().logException(e);
                }

            }
        });
        task.start();
    }

    public Folder getFolder() {
        LogFileUtil.getInstance().writeLog("getFolder");
        // A closed folder is reopened read-only; if that fails, the error is only logged and the
        // closed folder is still returned. A null folder is returned as null.
        if (folder != null && !folder.isOpen()) {
            try {
                folder.open(Folder.READ_ONLY);
            } catch (MessagingException e) {
                LogFileUtil.getInstance().logException(e);
            }
        }
        LogFileUtil.getInstance().writeLog("getFolder finish");
        return folder;
    }

    private void notifyLoadSuccess() {
        if (loadSuccessListener != null) {
            loadSuccessListener.onLoadSuccess();
        }

        // The deletion sync runs only after load success has been reported, and only when
        // syncDeleted is set.
        if (syncDeleted) {
            syncDeletedEmails();
        }
    }

    private void notifyRefresh() {
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    private void syncDeletedEmails() {
        LogFileUtil.getInstance().writeLog("sync deleted emails");
        // lastUid ends as the smallest parsable server uid, so {"9","5","7"} gives 5; -1 means
        // none has been seen yet. Unparsable entries are logged and skipped.
        long lastUid = -1;
        List<Long> messages = null;
        try {
            if (deletedUids != null && !deletedUids.isEmpty()) {
                messages = new ArrayList<>();
                for (String emailUid : deletedUids) {
                    try {
                        long uidLong = Long.parseLong(emailUid);
                        messages.add(uidLong);
                        if (uidLong < lastUid || lastUid == -1) {
                            lastUid = uidLong;
                        }

                    } catch (NumberFormatException e) {
                        LogFileUtil.getInstance().logException(e);
                    }
                }
                // Emptied so the same uid set is not processed twice.
                deletedUids.clear();
            } else {
                return;
            }
        } catch (Exception e) {
            return;
        }

        final List<Long> finalMessages = messages;
        final long finalLastUid = lastUid;
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                List<EmailBean> list = database.getEmailList();
                // newest uid first; unparsable uids count as 0
                Collections.sort(list, new Comparator<EmailBean>() {
                    @Override
                    public int compare(EmailBean lhs, EmailBean rhs) {
                        Long uid;
                        Long rid;
                        try {
                            uid = Long.valueOf(lhs.getUid());
                        } catch (NumberFormatException e) {
                            uid = 0L;
                        }

                        try {
                            rid = Long.valueOf(rhs.getUid());
                        } catch (NumberFormatException e) {
                            rid = 0L;
                        }

                        return rid.compareTo(uid);
                    }
                });
                // Walking from the newest stored email, an email is deleted when its uid is at or
                // above the smallest server uid and absent from the server set; older ones are
                // kept. Example: server {5,7,9} and stored 10,9,8,7,6,5,4 delete 10, 8 and 6, and
                // the walk stops at 4.
                if (syncDeleted && !list.isEmpty()) {
                    List<EmailBean> deleted = new ArrayList<>();
                    // A stored uid that does not parse throws out of the loop before any delete
                    // call, so that pass deletes nothing.
                    try {
                        for (EmailBean emailBean : list) {
                            long emailUid = Long.parseLong(emailBean.getUid());
                            if (emailUid < finalLastUid) {
                                break;
                            }
                            if (!finalMessages.contains(emailUid)) {
                                deleted.add(emailBean);
                            }
                        }
                        if (!deleted.isEmpty()) {
                            database.deleteEmailList(mailAccount, deleted);
                            // Reports through cleanupListener, which schedules message 18 rather
                            // than a refresh.
                            cleanupListener.onEmailUpdate();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                LogFileUtil.getInstance().writeLog("sync deleted emails finish");
            }
        });
        thread.start();
    }

    /**
     * Handler that batches notifications posted from worker threads.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler is bound to the Looper of the constructing thread, so every
            // case runs there one at a time. 16 flushes content updates, 17 refreshes, 18 cancels
            // pending refreshes, and 24 polls contentPool.
            switch (msg.what) {
                case 17:
                    removeMessages(17);
                    notifyRefresh();
                    break;

                case 16:
                    // Drops duplicate flush messages queued in the meantime, so one flush handles
                    // everything pending.
                    removeMessages(16);

                    synchronized (pendingUpdates) {
                        // fetchContentPage copies the list before returning, so clearing it
                        // afterwards leaves the batch intact.
                        fetchContentPage(pendingUpdates);
                        pendingUpdates.clear();
                    }
                    break;

                case 18:
                    // Cancels any queued refresh; while 18 was pending, emailUpdateListener queued
                    // no new ones.
                    removeMessages(17);
                    removeMessages(18);
                    break;
                case 24:
                    removeMessages(24);
                    LogFileUtil.getInstance().writeLog("getTaskCount=" + contentPool.getTaskCount() + " getCompletedTaskCount=" + contentPool.getCompletedTaskCount());
                    System.err.println("getTaskCount=" + contentPool.getTaskCount() + " getCompletedTaskCount=" + contentPool.getCompletedTaskCount());
                    // Polls every second until every task submitted to contentPool has completed,
                    // then reports load success.
                    if (contentPool.getTaskCount() == contentPool.getCompletedTaskCount()) {
                        notifyLoadSuccess();
                    } else {
                        sendEmptyMessageDelayed(24, 1000);
                    }
                    break;
            }
        }
    };

    private void updateEmailContent(EmailMessage message) {
        try {
            LogFileUtil.getInstance().writeLog("updateEmailContent");
            MailReceiver receiver = new MailReceiver(message.getMessage());
            receiver.setUid(message.getUid());
            // Parsing and saving run on taskPool, and the task reports through
            // emailUpdateListener, which leads to a delayed refresh.
            taskPool.submit(new ReceiveEmailContentTask(database, receiver, mailAccount, message.getEmailBean(), emailUpdateListener));
        } catch (Exception e) {
            LogFileUtil.getInstance().logException(e);
        }
    }

    IEmailUpdate cleanupListener = new IEmailUpdate() {
        @Override
        public void onEmailUpdate() {
            // Merges cleanup reports arriving within 200 ms into one message 18.
            if (!handler.hasMessages(18)) {
                handler.sendEmptyMessageDelayed(18, 200);
            }
        }
    };
}
