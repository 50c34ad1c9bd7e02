/*
 * Runs contact-update checks on one background thread and turns their callbacks into UI and
 * red-dot notifications. startCheck and checkHasNews queue AddressCheckTask or
 * AddressCheckIsHasNews, passing this object. Its ITaskListener methods forward to the current
 * IUpdateTaskListener, or to a default proxy when none is set. The idle flag marks a running
 * check: startCheck clears it, and flushPendingUpdates sets it again from each finishing callback.
 * The pending count saved in UpdateBackgroundModel decides between a silent background service and
 * a red dot.
 */
package com.bramero.vwechat.addressbook.presenter;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.addressbook.model.UpdateBackgroundModel;
import com.bramero.vwechat.addressbook.task.UpdateBackGroundService;
import com.bramero.vwechat.addressbook.view.IUpdateTaskListener;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.address.db.AddressCheckIsHasNews;
import com.bramero.vwechat.ui.address.db.AddressCheckTask;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.setting.GetMemberGoActivateUtil;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class UpdateTaskPresenter implements IUpdateTaskPresenter, ITaskListener {
    private static class UpdateTaskPresenterHolder {
        private static final UpdateTaskPresenter instance = new UpdateTaskPresenter();
    }

    public static UpdateTaskPresenter getInstance() {
        return UpdateTaskPresenterHolder.instance;
    }

    /**
     * One thread, so queued checks run in order and never at once.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Task是否都执行完毕
     */
    private boolean idle = true;

    /**
     * 取自外部传入
     */
    private IUpdateTaskListener listener;

    /**
     * Falls back to the proxy so callbacks still work with no screen attached.
     */
    private IUpdateTaskListener getActiveListener() {
        // 未设置外部监听时使用默认监听
        return listener == null ? proxyListener : listener;
    }

    private final IUpdateTaskListener proxyListener = new IUpdateTaskListener.Proxy();


    /**
     * Broadcast type 20 with isHasNew true shows the contact list's red dot.
     */
    private void notifyHasNewData() {
        Intent intent = new Intent("com.bramero.vwechat.V1");
        //通知通讯录列表更新红点状态
        intent.putExtra("type", 20);
        intent.putExtra("isHasNew", true);
        LogFileUtil.getInstance().writeRedPointLog("通讯录下方小红点 通知有数据更新");
        LocalBroadcastManager.getInstance(VWeChatApplication.getApplication()).sendBroadcast(intent);
    }

    private void notifyNoNewData() {
        // 更新count为0，确保不会弹出红点
        UpdateBackgroundModel.getInstance().setUpdateCount(0);
        Intent intent = new Intent("com.bramero.vwechat.V1");
        //通知通讯录列表更新红点状态
        intent.putExtra("type", 20);
        intent.putExtra("isHasNew", false);
        LocalBroadcastManager.getInstance(VWeChatApplication.getApplication()).sendBroadcast(intent);
    }

    private void flushPendingUpdates() {
        try {
            if (!VWeChatApplication.getInstance().activityidList.isEmpty()) {
                // The ids are copied before clearing, so the service works on its own list.
                ArrayList list = new ArrayList<>(VWeChatApplication.getInstance().activityidList);
                VWeChatApplication.getInstance().activityidList.clear();
                new WeixinService().updateReceive4ById(list);
            }
            // A global broadcast, delivered only to receivers holding the named permission.
            VWeChatApplication.getApplication().sendBroadcast(new Intent("com.bramero.WeixinAddressActivity"), "com.bramero.vwechat.permission.JWT_BROADCAST");
        } catch (Exception e) {
            // Errors are only printed, so idle is still reset below.
            e.printStackTrace();
        }

        //AddressCheckTask任务已结束
        idle = true;
    }

    /**
     * 更新提示
     */
    @Override
    public void onStatus(String message, boolean finished) {
        getActiveListener().onUpdatePrompt(message, finished);
    }

    @Override
    public boolean onCountReceived(int count) {
        // Counts up to the silent limit are saved, may start the background service, and return
        // true; larger counts are not saved and return false. With limit 500, 300 gives true and
        // 800 gives false.
        if (count <= UpdateBackgroundModel.getInstance().getSilentLimit()) {
            LogFileUtil.getInstance().writeRedPointLog("通讯录下方小红点 数据更新条数： "+ count);
            UpdateBackgroundModel.getInstance().setUpdateCount(count);
            if (UpdateBackgroundModel.getInstance().isBackgroundUpdateEnabled()) {
                LogFileUtil.getInstance().writeRedPointLog("通讯录下方小红点 启动静默更新service from UpdateTaskPresenter");
                UpdateBackGroundService.start(VWeChatApplication.getApplication());
            }
            return true;
        }
        return false;
    }

    @Override
    public void onNetworkError() {
        flushPendingUpdates();
        getActiveListener().onUpdateFailed("网络异常,通讯录更新失败!");
    }

	@Override
	public void onTimeout() {
	    flushPendingUpdates();
        getActiveListener().onUpdateFailed("通讯录更新任务超时!");
	}

    @Override
    public void onNoNews() {
        flushPendingUpdates();
        getActiveListener().onUpdateFailed(null);
    }

    @Override
    public void onAllDone() {
        flushPendingUpdates();
        // A full update leaves nothing pending, so the count is zeroed and the red dot cleared.
        notifyNoNewData();
        getActiveListener().onUpdateSuccess();
        // Also tells the contact list to reload.
        LocalBroadcastManager.getInstance(VWeChatApplication.getApplication()).sendBroadcast(new Intent("com.bramero.vwechat.ui.contact.ContactInitReceiver"));

        // 检查是否激活通讯录会员
        GetMemberGoActivateUtil.getInstant().startCheckAllMember();
    }


    /**
     * 检查通讯录是否有更新
     */
    public void checkHasNews(){
        // Queued behind any running check on the same thread.
        executor.execute(new AddressCheckIsHasNews(this));
    }

    public void startCheck(IUpdateTaskListener listener,int isShowRedDot) {
        // Read before setListener so a change of listener type can be seen.
        int lastType = getActiveListener().getType();
        setListener(listener);

        // Heap figures in MiB, used only for the log.
        float maxMemory = (float) (Runtime.getRuntime().maxMemory() * 1.0 / (1024 * 1024));
        float totalMemory = (float) (Runtime.getRuntime().totalMemory() * 1.0 / (1024 * 1024));
        float freeMemory = (float) (Runtime.getRuntime().freeMemory() * 1.0 / (1024 * 1024));
        LogFileUtil.getInstance().writeMsgLog("maxMemory:" + maxMemory + ",totalMemory:" + totalMemory + ",freeMemory:" + freeMemory);

        // Starts a check only when none is running; idle goes back to true in flushPendingUpdates.
        if (idle) {
            idle = false;
            executor.execute(new AddressCheckTask(this,isShowRedDot));
        } else if (getActiveListener().getType() == 2 && lastType != getActiveListener().getType()) {
            executor.execute(new AddressCheckTask(this,isShowRedDot));
        }


    }

    @Override
    public int getType() {
        return getActiveListener().getType();
    }

    public void setListener(IUpdateTaskListener listener) {
        this.listener = listener;
    }

    private UpdateTaskPresenter() {

    }

	@Override
	public void onComplete() {
		flushPendingUpdates();
        // When a silent update can handle the pending count and is enabled, the red-dot broadcast
        // is skipped.
        if (UpdateBackgroundModel.getInstance().canSilentUpdate() && UpdateBackgroundModel.getInstance().isBackgroundUpdateEnabled()) {
        } else {
            notifyHasNewData();
        }
		// The listener then gets onUpdateFailed with no message.
		getActiveListener().onUpdateFailed(null);
	}

    @Override
    public void onProgressUpdate(int progress) {
        // Ends the check the way onAllDone does, clearing the pending count, then passes the
        // number on to onCheckFinished.
        flushPendingUpdates();
        notifyNoNewData();
        getActiveListener().onCheckFinished(progress);
    }

    @Override
    public void onRetry(int retryCount) {
        // A retry does not end the check, so idle stays false.
        getActiveListener().onProgress(retryCount);
    }
}
