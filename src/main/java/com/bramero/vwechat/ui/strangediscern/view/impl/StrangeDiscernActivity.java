/*
 * Settings screen with two checkboxes and an update link that pass user actions to a
 * StrangeDiscernPresenter, which drives this activity back through the IStrangeDiscernView
 * methods. Checkbox changes go to setDiscernEnabled or setAutoUpdate, a tap on total_update calls
 * startDownload(true), and the positive button of the data-usage warning calls
 * startDownload(false). The loading and warning methods post their work to the UI thread, so the
 * presenter may call them from another thread.
 */
package com.bramero.vwechat.ui.strangediscern.view.impl;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.strangediscern.presenter.IStrangeDiscernPresenter;
import com.bramero.vwechat.ui.strangediscern.presenter.impl.StrangeDiscernPresenter;
import com.bramero.vwechat.ui.strangediscern.view.IStrangeDiscernView;

public class StrangeDiscernActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, IStrangeDiscernView {

	private CheckBox discernCheck;

	private TextView totalUpdateView;

	private CheckBox autoUpdateCheck;

	private IStrangeDiscernPresenter presenter;

	private RotateLoadDialog loadDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_strange_discern);
		initViews();
	}

	private void initViews() {
		((TextView) findViewById(R.id.a_topbar_title_text))
				.setText(getString(R.string.strange_discern));
		discernCheck = (CheckBox) findViewById(R.id.discern_strange_check);
		totalUpdateView = (TextView) findViewById(R.id.total_update);
		autoUpdateCheck = (CheckBox) findViewById(R.id.auto_update_check);
		// INVISIBLE hides ll_upadte_tv but keeps its space in the layout, unlike GONE.
		findViewById(R.id.ll_upadte_tv).setVisibility(View.INVISIBLE);
		discernCheck.setOnCheckedChangeListener(this);
		autoUpdateCheck.setOnCheckedChangeListener(this);
		totalUpdateView.setOnClickListener(this);
		findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);

		// Created once and reused by showLoading and hideLoading; its views are inflated the first
		// time it is shown.
		loadDialog = new RotateLoadDialog(this);

		// The presenter is assigned last, after the listeners are attached; a check change made
		// before this assignment reaches onCheckedChanged while presenter is still null and is
		// ignored there.
		presenter = new StrangeDiscernPresenter(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (null != presenter) {
			switch (buttonView.getId()) {
			case R.id.discern_strange_check:
				presenter.setDiscernEnabled(isChecked);
				break;
			case R.id.auto_update_check:
				presenter.setAutoUpdate(isChecked);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.a_topbar_left_btn:
			onBackPressed();
			break;
		case R.id.total_update:
			presenter.startDownload(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void setDiscernChecked(boolean checked) {
		// setChecked fires onCheckedChanged only when the state really changes, and then the new
		// value goes back to presenter.setDiscernEnabled.
		discernCheck.setChecked(checked);
	}

	@Override
	public void setAutoUpdateChecked(boolean checked) {
		autoUpdateCheck.setChecked(checked);
	}

	@Override
	public void showLoading() {
			// Posted with runOnUiThread so this can be called from a worker thread while the
			// dialog is touched only on the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (null != loadDialog) {
						loadDialog.show();
					}
				}
			});
	}

	@Override
	public void hideLoading() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (null != loadDialog) {
						loadDialog.dismiss();
					}
				}
			});
	}

	@Override
	public void showDataWarning() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new MyAlertDialog.Builder(StrangeDiscernActivity.this);
				builder.setTitle("");
				// setCancelable(false) stops the back key from closing the warning, so the user
				// has to pick a button.
				builder.setMessage("\u5f53\u524d\u6b63\u5728\u4f7f\u7528\u6570\u636e\u6d41\u91cf,\u7ee7\u7eed\u4e0b\u8f7d\u4f1a\u6d88\u8017\u6d41\u91cf,\u53ef\u80fd\u4f1a\u4ea7\u751f\u6d41\u91cf\u8d39\u7528,\u662f\u5426\u7ee7\u7eed\u4e0b\u8f7d?").setCancelable(false).setPositiveButton("", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Passes false, while the tap on total_update passes true.
						presenter.startDownload(false);
						dialog.dismiss();
					}
				}).setNegativeButton("", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	@Override
	public void showToast(String message) {
		// Not posted to the UI thread, so the caller must already be on a thread with a Looper,
		// normally the UI thread.
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
}
