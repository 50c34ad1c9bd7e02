/*
 * Sends collected-app install and uninstall requests to the server in the background, after
 * changing local storage first. queueInstall and queueUninstall push the app onto a pending stack,
 * save or remove it locally, and restart a one-second delay on a main-thread handler. When the
 * delay ends, the handler moves each pending app onto an in-flight stack, submits its request to a
 * two-thread pool, and posts a WorksEventBus event. Apps already pending or in flight are not
 * queued again. A failed uninstall is queued again.
 */
package com.bramero.vwechat.network.task;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.entity.AppManageEntity;
import com.bramero.vwechat.ui.im.workplatform.db.SNManage;
import com.bramero.vwechat.ui.im.workplatform.model.AppDTO;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.im.workplatform.model.WorksEventBus;
import com.bramero.vwechat.util.HttpUtil;

import de.greenrobot.event.EventBus;

import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 收藏应用安装卸载服务
 */
public class AppManageService {

	private static final AppManageService INSTANCE = new AppManageService();
	/**
	 * Two worker threads, so at most two server requests run at once.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	/**
	 * Stack extends Vector, so each single call on these stacks is synchronized.
	 */
	private final Stack pendingInstalls = new Stack();
	private final Stack pendingUninstalls = new Stack();
	private final Stack installing = new Stack();
	private final Stack uninstalling = new Stack();
	
	private final Handler handler = new Handler(VWeChatApplication.getApplication().getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Clears any other queued trigger, since this run drains both pending stacks.
			removeMessages(0);
			
			if (!pendingInstalls.isEmpty()) {
				processInstalls();
			}
			if (!pendingUninstalls.isEmpty()) {
				processUninstalls();
			}
			
			EventBus.getDefault().post(new WorksEventBus());
		}
	};

	public static AppManageService getInstance() {
		return INSTANCE;
	}

	private AppManageService() {
		scheduleProcessing();
	}

	private void processInstalls() {
		while (!pendingInstalls.isEmpty()) {
			AppDTO dto = (AppDTO) pendingInstalls.pop();
			if (!installing.contains(dto)) {
				installing.add(dto);
				installApp(dto);
			}
		}
	}

	private void processUninstalls() {
		while (!pendingUninstalls.isEmpty()) {
			AppDTO dto = (AppDTO) pendingUninstalls.pop();
			if (!uninstalling.contains(dto)) {
				uninstalling.add(dto);
				uninstallApp(dto);
			}
		}
	}

	private void scheduleProcessing() {
		handler.removeMessages(0);
		// Each call restarts the one-second delay, so a burst of queue calls is processed as one
		// batch one second after the last call.
		handler.sendEmptyMessageDelayed(0, 1000L);
	}

	private void installApp(final AppDTO dto) {
		executor.submit(new Runnable() {
			@Override
			public void run() {
				AppManageEntity entity = new AppManageEntity();
				
				entity.setAppId(dto.getId());
				entity.setUserId(LoginUtil.getMemberID());
				// optType 1 marks an install and 0 an uninstall, and both send the same API code.
				entity.setOptType(1);
				
				String requestStr = HttpUtil.getInstance().requestAES(entity, "1910");
				
				HttpResponse response = JSON.parseObject(requestStr, HttpResponse.class);
				
				// The dto leaves the in-flight stack before the result is checked, so queueInstall
				// accepts the same app again afterwards.
				installing.remove(dto);
				
				if ("0000".equals(response.getResponseCode())) {
					pendingInstalls.remove(dto);
				}
			}
		});
	}

	public synchronized void queueInstall(AppDTO appDTO) {
		if (!pendingInstalls.contains(appDTO) && !installing.contains(appDTO)) {
			// add(0) places the app at the bottom while pop() takes from the top, so pending apps
			// are processed oldest first.
			pendingInstalls.add(0, appDTO);
			
			CollectionAppDTO dto = new CollectionAppDTO(appDTO);
			
			SNManage.getInstance().savaSNObject(dto);// 本地快速响应
			
			scheduleProcessing();
		}
	}

	public synchronized void queueUninstall(AppDTO appDTO) {
		if (!pendingUninstalls.contains(appDTO) && !uninstalling.contains(appDTO)) {
			pendingUninstalls.add(0, appDTO);
			
			SNManage.getInstance().removeSNObject(new CollectionAppDTO(appDTO));// 本地快速响应
			
			scheduleProcessing();
		}
	}

	public void uninstallApp(final AppDTO dto) {
		executor.submit(new Runnable() {
			@Override
			public void run() {
				AppManageEntity entity = new AppManageEntity();
				
				entity.setAppId(dto.getId());
				entity.setUserId(LoginUtil.getMemberID());
				entity.setOptType(0);
				
				String requestStr = HttpUtil.getInstance().requestAES(entity, "1910");
				
				HttpResponse response = JSON.parseObject(requestStr, HttpResponse.class);
				
				uninstalling.remove(dto);
				
				if ("0000".equals(response.getResponseCode())) {
					pendingUninstalls.remove(dto);
				} else {
					// queueUninstall pushes it back and restarts the delay, so a failed uninstall
					// is retried about one second later.
					queueUninstall(dto);
				}
			}
		});
	}

}
