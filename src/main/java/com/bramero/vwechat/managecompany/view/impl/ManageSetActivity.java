/*
 * The "more settings" screen, with a back button, an enterprise certification entry and a
 * leave-team entry. Leaving the team takes three steps. showLogoutConfirm asks the user.
 * logoutTeam then sends the request on a background thread and posts the JSON reply back to the
 * main thread through a Handler. On success, showLogoutSuccess shows a dialog that cannot be
 * dismissed, whose confirm button runs the full logout.
 */
package com.bramero.vwechat.managecompany.view.impl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.util.HttpUtil;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 更多设置界面
 */
public class ManageSetActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_set);

        findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
        findViewById(R.id.ll_upadte_tv).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.a_topbar_title_text)).setText(getString(R.string.more));
        findViewById(R.id.enterprise_auth).setOnClickListener(this);
        findViewById(R.id.logout_enterprise).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_topbar_left_btn:
                finish();
                break;
            case R.id.enterprise_auth:
                // Certification is handled by EnterpriseCertificationActivity; this screen only
                // launches it.
                EnterpriseCertificationActivity.launch(this);
                break;
            case R.id.logout_enterprise:
                showLogoutConfirm();
                break;
        }
    }

    /**
     * 显示退出团队确认对话框
     */
    private void showLogoutConfirm() {
        AlertDialog.Builder builder = new MyAlertDialog.Builder(ctx);
        builder.setTitle(getString(R.string.friendly_reminder));
        builder.setMessage(getString(R.string.logout_team_message));
        // Only the confirm button leads to the network request; cancel just closes the dialog.
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logoutTeam();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 退出团队，调接口2607
     */
    private void logoutTeam() {
        // The request runs off the main thread; the Handler on the main looper brings the result
        // back so dialogs and toasts are only touched on the UI thread.
        Executor executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());

        // Shown before the work starts, and dismissed first thing in the posted runnable, whatever
        // the outcome.
        showLoadingDialog(getString(R.string.logout_in_progress));

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The request is sent with an empty parameter map.
                HashMap map = new HashMap();
                final String result = HttpUtil.getInstance().requestAES(map, "2607");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();

                        // An empty reply is treated as a failure and only shows the failure toast.
                        if (!result.isEmpty()) {
                            JSONObject resultObj = JSON.parseObject(result);
                            String responseCode = resultObj.getString("response_code");

                            // Only the exact code "0000" counts as success. Any other code, or a
                            // missing response_code (where getString returns null), shows the
                            // failure toast.
                            if ("0000".equals(responseCode)) {
                                // 退出成功，清除数据并弹框提示
                                LoginUtil.logoutQuiet();
                                // Local data is cleared quietly first, and the dialog then holds
                                // the user until they confirm.
                                showLogoutSuccess();
                            } else {
                                showToast(getString(R.string.logout_failed));
                            }
                        } else {
                            showToast(getString(R.string.logout_failed));
                        }
                    }
                });
            }
        });
    }

    /**
     * 显示退出成功弹框
     */
    private void showLogoutSuccess() {
        AlertDialog.Builder builder = new MyAlertDialog.Builder(ctx);
        builder.setTitle(getString(R.string.friendly_reminder));
        builder.setMessage(getString(R.string.logout_team_success));
        // Not cancelable, so back or an outside tap cannot close it; the confirm button is the
        // only way out, and it leads to LoginUtil.logout.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LoginUtil.logout("no");
            }
        });
        builder.create().show();
    }
}
