/*
 * Web page screen that also acts as the view of an AutoLoginPresenter: the presenter's messages
 * appear as alert dialogs and its progress as a loading dialog. onCreate exposes a jwtSelf object
 * to scripts in both webView and webView1. When a page calls goHomePage, a user that LoginUtil
 * counts as a worked user closes the screen with result 10099. Any other user is logged in by the
 * presenter, with the application's session id as password and the "telNum" intent extra as phone
 * number.
 */
package com.bramero.vwechat.createcompany.view;

import android.app.AlertDialog;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.bramero.library_tbs.view.ServiceBrowserActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.createcompany.model.impl.ILoginResult;
import com.bramero.vwechat.createcompany.presenter.AutoLoginPresenter;
import com.bramero.vwechat.createcompany.presenter.IAutoLoginPresenter;
import com.bramero.vwechat.network.view.OnShowValidateDlg;
import com.bramero.vwechat.network.view.RequestView;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.work.LoadingDialog;

public class MyTeamWebViewActivity extends ServiceBrowserActivity implements RequestView, ILoginResult, OnShowValidateDlg {

    private IAutoLoginPresenter presenter;
    private LoadingDialog loadingDialog;

    @Override
    public void showValidateDialog() {
        // Shows a fixed security message from resources through the same dialog as other messages.
        showValidateDialog(getString(R.string.new_device_security_message));
    }

    public void showValidateDialog(CharSequence message) {
        // Any exception while building or showing the dialog, including one from a null message,
        // is only logged.
        try {
            showMessageDialog(message.toString());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void showToast2(CharSequence text) {
        showMessageDialog(text.toString());
    }

    protected void showMessageDialog(String resCode) {
        AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
        builder.setTitle("温馨提示");
        builder.setMessage(resCode);
        builder.setPositiveButton("关闭", null);
        // No dialog is shown once the activity is finishing, since its window is going away.
        if (!isFinishing()) {
            builder.show();
        }
    }

    @Override
    public void showLoading() {
        // Each call creates a new dialog, and hideLoading() dismisses only the most recent one.
        this.loadingDialog = new LoadingDialog(this, R.style.dialogNeed, "请稍后...");
        this.loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        // The null check lets hideLoading run before any showLoading.
        if (this.loadingDialog != null && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This activity fills all three callback roles of the presenter.
        presenter = new AutoLoginPresenter(this, this, this);
        // Each web view gets its own jwtSelf instance; this relies on super.onCreate having
        // created both views.
        webView.addJavascriptInterface(new jwtSelf(), "jwtSelf");
        webView1.addJavascriptInterface(new jwtSelf(), "jwtSelf");
    }

    class jwtSelf {
        /**
         * The WebView calls methods marked JavascriptInterface on a background thread, not the UI
         * thread.
         */
        @JavascriptInterface
        public void goHomePage() {
            if (LoginUtil.isWorkedUser(MyTeamWebViewActivity.this)) {
                setResult(10099);
                finish();
            } else {
                // The cast holds because onCreate always assigns an AutoLoginPresenter.
                AutoLoginPresenter autoPresenter = (AutoLoginPresenter) presenter;
                autoPresenter.setPassword(VWeChatApplication.getInstance().getSessionId());
                autoPresenter.setPhoneNum(getIntent().getStringExtra("telNum"));
                autoPresenter.login(2);
            }
        }
    }

    /**
     * Empty: a login result changes nothing on this screen.
     */
    public void onLoginResult() {

    }
}
