/*
 * Shows the account balance for a phone number passed in the launching intent. onCreate reads and
 * normalises the number and builds the views. queryBalance then runs the "yecx" lookup on
 * App.executor and posts the raw JSON to handler, which parses it again on the main thread. The
 * handler either fills the balance text and reveals the result layout, or reveals the failure
 * layout. The retry button hides the failure layout and repeats the same query, and the pay button
 * opens a recharge page in H5Activity.
 */
package com.zentezo.yellowpage.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zentezo.yellowpage.search.SearchHelper;
import com.zentezo.yellowpage.statistics.StatisticsReporter;
import com.zentezo.yellowpage.utils.StatusBarUtils;

public class BalanceCheckActivity extends Activity {

	Button checkFailButton;
	private Button payButton;
	LinearLayout failLayout;
	RelativeLayout resultLayout;

	TextView phoneNumberText;
	private LinearLayout backLayout;

	private String title;
	String phoneNumber;

	SearchHelper dataManager;
	String queryType;

	private TextView titleText;

	ProgressDialog loadingDialog;
	TextView balanceAccountText;

	String pendingText;

	String lastResult;

	/**
	 * Runs on the main thread and dismisses the loading dialog first when one exists. msg.what is
	 * 1 only when the worker already saw code 0. Any other value, an empty body, a parse exception
	 * or a non-zero code ends on the failure layout.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 隐藏加载tip
			if (loadingDialog != null)
				loadingDialog.dismiss();

			final String resultStr = (String) msg.obj;

			if (msg.what == 1) {// 请求成功
				if (!TextUtils.isEmpty(resultStr)) {
					lastResult = resultStr;
					try {
						final BalanceResultModel result = JSON.parseObject(resultStr, BalanceResultModel.class);
						if (result != null && result.getResult() != null) {
							if (result.getResult().getCode() != 0) {
								failLayout.setVisibility(View.VISIBLE);
								return;
							} else {
								// The amount is shown with the yuan suffix, e.g. an acctBal of
								// 12.5 displays as "12.5元".
								balanceAccountText.setText(result.getResult().getDetail().getAcctBal() + "元");
							}
						} else { // 返回解析出错
							failLayout.setVisibility(View.VISIBLE);
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
						failLayout.setVisibility(View.VISIBLE);
						return;
					}

					// 显示列表
					resultLayout.setVisibility(View.VISIBLE);
				} else {
					failLayout.setVisibility(View.VISIBLE);
				}
			} else {
				failLayout.setVisibility(View.VISIBLE);
			}
		};
	};

	/**
	 * 结束时使用退出动画
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.asp_yp_activity_finish_in, R.anim.asp_yp_activity_finish_out);
	}

	/** 飞信余量查询 */
	final void queryBalance() {
		// The dialog is not cancelable, so it stays up until the handler dismisses it.
		showLoadingDialog();
		// 查询
		App.executor.execute(new Runnable() {
			@Override
			public void run() {
				final String result = dataManager.searchFlow(phoneNumber, queryType);
				// A new Message has what 0, so an empty result, a parse error or a non-zero code
				// all reach the handler as a failure.
				final Message msg = new Message();
				msg.obj = result;
				if (!TextUtils.isEmpty(result)) {
					try {
						final BalanceResultModel ret = JSON.parseObject(result, BalanceResultModel.class);
						if (ret != null && ret.getResult() != null && ret.getResult().getCode() == 0) {
							msg.what = 1;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				handler.sendMessage(msg);
			}
		});
	}

	private void readIntent() {
		final Intent intent = getIntent();
		title = intent.getExtras().getString("title");
		phoneNumber = intent.getExtras().getString("phoneNumber");

		if (TextUtils.isEmpty(phoneNumber)) {
			finish();
			return;
		}

		if (phoneNumber.startsWith("+86")) {
			// Drops the country prefix so the query and the display use the bare number, e.g.
			// "+86123" becomes "123".
			phoneNumber = phoneNumber.substring(3, phoneNumber.length());
		}

		// Fixed query type: this screen only asks for the balance, and the same value is sent with
		// the statistics report.
		queryType = "yecx";
	}

	private void initView() {
		backLayout = (LinearLayout) findViewById(R.id.layout_back);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		checkFailButton = (Button) findViewById(R.id.bt_check_fail);
		checkFailButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Hidden before retrying so only the loading dialog is visible while the new query
				// runs.
				failLayout.setVisibility(View.GONE);
				queryBalance();
			}
		});

		failLayout = (LinearLayout) findViewById(R.id.layout_fail);

		resultLayout = (RelativeLayout) findViewById(R.id.layout_feixin_result);
		// 初始都不显示,数据OK显示
		resultLayout.setVisibility(View.INVISIBLE);

		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(title);

		phoneNumberText = (TextView) findViewById(R.id.tv_phone_number);
		phoneNumberText.setText(phoneNumber);

		balanceAccountText = (TextView) findViewById(R.id.tv_balance_account);

		payButton = (Button) findViewById(R.id.bt_balance_pay);
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final Intent intent = new Intent(App.getContext(), H5Activity.class);
				final Bundle extras = new Bundle();
				extras.putString("title", "趣充值");
				extras.putString("url", "http://pay.example/index.html");
				intent.putExtras(extras);
				startActivity(intent);
			}
		});
	}

	private void showLoadingDialog() {
		loadingDialog = ProgressDialog.show(this, null, "正在查询中，请稍后...", false, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtils.setStatusBarColor(this, Color.parseColor("#50aafe"));
		// readIntent must run before initView, because the title and phone number texts come from
		// its fields. dataManager must be set before queryBalance, because the worker uses it.
		setContentView(R.layout.asp_yp_feixin_balance_check_layout);

		// 读取传递过来的参数
		readIntent();
		dataManager = SearchHelper.getInstance(App.getContext());

		initView();

		queryBalance();

		StatisticsReporter.report("detailpage_inquiry", queryType, "secondpage", null);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.asp_yp_activity_start_in, R.anim.asp_yp_activity_start_out);
	}

}
