/*
 * Full-screen activity that shows a non-cancelable prompt to install a downloaded update package.
 * "Install later" records a per-version, per-day flag in ACache and closes; "install now" hands
 * off to VersionInfoUtils.installApk. When the install permission is missing, the user is sent to
 * the unknown-sources settings screen with request code 9876. onActivityResult then retries
 * installation through this class's own installApk, using the path stored on the application.
 */
package com.bramero.vwechat.util.newVersion.upnewversion;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.ActivityManager;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.util.newVersion.VersionInfoUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.util.Calendar;

public class GlobalDialogActivity extends Activity {

  String versionName = "";
  ACache cache;
  /**
   * Limits the permission reminder dialog to one showing per activity instance.
   */
  int dialogShownCount = 0;

  private String getTodayDate() {
    Calendar calendar = Calendar.getInstance();
    // Calendar.MONTH is zero-based, hence the +1; there is no zero padding, so single-digit months
    // and days appear as one digit.
    return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
  }

  /**
   * 显示新版本安装提示框
   */
  private void showInstallInfoDialog() {

    View ctvDialogContentView = LayoutInflater.from(this).inflate(R.layout.dialog_new_version_install_info, null);
    AlertDialog.Builder ctvBuilder = new AlertDialog.Builder(this);
    // Not cancelable, so the prompt closes only through one of its two buttons.
    ctvBuilder.setCancelable(false);
    final Dialog ctvContentDialog = ctvBuilder.create();
    ctvContentDialog.show();
    Window ctvWindow = ctvContentDialog.getWindow();
    ctvWindow.setContentView(ctvDialogContentView);

    //稍后安装
    ctvDialogContentView.findViewById(R.id.tv_dialog_install_later).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ctvContentDialog.dismiss();
        // The key joins the version name with today's date, e.g. version "2.1" gives "2.1_temp_"
        // followed by the date; a missing extra yields "null_temp_...".
        cache.put(versionName + "_temp_"+getTodayDate(), "true");
        finish();
      }
    });
    //立即安装
    ctvDialogContentView.findViewById(R.id.tv_dialog_install_now).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ctvContentDialog.dismiss();
        // Empty arguments make VersionInfoUtils use the default directory and the stored file
        // name, and it finishes this activity after launching the installer.
        VersionInfoUtils.getInstance().installApk("", "", GlobalDialogActivity.this);
      }
    });

  }

  /**
   * Takes a full file path rather than a directory and file name, because it comes from the path
   * stored on the application.
   */
  public void installApk(final String fileName) {
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      Uri contentUri = FileProvider.getUriForFile(this, "com.bramero.vwechat.fileProvider", new File(fileName));

      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        boolean b = getPackageManager().canRequestPackageInstalls();
        if (!b) {
          // After the first reminder, later calls without the permission return silently without
          // opening settings.
          if (dialogShownCount == 0) {
            new MyAlertDialog.Builder(GlobalDialogActivity.this)
                .setTitle(R.string.warm_reminder)
                .setCancelable(false)
                .setMessage(R.string.allow_unknown_source_install)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    Uri packageURI = Uri.parse("package:" + getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    VWeChatApplication.getInstance().setInstallPath(fileName);
                    // Request code 9876 brings the result back to onActivityResult, which retries
                    // with the stored path.
                    startActivityForResult(intent, 9876);
                  }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Cancelling leaves the package uninstalled and closes the activity.
                    GlobalDialogActivity.this.finish();
                  }
                }).show();
            dialogShownCount++;
          }
          return;
        }
      }
    } else {
      intent.setDataAndType(Uri.parse("file://" + fileName), "application/vnd.android.package-archive");
    }

    try {
      startActivity(intent);
      GlobalDialogActivity.this.finish();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void finish() {
    super.finish();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Handles the return from the unknown-sources settings screen, whether the request came from
    // this class or from VersionInfoUtils.installApk.
    if (requestCode == 9876) {
      // Retries only when a path was stored before the settings screen was opened.
      if (StringUtils.isNotEmpty(VWeChatApplication.getInstance().getInstallPath())) {
        installApk(VWeChatApplication.getInstance().getInstallPath());
      }
    }
  }

  @SuppressWarnings("deprecation")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                         WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_global_dialog);
    // Registered with ActivityManager here and removed in onDestroy.
    ActivityManager.addActivity(GlobalDialogActivity.this);
    cache = ACache.get(this);

    // The versionName extra comes from VersionInfoUtils.showInstallDialog and is used in the
    // "later" cache key.
    versionName = getIntent().getStringExtra("versionName");
    showInstallInfoDialog();

  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    ActivityManager.removeActivity(this);
  }

}
