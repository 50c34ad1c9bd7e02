/*
 * Asks the server (request code "1102") for the latest release on a background thread and compares
 * it with the installed version name. The outcome is reported through EventBus or by showing
 * MyVersionDialog, posted to the main thread through the handler. checkVersion and
 * checkVersionWithTel start the prompting flow. checkVersionSync starts the forced-update check
 * and polls the shared checkResult field until the worker sets it. notifyResult, set by the entry
 * points and read by both the worker and the handler, chooses between posting events and showing
 * dialogs. Confirming the dialog leads to startDownload, which warns about mobile data before
 * downloading when the device is not on Wi-Fi.
 */
package com.bramero.vwechat.util.newVersion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.newVersion.bean.UpdateInfo;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.HashMap;

/**
 * 版本更新，检测升级情况
 *
 */

public class VersionCheck {

    private final int STATE_NORMAL = 1;
    private final int STATE_FORCE = 2;
    private final int MSG_NO_UPDATE = 5;
    private final int MSG_ERROR_REQUEST = 6;
    private final int MSG_ERROR_PACKAGE = 7;
    /**
     * TYPE_CHECK compares versions and prompts. TYPE_DOWNLOAD only fills checkResult for
     * checkVersionSync.
     */
    private final int TYPE_CHECK = 1;
    private final int TYPE_DOWNLOAD = 2;
    private final int TYPE_SILENT = 3;
    ACache cache;
    /**
     * Written by the worker thread and polled by checkVersionSync; -1 means pending. 0 means no
     * forced update is needed or the versions are equal, 1 means a forced update is needed, 3
     * means the installed version is newer than the forced release, and 2 is set by the poller on
     * timeout.
     */
    int checkResult = -1;
    LoadingDialog loadingDialog;
    /**
     * A Handler created without a Looper binds to the thread that constructs VersionCheck, so
     * dialogs and toasts run there; construct it on the main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // No newer version. The event is posted only when the caller asked for
                // notification.
                case 1:
                    if (notifyResult) {
                        EventBus.getDefault().post(lastMessage);
                    }
                    break;
                // A newer version; arg1 == 1 marks a forced update.
                case 2:
                    UpdateInfo ui = (UpdateInfo) msg.obj;
                    if (notifyResult) {
                        EventBus.getDefault().post(ui);
                    } else {
                        boolean isForce = msg.arg1 == 1 ? true : false;
                        showUpdateDialog(isForce, ui);
                    }
                    break;
                // Request failure always posts, regardless of notifyResult, and leaves lastMessage
                // as "1" for later "no update" events.
                case MSG_ERROR_REQUEST:
                    UIHelper.showToastRes(context, R.string.version_update_request_failed);
                    lastMessage = "1";
                    EventBus.getDefault().post(lastMessage);
                    break;
                case MSG_ERROR_PACKAGE:
                    UIHelper.showToastRes(context, R.string.cannot_get_install_package);
                    break;
                default:
                    break;

            }
        }
    };
    final Context context;
    private boolean notifyResult = false;
    /**
     * Payload of the "no update" event; it stays "" until a request failure sets it to "1".
     */
    private String lastMessage = "";

    public VersionCheck(Context context) {
        this.context = context;
        this.cache = ACache.get(context);
    }

    /**
     * 比较版本号返回 1-更新 0-相同 -1-无需更新
     */
    private Integer compareVersion(String version1, String version2) {
        // The roles are swapped: thisParts is the server version (version2) and thatParts is the
        // installed one. The result is 1 when a server segment is larger. Example: server "1.2.10"
        // against installed "1.2.9" gives 10 > 9, so 1; server "1.2.5" against installed "1.3"
        // gives 2 < 3, so -1.
        try {
            String[] thisParts = version2.split("\\.");
            String[] thatParts = version1.split("\\.");
            if (version1.equals(thatParts)) {
                return 0;
            }
            // The loop follows the server's segment count. A missing installed segment throws
            // inside the inner try and counts as 0, so server "1.2.1" against installed "1.2"
            // gives 1. Extra installed segments are ignored, so server "1.2" against installed
            // "1.2.1" gives 0.
            for (int i = 0; i < thisParts.length; i++) {
                Integer thisV = 0;
                try {
                    thisV = Integer.valueOf(thisParts[i]);
                } catch (NumberFormatException e) {
                    return 0;
                } catch (Exception e1) {
                }
                Integer thatV = 0;
                try {
                    thatV = Integer.valueOf(thatParts[i]);
                } catch (NumberFormatException e) {
                    return 0;
                } catch (Exception e) {
                }
                if (thisV > thatV) {
                    return 1;
                } else if (thisV < thatV) {
                    return -1;
                }
            }
        } catch (Exception e) {

        }

        return 0;
    }



    /**
     * 开始下载，非WIFI时先提示流量
     */
    private void startDownload(final UpdateInfo ui, final Boolean isForce) {
        // Off Wi-Fi, a loading dialog shows while the package size is fetched, and the user must
        // confirm the data use before the download starts. On Wi-Fi the download starts at once.
        if (!NetworkUtils.isWifi(context)) {
            loadingDialog = new LoadingDialog(context, R.style.dialogNeed, context.getString(R.string.getting_version_info));
            loadingDialog.show();
            VersionInfoUtils.getInstance().requestFileSize(ui.getUrl(), new VersionInfoUtils.VersionCallBack() {

                @Override
                public void onResult(String fileSize) {
                    loadingDialog.dismiss();
                    // "-1" means the size could not be read. The handler shows the error toast,
                    // and no download dialog is offered.
                    if ("-1".equals(fileSize)) {
                        Message msg = new Message();
                        msg.what = MSG_ERROR_PACKAGE;
                        handler.sendMessage(msg);
                        return;
                    }
                    AlertDialog.Builder builder = new MyAlertDialog.Builder(context);

                    builder.setTitle(R.string.data_usage_reminder);
                    builder.setMessage(context.getString(R.string.data_usage_prompt, fileSize)).setCancelable(false).setPositiveButton(R.string.continue_download,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    VersionInfoUtils.getInstance().startDownload(ui.getUrl(), "", isForce, ui.getVer(), context);
                                }
                            }).setNegativeButton(R.string.download_later, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    // Writes the same per-day skip key as MyVersionDialog, so the
                                    // automatic check stays quiet for this version until the date
                                    // changes, unless the update is forced or notifyResult is set.
                                    ACache.get(context).put(ui.getVer() + "_temp_" + getCurrentDate(), "true");
                                    dialog.cancel();
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
            });
        } else {
            VersionInfoUtils.getInstance().startDownload(ui.getUrl(), "", isForce, ui.getVer(), context);
        }
    }

    /**
     * 判断是否需要强制更新
     */
    private boolean isForceUpdate(UpdateInfo ui) {
        // Forced only when enforce is "1" and the installed version name does not occur in
        // version_his. contains is a substring test. Example: enforce "1", history "1.0,1.1",
        // installed "1.1" gives false, so that version is exempt.
        String versionHis = ui.getVersion_his();
        return "1".equals(ui.getEnforce()) && (versionHis == null || !versionHis.contains(getVersionName()));
    }

    /**
     * Must produce the same format as MyVersionDialog.getCurrentDate so that both sides build
     * identical skip keys.
     */
    final String getCurrentDate() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DATE);
    }

    private String getVersionName() {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info.versionName;
    }

    /**
     * 判断版本是否同一天跳过,永后再说
     */
    private boolean isVersionSkipped(String ver) {
        // True when any non-empty value is stored under today's key for this version.
        return StringUtils.isNotEmpty(cache.getAsString(ver + "_temp_" + getCurrentDate()));
    }

    /**
     * 发送更新广播
     *
     * @param flag true有新版本 false没有
     */
    private void sendNewVersionBroadcast(boolean flag) {
        // The flag is kept only in the cache as "true" or "false"; the broadcast itself carries
        // just type 1008.
        cache.put("newVersion", "" + flag);
        Intent intent = new Intent("com.bramero.vwechat.V1");
        intent.putExtra("type", 1008);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * synchronized together with the application need-dialog flag keeps a single prompt up at a
     * time. The flag is cleared just before show and restored by MyVersionDialog.dismiss.
     */
    protected synchronized void showUpdateDialog(final boolean isForce, final UpdateInfo updateInfo) {
        if (VWeChatApplication.getInstance().isNeedDialog()) {
            try {
                Dialog versionDialog = new MyVersionDialog(context, new MyVersionDialog.PriorityListener() {

                    @Override
                    public void onConfirm() {
                        startDownload(updateInfo, isForce);
                    }
                }, isForce, updateInfo);
                Activity activity = context instanceof Activity ? (Activity) context : null;

                // A finishing activity gets no dialog, and the need-dialog flag stays set.
                if (!activity.isFinishing()) {
                    VWeChatApplication.getInstance().setNeedDialog(false);
                    versionDialog.show();
                }
            } catch (Error | Exception e) {
            }
        }

    }

    /**
     * Blocks the calling thread, polling every 500 ms for up to 30 s. Calling it on the main
     * thread would freeze the UI for that long.
     */
    public int checkVersionSync(String telNum) {
        // Reset so that a value from an earlier run is not returned at once.
        checkResult = -1;
        long time = System.currentTimeMillis();
        CheckVersionTask task = new CheckVersionTask(TYPE_DOWNLOAD, telNum);
        new Thread(task).start();
        while (true) {

            // After 30 s the result is 2. For example, a failed request or a null parse never sets
            // checkResult, so the caller waits out the full timeout.
            if (System.currentTimeMillis() - time > 1000 * 30) {
                checkResult = 2;
                break;
            } else if (checkResult == -1) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
            } else {
                break;
            }
        }
        return checkResult;
    }

    /**
     * 手动检测版本
     *
     * @param notifyResult 检测结束是否发送通知EventBus
     */
    public void checkVersion(boolean notifyResult) {
        // Instance state shared with any check still running, set before the worker thread starts.
        this.notifyResult = notifyResult;
        CheckVersionTask task = new CheckVersionTask();
        new Thread(task).start();
    }

    public void checkVersionWithTel(boolean notifyResult, String telNum) {
        this.notifyResult = notifyResult;
        CheckVersionTask task = new CheckVersionTask(telNum);
        new Thread(task).start();
    }

    /**
     * 检测版本异步任务
     */
    public class CheckVersionTask implements Runnable {

        /**
         * Defaults to the prompting flow; only checkVersionSync passes TYPE_DOWNLOAD.
         */
        int type = TYPE_CHECK;

        String telNum;

        public CheckVersionTask(String telNum) {
            this.telNum = telNum;
        }

        public CheckVersionTask() {
        }

        /**
         * @param type     1-检测版本，并弹框 2-检测版本，不弹框，同步返回结果
         * @param telNum
         */
        public CheckVersionTask(int type, String telNum) {
            this.type = type;
            this.telNum = telNum;
        }

        /**
         * 解析返回数据
         */
        private UpdateInfo parseResponse(String resonse) {
            // There are three outcomes: code "0000" gives the parsed body; any other code or
            // unparsable JSON gives null plus a request-failure message; an exception thrown while
            // parsing the body returns this empty instance.
            UpdateInfo ui = new UpdateInfo();

            try {
                JSONObject res = com.alibaba.fastjson.JSON.parseObject(resonse);
                if (res != null && "0000".equals(res.getString("response_code"))) {
                    ui = com.alibaba.fastjson.JSON.parseObject(res.getString("response_body"), UpdateInfo.class);
                } else {
                    ui = null;
                    Message msg = new Message();
                    msg.what = MSG_ERROR_REQUEST;
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ui;
        }

        @Override
        public void run() {
            try {
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("type", "android");

                // An explicit number takes precedence; otherwise worked users send their logged-in
                // number and everyone else sends "".
                if (StringUtils.isNotEmpty(telNum)) {
                    hashMap.put("telNum", telNum);
                } else {
                    if (LoginUtil.isWorkedUser(context)) {
                        hashMap.put("telNum", LoginUtil.getLN(context));
                    } else {
                        hashMap.put("telNum", "");
                    }
                }
                hashMap.put("versionName", AppUtils.getVersionName(context));

                String resonse = HttpUtil.getInstance().requestRSA(hashMap, "1102");

                UpdateInfo ui = parseResponse(resonse);
                // A non-empty response and non-null info are both required. Otherwise nothing more
                // happens, and a synchronous caller waits for its timeout.
                if (StringUtils.isNotEmpty(resonse) && ui != null) {

                    // 正常弹出更新对话框检测
                    if (type == TYPE_CHECK) {
                        int result = compareVersion(AppUtils.getVersionName(context), ui.getVer());
                        // Equal versions, or an installed version that is newer, count as no
                        // update: the broadcast says false and message 1 follows.
                        if (result == 0 || result == -1) {
                            sendNewVersionBroadcast(false);
                            Message msg = new Message();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        } else {

                            boolean forceUpdate = isForceUpdate(ui);
                            // Carried in arg1 so that the handler knows to show the forced dialog.
                            int state = forceUpdate ? 1 : 0;
                            sendNewVersionBroadcast(true);
                            // 检测版本号是否改变,重置下载信息
                            VersionInfoUtils.getInstance().resetIfVersionChanged(ui.getVer());
                            // An optional automatic check ends quietly if the version was skipped
                            // today or if showInstallDialog returns true. Because of
                            // short-circuiting, showInstallDialog is called only when the version
                            // was not skipped. Forced updates and manual checks always reach the
                            // handler.
                            if (!forceUpdate && !notifyResult && (isVersionSkipped(ui.getVer()) || VersionInfoUtils.getInstance().showInstallDialog(ui.getVer(), context))) {
                                return;
                            }
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = ui;
                            msg.arg1 = state;
                            handler.sendMessage(msg);
                        }
                        // 同步检测强制更新
                    } else if (type == TYPE_DOWNLOAD) {
                        // The synchronous check cares only about forced updates; every optional
                        // update yields 0.
                        boolean forceUpdate = isForceUpdate(ui);
                        if (forceUpdate) {
                            // 判断当前版本
                            int result = compareVersion(AppUtils.getVersionName(context), ui.getVer());
                            if (result == 0) {
                                checkResult = result;
                            } else if (result == 1) {
                                checkResult = result;// 当前版本小需要更新
                            } else {
                                checkResult = 3; // 当前版本大 同步失败
                            }
                        } else {
                            // 普通升级不需要更新
                            checkResult = 0;
                        }
                    }
                }
            } catch (Exception e) {
                // Message 3 matches no case in the handler, so an exception ends the check without
                // user feedback.
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }
}
