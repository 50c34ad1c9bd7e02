/*
 * Screen where a user enters a user name, a company name and a city and submits them to create a
 * company. It serves as the view for a CreateCompanyPresenter: it forwards clicks and focus loss
 * to the presenter and gives back field values, dialogs and navigation. The create button stays
 * disabled until all three fields hold text. Name checks run on a worker thread against the
 * server, and their results are handled on the main thread.
 */
package com.bramero.vwechat.createcompany.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.R;
import com.bramero.vwechat.createcompany.presenter.CreateCompanyPresenter;
import com.bramero.vwechat.createcompany.presenter.ICreateCompanyPresenter;
import com.bramero.vwechat.managecompany.view.adpter.SimpleSingleChoiceAdpter;
import com.bramero.vwechat.network.view.OnShowValidateDlg;
import com.bramero.vwechat.ui.ActivityManager;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.password.CodeLoginActivity;
import com.bramero.vwechat.util.HttpUtil;
import com.rennodor.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CreateCompanyActivity extends BaseActivity implements ICreateCompanyView,
		View.OnClickListener,View.OnFocusChangeListener,TextWatcher,OnShowValidateDlg{
	
	
	private EditText userEdit;
	private EditText companyNameEdit;
	private EditText cityEdit;
	ICreateCompanyPresenter mPresenter;
    /**
     * Counts how often the user field's first focus loss has been handled; once it is 1, the
     * company name is no longer auto-filled.
     */
    private int focusCount=0;
    Dialog mDialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_company_main);
		// initViews must run first, because initListeners attaches listeners to the EditText
		// fields that initViews assigns.
		initViews();
		initListeners();
	}
	
	private void initListeners() {
		// The activity itself fills three of the presenter's arguments, alongside the Intent that
		// launched it.
		mPresenter = new CreateCompanyPresenter(this, this, getIntent(),this);
		userEdit.setOnFocusChangeListener(this);
		cityEdit.setOnClickListener(this);
		findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
		findViewById(R.id.company_create).setOnClickListener(this);
		findViewById(R.id.company_create).setBackgroundResource(R.drawable.my_btn_blue_unpress);
		// Starts disabled; afterTextChanged enables it once every field has text.
		findViewById(R.id.company_create).setEnabled(false);
		// All three fields share this activity as their watcher, so any edit re-evaluates the
		// button.
		userEdit.addTextChangedListener(this);
		companyNameEdit.addTextChangedListener(this);
		cityEdit.addTextChangedListener(this);
	}

	private void initViews() {
	      userEdit = (EditText) findViewById(R.id.company_user);
	      companyNameEdit = (EditText) findViewById(R.id.company_name);
	      cityEdit = (EditText) findViewById(R.id.company_city);
	      findViewById(R.id.ll_upadte_tv).setVisibility(View.INVISIBLE);
	      ((TextView)findViewById(R.id.a_topbar_title_text)).setText(getString(R.string.create_company_title));
	}
	

	@Override
	public void setCity(String city) {
		cityEdit.setText(city);
		
	}
	
	
	@Override
	public void showLoading() {
		
		// Closes rather than opens: dismisses mDialog if it is showing, then the base class
		// loading dialog, on the UI thread. checkSensitiveName calls it on every failure or
		// sensitive result.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				dismissLoadingDialog();
			}
		});
	}

	
	
	
	// Asks the server whether the name contains sensitive words; when a non-company name passes,
	// the company name is checked next, and a passing company name creates the company.
	@Override
	public void checkSensitiveName(final String name, final String message, final String type) {
		// A new single-thread executor runs the blocking request off the main thread. The handler
		// on the main looper brings the result back, so views and toasts are touched only on the
		// UI thread.
		Executor executor = Executors.newSingleThreadExecutor();
		final Handler handler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			public void run() {
				HashMap sensitiveParams = new HashMap<>();
				sensitiveParams.put("content", name);
				final String response = HttpUtil.getInstance().requestRSA(sensitiveParams, "120001");
				handler.post(new Runnable() {
					public void run() {
						if (StringUtils.isNotBlank(response)){
							JSONObject jsonObject = JSON.parseObject(response);
							try {
								// Only code 0000 counts as success. The flag is read from a
								// response_body nested inside response_body, and a missing key
								// throws into the catch below, which reports a server error.
								if (jsonObject.getString("response_code").equals("0000")) {
									JSONObject rspbody = jsonObject.getJSONObject("response_body");
									// A value of 1 closes progress and passes the caller's message
									// to buiderShow; any other value counts as passing.
									if (rspbody.getJSONObject("response_body").getString("isSensitive")
											.equals("1")) {
										showLoading();
										buiderShow(message);
									}else {
										// Example chain: check(name, msg, "user") passes, then
										// check(companyName, ..., "company") runs; if that passes,
										// createCompany is called. The company name is read again
										// at that moment.
										if (type.equals("company")) {
											mPresenter.createCompany();
										}else {
											checkSensitiveName(getCompanyName(),"您注册的团队名称含有敏感词，请修改后重新提交","company");
										}
									}
								}else {
									showLoading();
									showToast("服务器响应异常");
									Log.i("checkSensitive", response);
								}
							}catch (Exception e) {
								showLoading();
								showToast("服务器响应异常");
							}
						}else {
							// A blank response is treated as a network failure.
							showLoading();
							showToast("请检查网络");
						}
					}
				});
			}
		});
	}
	
	
	@Override
	public void showToast2(final CharSequence message) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The cast requires the message to be a String at runtime; any other CharSequence
				// would throw ClassCastException.
				showToast((String) message);
			}
		});
	}
	@Override
	public void onNoData() {
	}
	
	@Override
	public void showValidateDialog() {
		
	        AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
	        builder.setTitle(R.string.new_device_verification);
	        builder.setMessage(R.string.new_device_verification_message);
	        builder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The trimmed user name is handed to the code-login screen.
					CodeLoginActivity.startLoginFromSwitch(CreateCompanyActivity.this, userEdit.getText().toString().trim());

				}
			});

	        // Skips showing the dialog while the activity is finishing, since its window may
	        // already be gone.
	        if (!isFinishing()) {
	            builder.show();
	        }
	    
		
	}

	@Override
	public void gotoLogin() {
		
		Intent intent = new Intent(CreateCompanyActivity.this, LoginActivity.class);
		startActivity(intent);
		ActivityManager.finishActivities();
		
	}
	
	@Override
	public String getCompanyName() {
		// Returns the raw, untrimmed text; checkSensitiveName also reads it for the second check.
		return companyNameEdit.getText().toString();
	}

	@Override
	public String getUserName() {
		return userEdit.getText().toString();
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.a_topbar_left_btn:
			onBackPressed();
			break;
		case R.id.company_city:
			mPresenter.showCityList();
			break;
		case R.id.company_create:
			  mPresenter.submit(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only the user field is registered, so only its first focus loss triggers
		// autoFillCorpName. Later focus losses do nothing.
		if (!hasFocus&&focusCount==0) {
			mPresenter.autoFillCorpName();
			focusCount++;
		}
	
	}

	@Override
	public void showCityChoice(List cityList) {
		SimpleSingleChoiceAdpter adp = new SimpleSingleChoiceAdpter.Builder().setItems(cityList).build();
        // No item is preselected (-1); the tapped index goes to selectCity and the dialog closes.
        new MyAlertDialog.Builder(this)
        .setTitle(R.string.company_city_hint)
        .setSingleChoiceItems(adp, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				mPresenter.selectCity(which);
				dialog.cancel();
			} 
        })
        .show();
	}

	@Override
	public String getCityName() {
		return cityEdit.getText().toString();
	}

	@Override
	public void setCompanyName(String company) {
		companyNameEdit.setText(company);
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Example: user and city filled but company empty leaves the button disabled with the
		// unpressed background; typing a company name enables it.
		if (!StringUtils.isEmpty(userEdit.getText().toString())
				&& !StringUtils.isEmpty(companyNameEdit.getText().toString())
				&& !StringUtils.isEmpty(cityEdit.getText().toString()))
		{
			findViewById(R.id.company_create).setBackgroundResource(R.drawable.my_button_bg);
			findViewById(R.id.company_create).setEnabled(true);
		} else {
			findViewById(R.id.company_create).setBackgroundResource(R.drawable.my_btn_blue_unpress);
			findViewById(R.id.company_create).setEnabled(false);
		}

	}

	@Override
	public void hideLoading() {
		// Opens the base class loading dialog on the UI thread; showLoading is the call that
		// closes it.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				showLoadingDialog();
			}
		});
	}

	

}
