/*
 * Fills the local tables for the configured account with mail headers from three server folders:
 * the inbox, "已发送" and "草稿箱". Each intent spawns one thread per folder. A thread gives up if its
 * table already holds a non-zero UID for the account, and otherwise fetches the newest 20 headers.
 * A batch that yields models is persisted, and its listener spawns a follow-up thread that pages
 * down to the 20 UIDs below the smallest UID seen. Per-folder counters on the service end each
 * chain after five runs, and per-folder minimum-UID fields carry the paging position between runs.
 */
package com.bramero.vwechat.migushanpao.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.R;
import com.bramero.vwechat.mail.bean.MailConfig;
import com.bramero.vwechat.mail.db.DraftboxModel;
import com.bramero.vwechat.mail.db.DraftboxModel_Table;
import com.bramero.vwechat.mail.db.InboxModel;
import com.bramero.vwechat.mail.db.InboxModel_Table;
import com.bramero.vwechat.mail.db.OutboxModel;
import com.bramero.vwechat.mail.db.OutboxModel_Table;
import com.bramero.vwechat.mail.fragment.MailDraftboxFragment;
import com.bramero.vwechat.mail.fragment.MailInboxFragment;
import com.bramero.vwechat.mail.fragment.MailOutboxFragment;
import com.bramero.vwechat.mail.model.MailConfigModel;

import java.util.ArrayList;
import java.util.List;

import jodd.mail.ReceiveMailSession;
import jodd.mail.ReceivedEmail;

/**
 * Description 邮件使用前初始化
 */
@NotProguard
public class MailInitService extends IntentService {
    /**
     * Batch size: the initial run asks for the last 20 messages, and each follow-up asks for a UID
     * range 20 wide.
     */
    private static final int NUM_LOAD = 20;
    /**
     * Runs started for the inbox during the life of this service object. Each run adds one before
     * any config or network check, so failed attempts also count, and a run that finds the count
     * at 5 returns at once. The same rule holds for outboxCount and draftboxCount.
     */
    private int inboxCount;
    private int outboxCount;
    private int draftboxCount;
    /**
     * 收件箱邮件的最小序列号
     */
    private long inboxMinUID = Integer.MAX_VALUE;
    /**
     * 发件箱邮件的最小序列号
     */
    private long outboxMinUID = Integer.MAX_VALUE;
    /**
     * 草稿箱邮件的最小序列号
     */
    private long draftboxMinUID = Integer.MAX_VALUE;

    /**
     * Android instantiates the service through this no-argument constructor; it only names the
     * IntentService worker thread.
     */
    public MailInitService() {
        this("MailInitService");
    }

    public MailInitService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Below API 26 the service is not put in the foreground at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // startForeground refuses a notification whose channel does not exist.
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The channel id is the package name, and the builder below uses the same id, so the
            // notification goes to this low-importance channel.
            notificationManager.createNotificationChannel(new NotificationChannel(getPackageName(), getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            Notification notification = new Notification.Builder(this, getPackageName())
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("")
                    .setAutoCancel(true).build();
            // Notification id 1; startForeground rejects an id of 0.
            startForeground(1, notification);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The three folders load in parallel on plain threads, so they keep running after
        // onHandleIntent returns and the IntentService stops itself. The threads share only the
        // service's counter and minimum-UID fields, one pair per folder.
        new Thread(new InboxInitialization(true)).start();
        new Thread(new OutboxInitialization(true)).start();
        new Thread(new DraftboxInitialization(true)).start();
    }

    /**
     * 初始化收件箱数据
     */
    private class InboxInitialization implements Runnable {
        /**
         * Connection settings are read again from MailConfigModel on every run rather than passed
         * from the previous batch, so a follow-up run sees the current configuration.
         */
        private String receiveAddress;
        private int receivePort;
        private String account;
        private String password;
        private boolean useSsl;
        /**
         * True for the run started by onHandleIntent, which checks the database and fetches the
         * newest headers. False for follow-up runs started from onComplete, which skip that check
         * and page by UID.
         */
        private boolean initialLoad;

        @Override
        public void run() {
            try {
                // 如初始化计数已超过阈值，则退出初始化
                if (inboxCount >= 5) {
                    System.out.println("MailInitialization, count is " + inboxCount);
                    return;
                }
                // The counter is raised before the config is read, so a run that stops for missing
                // settings still uses up one of the five.
                inboxCount += 1;

                // 获取邮箱配置信息
                MailConfig mailConfig = MailConfigModel.getMailConfig();
                if (mailConfig == null) {
                    System.out.println("MailInitialization, MailConfig is null");
                    return;
                }
                receiveAddress = mailConfig.getReceiveadderss();
                // A non-numeric port throws NumberFormatException, which the outer catch prints,
                // ending this run and its chain.
                receivePort = Integer.parseInt(mailConfig.getReceiveport());
                account = MailConfigModel.getUserName();
                password = MailConfigModel.getPassword();
                useSsl = MailConfigModel.isReceiveSsl();

                // A port of 0 or an empty host, user name or password counts as no bound account,
                // and the run ends without contacting the server.
                if (receiveAddress.isEmpty() || receivePort == 0 || account.isEmpty() || password.isEmpty()) {
                    System.out.println("MailInitialization, not binding email address");
                    return;
                }

                // Column 0 of the cursor holds the largest stored inbox UID for this account; any
                // value other than 0 means the inbox was loaded before.
                FlowCursor flowCursor = SQLite.select(Method.max(InboxModel_Table.uid))
                        .from(InboxModel.class)
                        .where(InboxModel_Table.addr.eq(account))
                        .query();

                // Only the initial run stops here. getLongOrDefault yields 0 when MAX is NULL
                // because no rows match, so an empty table falls through to the fetch.
                if (initialLoad && flowCursor != null && flowCursor.moveToFirst() && flowCursor.getLongOrDefault(0, 0L) != 0L) {
                    System.out.println("MailInitialization, data queried from database, stop init");
                    flowCursor.close();
                    return;
                }

                // The cursor is also closed on the fall-through path, since the early return above
                // closed it only on its own branch.
                if (flowCursor != null) {
                    flowCursor.close();
                }

                System.out.println("MailInitialization, start to receive inbox");

                // A new listener is built per run, so its emails list holds only this batch's
                // headers.
                ReceiveMailSession.MailRecvListener recvListener = new ReceiveMailSession.MailRecvListener() {
                    private List<ReceivedEmail> emails = new ArrayList<>();

                    @Override
                    public void onPartReceived(ReceivedEmail receivedEmail) {
                        System.out.println("MailInitialization, onPartReceived");
                    }

                    @Override
                    public void onHeaderReceived(ReceivedEmail receivedEmail) {
                        // inboxMinUID starts at Integer.MAX_VALUE, so the first header always
                        // lowers it; e.g. headers with UIDs 101..120 leave 101, and the next run
                        // requests 81 to 100.
                        if (receivedEmail.getUid() < inboxMinUID) {
                            inboxMinUID = receivedEmail.getUid();
                        }
                        emails.add(receivedEmail);
                    }

                    @Override
                    public void onNoMail() {
                        System.out.println("MailInitialization, onNoMail");
                    }

                    @Override
                    public void onComplete() {
                        System.out.println("MailInitialization, onComplete");

                        // An empty model list ends the chain here without persisting anything or
                        // starting a follow-up.
                        List<InboxModel> models = MailInboxFragment.toInboxModels(emails, account);
                        if (models.isEmpty()) {
                            System.out.println("MailInitialization, no mail received");
                            return;
                        }
                        MailInboxFragment.persistHeaders(models);

                        // Paging continues on a fresh thread with initialLoad false. The
                        // inboxCount check at the top of run is what ends this chain once it
                        // reaches 5.
                        new Thread(new InboxInitialization(false)).start();
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println("MailInitialization, " + e.getMessage());
                    }
                };

                ReceiveMailSession session;
                // The SSL flag only chooses between an SSL and a plain session; host, port and
                // credentials are the same either way.
                if (useSsl) {
                    session = ReceiveMailSession.createSSL(receiveAddress, receivePort, account, password);
                } else {
                    session = ReceiveMailSession.create(receiveAddress, receivePort, account, password);
                }

                if (initialLoad) {
                    // The inbox path selects no folder, unlike the other two chains; it fetches
                    // the last NUM_LOAD messages, with the listener receiving each header.
                    session.receiveLast(NUM_LOAD, 0, null, false, false, recvListener);
                } else {
                    // Requests UIDs from inboxMinUID - 20 up to inboxMinUID - 1, clamped to start
                    // at 1; e.g. a minimum of 101 gives 81..100, and a minimum of 12 gives 1..11.
                    session.receiveUID(Math.max(1, inboxMinUID - NUM_LOAD), inboxMinUID - 1, null, false, false, recvListener);
                }
            } catch (Exception e) {
                // Any failure, including connection errors and bad config, is only printed; the
                // run has already counted toward inboxCount.
                e.printStackTrace();
            }
        }

        /**
         * The flag is the only constructor input; all connection settings are read when run
         * executes.
         */
        private InboxInitialization(boolean initialLoad) {
            this.initialLoad = initialLoad;
        }
    }

    /**
     * 初始化发件箱数据
     */
    private class OutboxInitialization implements Runnable {
        private String receiveAddress;
        private int receivePort;
        private String account;
        private String password;
        private boolean useSsl;
        private boolean initialLoad;

        @Override
        public void run() {
            try {
                // Same five-run limit as the inbox, counted in outboxCount, which is independent
                // of the inbox and draft counters.
                if (outboxCount >= 5) {
                    System.out.println("MailInitialization, count is " + outboxCount);
                    return;
                }
                outboxCount += 1;

                MailConfig mailConfig = MailConfigModel.getMailConfig();
                if (mailConfig == null) {
                    System.out.println("MailInitialization, MailConfig is null");
                    return;
                }
                receiveAddress = mailConfig.getReceiveadderss();
                receivePort = Integer.parseInt(mailConfig.getReceiveport());
                account = MailConfigModel.getUserName();
                password = MailConfigModel.getPassword();
                useSsl = MailConfigModel.isReceiveSsl();

                if (receiveAddress.isEmpty() || receivePort == 0 || account.isEmpty() || password.isEmpty()) {
                    System.out.println("MailInitialization, not binding email address");
                    return;
                }

                // The sent-mail chain keeps its own table, counter and outboxMinUID, so its
                // progress never affects the inbox chain.
                FlowCursor flowCursor = SQLite.select(Method.max(OutboxModel_Table.uid))
                        .from(OutboxModel.class)
                        .where(OutboxModel_Table.addr.eq(account))
                        .query();
                // As for the inbox, a stored non-zero UID for this account stops only the initial
                // run; follow-ups always fetch.
                if (initialLoad && flowCursor != null && flowCursor.moveToFirst() && flowCursor.getLongOrDefault(0, 0L) != 0L) {
                    System.out.println("MailInitialization, data queried from database, stop init");
                    flowCursor.close();
                    return;
                }
                if (flowCursor != null) {
                    flowCursor.close();
                }

                System.out.println("MailInitialization, start to receive outbox");

                ReceiveMailSession.MailRecvListener recvListener = new ReceiveMailSession.MailRecvListener() {
                    private List<ReceivedEmail> emails = new ArrayList<>();

                    @Override
                    public void onPartReceived(ReceivedEmail receivedEmail) {
                        System.out.println("MailInitialization, onPartReceived");
                    }

                    @Override
                    public void onHeaderReceived(ReceivedEmail receivedEmail) {
                        // Only the lowest UID of the sent folder is tracked here, because IMAP
                        // UIDs are numbered per mailbox and cannot be compared across folders.
                        if (receivedEmail.getUid() < outboxMinUID) {
                            outboxMinUID = receivedEmail.getUid();
                        }
                        emails.add(receivedEmail);
                    }

                    @Override
                    public void onNoMail() {
                        System.out.println("MailInitialization, onNoMail");
                    }

                    @Override
                    public void onComplete() {
                        System.out.println("MailInitialization, onComplete");
                        // Conversion and storage go through static helpers on the outbox fragment,
                        // and an empty result ends this chain.
                        List<OutboxModel> models = MailOutboxFragment.toOutboxModels(emails, account);
                        if (models.isEmpty()) {
                            System.out.println("MailInitialization, no mail received");
                            return;
                        }
                        MailOutboxFragment.persistHeaders(models);

                        // The follow-up reuses outboxMinUID from this batch to pick the next lower
                        // window.
                        new Thread(new OutboxInitialization(false)).start();
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println("MailInitialization, " + e.getMessage());
                    }
                };

                ReceiveMailSession session;
                if (useSsl) {
                    session = ReceiveMailSession.createSSL(receiveAddress, receivePort, account, password);
                } else {
                    session = ReceiveMailSession.create(receiveAddress, receivePort, account, password);
                }

                if (initialLoad) {
                    // Both fetches on this path first select the server folder named "已发送", so the
                    // chain loads headers only if the server has a folder of exactly that name.
                    session.folder("已发送").receiveLast(NUM_LOAD, 0, null, false, false, recvListener);
                } else {
                    // Same window rule as the inbox, driven by outboxMinUID; e.g. a minimum of 45
                    // gives 25..44.
                    session.folder("已发送").receiveUID(Math.max(1, outboxMinUID - NUM_LOAD), outboxMinUID - 1, null, false, false, recvListener);
                }
            } catch (Exception e) {
                // Errors, including a missing folder, are printed and end this chain's run.
                e.printStackTrace();
            }
        }

        private OutboxInitialization(boolean initialLoad) {
            this.initialLoad = initialLoad;
        }
    }

    /**
     * 初始化草稿箱数据
     */
    private class DraftboxInitialization implements Runnable {
        private String receiveAddress;
        private int receivePort;
        private String account;
        private String password;
        private boolean useSsl;
        private boolean initialLoad;

        @Override
        public void run() {
            try {
                // Third independent chain, limited by draftboxCount and paged by draftboxMinUID.
                if (draftboxCount >= 5) {
                    System.out.println("MailInitialization, count is " + draftboxCount);
                    return;
                }
                draftboxCount += 1;

                MailConfig mailConfig = MailConfigModel.getMailConfig();
                if (mailConfig == null) {
                    System.out.println("MailInitialization, MailConfig is null");
                    return;
                }
                receiveAddress = mailConfig.getReceiveadderss();
                receivePort = Integer.parseInt(mailConfig.getReceiveport());
                account = MailConfigModel.getUserName();
                password = MailConfigModel.getPassword();
                useSsl = MailConfigModel.isReceiveSsl();

                if (receiveAddress.isEmpty() || receivePort == 0 || account.isEmpty() || password.isEmpty()) {
                    System.out.println("MailInitialization, not binding email address");
                    return;
                }

                FlowCursor flowCursor = SQLite.select(Method.max(DraftboxModel_Table.uid))
                        .from(DraftboxModel.class)
                        .where(DraftboxModel_Table.addr.eq(account))
                        .query();
                // A stored draft with a non-zero UID for this account means the initial fetch is
                // skipped.
                if (initialLoad && flowCursor != null && flowCursor.moveToFirst() && flowCursor.getLongOrDefault(0, 0L) != 0L) {
                    System.out.println("MailInitialization, data queried from database, stop init");
                    flowCursor.close();
                    return;
                }
                if (flowCursor != null) {
                    flowCursor.close();
                }

                System.out.println("MailInitialization, start to receive draftbox");

                ReceiveMailSession.MailRecvListener recvListener = new ReceiveMailSession.MailRecvListener() {
                    private List<ReceivedEmail> emails = new ArrayList<>();

                    @Override
                    public void onPartReceived(ReceivedEmail receivedEmail) {
                        System.out.println("MailInitialization, onPartReceived");
                    }

                    @Override
                    public void onHeaderReceived(ReceivedEmail receivedEmail) {
                        // The lowest draft UID seen across all batches so far becomes the upper
                        // bound of the next window.
                        if (receivedEmail.getUid() < draftboxMinUID) {
                            draftboxMinUID = receivedEmail.getUid();
                        }
                        emails.add(receivedEmail);
                    }

                    @Override
                    public void onNoMail() {
                        System.out.println("MailInitialization, onNoMail");
                    }

                    @Override
                    public void onComplete() {
                        System.out.println("MailInitialization, onComplete");
                        // An empty draft batch ends the chain; otherwise the headers are stored
                        // through the draft fragment's helpers.
                        List<DraftboxModel> models = MailDraftboxFragment.toDraftboxModels(emails, account);
                        if (models.isEmpty()) {
                            System.out.println("MailInitialization, no mail received");
                            return;
                        }
                        MailDraftboxFragment.persistHeaders(models);

                        // Continues paging on a new thread; draftboxCount ends the chain once it
                        // reaches 5.
                        new Thread(new DraftboxInitialization(false)).start();
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println("MailInitialization, " + e.getMessage());
                    }
                };

                ReceiveMailSession session;
                if (useSsl) {
                    session = ReceiveMailSession.createSSL(receiveAddress, receivePort, account, password);
                } else {
                    session = ReceiveMailSession.create(receiveAddress, receivePort, account, password);
                }

                if (initialLoad) {
                    // Both draft fetches select the server folder named "草稿箱" before receiving.
                    session.folder("草稿箱").receiveLast(NUM_LOAD, 0, null, false, false, recvListener);
                } else {
                    // Window below draftboxMinUID, clamped at 1; e.g. a minimum of 30 gives
                    // 10..29.
                    session.folder("草稿箱").receiveUID(Math.max(1, draftboxMinUID - NUM_LOAD), draftboxMinUID - 1, null, false, false, recvListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private DraftboxInitialization(boolean initialLoad) {
            this.initialLoad = initialLoad;
        }
    }
}
