/*
 * Shows one mail account's inbox as a RecyclerView list backed by a local DBFlow table of
 * InboxModel rows, and fetches newer or older messages from the mail server through
 * ReceiveMailSession. onCreateView validates the fragment arguments, builds the list and its
 * adapter, and queues initData on a single-thread executor. initData shows the stored rows and
 * then asks the server for every uid above the stored maximum; pull-to-refresh repeats that fetch,
 * and the footer row starts loadMore, which reads older stored rows and then walks uid windows
 * below the lowest one. Fetched headers are merged into the adapter and stored by persistHeaders,
 * while the static helpers store full bodies and attachment files under per-account paths. Two
 * AtomicBooleans keep refresh and load-more from overlapping, and a host activity implementing
 * OnRefreshEvent receives start and status callbacks on the UI thread.
 */
package com.bramero.vwechat.mail.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.CursorWrapper;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.mail.MailContentActivity;
import com.bramero.vwechat.mail.db.InboxModel;
import com.bramero.vwechat.mail.db.InboxModel_Table;
import com.bramero.vwechat.mail.db.MailDatabase;
import com.bramero.vwechat.mail.newmail.view.impl.MailMainActivity;
import com.bramero.vwechat.mail.refresh.RecyclerRefreshLayout;
import com.bramero.vwechat.mail.refresh.ResistanceDragDistanceConvert;
import com.bramero.vwechat.mail.utils.RoyaUtils;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.contact.RecyclerViewDivider;
import com.bramero.vwechat.util.Toast;
import com.rennodor.utils.NetworkUtils;
import com.bramero.vwechat.util.Nulls;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.mail.AuthenticationFailedException;
import javax.mail.Flags;
import javax.mail.MessagingException;

import jodd.mail.EmailAddress;
import jodd.mail.EmailAttachment;
import jodd.mail.EmailMessage;
import jodd.mail.ReceiveMailSession;
import jodd.mail.ReceivedEmail;
import jodd.util.StringUtil;

/**
 * Implements the refresh layout's listener so that a pull gesture lands in onRefresh. The server
 * settings are read from the fragment arguments in onCreateView, and the view is built only when
 * host, port, address and password are all present.
 */
public class MailInboxFragment extends Fragment implements RecyclerRefreshLayout.OnRefreshListener {

    /**
     * CSS that is put into <head> only for oversized bodies written to a file by persistEmail; it
     * scales images to the page width and adds body margins.
     */
    static String bodyStyleTag = "<style type='text/css'> img {width:100%;height:auto;} body {margin-right:15px;margin-left:15px;margin-top:15px;word-wrap:break-word;}</style>";
    /**
     * Viewport and UTF-8 content-type declarations plus image and blockquote styling, inserted
     * directly after "<head>" together with bodyStyleTag when a large body is written to a file.
     */
    static String metaHeadTag = "<meta name='viewport' content='width=device-width, initial-scale=1, minimum-scale=1, maximum-scale=1, user-scalable=no'><meta name='content-type' content='text/html; charset=utf-8'><meta http-equlv='content-type' content='text/html; charset=utf-8'><style>img{max-width:100%;max-height:100%;width:auto !important;height:auto !important;}blockquote {display: block;-webkit-margin-before: 0em;-webkit-margin-after: 0em;-webkit-margin-start: 0px;-webkit-margin-end: 0px;margin:0px !important;}</style>";
    /**
     * Script inserted before "</head>" for large bodies: on load it gives every table's parent
     * full width and horizontal scrolling, so wide tables scroll instead of stretching the page.
     */
    static String scriptTag = "<script type='text/javascript'>window.onload=function(){Array.prototype.slice.call(document.getElementsByTagName('table')).forEach(function(e) {e.parentNode.style.width='100%';e.parentNode.style.overflowX='auto';})}</script>";

    /**
     * Request code passed to MailContentActivity.startForResult and checked again in
     * onActivityResult to know that the result comes from the detail screen.
     */
    private static final int REQ_MSG_DETAIL = 4;
    /**
     * Page size for three things: messages fetched by loadLast on an empty database, stored rows
     * read per loadMore, and the width of each uid window below the lowest known uid (lowest uid
     * 100 gives the window 85..99).
     */
    private static final int LOAD_COUNT = 15;
    /**
     * View types for getItemViewType; the load-more footer has no model of its own and is
     * represented by a null entry at the end of the adapter's data.
     */
    private static final int LOAD_MORE_ITEM_TYPE = 1;
    private static final int NORMAL_ITEM_TYPE = 0;

    /**
     * Footer states read by onBindViewHolder to pick the footer's text; setLoadMoreState stores
     * the current one.
     */
    private static final int LOAD_MORE_STATE_END = 0;
    private static final int LOAD_MORE_STATE_LOADING = 1;
    private static final int LOAD_MORE_STATE_NONE = 2;

    private RecyclerRefreshLayout refreshLayout;
    private MailboxAdapter adapter;
    /**
     * Single-thread pool that runs initData, the refresh query, loadMore and mark-as-read updates
     * one after another. onPause shuts it down and nulls it, and onResume, onRefresh or loadMore
     * build a new one.
     */
    private ExecutorService executor;
    /**
     * True while loadMore's chain of loadUidRange calls is walking older uid windows; a footer
     * click then only shows the loading state instead of starting another loadMore. Cleared when
     * the chain stops and in onPause.
     */
    private boolean loopLoading;
    /**
     * Rejected tasks, for example ones handed to a pool that has been shut down, are dropped with
     * a log line instead of an exception reaching the caller.
     */
    private RejectedExecutionHandler rejectHandler = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable runnable, ThreadPoolExecutor threadPoolExecutor) {
            System.out.println("[inbox]task submit, but rejected");
            LogFileUtil.getInstance().writeLog("[inbox]task submit, but rejected");
        }
    };
    /**
     * Set when initData or onRefresh starts a fetch and cleared by each of its end paths; while
     * set, a second refresh returns at once. onResume clears it so a fetch cut off by onPause
     * cannot block later ones.
     */
    private AtomicBoolean refreshing = new AtomicBoolean(false);
    /**
     * Same gate for loadMore; cleared by the load-more end paths in loadMore and loadUidRange and
     * by onResume.
     */
    private AtomicBoolean loadingMore = new AtomicBoolean(false);

    /**
     * Turns a fetch failure into the status code passed to onRefreshStatus. The timeout check runs
     * first, so an authentication failure whose message mentions "timeout" still gives 3.
     * Otherwise AuthenticationFailedException gives 1, any other MessagingException 2, any other
     * Exception -1, and a null cause or a Throwable that is not an Exception gives 0.
     */
    private int classifyError(Throwable throwable) {
        if (throwable == null) {
            return 0;
        }

        String message = throwable.getMessage();
        if (message != null && message.toLowerCase().contains("timeout")) {
            return 3;
        }

        if (throwable instanceof AuthenticationFailedException) {
            return 1;
        } else if (throwable instanceof MessagingException) {
            return 2;
        } else if (throwable instanceof Exception) {
            return -1;
        }
        return 0;
    }

    /**
     * Returns true without checking when the fragment is detached, so callers go on as if online.
     * The toast is posted to the UI thread because this is also called from executor threads, for
     * example inside initData.
     */
    private boolean checkNetworkConnected() {
        Activity activity = getActivity();
        if (activity == null) {
            return true;
        }

        boolean connected = NetworkUtils.isConnected(activity);
        if (!connected) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "无网络连接，请稍后再试", 0).show();
                }
            });
        }

        return connected;
    }

    /**
     * Copies only header-level fields; body, MIME and attachments stay unset until persistEmail
     * fills them. Missing dates become 0, and the flags become ints: hasAttachment 1 or 0, and
     * unread as the inverse of the seen flag (a seen message gets unread 0).
     */
    public static InboxModel toInboxModel(ReceivedEmail email, String account) {
        if (email == null) {
            return null;
        }

        InboxModel domainModel = new InboxModel();
        domainModel.headers = email.getAllHeaders();
        domainModel.addr = account;
        domainModel.uid = email.getUid();

        domainModel.fromAddr = email.getFrom();
        domainModel.toAddrs = email.getTo();
        domainModel.ccAddrs = email.getCc();
        domainModel.bccAddrs = email.getBcc();

        domainModel.size = email.getSize();
        domainModel.subject = email.getSubject();
        domainModel.sendTime = (email.getSentDate() == null ? 0 : email.getSentDate().getTime());
        domainModel.recvTime = (email.getReceiveDate() == null ? 0 : email.getReceiveDate().getTime());
        domainModel.hasAttachment = (email.hasAttachment() ? 1 : 0);
        domainModel.unread = (email.isSeen() ? 0 : 1);
        return domainModel;
    }

    /**
     * Returns a new empty list for null or empty input, never null, so callers can call size() on
     * the result directly; null entries in the input are skipped by toInboxModel returning null
     * for them.
     */
    public static List<InboxModel> toInboxModels(List<ReceivedEmail> emails, String account) {
        if (emails == null || emails.isEmpty()) {
            return new ArrayList<>();
        }

        List<InboxModel> inboxList = new ArrayList<>(emails.size());
        for (ReceivedEmail e : emails) {
            InboxModel i = toInboxModel(e, account);
            if (i != null) {
                inboxList.add(i);
            }
        }
        return inboxList;
    }

    /**
     * Removes one message for an account, first from the local table and then on the server. A uid
     * of 0 means no message and returns before anything is touched. The callback's onDeleted fires
     * on each of the server call's three end states (complete, error, no mail), so the caller
     * learns only that the call ended.
     */
    public static void deleteEmail(long uid, String host, int port, String account, String pass, boolean useSsl, final OnDeleteEvent callback) {
        if (uid == 0) {
            return;
        }

        // The local row is deleted before the server settings are checked, so the message leaves
        // the list even when the settings are missing or the server call later fails.
        SQLite.delete(InboxModel.class)
                .where(InboxModel_Table.addr.eq(account))
                .and(InboxModel_Table.uid.eq(uid))
                .execute();
        System.out.println("[inbox]email " + uid + " deleted from database");
        LogFileUtil.getInstance().writeLog("[inbox]email " + uid + " deleted from database");

        // Without complete server settings only the local deletion happens, and the callback is
        // not called.
        if (host == null || host.isEmpty() || port == 0 || account == null || account.isEmpty() || pass == null || pass.isEmpty()) {
            return;
        }

        ReceiveMailSession session;
        if (useSsl) {
            session = ReceiveMailSession.createSSL(host, port, account, pass);
        } else {
            session = ReceiveMailSession.create(host, port, account, pass);
        }

        // The server side is requested by fetching this single uid with the SEEN and DELETED flags
        // handed to receiveUID; nothing of the fetched message is kept.
        Flags flags = new Flags();
        flags.add(Flags.Flag.SEEN);
        flags.add(Flags.Flag.DELETED);
        session.receiveUID(uid, flags, false, false, new ReceiveMailSession.MailRecvListener() {

            @Override
            public void onComplete() {
                System.out.println("[inbox]onComplete");
                LogFileUtil.getInstance().writeLog("[inbox]onComplete");
                if (callback != null) {
                    callback.onDeleted();
                }
            }

            @Override
            public void onError(Throwable cause) {
                System.out.println("[inbox]onError: " + cause.getMessage());
                LogFileUtil.getInstance().writeLog("[inbox]onError: " + cause.getMessage());
                if (callback != null) {
                    callback.onDeleted();
                }
            }

            @Override
            public void onNoMail() {
                System.out.println("[inbox]onNoMail");
                LogFileUtil.getInstance().writeLog("[inbox]onNoMail");
                if (callback != null) {
                    callback.onDeleted();
                }
            }

            @Override
            public void onPartReceived(ReceivedEmail part) {
                System.out.println("[inbox]onPartReceived");
                LogFileUtil.getInstance().writeLog("[inbox]onPartReceived");
            }

            @Override
            public void onHeaderReceived(ReceivedEmail base) {

            }
        });
    }

    /**
     * Logs the uids of a list separated by commas, with <NULL> for the footer entry; setData and
     * addData call it before and after they change the adapter's data.
     */
    private void dumpList(List<InboxModel> list) {
        StringBuilder sb = new StringBuilder();
        for (InboxModel m : list) {
            if (m == null) {
                sb.append("<NULL>");
                sb.append(",");
            } else {
                sb.append(m.uid);
                sb.append(",");
            }
        }
        System.out.println("[inbox]dump, " + sb.toString());
        LogFileUtil.getInstance().writeLog("[inbox]dump, " + sb.toString());
    }

    /**
     * Runs on the executor, queued by onCreateView. It shows the stored rows first, and when
     * online asks the server for every uid above the stored maximum; an empty database instead
     * fetches the newest LOAD_COUNT messages. Each path that does not start a fetch clears
     * refreshing and reports status 0 itself, and each fetch's listener does so when it ends.
     */
    private void initData() {
        if (refreshing.get()) {
            System.out.println("[inbox]initData, already refreshing");
            LogFileUtil.getInstance().writeLog("[inbox]initData, already refreshing");
            return;
        }

        System.out.println("[inbox]initData");
        LogFileUtil.getInstance().writeLog("[inbox]initData");
        refreshing.set(true);
        notifyRefreshStart();
        // Selects every column except headers, content and attachments, so list rows carry no
        // body; DBFlow's orderBy with false sorts by uid descending.
        List<InboxModel> data = SQLite.select(InboxModel_Table._id,
                InboxModel_Table.addr,
                InboxModel_Table.uid,
                InboxModel_Table.from_addr,
                InboxModel_Table.to_addrs,
                InboxModel_Table.cc_addrs,
                InboxModel_Table.bcc_addrs,
                InboxModel_Table.size,
                InboxModel_Table.subject,
                InboxModel_Table.send_time,
                InboxModel_Table.recv_time,
                InboxModel_Table.has_attachment,
                InboxModel_Table.mime,
                InboxModel_Table.unread)
                .from(InboxModel.class)
                .where(InboxModel_Table.addr.eq(mailAddr))
                .orderBy(InboxModel_Table.uid, false)
                .queryList();
        System.out.println("[inbox]initData, load " + data.size() + " results from database");
        LogFileUtil.getInstance().writeLog("[inbox]initData, load " + data.size() + " results from database");
        // Empty database: when online loadLast fetches the newest messages and clears refreshing
        // when it ends; when offline the refresh ends here with status 0.
        if (data.isEmpty()) {
            if (checkNetworkConnected()) {
                loadLast(LOAD_COUNT, 0);
            } else {
                refreshing.set(false);
                notifyRefreshComplete(0);
            }
            return;
        }

        InboxModel emptyM;
        emptyM = new InboxModel();
        emptyM._id = 0;
        data.add(emptyM);
        emptyM = new InboxModel();
        emptyM.uid = 0;
        data.add(emptyM);
        emptyM = new InboxModel();
        emptyM.subject = "";
        data.add(emptyM);

        // Drops any row that is null, has a zero _id or uid, or whose subject or account is empty
        // as judged by Nulls.empty, so only complete rows reach the adapter; count is the number
        // dropped and is only logged.
        int count = 0;
        for (Iterator<InboxModel> iterator = data.iterator(); iterator.hasNext(); ) {
            InboxModel i = iterator.next();
            try {
                if (i == null || i._id == 0 || i.uid == 0 || Nulls.empty(i.subject) || Nulls.empty(i.addr)) {
                    iterator.remove();
                    ++count;
                }
            } catch (Exception e) {
                // ignore
            }
        }
        System.out.println("[inbox]initData, load " + count + " empty data");
        LogFileUtil.getInstance().writeLog("[inbox]initData, load " + count + " empty data");

        // Stored rows are shown before any network work, so the list is filled even when offline;
        // offline ends the refresh right after this.
        adapter.setData(data);
        if (!checkNetworkConnected()) {
            refreshing.set(false);
            notifyRefreshComplete(0);
            return;
        }

        FlowCursor cursor = null;
        try {
            // New mail is whatever lies above the largest stored uid for this account. With a
            // stored maximum of 120 the call below becomes loadUidRange(121, 4294967295, false);
            // 4294967295 is the largest unsigned 32-bit value, so the range is open-ended upward.
            cursor = SQLite.select(Method.max(InboxModel_Table.uid))
                    .from(InboxModel.class)
                    .where(InboxModel_Table.addr.eq(mailAddr))
                    .query();

            // No result row means no max could be read; getLongOrDefault below also turns a NULL
            // max into 0, and both cases end the refresh with status 0.
            if (cursor == null || !cursor.moveToFirst()) {
                System.out.println("[inbox]initData, no max uid found in database");
                LogFileUtil.getInstance().writeLog("[inbox]initData, no max uid found in database");
                refreshing.set(false);
                notifyRefreshComplete(0);
                return;
            }

            long maxUid = cursor.getLongOrDefault(0, 0);
            if (maxUid == 0) {
                System.out.println("[inbox]initData, no max uid found in database");
                LogFileUtil.getInstance().writeLog("[inbox]initData, no max uid found in database");
                refreshing.set(false);
                notifyRefreshComplete(0);
                return;
            }

            System.out.println("[inbox]initData, max uid in database is " + maxUid);
            LogFileUtil.getInstance().writeLog("[inbox]initData, max uid in database is " + maxUid);
            // refreshing stays set here on purpose: loadUidRange's listener clears it when the
            // fetch completes, fails or finds no mail.
            loadUidRange(maxUid + 1, 4294967295L, false);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            refreshing.set(false);
            notifyRefreshComplete(0);
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Fetches the headers of the last count messages with a new session built from the fragment's
     * server fields. Headers arrive one by one in onHeaderReceived, are collected in the
     * listener's own list, and are converted, shown and stored only in onComplete. Every end path
     * clears refreshing and reports a status.
     */
    private void loadLast(int count, int start) {
        System.out.println("[inbox]loadLast");
        LogFileUtil.getInstance().writeLog("[inbox]loadLast");
        ReceiveMailSession session;
        if (useSsl) {
            session = ReceiveMailSession.createSSL(mailHost, mailPort, mailAddr, mailPassword);
        } else {
            session = ReceiveMailSession.create(mailHost, mailPort, mailAddr, mailPassword);
        }

        session.receiveLast(count, start, null, false, false, new ReceiveMailSession.MailRecvListener() {
            // Each call creates its own listener, so headers from two concurrent fetches never
            // land in the same list.
            private List<ReceivedEmail> emails = new ArrayList<>();

            @Override
            public void onComplete() {
                System.out.println("[inbox]onComplete");
                LogFileUtil.getInstance().writeLog("[inbox]onComplete");
                List<InboxModel> list = toInboxModels(emails, mailAddr);
                if (list.size() > 0) {
                    // addData merges the rows into the sorted adapter list; persistHeaders then
                    // inserts the ones not yet stored, on its own thread, and only logs when the
                    // list is empty.
                    adapter.addData(list);
                }

                persistHeaders(list);
                refreshing.set(false);
                notifyRefreshComplete(0);
            }

            @Override
            public void onError(Throwable cause) {
                System.out.println("[inbox]onError: " + cause.getMessage());
                LogFileUtil.getInstance().writeLog("[inbox]onError: " + cause.getMessage());
                emails.clear();
                refreshing.set(false);
                // Failures report the code from classifyError; a mailbox with no mail reports 0
                // like a success.
                notifyRefreshComplete(classifyError(cause));
            }

            @Override
            public void onNoMail() {
                System.out.println("[inbox]onNoMail");
                LogFileUtil.getInstance().writeLog("[inbox]onNoMail");
                emails.clear();
                refreshing.set(false);
                notifyRefreshComplete(0);
            }

            @Override
            public void onPartReceived(ReceivedEmail part) {
                System.out.println("[inbox]onPartReceived");
                LogFileUtil.getInstance().writeLog("[inbox]onPartReceived");
            }

            @Override
            public void onHeaderReceived(ReceivedEmail base) {
                emails.add(base);
            }
        });
    }

    /**
     * Fetches headers for the uid range startUid..endUid. With loadOlder false it is the refresh
     * path: it ends by clearing refreshing and reporting a status. With loadOlder true it is one
     * step of loadMore's chain: it clears loadingMore, resets the footer, and queues the next
     * lower window on the executor until no older uid remains.
     */
    private void loadUidRange(final long startUid, final long endUid, final boolean loadOlder) {
        System.out.println("[inbox]loadUidRange " + startUid + "~" + endUid);
        LogFileUtil.getInstance().writeLog("[inbox]loadUidRange " + startUid + "~" + endUid);
        ReceiveMailSession session;
        if (useSsl) {
            session = ReceiveMailSession.createSSL(mailHost, mailPort, mailAddr, mailPassword);
        } else {
            session = ReceiveMailSession.create(mailHost, mailPort, mailAddr, mailPassword);
        }

        session.receiveUID(startUid, endUid, null, false, false, new ReceiveMailSession.MailRecvListener() {

            private List<ReceivedEmail> emails = new ArrayList<>();
            // Lowest uid among this call's headers, kept by onHeaderReceived; 0 means no header
            // arrived yet.
            private long minUid;

            @Override
            public void onComplete() {
                System.out.println("[inbox]onComplete");
                LogFileUtil.getInstance().writeLog("[inbox]onComplete");
                List<InboxModel> list = toInboxModels(emails, mailAddr);
                if (list.size() > 0) {
                    adapter.addData(list);
                }
                persistHeaders(list);

                if (loadOlder) {
                    loadingMore.set(false);
                    adapter.setLoadMoreState(LOAD_MORE_STATE_END);
                    notifyRefreshComplete(0);

                    // The chain stops when the lowest uid is 1 or below, since no older uid can
                    // exist; minUid 0, meaning the window returned no header, stops it too.
                    if (minUid <= 1) {
                        loopLoading = false;
                        return;
                    }
                    // Next window is the LOAD_COUNT uids below the lowest one seen. With minUid 40
                    // it is 25..39; with minUid 10 the start of -5 is clamped to 0, giving 0..9.
                    long start = minUid - LOAD_COUNT;
                    long end = minUid - 1;
                    if (start < 0) {
                        start = 0;
                    }
                    if (end < 1) {
                        end = 1;
                    }
                    // The next window is queued on the executor rather than called directly, so it
                    // runs after this callback returns and does not run at all once onPause has
                    // nulled the executor, which ends the chain.
                    if (executor != null) {
                        try {
                            final long tmpStart = start;
                            final long tmpEnd = end;
                            executor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    loadUidRange(tmpStart, tmpEnd, true);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        loopLoading = false;
                    }
                } else {
                    refreshing.set(false);
                    notifyRefreshComplete(0);
                }
            }

            // On the load-more path a failure ends the chain and resets the footer without
            // notifying the activity; on the refresh path it reports the classified code.
            @Override
            public void onError(Throwable cause) {
                System.out.println("[inbox]onError: " + cause.getMessage());
                LogFileUtil.getInstance().writeLog("[inbox]onError: " + cause.getMessage());
                emails.clear();
                if (loadOlder) {
                    loopLoading = false;
                    loadingMore.set(false);
                    adapter.setLoadMoreState(LOAD_MORE_STATE_END);
                } else {
                    refreshing.set(false);
                    notifyRefreshComplete(classifyError(cause));
                }
            }

            // An empty range ends the chain on the load-more path and ends the refresh with status
            // 0 otherwise.
            @Override
            public void onNoMail() {
                System.out.println("[inbox]onNoMail");
                LogFileUtil.getInstance().writeLog("[inbox]onNoMail");
                emails.clear();

                if (loadOlder) {
                    loopLoading = false;
                    loadingMore.set(false);
                    adapter.setLoadMoreState(LOAD_MORE_STATE_END);
                } else {
                    refreshing.set(false);
                    notifyRefreshComplete(0);
                }
            }

            @Override
            public void onPartReceived(ReceivedEmail part) {
                System.out.println("[inbox]onPartReceived");
                LogFileUtil.getInstance().writeLog("[inbox]onPartReceived");
            }

            // Tracks the smallest uid so onComplete can compute the next lower window; 0 in minUid
            // stands for unset, so the first header always sets it.
            @Override
            public void onHeaderReceived(ReceivedEmail base) {
                long uid = base.getUid();
                if (minUid == 0) {
                    minUid = uid;
                } else if (minUid > uid) {
                    minUid = uid;
                }

                emails.add(base);
            }
        });
    }

    /**
     * Joins dir and fileName with no separator in between, so dir must already end with one
     * (appendToFile passes a path ending in File.separator). The returned File is returned even
     * when creating it failed; it is null only if an exception was thrown before it was built.
     */
    public static File createFileInDir(String dir, String fileName) {
        makeDir(dir);
        File file = null;
        try {
            file = new File(dir + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * mkdir creates only the last path level, so the parent must already exist; failures are
     * ignored.
     */
    public static void makeDir(String dir) {
        try {
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Posts a runnable to the UI thread; when the fragment is detached the runnable is dropped, so
     * an adapter change made off the UI thread then goes without its notification.
     */
    private void runOnActivity(Runnable runnable) {
        System.out.println("[inbox]notifyActivity");
        LogFileUtil.getInstance().writeLog("[inbox]notifyActivity");
        Activity activity = getActivity();
        if (activity == null) {
            System.out.println("[inbox]notifyActivity, getActivity() is null");
            LogFileUtil.getInstance().writeLog("[inbox]notifyActivity, getActivity() is null");
            return;
        }

        activity.runOnUiThread(runnable);
    }

    /**
     * Reports a finished refresh with a code from classifyError or 0. Nothing happens when
     * detached or when the activity does not implement OnRefreshEvent; the call is posted to the
     * UI thread because callers run on the executor or inside mail listener callbacks.
     */
    private void notifyRefreshComplete(final int code) {
        System.out.println("[inbox]notifyRefreshComplete");
        LogFileUtil.getInstance().writeLog("[inbox]notifyRefreshComplete");
        final Activity activity = getActivity();
        if (activity == null) {
            System.out.println("[inbox]notifyRefreshComplete, getActivity() is null");
            LogFileUtil.getInstance().writeLog("[inbox]notifyRefreshComplete, getActivity() is null");
            return;
        }

        if (activity instanceof OnRefreshEvent) {
            final OnRefreshEvent event = (OnRefreshEvent) activity;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    event.onRefreshStatus(code);
                }
            });
        }
    }

    /**
     * Tells an OnRefreshEvent host that a fetch has started, posted to the UI thread for the same
     * reason as notifyRefreshComplete.
     */
    private void notifyRefreshStart() {
        System.out.println("[inbox]notifyRefreshStart");
        LogFileUtil.getInstance().writeLog("[inbox]notifyRefreshStart");
        final Activity activity = getActivity();
        if (activity == null) {
            System.out.println("[inbox]notifyRefreshStart, getActivity() is null");
            LogFileUtil.getInstance().writeLog("[inbox]notifyRefreshStart, getActivity() is null");
            return;
        }

        if (activity instanceof OnRefreshEvent) {
            final OnRefreshEvent event = (OnRefreshEvent) activity;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    event.onRefresh();
                }
            });

        }
    }

    /**
     * Started by a footer click. It reads up to LOAD_COUNT stored rows older than the last row
     * shown, and when that is less than a full page it asks the server for the uid window just
     * below the lowest known uid, which starts loadUidRange's chain. Offline or already loading
     * returns at once.
     */
    private void loadMore() {
        if (!checkNetworkConnected()) {
            return;
        }

        if (loadingMore.get()) {
            System.out.println("[inbox]onLoadMore, already loading");
            LogFileUtil.getInstance().writeLog("[inbox]onLoadMore, already loading");
            return;
        }

        System.out.println("[inbox]onLoadMore");
        LogFileUtil.getInstance().writeLog("[inbox]onLoadMore");
        loadingMore.set(true);
        adapter.setLoadMoreState(LOAD_MORE_STATE_LOADING);
        if (executor == null) {
            executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), rejectHandler);
            loadingMore.set(false);
            adapter.setLoadMoreState(LOAD_MORE_STATE_END);
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // getLastUid gives the uid of the last real row, skipping the footer, or
                // Long.MAX_VALUE when only the footer exists, so every stored uid qualifies.
                long uid = adapter.getLastUid();
                // Up to LOAD_COUNT stored rows for this account with a uid below the last one
                // shown, newest first.
                List<InboxModel> data = SQLite.select(InboxModel_Table._id,
                        InboxModel_Table.addr,
                        InboxModel_Table.uid,
                        InboxModel_Table.from_addr,
                        InboxModel_Table.to_addrs,
                        InboxModel_Table.cc_addrs,
                        InboxModel_Table.bcc_addrs,
                        InboxModel_Table.size,
                        InboxModel_Table.subject,
                        InboxModel_Table.send_time,
                        InboxModel_Table.recv_time,
                        InboxModel_Table.has_attachment,
                        InboxModel_Table.mime,
                        InboxModel_Table.unread)
                        .from(InboxModel.class)
                        .where(InboxModel_Table.addr.eq(mailAddr))
                        .and(InboxModel_Table.uid.lessThan(uid))
                        .orderBy(InboxModel_Table.uid, false)
                        .limit(LOAD_COUNT)
                        .queryList();
                int count = data.size();
                System.out.println("[inbox]onLoadMore, load " + count + " results from database");
                LogFileUtil.getInstance().writeLog("[inbox]onLoadMore, load " + count + " results from database");

                // With LOAD_COUNT 15, LOAD_COUNT / 2 is 7 in integer division: fewer than 7 rows
                // (say 5) are held as pending and merged by the next addData or setData, while 7
                // or more (say 10) are shown now.
                if (count < LOAD_COUNT / 2) {
                    adapter.setPendingData(data);
                } else {
                    adapter.addData(data);
                }

                // diff is how many rows short of a full page this read was; a full page ends the
                // load here, otherwise the server is asked for older mail and loopLoading marks
                // the chain as running.
                int diff = LOAD_COUNT - count;
                System.out.println("[inbox]onLoadMore, diff is " + diff);
                LogFileUtil.getInstance().writeLog("[inbox]onLoadMore, diff is " + diff);
                if (diff <= 0) {
                    loadingMore.set(false);
                    adapter.setLoadMoreState(LOAD_MORE_STATE_END);
                    return;
                } else {
                    loopLoading = true;
                }

                // No older stored row: the chain starts below the lowest uid stored for the
                // account. With a stored minimum of 30 the call becomes loadUidRange(15, 29,
                // true); Math.max keeps the start at 0 or above, so a minimum of 5 gives 0..4.
                if (count == 0) {
                    FlowCursor cursor = null;
                    try {
                        cursor = SQLite.select(Method.min(InboxModel_Table.uid))
                                .from(InboxModel.class)
                                .where(InboxModel_Table.addr.eq(mailAddr))
                                .query();

                        if (cursor == null || !cursor.moveToFirst()) {
                            System.out.println("[inbox]onLoadMore, no min uid found in database");
                            LogFileUtil.getInstance().writeLog("[inbox]onLoadMore, no min uid found in database");
                            loopLoading = false;
                            loadingMore.set(false);
                            adapter.setLoadMoreState(LOAD_MORE_STATE_END);
                            return;
                        }

                        // getLongOrDefault turns a NULL minimum into 0, which ends the load-more
                        // like an empty table.
                        long minUid = cursor.getLongOrDefault(0, 0);
                        if (minUid == 0) {
                            System.out.println("[inbox]onLoadMore, no min uid found in database");
                            LogFileUtil.getInstance().writeLog("[inbox]onLoadMore, no min uid found in database");
                            loopLoading = false;
                            loadingMore.set(false);
                            adapter.setLoadMoreState(LOAD_MORE_STATE_END);
                            return;
                        }
                        System.out.println("[inbox]onLoadMore, min uid in database is " + minUid);
                        LogFileUtil.getInstance().writeLog("[inbox]onLoadMore, min uid in database is " + minUid);
                        loadUidRange(Math.max(0, minUid - LOAD_COUNT), minUid - 1, true);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        loopLoading = false;
                        loadingMore.set(false);
                        adapter.setLoadMoreState(LOAD_MORE_STATE_END);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else {
                    // Starts from the last row, which the descending query makes the smallest
                    // already, and still scans every row so the minimum holds whatever the order;
                    // the window is then computed as in the count == 0 branch.
                    long minUid = data.get(count - 1).uid;
                    for (InboxModel m : data) {
                        long muid = m.uid;
                        if (muid < minUid) {
                            minUid = muid;
                        }
                    }
                    System.out.println("[inbox]onLoadMore, min uid in list is " + minUid);
                    LogFileUtil.getInstance().writeLog("[inbox]onLoadMore, min uid in list is " + minUid);
                    loadUidRange(Math.max(0, minUid - LOAD_COUNT), minUid - 1, true);
                }
            }
        });
    }

    /**
     * Stores a full message for an account: converts the headers, writes each attachment to
     * BASE_PATH/account/inbox/uid/name, picks the HTML body over plain text, points inline cid:
     * references at the saved files, and then updates or inserts the row in one transaction.
     * Bodies above the size limit are also written to a file with extra head tags. A null message
     * or uid 0 stores nothing.
     */
    public static void persistEmail(ReceivedEmail email, String account) {
        if (email == null || email.getUid() == 0) {
            System.out.println("[inbox]persist, no uid");
            LogFileUtil.getInstance().writeLog("[inbox]persist, no uid");
            return;
        }
        System.out.println("[inbox]persist for " + email.getUid());
        LogFileUtil.getInstance().writeLog("[inbox]persist for " + email.getUid());

        InboxModel domainModel = toInboxModel(email, account);
        if (domainModel == null || domainModel.uid == 0) {
            System.out.println("[inbox]persist, convert no uid");
            LogFileUtil.getInstance().writeLog("[inbox]persist, convert no uid");
            return;
        }

        domainModel.mime = email.getMIME();
        List<EmailAttachment> attachmentList = email.getAttachments();
        if (attachmentList != null && !attachmentList.isEmpty()) {
            System.out.println("[inbox]persist, " + attachmentList.size() + " attachment(s)");
            LogFileUtil.getInstance().writeLog("[inbox]persist, " + attachmentList.size() + " attachment(s)");
            InboxModel.Attachment[] attachments = new InboxModel.Attachment[attachmentList.size()];
            for (int i = 0; i < attachments.length; ++i) {
                EmailAttachment ea = attachmentList.get(i);
                InboxModel.Attachment a = new InboxModel.Attachment();
                String cid = ea.getContentId();
                // Content-IDs are stored without their angle brackets, for example "<img1@x>"
                // becomes "img1@x", so they match the "cid:img1@x" form used inside HTML bodies.
                if (cid != null && StringUtil.startsWithChar(cid, '<') && StringUtil.endsWithChar(cid, '>')) {
                    cid = cid.substring(1, cid.length() - 1);
                }
                a.cid = cid;
                a.name = ea.getName();
                a.size = ea.getSize();
                // The path layout is BASE_PATH/account/inbox/uid/name; persistSingleAttachment
                // builds the same layout so both write to where attachments[].path points.
                a.path = String.format(Locale.CHINA, "%s/%s/%s/%d/%s",
                        InboxModel.Attachment.BASE_PATH,
                        account,
                        "inbox",
                        email.getUid(),
                        a.name);
                attachments[i] = a;

                // Only attachments with a size and a data source are written. The file must
                // resolve inside BASE_PATH/account/inbox/uid; a name whose path leaves that
                // directory (for example through "..") is not written, though its entry still goes
                // into attachments.
                if (ea.getSize() > 0 && ea.getDataSource() != null) {
                    File tmp = new File(a.path);
                    File baseDir = new File(String.format(Locale.CHINA, "%s/%s/%s/%d",
                            InboxModel.Attachment.BASE_PATH, account, "inbox", email.getUid()));
                    if (isInsideDir(baseDir, tmp)) {
                        File dir = tmp.getParentFile();

                        // The parent directory is created on demand, and the data is written only
                        // once that directory exists.
                        if (dir.exists() || dir.mkdirs()) {
                            ea.writeToFile(tmp);
                        }
                    }
                }
            }
            domainModel.attachments = attachments;
        }

        List<EmailMessage> messageList = email.getAllMessages();
        if (messageList == null || messageList.isEmpty()) {
            System.out.println("[inbox]persist, no messages");
            LogFileUtil.getInstance().writeLog("[inbox]persist, no messages");
            return;
        }
        System.out.println("[inbox]persist, " + messageList.size() + " message(s)");
        LogFileUtil.getInstance().writeLog("[inbox]persist, " + messageList.size() + " message(s)");

        int htmlIdx = -1;
        int textIdx = -1;
        // When several parts share a type the last one wins; parts with a null or empty type are
        // skipped.
        for (int i = 0; i < messageList.size(); ++i) {
            String mime = messageList.get(i).getMimeType();
            if (mime == null || mime.isEmpty()) {
                continue;
            }
            if ("text/plain".equalsIgnoreCase(mime)) {
                textIdx = i;
            } else if ("text/html".equalsIgnoreCase(mime)) {
                htmlIdx = i;
            }
        }

        if (htmlIdx != -1) {
            System.out.println("[inbox]persist, mime type is html");
            LogFileUtil.getInstance().writeLog("[inbox]persist, mime type is html");
            String content = messageList.get(htmlIdx).getContent();

            if (domainModel.attachments != null) {
                for (int i = 0; i < domainModel.attachments.length; ++i) {
                    InboxModel.Attachment a = domainModel.attachments[i];
                    if (a.cid != null && !a.cid.isEmpty()) {
                        content = content.replace("cid:" + a.cid, "file://" + a.path);
                    }
                }
            }

            domainModel.content = content;
        } else if (textIdx != -1) {
            System.out.println("[inbox]persist, mime type is text");
            LogFileUtil.getInstance().writeLog("[inbox]persist, mime type is text");
            domainModel.content = messageList.get(textIdx).getContent();
        } else {
            System.out.println("[inbox]persist, no mime type found");
            LogFileUtil.getInstance().writeLog("[inbox]persist, no mime type found");
            // A message with neither an HTML nor a plain-text part is not stored at all, not even
            // its headers.
            return;
        }
        System.out.println("[inbox]persist, content length is" + domainModel.content.length());
        LogFileUtil.getInstance().writeLog("[inbox]persist, content length is" + domainModel.content.length());
        // The existence check and the write share one transaction; without
        // setTransactionSuccessful the endTransaction in finally rolls the work back.
        DatabaseWrapper databaseWrapper = FlowManager.getWritableDatabase(MailDatabase.class);
        CursorWrapper cursorWrapper = null;
        try {
            databaseWrapper.beginTransaction();
            cursorWrapper = SQLite.select(InboxModel_Table.uid)
                    .from(InboxModel.class)
                    .where(InboxModel_Table.addr.eq(account))
                    .and(InboxModel_Table.uid.eq(domainModel.uid))
                    .limit(1)
                    .query();

            // A null cursor commits the empty transaction without writing anything.
            if (cursorWrapper == null) {
                databaseWrapper.setTransactionSuccessful();
                return;
            }

            // An existing row, such as one inserted by persistHeaders, gets only mime, content and
            // attachments updated and keeps its header fields; a missing row is inserted with all
            // fields, headers included.
            if (cursorWrapper.moveToFirst()) {
                System.out.println("[inbox]persist, will update content");
                LogFileUtil.getInstance().writeLog("[inbox]persist, will update content");
                SQLite.update(InboxModel.class)
                        .set(InboxModel_Table.mime.eq(domainModel.mime),
                                InboxModel_Table.content.eq(domainModel.content),
                                InboxModel_Table.attachments.eq(domainModel.attachments))
                        .where(InboxModel_Table.addr.eq(account))
                        .and(InboxModel_Table.uid.eq(domainModel.uid))
                        .execute();
            } else {
                System.out.println("[inbox]persist, no email found with " + domainModel.uid + ", will insert");
                LogFileUtil.getInstance().writeLog("[inbox]persist, no email found with " + domainModel.uid + ", will insert");
                SQLite.insert(InboxModel.class)
                        .columns(InboxModel_Table.headers,
                                InboxModel_Table.addr,
                                InboxModel_Table.uid,
                                InboxModel_Table.from_addr,
                                InboxModel_Table.to_addrs,
                                InboxModel_Table.cc_addrs,
                                InboxModel_Table.bcc_addrs,
                                InboxModel_Table.size,
                                InboxModel_Table.subject,
                                InboxModel_Table.send_time,
                                InboxModel_Table.recv_time,
                                InboxModel_Table.has_attachment,
                                InboxModel_Table.mime,
                                InboxModel_Table.content,
                                InboxModel_Table.attachments,
                                InboxModel_Table.unread)
                        .values(InboxModel.mapToString(domainModel.headers),
                                domainModel.addr,
                                domainModel.uid,
                                InboxModel.EmailAddrToString(domainModel.fromAddr),
                                InboxModel.EmailAddrsToString(domainModel.toAddrs),
                                InboxModel.EmailAddrsToString(domainModel.ccAddrs),
                                InboxModel.EmailAddrsToString(domainModel.bccAddrs),
                                domainModel.size,
                                domainModel.subject,
                                domainModel.sendTime,
                                domainModel.recvTime,
                                domainModel.hasAttachment,
                                domainModel.mime,
                                domainModel.content,
                                InboxModel.attachmentsToString(domainModel.attachments),
                                domainModel.unread)
                        .execute();
            }
            String dataDir = VWeChatApplication.getApplication().getApplicationInfo().dataDir;
            String filePathAndNAme = dataDir + File.separator + "MailFile" + File.separator + domainModel.uid;
            // The limit is 2048 * 1024 * 0.75 = 1572864 characters. The database row has already
            // been written with the unmodified content, so the rewrites below affect only the file
            // at dataDir/MailFile/uid, and an existing file is left as it is.
            if (domainModel.content.length() > 2048 * 1024 * 0.75 && !new File(filePathAndNAme).exists()) {
                File targetFile = new File(VWeChatApplication.getApplication().getApplicationInfo().dataDir, "MailFile");
                targetFile.mkdirs();
                //邮件内容大于1.5M时，补充头部标签、统一编码后写入文件
                domainModel.content = domainModel.content.replace("<head>", "<head>" + metaHeadTag + bodyStyleTag);
                domainModel.content = domainModel.content.replace("</head>", scriptTag + "</head>");
                // Charset names in the body are switched to UTF-8 because String.getBytes() in
                // appendToFile uses the platform charset, which is UTF-8 on Android, so the
                // declaration matches the written bytes.
                domainModel.content = domainModel.content.replace("GB2312", "UTF-8");
                domainModel.content = domainModel.content.replace("gb2312", "UTF-8");
                domainModel.content = domainModel.content.replace("GBK", "UTF-8");
                domainModel.content = domainModel.content.replace("gbk", "UTF-8");
                appendToFile(domainModel.content, targetFile.getAbsolutePath() + File.separator, "" + domainModel.uid);
            }
            cursorWrapper.close();
            databaseWrapper.setTransactionSuccessful();
            System.out.println("[inbox]persist, complete");
            LogFileUtil.getInstance().writeLog("[inbox]persist, complete");
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("[inbox]persistHeader, exception: " + e.getMessage());
            LogFileUtil.getInstance().writeLog("[inbox]persistHeader, exception: " + e.getMessage());
        } finally {
            if (cursorWrapper != null) {
                cursorWrapper.close();
            }
            databaseWrapper.endTransaction();
        }
    }

    /**
     * Inserts list rows in the background, starting a new thread per call. A row is inserted only
     * when no row with the same account and uid exists, so fetching the same headers twice adds
     * nothing; content, MIME and attachments are left for persistEmail. All inserts share one
     * transaction, so an exception rolls the whole batch back.
     */
    public static void persistHeaders(final List<InboxModel> models) {
        if (models == null || models.size() <= 0) {
            System.out.println("[inbox]persistHeader, no uid");
            LogFileUtil.getInstance().writeLog("[inbox]persistHeader, no uid");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                System.out.println("[inbox]persistHeader, " + models.size() + " emails to inbox");
                LogFileUtil.getInstance().writeLog("[inbox]persistHeader, " + models.size() + " emails to inbox");
                DatabaseWrapper databaseWrapper = FlowManager.getWritableDatabase(MailDatabase.class);
                try {
                    databaseWrapper.beginTransaction();
                    for (InboxModel i : models) {
                        CursorWrapper cursorWrapper = SQLite.select(InboxModel_Table.uid)
                                .from(InboxModel.class)
                                .where(InboxModel_Table.addr.eq(i.addr))
                                .and(InboxModel_Table.uid.eq(i.uid))
                                .limit(1)
                                .query();

                        // A null cursor skips that model and goes on with the rest.
                        if (cursorWrapper == null) {
                            continue;
                        }

                        if (cursorWrapper.moveToFirst()) {
                            System.out.println("[inbox]persistHeader, uid " + i.uid + " exists");
                            LogFileUtil.getInstance().writeLog("[inbox]persistHeader, uid " + i.uid + " exists");
                            cursorWrapper.close();
                            continue;
                        }

                        cursorWrapper.close();
                        System.out.println("[inbox]persistHeader, uid " + i.uid + " not exists, insert");
                        LogFileUtil.getInstance().writeLog("[inbox]persistHeader, uid " + i.uid + " not exists, insert");
                        SQLite.insert(InboxModel.class)
                                .columns(InboxModel_Table.headers,
                                        InboxModel_Table.addr,
                                        InboxModel_Table.uid,
                                        InboxModel_Table.from_addr,
                                        InboxModel_Table.to_addrs,
                                        InboxModel_Table.cc_addrs,
                                        InboxModel_Table.bcc_addrs,
                                        InboxModel_Table.size,
                                        InboxModel_Table.subject,
                                        InboxModel_Table.send_time,
                                        InboxModel_Table.recv_time,
                                        InboxModel_Table.has_attachment,
                                        InboxModel_Table.unread)
                                .values(InboxModel.mapToString(i.headers),
                                        i.addr,
                                        i.uid,
                                        InboxModel.EmailAddrToString(i.fromAddr),
                                        InboxModel.EmailAddrsToString(i.toAddrs),
                                        InboxModel.EmailAddrsToString(i.ccAddrs),
                                        InboxModel.EmailAddrsToString(i.bccAddrs),
                                        i.size,
                                        i.subject,
                                        i.sendTime,
                                        i.recvTime,
                                        i.hasAttachment,
                                        i.unread)
                                .execute();
                    }

                    databaseWrapper.setTransactionSuccessful();
                    System.out.println("[inbox]persistHeader, complete");
                    LogFileUtil.getInstance().writeLog("[inbox]persistHeader, complete");
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("[inbox]persistHeader, exception: " + e.getMessage());
                    LogFileUtil.getInstance().writeLog("[inbox]persistHeader, exception: " + e.getMessage());
                } finally {
                    databaseWrapper.endTransaction();
                }
            }
        }).start();
    }

    /**
     * Writes only the attachments whose name equals attName, to the same
     * BASE_PATH/account/inbox/uid/name path persistEmail uses; several attachments sharing that
     * name are all written to one path, so the last one remains. Nothing is written for uid 0, a
     * message without attachments, or a path that leaves the message directory.
     */
    public static void persistSingleAttachment(ReceivedEmail original, String addr, String attName) {
        if (original == null || original.getUid() == 0) {
            System.out.println("[inbox]persistSingleFile, no uid");
            LogFileUtil.getInstance().writeLog("[inbox]persistSingleFile no uid");
            return;
        }

        List<EmailAttachment> allAtts = original.getAttachments();
        if (allAtts == null || allAtts.isEmpty()) {
            return;
        }

        System.out.println("[inbox]persistSingleFile, " + attName);
        LogFileUtil.getInstance().writeLog("[inbox]persistSingleFile, " + attName);
        for (EmailAttachment ea : allAtts) {
            String name = ea.getName();
            if (!attName.equals(name)) {
                continue;
            }

            if (ea.getSize() > 0 && ea.getDataSource() != null) {
                File tmp = new File(String.format(Locale.CHINA, "%s/%s/%s/%d/%s",
                        InboxModel.Attachment.BASE_PATH, addr, "inbox", original.getUid(), name));
                File baseDir = new File(String.format(Locale.CHINA, "%s/%s/%s/%d",
                        InboxModel.Attachment.BASE_PATH, addr, "inbox", original.getUid()));
                if (!isInsideDir(baseDir, tmp)) {
                    continue;
                }
                File dir = tmp.getParentFile();
                if (dir.exists() || dir.mkdirs()) {
                    ea.writeToFile(tmp);
                }
            }
        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symlinks. The target must start with the
     * base plus a separator, so the base itself and a sibling such as ".../42x" next to ".../42"
     * do not count; with base /b/acc/inbox/42, a name "../43/f" resolves to /b/acc/inbox/43/f and
     * is rejected. An IOException also gives false.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String base = baseDir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Server settings read by validateArguments and used by loadLast, loadUidRange and
     * deleteSelected; initData and loadMore also filter rows by mailAddr.
     */
    private String mailHost;
    private int mailPort;
    private String mailAddr;
    private String mailPassword;
    private boolean useSsl;

    /**
     * Needs arguments to be set, since getArguments() is used without a null check. A missing key
     * falls back to an empty string or 0 and so fails validation; mail_ssl is not part of the
     * check and defaults to false.
     */
    private boolean validateArguments() {
        System.out.println("[inbox]validateArgs");
        LogFileUtil.getInstance().writeLog("[inbox]validateArgs");
        mailHost = getArguments().getString("mail_host", "");
        mailPort = getArguments().getInt("mail_port", 0);
        mailAddr = getArguments().getString("mail_addr", "");
        mailPassword = getArguments().getString("mail_password", "");
        useSsl = getArguments().getBoolean("mail_ssl", false);
        return !(mailHost.isEmpty() || mailPort == 0 || mailAddr.isEmpty() || mailPassword.isEmpty());
    }

    /**
     * Adds s plus CRLF at the end of filePath + fileName, so filePath must end with a separator;
     * existing content is kept. Mode "rwd" makes each write reach storage before returning, and
     * any error is ignored.
     */
    public static void appendToFile(String s, String filePath, String fileName) {
        createFileInDir(filePath, fileName);
        String fullPath = filePath + fileName;
        String end = "\r\n";
        String str = s + end;
        try {
            File file1 = new File(fullPath);
            if (!file1.exists()) {
                File dir = file1.getParentFile();
                dir.mkdirs();
                file1.createNewFile();
            }
            RandomAccessFile rs = new RandomAccessFile(file1, "rwd");
            rs.seek(file1.length());
            rs.write(str.getBytes());
            rs.close();
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Switches the list between normal and check mode; does nothing before the view exists.
     */
    public void toggleCheckMode() {
        if (adapter != null) {
            adapter.toggleMode();
        }
    }

    /**
     * Deletes the rows checked in check mode. takeCheckedItems removes them from the adapter and
     * leaves check mode; then the local rows are deleted by account and uid list, and, when server
     * settings are complete, the server is asked to flag the same uids SEEN and DELETED. The
     * server listener only logs.
     */
    public void deleteSelected() {
        if (adapter == null) {
            return;
        }

        List<InboxModel> models = adapter.takeCheckedItems();
        if (models == null || models.isEmpty()) {
            return;
        }

        List<InboxModel> list = new ArrayList<>(models.size());
        for (InboxModel m : models) {
            if (m != null) {
                list.add(m);
            }
        }

        int count = list.size();
        // The uids are held twice: as a primitive array for the server call and as a boxed list
        // for the SQL IN clause.
        final long[] uidArray = new long[count];
        for (int i = 0; i < list.size(); ++i) {
            uidArray[i] = list.get(i).uid;
        }

        List<Long> uids = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            uids.add(uidArray[i]);
        }

        SQLite.delete(InboxModel.class)
                .where(InboxModel_Table.addr.eq(mailAddr))
                .and(InboxModel_Table.uid.in(uids))
                .execute();
        System.out.println("[inbox]delete " + count + " email(s) from database");
        LogFileUtil.getInstance().writeLog("[inbox]delete " + count + " email(s) from database");
        if (mailHost == null || mailHost.isEmpty() || mailPort == 0 || mailAddr == null || mailAddr.isEmpty() || mailPassword == null || mailPassword.isEmpty()) {
            return;
        }

        ReceiveMailSession session;
        if (useSsl) {
            session = ReceiveMailSession.createSSL(mailHost, mailPort, mailAddr, mailPassword);
        } else {
            session = ReceiveMailSession.create(mailHost, mailPort, mailAddr, mailPassword);
        }

        Flags flags = new Flags();
        flags.add(Flags.Flag.SEEN);
        flags.add(Flags.Flag.DELETED);
        session.receiveUID(uidArray, flags, false, false, new ReceiveMailSession.MailRecvListener() {

            @Override
            public void onComplete() {
                System.out.println("[inbox]onComplete");
                LogFileUtil.getInstance().writeLog("[inbox]onComplete");
            }

            @Override
            public void onError(Throwable cause) {
                System.out.println("[inbox]onError: " + cause.getMessage());
                LogFileUtil.getInstance().writeLog("[inbox]onError: " + cause.getMessage());
            }

            @Override
            public void onNoMail() {
                System.out.println("[inbox]onNoMail");
                LogFileUtil.getInstance().writeLog("[inbox]onNoMail");
            }

            @Override
            public void onPartReceived(ReceivedEmail part) {
                System.out.println("[inbox]onPartReceived");
                LogFileUtil.getInstance().writeLog("[inbox]onPartReceived");
            }

            @Override
            public void onHeaderReceived(ReceivedEmail base) {

            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("[inbox]onActivityResult");
        LogFileUtil.getInstance().writeLog("[inbox]onActivityResult");
        // On RESULT_OK, a nonzero uid returned from the detail screen drops that row
        // from the list.
        if (requestCode == REQ_MSG_DETAIL && resultCode == Activity.RESULT_OK && data != null) {
            long uid = data.getLongExtra("uid", 0);
            if (uid != 0) {
                adapter.removeByUid(uid);
            }
        }
    }

    /**
     * Returns null, building no view, when the arguments fail validation; the adapter and refresh
     * layout then stay null. Otherwise it builds the list, creates the executor, and queues
     * initData as the first task so the database and network work stays off the main thread.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!validateArguments()) {
            System.out.println("[inbox]onCreateView, args invalid");
            LogFileUtil.getInstance().writeLog("[inbox]onCreateView, args invalid");
            return null;
        }

        System.out.println("[inbox]onCreateView");
        LogFileUtil.getInstance().writeLog("[inbox]onCreateView");

        View rootView = inflater.inflate(R.layout.fr_mail_inbox, container, false);
        refreshLayout = rootView.findViewById(R.id.inbox_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshStyle(RecyclerRefreshLayout.RefreshStyle.NORMAL);
        refreshLayout.setDragDistanceConverter(new ResistanceDragDistanceConvert(RoyaUtils.getScreenHeight(getActivity())));

        RecyclerView listView = rootView.findViewById(R.id.inbox_list);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listView.addItemDecoration(new RecyclerViewDivider(getActivity())
                .setDividerColor(Color.parseColor("#DDDDDD"))
                .setDividerSize(16));

        adapter = new MailboxAdapter();
        listView.setAdapter(adapter);
        executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), rejectHandler);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        });
        return rootView;
    }

    /**
     * shutdownNow interrupts the running task and drops queued ones; nulling the field also stops
     * loadUidRange's chain and onClick's database update, which both check for a null executor.
     */
    @Override
    public void onPause() {
        System.out.println("[inbox]onPause");
        LogFileUtil.getInstance().writeLog("[inbox]onPause");
        super.onPause();
        this.loopLoading = false;
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * Pull-to-refresh: fetches every uid above the stored maximum, like initData, and when the
     * database has no rows for the account falls back to loadLast for the newest LOAD_COUNT
     * messages. Offline or already refreshing returns at once, and the refresh layout's own state
     * is left to the host's onRefreshStatus callback.
     */
    @Override
    public void onRefresh() {
        if (!checkNetworkConnected()) {
            return;
        }

        if (refreshing.get()) {
            System.out.println("[inbox]onRefresh, already refreshing");
            LogFileUtil.getInstance().writeLog("[inbox]onRefresh, already refreshing");
            return;
        }

        System.out.println("[inbox]onRefresh");
        LogFileUtil.getInstance().writeLog("[inbox]onRefresh");
        refreshing.set(true);
        notifyRefreshStart();
        if (executor == null) {
            executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), rejectHandler);
            refreshing.set(false);
            notifyRefreshComplete(0);
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                FlowCursor cursor = null;
                try {
                    cursor = SQLite.select(Method.max(InboxModel_Table.uid))
                            .from(InboxModel.class)
                            .where(InboxModel_Table.addr.eq(mailAddr))
                            .query();

                    if (cursor == null || !cursor.moveToFirst()) {
                        System.out.println("[inbox]onRefresh, no max uid found in database");
                        LogFileUtil.getInstance().writeLog("[inbox]onRefresh, no max uid found in database");
                        loadLast(LOAD_COUNT, 0);
                        return;
                    }

                    long maxUid = cursor.getLongOrDefault(0, 0);
                    if (maxUid == 0) {
                        System.out.println("[inbox]onRefresh, no max uid found in database");
                        LogFileUtil.getInstance().writeLog("[inbox]onRefresh, no max uid found in database");
                        loadLast(LOAD_COUNT, 0);
                        return;
                    }

                    System.out.println("[inbox]onRefresh, max uid in database is " + maxUid);
                    LogFileUtil.getInstance().writeLog("[inbox]onRefresh, max uid in database is " + maxUid);
                    // As in initData, refreshing is cleared later by the fetch listener, not here.
                    loadUidRange(maxUid + 1, 4294967295L, false);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    refreshing.set(false);
                    notifyRefreshComplete(0);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        });
    }

    /**
     * Clears both gates so a fetch cut off by onPause cannot block later ones, and rebuilds the
     * executor nulled by onPause; on the first resume the executor from onCreateView already
     * exists and is kept.
     */
    @Override
    public void onResume() {
        System.out.println("[inbox]onResume");
        LogFileUtil.getInstance().writeLog("[inbox]onResume");
        super.onResume();
        loadingMore.set(false);
        refreshing.set(false);
        if (executor == null) {
            executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), rejectHandler);
        }
    }

    /**
     * Holds the rows in a list kept in InboxModel's natural order by passing through a TreeSet,
     * which also drops entries that compare equal, with a trailing null as the load-more footer
     * whenever the list is not empty. The mutators are synchronized because executor and mail
     * listener threads call them, and UI notifications are posted through runOnActivity.
     */
    private class MailboxAdapter extends RecyclerView.Adapter<MailboxViewHolder>
            implements View.OnClickListener, View.OnLongClickListener {
        private boolean checkMode;
        private List<InboxModel> data = new ArrayList<>();
        /**
         * Rows from a small load-more read, held back until the next addData or setData merges
         * them.
         */
        private List<InboxModel> pendingData = new ArrayList<>();
        /**
         * Models selected in check mode; membership is decided by InboxModel's equals through
         * contains and remove.
         */
        private List<InboxModel> checkedItems = new ArrayList<>();
        private int loadMoreState;

        /**
         * Called from onActivityResult with the uid the detail screen returns. Removes the first
         * row with that uid, skipping the footer; the range change after the removal rebinds the
         * following rows so their view tags, which hold positions, stay correct.
         */
        private synchronized void removeByUid(long uid) {
            if (data.isEmpty()) {
                System.out.println("[inbox]refreshDelete, data is empty");
                LogFileUtil.getInstance().writeLog("[inbox]refreshDelete, data is empty");
                return;
            }

            int position = -1;
            for (int i = 0; i < data.size(); ++i) {
                InboxModel model = data.get(i);
                if (model != null && model.uid == uid) {
                    position = i;
                    break;
                }
            }

            if (position == -1) {
                System.out.println("[inbox]refreshDelete, uid " + uid + " not found");
                LogFileUtil.getInstance().writeLog("[inbox]refreshDelete, uid " + uid + " not found");
                return;
            }

            System.out.println("[inbox]refreshDelete for position " + position);
            LogFileUtil.getInstance().writeLog("[inbox]refreshDelete for position " + position);
            data.remove(position);
            final int p = position;
            runOnActivity(new Runnable() {
                @Override
                public void run() {
                    notifyItemRemoved(p);
                    notifyItemRangeChanged(p, getItemCount() - p);
                }
            });
        }

        /**
         * Removes every checked model from the list, copies the checked list before toggleMode
         * clears it, and relies on toggleMode's notifyDataSetChanged to refresh the view.
         */
        private synchronized List<InboxModel> takeCheckedItems() {
            for (InboxModel m : checkedItems) {
                data.remove(m);
            }

            List<InboxModel> list = new ArrayList<>(checkedItems);
            toggleMode();
            return list;
        }

        /**
         * Shows the personal name when present, else the address, else a placeholder.
         */
        private String addressText(EmailAddress address) {
            if (address == null) {
                return "<无地址>";
            }

            String pn = address.getPersonalName();
            if (pn != null && !pn.isEmpty()) {
                return pn;
            }

            String email = address.getEmail();
            if (email != null && !email.isEmpty()) {
                return email;
            }
            return "<无地址>";
        }

        private String subjectText(String subject) {
            if (subject == null || subject.isEmpty()) {
                return "<无主题>";
            }
            return "主题:" + subject;
        }

        private String relativeTimeText(long time) {
            String t = DateUtils.getRelativeTimeSpanString(time).toString();
            t = t.replace("0分钟", "1分钟");
            return t;
        }

        /**
         * False outside check mode and for the footer.
         */
        private synchronized boolean isItemChecked(int position) {
            InboxModel m = data.get(position);
            return checkMode && m != null && checkedItems.contains(m);
        }

        /**
         * Changes only the in-memory row; onClick updates the database row separately on the
         * executor.
         */
        private synchronized void markAsRead(final int position) {
            System.out.println("[inbox]markAsRead for position " + position);
            LogFileUtil.getInstance().writeLog("[inbox]markAsRead for position " + position);
            InboxModel m = data.get(position);
            if (m == null) {
                System.out.println("[inbox]markAsRead, position " + position + " is null");
                LogFileUtil.getInstance().writeLog("[inbox]markAsRead, position " + position + " is null");
                return;
            }
            m.unread = 0;

            runOnActivity(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(position);
                }
            });
        }

        /**
         * Stores the state and redraws only when the last entry is the footer; otherwise the new
         * text is picked up at the next bind.
         */
        private synchronized void setLoadMoreState(int state) {
            System.out.println("[inbox]setLoadMoreState to " + state);
            LogFileUtil.getInstance().writeLog("[inbox]setLoadMoreState to " + state);
            this.loadMoreState = state;
            if (data.get(data.size() - 1) != null) {
                System.out.println("[inbox]setLoadMoreState, last item is not load more");
                LogFileUtil.getInstance().writeLog("[inbox]setLoadMoreState, last item is not load more");
                return;
            }

            runOnActivity(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(data.size() - 1);
                }
            });
        }

        /**
         * Flips between normal and check mode and clears the selection. Positions passed in (the
         * long-pressed row) are checked right away when entering check mode. The host is cast to
         * MailMainActivity, so this adapter needs that activity, which is told the new mode
         * through setSearchMode.
         */
        private synchronized void toggleMode(int... checkedPosition) {
            this.checkMode = !checkMode;
            System.out.println("[inbox]toggleMode, now is " + (checkMode ? "check" : "normal") + " mode");
            LogFileUtil.getInstance().writeLog("[inbox]toggleMode, now is " + (checkMode ? "check" : "normal") + " mode");

            checkedItems.clear();
            if (checkMode && checkedPosition != null && checkedPosition.length != 0) {
                for (int position : checkedPosition) {
                    InboxModel m = data.get(position);
                    if (m == null) {
                        continue;
                    }
                    checkedItems.add(m);
                }
            }

            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            ((MailMainActivity) activity).setSearchMode(checkMode);
            runOnActivity(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Flips one row's checked state in check mode; ignored in normal mode and for the footer.
         */
        private synchronized void toggleChecked(final int position) {
            if (!checkMode) {
                return;
            }

            final InboxModel m = data.get(position);
            if (m == null) {
                return;
            }

            if (isItemChecked(position)) {
                System.out.println("[inbox]toggleChecked, uncheck position " + position);
                LogFileUtil.getInstance().writeLog("[inbox]toggleChecked, uncheck position " + position);
                checkedItems.remove(m);
            } else {
                System.out.println("[inbox]toggleChecked, check position " + position);
                LogFileUtil.getInstance().writeLog("[inbox]toggleChecked, check position " + position);
                checkedItems.add(m);
            }

            runOnActivity(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * A null entry, which only the footer has, selects the footer layout.
         */
        @Override
        public int getItemViewType(int position) {
            if (data.get(position) == null) {
                return LOAD_MORE_ITEM_TYPE;
            }
            return NORMAL_ITEM_TYPE;
        }

        /**
         * Merges rows into the list: the footer is removed, current rows, pending rows and the new
         * list are combined in a TreeSet, and the footer is appended again. For example data [a,
         * b, null], pending [c] and list [b, d] give {a, b, c, d} in compareTo order plus the
         * footer, 5 entries. It returns early only when both the new list and pending are empty.
         */
        public synchronized void addData(List<InboxModel> list) {
            if ((list == null || list.isEmpty()) && pendingData.isEmpty()) {
                System.out.println("[inbox]addData, no data");
                LogFileUtil.getInstance().writeLog("[inbox]addData, no data");
                return;
            }

            System.out.println("[inbox]addData, " + (list == null ? 0 : list.size()) + ", " + data.size() + " before refresh");
            LogFileUtil.getInstance().writeLog("[inbox]addData, " + (list == null ? 0 : list.size()) + ", " + data.size() + " before refresh");
            dumpList(data);
            int size = data.size();
            if (size > 0) {
                if (data.get(size - 1) == null) {
                    data.remove(size - 1);
                }
            }
            TreeSet<InboxModel> treeSet = new TreeSet<>(data);
            if (!pendingData.isEmpty()) {
                treeSet.addAll(pendingData);
                pendingData.clear();
            }
            if (list != null && !list.isEmpty()) {
                treeSet.addAll(list);
            }
            data.clear();
            data.addAll(treeSet);
            data.add(null);
            System.out.println("[inbox]addData, " + data.size() + " after refresh");
            LogFileUtil.getInstance().writeLog("[inbox]addData, " + data.size() + " after refresh");
            dumpList(data);
            runOnActivity(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Skips the trailing footer. On a list holding only the footer, Long.MAX_VALUE is
         * returned, so that every stored uid lies below it.
         */
        public synchronized long getLastUid() {
            int index = data.size() - 1;
            InboxModel m = data.get(index);
            if (m != null) {
                return m.uid;
            }
            if (index < 1) {
                return Long.MAX_VALUE;
            }
            return data.get(index - 1).uid;
        }

        /**
         * The view tag holds the position set in onBindViewHolder. In check mode a click toggles
         * the row. The footer starts loadMore, or while loadUidRange's chain is running only shows
         * the loading text. A normal row is marked read in memory and in the database, then the
         * detail screen opens with REQ_MSG_DETAIL and the uid as a string.
         */
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag == null) {
                System.out.println("[inbox]onClick, view tag is null");
                LogFileUtil.getInstance().writeLog("[inbox]onClick, view tag is null");
                return;
            }

            int position = (int) tag;
            if (checkMode) {
                toggleChecked(position);
                return;
            }

            if (getItemViewType(position) == LOAD_MORE_ITEM_TYPE) {
                if (loopLoading) {
                    System.out.println("[inbox]onClick, already loop loading");
                    LogFileUtil.getInstance().writeLog("[inbox]onClick, already loop loading");
                    setLoadMoreState(LOAD_MORE_STATE_LOADING);
                } else { loadMore(); }
                return;
            }

            final InboxModel model = data.get(position);
            if (model == null) {
                System.out.println("[inbox]onClick, model is null");
                LogFileUtil.getInstance().writeLog("[inbox]onClick, model is null");
                return;
            }

            markAsRead(position);
            if (executor == null) {
                return;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    SQLite.update(InboxModel.class).set(InboxModel_Table.unread.eq(0)).where(InboxModel_Table.addr.eq(model.addr)).and(InboxModel_Table.uid.eq(model.uid)).execute();
                }
            });
            Activity activity = getActivity();
            if (activity == null) {
                System.out.println("[inbox]onClick, getActivity() is null");
                LogFileUtil.getInstance().writeLog("[inbox]onClick, getActivity() is null");
                return;
            }
            MailContentActivity.startForResult(MailInboxFragment.this, REQ_MSG_DETAIL, 2, model.uid + "");
        }

        /**
         * Always consumes the event. A long press on a row flips the mode with that row
         * pre-checked, so from normal mode it enters check mode with the row selected; the footer
         * ignores long presses.
         */
        @Override
        public boolean onLongClick(View v) {
            Object tag = v.getTag();
            if (tag == null) {
                System.out.println("[inbox]onLongClick, view tag is null");
                LogFileUtil.getInstance().writeLog("[inbox]onLongClick, view tag is null");
                return true;
            }

            int position = (int) tag;
            if (getItemViewType(position) == LOAD_MORE_ITEM_TYPE) {
                return true;
            }

            toggleMode(position);
            return true;
        }

        /**
         * Each bind writes the position into the view's tag for the click handlers. Footer text
         * follows loadMoreState; for rows an unread value of 1 shows bold sender text and the
         * unread icon, and any nonzero hasAttachment shows the attachment icon.
         */
        @Override
        public void onBindViewHolder(MailboxViewHolder holder, int position) {
            holder.itemView.setTag(position);
            if (getItemViewType(position) == LOAD_MORE_ITEM_TYPE) {
                switch (loadMoreState) {
                    case LOAD_MORE_STATE_END:
                        holder.loadMoreText.setText("加载更多");
                        break;
                    case LOAD_MORE_STATE_LOADING:
                        holder.loadMoreText.setText("正在加载...");
                        break;
                    case LOAD_MORE_STATE_NONE:
                        holder.loadMoreText.setText("没有数据了");
                        break;
                }
                return;
            }

            InboxModel m = data.get(position);
            if (m == null) {
                holder.fromText.setText("<无地址>");
                holder.timeText.setText("<无时间>");
                holder.subjectText.setText("<无主题>");
                holder.checkBox.setVisibility(View.GONE);
                holder.unreadIcon.setVisibility(View.GONE);
                holder.attachmentIcon.setVisibility(View.GONE);
                return;
            }

            holder.fromText.setText(addressText(m.fromAddr));
            holder.timeText.setText(relativeTimeText(m.recvTime));
            holder.subjectText.setText(subjectText(m.subject));
            if (checkMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(isItemChecked(position));
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            if (m.unread == 1) {
                holder.fromText.getPaint().setFakeBoldText(true);
                holder.unreadIcon.setVisibility(View.VISIBLE);
            } else {
                holder.fromText.getPaint().setFakeBoldText(false);
                holder.unreadIcon.setVisibility(View.GONE);
            }
            holder.attachmentIcon.setVisibility((m.hasAttachment != 0 ? View.VISIBLE : View.GONE));

        }

        /**
         * The adapter itself listens for clicks and long clicks on every row, and finds the row
         * through the view tag.
         */
        @Override
        public MailboxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            if (viewType == NORMAL_ITEM_TYPE) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mail_inbox, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mail_more, parent, false);
            }
            view.setOnClickListener(MailboxAdapter.this);
            view.setOnLongClickListener(MailboxAdapter.this);
            return new MailboxViewHolder(view, viewType);
        }

        /**
         * Replaces any earlier pending rows rather than appending to them; a null or empty list
         * leaves the current pending rows in place.
         */
        public synchronized void setPendingData(List<InboxModel> list) {
            if (list != null && !list.isEmpty()) {
                this.pendingData = list;
            }
        }

        /**
         * Replaces the list with the given rows plus any pending rows, sorted and deduplicated by
         * the TreeSet. The footer is appended only when rows remain, so an empty result leaves
         * zero items and no footer.
         */
        public synchronized void setData(List<InboxModel> list) {
            System.out.println("[inbox]setData, " + (list == null ? 0 : list.size()) + ", " + data.size() + " before refresh");
            LogFileUtil.getInstance().writeLog("[inbox]setData, " + (list == null ? 0 : list.size()) + ", " + data.size() + " before refresh");
            dumpList(data);
            TreeSet<InboxModel> treeSet = new TreeSet<>();
            if (!pendingData.isEmpty()) {
                treeSet.addAll(pendingData);
                pendingData.clear();
            }
            if (list != null && !list.isEmpty()) {
                treeSet.addAll(list);
            }
            data.clear();
            if (!treeSet.isEmpty()) {
                data.addAll(treeSet);
                data.add(null);
            }
            System.out.println("[inbox]setData, " + data.size() + " after refresh");
            LogFileUtil.getInstance().writeLog("[inbox]setData, " + data.size() + " after refresh");
            dumpList(data);
            runOnActivity(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Looks up only the views of its own layout: row holders get the text, icon and checkbox
     * views, footer holders only loadMoreText, and the fields of the other layout stay null.
     */
    private class MailboxViewHolder extends RecyclerView.ViewHolder {
        public TextView fromText;
        public TextView timeText;
        public TextView subjectText;
        private ImageView unreadIcon;
        private ImageView attachmentIcon;
        private CheckedTextView checkBox;
        private TextView loadMoreText;

        private MailboxViewHolder(View itemView, int type) {
            super(itemView);
            if (type == NORMAL_ITEM_TYPE) {
                fromText = itemView.findViewById(R.id.from_tv);
                timeText = itemView.findViewById(R.id.time_tv);
                subjectText = itemView.findViewById(R.id.subject_tv);
                checkBox = itemView.findViewById(R.id.checkbox);
                unreadIcon = itemView.findViewById(R.id.unread_img);
                attachmentIcon = itemView.findViewById(R.id.attachment_img);
                return;
            }
            loadMoreText = itemView.findViewById(R.id.inbox_load_more);
        }
    }
}
