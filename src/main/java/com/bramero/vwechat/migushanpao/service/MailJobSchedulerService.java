/*
 * Runs as a scheduled Android job that fetches new mail for the configured account and trims the
 * local mail tables. onStartJob limits runs with a last_sync timestamp in the "mail" preferences
 * and reads the mail configuration. It then starts a worker thread, either a DatabaseCleaner or a
 * RecvMailJob. RecvMailJob finds the highest inbox UID already stored and asks the server for
 * every later UID through a listener. When the fetch completes, it stores and broadcasts the mails
 * through storeAndAnnounce, then starts a DatabaseCleaner. A job_failed counter in the same
 * preferences rises on receive errors, returns to zero on success, and is checked before each run
 * to decide whether to skip the server.
 */
package com.bramero.vwechat.migushanpao.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.mail.bean.EmailBean;
import com.bramero.vwechat.mail.bean.MailConfig;
import com.bramero.vwechat.mail.db.DraftboxModel;
import com.bramero.vwechat.mail.db.DraftboxModel_Table;
import com.bramero.vwechat.mail.db.InboxModel;
import com.bramero.vwechat.mail.db.InboxModel_Table;
import com.bramero.vwechat.mail.db.MailDatabase;
import com.bramero.vwechat.mail.db.OutboxModel;
import com.bramero.vwechat.mail.db.OutboxModel_Table;
import com.bramero.vwechat.mail.fragment.MailInboxFragment;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.netty.util.LogFileUtil;

import java.util.ArrayList;
import java.util.List;

import jodd.mail.ReceiveMailSession;
import jodd.mail.ReceivedEmail;

/**
 * Job 服务，当网络连接时，将在后台执行其操作。
 * Job作业中使用 {@link RecvMailJob} 进行邮箱文件的拉取。
 */

@TargetApi(21)
@NotProguard
public class MailJobSchedulerService extends JobService {
    /**
     * Action of the broadcast sent after new mail is stored. The "data" extra holds a JSON array
     * of EmailBean with uid, subject, sender, sent time and unread flag.
     */
    public static final String ACTION_NEW_MAIL =
            "com.bramero.mail.MailJobSchedulerService";

    /**
     * Row limit per table and per address enforced by DatabaseCleaner; rows beyond it are removed
     * starting from the smallest UID.
     */
    private static final int MAX_MAIL = 1000;


    /**
     * Fetches mail newer than anything the inbox table already holds for one account; both callers
     * run it on a new thread because it opens a network session.
     */
    private class RecvMailJob implements Runnable {
        private String host;
        private int port;
        private String username;
        private String password;
        private boolean useSsl;

        public RecvMailJob(String host, int port, String username, String password, boolean useSsl) {
            this.host = host;
            this.port = port;
            this.username = username;
            this.password = password;
            this.useSsl = useSsl;
        }

        @Override
        public void run() {

            try {
                long maxUid = 0;
                // Takes MAX(uid) over this account's inbox rows; for example, stored uids 17, 42
                // and 40 give 42, and the fetch below then asks for uid 43 onward.
                FlowCursor maxUidCursor = SQLite.select(Method.max(InboxModel_Table.uid))
                        .from(InboxModel.class)
                        .where(InboxModel_Table.addr.eq(username))
                        .query();
                if (maxUidCursor != null && maxUidCursor.moveToFirst()) {
                    maxUid = maxUidCursor.getLongOrDefault(0, 0L);
                }
                // MAX over no rows is NULL, which getLongOrDefault turns into 0, so nothing is
                // fetched until the inbox table holds at least one row with a nonzero uid for this
                // address.
                if (maxUid == 0) {
                    System.out.println("RecvMailJob, no max uid found in inbox");
                    LogFileUtil.getInstance().writeLog("RecvMailJob, no max uid found in inbox");
                    if (maxUidCursor != null) {
                        maxUidCursor.close();
                    }
                    return;
                }
                System.out.println("RecvMailJob, max uid in inbox is " + maxUid);
                LogFileUtil.getInstance().writeLog("RecvMailJob, max uid in inbox is " + maxUid);
                if (maxUid == 0) {
                    maxUidCursor.close();
                    return;
                }

                // Picks an SSL or a plain session from the account flag, passing host, port,
                // username and password in the same order to both factories.
                ReceiveMailSession receiveMailSession = this.useSsl ? ReceiveMailSession.createSSL(host, port, username, password)
                        : ReceiveMailSession.create(host, port, username, password);
                // upper bound is the largest possible IMAP UID
                receiveMailSession.receiveUID(maxUid + 1, 4294967295L,
                        null, true, true,
                        new ReceiveMailSession.MailRecvListener() {
                            // Headers collect here as they arrive and are handed on together only
                            // in onComplete; each run creates its own listener, so the list starts
                            // empty every time.
                            private List<ReceivedEmail> emails = new ArrayList<>();
                            @Override
                            public void onHeaderReceived(ReceivedEmail email) {
                                emails.add(email);
                            }

                            @Override
                            public void onPartReceived(ReceivedEmail email) {
                                System.out.println("RecvMailJob, onPartReceived");
                                LogFileUtil.getInstance().writeLog("RecvMailJob, onPartReceived");
                            }

                            @Override
                            public void onComplete() {
                                System.out.println("RecvMailJob, onComplete");
                                LogFileUtil.getInstance().writeLog("RecvMailJob, onComplete");
                                // A finished fetch sets job_failed back to 0, so only consecutive
                                // errors can reach the skip threshold checked by
                                // validateFailCount.
                                resetFailCount();
                                if (emails.isEmpty()) {
                                    System.out.println("RecvMailJob, no mail received");
                                    LogFileUtil.getInstance().writeLog("RecvMailJob, no mail received");
                                    return;
                                }
                                // Storing and broadcasting happen on this worker thread; the
                                // enclosing service instance supplies the Context the broadcast
                                // needs.
                                storeAndAnnounce(MailJobSchedulerService.this, username, emails);
                                System.out.println("RecvMailJob, count=" + emails.size() + ", send broadcast");
                                LogFileUtil.getInstance().writeLog("RecvMailJob, count=" + emails.size() + ", send broadcast");

                                // Trimming starts after the new rows are stored, so they count
                                // toward the MAX_MAIL limit.
                                new Thread(new DatabaseCleaner(username)).start();
                            }

                            @Override
                            public void onNoMail() {
                                System.out.println("RecvMailJob, onNoMail");
                                LogFileUtil.getInstance().writeLog("RecvMailJob, onNoMail");
                                resetFailCount();
                                new Thread(new DatabaseCleaner(username)).start();
                            }

                            @Override
                            public void onError(Throwable e) {
                                System.out.println("RecvMailJob, " + e.getMessage());
                                LogFileUtil.getInstance().writeLog("RecvMailJob, " + e.getMessage());
                                // Each error adds one to job_failed; errors one to three leave it
                                // at 3 or below, and after the fourth the next run skips the
                                // server once.
                                increaseFailCount();
                                // The cleaner runs on errors too, so table trimming does not
                                // depend on the server being reachable.
                                new Thread(new DatabaseCleaner(username)).start();
                            }
                        });
            } catch (Exception e) {
                // Exceptions from the UID query or the session setup are only printed and leave
                // job_failed unchanged; only onError raises it.
                e.printStackTrace();
            }
        }

    }

    /**
     * Makes the same decisions as onStartJob without JobParameters: returns false when no thread
     * was started (throttled, no config, no user name) and true when a cleaner or receiver thread
     * was started.
     */
    private boolean receive() {
        SharedPreferences preferences = getSharedPreferences("mail", MODE_PRIVATE);
        long lastSync = preferences.getLong("last_sync", 0);
        // Calls less than 300000 ms (5 minutes) after the last one are dropped; for example, a
        // last_sync 120000 ms ago returns false.
        if (System.currentTimeMillis() - lastSync < 5 * 60 * 1000) {
            return false;
        }
        preferences.edit().putLong("last_sync", System.currentTimeMillis()).apply();

        MailConfig config = MailConfigModel.getMailConfig();
        if (config == null) {
            return false;
        }
        // If the receive host, port or password is empty, no server session can be opened, so only
        // the local cleaner is started.
        if (config.getReceiveadderss().isEmpty() ||
                config.getReceiveport().isEmpty() ||
                MailConfigModel.getPassword().isEmpty()) {
            // mail server config is missing, start cleaning from local database
            String userName = MailConfigModel.getUserName();
            if (userName == null || userName.isEmpty()) {
                return false;
            }
            // start cleaning thread
            new Thread(new DatabaseCleaner(userName)).start();
            return true;
        }

        // After more than 3 failures only the cleaner runs, this time only.
        if (!validateFailCount()) {
            // Setting job_failed to zero limits the skip to one run: the next call reads 0 and
            // passes validateFailCount.
            resetFailCount();
            // failed too often, start cleaning from local database
            String userName = MailConfigModel.getUserName();
            if (userName == null || userName.isEmpty()) {
                return false;
            }
            // start cleaning thread
            new Thread(new DatabaseCleaner(userName)).start();
            return true;
        }
        // start receiving mails
        RecvMailJob recvMailJob = new RecvMailJob(
                config.getReceiveadderss(), Integer.parseInt(config.getReceiveport()),
                MailConfigModel.getUserName(), MailConfigModel.getPassword(),
                MailConfigModel.isReceiveSsl());
        // The fetch runs on its own thread, so true is returned before the fetch has finished or
        // failed.
        new Thread(recvMailJob).start();
        return true;
    }

    /**
     * Reads job_failed, adds one and writes it back with apply(), which saves asynchronously;
     * validateFailCount reads the same key.
     */
    private void increaseFailCount() {
        SharedPreferences preferences = getSharedPreferences("mail", MODE_PRIVATE);
        int failCount = preferences.getInt("job_failed", 0);
        failCount++;
        preferences.edit().putInt("job_failed", failCount).apply();
    }

    private void resetFailCount() {
        SharedPreferences preferences = getSharedPreferences("mail", MODE_PRIVATE);
        preferences.edit().putInt("job_failed", 0).apply();
    }

    /**
     * True while job_failed is 0 to 3; at 4 or more the caller skips the server for this run.
     */
    private boolean validateFailCount() {
        SharedPreferences preferences = getSharedPreferences("mail", MODE_PRIVATE);
        int failCount = preferences.getInt("job_failed", 0);
        return failCount <= 3;
    }

    /**
     * Cuts one address's rows in the inbox, outbox and draft tables down to MAX_MAIL each, using a
     * separate transaction per table on one writable MailDatabase handle.
     */
    private class DatabaseCleaner implements Runnable {

        private String address;

        private DatabaseCleaner(String address) {
            this.address = address;
        }

        /**
         * Reads the address's uids in ascending order, so the first diff rows are the smallest
         * uids; for example, 1003 rows give diff 3, and the first three uids are removed by one IN
         * delete.
         */
        private void cleanInbox(DatabaseWrapper db) {
            FlowCursor cursor = null;
            try {
                // Each normal exit calls db.setTransactionSuccessful() and the finally block always calls db.endTransaction(), so
                // these three calls must stay paired on every path.
                db.beginTransaction();
                cursor = SQLite.select(InboxModel_Table.uid)
                        .from(InboxModel.class)
                        .where(InboxModel_Table.addr.eq(address))
                        .orderBy(InboxModel_Table.uid, true)
                        .query();
                if (cursor == null) {
                    db.setTransactionSuccessful();
                    return;
                }
                if (!cursor.moveToFirst()) {
                    db.setTransactionSuccessful();
                    return;
                }
                // getCount on this cursor gives the address's row total, and diff is how many rows
                // exceed MAX_MAIL; for example, 1000 rows give 0 and nothing is deleted.
                int total = cursor.getCount();
                int diff = total - MAX_MAIL;
                System.out.println("DatabaseCleaner[inbox], count is " + total + ", diff is " + diff);
                LogFileUtil.getInstance().writeLog("DatabaseCleaner[inbox], count is " + total + ", diff is " + diff);
                if (diff <= 0) {
                    db.setTransactionSuccessful();
                    return;
                }
                // collect the oldest uids beyond the limit
                List<Long> toDeleteItems = new ArrayList<>();
                // The first uid comes from the row moveToFirst already selected; the loop then
                // steps through at most diff-1 more rows and stops early if the cursor runs out.
                toDeleteItems.add(cursor.getLongOrDefault(0, 0L));
                for (int i = 1; i < diff; ++i) {
                    if (!cursor.moveToNext()) {
                        break;
                    }
                    long uid = cursor.getLongOrDefault(0, 0L);
                    // A uid read as 0 (a null column) is not added to the list, so the IN set can
                    // hold fewer than diff values.
                    if (uid != 0) {
                        toDeleteItems.add(uid);
                    }
                }
                System.out.println("DatabaseCleaner[inbox], IN " + toDeleteItems);
                LogFileUtil.getInstance().writeLog("DatabaseCleaner[inbox], IN " + toDeleteItems);
                // The delete is also limited to this address, so rows of other accounts that share
                // a uid are kept.
                SQLite.delete(InboxModel.class)
                        .where(InboxModel_Table.addr.eq(address))
                        .and(InboxModel_Table.uid.in(toDeleteItems))
                        .execute();

                db.setTransactionSuccessful();

                System.out.println("DatabaseCleaner[inbox], deleted " + diff + " emails");
                LogFileUtil.getInstance().writeLog("DatabaseCleaner[inbox], deleted " + diff + " emails");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.endTransaction();
            }
        }

        /**
         * Uses the same steps as cleanInbox on the outbox table, with its own cursor and
         * transaction.
         */
        private void cleanOutbox(DatabaseWrapper db) {
            FlowCursor cursor = null;
            try {
                db.beginTransaction();
                cursor = SQLite.select(OutboxModel_Table.uid)
                        .from(OutboxModel.class)
                        .where(OutboxModel_Table.addr.eq(address))
                        .orderBy(OutboxModel_Table.uid, true)
                        .query();
                if (cursor == null) {
                    db.setTransactionSuccessful();
                    return;
                }
                if (!cursor.moveToFirst()) {
                    db.setTransactionSuccessful();
                    return;
                }
                int total = cursor.getCount();
                int diff = total - MAX_MAIL;
                System.out.println("DatabaseCleaner[outbox], count is " + total + ", diff is " + diff);
                LogFileUtil.getInstance().writeLog("DatabaseCleaner[outbox], count is " + total + ", diff is " + diff);
                if (diff <= 0) {
                    db.setTransactionSuccessful();
                    return;
                }
                // collect the oldest uids beyond the limit
                List<Long> toDeleteItems = new ArrayList<>();
                toDeleteItems.add(cursor.getLongOrDefault(0, 0L));
                for (int i = 1; i < diff; ++i) {
                    if (!cursor.moveToNext()) {
                        break;
                    }
                    long uid = cursor.getLongOrDefault(0, 0L);
                    if (uid != 0) {
                        toDeleteItems.add(uid);
                    }
                }
                System.out.println("DatabaseCleaner[outbox], IN " + toDeleteItems);
                LogFileUtil.getInstance().writeLog("DatabaseCleaner[outbox], IN " + toDeleteItems);
                SQLite.delete(OutboxModel.class)
                        .where(OutboxModel_Table.addr.eq(address))
                        .and(OutboxModel_Table.uid.in(toDeleteItems))
                        .execute();

                db.setTransactionSuccessful();

                System.out.println("DatabaseCleaner[outbox], deleted " + diff + " emails");
                LogFileUtil.getInstance().writeLog("DatabaseCleaner[outbox], deleted " + diff + " emails");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.endTransaction();
            }
        }

        /**
         * Uses the same steps as cleanInbox on the draft table, with its own cursor and
         * transaction.
         */
        private void cleanDraftbox(DatabaseWrapper db) {
            FlowCursor cursor = null;
            try {
                db.beginTransaction();
                cursor = SQLite.select(DraftboxModel_Table.uid)
                        .from(DraftboxModel.class)
                        .where(DraftboxModel_Table.addr.eq(address))
                        .orderBy(DraftboxModel_Table.uid, true)
                        .query();
                if (cursor == null) {
                    db.setTransactionSuccessful();
                    return;
                }
                if (!cursor.moveToFirst()) {
                    db.setTransactionSuccessful();
                    return;
                }
                int total = cursor.getCount();
                int diff = total - MAX_MAIL;
                System.out.println("DatabaseCleaner[draftbox], count is " + total + ", diff is " + diff);
                LogFileUtil.getInstance().writeLog("DatabaseCleaner[draftbox], count is " + total + ", diff is " + diff);
                if (diff <= 0) {
                    db.setTransactionSuccessful();
                    return;
                }
                // collect the oldest uids beyond the limit
                List<Long> toDeleteItems = new ArrayList<>();
                toDeleteItems.add(cursor.getLongOrDefault(0, 0L));
                for (int i = 1; i < diff; ++i) {
                    if (!cursor.moveToNext()) {
                        break;
                    }
                    long uid = cursor.getLongOrDefault(0, 0L);
                    if (uid != 0) {
                        toDeleteItems.add(uid);
                    }
                }
                System.out.println("DatabaseCleaner[draftbox], IN " + toDeleteItems);
                LogFileUtil.getInstance().writeLog("DatabaseCleaner[draftbox], IN " + toDeleteItems);
                SQLite.delete(DraftboxModel.class)
                        .where(DraftboxModel_Table.addr.eq(address))
                        .and(DraftboxModel_Table.uid.in(toDeleteItems))
                        .execute();

                db.setTransactionSuccessful();

                System.out.println("DatabaseCleaner[draftbox], deleted " + diff + " emails");
                LogFileUtil.getInstance().writeLog("DatabaseCleaner[draftbox], deleted " + diff + " emails");
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.endTransaction();
            }
        }

        @Override
        public void run() {
            // One writable handle serves all three cleaners, which run one after another on this
            // thread, so their transactions never overlap each other.
            DatabaseWrapper db = FlowManager.getWritableDatabase(MailDatabase.class);
            // clean inbox
            cleanInbox(db);

            // clean outbox
            cleanOutbox(db);

            // clean draftbox
            cleanDraftbox(db);
        }

    }

    /**
     * Called by JobScheduler. Every path calls jobFinished(params, true), which asks the system to
     * reschedule, and true is returned only when a worker thread was started. The job is reported
     * finished before those threads end.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        SharedPreferences preferences = getSharedPreferences("mail", MODE_PRIVATE);
        long lastSync = preferences.getLong("last_sync", 0);
        // Jobs that start less than 300000 ms after the last recorded run do no work and are only
        // rescheduled.
        if (System.currentTimeMillis() - lastSync < 5 * 60 * 1000) {
            jobFinished(params, true);
            return false;
        }
        // The timestamp is saved before the config checks, so a run that only cleans, or finds no
        // config, also blocks the next five minutes.
        preferences.edit().putLong("last_sync", System.currentTimeMillis()).apply();

        MailConfig config = MailConfigModel.getMailConfig();
        if (config == null) {
            jobFinished(params, true);
            return false;
        }
        if (config.getReceiveadderss().isEmpty() ||
                config.getReceiveport().isEmpty() ||
                MailConfigModel.getPassword().isEmpty()) {
            // mail server config is missing, start cleaning from local database
            String userName = MailConfigModel.getUserName();
            if (userName == null || userName.isEmpty()) {
                jobFinished(params, true);
                return false;
            }
            // start cleaning thread
            new Thread(new DatabaseCleaner(userName)).start();
            jobFinished(params, true);
            return true;
        }

        // With 4 or more recorded failures, this run only cleans the tables.
        if (!validateFailCount()) {
            // skip receiving this time only, the next job tries the server again
            resetFailCount();
            // failed too often, start cleaning from local database
            String userName = MailConfigModel.getUserName();
            if (userName == null || userName.isEmpty()) {
                jobFinished(params, true);
                return false;
            }
            // start cleaning thread
            new Thread(new DatabaseCleaner(userName)).start();
            jobFinished(params, true);
            return true;
        }
        // start receiving mails
        RecvMailJob recvMailJob = new RecvMailJob(
                config.getReceiveadderss(), Integer.parseInt(config.getReceiveport()),
                MailConfigModel.getUserName(), MailConfigModel.getPassword(),
                MailConfigModel.isReceiveSsl());
        new Thread(recvMailJob).start();
        jobFinished(params, true);
        return true;
    }

    /**
     * Returning false tells JobScheduler not to retry a stopped job; nothing here stops the worker
     * threads.
     */
    @Override
    public boolean onStopJob(JobParameters params) {

        return false;
    }

    /** Stores the fetched mails of the account and announces them as new mail (ACTION_NEW_MAIL). */
    public static void storeAndAnnounce(Context context, String username, List<ReceivedEmail> emails) {
        // Builds one EmailBean per mail in the order received, and Gson serializes the list into
        // the broadcast's "data" extra.
        List<EmailBean> result = new ArrayList<>();
        for (ReceivedEmail email : emails) {
            // Each mail is passed to persistEmail before the single broadcast is sent after the
            // loop.
            MailInboxFragment.persistEmail(email, username);
            EmailBean mail = new EmailBean();
            // The numeric uid becomes a string through concatenation; for example, 4321 gives
            // "4321".
            mail.setUid(email.getUid() + "");
            mail.setSubject(email.getSubject());
            mail.setFrom(email.getFrom().getEmail());
            // The notices skip mails sent before the last mail login.
            mail.setSentdata(String.valueOf(email.getSentDate() == null ? 0 : email.getSentDate().getTime()));
            // The unread flag is the inverse of the server's seen flag, and a mail with no sent
            // date gets "0" as its sent time.
            mail.setNews(!email.isSeen());
            result.add(mail);
        }
        Intent intent = new Intent(ACTION_NEW_MAIL);
        // Setting the package limits delivery to receivers inside this app.
        intent.setPackage(context.getPackageName());
        intent.putExtra("data", new Gson().toJson(result));
        context.sendBroadcast(intent);
    }
}
