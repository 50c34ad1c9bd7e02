/*
 * Shows how much of a phone number's data package remains, as a percentage on a circular wave
 * progress view. onCreate reads the number and builds its own title bar and views. queryFlow then
 * runs the fixed "llcx" searchFlow lookup on App.executor and posts the raw JSON to handler, which
 * parses it again on the main thread. A reply with package totals sets the progress to remaining
 * over total, and a no-package message is shown in place of the breakdown. Errors show the failure
 * layout, whose button repeats queryFlow, and the pay button opens a recharge page.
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
import com.zentezo.yellowpage.utils.ApplicationUtils;
import com.zentezo.yellowpage.utils.StatusBarUtils;
import com.zentezo.yellowpage.view.CircularWaveProgressView;

public class FlowCheckActivity extends Activity {

	Button checkFailButton;
	private Button payButton;
	LinearLayout failLayout;
	RelativeLayout resultLayout;

	TextView phoneNumberText;
	private TextView balanceflowNameText;
	private LinearLayout flowResultLayout;
	TextView dataPackageSumText, dataPackageUsedText, outOfPackageUsedText;
	private LinearLayout backLayout;

	CircularWaveProgressView progressView;

	private String title;
	String phoneNumber;

	String lastPhone, lastName, lastUnit, lastSummary, lastTitle;

	SearchHelper dataManager;
	String queryType;

	private TextView titleText;

	ProgressDialog loadingDialog;

	String lastResult;

	// 初始进度为0%
	float percent = 0;
	
	/**
	 * Dismisses the loading dialog first when one exists. A non-zero code, a null detail, a null
	 * parse result or any exception, including a number format error, ends on the failure layout.
	 * Only the remaining paths reveal the result layout.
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
						final FlowResultModel info = JSON.parseObject(resultStr,
								FlowResultModel.class);

						if (info != null && info.getResult() != null) {
							if (info.getResult().getCode() != 0) {
								failLayout.setVisibility(View.VISIBLE);
								return;
							}

							if (info.getResult().getDetail() == null) {
								failLayout.setVisibility(View.VISIBLE);
								return;
							}

							if (!TextUtils.isEmpty(info.getResult().getMessage())
									&& info.getResult().getMessage()
											.contains("未订购流量包")) {
								// In this branch the progress is redrawn at the stored percent and
								// percent keeps its value. The reply's message replaces the
								// balance label, and the breakdown block is removed from the
								// layout.
								lastPhone = info.getResult().getPhone();

								// 设置可用余量为0
								progressView
										.setCurrentProgress(FlowCheckActivity.this.percent);
								percent = FlowCheckActivity.this.percent;

								// 流量单位
								lastUnit = info.getResult().getUnit();

								// 显示提示信息,流量信息层隐藏
								balanceflowNameText
										.setText(info.getResult().getMessage());
								flowResultLayout.setVisibility(View.GONE);

							} else {
								// 可用余量、占比
								if (info.getResult().getDetail().getTotal() != null
										&& info.getResult().getDetail()
												.getDatapackagesum() != null) {
									// Remaining share of the package in percent, e.g. total "610"
									// of datapackagesum "1000" gives 610 / 1000 × 100 = 61. Both
									// strings must parse as floats, otherwise the catch shows the
									// failure layout.
									final float result = Float.parseFloat(info
											.getResult().getDetail().getTotal())
											/ Float.parseFloat(info.getResult()
													.getDetail()
													.getDatapackagesum()) * 100;

									// 显示占比(例：61%)
									progressView.setCurrentProgress(result);
									percent = result;

									// 单位
									lastUnit = info.getResult().getDetail()
											.getUnit();
									// 套餐总量
									lastSummary = info.getResult().getDetail()
											.getDatapackagesum();

									// 套餐标题
									lastTitle = info.getResult().getDetail()
											.getTitle();

								} else {
									// If either figure is missing the ring shows 0, and percent
									// stays as before.
									progressView.setCurrentProgress(0);
								}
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

	final void queryFlow() {
		showLoadingDialog();

		// 查询
		App.executor.execute(new Runnable() {
			@Override
			public void run() {
				final String result = dataManager.searchFlow(phoneNumber,
						queryType);

				final Message msg = new Message();
				msg.obj = result;

				// An empty body, bad JSON or a null result keeps what at its default 0. The
				// handler treats that as failure, as it does the explicit 0 set for a non-zero
				// code.
				if (!TextUtils.isEmpty(result)) {
					try {
						final FlowResultModel info = JSON.parseObject(result,
								FlowResultModel.class);

						if (info != null && info.getResult() != null) {
							if (info.getResult().getCode() != 0) {
								msg.what = 0;
							} else {
								msg.what = 1;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 余量查询
	 */
	final void startQueryThread(final String phone) {
		new Thread(new Runnable() {

			@Override
			public void run() {
			}

		}).start();
	}

	/**
	 * 结束时使用退出动画
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.asp_yp_activity_finish_in,
				R.anim.asp_yp_activity_finish_out);
	}

	private void readIntent() {
		final Intent intent = getIntent();
		title = intent.getExtras().getString("title");
		phoneNumber = intent.getExtras().getString("phoneNumber");

		if (TextUtils.isEmpty(phoneNumber)) {
			finish();
			return;
		}

		// Strips a leading "+86", e.g. "+86123" becomes "123", for both the query and the
		// displayed number.
		if (phoneNumber.startsWith("+86")) {
			phoneNumber = phoneNumber.substring(3, phoneNumber.length());
		}

		// Fixed flow query type, also sent with the statistics report in onCreate.
		queryType = "llcx";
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
				// Hidden before the retry so only the loading dialog shows.
				failLayout.setVisibility(View.GONE);
				queryFlow();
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

		balanceflowNameText = (TextView) findViewById(R.id.tv_balanceflow_name);

		// 流量包查询明细
		flowResultLayout = (LinearLayout) findViewById(R.id.layout_feixin_flow_result);

		dataPackageSumText = (TextView) findViewById(R.id.tv_dataPackageSum);
		dataPackageUsedText = (TextView) findViewById(R.id.tv_dataPackageUsed);
		outOfPackageUsedText = (TextView) findViewById(R.id.tv_outOfPackageUsed);

		payButton = (Button) findViewById(R.id.bt_flow_pay);
		payButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final Intent intent = new Intent(App.getContext(), H5Activity.class);
				final Bundle extras = new Bundle();
				extras.putString("title", "立即充值");
				extras.putString("url", "http://pay.example/index.html");
				intent.putExtras(extras);
				startActivity(intent);
			}
		});

		progressView = (CircularWaveProgressView) findViewById(R.id.layout_residual_flow);
		// 设置字体大小
		progressView.setTextSize(ApplicationUtils.spToPx(FlowCheckActivity.this, 40.0F));

	}

	private void showLoadingDialog() {
		loadingDialog = ProgressDialog.show(this, null, "正在查询中，请稍后...", false, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtils.setStatusBarColor(this, Color.parseColor("#5fd79b"));
		setContentView(R.layout.asp_yp_feixin_flow_check_layout);

		// 读取传递过来的参数
		readIntent();
		// Must be set before queryFlow, whose worker calls it. readIntent runs earlier so initView
		// can show the title and number.
		dataManager = SearchHelper.getInstance(App.getContext());

		initView();

		queryFlow();

		StatisticsReporter.report("detailpage_inquiry", queryType, "secondpage",
				null);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.asp_yp_activity_start_in,
				R.anim.asp_yp_activity_start_out);
	}

}
