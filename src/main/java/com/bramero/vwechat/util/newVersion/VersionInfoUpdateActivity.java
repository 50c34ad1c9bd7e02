/*
 * Shows the details of one pending release and lets the user install or download it. start()
 * stores the UpdateInfo in a static field before launching the activity; onCreate reads that field
 * and finishes at once if it is null. Tapping update installs an already downloaded APK of the
 * same version from the common document directory. Otherwise it downloads the package, directly on
 * Wi-Fi, or after a size lookup and a data-usage warning when on mobile data.
 */
package com.bramero.vwechat.util.newVersion;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.common.MyURLSpan;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.newVersion.bean.UpdateInfo;
import com.rennodor.utils.NetworkUtils;

import java.io.File;

/**
 * 版本更新详情界面
 *
 */

public class VersionInfoUpdateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Handed over by start() instead of through intent extras. Each call to start() overwrites it,
     * and it lasts only as long as the process.
     */
    private static UpdateInfo pendingUpdateInfo;
    private TextView versionNameOtherView;
    private TextView titleView;
    private ImageView iconView;
    private TextView versionNameView;
    private TextView versionCodeView;
    private TextView versionInfoView;
    private TextView updateButton;
    private Intent intent;
    private LoadingDialog loadingDialog;
    private DownloadAppTask downloadTask;

    private void onUpdateRequested() {
        // Off Wi-Fi, the package size is fetched behind a loading dialog before the warning is
        // shown.
        if (!NetworkUtils.isWifi(this)) {
            loadingDialog = new LoadingDialog(this, R.style.dialogNeed, getString(R.string.getting_version_info));
            loadingDialog.show();
            VersionInfoUtils.getInstance().requestFileSize(pendingUpdateInfo.getUrl(), new VersionInfoUtils.VersionCallBack() {

                @Override
                public void onResult(final String result) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    // The warning builds and shows a dialog, so it is posted to the UI thread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showTrafficWarning(result);

                        }
                    });

                }
            });
        } else {
            startDownload();
        }
    }

    private void initViews() {
        versionNameOtherView = (TextView) findViewById(R.id.tv_activity_version_info_versionNameOther);
        titleView = (TextView) findViewById(R.id.tv_activity_version_info_title);
        iconView = (ImageView) findViewById(R.id.iv_activity_version_icon);
        versionNameView = (TextView) findViewById(R.id.tv_activity_version_info_versionName);
        versionCodeView = (TextView) findViewById(R.id.tv_activity_version_info_versionCode);
        versionInfoView = (TextView) findViewById(R.id.tv_activity_version_info_versionInfo);
        updateButton = (TextView) findViewById(R.id.tv_activity_version_info_update);

        findViewById(R.id.btn_activity_version_info_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        updateButton.setOnClickListener(this);
    }

    private void fillViews() {
        if (intent == null) {
            return;
        }
        // A null value, as when the screen is opened without going through start(), closes the
        // activity at once.
        if (pendingUpdateInfo == null) {
            finish();
            return;
        }
        iconView.setImageResource(R.drawable.icon_v);
        versionNameView.setText(VWeChatApplication.getApplication().getString(R.string.app_name));
        versionCodeView.setText(pendingUpdateInfo.getVer());

        showDescription();
    }

    /**
     * The required way to open this screen, because it sets the static info before the activity
     * starts.
     */
    public static void start(Context ctx, UpdateInfo ui) {
        pendingUpdateInfo = ui;
        ctx.startActivity(new Intent(ctx, VersionInfoUpdateActivity.class));
    }

    private void startDownload() {
        // The static notification flag is set before the task is created with the URL and tagged
        // with the version key.
        DownloadAppTask.showNotification = true;
        downloadTask = new DownloadAppTask(pendingUpdateInfo.getUrl(), "", this);
        downloadTask.setVersionKey(pendingUpdateInfo.getVer());
    }

    public void showDescription() {
        // Converts newlines to <br>, keeps only the links as MyURLSpan and then linkifies the
        // text, the same way as MyVersionDialog. getDescs must not be null.
        Spannable text = (Spannable) Html.fromHtml(pendingUpdateInfo.getDescs().replace("\n", "<br>"));
        URLSpan[] urls = text.getSpans(0, text.length(), URLSpan.class);
        SpannableStringBuilder style = new SpannableStringBuilder(text);
        style.clearSpans();
        // 循环遍历并显示
        for (URLSpan url : urls) {
            MyURLSpan myURLSpan = new MyURLSpan(ctx, url.getURL());
            style.setSpan(myURLSpan, text.getSpanStart(url), text.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        versionInfoView.setText(style);
        versionInfoView.setMovementMethod(LinkMovementMethod.getInstance());
        Linkify.addLinks(versionInfoView, Linkify.ALL);
    }

    public void showTrafficWarning(final String fileSize) {
        // Both "-1" and "-1B" mean the size is unknown, so only a toast is shown.
        if ("-1".equals(fileSize) || "-1B".equals(fileSize)) {
            Toast.makeText(this, getString(R.string.cannot_get_install_package), Toast.LENGTH_LONG).show();
            return;
        }
        AlertDialog.Builder builder = new MyAlertDialog.Builder(this);

        builder.setTitle(getString(R.string.traffic_reminder));
        builder.setMessage(getString(R.string.data_usage_prompt, fileSize)).setCancelable(false).setPositiveButton(getString(R.string.continue_download), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                startDownload();
            }
        }).setNegativeButton(getString(R.string.download_later), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                // "Later" only closes the dialog; unlike VersionCheck, it writes no skip marker.
                dialog.cancel();
                dialog.dismiss();
            }
        });
        Dialog dialog = builder.create();
        // The size callback can arrive after the screen has closed, so the dialog is shown only
        // while the activity is still alive.
        if (!isFinishing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        String version = VersionInfoUtils.getInstance().getVersion();
        String state = VersionInfoUtils.getInstance().getState();
        String url = pendingUpdateInfo.getUrl();
        // The file name is the last URL segment; for example, "a/b/app.apk" gives "app.apk".
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        String path = VWeChatApplication.getInstance().commonDocumentDirPath();
        File file = new File(path);
        // A running download is rejected before the file system is touched.
        if (DownloadAppTask.isDownloading) {
            Toast.makeText(this, R.string.downloading_please_wait, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!file.exists()) {
            // mkdir creates only the last directory level.
            file.mkdir();
        }
        File apkFile = new File(path, fileName);

        // Install happens only when the recorded version matches this release, the state is
        // "downloaded" and the file exists. In any other case a fresh download is requested.
        if (version.equals(pendingUpdateInfo.getVer()) && "downloaded".equals(state) && apkFile.exists()) {
            VersionInfoUtils.getInstance().installApk(path, fileName, this);
        } else {
            if (DownloadAppTask.isDownloading) {
                Toast.makeText(this, R.string.downloading_please_wait, Toast.LENGTH_SHORT).show();
            } else {
                onUpdateRequested();
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_info_update);
        // Kept only for the null check in fillViews.
        intent = getIntent();
        initViews();
        fillViews();

    }

}
