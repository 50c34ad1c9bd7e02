/*
 * A singleton that fetches new mail for the logged-in account through a jodd ReceiveMailSession
 * and also serves as that session's listener. refreshEmail either posts message 23 to the handler
 * or runs doFetch on a new thread. doFetch reads the largest stored UID for the account and asks
 * the server for everything above it. The header callbacks fill receivedEmails, and onComplete
 * passes them to MailJobSchedulerService.storeAndAnnounce. The running flag is set by doFetch and
 * cleared by onComplete, onError or onNoMail, and it keeps a second fetch from starting while one
 * is active.
 */
package com.bramero.vwechat.mail.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.mail.bean.MailConfig;
import com.bramero.vwechat.mail.db.InboxModel;
import com.bramero.vwechat.mail.db.InboxModel_Table;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.migushanpao.service.MailJobSchedulerService;
import com.bramero.vwechat.netty.util.LogFileUtil;

import java.util.ArrayList;
import java.util.List;

import jodd.mail.ReceiveMailSession;
import jodd.mail.ReceivedEmail;

/**
 * 收信服务，单例
 *
 */
public class MailReceiverService implements ReceiveMailSession.MailRecvListener {

	private int batchSize = 20;

	private Handler handler;
	private boolean running;
	private static long startTime;

	private boolean paused = false;

	private static final MailReceiverService instance = new MailReceiverService();

	public static MailReceiverService getInstance() {
		return instance;
	}

	private MailReceiverService() {
	}

	/**
	 * Each account gets its own preferences file, named from the class name plus the current user
	 * name and passed through checkToOle, so switching accounts reads a different file.
	 */
	private SharedPreferences getPreferences() {
		Context context = VWeChatApplication.getApplication();
		String name = getClass().getName();
		return context.getSharedPreferences(VWeChatApplication.getInstance().checkToOle(name + MailConfigModel.getUserName()), Context.MODE_PRIVATE);
	}

	private void saveLastUid(long uid) {
		SharedPreferences sp = getPreferences();
		sp.edit().putLong("LAST_UID", uid).apply();
	}

	/**
	 * doFetch returns at once while running is set, so calling this during an active fetch does
	 * nothing more than log.
	 */
	public void refreshEmail() {
	    LogFileUtil.getInstance().writeTagLog("  Done ","EmailAutoRefresh");
		if (handler != null) {
			handler.sendEmptyMessage(23);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					doFetch();
				}
			}).start();
		}
	}

	//是否已记录起始索引
	public boolean hasStartIndex() {
		SharedPreferences sp = getPreferences();
		// Only a stored value of exactly 1 counts as recorded; a missing key reads as 0 and gives
		// false.
		return sp.getInt("index", 0) == 1;
	}

	//重置起始索引和最后UID
	public void resetMailFlag() {
		LogFileUtil.getInstance().writeLog("resetMailFlag   KEY_START_INDEX:0  KEY_LAST_UID:0 ");
		SharedPreferences sp = getPreferences();
		sp.edit().putInt("index", 0).apply();
		saveLastUid(0L);
	}

	public void setAutoRefresh(boolean enable) {
	}

	public boolean isReceiving() {
		return running;
	}

	//清除起始索引和最后UID后重新收取
	public void restart() {
		// resetMailFlag clears only the "index" flag and LAST_UID; doFetch's starting point comes
		// from the inbox table, not from these preferences.
		resetMailFlag();
		refreshEmail();
	}

	public boolean canReceive(String account) {
		return true;
	}

	/**
	 * Headers for one session are buffered here by onHeaderReceived until onComplete drains the
	 * buffer.
	 */
	ArrayList<ReceivedEmail> receivedEmails = new ArrayList<>();

	@Override
	public void onComplete() {
		// The buffer is copied and then cleared, so the list handed on does not change when the
		// next fetch reuses the buffer.
		List<ReceivedEmail> list = new ArrayList<ReceivedEmail>();
		list.addAll(receivedEmails);
		receivedEmails.clear();
		// Stored and announced as the polling job does (MailJobSchedulerService.ACTION_NEW_MAIL).
		if (!list.isEmpty()) {
			MailJobSchedulerService.storeAndAnnounce(VWeChatApplication.getApplication(), MailConfigModel.getUserName(), list);
		}
		System.out.println("onComplete");
		System.out.println("Time Elapsed: " + ((System.currentTimeMillis() - startTime) / 1000.0));
		running = false;
	}


	@Override
	public void onError(Throwable ex) {
		System.out.println(ex.getMessage());
		// The buffer is not cleared here, so headers received before an error stay queued and go
		// out with the next onComplete.
		running = false;
	}

	@Override
	public void onHeaderReceived(ReceivedEmail email) {
		System.out.println("onHeaderReceived: " + email.getUid() + ", " + email.getSubject());
		receivedEmails.add(email);
	}

	@Override
	public void onNoMail() {
		System.out.println("onNoMail");
		running = false;
	}

	@Override
	public void onPartReceived(ReceivedEmail email) {
		// Parts are only logged; only headers reach the stored list.
		System.out.println("onPartReceived: " + email.getUid() + ", " + email.getSubject());
	}

	/**
	 * Fetches the inbox's mails above the largest UID stored for the account, as the polling job
	 * does; an account with no stored mail, or a fetch still running, fetches nothing.
	 */
	private void doFetch() {
		// A fetch needs a logged-in account, a config, a non-empty receive address, port and
		// password, and no fetch already running.
		MailConfig config = MailConfigModel.getMailConfig();
		String username = MailConfigModel.getUserName();
		if (running || !MailConfigModel.isLoggedIn() || config == null || config.getReceiveadderss().isEmpty()
				|| config.getReceiveport().isEmpty() || MailConfigModel.getPassword().isEmpty()) {
			return;
		}
		long maxUid = 0;
		FlowCursor cursor = SQLite.select(Method.max(InboxModel_Table.uid)).from(InboxModel.class)
				.where(InboxModel_Table.addr.eq(username)).query();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// MAX over zero rows gives SQL NULL, which getLongOrDefault turns into 0. A stored
				// maximum of 1200 requests UIDs 1201 through 4294967295.
				maxUid = cursor.getLongOrDefault(0, 0L);
			}
			cursor.close();
		}
		if (maxUid == 0) {
			return;
		}
		running = true;
		startTime = System.currentTimeMillis();
		int port = Integer.parseInt(config.getReceiveport());
		// The receive-SSL setting picks between an SSL and a plain connection to the same host,
		// port and credentials.
		ReceiveMailSession session = MailConfigModel.isReceiveSsl()
				? ReceiveMailSession.createSSL(config.getReceiveadderss(), port, username, MailConfigModel.getPassword())
				: ReceiveMailSession.create(config.getReceiveadderss(), port, username, MailConfigModel.getPassword());
		// upper bound is the largest possible IMAP UID
		session.receiveUID(maxUid + 1, 4294967295L, null, true, true, this);
	}

}
