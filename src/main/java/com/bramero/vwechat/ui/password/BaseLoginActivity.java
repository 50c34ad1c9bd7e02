/*
 * Base activity for the login screens. In onCreate it applies the saved language, the title bar
 * background and a transparent status bar, and registers the activity with ActivityManager until
 * onDestroy. Subclasses get a warning dialog and a network check with a toast. They also get a
 * loading dialog that showLoading2 opens and dismissLoading closes.
 */
package com.bramero.vwechat.ui.password;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.bramero.vwechat.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.ActivityManager;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.rennodor.utils.NetworkUtils;

public class BaseLoginActivity extends Activity {
    private Toast toast = null;

    /**
     * 显示警告提示对话框
     *
     * @param message 提示内容
     */
    protected void showWarning(String message) {
        AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
        builder.setTitle(getString(R.string.common_warm_tips));
        builder.setMessage(message);
        // A null listener leaves the close button to just dismiss the dialog.
        builder.setPositiveButton(getString(R.string.close), null);
        // 页面正在关闭时不弹对话框
        if (!this.isFinishing()) {
            builder.show();
        }
    }

    public boolean checkNetwork(BaseLoginActivity activity) {
        // The toast is shown on the given activity, but its text comes from this activity's
        // resources.
        if (!NetworkUtils.isAvailable(activity)) {
            Toast.makeText(activity, getString(R.string.network_unavailable_retry), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }

    private LoadingDialog loadingDialog;

    /**
     * 关闭加载提示
     */
    public void dismissLoading() {
        Dialog dialog = loadingDialog;
        if (dialog != null && dialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 显示加载提示
     */
    public void showLoading2() {
        // Each call replaces the field with a new dialog, so dismissLoading only reaches the most
        // recent one.
        loadingDialog = new LoadingDialog(this,
                R.style.dialogNeed, getString(R.string.loading_please_wait));
        loadingDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        VWeChatApplication.applySavedLanguage(this);
        super.onCreate(savedInstanceState);
        new TitleBar().applyBackground(this, R.drawable.top_bg1);
        ImmersionBar.with(this).transparentStatusBar().init();
        // Paired with the removal in onDestroy, which runs after super.onDestroy.
        ActivityManager.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.removeActivity(this);
    }
}
