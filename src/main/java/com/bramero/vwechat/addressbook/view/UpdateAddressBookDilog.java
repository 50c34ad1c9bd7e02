/*
 * Full-screen, non-cancelable dialog fragment that runs an address-book update check and shows its
 * progress. startUpdate stores the activity and hands the listener to the presenter. The listener
 * shows this dialog only when a prompt arrives while the app is in the foreground, and it feeds
 * progress into the bar. On success, failure or a finished check, it dismisses the checking dialog
 * and this one, then runs the shared follow-up in finishUpdate. updateType, set by the start
 * methods, decides whether a version check follows.
 */
package com.bramero.vwechat.addressbook.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.addressbook.presenter.UpdateTaskPresenter;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.ConnUtil;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.setting.GetMemberGoActivateUtil;
import com.bramero.vwechat.util.newVersion.DownloadAppTask;
import com.bramero.vwechat.util.newVersion.VersionCheck;
import com.rennodor.utils.StringUtils;

public class UpdateAddressBookDilog extends DialogFragment {
    /**
     * Last value from onProgress, kept so onCreateView can apply it to a bar created later.
     */
    private int progress;
    /**
     * Last prompt text; onCreateView shows it through refreshInfoText.
     */
    private String message;
    private TextView infoText;
    private ProgressBar progressBar;
    private Activity activity;
    private final IUpdateTaskListener taskListener;
    /**
     * startFirstUpdate sets 1, startSecondUpdate 2 and startUpdate 3; finishUpdate runs a version
     * check only for 1 and 2, and onCheckFinished skips its toast and member check for 1.
     */
    private int updateType;
    /**
     * Created once by showCheckingDialog and reused; closed by every terminal callback and by a
     * prompt.
     */
    private AlertDialog checkingDialog;

    public UpdateAddressBookDilog() {
        taskListener = new MyUpdateTaskListener();
        updateType = 3;
    }

    private void refreshInfoText() {
        // Skips an empty message and a view not yet created; onCreateView calls this again once
        // infoText exists.
        if (StringUtils.isNotEmpty(message) && infoText != null) {
            infoText.setText(message);
        }
    }

    private void showToast(final int id) {
        if (activity != null) {
            // Callbacks may arrive off the main thread, so the toast is posted to the UI thread;
            // with no activity nothing is shown.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, id, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private class MyUpdateTaskListener implements IUpdateTaskListener {

        @Override
        public void onUpdateSuccess() {

            dismissCheckingDialog();
            // Any exception from dismiss is printed and ignored, so the cache flag, broadcasts and
            // follow-up still run.
            try {
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            finishUpdate();
            showToast(R.string.address_book_update_success);
            // Stores "true" under update_checkAddress in the shared cache.
            ACache.get().put("update_checkAddress", "true");

            Intent broadcast = new Intent("com.bramero.vwechat.V2");
            broadcast.putExtra("type", 17);
            // The member lookup runs on the callback thread; the duty is cached under USER_DUTY
            // only when a record comes back, and the type 17 broadcast is sent either way.
            WeixinService weixinService = new WeixinService();
            WeixinInfo info = weixinService.getMemberInfoDetail(LoginUtil.getMemberID(), null);
            if (info != null) {
                ACache.get(activity).put("USER_DUTY", info.getDuty());
            }
            VWeChatApplication.getApplication().sendBroadcast(broadcast);

            Intent intent = new Intent("com.bramero.WeixinAddressActivity");
            intent.putExtra("type", 1004);
            VWeChatApplication.getApplication().sendBroadcast(intent);

        }

        private void dismissCheckingDialog() {
            if (checkingDialog != null && checkingDialog.isShowing()) {
                checkingDialog.dismiss();
            }
        }

        @Override
        public void onUpdatePrompt(String message, boolean isMessge) {
            dismissCheckingDialog();
            // Cached before show so onCreateView can display it; the same text also serves as the
            // fragment tag.
            UpdateAddressBookDilog.this.message = message;
            // With no activity, or with the app in the background, no dialog is shown, but the
            // message stays cached.
            if (UpdateAddressBookDilog.this.activity != null
                    && VWeChatApplication.getInstance().getAppLifecycleManager().isForeground()) {
                show(UpdateAddressBookDilog.this.activity.getFragmentManager(), message);
            }
        }

        @Override
        public void onUpdateFailed(String errMsg) {
            try {
                dismissCheckingDialog();
                dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The toast text is generic and appears only when some error text came back; an empty
            // message fails silently.
            if (StringUtils.isNotEmpty(errMsg)) {
                showToast(R.string.request_failed_please_retry_later);
            }

            finishUpdate();
        }

        @Override
        public int getType() {
            return updateType;
        }

        /**
         * Every terminal callback ends here: an optional version check, a reconnect when logged in
         * normally, a local broadcast of type 9999, then a purge of messages.
         */
        private void finishUpdate() {
            // The version check runs on the UI thread only for types 1 and 2, with an activity set
            // and no app download in progress.
            if (((updateType == 1) || (updateType == 2)) && (activity != null) && (!DownloadAppTask.isDownloading)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VersionCheck versionCheck = new VersionCheck(activity);
                        versionCheck.checkVersion(false);
                    }
                });
            }


            if (LoginUtil.isNormal()) {
                ConnUtil.startConnectionIfNeeded(activity);
            }

            Intent intent1 = new Intent("com.bramero.vwechat.V1");
            intent1.putExtra("type", 9999);
            LocalBroadcastManager.getInstance(VWeChatApplication.getApplication()).sendBroadcast(intent1);
            MessageManager.getInstance().deleteRubbishMsg();

        }

        @Override
        public void onCheckFinished(int newestVersionCode) {
            try {
                dismissCheckingDialog();
                dismiss();
            } catch (Exception e) {
            }
            // Type 1 gets neither the latest-version toast nor the member check; other types show
            // the toast only for a nonzero code.
            if (updateType != 1) {
                if (newestVersionCode != 0) {
                    showToast(R.string.address_book_is_latest_version);
                }
                GetMemberGoActivateUtil.getInstant().startCheckAllMember();

            }

            finishUpdate();

        }

        @Override
        public void onProgress(int progress) {
            // Stored even when there is no view yet, so onCreateView can start the bar at this
            // value.
            UpdateAddressBookDilog.this.progress = progress;
            if (progressBar != null) {
                progressBar.setProgress(UpdateAddressBookDilog.this.progress);
            }
        }
    }

    public void startFirstUpdate(Activity activity) {
        // startUpdate resets updateType to 3, so 1 must be assigned after it; a callback delivered
        // while startCheck is still running sees 3.
        startUpdate(activity);
        updateType = 1;
    }

    public void startSecondUpdate(Activity activity) {
        // Same order as startFirstUpdate, ending with type 2.
        startUpdate(activity);
        updateType = 2;
    }

    public void startUpdate(Activity activity) {
        this.activity = activity;
        updateType = 3;
        // The second argument 1 is passed through as given; all results return through
        // taskListener.
        UpdateTaskPresenter.getInstance().startCheck(this.taskListener, 1);
    }

    /**
     * Shows the checking dialog only when an activity is given, creating it once. The check starts
     * in either case, and with no activity the toasts, the prompt dialog and the version check are
     * skipped.
     */
    public void showCheckingDialog(Activity activity) {
        if (activity != null) {
            if (checkingDialog == null) {
                checkingDialog = new MyAlertDialog.Builder(activity).setMessage(R.string.address_book_checking).setCanceledOnTouchOutside(false)
                        .create();
                checkingDialog.show();
            } else if (!checkingDialog.isShowing()) {
                checkingDialog.show();
            }
        }

        startUpdate(activity);

    }

    /**
     * The task calls back on its own thread, while the show's transaction runs on the main thread: a
     * dialog that was shown is dismissed there, after it (else the two could meet halfway, the
     * dialog dropped while its fragment was being created).
     */
    @Override
    public void dismiss() {
        if (getFragmentManager() == null || Looper.myLooper() == Looper.getMainLooper()) {
            super.dismiss();
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                UpdateAddressBookDilog.super.dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Translucent full-screen theme without a title bar; with cancelable off, neither the back
        // key nor an outside touch closes the dialog while a check runs.
        int style = DialogFragment.STYLE_NORMAL, theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;

        setStyle(style, theme);
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.address_update_info, container);

        // Views are looked up here and filled with the cached message and progress, because
        // callbacks may arrive before the view exists.
        infoText = (TextView) view.findViewById(R.id.update_info);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        refreshInfoText();
        progressBar.setProgress(progress);
        return view;

    }

}
