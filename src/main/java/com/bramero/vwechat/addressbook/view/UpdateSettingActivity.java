/*
 * Settings screen with a background-update checkbox and a full-update row. Checkbox changes go to
 * the presenter, and the presenter can set the checkbox back through setSilentUpdate. The
 * full-update row asks for confirmation first, then calls presenter.close() only when a network
 * connection exists. The top-bar left button acts as the system back press.
 */
package com.bramero.vwechat.addressbook.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.addressbook.presenter.IUpdateSettingPresenter;
import com.bramero.vwechat.addressbook.presenter.UpdateSettingPresenter;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.rennodor.utils.NetworkUtils;

/**
 * 更新设置页面
 */
public class UpdateSettingActivity extends BaseActivity implements IUpdateSettingView, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Receives checkbox changes and the full-update request.
     */
    private IUpdateSettingPresenter presenter;
    private CheckBox silentCheck;

    private void initViews() {
        silentCheck = this.findViewById(R.id.silent_check);
        // INVISIBLE hides the row but keeps its layout space.
        this.findViewById(R.id.ll_upadte_tv).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.a_topbar_title_text)).setText(getString(R.string.address_book_setting));
        findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
        findViewById(R.id.total_update).setOnClickListener(this);
        silentCheck.setOnCheckedChangeListener(this);
        // Created after the listeners are attached, so a setSilentUpdate call during construction
        // fires onCheckedChanged while presenter is still null, and the change is not forwarded.
        presenter = new UpdateSettingPresenter(this, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_update_background);
        initViews();
    }

    /**
     * Started for a result under the caller's request code.
     */
    public static void start(Activity context, int requestCode) {
        Intent intent = new Intent(context, UpdateSettingActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    private void showRedownloadDialog() {
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(UpdateSettingActivity.this);
        builder.setTitle(R.string.common_warm_tips).setMessage(R.string.address_book_re_download_confirm).setCancelable(false).setPositiveButton(R.string.common_yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without a connection only a toast is shown, and nothing reaches the presenter.
                if (NetworkUtils.isConnected(UpdateSettingActivity.this)) {
                    presenter.close();
                } else {
                    showToast("当前网络不可用，请检查网络");
                }
            }
        }).setNegativeButton(R.string.common_no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void setSilentUpdate(boolean isChecked) {
        // setChecked calls onCheckedChanged only when the state actually changes, which sends the
        // new value back to the presenter.
        silentCheck.setChecked(isChecked);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (presenter != null) {
            presenter.onBackgroundChanged(isChecked);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.a_topbar_left_btn:
                onBackPressed();
                break;
            case R.id.total_update:
                // 全量更新
                showRedownloadDialog();
                break;
            default:
                break;
        }

    }

}
