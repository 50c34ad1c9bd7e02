/*
 * Requests a verification code for the phone number passed in the intent, runs a visible
 * countdown, and then either checks the entered code with the server or hands it back to the
 * calling screen. onCreate runs initData, which reads the extras and fires the first code request,
 * and then initViews. GetCodeTask replies through responseHandler, whose success case starts a
 * TimeCount that switches between the countdown row and the re-request links. On submit, a "type"
 * extra of "1" returns the code as an activity result; any other value runs VerifyCodeTask, which
 * routes on the server's response_code.
 */
package com.bramero.vwechat.ui.password;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.network.view.RequestView;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.DeviceUtil;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.UIHelper;

import java.util.HashMap;

import org.json.JSONObject;

//短信验证码进入及登录验证码校验
public class SmsCodeActivity extends BaseLoginActivity implements RequestView,View.OnClickListener {
	private EditText codeEditText;
	private TextView receiveCodeTv;
	private TextView reGetCodeTv;
	private TextView reGetVoiceCodeTv;
	// 验证码倒计时
    private TextView codeTimeTv;
	private Button submitButton;
	/**
	 * Comes from the "telNum" extra; it is used for code requests, the label, verification and
	 * every outgoing intent.
	 */
	private String phoneNumber;
	/**
	 * Comes from the "type" extra; only "1" makes submit return the code to the caller instead of
	 * verifying it.
	 */
	private String smsType;
	/**
	 * Replaced on each successful code request and cancelled in onDestroy so its callbacks stop
	 * touching views.
	 */
	private TimeCount timeCount;
    // 计时的间隔及时间
	private int countdownSeconds = 60;
    private LinearLayout codeTimeLayout;
	private LinearLayout reGetCodeLayout;
	private ACache cache;
	private LoadingDialog loadingDialog2;
	SmsObserver smsObserver;
	Handler handler = new Handler();

	private void initData() {
		// The string resource must hold a plain integer, or parseInt throws NumberFormatException
		// and onCreate fails.
		countdownSeconds = Integer.parseInt(getString(R.string.activiced_count));
		// 初始化
		smsType = getIntent().getStringExtra("type");
		cache = ACache.get(this);
		phoneNumber=getIntent().getStringExtra("telNum");
		// The dialog is shown before the request, and responseHandler dismisses it on whatever
		// message arrives.
		loadingDialog2=new LoadingDialog(this, R.style.dialogNeed,"正在获取验证码...");
		loadingDialog2.show();
		GetCodeTask.requestCode(SmsCodeActivity.this,phoneNumber,responseHandler,"0");
	}

	private void initViews() {
		findViewById(R.id.back_btn).setOnClickListener(this);
		receiveCodeTv = (TextView) findViewById(R.id.recive_code_tv); 
		codeTimeTv = (TextView) findViewById(R.id.code_time_tv);
		codeEditText = (EditText) findViewById(R.id.code_et);
		reGetCodeTv = (TextView) findViewById(R.id.re_get_code_tv);
		reGetVoiceCodeTv = (TextView) findViewById(R.id.re_get_yy_code_tv);
		codeTimeLayout = (LinearLayout) findViewById(R.id.code_time_ll);
		reGetCodeLayout = (LinearLayout) findViewById(R.id.re_get_code_ll);
		submitButton = (Button) findViewById(R.id.submit_btn);
		// Needs phoneNumber, so initData must run before this method.
		receiveCodeTv.setText(phoneNumber);
		
		reGetCodeTv.setOnClickListener(this);
		reGetVoiceCodeTv.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		codeEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Re-checks the length after every edit, so the button state always follows the
				// current text.
				updateSubmitButton();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

    @SuppressLint("HandlerLeak")
	Handler responseHandler=new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (loadingDialog2.isShowing()){
                loadingDialog2.dismiss();
            }
            // The obj must be a String or null; any other type throws ClassCastException here.
            String str= (String) msg.obj;
            switch (msg.what){
                case 1:
                    //获取验证码回调
                    if ("0".equals(str)){
                        countdownSeconds=Integer.parseInt(getString(R.string.activiced_count));
                        // 启动倒计时
                        timeCount = new TimeCount(countdownSeconds * 1000L, 1000L);
                        timeCount.start();
                    }
                    break;
                case 2:
                    //错误回调
                    showWarning(str);
                    break;
                // Any what other than 1 or 2 shows the generic failure text.
                default:
                    showWarning("获取验证码失败");
                    break;
            }
        }
    };

	public void updateSubmitButton(){
		// Whitespace is trimmed first, so "  " counts as 0 and keeps the button disabled.
		int codeLength=codeEditText.getText().toString().trim().length();
		// For example, "1234" (4) enables the button, while an empty field (0) or a 7-character
		// entry disables it and swaps in the unavailable background.
		if (codeLength>=1&&codeLength<=6){
			submitButton.setEnabled(true);
			submitButton.setBackgroundResource(R.drawable.button_bg);

		}else {
			submitButton.setEnabled(false);
			submitButton.setBackgroundResource(R.drawable.btn_unable_bg);

		}
	}

	/**
	 * These RequestView callbacks are empty; the verify flow uses showLoading2 and dismissLoading
	 * instead.
	 */
	@Override
	public void showLoading() {

	}

	@Override
	public void showToast2(CharSequence text) {
	}

	@Override
	public void hideLoading() {
	}

    // 定义计时器
    class TimeCount extends CountDownTimer {
        /**
         *
         * @param millisInFuture  总时长
         * @param countDownInterval 时间间隔(每隔多少时间触发一次回调)
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
        	// Shows the re-request links again and resets countdownSeconds so the next request
        	// starts from the full count.
        	reGetCodeLayout.setVisibility(View.VISIBLE);
			codeTimeLayout.setVisibility(View.GONE);
        	countdownSeconds=Integer.parseInt(getString(R.string.activiced_count));
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程中触发
        	// Integer division drops the fraction, so 59400 ms remaining displays as "59".
        	codeTimeTv.setText(""+millisUntilFinished / 1000);
        	// Sets the visibility on every tick, so the countdown row stays shown for as long as
        	// the timer runs.
        	reGetCodeLayout.setVisibility(View.GONE);
			codeTimeLayout.setVisibility(View.VISIBLE);
        }

    }

	@Override
	public void onClick(View v) {
		if (R.id.back_btn==v.getId()){
			finish();
		}else if (R.id.re_get_code_tv==v.getId()){//重新获取短信验证码
			loadingDialog2.show();
			// A re-request reuses the same handler, so a successful reply starts a fresh
			// TimeCount.
			GetCodeTask.requestCode(SmsCodeActivity.this,phoneNumber,responseHandler,"0");
		}else if (R.id.re_get_yy_code_tv==v.getId()){//获取语音验证码
			loadingDialog2.show();
			GetCodeTask.requestCode(SmsCodeActivity.this,phoneNumber,responseHandler,"1");
		}else if (R.id.submit_btn==v.getId()){
			// A null type also takes the verify branch, because the check is inverted against "1".
			if (!"1".equals(smsType)){
				showLoading2();
				new VerifyCodeTask().execute();
			}else {
				Intent intent=new Intent();
				intent.putExtra("phone_num",phoneNumber);
				intent.putExtra("phone_pwd",codeEditText.getText().toString());
				// The caller receives result code 1001, with the code in the "phone_pwd" extra and
				// the number in "phone_num".
				setResult(1001,intent);
				finish();
			}

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_code_layout);
		// The layout must be set before initViews looks up its views.
		initData();
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only when an observer has been assigned.
		if (smsObserver != null) {
			getContentResolver().unregisterContentObserver(smsObserver);
		}
		if (timeCount!= null) {
			// Setting the field to null after cancel lets the null check above skip it on any
			// later call.
			timeCount.cancel();
			timeCount = null;
		}

	}

	class SmsObserver extends ContentObserver {
		protected SmsObserver() {
			// A null handler means onChange is delivered on an arbitrary thread rather than posted
			// to a looper; here it only calls super.
			super(null);
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
		}
	}

	public class VerifyCodeTask extends AsyncTask<String, Integer, String> {


        @Override
        protected String doInBackground(String... strings) {
            // The request body carries three keys: the phone number, the entered code and a device
            // UUID, sent through requestRSA with "6032".
            HashMap<String,String> bodyMap=new HashMap<>();
            bodyMap.put("telNum",phoneNumber);
            bodyMap.put("verifyCode",codeEditText.getText().toString());
            bodyMap.put("imei",DeviceUtil.getDeviceUuid(SmsCodeActivity.this));
            return HttpUtil.getInstance().requestRSA(bodyMap,"6032");
        }

        @Override
        protected void onPostExecute(String s) {
            // The dialog closes before parsing, so it goes away whatever the response holds.
            dismissLoading();
            try {
                // A null or empty reply shows the network-error toast and nothing else.
                if (!"".equals(s)&&s != null) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(s);
                        // "-2701" stores the sessionId, caches regionInfo as a string under
                        // "cities" when it is present, and opens JudgeIsLoginOrRegister with
                        // isRegist true.
                        if (json.getString("response_code").equals("-2701")) {
                            com.alibaba.fastjson.JSONObject body = JSON.parseObject(json.getString("response_body"));
                            VWeChatApplication.getInstance().setSessionId(body.getString("sessionId"));
                            com.alibaba.fastjson.JSONArray jsonArray=body.getJSONArray("regionInfo");
                            if (jsonArray!=null){
                                cache.put("cities",jsonArray.toString());
                            }
                            Intent intent = new Intent(SmsCodeActivity.this, JudgeIsLoginOrRegister.class);
                            intent.putExtra("isRegist", true);
                            intent.putExtra("telNum",phoneNumber);
                            startActivity(intent);
                        } else if (json.getString("response_code").equals("-2702") || json.getString("response_code").equals("-2703")) {
                            com.alibaba.fastjson.JSONObject body = JSON.parseObject(json.getString("response_body"));
                            VWeChatApplication.getInstance().setSessionId(body.getString("sessionId"));//将该回话key保存起来
                            Intent intent = new Intent(SmsCodeActivity.this, JudgeIsLoginOrRegist.class);
                            intent.putExtra("isRegist", true);
                            intent.putExtra("telNum", phoneNumber);
                            startActivity(intent);
                        } else {
                            // Every other code shows the tipInfo from response_body, or a fixed
                            // failure text if reading it throws.
                            com.alibaba.fastjson.JSONObject body = JSON.parseObject(json.getString("response_body"));
                            String tipInfo;
                            try {
                                tipInfo = body.getString("tipInfo");
                            } catch (Exception e) {
                                e.printStackTrace();
                                tipInfo = "获取验证码失败!";
                            }
                            UIHelper.showToast(SmsCodeActivity.this,tipInfo);
                        }
                    } catch (Exception e) {
                        e.toString();
                    }

                } else {
                    UIHelper.showToast(SmsCodeActivity.this, "连接异常，请检查网络！");
                }
            }catch (Exception e){
                e.toString();
            }
        }
    }

}
