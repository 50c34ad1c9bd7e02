/*
 * Shows the mail account's server draft folder "草稿箱" as a list that fills from the local
 * DraftboxModel table first and then from the server through jodd ReceiveMailSession. onCreateView
 * reads the account settings from the arguments, builds the adapter, starts a one-thread executor
 * that runs initData, and registers a receiver that reloads the list when a draft is saved or
 * sent. initData, onRefresh and loadMore query the database and then fetch uid ranges from the
 * server; their session callbacks persist each message, merge it into the adapter and clear the
 * refreshing or loadingMore flag that blocks overlapping requests. The adapter keeps sorted rows
 * plus a trailing null footer row for "load more", which pages older stored rows and then walks
 * older server uids in windows of 15. onPause shuts the executor down and onResume recreates it,
 * so every task submission outside onCreateView first checks it for null.
 */
package com.bramero.vwechat.mail.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.CursorWrapper;
import android.graphics.Color;
import android.os.Build;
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
import com.bramero.vwechat.mail.MailEditActivity;
import com.bramero.vwechat.mail.db.DraftboxModel;
import com.bramero.vwechat.mail.db.DraftboxModel_Table;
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

public class MailDraftboxFragment extends Fragment implements RecyclerRefreshLayout.OnRefreshListener {

	/*--- Variables ------------------------------------------------------------------------------ */
	private RecyclerRefreshLayout refreshLayout;
	/**
	 * Created in onCreateView only after the arguments pass validateArgs, so it stays null when
	 * the view is not built; onDestroyView relies on this to know whether the receiver was
	 * registered.
	 */
	private MailboxAdapter adapter;
	/**
	 * Single worker thread that serializes database queries and server sessions. onPause shuts it
	 * down and sets it to null, and onResume creates a new one, so code outside onCreateView
	 * checks it for null before submitting.
	 */
	private ExecutorService executor;
	/**
	 * A ThreadPoolExecutor that has been shut down passes new tasks to this handler, so a task
	 * submitted to a stopped executor (for example by a load-more loop racing onPause) is logged
	 * and dropped instead of throwing RejectedExecutionException.
	 */
	private RejectedExecutionHandler rejectHandler = new RejectedExecutionHandler() {
		@Override
		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
			System.out.println("[draftbox]task submit, but rejected");
			LogFileUtil.getInstance().writeLog("[draftbox]task submit, but rejected");

		}
	};

	/**
	 * A draft saved (ACTION_ADD_DRAFTBOX) or sent (ACTION_SEND) reloads the list: the rows stored
	 * for the account, then the server's newer drafts.
	 */
	private BroadcastReceiver draftReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Between onPause and onResume the executor is null, and a broadcast arriving then is
			// ignored.
			if (executor != null) {
				executor.execute(new Runnable() {
					@Override
					public void run() {
						// setData(null) replaces the shown rows with only the pending rows, or
						// with nothing when none are pending, before initData reloads. If a
						// refresh is already running, initData returns at once and the list stays
						// as setData left it.
						adapter.setData(null);
						initData();
					}
				});
			}
		}
	};

	private AtomicBoolean refreshing = new AtomicBoolean(false); // 正在刷新，新的刷新请求会被忽略
	private AtomicBoolean loadingMore = new AtomicBoolean(false); // 正在加载更多，新的加载更多请求会被忽略
	/**
	 * Set by loadMore while it chains server fetches of older uid windows. onClick reads it to
	 * show the loading footer instead of starting a second load. Unlike the two flags above it is
	 * a plain field written from the executor thread and read on the UI thread.
	 */
	private boolean loopLoading; // 正在循环加载更早的邮件

	/*--- Fields --------------------------------------------------------------------------------- */
	// 服务器地址
	private String host;
	// 服务器端口
	private int port;
	// 邮箱地址
	private String mailAddress;
	// 密码
	private String password;
	// SSL安全连接
	private boolean useSsl;

	/*--- Private -------------------------------------------------------------------------------- */

	private int classifyError(Throwable throwable) {
		// Maps a failure to the status code passed to OnRefreshEvent.onRefreshStatus: 0 for null,
		// 3 for any message containing "timeout", 1 for failed authentication, 2 for other mail
		// errors and -1 for other exceptions. The timeout test runs first, so a timed-out login
		// also gives 3.
		if (throwable == null) {
			return 0;
		}
		String message = throwable.getMessage();
		if (message != null && message.toLowerCase().contains("timeout")) {
			return 3;
		}

		// AuthenticationFailedException is a subclass of MessagingException, so it has to be
		// tested before the broader check below or it would map to 2.
		if (throwable instanceof AuthenticationFailedException) {
			return 1;
		} else {
			if (throwable instanceof MessagingException) {
				return 2;
			} else {
				if (throwable instanceof Exception) {
					return -1;
				}
				// A Throwable that is not an Exception, such as an Error, falls through to 0, the
				// same code that is used for success.
				return 0;
			}
		}
	}

	private boolean checkNetwork() {
		// Returns true when the fragment has no activity, so callers go on without a network
		// check. The toast is posted to the UI thread because initData and loadMore's worker task
		// call this method from the executor thread.
		Activity activity = getActivity();
		if (activity == null) {
			return true;
		}
		if (!NetworkUtils.isConnected(activity)) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getActivity(), "无网络连接，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			});
			return false;
		}
		return true;
	}

	/**
	 * Copies the header fields of a received message into a new model: missing sent or received
	 * dates become 0, hasAttachment becomes 1 or 0, and unread is the inverse of the seen flag.
	 * mime, content and attachments are not set here; persistEmail fills them.
	 */
	public static DraftboxModel toDraftboxModel(ReceivedEmail email, String mailAddress) {
		if (email == null) {
			return null;
		}
		DraftboxModel res = new DraftboxModel();
		res.headers = email.getAllHeaders();
		res.addr = mailAddress;
		res.uid = email.getUid();
		res.fromAddr = email.getFrom();
		res.toAddrs = email.getTo();
		res.ccAddrs = email.getCc();
		res.bccAddrs = email.getBcc();
		res.size = email.getSize();
		res.subject = email.getSubject();
		res.sendTime = (email.getSentDate() == null) ? 0 : email.getSentDate().getTime();
		res.recvTime = (email.getReceiveDate() == null) ? 0 : email.getReceiveDate().getTime();
		res.hasAttachment = email.hasAttachment() ? 1 : 0;
		res.unread = email.isSeen() ? 0 : 1;
		return res;
	}

	public static List<DraftboxModel> toDraftboxModels(List<ReceivedEmail> emails, String mailAddress) {
		// Never returns null. Null input and empty input both give a new empty list, and null
		// entries are dropped.
		if (emails == null || emails.isEmpty()) {
			return new ArrayList<>();
		}
		List<DraftboxModel> res = new ArrayList<>(emails.size());
		for (ReceivedEmail email : emails) {
			DraftboxModel model = toDraftboxModel(email, mailAddress);
			if (model != null) {
				res.add(model);
			}
		}
		return res;
	}

	/**
	 * 删除接口。在数据库中删除记录，并在服务器端删除。
	 */
	public static void deleteEmail(long uid, String host, int port, String address, String password, boolean useSsl,
	                               final OnDeleteEvent listener) {
		// uid 0 means "no message", and nothing happens. The local row is deleted before the
		// credentials are checked, so with any credential missing only the local row is removed
		// and the listener is never called.
		if (uid == 0) {
			return;
		}
		// 删除数据库
		SQLite.delete(DraftboxModel.class)
				.where(DraftboxModel_Table.addr.eq(address))
				.and(DraftboxModel_Table.uid.eq(uid))
				.execute();
		System.out.println("[draftbox]email " + uid + " deleted from database");
		LogFileUtil.getInstance().writeLog("[draftbox]email " + uid + " deleted from database");

		// 服务端删除
		if (host == null || host.isEmpty() || port == 0 || address == null || address.isEmpty() || password == null || password.isEmpty()) {
			return;
		}
		// Opens a new session for each call. The SEEN and DELETED flags below are handed to the
		// fetch of this single uid so that the server marks the message.
		ReceiveMailSession session = useSsl ? ReceiveMailSession.createSSL(host, port, address, password) : ReceiveMailSession.create(host, port, address, password);
		Flags flags = new Flags();
		flags.add(Flags.Flag.SEEN);
		flags.add(Flags.Flag.DELETED);
		session.folder("草稿箱").receiveUID(uid, flags, false, false, new ReceiveMailSession.MailRecvListener() {
			@Override
			public void onHeaderReceived(ReceivedEmail email) {
			}

			@Override
			public void onPartReceived(ReceivedEmail part) {
				System.out.println("[draftbox]onPartReceived");
				LogFileUtil.getInstance().writeLog("[draftbox]onPartReceived");
			}

			@Override
			public void onError(Throwable ex) {
				System.out.println("[draftbox]onError: " + ex.getMessage());
				LogFileUtil.getInstance().writeLog("[draftbox]onError: " + ex.getMessage());
				// onDeleted is called on error, on completion and on no mail alike, so it signals
				// only that the server call ended, not that the server copy is gone.
				if (listener != null) {
					listener.onDeleted();
				}
			}

			@Override
			public void onComplete() {
				System.out.println("[draftbox]onComplete");
				LogFileUtil.getInstance().writeLog("[draftbox]onComplete");
				if (listener != null) {
					listener.onDeleted();
				}
			}

			@Override
			public void onNoMail() {
				System.out.println("[draftbox]onNoMail");
				LogFileUtil.getInstance().writeLog("[draftbox]onNoMail");
				if (listener != null) {
					listener.onDeleted();
				}
			}
		});
	}

	/**
	 * Logs the uids in list order, writing the footer entry as <NULL>, so the logged order can be
	 * compared before and after a merge.
	 */
	private void dumpModels(List<DraftboxModel> models) {
		StringBuilder sb = new StringBuilder();
		for (DraftboxModel model : models) {
			if (model == null) {
				sb.append("<NULL>");
				sb.append(",");
			} else {
				sb.append(model.uid);
				sb.append(",");
			}
		}
		System.out.println("[draftbox]dump, " + sb.toString());
		LogFileUtil.getInstance().writeLog("[draftbox]dump, " + sb.toString());
	}

	/**
	 * Runs on the executor thread. It shows stored rows for the account first and then asks the
	 * server only for uids above the largest stored one. With no stored rows it fetches the newest
	 * 15 from the server instead. refreshing is set here and cleared either on an early exit below
	 * or by the callbacks of loadLastEmails or loadUidRange, so every path has to reach one of
	 * those exits.
	 */
	private void initData() {
		// 优先从数据库加载数据
		if (refreshing.get()) {
			System.out.println("[draftbox]initData, already refreshing");
			LogFileUtil.getInstance().writeLog("[draftbox]initData, already refreshing");
			return;
		}
		System.out.println("[draftbox]initData");
		LogFileUtil.getInstance().writeLog("[draftbox]initData");
		refreshing.set(true);
		notifyRefreshStart();
		// headers and content are not selected, so list rows carry only the header columns and
		// mime; the editor is opened with just the uid.
		List<DraftboxModel> models = SQLite.select(
				DraftboxModel_Table._id,
				DraftboxModel_Table.addr,
				DraftboxModel_Table.uid,
				DraftboxModel_Table.from_addr,
				DraftboxModel_Table.to_addrs,
				DraftboxModel_Table.cc_addrs,
				DraftboxModel_Table.bcc_addrs,
				DraftboxModel_Table.size,
				DraftboxModel_Table.subject,
				DraftboxModel_Table.send_time,
				DraftboxModel_Table.recv_time,
				DraftboxModel_Table.has_attachment,
				DraftboxModel_Table.mime,
				DraftboxModel_Table.unread
		).from(DraftboxModel.class)
				.where(DraftboxModel_Table.addr.eq(mailAddress))
				.orderBy(DraftboxModel_Table.uid, false)
				.queryList();
		System.out.println("[draftbox]initData, load " + models.size() + " results from database");
		LogFileUtil.getInstance().writeLog("[draftbox]initData, load " + models.size() + " results from database");
		if (models.isEmpty()) {
			// 如果没有数据，直接从服务器加载
			if (checkNetwork()) {
				// Asks the server for the last 15 messages, starting from offset 0 as the second
				// argument.
				loadLastEmails(15, 0);
			} else {
				refreshing.set(false);
				notifyRefreshComplete(0);
			}
			return;
		}
		// 有数据的话清理一下，过滤无效的Model
		int emptyLoaded = 0;
		Iterator<DraftboxModel> it = models.iterator();
		while (it.hasNext()) {
			DraftboxModel model = it.next();
			// A row whose check throws is kept. Rows removed here are hidden from the list but
			// stay in the database.
			try {
				if (model == null || model._id == 0 || model.uid == 0 || Nulls.empty(model.subject) || Nulls.empty(model.addr)) {
					it.remove();
					emptyLoaded++;
				}
			} catch (Exception ignore) {
			}
		}

		System.out.println("[draftbox]initData, load " + emptyLoaded + " empty data");
		LogFileUtil.getInstance().writeLog("[draftbox]initData, load " + emptyLoaded + " empty data");

		// 更新
		adapter.setData(models);
		// 然后从服务器获取增量数据
		if (!checkNetwork()) {
			refreshing.set(false);
			notifyRefreshComplete(0);
			return;
		}
		FlowCursor cursor = null;
		try {
			cursor = SQLite.select(
					Method.max(DraftboxModel_Table.uid)
			).from(DraftboxModel.class)
					.where(DraftboxModel_Table.addr.eq(mailAddress))
					.query();
			// MAX over an account with no rows returns SQL NULL, which getLongOrDefault reads as
			// 0, so 0 is treated as "no max".
			if (cursor != null && cursor.moveToFirst() && cursor.getLongOrDefault(0, 0L) != 0) {
				long maxUid = cursor.getLongOrDefault(0, 0L);
				System.out.println("[draftbox]initData, max uid in database is " + maxUid);
				LogFileUtil.getInstance().writeLog("[draftbox]initData, max uid in database is " + maxUid);
				// 4294967295为IMAP uid的最大值
				loadUidRange(maxUid + 1, 4294967295L, false);
			} else {
				System.out.println("[draftbox]initData, no max uid found in database");
				LogFileUtil.getInstance().writeLog("[draftbox]initData, no max uid found in database");
				refreshing.set(false);
				notifyRefreshComplete(0);
			}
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

	/**
	 * Requests the last count messages of the draft folder. Headers are collected in
	 * onHeaderReceived and handled only in onComplete, so on error or when the folder is empty
	 * nothing is persisted or shown.
	 */
	private void loadLastEmails(int count, int from) {
		System.out.println("[draftbox]loadLast");
		LogFileUtil.getInstance().writeLog("[draftbox]loadLast");
		// Uses the account fields filled by validateArgs, with one new session for each call.
		ReceiveMailSession session = useSsl ? ReceiveMailSession.createSSL(host, port, mailAddress, password) : ReceiveMailSession.create(host, port, mailAddress, password);
		session.folder("草稿箱").receiveLast(count, from, null, true, true, new ReceiveMailSession.MailRecvListener() {
			private List<ReceivedEmail> emails = new ArrayList<>();

			@Override
			public void onHeaderReceived(ReceivedEmail email) {
				emails.add(email);
			}

			@Override
			public void onPartReceived(ReceivedEmail part) {
				System.out.println("[draftbox]onPartReceived");
				LogFileUtil.getInstance().writeLog("[draftbox]onPartReceived");
			}

			@Override
			public void onError(Throwable ex) {
				System.out.println("[draftbox]onError: " + ex.getMessage());
				LogFileUtil.getInstance().writeLog("[draftbox]onError: " + ex.getMessage());
				emails.clear();
				refreshing.set(false);
				notifyRefreshComplete(classifyError(ex));
			}

			@Override
			public void onComplete() {
				System.out.println("[draftbox]onComplete");
				LogFileUtil.getInstance().writeLog("[draftbox]onComplete");
				if (emails.isEmpty()) {
					System.out.println("[draftbox]no mail received");
					LogFileUtil.getInstance().writeLog("[draftbox]no mail received");
				} else {
					// Each message is written to the database with its content and attachment
					// files before the list changes, because persistEmail works synchronously
					// inside this callback.
					for (ReceivedEmail email : emails) {
						persistEmail(email, mailAddress);
					}
					List<DraftboxModel> headers = toDraftboxModels(emails, mailAddress);
					adapter.addData(headers);
				}
				refreshing.set(false);
				notifyRefreshComplete(0);
			}

			@Override
			public void onNoMail() {
				System.out.println("[draftbox]onNoMail");
				LogFileUtil.getInstance().writeLog("[draftbox]onNoMail");
				emails.clear();
				refreshing.set(false);
				notifyRefreshComplete(0);
			}
		});
	}

	/**
	 * older selects which request state the callbacks finish. true belongs to the load-more chain
	 * (loadingMore, loopLoading and the footer state), false to a refresh (refreshing and
	 * notifyRefreshComplete). minUid keeps the smallest uid received, with 0 meaning none yet, and
	 * sets the next older window.
	 */
	private void loadUidRange(long from, long to, boolean older) {
		System.out.println("[draftbox]loadUidRange " + from + "~" + to);
		LogFileUtil.getInstance().writeLog("[draftbox]loadUidRange " + from + "~" + to);
		ReceiveMailSession session = useSsl ? ReceiveMailSession.createSSL(host, port, mailAddress, password) : ReceiveMailSession.create(host, port, mailAddress, password);
		session.folder("草稿箱").receiveUID(from, to, null, true, true, new ReceiveMailSession.MailRecvListener() {
			private List<ReceivedEmail> emails = new ArrayList<>();
			private long minUid;

			@Override
			public void onHeaderReceived(ReceivedEmail email) {
				long uid = email.getUid();
				// minUid starts at 0 and is therefore treated as unset; the first uid received
				// replaces it, and later ones replace it only if they are smaller.
				if (minUid == 0) {
					minUid = uid;
				} else {
					if (minUid > uid) {
						minUid = uid;
					}
				}
				emails.add(email);
			}

			@Override
			public void onPartReceived(ReceivedEmail part) {
				System.out.println("[draftbox]onPartReceived");
				LogFileUtil.getInstance().writeLog("[draftbox]onPartReceived");
			}

			@Override
			public void onError(Throwable ex) {
				System.out.println("[draftbox]onError: " + ex.getMessage());
				LogFileUtil.getInstance().writeLog("[draftbox]onError: " + ex.getMessage());
				emails.clear();
				// On error a load-more chain stops: loopLoading is cleared and the footer goes
				// back to "加载更多".
				if (older) {
					loopLoading = false;
					loadingMore.set(false);
					adapter.setLoadMoreState(0);
				} else {
					refreshing.set(false);
					notifyRefreshComplete(classifyError(ex));
				}
			}

			@Override
			public void onComplete() {
				System.out.println("[draftbox]onComplete");
				LogFileUtil.getInstance().writeLog("[draftbox]onComplete");
				if (emails.isEmpty()) {
					System.out.println("[draftbox]no mail received");
					LogFileUtil.getInstance().writeLog("[draftbox]no mail received");
				} else {
					// 持久化
					for (ReceivedEmail email : emails) {
						persistEmail(email, mailAddress);
					}
					List<DraftboxModel> headers = toDraftboxModels(emails, mailAddress);
					adapter.addData(headers);
				}
				// Footer and loadingMore are reset before the next window is queued, so the user
				// sees an idle footer while the chain goes on; onClick uses loopLoading to keep a
				// second load from starting.
				if (older) {
					loadingMore.set(false);
					adapter.setLoadMoreState(0);
					// 计算新的循环参数
					if (minUid <= 1) {
						loopLoading = false;
						return;
					}
					// The next window is the 15 uids just below the smallest one received.
					// Example: minUid 40 gives 25 to 39; minUid 10 gives -5, clamped to 0, up to
					// 9.
					long newFrom = minUid - 15;
					long newTo = minUid - 1;
					if (newFrom < 0) {
						newFrom = 0;
					}
					if (newTo < 1) {
						newTo = 1;
					}
					if (executor == null) {
						loopLoading = false;
						return;
					}
					try {
						final long finalFrom = newFrom;
						final long finalTo = newTo;
						// The next window is queued on the executor rather than called directly.
						// The chain runs until a window is empty, fails, reaches uid 1, or the
						// executor is gone after onPause.
						executor.execute(new Runnable() {
							@Override
							public void run() {
								loadUidRange(finalFrom, finalTo, true);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					refreshing.set(false);
					notifyRefreshComplete(0);
				}
			}

			@Override
			public void onNoMail() {
				System.out.println("[draftbox]onNoMail");
				LogFileUtil.getInstance().writeLog("[draftbox]onNoMail");
				emails.clear();
				// An empty window ends the chain even if lower uids exist on the server.
				if (older) {
					loopLoading = false;
					loadingMore.set(false);
				} else {
					refreshing.set(false);
					notifyRefreshComplete(0);
				}
			}
		});
	}

	/**
	 * Posts to the UI thread. When the fragment has no activity the runnable is dropped, so
	 * adapter changes posted this way are lost while the fragment is detached.
	 */
	private void runOnActivity(Runnable runnable) {
		System.out.println("[draftbox]notifyActivity");
		LogFileUtil.getInstance().writeLog("[draftbox]notifyActivity");
		final Activity activity = getActivity();
		if (activity == null) {
			System.out.println("[draftbox]notifyActivity, getActivity() is null");
			LogFileUtil.getInstance().writeLog("[draftbox]notifyActivity, getActivity() is null");
			return;
		}
		activity.runOnUiThread(runnable);
	}

	/**
	 * state is a classifyError code, with 0 meaning normal completion. It reaches the host only if
	 * the host activity implements OnRefreshEvent, and is delivered on the UI thread.
	 */
	private void notifyRefreshComplete(final int state) {
		System.out.println("[draftbox]notifyRefreshComplete");
		LogFileUtil.getInstance().writeLog("[draftbox]notifyRefreshComplete");
		final Activity activity = getActivity();
		if (activity == null) {
			System.out.println("[draftbox]notifyRefreshComplete, getActivity() is null");
			LogFileUtil.getInstance().writeLog("[draftbox]notifyRefreshComplete, getActivity() is null");
			return;
		}
		if (activity instanceof OnRefreshEvent) {
			final OnRefreshEvent listener = (OnRefreshEvent) activity;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listener.onRefreshStatus(state);
				}
			});
		}
	}

	/**
	 * Tells a host that implements OnRefreshEvent that a refresh began; initData and onRefresh
	 * call it right after setting refreshing.
	 */
	private void notifyRefreshStart() {
		System.out.println("[draftbox]notifyRefreshStart");
		LogFileUtil.getInstance().writeLog("[draftbox]notifyRefreshStart");
		final Activity activity = getActivity();
		if (activity == null) {
			System.out.println("[draftbox]notifyRefreshStart, getActivity() is null");
			LogFileUtil.getInstance().writeLog("[draftbox]notifyRefreshStart, getActivity() is null");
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
	 * Called from the footer click on the UI thread. It first pages up to 15 stored rows older
	 * than the last shown row on the executor, then asks the server for as many older uid windows
	 * as are needed. loadingMore blocks overlapping requests and is cleared by the end of the
	 * database step or by loadUidRange.
	 */
	private void loadMore() {
		if (!checkNetwork()) {
			return;
		}
		if (loadingMore.get()) {
			System.out.println("[draftbox]onLoadMore, already loading");
			LogFileUtil.getInstance().writeLog("[draftbox]onLoadMore, already loading");
			return;
		}
		System.out.println("[draftbox]onLoadMore");
		LogFileUtil.getInstance().writeLog("[draftbox]onLoadMore");
		loadingMore.set(true);
		adapter.setLoadMoreState(1);
		if (executor == null) {
			loadingMore.set(false);
			adapter.setLoadMoreState(0);
			return;
		}
		// 加载更多，从数据库加载比当前数据更旧的最多15封邮件
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// The lower bound is the uid of the last shown row; with no rows it is
				// Long.MAX_VALUE, so the query starts from the newest stored uid.
				long lastUid = adapter.getLastUid();
				List<DraftboxModel> models = SQLite.select(
						DraftboxModel_Table._id,
						DraftboxModel_Table.addr,
						DraftboxModel_Table.uid,
						DraftboxModel_Table.from_addr,
						DraftboxModel_Table.to_addrs,
						DraftboxModel_Table.cc_addrs,
						DraftboxModel_Table.bcc_addrs,
						DraftboxModel_Table.size,
						DraftboxModel_Table.subject,
						DraftboxModel_Table.send_time,
						DraftboxModel_Table.recv_time,
						DraftboxModel_Table.has_attachment,
						DraftboxModel_Table.mime,
						DraftboxModel_Table.unread
				).from(DraftboxModel.class)
						.where(DraftboxModel_Table.addr.eq(mailAddress))
						.and(DraftboxModel_Table.uid.lessThan(lastUid))
						.orderBy(DraftboxModel_Table.uid, false)
						.limit(15)
						.queryList();
				int loadCount = models.size();
				System.out.println("[draftbox]onLoadMore, load " + loadCount + " results from database");
				LogFileUtil.getInstance().writeLog("[draftbox]onLoadMore, load " + loadCount + " results from database");
				// Fewer than 7 rows are not shown now but are kept as pending and merged by the
				// next addData or setData, usually when the server window started below completes.
				// Example: 5 rows become pending and the diff of 10 starts a server fetch whose
				// onComplete shows the 5 rows together with the fetched ones.
				if (loadCount < 7) {
					adapter.setPendingData(models);
				} else {
					adapter.addData(models);
				}
				// Example: 15 rows give a diff of 0 and the load ends here; 10 rows are shown and
				// the diff of 5 sends the load on to the server below their smallest uid.
				int diff = 15 - loadCount;
				System.out.println("[draftbox]onLoadMore, diff is " + diff);
				LogFileUtil.getInstance().writeLog("[draftbox]onLoadMore, diff is " + diff);
				if (diff <= 0) {
					loadingMore.set(false);
					adapter.setLoadMoreState(0);
					return;
				}
				loopLoading = true;
				// No older stored rows, so the server window starts below the smallest stored uid.
				// Example: a minimum of 30 gives loadUidRange(15, 29, true).
				if (loadCount == 0) {
					// 数据库中没有更旧的数据，查询数据库中最小的uid
					FlowCursor cursor = null;
					try {
						cursor = SQLite.select(
								Method.min(DraftboxModel_Table.uid)
						).from(DraftboxModel.class)
								.where(DraftboxModel_Table.addr.eq(mailAddress))
								.query();
						if (cursor != null && cursor.moveToFirst() && cursor.getLongOrDefault(0, 0L) != 0) {
							long minUid = cursor.getLongOrDefault(0, 0L);
							System.out.println("[draftbox]onLoadMore, min uid in database is " + minUid);
							LogFileUtil.getInstance().writeLog("[draftbox]onLoadMore, min uid in database is " + minUid);
							loadUidRange(Math.max(0, minUid - 15), minUid - 1, true);
						} else {
							System.out.println("[draftbox]onLoadMore, no min uid found in database");
							LogFileUtil.getInstance().writeLog("[draftbox]onLoadMore, no min uid found in database");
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
						if (cursor != null) {
							cursor.close();
						}
					}
				} else {
					// 先找到最小的uid
					long minUid = models.get(loadCount - 1).uid;
					for (DraftboxModel model : models) {
						if (model.uid < minUid) {
							minUid = model.uid;
						}
					}
					System.out.println("[draftbox]onLoadMore, min uid in list is " + minUid);
					LogFileUtil.getInstance().writeLog("[draftbox]onLoadMore, min uid in list is " + minUid);
					// Called directly on this executor thread; only later windows are queued by
					// loadUidRange's onComplete.
					loadUidRange(Math.max(0, minUid - 15), minUid - 1, true);
				}
			}
		});
	}

	/**
	 * Builds the full model of a received draft, writes its attachments to files, and inserts the
	 * row or updates the stored row that has the same account and uid. Nothing is stored when the
	 * message has no uid, no message parts, or neither a text/html nor a text/plain part.
	 */
	public static void persistEmail(ReceivedEmail email, String mailAddress) {
		if (email == null || email.getUid() == 0) {
			System.out.println("[draftbox]persist, no uid");
			LogFileUtil.getInstance().writeLog("[draftbox]persist, no uid");
			return;
		}
		System.out.println("[draftbox]persist for " + email.getUid());
		LogFileUtil.getInstance().writeLog("[draftbox]persist for " + email.getUid());
		final DraftboxModel model = toDraftboxModel(email, mailAddress);
		if (model == null || model.uid == 0) {
			System.out.println("[draftbox]persist, convert no uid");
			LogFileUtil.getInstance().writeLog("[draftbox]persist, convert no uid");
			return;
		}
		model.mime = email.getMIME();
		// 先处理附件
		List<EmailAttachment> attachments = email.getAttachments();
		if (attachments != null && !attachments.isEmpty()) {
			System.out.println("[draftbox]persist, " + attachments.size() + " attachment(s)");
			LogFileUtil.getInstance().writeLog("[draftbox]persist, " + attachments.size() + " attachment(s)");
			int len = attachments.size();
			// Attachment files go under BASE_PATH/<account>/draftbox/<uid>/, and the attachment
			// name is the file name.
			File attachmentFolder = new File(String.format(Locale.CHINA, "%s/%s/%s/%d",
					DraftboxModel.Attachment.BASE_PATH,
					mailAddress,
					"draftbox",
					email.getUid()));
			DraftboxModel.Attachment[] feverImages = new DraftboxModel.Attachment[len];
			for (int i = 0; i < len; i++) {
				EmailAttachment attachment = attachments.get(i);
				DraftboxModel.Attachment image = new DraftboxModel.Attachment();
				String cid = attachment.getContentId();
				// Content-IDs usually come wrapped as "<id>". The brackets are stripped, "<img1>"
				// becoming "img1", so the id matches the "cid:img1" references in the HTML body.
				if (cid != null && StringUtil.startsWithChar(cid, '<') && StringUtil.endsWithChar(cid, '>')) {
					cid = cid.substring(1, cid.length() - 1);
				}
				image.cid = cid;
				image.name = attachment.getName();
				image.size = attachment.getSize();
				image.path = String.format(Locale.CHINA, "%s/%s/%s/%d/%s",
						DraftboxModel.Attachment.BASE_PATH,
						mailAddress,
						"draftbox",
						email.getUid(),
						image.name);
				feverImages[i] = image;
				// An attachment with size 0 or no data source keeps its entry and path in the
				// model, but no file is written.
				if (attachment.getSize() > 0 && attachment.getDataSource() != null) {
					// 将附件存入本地文件
					File file = new File(image.path);
					File root = file.getParentFile();
					// The file is written only if its canonical path lies inside the uid folder; a
					// name such as "../x" resolves outside it, so no file is written, while its
					// Attachment entry stays in the model.
					if (isInsideFolder(file, attachmentFolder) && root != null && (root.exists() || root.mkdirs())) {
						attachment.writeToFile(file);
					}
				}
			}
			model.attachments = feverImages;
		}

		List<EmailMessage> messages = email.getAllMessages();
		if (messages == null || messages.isEmpty()) {
			System.out.println("[draftbox]persist, no messages");
			LogFileUtil.getInstance().writeLog("[draftbox]persist, no messages");
			// Returning here skips the database write entirely, so a header row stored earlier by
			// persistHeaders keeps no content.
			return;
		}
		System.out.println("[draftbox]persist, " + messages.size() + " message(s)");
		LogFileUtil.getInstance().writeLog("[draftbox]persist, " + messages.size() + " message(s)");
		int mimeTextIndex = -1;
		int mimeHtmlIndex = -1;

		// When several parts share a type, the last one wins.
		for (int i = 0; i < messages.size(); i++) {
			EmailMessage message = messages.get(i);
			String mime = message.getMimeType();
			if (mime == null || mime.isEmpty()) {
				continue;
			}
			if ("text/plain".equalsIgnoreCase(mime)) {
				mimeTextIndex = i;
			} else if ("text/html".equalsIgnoreCase(mime)) {
				mimeHtmlIndex = i;
			}
		}

		// HTML is preferred over plain text whenever both parts exist.
		if (mimeHtmlIndex != -1) {
			System.out.println("[draftbox]persist, mime type is html");
			LogFileUtil.getInstance().writeLog("[draftbox]persist, mime type is html");
			String content = messages.get(mimeHtmlIndex).getContent();
			if (model.attachments != null) {
				for (int i = 0; i < model.attachments.length; i++) {
					DraftboxModel.Attachment attachment = model.attachments[i];
					if (attachment.cid != null && !attachment.cid.isEmpty()) {
						String from = "cid:" + attachment.cid;
						String to = "file://" + attachment.path;
						content = content.replace(from, to);
					}
				}
			}
			model.content = content;
		} else if (mimeTextIndex != -1) {
			System.out.println("[draftbox]persist, mime type is text");
			LogFileUtil.getInstance().writeLog("[draftbox]persist, mime type is text");
			model.content = messages.get(mimeTextIndex).getContent();
		} else {
			System.out.println("[draftbox]persist, no mime type found");
			LogFileUtil.getInstance().writeLog("[draftbox]persist, no mime type found");
			return;
		}

		System.out.println("[draftbox]persist, content length is" + model.content.length());
		LogFileUtil.getInstance().writeLog("[draftbox]persist, content length is" + model.content.length());
		// 更新或插入表中对应uid的记录
		DatabaseWrapper wrapper = FlowManager.getWritableDatabase(MailDatabase.class);
		CursorWrapper cursor = null;
		try {
			wrapper.beginTransaction();
			cursor = SQLite.select(
					DraftboxModel_Table.uid
			).from(DraftboxModel.class)
					.where(DraftboxModel_Table.addr.eq(mailAddress))
					.and(DraftboxModel_Table.uid.eq(model.uid))
					.limit(1)
					.query();
			if (cursor != null) {
				// An existing row keeps its header columns; only mime, content and attachments are
				// replaced.
				if (cursor.moveToFirst()) {
					// 如果存在，就更新mime、content和attachments列
					System.out.println("[draftbox]persist, will update content");
					LogFileUtil.getInstance().writeLog("[draftbox]persist, will update content");
					SQLite.update(DraftboxModel.class)
							.set(
									DraftboxModel_Table.mime.eq(model.mime),
									DraftboxModel_Table.content.eq(model.content),
									DraftboxModel_Table.attachments.eq(model.attachments)
							)
							.where(DraftboxModel_Table.addr.eq(mailAddress))
							.and(DraftboxModel_Table.uid.eq(model.uid))
							.execute();
				} else {
					// 如果不存在，就插入
					System.out.println("[draftbox]persist, no email found with " + model.uid + ", will insert");
					LogFileUtil.getInstance().writeLog("[draftbox]persist, no email found with " + model.uid + ", will insert");
					SQLite.insert(DraftboxModel.class)
							.columns(
									DraftboxModel_Table.headers,
									DraftboxModel_Table.addr,
									DraftboxModel_Table.uid,
									DraftboxModel_Table.from_addr,
									DraftboxModel_Table.to_addrs,
									DraftboxModel_Table.cc_addrs,
									DraftboxModel_Table.bcc_addrs,
									DraftboxModel_Table.size,
									DraftboxModel_Table.subject,
									DraftboxModel_Table.send_time,
									DraftboxModel_Table.recv_time,
									DraftboxModel_Table.has_attachment,
									DraftboxModel_Table.mime,
									DraftboxModel_Table.content,
									DraftboxModel_Table.attachments,
									DraftboxModel_Table.unread
							)
							.values(
									DraftboxModel.mapToString(model.headers),
									model.addr,
									model.uid,
									DraftboxModel.EmailAddrToString(model.fromAddr),
									DraftboxModel.EmailAddrsToString(model.toAddrs),
									DraftboxModel.EmailAddrsToString(model.ccAddrs),
									DraftboxModel.EmailAddrsToString(model.bccAddrs),
									model.size,
									model.subject,
									model.sendTime,
									model.recvTime,
									model.hasAttachment,
									model.mime,
									model.content,
									DraftboxModel.attachmentsToString(model.attachments),
									model.unread
							)
							.execute();
				}
			}
			// A null cursor skips both the update and the insert, yet the transaction is still
			// marked successful.
			wrapper.setTransactionSuccessful();
			if (cursor != null) {
				System.out.println("[draftbox]persist, complete");
				LogFileUtil.getInstance().writeLog("[draftbox]persist, complete");
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("[draftbox]persistHeader, exception: " + e.getMessage());
			LogFileUtil.getInstance().writeLog("[draftbox]persistHeader, exception: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			// endTransaction commits only if setTransactionSuccessful was reached; after an
			// exception the update or insert is rolled back.
			wrapper.endTransaction();
		}
	}

	/**
	 * The separator is appended so that a sibling folder with a longer name does not count as
	 * inside. Example: the folder .../draftbox/12 does not match the file .../draftbox/123/x,
	 * because "…/12/" is not a prefix. An IOException counts as outside.
	 */
	private static boolean isInsideFolder(File file, File folder) {
		try {
			String folderPath = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(folderPath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Starts a new thread for each call rather than using the fragment's executor, and returns at
	 * once. Rows are inserted only for (addr, uid) pairs not already stored, and only with header
	 * columns, with no mime, content or attachments. The list is read on that thread after this
	 * method returns, so the caller should not change it afterward.
	 */
	public static void persistHeaders(final List<DraftboxModel> models) {
		if (models == null || models.size() <= 0) {
			System.out.println("[draftbox]persistHeader, no uid");
			LogFileUtil.getInstance().writeLog("[draftbox]persistHeader, no uid");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				System.out.println("[draftbox]persistHeader, " + models.size() + " emails to draftbox");
				LogFileUtil.getInstance().writeLog("[draftbox]persistHeader, " + models.size() + " emails to draftbox");
				DatabaseWrapper wrapper = FlowManager.getWritableDatabase(MailDatabase.class);
				try {
					// All inserts share one transaction, so an exception on any model rolls back
					// the whole batch.
					wrapper.beginTransaction();
					for (DraftboxModel model : models) {
						// 检查是否已经存在，不存在则插入数据库
						CursorWrapper cursor = SQLite.select(
								DraftboxModel_Table.uid
						).from(DraftboxModel.class)
								.where(DraftboxModel_Table.addr.eq(model.addr))
								.and(DraftboxModel_Table.uid.eq(model.uid))
								.limit(1)
								.query();
						if (cursor == null) {
							continue;
						}
						if (cursor.moveToFirst()) {
							System.out.println("[draftbox]persistHeader, uid " + model.uid + " exists");
							LogFileUtil.getInstance().writeLog("[draftbox]persistHeader, uid " + model.uid + " exists");
							cursor.close();
							continue;
						}
						cursor.close();
						System.out.println("[draftbox]persistHeader, uid " + model.uid + " not exists, insert");
						LogFileUtil.getInstance().writeLog("[draftbox]persistHeader, uid " + model.uid + " not exists, insert");
						// 插入
						SQLite.insert(DraftboxModel.class)
								.columns(
										DraftboxModel_Table.headers,
										DraftboxModel_Table.addr,
										DraftboxModel_Table.uid,
										DraftboxModel_Table.from_addr,
										DraftboxModel_Table.to_addrs,
										DraftboxModel_Table.cc_addrs,
										DraftboxModel_Table.bcc_addrs,
										DraftboxModel_Table.size,
										DraftboxModel_Table.subject,
										DraftboxModel_Table.send_time,
										DraftboxModel_Table.recv_time,
										DraftboxModel_Table.has_attachment,
										DraftboxModel_Table.unread
								)
								.values(
										DraftboxModel.mapToString(model.headers),
										model.addr,
										model.uid,
										DraftboxModel.EmailAddrToString(model.fromAddr),
										DraftboxModel.EmailAddrsToString(model.toAddrs),
										DraftboxModel.EmailAddrsToString(model.ccAddrs),
										DraftboxModel.EmailAddrsToString(model.bccAddrs),
										model.size,
										model.subject,
										model.sendTime,
										model.recvTime,
										model.hasAttachment,
										model.unread
								)
								.execute();
					}
					wrapper.setTransactionSuccessful();
					System.out.println("[draftbox]persistHeader, complete");
					LogFileUtil.getInstance().writeLog("[draftbox]persistHeader, complete");
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("[draftbox]persistHeader, exception: " + e.getMessage());
					LogFileUtil.getInstance().writeLog("[draftbox]persistHeader, exception: " + e.getMessage());
				} finally {
					wrapper.endTransaction();
				}
			}
		}).start();
	}

	/**
	 * Reads the account settings from the fragment arguments under the keys mail_host, mail_port,
	 * mail_addr, mail_password and mail_ssl. Host, port, address and password are required; useSsl
	 * defaults to false and is not checked.
	 */
	private boolean validateArgs() {
		System.out.println("[draftbox]validateArgs");
		LogFileUtil.getInstance().writeLog("[draftbox]validateArgs");
		host = getArguments().getString("mail_host", "");
		port = getArguments().getInt("mail_port", 0);
		mailAddress = getArguments().getString("mail_addr", "");
		password = getArguments().getString("mail_password", "");
		useSsl = getArguments().getBoolean("mail_ssl", false);
		return !host.isEmpty() && port != 0 && !mailAddress.isEmpty() && !password.isEmpty();
	}

	/*--- Public --------------------------------------------------------------------------------- */
	/**
	 * 切换列表的选择模式。
	 */
	public void toggleCheckMode() {
		if (adapter != null) {
			adapter.toggleMode();
		}
	}

	/**
	 * Removes the checked rows from the list and leaves check mode, then deletes their rows from
	 * the database on the calling thread and flags the same uids SEEN and DELETED on the server.
	 */
	public void deleteSelected() {
		if (adapter == null) {
			return;
		}
		// Rows are taken out of data without their own notification; the toggleMode call inside
		// removeCheckedItems posts notifyDataSetChanged, which redraws the list.
		List<DraftboxModel> models = adapter.removeCheckedItems();
		if (models == null || models.isEmpty()) {
			return;
		}
		List<DraftboxModel> validModels = new ArrayList<>(models.size());
		for (DraftboxModel model : models) {
			if (model == null) {
				continue;
			}
			validModels.add(model);
		}
		long[] uids = new long[validModels.size()];
		for (int i = 0; i < validModels.size(); i++) {
			uids[i] = validModels.get(i).uid;
		}
		// The database query needs a List<Long> for IN, while the server call takes the long[]
		// array.
		List<Long> uidList = new ArrayList<>(uids.length);
		for (long mUid : uids) {
			uidList.add(mUid);
		}
		// 从数据库删除
		SQLite.delete(DraftboxModel.class)
				.where(DraftboxModel_Table.addr.eq(mailAddress))
				.and(DraftboxModel_Table.uid.in(uidList))
				.execute();
		System.out.println("[draftbox]delete " + uids.length + " email(s) from database");
		LogFileUtil.getInstance().writeLog("[draftbox]delete " + uids.length + " email(s) from database");

		// 服务端删除
		if (host == null || host.isEmpty() || port == 0 || mailAddress == null || mailAddress.isEmpty() || password == null || password.isEmpty()) {
			return;
		}
		ReceiveMailSession session = useSsl ? ReceiveMailSession.createSSL(host, port, mailAddress, password) : ReceiveMailSession.create(host, port, mailAddress, password);
		Flags flags = new Flags();
		flags.add(Flags.Flag.SEEN);
		flags.add(Flags.Flag.DELETED);
		// The server callbacks only log, so a failed server delete leaves the local rows deleted
		// and the list unchanged.
		session.folder("草稿箱").receiveUID(uids, flags, false, false, new ReceiveMailSession.MailRecvListener() {
			@Override
			public void onHeaderReceived(ReceivedEmail email) {
			}

			@Override
			public void onPartReceived(ReceivedEmail part) {
				System.out.println("[draftbox]onPartReceived");
				LogFileUtil.getInstance().writeLog("[draftbox]onPartReceived");
			}

			@Override
			public void onError(Throwable ex) {
				System.out.println("[draftbox]onError: " + ex.getMessage());
				LogFileUtil.getInstance().writeLog("[draftbox]onError: " + ex.getMessage());
			}

			@Override
			public void onComplete() {
				System.out.println("[draftbox]onComplete");
				LogFileUtil.getInstance().writeLog("[draftbox]onComplete");
			}

			@Override
			public void onNoMail() {
				System.out.println("[draftbox]onNoMail");
				LogFileUtil.getInstance().writeLog("[draftbox]onNoMail");
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("[draftbox]onActivityResult");
		LogFileUtil.getInstance().writeLog("[draftbox]onActivityResult");
		// Request code 4 with RESULT_OK and a non-zero "uid" extra removes that row from the list;
		// the database is not touched here.
		if (requestCode == 4) {
			if (resultCode == Activity.RESULT_OK) {
				if (data == null) {
					return;
				}
				long deletedUid = data.getLongExtra("uid", 0);
				if (deletedUid == 0) {
					return;
				}
				adapter.removeByUid(deletedUid);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With invalid arguments no view is returned and the adapter, the receiver and the first
		// executor are never created.
		if (!validateArgs()) {
			System.out.println("[draftbox]onCreateView, args invalid");
			LogFileUtil.getInstance().writeLog("[draftbox]onCreateView, args invalid");
			return null;
		}
		System.out.println("[draftbox]onCreateView");
		LogFileUtil.getInstance().writeLog("[draftbox]onCreateView");
		View view = inflater.inflate(R.layout.fr_mail_inbox, container, false);
		refreshLayout = (RecyclerRefreshLayout) view.findViewById(R.id.inbox_refresh_layout);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setRefreshStyle(RecyclerRefreshLayout.RefreshStyle.NORMAL);
		// The pull-down drag distance is converted relative to the screen height.
		refreshLayout.setDragDistanceConverter(new ResistanceDragDistanceConvert(RoyaUtils.getScreenHeight(getActivity())));
		RecyclerView listView = (RecyclerView) view.findViewById(R.id.inbox_list);
		listView.setLayoutManager(new LinearLayoutManager(getActivity()));
		listView.addItemDecoration(new RecyclerViewDivider(getActivity()).setDividerColor(Color.parseColor("#DDDDDD")).setInset(16));
		adapter = new MailboxAdapter();
		listView.setAdapter(adapter);
		// 只有第一次的时候才会开启拉取新数据
		// 只有一个队列的线程池
		executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
				rejectHandler);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				initData();
			}
		});
		IntentFilter filter = new IntentFilter("com.bramero.vwechat.mail.constant.ACTION_ADD_DRAFTBOX");
		filter.addAction("com.bramero.vwechat.mail.constant.ACTION_SEND");
		// RECEIVER_NOT_EXPORTED exists from API 33; it keeps broadcasts from other apps out of
		// this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(draftReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(draftReceiver, filter);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A non-null adapter means onCreateView got past validation and registered the receiver,
		// so unregistering is only done then.
		if (adapter != null) {
			getActivity().unregisterReceiver(draftReceiver);
		}
	}

	@Override
	public void onPause() {
		System.out.println("[draftbox]onPause");
		LogFileUtil.getInstance().writeLog("[draftbox]onPause");
		super.onPause();
		loopLoading = false;
		if (executor != null) {
			// shutdownNow interrupts the running task and drops the queued ones, whose callbacks
			// then never clear their flags; onResume resets the flags for that reason. Setting
			// executor to null stops loadUidRange from queuing further windows.
			executor.shutdownNow();
			executor = null;
		}
	}

	/*--- Interfaces ----------------------------------------------------------------------------- */
	@Override
	public void onRefresh() {
		// 1. 在数据库中查询记录中最大的uid
		// 2. 增量拉取更新的uid
		// 3. 如果有新邮件，持久化
		// 4. 更新
		// 下拉刷新
		if (!checkNetwork()) {
			// Called by the pull-to-refresh layout on the UI thread; the database query and the
			// server fetch run on the executor.
			return;
		}
		if (refreshing.get()) {
			System.out.println("[draftbox]onRefresh, already refreshing");
			LogFileUtil.getInstance().writeLog("[draftbox]onRefresh, already refreshing");
			return;
		}
		System.out.println("[draftbox]onRefresh");
		LogFileUtil.getInstance().writeLog("[draftbox]onRefresh");
		refreshing.set(true);
		notifyRefreshStart();
		if (executor == null) {
			refreshing.set(false);
			notifyRefreshComplete(0);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// 先查询数据库最大uid
				FlowCursor cursor = null;
				try {
					cursor = SQLite.select(
							Method.max(DraftboxModel_Table.uid)
					).from(DraftboxModel.class)
							.where(DraftboxModel_Table.addr.eq(mailAddress))
							.query();
					if (cursor != null && cursor.moveToFirst() && cursor.getLongOrDefault(0, 0L) != 0) {
						long maxUid = cursor.getLongOrDefault(0, 0L);
						System.out.println("[draftbox]onRefresh, max uid in database is " + maxUid);
						LogFileUtil.getInstance().writeLog("[draftbox]onRefresh, max uid in database is " + maxUid);
						// 4294967295为IMAP uid的最大值
						loadUidRange(maxUid + 1, 4294967295L, false);
					} else {
						System.out.println("[draftbox]onRefresh, no max uid found in database");
						LogFileUtil.getInstance().writeLog("[draftbox]onRefresh, no max uid found in database");
						// Unlike initData, which stops when no max uid is found, a refresh with no
						// stored uid fetches the newest 15 drafts from the server.
						loadLastEmails(15, 0);
					}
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

	@Override
	public void onResume() {
		System.out.println("[draftbox]onResume");
		LogFileUtil.getInstance().writeLog("[draftbox]onResume");
		super.onResume();
		// Clears both flags because tasks dropped by onPause never reached the callbacks that
		// clear them, and without this every later load would be ignored.
		loadingMore.set(false);
		refreshing.set(false);
		// 只有一个队列的线程池
		if (executor == null) {
			executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
					rejectHandler);
		}
	}

	/**
	 * data holds the rows followed by one null entry that stands for the load-more footer (view
	 * type 1). data changes on the UI thread only: setData and addData, called on the executor,
	 * post their change with its notification through runOnActivity, so both are lost while the
	 * fragment is detached.
	 */
	private class MailboxAdapter extends RecyclerView.Adapter<MailboxViewHolder> implements View.OnClickListener,
			View.OnLongClickListener {
		/**
		 * Sorted rows followed by the null footer; rows and footer keep the same index the
		 * ViewHolders store as their tag.
		 */
		private List<DraftboxModel> data;
		/**
		 * Filled by loadMore when it finds fewer than 7 stored rows, then merged and cleared by
		 * the next addData or setData.
		 */
		private List<DraftboxModel> pendingData; // 数据库提前加载、等待合并显示的内容
		private int loadMoreState; // 加载更多的显示状态：0 加载更多，1 正在加载，2 没有数据了

		private boolean checkMode;
		/**
		 * Holds model references; contains and remove compare them with equals.
		 */
		private List<DraftboxModel> checkedItems;

		private MailboxAdapter() {
			data = new ArrayList<>();
			pendingData = new ArrayList<>();
			checkedItems = new ArrayList<>();
		}

		/**
		 * 从列表中移除指定uid的草稿。
		 */
		private synchronized void removeByUid(long uid) {
			// Finds the first row with this uid, skipping the footer, and removes it from data at
			// once; only the notification is posted to the UI thread.
			if (data.isEmpty()) {
				System.out.println("[draftbox]refreshDelete, data is empty");
				LogFileUtil.getInstance().writeLog("[draftbox]refreshDelete, data is empty");
				return;
			}
			int index = -1;
			for (int i = 0; i < data.size(); i++) {
				DraftboxModel model = data.get(i);
				if (model == null) {
					continue;
				}
				if (model.uid == uid) {
					index = i;
					break;
				}
			}
			if (index == -1) {
				System.out.println("[draftbox]refreshDelete, uid " + uid + " not found");
				LogFileUtil.getInstance().writeLog("[draftbox]refreshDelete, uid " + uid + " not found");
				return;
			}
			System.out.println("[draftbox]refreshDelete for position " + index);
			LogFileUtil.getInstance().writeLog("[draftbox]refreshDelete for position " + index);
			data.remove(index);
			final int position = index;
			runOnActivity(new Runnable() {
				@Override
				public void run() {
					notifyItemRemoved(position);
					// The rows after the removed one are rebound so that the position stored as
					// their tag matches their new index, because onClick reads that tag.
					notifyItemRangeChanged(position, getItemCount() - position);
				}
			});
		}

		private synchronized List<DraftboxModel> removeCheckedItems() {
			for (DraftboxModel model : checkedItems) {
				data.remove(model);
			}
			// Copied before toggleMode, because toggleMode clears checkedItems.
			List<DraftboxModel> copied = new ArrayList<>(checkedItems);
			toggleMode();
			return copied;
		}

		@Override
		public int getItemCount() {
			return data.size();
		}

		@Override
		public int getItemViewType(int position) {
			// A null entry is the footer and uses view type 1; real rows are type 0.
			return data.get(position) == null ? 1 : 0;
		}

		private String getSenderName(EmailAddress addr) {
			// Shows the personal name, or the address when no name is set, or the placeholder when
			// neither exists.
			if (addr == null) {
				return "<无地址>";
			}
			String name = addr.getPersonalName();
			if (name != null && !name.isEmpty()) {
				return name;
			}
			name = addr.getEmail();
			if (name != null && !name.isEmpty()) {
				return name;
			}
			return "<无地址>";
		}

		private String formatSubject(String subject) {
			return subject == null || subject.isEmpty() ? "<无主题>" : "主题:" + subject;
		}

		private String formatTime(long time) {
			// 显示相对时间，"0分钟"显示为"1分钟"
			return DateUtils.getRelativeTimeSpanString(time).toString().replace("0分钟", "1分钟");
		}

		private synchronized boolean isChecked(int position) {
			DraftboxModel model = data.get(position);
			return checkMode && model != null && checkedItems.contains(model);
		}

		/**
		 * Changes only the in-memory model; onClick queues the matching database update.
		 */
		private synchronized void markAsRead(final int position) {
			System.out.println("[draftbox]markAsRead for position " + position);
			LogFileUtil.getInstance().writeLog("[draftbox]markAsRead for position " + position);
			DraftboxModel model = data.get(position);
			if (model == null) {
				System.out.println("[draftbox]markAsRead, position " + position + " is null");
				LogFileUtil.getInstance().writeLog("[draftbox]markAsRead, position " + position + " is null");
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

		private synchronized void setLoadMoreState(int loadMoreState) {
			System.out.println("[draftbox]setLoadMoreState to " + loadMoreState);
			LogFileUtil.getInstance().writeLog("[draftbox]setLoadMoreState to " + loadMoreState);
			this.loadMoreState = loadMoreState;
			// Only the footer row is redrawn. If the last row is not the footer, the state is only
			// stored and shows at the next bind.
			if (data.get(data.size() - 1) != null) {
				System.out.println("[draftbox]setLoadMoreState, last item is not load more");
				LogFileUtil.getInstance().writeLog("[draftbox]setLoadMoreState, last item is not load more");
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
		 * Flips between normal and check mode. The positions given, from onLongClick, are
		 * preselected in check mode; in both modes earlier selections are cleared first.
		 */
		private synchronized void toggleMode(int... checkedPositions) {
			checkMode = !checkMode;
			System.out.println("[draftbox]toggleMode, now is " + (checkMode ? "check" : "normal") + " mode");
			LogFileUtil.getInstance().writeLog("[draftbox]toggleMode, now is " + (checkMode ? "check" : "normal") + " mode");

			// 不管是普通模式，还是选中模式，都去清空选中数组
			checkedItems.clear();

			// 如果是选中模式，需要将长按过的选中
			if (checkMode && checkedPositions != null && checkedPositions.length != 0) {
				for (int checkedPosition : checkedPositions) {
					DraftboxModel model = data.get(checkedPosition);
					if (model != null) {
						checkedItems.add(model);
					}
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
					// Every row is redrawn so that checkboxes appear or disappear.
					notifyDataSetChanged();
				}
			});
		}

		/**
		 * Has no effect outside check mode or on the footer; otherwise it flips the row between
		 * checked and unchecked.
		 */
		private synchronized void toggleChecked(final int position) {
			if (!checkMode) {
				return;
			}
			final DraftboxModel model = data.get(position);
			if (model == null) {
				return;
			}
			if (isChecked(position)) {
				System.out.println("[draftbox]toggleChecked, uncheck position " + position);
				LogFileUtil.getInstance().writeLog("[draftbox]toggleChecked, uncheck position " + position);
				checkedItems.remove(model);
			} else {
				System.out.println("[draftbox]toggleChecked, check position " + position);
				LogFileUtil.getInstance().writeLog("[draftbox]toggleChecked, check position " + position);
				checkedItems.add(model);
			}
			runOnActivity(new Runnable() {
				@Override
				public void run() {
					notifyItemChanged(position);
				}
			});
		}

		/**
		 * Merges the pending rows and models into the shown list. Null or empty input still merges
		 * pending rows if there are any.
		 */
		public synchronized void addData(List<DraftboxModel> models) {
			if (models == null || models.isEmpty()) {
				if (pendingData.isEmpty()) {
					System.out.println("[draftbox]addData, no data");
					LogFileUtil.getInstance().writeLog("[draftbox]addData, no data");
					return;
				}
			}
			final TreeSet<DraftboxModel> added = new TreeSet<>();
			if (!pendingData.isEmpty()) {
				added.addAll(pendingData);
				pendingData.clear();
			}
			if (models != null && !models.isEmpty()) {
				added.addAll(models);
			}
			runOnActivity(new Runnable() {
				@Override
				public void run() {
					// Locks the adapter because executor threads call addData and setData while
					// the UI thread reads data.
					synchronized (MailboxAdapter.this) {
						System.out.println("[draftbox]addData, " + added.size() + ", " + data.size() + " before refresh");
						LogFileUtil.getInstance().writeLog("[draftbox]addData, " + added.size() + ", " + data.size() + " before refresh");
						dumpModels(data);
						// 把个null给拿出去了
						int size = data.size();
						if (size > 0) {
							// The footer has to come out first, because a TreeSet with natural
							// ordering rejects null.
							if (data.get(size - 1) == null) {
								data.remove(size - 1);
							}
						}
						// Order and duplicates are decided by DraftboxModel's compareTo.
						// TreeSet.addAll keeps an element that is already present, so an incoming
						// row that compares equal to a shown one is dropped and the shown one
						// stays.
						TreeSet<DraftboxModel> set = new TreeSet<>(data);
						set.addAll(added);
						data.clear();
						data.addAll(set);
						data.add(null);
						System.out.println("[draftbox]addData, " + data.size() + " after refresh");
						LogFileUtil.getInstance().writeLog("[draftbox]addData, " + data.size() + " after refresh");
						dumpModels(data);
						notifyDataSetChanged();
					}
				}
			});
		}

		/**
		 * Skips the trailing footer. With no real row it returns Long.MAX_VALUE, so that every
		 * stored uid lies below it.
		 */
		public synchronized long getLastUid() {
			int size = data.size();
			DraftboxModel model = size > 0 ? data.get(size - 1) : null;
			if (model != null) {
				return model.uid;
			}
			// Size 0 or a list holding only the footer has no real row; the size - 2 read then
			// takes the row before the footer.
			if (size < 2) {
				return Long.MAX_VALUE;
			}
			return data.get(size - 2).uid;
		}

		@Override
		public void onClick(View v) {
			Object indexObj = v.getTag();
			if (indexObj == null) {
				System.out.println("[draftbox]onClick, view tag is null");
				LogFileUtil.getInstance().writeLog("[draftbox]onClick, view tag is null");
				return;
			}
			// The tag is the adapter position set in onBindViewHolder.
			final int index = (int) indexObj;
			if (checkMode) {
				toggleChecked(index);
				return;
			}
			int viewType = getItemViewType(index);
			if (viewType == 1) {
				// While a server chain runs, a footer click only shows "正在加载..." and starts
				// nothing.
				if (loopLoading) {
					System.out.println("[draftbox]onClick, already loop loading");
					LogFileUtil.getInstance().writeLog("[draftbox]onClick, already loop loading");
					setLoadMoreState(1);
					return;
				}
				loadMore();
				return;
			}
			// 点击item
			final DraftboxModel model = data.get(index);
			if (model == null) {
				System.out.println("[draftbox]onClick, model is null");
				LogFileUtil.getInstance().writeLog("[draftbox]onClick, model is null");
				return;
			}
			markAsRead(index);
			// 数据库标记已读
			if (executor == null) {
				return;
			}
			executor.execute(new Runnable() {
				@Override
				public void run() {
					SQLite.update(DraftboxModel.class)
							.set(DraftboxModel_Table.unread.eq(0))
							.where(DraftboxModel_Table.addr.eq(model.addr))
							.and(DraftboxModel_Table.uid.eq(model.uid))
							.execute();
				}
			});

			if (getActivity() == null) {
				System.out.println("[draftbox]onClick, getActivity() is null");
				LogFileUtil.getInstance().writeLog("[draftbox]onClick, getActivity() is null");
				return;
			}
			// The uid is passed as a string built from the model's uid.
			MailEditActivity.startEditor(getActivity(), 1, "" + model.uid, 0);
		}

		@Override
		public boolean onLongClick(View v) {
			Object indexObj = v.getTag();
			if (indexObj == null) {
				System.out.println("[draftbox]onLongClick, view tag is null");
				LogFileUtil.getInstance().writeLog("[draftbox]onLongClick, view tag is null");
				return true;
			}
			int index = (int) indexObj;
			int viewType = getItemViewType(index);
			if (viewType == 1) {
				return true;
			}
			toggleMode(index);
			return true;
		}

		@Override
		public void onBindViewHolder(MailboxViewHolder holder, int position) {
			// The position stored here is what onClick and onLongClick read back from the view
			// tag.
			holder.itemView.setTag(position);
			int viewType = getItemViewType(position);
			if (viewType == 1) {
				switch (loadMoreState) {
					case 0:
						holder.loadMoreText.setText("加载更多");
						break;
					case 1:
						holder.loadMoreText.setText("正在加载...");
						break;
					case 2:
						holder.loadMoreText.setText("没有数据了");
						break;
				}
				return;
			}
			DraftboxModel model = data.get(position);
			if (model == null) {
				holder.fromText.setText("<无地址>");
				holder.timeText.setText("<无时间>");
				holder.subjectText.setText("<无主题>");
				holder.checkBox.setVisibility(View.GONE);
				holder.unreadIcon.setVisibility(View.GONE);
				holder.attachmentIcon.setVisibility(View.GONE);
				return;
			}
			holder.fromText.setText(getSenderName(model.fromAddr));
			holder.timeText.setText(formatTime(model.recvTime));
			holder.subjectText.setText(formatSubject(model.subject));

			if (checkMode) {
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkBox.setChecked(isChecked(position));
			} else {
				holder.checkBox.setVisibility(View.GONE);
			}
			if (model.unread == 1) {
				// Recycled views can arrive bold from another row, so both branches set the bold
				// state.
				holder.fromText.getPaint().setFakeBoldText(true);
				holder.unreadIcon.setVisibility(View.VISIBLE);
			} else {
				holder.fromText.getPaint().setFakeBoldText(false);
				holder.unreadIcon.setVisibility(View.GONE);
			}
			holder.attachmentIcon.setVisibility(model.hasAttachment != 0 ? View.VISIBLE : View.GONE);
		}

		@Override
		public MailboxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = null;
			// Type 0 uses the row layout; any other type uses the footer layout.
			if (viewType == 0) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mail_inbox, parent, false);
			} else {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mail_more, parent, false);
			}
			view.setOnClickListener(this);
			view.setOnLongClickListener(this);
			return new MailboxViewHolder(view, viewType);
		}

		public synchronized void setPendingData(List<DraftboxModel> models) {
			// Empty input is ignored, so earlier pending rows stay; otherwise the caller's list
			// replaces the pending one.
			if (models == null || models.isEmpty()) {
				return;
			}
			this.pendingData = models;
		}

		/**
		 * Replaces the shown rows with the pending rows plus models. An empty result leaves data
		 * empty without a footer, so no load-more row is shown.
		 */
		public synchronized void setData(List<DraftboxModel> models) {
			final TreeSet<DraftboxModel> set = new TreeSet<>();
			if (!pendingData.isEmpty()) {
				set.addAll(pendingData);
				pendingData.clear();
			}
			if (models != null && !models.isEmpty()) {
				set.addAll(models);
			}
			runOnActivity(new Runnable() {
				@Override
				public void run() {
					synchronized (MailboxAdapter.this) {
						System.out.println("[draftbox]setData, " + set.size() + ", " + data.size() + " before refresh");
						LogFileUtil.getInstance().writeLog("[draftbox]setData, " + set.size() + ", " + data.size() + " before refresh");
						dumpModels(data);
						data.clear();
						if (!set.isEmpty()) {
							data.addAll(set);
							data.add(null);
						}
						System.out.println("[draftbox]setData, " + data.size() + " after refresh");
						LogFileUtil.getInstance().writeLog("[draftbox]setData, " + data.size() + " after refresh");
						dumpModels(data);
						notifyDataSetChanged();
					}
				}
			});
		}

	}

	private class MailboxViewHolder extends RecyclerView.ViewHolder {
		public TextView fromText;
		public TextView timeText;
		public TextView subjectText;
		private CheckedTextView checkBox;
		private ImageView unreadIcon;
		private ImageView attachmentIcon;
		private TextView loadMoreText;

		private MailboxViewHolder(View itemView, int type) {
			super(itemView);
			// Only the views of its own type are looked up, and the rest stay null, so a footer
			// holder may only have loadMoreText set.
			if (type == 0) {
				fromText = (TextView) itemView.findViewById(R.id.from_tv);
				timeText = (TextView) itemView.findViewById(R.id.time_tv);
				subjectText = (TextView) itemView.findViewById(R.id.subject_tv);
				checkBox = (CheckedTextView) itemView.findViewById(R.id.checkbox);
				unreadIcon = (ImageView) itemView.findViewById(R.id.unread_img);
				attachmentIcon = (ImageView) itemView.findViewById(R.id.attachment_img);
			} else {
				loadMoreText = (TextView) itemView.findViewById(R.id.inbox_load_more);
			}
		}
	}
}
