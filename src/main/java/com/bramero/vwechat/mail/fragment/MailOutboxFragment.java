/*
 * Lists the mail of one account's server folder. Stored rows are shown first, then the server is
 * asked for messages whose UIDs lie above the stored maximum. A footer row pages older mail, first
 * from the local table and then from the server in successive 15-UID ranges. Loads are started on
 * one single-thread executor that onPause shuts down and onResume recreates, and the refreshing
 * and loadingMore flags stop a second load of the same kind from starting. Results are merged into
 * the adapter's sorted list, while static helpers store headers, bodies and attachments or delete
 * mail locally and on the server.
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
import com.bramero.vwechat.mail.MailContentActivity;
import com.bramero.vwechat.mail.db.InboxModel;
import com.bramero.vwechat.mail.db.MailDatabase;
import com.bramero.vwechat.mail.db.OutboxModel;
import com.bramero.vwechat.mail.db.OutboxModel_Table;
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
 * Serves as the pull-to-refresh listener of its RecyclerRefreshLayout, so a pull gesture calls
 * onRefresh. The account values must be supplied through the fragment arguments, or onCreateView
 * creates no view.
 */
public class MailOutboxFragment extends Fragment implements RecyclerRefreshLayout.OnRefreshListener {

    /**
     * Account settings copied from the fragment arguments by validateArgs. Every session, query
     * and delete uses them, and mailAddr also limits each query to one account through the addr
     * column.
     */
    private String mailHost, mailAddr, mailPassword;
    private int mailPort;
    /**
     * mailSsl picks createSSL over create for every session. loopLoading is true while a chain of
     * older UID ranges is being fetched; during that time onClick only shows the loading footer
     * and does not start another loadMore.
     */
    private boolean mailSsl, loopLoading;

    private RecyclerRefreshLayout refreshLayout;
    /**
     * Single thread with an unbounded queue, so database reads, unread updates and fetches
     * submitted here run one at a time, in submission order. The field is null between onPause and
     * onResume, and most callers check for that before submitting.
     */
    private ExecutorService executor;
    /**
     * With an unbounded queue, a submission is refused only once the executor has been shut down.
     * The refused task is only logged and never runs.
     */
    private RejectedExecutionHandler rejectHandler = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            System.out.println("[outbox]task submit, but rejected");
            LogFileUtil.getInstance().log("[outbox]task submit, but rejected");
        }
    };

    /**
     * refreshing guards initData and onRefresh. It is set before a fetch starts and cleared by
     * whichever callback ends that fetch. onResume also clears it, because shutdownNow can drop a
     * queued fetch before any callback runs.
     */
    private AtomicBoolean refreshing = new AtomicBoolean(false);
    /**
     * Plays the same role for loadMore: the older-range callbacks clear it and set the footer back
     * to its default state.
     */
    private AtomicBoolean loadingMore = new AtomicBoolean(false);

    /**
     * Created in onCreateView. Methods that use it without a null check depend on the view having
     * been created first.
     */
    private MailboxAdapter adapter;

    /**
     * Holds either a mail row or the footer row. The constructor fills only the views of its own
     * layout, so the other group of fields stays null, and onBindViewHolder must branch on the
     * view type before touching them.
     */
    private class MailboxViewHolder extends RecyclerView.ViewHolder {
        public TextView fromView, timeView, subjectView;
        private ImageView unreadIcon, attachmentIcon;
        private CheckedTextView checkBox;
        private TextView loadMoreView;

        private MailboxViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == 0) {
                fromView = (TextView) itemView.findViewById(R.id.from_tv);
                timeView = (TextView) itemView.findViewById(R.id.time_tv);
                subjectView = (TextView) itemView.findViewById(R.id.subject_tv);
                checkBox = (CheckedTextView) itemView.findViewById(R.id.checkbox);
                unreadIcon = (ImageView) itemView.findViewById(R.id.unread_img);
                attachmentIcon = (ImageView) itemView.findViewById(R.id.attachment_img);
            } else {
                loadMoreView = (TextView) itemView.findViewById(R.id.inbox_load_more);
            }
        }
    }

    /**
     * Adapter over a list in which each mail is an OutboxModel and one trailing null stands for
     * the load-more footer. Its mutators are synchronized on the adapter because both the executor
     * thread and UI clicks call them. Each change is announced through runOnActivity, so the
     * notify call runs on the UI thread. It is also the click and long-click listener of every
     * row.
     */
    private class MailboxAdapter extends RecyclerView.Adapter<MailboxViewHolder>
            implements View.OnClickListener, View.OnLongClickListener {

        /**
         * Mail rows in display order, followed by one null footer whenever at least one mail row
         * exists. setData leaves it fully empty when nothing was loaded.
         */
        private List<OutboxModel> data = new ArrayList<>();
        /**
         * Database rows held back by loadMore until the next setData or appendData merges them in
         * and clears this list.
         */
        private List<OutboxModel> pending = new ArrayList<>();
        // 0: load more, 1: loading, 2: no more data
        private int loadMoreState;
        /**
         * True while rows show check boxes. Clicks then toggle the selection instead of opening
         * mail.
         */
        private boolean checkMode;
        /**
         * Models ticked in check mode. Membership is tested with List.contains, so it relies on
         * OutboxModel's equals.
         */
        private List<OutboxModel> selected = new ArrayList<>();

        /**
         * Drops the row whose uid matches, once the content screen reports that mail as gone. The
         * first match wins and null entries are skipped. An empty list or an absent uid only logs.
         */
        private synchronized void removeByUid(long uid) {
            if (data.isEmpty()) {
                System.out.println("[outbox]refreshDelete, data is empty");
                LogFileUtil.getInstance().log("[outbox]refreshDelete, data is empty");
                return;
            }

            int position = -1;
            OutboxModel model;
            for (int i = 0; i < data.size(); i++) {
                model = data.get(i);
                if (model == null)
                    continue;
                if (model.uid == uid) {
                    position = i;
                    break;
                }
            }

            if (position == -1) {
                System.out.println("[outbox]refreshDelete, uid " + uid + " not found");
                LogFileUtil.getInstance().log("[outbox]refreshDelete, uid " + uid + " not found");
                return;
            }
            System.out.println("[outbox]refreshDelete for position " + position);
            LogFileUtil.getInstance().log("[outbox]refreshDelete for position " + position);

            data.remove(position);
            final int p = position;
            runOnActivity(new Runnable() {
                @Override
                public void run() {
                    // notifyItemRangeChanged rebinds every row after the removed one, because each
                    // row's tag holds its position; without the rebind, a click on a later row
                    // would read a stale position. Example: removing position 2 of 6 entries
                    // rebinds positions 2 to 4 of the 5 that remain.
                    notifyItemRemoved(p);
                    notifyItemRangeChanged(p, getItemCount() - p);
                }
            });
        }

        /**
         * Removes the ticked models from data, then leaves check mode through toggleMode, which
         * clears selected. The copy taken before that call is what gets returned for deletion. The
         * footer is never in selected, because toggleMode and toggleChecked skip null models.
         */
        private synchronized List<OutboxModel> removeSelected() {
            for (OutboxModel model : selected) {
                data.remove(model);
            }
            List<OutboxModel> removed = new ArrayList<>(selected);
            toggleMode();
            return removed;
        }

        /**
         * Prefers the personal name and falls back to the bare address. It returns the placeholder
         * when the address is null or when both parts are null or empty.
         */
        private String getDisplayName(EmailAddress addr) {
            if (addr == null)
                return "<无地址>";
            String displayName = addr.getPersonalName();
            if (displayName != null && !displayName.isEmpty())
                return displayName;
            displayName = addr.getEmail();
            if (displayName != null && !displayName.isEmpty())
                return displayName;
            return "<无地址>";
        }

        /**
         * Null and empty subjects share one placeholder; any other subject gets a fixed prefix.
         */
        private String formatSubject(String subject) {
            if (subject == null || subject.isEmpty())
                return "<无主题>";
            return "主题:" + subject;
        }

        /**
         * DateUtils formats the time relative to the current moment. The replace then rewrites one
         * substring of that text before display.
         */
        private String formatTime(long recvTime) {
            String dateString = DateUtils.getRelativeTimeSpanString(recvTime)
                    .toString();
            return dateString.replace("0分钟", "1分钟");
        }

        /**
         * Called from toggleChecked and onBindViewHolder. A null model, which marks the footer, is
         * never reported as checked.
         */
        private synchronized boolean isChecked(int position) {
            OutboxModel model = data.get(position);
            return checkMode && model != null && selected.contains(model);
        }

        /**
         * Clears the in-memory unread flag and redraws that row. onClick updates the database row
         * separately, on the executor.
         */
        private synchronized void markAsRead(final int position) {
            System.out.println("[outbox]markAsRead for position " + position);
            LogFileUtil.getInstance().log("[outbox]markAsRead for position " + position);

            OutboxModel model = data.get(position);
            if (model == null) {
                System.out.println("[outbox]markAsRead, position " + position + " is null");
                LogFileUtil.getInstance().log("[outbox]markAsRead, position " + position + " is null");
                return;
            }

            model.unread = 0;

            runOnActivity(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(position);
                }
            });
        }

        /**
         * Stores the footer state that onBindViewHolder reads. The footer is redrawn only when the
         * last entry really is the null footer; the notify reads data.size() - 1 on the UI thread
         * at the moment it runs.
         */
        private synchronized void setLoadMoreState(int state) {
            System.out.println("[outbox]setLoadMoreState to " + state);
            LogFileUtil.getInstance().log("[outbox]setLoadMoreState to " + state);
            loadMoreState = state;

            if (data.get(data.size() - 1) != null) {
                System.out.println("[outbox]setLoadMoreState, last item is not load more");
                LogFileUtil.getInstance().log("[outbox]setLoadMoreState, last item is not load more");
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
         * Flips between normal and check mode and clears the selection on every flip. When the
         * flip enters check mode, the given positions are preselected, skipping the footer. When
         * the flip leaves check mode, the positions are ignored. Example: a long click on position
         * 3 in normal mode enters check mode with row 3 ticked.
         */
        private synchronized void toggleMode(int... checkAfter) {
            checkMode = !checkMode;

            System.out.println("[outbox]toggleMode, now is "
                    + (checkMode ? "check" : "normal") + " mode");
            LogFileUtil.getInstance().log("[outbox]toggleMode, now is "
                    + (checkMode ? "check" : "normal") + " mode");

            selected.clear();
            if (checkMode && checkAfter != null && checkAfter.length != 0) {
                for (int p : checkAfter) {
                    OutboxModel model = data.get(p);
                    if (model == null)
                        continue;
                    selected.add(model);
                }
            }

            // The host must be a MailMainActivity, which is told the new mode. With no host the
            // method returns before any redraw.
            FragmentActivity activity = getActivity();
            if (activity == null)
                return;
            ((MailMainActivity) activity).setSearchMode(checkMode);

            // notifyDataSetChanged rebinds every row, so each one shows or hides its check box for
            // the new mode.
            runOnActivity(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Does nothing outside check mode or for the footer. Otherwise it adds or removes that
         * row's model and redraws only that row.
         */
        private synchronized void toggleChecked(final int position) {
            if (!checkMode)
                return;
            final OutboxModel model = data.get(position);
            if (model == null)
                return;

            if (isChecked(position)) {
                System.out.println("[outbox]toggleChecked, uncheck position " + position);
                LogFileUtil.getInstance().log("[outbox]toggleChecked, uncheck position " + position);
                selected.remove(model);
            } else {
                System.out.println("[outbox]toggleChecked, check position " + position);
                LogFileUtil.getInstance().log("[outbox]toggleChecked, check position " + position);
                selected.add(model);
            }

            runOnActivity(new Runnable() {
                @Override
                public void run() {
                    notifyItemChanged(position);
                }
            });
        }

        /**
         * The footer is counted too, so a list of 15 mails reports 16.
         */
        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public void onBindViewHolder(MailboxViewHolder holder, int position) {
            // onClick and onLongClick read this position back from the tag, so any row whose
            // position shifts must be rebound.
            holder.itemView.setTag(position);

            // Footer row: the text follows loadMoreState. A value outside 0 to 2 leaves the
            // previous text in place.
            if (getItemViewType(position) == 1) {
                switch (loadMoreState) {
                    case 0:
                        holder.loadMoreView.setText("加载更多");
                        break;
                    case 1:
                        holder.loadMoreView.setText("正在加载...");
                        break;
                    case 2:
                        holder.loadMoreView.setText("没有数据了");
                        break;
                }
                return;
            }

            OutboxModel model = data.get(position);
            if (model == null) {
                holder.fromView.setText("<无地址>");
                holder.timeView.setText("<无时间>");
                holder.subjectView.setText("<无主题>");
                holder.checkBox.setVisibility(View.GONE);
                holder.unreadIcon.setVisibility(View.GONE);
                holder.attachmentIcon.setVisibility(View.GONE);
                return;
            }
            holder.fromView.setText(getDisplayName(model.fromAddr));
            holder.timeView.setText(formatTime(model.recvTime));
            holder.subjectView.setText(formatSubject(model.subject));

            // Check boxes appear only in check mode. Their state comes from selected rather than
            // from the view, so a recycled view still shows the right state.
            if (checkMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(isChecked(position));
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

            // An unread value of 1 draws the sender in bold and shows the unread icon; any other
            // value shows the row as read.
            if (model.unread == 1) {
                holder.fromView.getPaint().setFakeBoldText(true);
                holder.unreadIcon.setVisibility(View.VISIBLE);
            } else {
                holder.fromView.getPaint().setFakeBoldText(false);
                holder.unreadIcon.setVisibility(View.GONE);
            }

            // A hasAttachment of 0 hides the icon; any other value shows it.
            holder.attachmentIcon.setVisibility(model.hasAttachment == 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry, which only the footer uses, selects layout 1; every mail row uses
            // layout 0.
            return data.get(position) == null ? 1 : 0;
        }

        /**
         * Every created row, footer included, sends its clicks and long clicks to this adapter.
         */
        @Override
        public MailboxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            if (viewType == 0)
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_mail_inbox, parent, false);
            else
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_mail_more, parent, false);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            return new MailboxViewHolder(itemView, viewType);
        }

        /**
         * Replaces the pending list with the caller's own list, not a copy. Null or empty input is
         * ignored, so an earlier pending batch is not wiped. setData and appendData later clear
         * that same list.
         */
        public synchronized void setPending(List<OutboxModel> pending) {
            if (pending == null || pending.isEmpty())
                return;
            this.pending = pending;
        }

        /**
         * Rebuilds the whole list from the held-back pending rows plus the given rows, dropping
         * whatever was shown before. The TreeSet sorts by OutboxModel's own ordering and keeps one
         * of any entries that compare as equal, so a model present in both inputs appears once.
         */
        public synchronized void setData(List<OutboxModel> data) {
            System.out.println("[outbox]setData, " + (data == null ? 0 : data.size())
                    + ", " + this.data.size() + " before refresh");
            LogFileUtil.getInstance().log("[outbox]setData, " + (data == null ? 0 : data.size())
                    + ", " + this.data.size() + " before refresh");
            dumpModels(this.data);

            TreeSet<OutboxModel> treeSet = new TreeSet<>();
            if (!pending.isEmpty()) {
                treeSet.addAll(pending);
                pending.clear();
            }
            if (data != null && !data.isEmpty())
                treeSet.addAll(data);

            this.data.clear();
            if (!treeSet.isEmpty()) {
                this.data.addAll(treeSet);
                // The footer is added only after at least one mail, so an empty result shows an
                // empty list with no load-more row.
                this.data.add(null);
            }

            System.out.println("[outbox]setData, " + this.data.size() + " after refresh");
            LogFileUtil.getInstance().log("[outbox]setData, " + this.data.size() + " after refresh");
            dumpModels(this.data);
            runOnActivity(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Merges new rows and any pending rows into the current list. It returns without change
         * only when both are empty. Otherwise the list is rebuilt in sorted order, entries that
         * compare as equal are collapsed, and a fresh footer goes at the end.
         */
        public synchronized void appendData(List<OutboxModel> data) {
            if ((data == null || data.isEmpty()) &&
                    pending.isEmpty()) {
                System.out.println("[outbox]addData, no data");
                LogFileUtil.getInstance().log("[outbox]addData, no data");
                return;
            }

            System.out.println("[outbox]addData, " + (data == null ? 0 : data.size())
                    + ", " + this.data.size() + " before refresh");
            LogFileUtil.getInstance().log("[outbox]addData, " + (data == null ? 0 : data.size())
                    + ", " + this.data.size() + " before refresh");
            dumpModels(this.data);

            // remove load more view
            int lastPos = this.data.size();
            // The footer must be removed before the TreeSet is built from this.data, because a
            // naturally ordered TreeSet rejects null elements. Only a trailing null is removed.
            if (lastPos > 0 && this.data.get(lastPos - 1) == null)
                this.data.remove(lastPos - 1);

            // for pending
            TreeSet<OutboxModel> treeSet = new TreeSet<>(this.data);
            if (!pending.isEmpty()) {
                treeSet.addAll(pending);
                pending.clear();
            }

            if (data != null && !data.isEmpty())
                treeSet.addAll(data);

            // re-create data list for sort
            this.data.clear();
            this.data.addAll(treeSet);
            // The footer is added unconditionally here. The early return guarantees that at least
            // one model reached the set.
            this.data.add(null);

            System.out.println("[outbox]addData, " + this.data.size() + " after refresh");
            LogFileUtil.getInstance().log("[outbox]addData, " + this.data.size() + " after refresh");
            dumpModels(this.data);

            runOnActivity(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Returns the UID of the last mail row, skipping the trailing footer. With no mail row in
         * the list it returns Long.MAX_VALUE, so that every stored UID lies below it.
         */
        public synchronized long getLastUid() {
            int last = data.size();
            OutboxModel model = last > 0 ? data.get(last - 1) : null;
            if (model != null)
                return model.uid;
            // An empty list and a list holding only the footer both end here.
            if (last < 2)
                return Long.MAX_VALUE;
            // Reached when the last entry is the footer and at least one entry comes before it.
            // With 120, 119, 106 and the footer, this returns 106.
            model = data.get(last - 2);
            return model.uid;
        }

        /**
         * Order of handling: in check mode the row is toggled; the footer starts loadMore; a mail
         * row is marked read and then opened.
         */
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag == null) {
                System.out.println("[outbox]onClick, view tag is null");
                LogFileUtil.getInstance().log("[outbox]onClick, view tag is null");
                return;
            }
            // The tag is the position stored by onBindViewHolder.
            int position = (Integer) tag;

            if (checkMode) {
                toggleChecked(position);
                return;
            }

            // loadingMore is cleared after each older range while the chain goes on. This
            // loopLoading check is therefore what stops a footer click from starting a second
            // chain.
            if (getItemViewType(position) == 1) {
                if (loopLoading) {
                    System.out.println("[outbox]onClick, already loop loading");
                    LogFileUtil.getInstance().log("[outbox]onClick, already loop loading");
                    setLoadMoreState(1);
                    return;
                }
                loadMore();
                return;
            }

            final OutboxModel model = data.get(position);
            if (model == null) {
                System.out.println("[outbox]onClick, model is null");
                LogFileUtil.getInstance().log("[outbox]onClick, model is null");
                return;
            }

            // The row changes at once. The database update below runs later on the executor, and
            // is skipped entirely when the executor is null.
            markAsRead(position);

            if (executor == null)
                return;
            // The row is matched by account and uid, the same key used by every insert and lookup
            // in this class.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    SQLite.update(OutboxModel.class)
                            .set(OutboxModel_Table.unread.eq(0))
                            .where(OutboxModel_Table.addr.eq(model.addr))
                            .and(OutboxModel_Table.uid.eq(model.uid))
                            .execute();
                }
            });

            Activity activity = getActivity();
            if (activity == null) {
                System.out.println("[outbox]onClick, getActivity() is null");
                LogFileUtil.getInstance().log("[outbox]onClick, getActivity() is null");
                return;
            }
            // onActivityResult reacts only when requestCode is 4, the same value passed first
            // here. It then removes the uid that the result carries.
            MailContentActivity.startForResult(MailOutboxFragment.this,
                    4, 3, model.uid + "");
        }

        /**
         * Long-pressing a mail row flips check mode with that row preselected. The footer and
         * untagged views are ignored. Returning true consumes the event, so no click follows.
         */
        @Override
        public boolean onLongClick(View v) {
            Object tag = v.getTag();
            if (tag == null) {
                System.out.println("[outbox]onLongClick, view tag is null");
                LogFileUtil.getInstance().log("[outbox]onLongClick, view tag is null");
                return true;
            }
            int position = (Integer) tag;
            if (getItemViewType(position) == 1) {
                return true;
            }

            toggleMode(position);
            return true;
        }
    }

    /**
     * Posts r to the UI thread of the current host. When the fragment is detached, r is dropped,
     * so a list change already made stays unannounced until a later notify.
     */
    private void runOnActivity(Runnable r) {
        System.out.println("[outbox]notifyActivity");
        LogFileUtil.getInstance().log("[outbox]notifyActivity");
        Activity activity = getActivity();
        if (activity == null) {
            System.out.println("[outbox]notifyActivity, getActivity() is null");
            LogFileUtil.getInstance().log("[outbox]notifyActivity, getActivity() is null");
            return;
        }
        activity.runOnUiThread(r);
    }

    /**
     * Returns true when detached, so background callers go ahead. When the host reports no
     * connection, a short toast is posted on the UI thread and false is returned.
     */
    private boolean isNetworkConnected() {
        Activity activity = getActivity();
        if (activity == null)
            return true;
        boolean connected = NetworkUtils.isConnected(activity);
        if (!connected) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), "无网络连接，请稍后再试",
                            0).show();
                }
            });
        }
        return connected;
    }

    /**
     * Maps a failure to the status given to onRefreshStatus. Null maps to 0. A message mentioning
     * a timeout, in any letter case, maps to 3. An authentication failure maps to 1, any other
     * MessagingException to 2, and any other Exception to -1. A Throwable that is not an Exception
     * maps to 0. Because the timeout test comes first, an AuthenticationFailedException whose
     * message contains "timeout" yields 3.
     */
    private int getErrorCode(Throwable t) {
        if (t == null)
            return 0;
        int errorCode = 0;
        String message = t.getMessage();
        String lowerMessage = message == null ? "" : message.toLowerCase();
        if (lowerMessage.contains("timeout"))
            return 3;
        // AuthenticationFailedException extends MessagingException, so it has to be tested first;
        // otherwise it would map to 2.
        if (t instanceof AuthenticationFailedException)
            errorCode = 1;
        else if (t instanceof MessagingException)
            errorCode = 2;
        else if (t instanceof Exception)
            errorCode = -1;
        return errorCode;
    }

    /**
     * Reports the end of a load, on the UI thread, to a host that implements OnRefreshEvent. Other
     * hosts and a detached fragment get nothing.
     */
    private void notifyRefreshComplete(final int errorCode) {
        System.out.println("[outbox]notifyRefreshComplete");
        LogFileUtil.getInstance().log("[outbox]notifyRefreshComplete");
        Activity activity = getActivity();
        if (activity == null) {
            System.out.println("[outbox]notifyRefreshComplete, getActivity() is null");
            LogFileUtil.getInstance().log("[outbox]notifyRefreshComplete, getActivity() is null");
            return;
        }
        if (activity instanceof OnRefreshEvent) {
            final OnRefreshEvent listener = (OnRefreshEvent) activity;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onRefreshStatus(errorCode);
                }
            });
        }
    }

    /**
     * Counterpart of notifyRefreshComplete for the start of a load, with the same host and thread
     * rules.
     */
    private void notifyRefreshStart() {
        System.out.println("[outbox]notifyRefreshStart");
        LogFileUtil.getInstance().log("[outbox]notifyRefreshStart");
        Activity activity = getActivity();
        if (activity == null) {
            System.out.println("[outbox]notifyRefreshStart, getActivity() is null");
            LogFileUtil.getInstance().log("[outbox]notifyRefreshStart, getActivity() is null");
            return;
        }
        if (activity instanceof OnRefreshEvent) {
            final OnRefreshEvent listener = (OnRefreshEvent) activity;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onRefresh();
                }
            });
        }
    }

    /**
     * Logs the uids in list order, with the footer written as <NULL>, for example
     * "120,119,<NULL>,". The trailing comma is kept.
     */
    private void dumpModels(List<OutboxModel> data) {
        String pre = "[outbox]dump, ";
        StringBuilder sb = new StringBuilder();
        for (OutboxModel model : data) {
            if (model == null) {
                sb.append("<NULL>");
            } else {
                sb.append(model.uid);
            }
            sb.append(",");
        }
        System.out.println(pre + sb.toString());
        LogFileUtil.getInstance().log(pre + sb.toString());
    }

    /**
     * Fetches the newest messages of the server folder when no stored UID gives a starting point.
     * count and maxCount go straight to receiveLast; both callers pass 15 and 0.
     */
    private void loadLatest(int count, int maxCount) {
        System.out.println("[outbox]loadLast");
        LogFileUtil.getInstance().log("[outbox]loadLast");
        // Each call opens its own session from the account fields, with or without SSL as mailSsl
        // says.
        ReceiveMailSession mailSession = mailSsl ?
                ReceiveMailSession.createSSL(mailHost, mailPort, mailAddr, mailPassword) :
                ReceiveMailSession.create(mailHost, mailPort, mailAddr, mailPassword);
        mailSession.folder("已发送")
                .receiveLast(count, maxCount, null, false, false,
                        new ReceiveMailSession.MailRecvListener() {
                            // Headers are collected as they arrive and are turned into models only
                            // when the fetch completes.
                            private List<ReceivedEmail> emails = new ArrayList<>();

                            @Override
                            public void onHeaderReceived(ReceivedEmail email) {
                                emails.add(email);
                            }

                            @Override
                            public void onPartReceived(ReceivedEmail email) {
                                System.out.println("[outbox]onPartReceived");
                                LogFileUtil.getInstance().log("[outbox]onPartReceived");
                            }

                            @Override
                            public void onComplete() {
                                System.out.println("[outbox]onComplete");
                                LogFileUtil.getInstance().log("[outbox]onComplete");
                                // On success the rows are merged into the list and handed to
                                // persistHeaders, which writes them on its own thread. The load is
                                // then reported finished with status 0. An empty result still
                                // clears refreshing.
                                List<OutboxModel> models = toOutboxModels(emails, mailAddr);
                                if (models.size() > 0)
                                    adapter.appendData(models);
                                persistHeaders(models);

                                refreshing.set(false);
                                notifyRefreshComplete(0);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failure clears refreshing and reports the code from
                                // getErrorCode. Headers gathered so far are discarded, not shown.
                                System.out.println("[outbox]onError: " + e.getMessage());
                                LogFileUtil.getInstance().log("[outbox]onError: " + e.getMessage());
                                emails.clear();
                                refreshing.set(false);
                                notifyRefreshComplete(getErrorCode(e));
                            }

                            @Override
                            public void onNoMail() {
                                System.out.println("[outbox]onNoMail");
                                LogFileUtil.getInstance().log("[outbox]onNoMail");
                                emails.clear();
                                refreshing.set(false);
                                notifyRefreshComplete(0);
                            }
                        });
    }

    /**
     * Fetches headers for UIDs from minUid to maxUid. With older false it serves a refresh and
     * ends after one range. With older true it pages backwards: each completed range queues the
     * next lower range of 15 UIDs. The chain stops when the smallest UID received is 1 or less,
     * when the executor is gone, or when the server reports an error or no mail.
     */
    private void loadUidRange(long minUid, long maxUid, final boolean older) {
        System.out.println("[outbox]loadUidRange " + minUid + "~" + maxUid);
        LogFileUtil.getInstance().log("[outbox]loadUidRange " + minUid + "~" + maxUid);
        ReceiveMailSession mailSession = mailSsl ?
                ReceiveMailSession.createSSL(mailHost, mailPort, mailAddr, mailPassword) :
                ReceiveMailSession.create(mailHost, mailPort, mailAddr, mailPassword);
        mailSession.folder("已发送")
                .receiveUID(minUid, maxUid, null, false, false,
                        new ReceiveMailSession.MailRecvListener() {
                            private List<ReceivedEmail> emails = new ArrayList<>();
                            // Shadows the parameter. It starts at 0 and ends as the smallest UID
                            // received in this range, which decides where the next older range
                            // starts.
                            private long minUid;

                            @Override
                            public void onHeaderReceived(ReceivedEmail email) {
                                long uid = email.getUid();
                                if (minUid == 0)
                                    minUid = uid;
                                else if (minUid > uid)
                                    minUid = uid;
                                emails.add(email);
                            }

                            @Override
                            public void onPartReceived(ReceivedEmail email) {
                                System.out.println("[outbox]onPartReceived");
                                LogFileUtil.getInstance().log("[outbox]onPartReceived");
                            }

                            @Override
                            public void onComplete() {
                                System.out.println("[outbox]onComplete");
                                LogFileUtil.getInstance().log("[outbox]onComplete");
                                List<OutboxModel> models = toOutboxModels(emails, mailAddr);
                                if (models.size() > 0)
                                    adapter.appendData(models);
                                persistHeaders(models);

                                // A refresh range finishes here; the loadMore flags are not
                                // touched.
                                if (!older) {
                                    refreshing.set(false);
                                    notifyRefreshComplete(0);
                                    return;
                                }

                                // After each older range the footer returns to its default state
                                // and the host is told the load completed with status 0, even
                                // though the chain may continue.
                                loadingMore.set(false);
                                adapter.setLoadMoreState(0);
                                notifyRefreshComplete(0);

                                // A smallest UID of 0 means no header arrived. Both 0 and 1 end
                                // the chain.
                                if (minUid <= 1) {
                                    loopLoading = false;
                                    return;
                                }
                                // The next range is the 15 UIDs just below this one, clamped at 0.
                                // Example: smallest UID 36 gives 21 to 35; smallest UID 9 gives 0
                                // to 8.
                                long minu = minUid - 15;
                                long maxu = minUid - 1;
                                if (minu < 0)
                                    minu = 0;
                                if (maxu < 1)
                                    maxu = 1;

                                // The next range is queued, not fetched inline, so it runs after
                                // any task already waiting on the executor. Once onPause has
                                // cleared the executor, the chain stops here.
                                if (executor != null) {
                                    try {
                                        final long finalMinu = minu;
                                        final long finalMaxu = maxu;
                                        executor.execute(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadUidRange(finalMinu, finalMaxu, true);
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    loopLoading = false;
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                System.out.println("[outbox]onError: " + e.getMessage());
                                LogFileUtil.getInstance().log("[outbox]onError: " + e.getMessage());
                                emails.clear();
                                // For an older range, a failure only ends the chain and resets the
                                // footer. refreshing is left alone and the host gets no status.
                                if (older) {
                                    loopLoading = false;
                                    loadingMore.set(false);
                                    adapter.setLoadMoreState(0);
                                    return;
                                }
                                refreshing.set(false);
                                notifyRefreshComplete(getErrorCode(e));
                            }

                            @Override
                            public void onNoMail() {
                                System.out.println("[outbox]onNoMail");
                                LogFileUtil.getInstance().log("[outbox]onNoMail");
                                emails.clear();
                                // No mail in an older range ends the chain the same way an error
                                // does.
                                if (older) {
                                    loopLoading = false;
                                    loadingMore.set(false);
                                    adapter.setLoadMoreState(0);
                                    return;
                                }
                                refreshing.set(false);
                                notifyRefreshComplete(0);
                            }
                        });
    }

    /**
     * Runs on the executor once the view is created. It shows stored rows first, then asks the
     * server for anything newer. Any path that does not start a server fetch clears refreshing
     * itself; a fetch that does start leaves that to its callbacks.
     */
    private void initData() {
        // A load already in progress, from onRefresh or an earlier initData, makes this call do
        // nothing.
        if (refreshing.get()) {
            System.out.println("[outbox]initData, already refreshing");
            LogFileUtil.getInstance().log("[outbox]initData, already refreshing");
            return;
        }

        System.out.println("[outbox]initData");
        LogFileUtil.getInstance().log("[outbox]initData");
        // refreshing is set before the database read, so a pull during that read is refused.
        refreshing.set(true);
        notifyRefreshStart();

        // first, from sqlite
        List<OutboxModel> result = SQLite.select(
                OutboxModel_Table._id, OutboxModel_Table.addr,
                OutboxModel_Table.uid, OutboxModel_Table.from_addr,
                OutboxModel_Table.to_addrs, OutboxModel_Table.cc_addrs,
                OutboxModel_Table.bcc_addrs, OutboxModel_Table.size,
                OutboxModel_Table.subject, OutboxModel_Table.send_time,
                OutboxModel_Table.recv_time, OutboxModel_Table.has_attachment,
                OutboxModel_Table.mime, OutboxModel_Table.unread)
                .from(OutboxModel.class)
                .where(OutboxModel_Table.addr.eq(mailAddr))
                .orderBy(OutboxModel_Table.uid, false)
                .queryList();

        System.out.println("[outbox]initData, load " + result.size() + " results from database");
        LogFileUtil.getInstance().log("[outbox]initData, load " + result.size() + " results from database");

        // With nothing stored there is no maximum to start from, so the server's newest messages
        // are fetched instead of a UID range.
        if (result.isEmpty()) {
            if (isNetworkConnected())
                loadLatest(15, 0);
            else {
                refreshing.set(false);
                notifyRefreshComplete(0);
            }
            return;
        }

        // 去除任何空实体与空数据
        int diffNull = 0;
        // Removes any row whose _id or uid is 0, or whose subject or addr Nulls.empty reports as
        // empty. An exception while checking a row leaves that row in place.
        for (Iterator<OutboxModel> iterator = result.iterator(); iterator.hasNext(); ) {
            OutboxModel model = iterator.next();
            try {
                if (model != null && model._id != 0
                        && model.uid != 0
                        && !Nulls.empty(model.subject)
                        && !Nulls.empty(model.addr))
                    continue;
                iterator.remove();
                diffNull++;
            } catch (Exception ignored) {
            }
        }
        System.out.println("[outbox]initData, load " + diffNull + " empty data");
        LogFileUtil.getInstance().log("[outbox]initData, load " + diffNull + " empty data");

        // update data
        adapter.setData(result);

        // When offline, the stored rows stay on screen and the load ends without a server fetch.
        if (!isNetworkConnected()) {
            refreshing.set(false);
            notifyRefreshComplete(0);
            return;
        }

        // 不为空，查询最大的UID，则需要从最大的UID开始向后查询
        FlowCursor cursor = null;
        try {
            cursor = SQLite.select(
                    Method.max(OutboxModel_Table.uid))
                    .from(OutboxModel.class)
                    .where(OutboxModel_Table.addr.eq(mailAddr))
                    .query();
            // A maximum of 0, which includes a missing value read through the default, counts as
            // no stored UID.
            if (cursor != null && cursor.moveToFirst() && cursor.getLongOrDefault(0, 0L) != 0L) {
                long maxUid = cursor.getLongOrDefault(0, 0L);
                System.out.println("[outbox]initData, max uid in database is " + maxUid);
                LogFileUtil.getInstance().log("[outbox]initData, max uid in database is " + maxUid);
                // The range starts one past the stored maximum and ends at 0xffffffff, the largest
                // unsigned 32-bit value, so it covers every higher UID. Example: a stored maximum
                // of 120 asks for 121 to 4294967295.
                long minUid = maxUid + 1;
                long maxUid1 = 0xffffffffL;
                loadUidRange(minUid, maxUid1, false);
            } else {
                System.out.println("[outbox]initData, no max uid found in database");
                LogFileUtil.getInstance().log("[outbox]initData, no max uid found in database");
                refreshing.set(false);
                notifyRefreshComplete(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            refreshing.set(false);
            notifyRefreshComplete(0);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Pages older mail after a footer click. Up to 15 older rows come from the database first.
     * When fewer than 15 arrive, the shortfall is fetched from the server by UID range, starting
     * just below the smallest UID known.
     */
    private void loadMore() {
        if (!isNetworkConnected())
            return;
        if (loadingMore.get()) {
            System.out.println("[outbox]onLoadMore, already loading");
            LogFileUtil.getInstance().log("[outbox]onLoadMore, already loading");
            return;
        }

        System.out.println("[outbox]onLoadMore");
        LogFileUtil.getInstance().log("[outbox]onLoadMore");
        // loadingMore and the loading footer are set before the work is queued, so a second click
        // meanwhile returns early.
        loadingMore.set(true);
        adapter.setLoadMoreState(1);
        if (executor == null) {
            executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(), rejectHandler);
            loadingMore.set(false);
            adapter.setLoadMoreState(0);
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Reads only rows whose UID is below the last shown mail row: newest first, at
                // most 15.
                long lastUid = adapter.getLastUid();
                List<OutboxModel> result = SQLite.select(
                        OutboxModel_Table._id, OutboxModel_Table.addr,
                        OutboxModel_Table.uid, OutboxModel_Table.from_addr,
                        OutboxModel_Table.to_addrs, OutboxModel_Table.cc_addrs,
                        OutboxModel_Table.bcc_addrs, OutboxModel_Table.size,
                        OutboxModel_Table.subject, OutboxModel_Table.send_time,
                        OutboxModel_Table.recv_time, OutboxModel_Table.has_attachment,
                        OutboxModel_Table.mime, OutboxModel_Table.unread)
                        .from(OutboxModel.class)
                        .where(OutboxModel_Table.addr.eq(mailAddr))
                        .and(OutboxModel_Table.uid.lessThan(lastUid))
                        .orderBy(OutboxModel_Table.uid, false)
                        .limit(15)
                        .queryList();

                int diff = result.size();
                System.out.println("[outbox]onLoadMore, load " + diff + " results from database");
                LogFileUtil.getInstance().log("[outbox]onLoadMore, load " + diff + " results from database");

                // fewer than 7 results are held back until the network load adds its data
                if (diff < 7)
                    adapter.setPending(result);
                else
                    adapter.appendData(result);

                // re-query
                diff = 15 - diff;
                System.out.println("[outbox]onLoadMore, diff is " + diff);
                LogFileUtil.getInstance().log("[outbox]onLoadMore, diff is " + diff);
                // A full page of 15 database rows needs no server fetch.
                if (diff <= 0) {
                    loadingMore.set(false);
                    adapter.setLoadMoreState(0);
                    return;
                }

                // A server chain is about to run, so onClick stops starting new loads until the
                // chain, or a failure in this setup, clears the flag.
                loopLoading = true;
                // Nothing older is in the database. The server range is taken from just below the
                // account's smallest stored UID; if no such UID exists, the load ends at once.
                if (diff == 15) {
                    FlowCursor cursor = null;
                    try {
                        cursor = SQLite.select(Method.min(OutboxModel_Table.uid))
                                .from(OutboxModel.class)
                                .where(OutboxModel_Table.addr.eq(mailAddr))
                                .query();
                        if (cursor != null && cursor.moveToFirst() && cursor.getLongOrDefault(0, 0L) != 0L) {
                            long maxUid = cursor.getLongOrDefault(0, 0L);
                            System.out.println("[outbox]onLoadMore, min uid in database is " + maxUid);
                            LogFileUtil.getInstance().log("[outbox]onLoadMore, min uid in database is " + maxUid);
                            // Here maxUid holds the smallest stored UID. Example: a smallest
                            // stored UID of 30 requests 15 to 29; one of 10 requests 0 to 9.
                            long minUid = maxUid - 15;
                            if (minUid < 0)
                                minUid = 0;
                            maxUid--;
                            loadUidRange(minUid, maxUid, true);
                        } else {
                            System.out.println("[outbox]onLoadMore, no min uid found in database");
                            LogFileUtil.getInstance().log("[outbox]onLoadMore, no min uid found in database");
                            loopLoading = false;
                            loadingMore.set(false);
                            adapter.setLoadMoreState(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        loopLoading = false;
                        loadingMore.set(false);
                        adapter.setLoadMoreState(0);

                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }

                    return;
                }

                // find the smallest uid in the list
                long lastResultUid = result.get(result.size() - 1).uid;
                // result holds 1 to 14 rows here. maxUid ends as the smallest UID among them,
                // whatever its position. Example: database rows 40, 39, 38, 37 and 36 give 36, so
                // the server is asked for 21 to 35, and those five rows wait in pending.
                long maxUid = lastResultUid;
                for (OutboxModel model : result) {
                    if (model.uid < maxUid)
                        maxUid = model.uid;
                }
                System.out.println("[outbox]onLoadMore, min uid in list is " + maxUid);
                LogFileUtil.getInstance().log("[outbox]onLoadMore, min uid in list is " + maxUid);
                long minUid = maxUid - 15;
                if (minUid < 0)
                    minUid = 0;
                maxUid--;
                loadUidRange(minUid, maxUid, true);
            }
        });
    }

    /**
     * Builds a list model from a received header without touching the database. A missing sent or
     * receive date becomes 0, and the unread flag is the inverse of the server's seen flag.
     */
    public static OutboxModel toOutboxModel(ReceivedEmail email, String addr) {
        if (email == null)
            return null;

        OutboxModel model = new OutboxModel();
        model.headers = email.getAllHeaders();
        model.addr = addr;
        model.uid = email.getUid();
        model.fromAddr = email.getFrom();
        model.toAddrs = email.getTo();
        model.ccAddrs = email.getCc();
        model.bccAddrs = email.getBcc();
        model.size = email.getSize();
        model.subject = email.getSubject();
        model.sendTime = email.getSentDate() == null ? 0 :
                email.getSentDate().getTime();
        model.recvTime = email.getReceiveDate() == null ? 0 :
                email.getReceiveDate().getTime();
        model.hasAttachment = email.hasAttachment() ? 1 : 0;
        model.unread = email.isSeen() ? 0 : 1;

        return model;
    }

    /**
     * Converts the emails in order and skips any that convert to null. Null or empty input gives a
     * new empty list, never null.
     */
    public static List<OutboxModel> toOutboxModels(List<ReceivedEmail> emails, String addr) {
        if (emails == null || emails.isEmpty())
            return new ArrayList<>();

        List<OutboxModel> models = new ArrayList<>(emails.size());
        OutboxModel model;
        for (ReceivedEmail email : emails) {
            model = toOutboxModel(email, addr);
            if (model != null)
                models.add(model);
        }

        return models;
    }

    /**
     * Pull-to-refresh entry. After the network and refreshing checks, it queues a task that
     * fetches UIDs above the stored maximum, or the newest messages through loadLatest when
     * nothing is stored.
     */
    @Override
    public void onRefresh() {
        if (!isNetworkConnected())
            return;
        if (refreshing.get()) {
            System.out.println("[outbox]onRefresh, already refreshing");
            LogFileUtil.getInstance().log("[outbox]onRefresh, already refreshing");
            return;
        }

        System.out.println("[outbox]onRefresh");
        LogFileUtil.getInstance().log("[outbox]onRefresh");
        refreshing.set(true);
        notifyRefreshStart();
        if (executor == null) {
            executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(), rejectHandler);
            refreshing.set(false);
            notifyRefreshComplete(0);
        }
        // Both the query and the fetch run on the executor, after any task already queued there.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                FlowCursor cursor = null;
                try {
                    cursor = SQLite.select(Method.max(OutboxModel_Table.uid))
                            .from(OutboxModel.class)
                            .where(OutboxModel_Table.addr.eq(mailAddr))
                            .query();
                    if (cursor != null && cursor.moveToFirst() && cursor.getLongOrDefault(0, 0L) != 0) {
                        long maxUid = cursor.getLongOrDefault(0, 0L);
                        System.out.println("[outbox]onRefresh, max uid in database is " + maxUid);
                        LogFileUtil.getInstance().log("[outbox]onRefresh, max uid in database is " + maxUid);
                        long minUid = maxUid + 1;
                        long maxUid1 = 0xffffffffL;
                        loadUidRange(minUid, maxUid1, false);
                    } else {
                        System.out.println("[outbox]onRefresh, no max uid found in database");
                        LogFileUtil.getInstance().log("[outbox]onRefresh, no max uid found in database");
                        // With nothing stored, a refresh asks for the newest messages, just as
                        // initData does for an empty table.
                        loadLatest(15, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    refreshing.set(false);
                    notifyRefreshComplete(0);
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }
        });
    }

    /**
     * Stores one fully received message. Attachment files are written under a folder per account
     * and UID, and the preferred body text is chosen. The row is then updated if it exists, or
     * inserted with every column if it does not. A message with no text/plain or text/html part
     * returns before the database step, though its attachments may already be on disk.
     */
    public static void persistEmail(ReceivedEmail email, String addr) {
        if (email == null || email.getUid() == 0) {
            System.out.println("[outbox]persist, no uid");
            LogFileUtil.getInstance().log("[outbox]persist, no uid");
            return;
        }

        System.out.println("[outbox]persist for " + email.getUid());
        LogFileUtil.getInstance().log("[outbox]persist for " + email.getUid());
        OutboxModel model = toOutboxModel(email, addr);
        if (model == null || model.uid == 0) {
            System.out.println("[outbox]persist, convert no uid");
            LogFileUtil.getInstance().log("[outbox]persist, convert no uid");
            return;
        }
        // mime is set only here, not in toOutboxModel, so header-only rows written by
        // persistHeaders carry none.
        model.mime = email.getMIME();

        // 附件
        List<EmailAttachment> attachments = email.getAttachments();
        if (attachments != null && !attachments.isEmpty()) {
            System.out.println("[outbox]persist, " + attachments.size() + " attachment(s)");
            LogFileUtil.getInstance().log("[outbox]persist, " + attachments.size() + " attachment(s)");
            OutboxModel.Attachment[] atts = new OutboxModel.Attachment[attachments.size()];
            for (int i = 0; i < atts.length; i++) {
                EmailAttachment attachment = attachments.get(i);
                OutboxModel.Attachment att = new OutboxModel.Attachment();
                String cid = attachment.getContentId();
                // Angle brackets around a Content-ID are stripped so it matches the cid:
                // references in the HTML. Example: <img1> becomes img1.
                if (cid != null && StringUtil.startsWithChar(cid, '<')
                        && StringUtil.endsWithChar(cid, '>'))
                    cid = cid.substring(1, cid.length() - 1);
                att.cid = cid;
                att.name = attachment.getName();
                att.size = attachment.getSize();
                // The path layout is base/account/outbox/uid/name, with the uid in decimal.
                // Example: uid 42 and name logo.png give base/addr/outbox/42/logo.png.
                att.path = String.format(Locale.CHINA, "%s/%s/%s/%d/%s",
                        OutboxModel.Attachment.BASE_PATH, addr,
                        "outbox", email.getUid(), att.name);
                // The entry is recorded even when its file is not written, so model.attachments
                // holds one entry per attachment.
                atts[i] = att;
                // An attachment with no size or no data source gets metadata only.
                if (attachment.getSize() <= 0 || attachment.getDataSource() == null)
                    continue;
                File f = new File(att.path);
                File folder = new File(String.format(Locale.CHINA, "%s/%s/%s/%d",
                        OutboxModel.Attachment.BASE_PATH, addr, "outbox", email.getUid()));
                // Canonical paths are compared, so a name containing ../ that resolves outside the
                // uid folder is skipped instead of written.
                if (!isInsideFolder(f, folder))
                    continue;
                File parent = f.getParentFile();
                if (!parent.exists() && !parent.mkdirs())
                    continue;
                attachment.writeToFile(f);
            }
            model.attachments = atts;
        }

        // 邮件内容
        List<EmailMessage> messages = email.getAllMessages();
        if (messages == null || messages.isEmpty()) {
            System.out.println("[outbox]persist, no messages");
            LogFileUtil.getInstance().log("[outbox]persist, no messages");
            return;
        }

        System.out.println("[outbox]persist, " + messages.size() + " message(s)");
        LogFileUtil.getInstance().log("[outbox]persist, " + messages.size() + " message(s)");
        // The loop keeps the last text/plain index and the last text/html index. MIME types are
        // compared without case, and parts with no type are skipped.
        int html = -1, text = -1;
        for (int i = 0; i < messages.size(); i++) {
            EmailMessage message = messages.get(i);
            String mimeType = message.getMimeType();
            if (mimeType == null || mimeType.isEmpty())
                continue;
            if ("text/plain".equalsIgnoreCase(mimeType)) {
                text = i;
                continue;
            }
            if ("text/html".equalsIgnoreCase(mimeType))
                html = i;
        }

        // HTML is chosen over plain text when both exist.
        if (html != -1) {
            System.out.println("[outbox]persist, mime type is html");
            LogFileUtil.getInstance().log("[outbox]persist, mime type is html");
            String content = messages.get(html).getContent();

            // point cid references to the local attachment files
            if (model.attachments != null) {
                OutboxModel.Attachment attachment;
                for (int i = 0; i < model.attachments.length; i++) {
                    attachment = model.attachments[i];
                    if (attachment.cid == null || attachment.cid.isEmpty())
                        continue;
                    content = content.replace(
                            "cid:" + attachment.cid,
                            "file://" + attachment.path);
                }
            }

            model.content = content;
        } else if (text != -1) {
            System.out.println("[outbox]persist, mime type is text");
            LogFileUtil.getInstance().log("[outbox]persist, mime type is text");
            model.content = messages.get(text).getContent();
        } else {
            System.out.println("[outbox]persist, no mime type found");
            LogFileUtil.getInstance().log("[outbox]persist, no mime type found");
            // No usable part, so nothing is written to the database.
            return;
        }
        System.out.println("[outbox]persist, content length is" + model.content.length());
        LogFileUtil.getInstance().log("[outbox]persist, content length is" + model.content.length());

        DatabaseWrapper wrapper = FlowManager.getWritableDatabase(MailDatabase.class);
        CursorWrapper cursor = null;
        try {
            // The lookup and the write share one transaction. Unless setTransactionSuccessful is
            // reached, endTransaction in finally ends the transaction without committing.
            wrapper.beginTransaction();
            cursor = SQLite.select(OutboxModel_Table.uid)
                    .from(OutboxModel.class)
                    .where(OutboxModel_Table.addr.eq(addr))
                    .and(OutboxModel_Table.uid.eq(model.uid))
                    .limit(1)
                    .query();
            if (cursor != null) {
                // An existing row, for example one written by persistHeaders, only gains mime,
                // content and attachments. Its headers, subject and unread flag stay as stored.
                if (cursor.moveToFirst()) {  // exists
                    System.out.println("[outbox]persist, will update content");
                    LogFileUtil.getInstance().log("[outbox]persist, will update content");
                    SQLite.update(OutboxModel.class)
                            .set(OutboxModel_Table.mime.eq(model.mime),
                                    OutboxModel_Table.content.eq(model.content),
                                    OutboxModel_Table.attachments.eq(model.attachments))
                            .where(OutboxModel_Table.addr.eq(addr))
                            .and(OutboxModel_Table.uid.eq(model.uid))
                            .execute();
                } else {  // not exists
                    System.out.println("[outbox]persist, no email found with " + model.uid + ", will insert");
                    LogFileUtil.getInstance().log("[outbox]persist, no email found with " + model.uid + ", will insert");
                    // A new row gets the header fields and the body in one insert. OutboxModel's
                    // helpers turn the addresses, headers and attachments into strings.
                    SQLite.insert(OutboxModel.class)
                            .columns(OutboxModel_Table.headers,
                                    OutboxModel_Table.addr, OutboxModel_Table.uid,
                                    OutboxModel_Table.from_addr,
                                    OutboxModel_Table.to_addrs, OutboxModel_Table.cc_addrs,
                                    OutboxModel_Table.bcc_addrs, OutboxModel_Table.size,
                                    OutboxModel_Table.subject, OutboxModel_Table.send_time,
                                    OutboxModel_Table.recv_time, OutboxModel_Table.has_attachment,
                                    OutboxModel_Table.mime, OutboxModel_Table.content,
                                    OutboxModel_Table.attachments, OutboxModel_Table.unread)
                            .values(OutboxModel.mapToString(model.headers),
                                    model.addr, model.uid,
                                    OutboxModel.EmailAddrToString(model.fromAddr),
                                    OutboxModel.EmailAddrsToString(model.toAddrs),
                                    OutboxModel.EmailAddrsToString(model.ccAddrs),
                                    OutboxModel.EmailAddrsToString(model.bccAddrs),
                                    model.size, model.subject, model.sendTime,
                                    model.recvTime, model.hasAttachment,
                                    model.mime, model.content,
                                    OutboxModel.attachmentsToString(model.attachments),
                                    model.unread)
                            .execute();
                }
                cursor.close();
                wrapper.setTransactionSuccessful();
                System.out.println("[outbox]persist, complete");
                LogFileUtil.getInstance().log("[outbox]persist, complete");
            } else
                wrapper.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("[outbox]persistHeader, exception: " + e.getMessage());
            LogFileUtil.getInstance().log("[outbox]persistHeader, exception: " + e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
            wrapper.endTransaction();
        }
    }

    /**
     * Inserts header-only rows for models whose addr and uid pair is not stored yet. It runs on a
     * new thread, so the caller returns at once. All inserts share one transaction, so an
     * exception discards the whole batch. Existing rows are left untouched, so an unread flag
     * changed locally is not overwritten.
     */
    public static void persistHeaders(final List<OutboxModel> models) {
        if (models == null || models.size() <= 0) {
            System.out.println("[outbox]persistHeader, no uid");
            LogFileUtil.getInstance().log("[outbox]persistHeader, no uid");
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                System.out.println("[outbox]persistHeader, " + models.size() + " emails to outbox");
                LogFileUtil.getInstance().log("[outbox]persistHeader, " + models.size() + " emails to outbox");
                DatabaseWrapper wrapper = FlowManager.getWritableDatabase(MailDatabase.class);
                try {
                    wrapper.beginTransaction();
                    CursorWrapper cursor;
                    // Each model is looked up by its own addr, not by the fragment's account.
                    for (OutboxModel model : models) {
                        cursor = SQLite.select(OutboxModel_Table.uid)
                                .from(OutboxModel.class)
                                .where(OutboxModel_Table.addr.eq(model.addr))
                                .and(OutboxModel_Table.uid.eq(model.uid))
                                .limit(1)
                                .query();
                        // A null cursor skips the model without inserting it.
                        if (cursor == null)
                            continue;
                        if (cursor.moveToFirst()) {  // exists
                            System.out.println("[outbox]persistHeader, uid " + model.uid + " exists");
                            LogFileUtil.getInstance().log("[outbox]persistHeader, uid " + model.uid + " exists");
                            cursor.close();
                            continue;
                        }
                        cursor.close();
                        System.out.println("[outbox]persistHeader, uid " + model.uid + " not exists, insert");
                        LogFileUtil.getInstance().log("[outbox]persistHeader, uid " + model.uid + " not exists, insert");
                        SQLite.insert(OutboxModel.class)
                                .columns(OutboxModel_Table.headers,
                                        OutboxModel_Table.addr, OutboxModel_Table.uid,
                                        OutboxModel_Table.from_addr,
                                        OutboxModel_Table.to_addrs, OutboxModel_Table.cc_addrs,
                                        OutboxModel_Table.bcc_addrs, OutboxModel_Table.size,
                                        OutboxModel_Table.subject, OutboxModel_Table.send_time,
                                        OutboxModel_Table.recv_time, OutboxModel_Table.has_attachment,
                                        OutboxModel_Table.unread)
                                .values(OutboxModel.mapToString(model.headers),
                                        model.addr, model.uid,
                                        OutboxModel.EmailAddrToString(model.fromAddr),
                                        OutboxModel.EmailAddrsToString(model.toAddrs),
                                        OutboxModel.EmailAddrsToString(model.ccAddrs),
                                        OutboxModel.EmailAddrsToString(model.bccAddrs),
                                        model.size, model.subject, model.sendTime,
                                        model.recvTime, model.hasAttachment, model.unread)
                                .execute();
                    }
                    wrapper.setTransactionSuccessful();
                    System.out.println("[outbox]persistHeader, complete");
                    LogFileUtil.getInstance().log("[outbox]persistHeader, complete");
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("[outbox]persistHeader, exception: " + e.getMessage());
                    LogFileUtil.getInstance().log("[outbox]persistHeader, exception: " + e.getMessage());
                } finally {
                    wrapper.endTransaction();
                }
            }
        }).start();
    }

    /**
     * Writes only the attachments whose name equals filename, using the base/account/outbox/uid
     * layout built on InboxModel.Attachment.BASE_PATH and the same folder check as persistEmail.
     * Every matching attachment is written, and no database row changes.
     */
    public static void persistSingleFile(ReceivedEmail email, String addr, String filename) {
        if (email == null || email.getUid() == 0) {
            System.out.println("[outbox]persistSingleFile, no uid");
            LogFileUtil.getInstance().log("[outbox]persistSingleFile no uid");
            return;
        }

        List<EmailAttachment> attachments = email.getAttachments();
        if (attachments == null || attachments.isEmpty())
            return;
        System.out.println("[outbox]persistSingleFile, " + filename);
        LogFileUtil.getInstance().log("[outbox]persistSingleFile, " + filename);

        for (EmailAttachment attachment : attachments) {
            String fn = attachment.getName();
            if (!filename.equals(fn))
                continue;
            if (attachment.getSize() <= 0 || attachment.getDataSource() == null)
                continue;
            File f = new File(String.format(Locale.CHINA, "%s/%s/%s/%d/%s",
                    InboxModel.Attachment.BASE_PATH, addr, "outbox", email.getUid(), fn));
            File folder = new File(String.format(Locale.CHINA, "%s/%s/%s/%d",
                    InboxModel.Attachment.BASE_PATH, addr, "outbox", email.getUid()));
            if (!isInsideFolder(f, folder))
                continue;
            File parent = f.getParentFile();
            if (!parent.exists() && !parent.mkdirs())
                continue;
            attachment.writeToFile(f);
        }
    }

    /**
     * True only when the file's canonical path lies strictly below the folder. The folder itself,
     * a sibling with a longer name (such as 42x beside 42) and a path that cannot be resolved all
     * give false.
     */
    private static boolean isInsideFolder(File file, File folder) {
        try {
            String base = folder.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Deletes one mail. The local row goes first, unconditionally; then that UID is fetched from
     * the server with a flag set holding SEEN and DELETED. The listener hears onDeleted after
     * completion, error or no mail alike, but is never called when uid is 0 or the account details
     * are incomplete.
     */
    public static void deleteEmail(long uid, final String host, final int port,
                                   final String addr, final String password,
                                   final boolean ssl, OnDeleteEvent listener) {
        if (uid == 0) {
            return;
        }

        SQLite.delete(OutboxModel.class)
                .where(OutboxModel_Table.addr.eq(addr))
                .and(OutboxModel_Table.uid.eq(uid))
                .execute();
        System.out.println("[outbox]email " + uid + " deleted from database");
        LogFileUtil.getInstance().log("[outbox]email " + uid + " deleted from database");

        // Incomplete account details end the call after the local delete.
        if (host == null || host.isEmpty() || port == 0 ||
                addr == null || addr.isEmpty() || password == null || password.isEmpty())
            return;

        final OnDeleteEvent finalListener = listener;
        ReceiveMailSession session = ssl ? ReceiveMailSession.createSSL(host, port, addr, password) :
                ReceiveMailSession.create(host, port, addr, password);
        Flags flags = new Flags();
        flags.add(Flags.Flag.SEEN);
        flags.add(Flags.Flag.DELETED);
        // Headers are not needed here, so onHeaderReceived does nothing.
        session.folder("已发送").receiveUID(uid, flags, false, false, new ReceiveMailSession.MailRecvListener() {
            @Override
            public void onHeaderReceived(ReceivedEmail email) {
            }

            @Override
            public void onPartReceived(ReceivedEmail email) {
                System.out.println("[outbox]onPartReceived");
                LogFileUtil.getInstance().log("[outbox]onPartReceived");
            }

            @Override
            public void onComplete() {
                System.out.println("[outbox]onComplete");
                LogFileUtil.getInstance().log("[outbox]onComplete");
                if (finalListener != null)
                    finalListener.onDeleted();
            }

            @Override
            public void onError(Throwable e) {
                System.out.println("[outbox]onError: " + e.getMessage());
                LogFileUtil.getInstance().log("[outbox]onError: " + e.getMessage());
                if (finalListener != null)
                    finalListener.onDeleted();
            }

            @Override
            public void onNoMail() {
                System.out.println("[outbox]onNoMail");
                LogFileUtil.getInstance().log("[outbox]onNoMail");
                if (finalListener != null)
                    finalListener.onDeleted();
            }
        });
    }

    /**
     * Reads the five account arguments with empty or zero defaults. It reports whether host, port,
     * address and password are all present; SSL defaults to false and is not required.
     */
    private boolean validateArgs() {
        System.out.println("[outbox]validateArgs");
        LogFileUtil.getInstance().log("[outbox]validateArgs");
        mailHost = getArguments().getString("mail_host", "");
        mailPort = getArguments().getInt("mail_port", 0);
        mailAddr = getArguments().getString("mail_addr", "");
        mailPassword = getArguments().getString("mail_password", "");
        mailSsl = getArguments().getBoolean("mail_ssl", false);

        return !(mailHost.isEmpty() || mailPort == 0 || mailAddr.isEmpty()
                || mailPassword.isEmpty());
    }

    /**
     * Flips check mode through toggleMode with nothing preselected; called outside check mode, it
     * enters that mode.
     */
    public void resetCheckMode() {
        if (adapter == null)
            return;
        adapter.toggleMode();
    }

    /**
     * Removes the ticked rows from the list and leaves check mode. It then deletes their rows in
     * one statement and flags the same UIDs on the server. The database and server work run on the
     * calling thread, and the server step is skipped when any account field is missing.
     */
    public void deleteSelected() {
        if (adapter == null)
            return;
        List<OutboxModel> removed = adapter.removeSelected();
        if (removed == null || removed.isEmpty())
            return;

        // skip null entries
        List<OutboxModel> actualRemoved = new ArrayList<>(removed.size());
        for (OutboxModel model : removed) {
            if (model == null)
                continue;
            actualRemoved.add(model);
        }

        // delete from database
        int size = actualRemoved.size();
        // The array feeds the server call and the list feeds the IN clause; both hold the same
        // UIDs in the same order.
        final long[] uids = new long[size];
        for (int i = 0; i < actualRemoved.size(); i++) {
            uids[i] = actualRemoved.get(i).uid;
        }
        List<Long> uidList = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            uidList.add(uids[i]);
        }
        // The delete is limited to this account, so equal UIDs stored for other accounts survive.
        SQLite.delete(OutboxModel.class)
                .where(OutboxModel_Table.addr.eq(mailAddr))
                .and(OutboxModel_Table.uid.in(uidList))
                .execute();
        System.out.println("[outbox]delete " + actualRemoved.size() + " email(s) from database");
        LogFileUtil.getInstance().log("[outbox]delete " + actualRemoved.size() + " email(s) from database");

        // delete from server
        if (mailHost == null || mailHost.isEmpty() || mailPort == 0)
            return;
        if (mailAddr == null || mailAddr.isEmpty())
            return;
        if (mailPassword == null || mailPassword.isEmpty())
            return;
        ReceiveMailSession session = mailSsl ? ReceiveMailSession.createSSL(mailHost, mailPort, mailAddr, mailPassword) :
                ReceiveMailSession.create(mailHost, mailPort, mailAddr, mailPassword);
        Flags flags = new Flags();
        flags.add(Flags.Flag.SEEN);
        flags.add(Flags.Flag.DELETED);
        // Unlike deleteEmail, every outcome here is only logged; no caller learns that the server
        // step finished.
        session.folder("已发送").receiveUID(uids, flags, false, false, new ReceiveMailSession.MailRecvListener() {
            @Override
            public void onHeaderReceived(ReceivedEmail email) {
            }

            @Override
            public void onPartReceived(ReceivedEmail email) {
                System.out.println("[outbox]onPartReceived");
                LogFileUtil.getInstance().log("[outbox]onPartReceived");
            }

            @Override
            public void onComplete() {
                System.out.println("[outbox]onComplete");
                LogFileUtil.getInstance().log("[outbox]onComplete");
            }

            @Override
            public void onError(Throwable e) {
                System.out.println("[outbox]onError: " + e.getMessage());
                LogFileUtil.getInstance().log("[outbox]onError: " + e.getMessage());
            }

            @Override
            public void onNoMail() {
                System.out.println("[outbox]onNoMail");
                LogFileUtil.getInstance().log("[outbox]onNoMail");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        System.out.println("[outbox]onActivityResult");
        LogFileUtil.getInstance().log("[outbox]onActivityResult");
        // Only a successful result for request 4 that carries a non-zero uid extra removes a row.
        // The database is not touched here.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK && data != null) {
            long uid = data.getLongExtra("uid", 0);
            if (uid != 0)
                adapter.removeByUid(uid);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Without complete account arguments, no view is created and nothing is loaded.
        if (!validateArgs()) {
            System.out.println("[outbox]onCreateView, args invalid");
            LogFileUtil.getInstance().log("[outbox]onCreateView, args invalid");
            return null;
        }
        System.out.println("[outbox]onCreateView");
        LogFileUtil.getInstance().log("[outbox]onCreateView");

        View root = inflater.inflate(R.layout.fr_mail_inbox, container, false);
        refreshLayout = (RecyclerRefreshLayout) root.findViewById(R.id.inbox_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setRefreshStyle(RecyclerRefreshLayout.RefreshStyle.NORMAL);
        refreshLayout.setDragDistanceConverter(
                new ResistanceDragDistanceConvert(RoyaUtils.getScreenHeight(getActivity())));

        // setup RecyclerView
        RecyclerView rv = (RecyclerView) root.findViewById(R.id.inbox_list);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rv.addItemDecoration(new RecyclerViewDivider(getActivity())
                .setDividerColor(Color.parseColor("#DDDDDD")).setDividerSize(16));
        // The adapter must exist before initData is queued, since initData calls setData on it.
        adapter = new MailboxAdapter();
        rv.setAdapter(adapter);

        // initData runs on this executor, so the first database read and server fetch stay off the
        // UI thread, and later tasks queue behind it.
        executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(), rejectHandler);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        });

        return root;
    }

    /**
     * loopLoading is cleared, and shutdownNow interrupts the running task and discards queued
     * ones. Nulling the field makes later code treat the executor as absent instead of submitting
     * to a shut-down one.
     */
    @Override
    public void onPause() {
        System.out.println("[outbox]onPause");
        LogFileUtil.getInstance().log("[outbox]onPause");
        super.onPause();
        loopLoading = false;
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * Both load flags are reset, because tasks dropped by onPause may never have cleared them. A
     * new executor is made only when none exists, so the first resume keeps the one onCreateView
     * started.
     */
    @Override
    public void onResume() {
        System.out.println("[outbox]onResume");
        LogFileUtil.getInstance().log("[outbox]onResume");
        super.onResume();
        loadingMore.set(false);
        refreshing.set(false);
        if (executor == null)
            executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(), rejectHandler);
    }
}
