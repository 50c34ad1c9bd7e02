/*
 * Keeps the XMPP chat connection alive from a background service. Each start command counts calls,
 * clears old logs during the midnight hour, and launches a PollingThread that hands daemonRunnable
 * to a single-thread executor. That runnable, myWay, flushes pending sends, then pings the server
 * with a random id and waits up to 10 seconds for the echo. A failed ping or a dropped connection
 * goes to dealOfflineRe, whose count field, shared with myWay, leads to a full manager reset after
 * five straight failures. A connectivity receiver tracks network loss, and keepService1 restarts
 * the separate DaemonService process through the binder stub that onBind returns.
 */
package com.bramero.vwechat.openfire.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.StrongService;
import com.bramero.vwechat.openfire.util.LoginUtil;
import com.bramero.vwechat.openfire.util.XmppConnectionManager;
import com.bramero.vwechat.ui.im.util.FileUtil;

import java.util.Collection;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.XMPPConnection;

/**
 * 网路重新连接服务
 */
public class ReConnectService extends BaseMsgService {

	static final String TAG = "ReConnectService";
	/**
	 *  隐式启动ReConnectService 的action
	 */
	public static final String ACTION = "com.bramero.vwechat.openfire.service.ReConnectService";
	/**
	 * Process name that keepService1 looks for; when no process with this name is running,
	 * DaemonService is started.
	 */
	private String Process_Name = "com.bramero.vwechat:DaemonService";
	// 网络连接管理
	private ConnectivityManager connectivityManager; 
	private NetworkInfo info;
	/**
	 * Counts start commands; onStartCommand runs the offline start once it reaches 10.
	 */
	int getOff = 0;
	/**
	 * True once the midnight log cleanup has run in the current hour-0 window, so repeated starts
	 * within that hour don't run it again.
	 */
	boolean isZhixing = false;
	boolean isTen = false;
	final String getMessageCount = "300";
	/**
	 * Set true by onDestroy and false on each start command; the ping wait loop in myWay checks it
	 * after each sleep and gives up once the service is going away.
	 */
	volatile boolean isBack = false;
	volatile boolean isOver = true;

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(reConnectionBroadcastReceiver, mFilter);
		ACTIVITY_NAME = "ReConnectService";
		System.out.println("zhdaemon: ReConnectService onCreate...");
		keepService1();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With getOff starting at 0, calls one to ten raise it to 10 and the eleventh call runs
		// startOffline and resets it, so the offline start happens on every eleventh command.
		if (getOff >= 10) {
			LoginUtil.startOffline(ctx);
			isTen = true;
			getOff = 0;
		} else {
			getOff++;
		}
		isBack = false;
		new PollingThread().start();
		// 每天零点清理一次旧日志
		if(FileUtil.getHour() == 0) {
			if(!isZhixing) {
				updateLogList();
				isZhixing = true;
			}
		} else isZhixing = false;
		// 1 is START_STICKY, so the system recreates the service after killing it and the polling
		// carries on.
		return 1;
	}
	
	/**
	 * cancel(true) interrupts the task if it is already running.
	 */
	void stopFuture(Future<?> fes) {
		fes.cancel(true);
	}

	/**
	 * 守护线程检测Openfire服务连接状态，若连接中断，则重连
	 */
	private final Runnable daemonRunnable = new Runnable() {
		public void run() {
			myWay();
		}
	};

	private void myWay() {
		FileUtil.writeMyLog("ReConnectService=====守护线程daemonRunnable正在执行");
		Log.v(TAG, "t1=====守护线程daemonRunnable正在执行---0");
		processMsg();
		// Once the service is destroyed the whole connection check is skipped.
		if(!isBack) {
		  try {
			XMPPConnection connection = XmppConnectionManager.getInstance().getConnection();
			// With no connection, it builds one from scratch and logs in with the cached user name
			// and password, then ends this round without pinging.
			if (connection == null) {
				FileUtil.writeMyLog("XMPPConnection==null 连接异常" + connection + " 初始化登录openfire");
				String username = (String) mcache.getAsString("userName");
				String password = (String) mcache.getAsString("passsww");
				XmppConnectionManager.getInstance().init();
				XmppConnectionManager.getInstance().getConnection().connect();
				XmppConnectionManager.getInstance().loginAndChat(username, password);
				isOver = true;
				return;
			}
			Log.v(TAG, "t1=====守护线程daemonRunnable正在执行---1");
			if (connection.isConnected()) {
				long startTime = System.currentTimeMillis();
				// 发送ping并最多等待10秒的回应
				try {
					// Clearing the map first drops replies from earlier rounds, and the fresh UUID
					// means only the answer to this ping counts.
					XmppConnectionManager.getInstance().clearMap();
					String sendStr = UUID.randomUUID().toString();
					XmppConnectionManager.getInstance().pingConnected(sendStr);
					// Polls about once a second: an answer arriving at 3.2 s is seen on the check
					// at about 4 s, while no answer ends the loop once 10 s have passed.
					while (true) {
						long endTime = System.currentTimeMillis();
						if (endTime - startTime < 10000) {
							if (XmppConnectionManager.getInstance().isPing(sendStr))
								break;
							try {
								Thread.sleep(1000);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if(isBack) {
								return;
							}
						} else {
							break;
						}
					}
					// A reply means the link works; startOnlyChat is called only when the chat
					// manager has no chat listener registered.
					if (XmppConnectionManager.getInstance().isPing(sendStr)) {
						if (connection != null) {
							Collection<ChatManagerListener> collections = connection
									.getChatManager().getChatListeners();
							if (collections == null || collections.size() == 0) {
								LoginUtil.startOnlyChat();
							}
						}
					} else {
						dealOfflineRe(connection);
						isOver = true;
						return;
					}
				} catch (Exception e) {
					FileUtil.writeMyLog("ReConnectService isConnected()内连接异常：" + e.getMessage());;
					isOver = true;
					return;
				}
				Log.v(TAG, "t1=====守护线程daemonRunnable正在执行---2");
				// pushType moves from 0 to 1 only after a confirmed ping; the network receiver
				// moves it back to 0 when the network drops.
				if (XmppConnectionManager.getInstance().pushType == 0) {
					XmppConnectionManager.getInstance().pushType = 1;
				}
				Log.v(TAG, "t1=====守护线程daemonRunnable正在执行---3");
				// A successful check clears the failure streak that dealOfflineRe counts.
				count = 0;
			} else {
				FileUtil.writeMyLog("ReConnectService 连接异常 isConnected()：" + connection.isConnected());
				dealOfflineRe(connection);
				isOver = true;
				return;
			}
		  }catch (Exception e) {
			 Log.v(TAG, "t1=====receive m异常："+e.getMessage());
			 FileUtil.writeMyLog("ReConnectService isConnected()外连接异常：" + e.getMessage());
		  } finally {
			  // Runs on every exit from the try, including the early returns.
			  isOver = true;
			  FileUtil.writeMyLog("ReConnectService=====守护线程daemonRunnable执行完毕");
			  Log.v(TAG, "t1=====守护线程daemonRunnable执行完毕");
		  }
		}
	}
	/**
	 * Flushes pending outgoing messages on an AsyncTask so the check isn't held up; any error is
	 * swallowed.
	 */
	void processMsg() { 
		new AsyncTask<String, Integer, Void>() {
			@Override  
			protected Void doInBackground(String... params) {
			  try{ 
				messageManager.processSendMsg();
			  }catch (Exception e) {
			  }  
				return null;
			}
		}.execute();	
	}
	/**
	 * Disconnects the connection the manager currently holds. Example: five failed rounds with no
	 * successful ping between them raise count from 1 to 5, and the fifth also disconnects and
	 * resets the manager.
	 */
	void dealOfflineRe(XMPPConnection connection) {
		FileUtil.writeMyLog("ReConnectService connection.disconnect()");
		XMPPConnection conn = XmppConnectionManager.getInstance().getConnection();
		if (conn != null) conn.disconnect();
		count ++ ;
		// 连续失败5次后重置连接管理器
		if (count >= 5) {
			count = 0;
			XmppConnectionManager.getInstance().disconnect();
			XmppConnectionManager.reset();
			
		}
	}
	
	/**
	 * Logs out and then brings the user to the login screen.
	 */
	void dealExitSystem() {
		LoginUtil.logout(ReConnectService.this, 11);
		Intent intent = new Intent(ReConnectService.this, LoginActivity.class);
		startActivity(intent);
	}
	
	/**
	 * Consecutive failed checks; raised in dealOfflineRe and cleared by a successful ping.
	 */
	int count = 0;

	// 广播接收器
	BroadcastReceiver reConnectionBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				Log.d("mark", "网络状态已经改变");
				connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				info = connectivityManager.getActiveNetworkInfo();
				// An available active network sets eeeeee to 1; no network or an unavailable one
				// sets it to -1 and drops pushType from 1 to 0.
				if (info != null && info.isAvailable()) {
					System.out.println("receive mark== 网络连接正常");
					FileUtil.writeMyLog("ReConnectService 网络连接正常");
					if (eeeeee != 1) {
						eeeeee = 1;
					}
				} else {
					if (XmppConnectionManager.getInstance().pushType == 1)
						XmppConnectionManager.getInstance().pushType = 0;
					System.out.println("receive mark== 网络连接断开");
					FileUtil.writeMyLog("ReConnectService 网络连接断开");
					eeeeee = -1;
				}
			}
		}
	};
	
	@Override  
	public void onDestroy() {
		// Pairs with the registration in onCreate; setting isBack then stops any ping wait still
		// running.
		unregisterReceiver(reConnectionBroadcastReceiver);
		isBack = true;
		FileUtil.writeMyLog("ReConnectService onDestroy");
		super.onDestroy();
	}
	
	/**
	 * Deletes old log files off the main thread, ignoring any failure.
	 */
	void updateLogList() {
		new AsyncTask<String, Integer, Void>() {
			@Override
			protected Void doInBackground(String... params) {
			  try{
				FileUtil.deleteLastLog(new Date());
			  } catch (Exception e) {
				  
			  }
				return null;
			}
		}.execute();
	}  
	/**
	 * A new thread and single-thread executor are made on every start command; submit returns at
	 * once, so this thread ends right after queuing the check while myWay runs on the executor's
	 * thread.
	 */
	class PollingThread extends Thread {
		@Override
		public void run() {
			ExecutorService transThread = Executors.newSingleThreadExecutor();
			Log.v(TAG, "t2=====PollingThread正在执行-------");
			long s1 = System.currentTimeMillis();
			isOver = false;
			transThread.submit(daemonRunnable);
			isOver = true;
			Log.v(TAG, "t2=====守护线程daemonRunnable执行完毕--PollingThread终止");
			Log.v(TAG, "t2=====PollingThread执行完毕");
		}
	}

	/**
	 * Binder stub whose two calls start and stop DaemonService; onBind hands it to clients and
	 * keepService1 calls it directly.
	 */
	private StrongService startS1 = new StrongService.Stub() {
		@Override
		public void stopService() throws RemoteException {
			Intent i = new Intent(ReConnectService.this.getBaseContext(),DaemonService.class);
			ReConnectService.this.getBaseContext().stopService(i);
		}

		@Override
		public void startService() throws RemoteException {
			Intent i = new Intent(ReConnectService.this.getBaseContext(),DaemonService.class);
			ReConnectService.this.getBaseContext().startService(i);
		}
	};

	/**
	 * Memory pressure is used as another chance to make sure the daemon process is alive.
	 */
	@Override
	public void onTrimMemory(int level) {
		keepService1();
	}

	private void keepService1() {
		boolean isRun = Utils.isProessRunning(ReConnectService.this, Process_Name);
		if (!isRun) {
			try {
				startS1.startService();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The stub is itself a Binder, so the cast holds.
		return (IBinder) startS1;
	}
}
