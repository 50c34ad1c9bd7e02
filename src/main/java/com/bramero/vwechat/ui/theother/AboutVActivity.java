/*
 * Shows the about screen with the app name and version, opens the service terms and privacy pages
 * in the in-app browser, and runs a manual update check. checkVersion puts up a loading dialog and
 * starts VersionCheck on a background task after a one-second pause. Results arrive as EventBus
 * events: a String event or an UpdateInfo, and either one dismisses the loading dialog. An
 * UpdateInfo opens the update screen. The activity registers with EventBus in onCreate and
 * unregisters in onDestroy, so events only reach it while it exists.
 */
package com.bramero.vwechat.ui.theother;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.library_tbs.view.UnifiedBrowserActivity;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workCircle.util.WorkUtil;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.util.newVersion.VersionCheck;
import com.bramero.vwechat.util.newVersion.VersionInfoUpdateActivity;
import com.bramero.vwechat.util.newVersion.bean.UpdateInfo;
import com.rennodor.utils.AppUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * 关于V
 */
public class AboutVActivity extends BaseActivity implements View.OnClickListener {

    private LoadingDialog loadingDialog;//展示检测中的对话框
    /**
     * Created in onCreate and used only from the background task in checkVersion.
     */
    VersionCheck versionCheck;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_v);
        // Registered before any check can start, so result events cannot arrive before this
        // instance listens.
        EventBus.getDefault().register(this);
        initViews();
        versionCheck = new VersionCheck(this);
    }

    private void initViews() {
        findViewById(R.id.address_update_rl).setOnClickListener(this);
        findViewById(R.id.service_agreement_rl).setOnClickListener(this);
        findViewById(R.id.service_privacy_rl).setOnClickListener(this);
        findViewById(R.id.more_back_btn).setOnClickListener(this);
        String version = AppUtils.getVersionName(this);
        // Fallback label when the version name cannot be read.
        if (version == null) {
            version = "1.0";
        }
        ImageView imageView = ((ImageView) findViewById(R.id.small_heart));
        imageView.setImageResource(R.drawable.icon_v);
        ((TextView) findViewById(R.id.versionNameTextView)).setText(VWeChatApplication.getApplication().getString(R.string.app_name) + " " + version);
    }

    @Override
    public void onClick(View view) {
        // One Intent shared by all branches; only the two browser branches fill and start it.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.address_update_rl:
                checkVersion();
                break;
            case R.id.service_agreement_rl://服务条款
                intent.setClass(this, UnifiedBrowserActivity.class);
                // Extras for the browser screen: the page title, a URL built from a relative path,
                // and hideRight set to true.
                intent.putExtra("app_name", getResources().getString(R.string.vwt_services_protocols));
                intent.putExtra("url",URLConnect.createHtmlUrl("/h5/html/agreeMent/index.html"));
                intent.putExtra("hideRight",true);
                startActivity(intent);
                break;
            case R.id.service_privacy_rl://服务隐私
                intent.setClass(this, UnifiedBrowserActivity.class);
                intent.putExtra("app_name", getResources().getString(R.string.vwt_services_privacy));
                intent.putExtra("url",URLConnect.createHtmlUrl("/h5/html/agreeMent/personalPrivacy.html"));
                intent.putExtra("hideRight",true);
                startActivity(intent);
                break;
            case R.id.more_back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 版本检查结果，空字符串时显示检查结果对话框
     */
    @Subscribe
    @NotProguard
    public void onEventMainThread(String event) {
        // Every String event closes the loading dialog; only the empty string goes on to show the
        // result dialog.
        if (null != loadingDialog)
            loadingDialog.dismiss();
        if ("".equals(event)) {
            showVersionResultDialog();
        }
    }

    @Override
    protected void onResume() {
        // Re-evaluated on every resume, so the new-version marker follows the latest state after
        // returning from another screen.
        WorkUtil.setNewVersionVisibility(ctx, findViewById(R.id.show_icon_version));
        super.onResume();
    }

    @Subscribe
    @NotProguard
    public void onEventMainThread(UpdateInfo updateInfo) {
        if (loadingDialog != null)
            loadingDialog.dismiss();

        Intent intent = new Intent(this,VersionInfoUpdateActivity.class);
        // With no update info, the only effect is the dialog dismissal above.
        if (updateInfo == null) {
            return;
        }
        VersionInfoUpdateActivity.start(AboutVActivity.this,updateInfo);
    }

    /**
     * 检查版本
     */
    private void checkVersion() {
        // A new dialog for each check; it is kept in the field so the event handlers and onDestroy
        // can dismiss it.
        loadingDialog = new LoadingDialog(AboutVActivity.this, R.style.dialogNeed, getString(R.string.checking_new_version));
        loadingDialog.show();
        new AsyncTask<Void, Integer, String>() {
            protected String doInBackground(Void... params) {
                try {
                    // One-second pause before checking; an interruption is only logged, and the
                    // check still runs.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Runs off the main thread; the loading dialog stays up until one of the event
                // handlers dismisses it.
                versionCheck.checkVersion(true);
                return null;
            }
            // Nothing happens on completion; all feedback comes through the event handlers.
            protected void onPostExecute(String s) {
            };

        }.execute();
    }

    /**
     * 显示更新结果
     */
    private void showVersionResultDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_new_version_result, null);
        // The custom view is set on the window after show(), replacing the dialog's default
        // content.
        final Dialog resultCase = new AlertDialog.Builder(this).create();
        resultCase.show();
        resultCase.getWindow().setContentView(view);
        view.findViewById(R.id.tv_dialog_version_result_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resultCase.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a dialog from outliving the activity when the screen closes during
        // a check.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
