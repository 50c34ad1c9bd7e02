/*
 * Fetches IM server connection details over HTTP and starts a single Netty connection thread.
 * onCreate calls connectInBackground, which runs reconnectIm when the stored login state is set.
 * reconnectIm requests service "9007" and caches the returned settings. It then posts message 1
 * with a LoginParam to handler, or message 2 when the server answers -1024 or -1028. Message 1
 * installs a fresh handler list on the shared ChatConnection and starts a thread named
 * "netty_server" unless isNettyRunning finds one already. Message 2 disconnects and logs the user
 * out.
 */
package com.bramero.vwechat.netty.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.app.JobIntentService;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.netty.connection.ChatConnection;
import com.bramero.vwechat.netty.hanlder.AddressAboutHandler;
import com.bramero.vwechat.netty.hanlder.ExceptionHandler;
import com.bramero.vwechat.netty.hanlder.GroupInfoHandler;
import com.bramero.vwechat.netty.hanlder.HeartBeatHandler;
import com.bramero.vwechat.netty.hanlder.LoginHandler;
import com.bramero.vwechat.netty.hanlder.MsgInfoHandler;
import com.bramero.vwechat.netty.hanlder.MyGroupHandler;
import com.bramero.vwechat.netty.hanlder.OtherActionHandler;
import com.bramero.vwechat.netty.hanlder.OtherBusinessHandler;
import com.bramero.vwechat.netty.hanlder.ServiceNoHandler;
import com.bramero.vwechat.netty.hanlder.WorkCirclHandler;
import com.bramero.vwechat.netty.model.LoginParam;
import com.bramero.vwechat.netty.sharepre.LoginSharedPre;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ConnUtil;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.im.announcement.util.RSAUtil;
import com.bramero.vwechat.util.HttpUtil;
import com.rennodor.utils.StringUtils;

import io.netty.handler.timeout.IdleStateHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class BuildConnectionService extends JobIntentService {
	Context context = this;
	LoginSharedPre loginSharedPre;
	/**
	 * Built when the service is constructed, so it dispatches on that thread's looper. Background
	 * threads reach it only through sendLoginMessage and sendEmptyMessage(2).
	 */
	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				LoginParam loginParam = (LoginParam) msg.obj;
				loginParam.setCtx(context);
				// The handler list is replaced on every message 1, even when a connection thread
				// already exists. The thread connects through the connection that holds them: an
				// onDisconnected meanwhile (another thread) leaves the next getInstance() without any.
				final ChatConnection connection = setupHandlers(loginParam);
				// The guard works by thread name, so a connect thread still alive from any earlier
				// message or service instance prevents a second one.
				if (!isNettyRunning()) {
					final LoginParam param = loginParam;
					// connect runs on this thread, not on the handler's. An Exception shows the
					// not-connected state, and any other Throwable is dropped. Either way the
					// thread ends, so a later message 1 can start a new one.
					Thread netty_server = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								try {
									connection.connect(param);
								} catch (Exception e) {
									LoginUtil.showNotConn(context);
									Log.e("netty", "netty connection error");
								}
							} catch (Throwable e) {
							}
						}
					});
					// isNettyRunning matches this exact name; renaming either side disables the
					// single-thread guard.
					netty_server.setName("netty_server");
					netty_server.start();
				}
				break;
			// Posted by reconnectIm for response codes -1024 and -1028. It closes the shared
			// connection, writes a log line, then logs the user out.
			case 2:
				ConnUtil.logDebug(" 密码错误，请重新登陆客户端！");
				ChatConnection.getInstance().onDisconnected(context);
				LogFileUtil.getInstance().writeDefaultLog("logout by buildconnection");
				LoginUtil.logout();
				break;
			default:
				break;
			}
			// Returning false leaves the message unconsumed, so Handler.handleMessage is also
			// called; it is not overridden here.
			return false;
		}
	});

	/**
	 * Wraps the parameters in a what=1 message. synchronized only serializes the posting; the
	 * handling itself runs on the handler's thread.
	 */
	private synchronized void sendLoginMessage(LoginParam loginParam) {
		Message message = new Message();
		message.what = 1;
		message.obj = loginParam;
		handler.sendMessage(message);
	}

	public BuildConnectionService() {
	}

	/**
	 * Every call uses the same job id, the class hash code, which JobIntentService requires to
	 * stay constant for one service class.
	 */
	public static void launch(Context context, Intent intent) {
		enqueueWork(context, BuildConnectionService.class, BuildConnectionService.class.hashCode(), intent);
	}

	/**
	 * Creates new handler instances on each call, with the exception handler first, then idle
	 * detection, heartbeat, login and the business handlers. It stores the list on the
	 * ChatConnection singleton and returns that singleton. Handlers that take a context get the
	 * application context of loginParam's context.
	 */
	private ChatConnection setupHandlers(LoginParam loginParam) {
		Context ctx = loginParam.getCtx().getApplicationContext();
		HeartBeatHandler heartBeatHandler = new HeartBeatHandler();
		LoginHandler loginHandler = new LoginHandler(loginParam);
		OtherActionHandler otherActionHandler = new OtherActionHandler(ctx);
		MsgInfoHandler msgInfoHandler = new MsgInfoHandler(ctx);
		GroupInfoHandler groupInfoHandler = new GroupInfoHandler(ctx);
		ServiceNoHandler serviceNoHandler = new ServiceNoHandler(ctx);
		ExceptionHandler exceptionHandler = new ExceptionHandler(ctx);
		IdleStateHandler idleStateHandler;
		// Reader and writer timeouts of 0 are disabled. Only the all-idle event fires, after 120
		// seconds with neither a read nor a write.
		idleStateHandler = new IdleStateHandler(0, 0, 120, TimeUnit.SECONDS);
		List iServerHandlers = new ArrayList<>();
		iServerHandlers.add(exceptionHandler);
		iServerHandlers.add(idleStateHandler);
		iServerHandlers.add(heartBeatHandler);
		iServerHandlers.add(loginHandler);
		iServerHandlers.add(msgInfoHandler);
		iServerHandlers.add(groupInfoHandler);
		iServerHandlers.add(serviceNoHandler);
		iServerHandlers.add(new MyGroupHandler());
		iServerHandlers.add(otherActionHandler);
		iServerHandlers.add(new AddressAboutHandler());
		iServerHandlers.add(new WorkCirclHandler(ctx));
		iServerHandlers.add(new OtherBusinessHandler(ctx));
		ChatConnection connection = ChatConnection.getInstance();
		connection.setHandlers(iServerHandlers);
		return connection;
	}

	/**
	 * Only writes start logs. The connection work begins in onCreate, not once per enqueued
	 * intent.
	 */
	@Override
	protected void onHandleWork(Intent intent) {
		ConnUtil.logDebug(" BuildConnectionService...");
		try {
			LogFileUtil.getInstance().writeDefaultLog("---start");
			ConnUtil.logDebug("---start");
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true when any live thread under the root thread group is named "netty_server".
	 */
	protected boolean isNettyRunning() {
		ThreadGroup currentGroup = Thread.currentThread().getThreadGroup();
		ThreadGroup topGroup = null;
		while (currentGroup != null) {
			topGroup = currentGroup;
			currentGroup = topGroup.getParent();
		}
		// activeCount is only an estimate, so the array is doubled to leave room for threads
		// started meanwhile. enumerate returns how many slots it filled: activeCount 20 gives 40
		// slots, and if 22 are filled, 22 threads are copied into a 22-length array.
		int estimatedSize = topGroup.activeCount() * 2;
		Thread[] slackList = new Thread[estimatedSize];

		estimatedSize = topGroup.enumerate(slackList);
		Thread[] list = new Thread[estimatedSize];
		System.arraycopy(slackList, 0, list, 0, estimatedSize);

		boolean nettyThreadFlag = false;

		for (int i = 0; i < estimatedSize; i++) {
			String name = list[i].getName();
			if (name.equals("netty_server")) {
				nettyThreadFlag = true;
				break;
			}
		}
		return nettyThreadFlag;
	}

	/**
	 * Runs reconnectIm on its own thread, since it waits for requestRSA to return. stopSelf in
	 * finally stops the service whether the attempt succeeded, failed or was skipped.
	 */
	public void connectInBackground() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// When the saved login state is false, nothing is requested and the service
					// just stops.
					if (loginSharedPre.getLoginState()) {
						LogFileUtil.getInstance().writeDefaultLog(context.getClass().getName() + " Netty正在连接。。。。。。。。连接开始");
						ConnUtil.logDebug(" Netty正在连接。。。。。。。连接开始");
						reconnectIm(context);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					stopSelf();
				}
			}
		}).start();
	}

	@Override
	public void onCreate() {
		// Must be assigned before connectInBackground, because its thread reads this field at
		// once.
		loginSharedPre = new LoginSharedPre(context);
		LogFileUtil.getInstance().writeDefaultLog("BuildConnectionService...建立连接开始");
		ConnUtil.logDebug(" BuildConnectionService...建立连接开始");
		connectInBackground();
		super.onCreate();
	}

	/**
	 * Builds a signed request from the login number and member id. It maps the reply's
	 * response_code to one of three outcomes: connect, forced logout, or show not connected.
	 */
	public void reconnectIm(Context ctx) {
		ACache mCache = ACache.get(ctx);
		String telephone = LoginUtil.getLN(ctx);
		LoginUtil.showIsConn();
		String url = "";
		HashMap requestMap = new HashMap<>();
		telephone = LoginUtil.getLN(ctx);
		String imei = LoginUtil.getMemberID();
		requestMap.put("telNum", telephone);
		requestMap.put("userId", imei);
		// RSAUtil signs "telephone:memberId:currentMillis", so each request carries a fresh
		// timestamp.
		requestMap.put("token", RSAUtil.getKeyValue(ctx, telephone + ":" + imei + ":" + System.currentTimeMillis()));
		// Despite the variable name, the returned string is the JSON reply. A null or empty reply
		// goes to the final else branch.
		url = HttpUtil.getInstance().requestRSA(requestMap, "9007");
		if (url != null && !url.equals("")) {
			try {
				LogFileUtil.getInstance().writeDefaultLog("reconnectImServer content length=" + url.length());
				// A missing response_code makes equals throw, and the catch below handles that
				// like any other parse failure.
				JSONObject jo = JSON.parseObject(url);
				// 只有成功才会建立连接
				if (jo.getString("response_code").equals("0000")) {
					// 获取参数，链接和ip
					JSONObject json = JSON.parseObject(jo.getString("response_body"));
					String imServerIp = json.getString("imServerIp");
					// getIntValue yields 0 when imServerPort is absent.
					int imServerPort = json.getIntValue("imServerPort");
					String newToken = json.getString("token");
					// getString returns null for a missing key, so the isEmpty check turns both an
					// absent and an empty value into "6000".
					String imsDuration = "6000";
					try {
						imsDuration = json.getString("IMS_DURATION");
					} catch (JSONException e) {

					}
					// 如果为空，使用默认值6000
					mCache.put("IMS_DURATION", StringUtils.isEmpty(imsDuration) ? "6000" : imsDuration);
					// 添加电话是否为白名单的设置
					String whiteList = null;
					// Stored under "IS_WHITE" plus the login number only when non-empty, so a
					// previously cached value survives an empty reply.
					try {
						whiteList = json.getString("white");
					} catch (JSONException e) {
					}
					if (StringUtils.isNotEmpty(whiteList)) {
						// 只有非空，才会存白名单
						mCache.put("IS_WHITE" + LoginUtil.getLN(), whiteList);
					}
					// 白名单领导
					if (json.containsKey("whiteLead")) {
						String whiteLead = json.getString("whiteLead");
						mCache.put("OL_whiteLead", whiteLead);
					}
					// 保存ftp连接信息
					if (json.containsKey("ftpIp") && json.containsKey("ftpPort") && json.containsKey("ftpUsername") && json.containsKey("ftpPassword")) {
						// putFtpInfo is called only when all four ftp values are present and
						// non-empty; otherwise stored ftp info is not touched here.
						String ftpIp = json.getString("ftpIp");
						String ftpPort = json.getString("ftpPort");
						String ftpUsername = json.getString("ftpUsername");
						String ftpPassword = json.getString("ftpPassword");
						if (StringUtils.isNotEmpty(ftpIp) && StringUtils.isNotEmpty(ftpPort) && StringUtils.isNotEmpty(ftpUsername) && StringUtils.isNotEmpty(ftpPassword)) {
							CommonReq.getInstance(ctx).putFtpInfo(ftpIp, ftpPort, ftpUsername, ftpPassword);
						}

					}
					if (json.containsKey("newShareUrl")) {
						String shareUrl = json.getString("newShareUrl");
						mCache.put("shareUrl", shareUrl);
					}
					if (json.containsKey("yunFileFiliterUrl")) {
						String yunFileFiliterUrl = json.getString("yunFileFiliterUrl");
						mCache.put("yunFileFiliterUrl", yunFileFiliterUrl);
					}

					// Carries the server address and the new token from this reply. It is handed
					// to the handler through message 1 rather than connected here.
					LoginParam loginParam = new LoginParam();
					loginParam.setCtx(ctx);// 上下文环境
					loginParam.setUserName(telephone);
					loginParam.setIp(imServerIp);
					loginParam.setPort(imServerPort);
					loginParam.setToken(newToken);
					loginParam.setLoginButton(loginSharedPre.getFirstLogin());
					loginParam.setRoleIds(LoginUtil.getAllMemberID());
					sendLoginMessage(loginParam);
				} else if (jo.getString("response_code").equals("-1024") || jo.getString("response_code").equals("-1028")) {
					// Codes -1024 and -1028 mean forced offline: after logging, message 2 performs
					// the disconnect and logout on the handler's thread.
					String logContent = ctx.getClass().getName() + " 被T下线" + jo.getString("response_code");
					LogFileUtil.getInstance().writeDefaultLog(logContent);
					handler.sendEmptyMessage(2);
				} else {
					// Any other code leaves the connection untouched and only shows the
					// not-connected state.
					String logContent = ctx.getClass().getName() + " 获取重连信息错误：" + jo.getString("response_code");
					LogFileUtil.getInstance().writeDefaultLog(logContent);
					ConnUtil.logDebug(" 获取重连信息错误：" + jo.getString("response_code"));
					LoginUtil.showNotConn(ctx);
				}
			} catch (Exception e) {
				String errorLog = ctx.getClass().getName() + " 获取重连信息异常：" + e.getMessage();
				LogFileUtil.getInstance().writeDefaultLog(errorLog);
				ConnUtil.logDebug(" 获取重连信息异常：" + e.getMessage());
				LogFileUtil.getInstance().writeErrorLog();
				LoginUtil.showNotConn(ctx);
			}

		} else {
			// A null or empty reply is logged and shown as not connected, with no retry from this
			// method.
			String logContent = ctx.getClass().getName() + "获取重连信息：连接失败";
			LogFileUtil.getInstance().writeDefaultLog(logContent);
			LogFileUtil.getInstance().writeErrorLog();

			LoginUtil.showNotConn(ctx);
		}
	}
}
