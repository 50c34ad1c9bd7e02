/*
 * Shows either an account balance or a data-flow summary for a phone number, chosen by the
 * intent's "type" extra ("yecx" or "llcx"). onCreate reads the intent, sets up the inherited
 * action bar and the views, then initData runs searchFlow on App.executor. The raw JSON goes to
 * mHandler, which parses it again on the main thread. The handler picks what to fill from the
 * query type and the fields present, then shows the result layout, or the failure layout on any
 * error. The retry button repeats initData.
 */
package com.zentezo.yellowpage.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.zentezo.yellowpage.search.SearchHelper;
import com.zentezo.yellowpage.statistics.StatisticsReporter;
import com.zentezo.yellowpage.view.CustomActionBar;

public class FeiXinCheckActivity extends CustomActionBarActivity {

	TextView phoneText, balanceflowText, balanceflowUnitText, balanceflowNameText;
	private LinearLayout flowResultLayout;
	TextView dataPackageSumText, dataPackageUsedText, outOfPackageUsedText;
	LinearLayout failLayout, resultLayout;
	Button checkFailButton;

	private CustomActionBar customActionBar;
	private String title;
	String phoneNumber;

	/**
	 * lastPhone holds the normalised number for display, and lastUnit holds the unit last shown.
	 */
	String lastPhone, lastName, lastCode, lastUnit, lastSummary, lastTitle;

	SearchHelper dataManager;
	String queryType;

	ProgressDialog loadingDialog;

	String lastResult;

	/**
	 * Dismisses the dialog first, then requires what 1 and a non-empty body. A non-zero code, a
	 * parse exception, a missing detail for yecx, or a missing detail together with an empty
	 * flowRemain for llcx all end on the failure layout.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 隐藏加载tip
			if (loadingDialog != null)
				loadingDialog.dismiss();

			final String resultStr = (String) msg.obj;

			if (msg.what == 1) {// 请求成功
				if (!TextUtils.isEmpty(resultStr)) {
					lastResult = resultStr;
					try {

						final FlowResultModel result = JSON.parseObject(resultStr, FlowResultModel.class);
						if (result != null && result.getResult() != null) {
							if (result.getResult().getCode() != 0) {
								failLayout.setVisibility(View.VISIBLE);
								return;
							}

							if ("yecx".equals(queryType) && result.getResult().getDetail() == null) {
								failLayout.setVisibility(View.VISIBLE);
								return;
							}

							if ("llcx".equals(queryType) && result.getResult().getDetail() == null
									&& TextUtils.isEmpty(result.getResult().getFlowRemain())) {
								failLayout.setVisibility(View.VISIBLE);
								return;
							}

							// Checked before the query type, so a reply saying no data package is
							// subscribed shows 0 with the reply's unit for either type and hides
							// the package breakdown.
							if (!TextUtils.isEmpty(result.getResult().getMessage())
									&& result.getResult().getMessage().contains("未订购流量包")) {
								// 设置可用余量为0
								balanceflowText.setText("0");

								// 流量单位
								lastUnit = result.getResult().getUnit();
								balanceflowUnitText.setText(lastUnit);
								flowResultLayout.setVisibility(View.INVISIBLE);
								phoneText.setText(lastPhone);
								resultLayout.setVisibility(View.VISIBLE);

							} else if ("llcx".equals(queryType) && !TextUtils.isEmpty(result.getResult().getFlowRemain())) {
								// 可用余量
								balanceflowText.setText("" + result.getResult().getFlowRemain());
								lastUnit = result.getResult().getUnit();
								// 流量单位
								balanceflowUnitText.setText(lastUnit);
								flowResultLayout.setVisibility(View.INVISIBLE);
								phoneText.setText(lastPhone);
								resultLayout.setVisibility(View.VISIBLE);
							} else {

								// Reached for llcx with detail and no flowRemain. A yecx reply
								// with detail shows its balance here.
								if ("llcx".equals(queryType) && result.getResult().getDetail() != null) {
									if (result.getResult().getDetail() != null) {
										// 可用余量
										balanceflowText.setText("" + result.getResult().getDetail().getTotal());
										lastUnit = result.getResult().getDetail().getUnit();
										// 流量单位
										balanceflowUnitText.setText(lastUnit);
									}

									// The breakdown rows are filled one by one, and any null
									// figure keeps its previous text. Each shown figure takes the
									// detail unit, e.g. datapackagesum "500" with unit "MB" gives
									// "500MB".
									flowResultLayout.setVisibility(View.VISIBLE);
									if (result.getResult().getDetail().getDatapackagesum() != null)
										dataPackageSumText.setText(result.getResult().getDetail().getDatapackagesum()
												+ result.getResult().getDetail().getUnit());
									if (result.getResult().getDetail().getDatapackageused() != null)
										dataPackageUsedText.setText(result.getResult().getDetail().getDatapackageused()
												+ result.getResult().getDetail().getUnit());
									if (result.getResult().getDetail().getOutofpackageused() != null)
										outOfPackageUsedText.setText(result.getResult().getDetail().getOutofpackageused()
												+ result.getResult().getDetail().getUnit());
								} else if ("yecx".equals(queryType)) {
									// A yecx reply carries the balance in detail.acctBal, read as in BalanceCheckActivity.
									final BalanceResultModel balance = JSON.parseObject(resultStr, BalanceResultModel.class);
									balanceflowText.setText("" + balance.getResult().getDetail().getAcctBal());
									// The unit is fixed here rather than read from the reply.
									lastUnit = "元";
									balanceflowUnitText.setText(lastUnit);
									phoneText.setText(lastPhone);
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

	private void initActionBar() {
		customActionBar = getCustomActionBar();
		customActionBar.setTextTitle(title);
		customActionBar.setBackListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
	}

	private void readIntent() {
		final Intent intent = getIntent();
		title = intent.getExtras().getString("title");
		phoneNumber = intent.getExtras().getString("phoneNumber");

		// Strips a leading "+86", e.g. "+86123" becomes "123".
		if (phoneNumber.startsWith("+86")) {
			phoneNumber = phoneNumber.substring(3, phoneNumber.length());
		}
		lastPhone = phoneNumber;

		// The query type decides both the request sent by initData and how mHandler reads the
		// reply. With any value other than "yecx" or "llcx", a successful reply shows the result
		// layout without filling the figures.
		queryType = intent.getExtras().getString("type");
	}

	/** 飞信余量查询 */
	final void initData() {
		showLoadingDialog();
		// 查询
		App.executor.execute(new Runnable() {
			@Override
			public void run() {
				final String result = dataManager.searchFlow(phoneNumber, queryType);
				final Message msg = new Message();
				msg.obj = result;
				// msg.what stays 0 unless the reply parses with code 0, so an empty body, bad JSON
				// or a non-zero code reaches the handler as a failure.
				if (!TextUtils.isEmpty(result)) {
					try {
						final FlowResultModel ret = JSON.parseObject(result, FlowResultModel.class);
						if (ret != null && ret.getResult() != null && ret.getResult().getCode() == 0) {
							msg.what = 1;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mHandler.sendMessage(msg);
			}
		});
	}

	private void initView() {
		checkFailButton = (Button) findViewById(R.id.bt_check_fail);
		checkFailButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Hidden before the retry so only the loading dialog shows.
				failLayout.setVisibility(View.GONE);

				initData();
			}
		});

		failLayout = (LinearLayout) findViewById(R.id.layout_fail);

		resultLayout = (LinearLayout) findViewById(R.id.layout_feixin_result);
		// 初始都不显示,数据OK显示
		resultLayout.setVisibility(View.INVISIBLE);

		phoneText = (TextView) findViewById(R.id.tv_phone_number);
		balanceflowText = (TextView) findViewById(R.id.tv_balanceflow);
		balanceflowNameText = (TextView) findViewById(R.id.tv_balanceflow_name);
		balanceflowUnitText = (TextView) findViewById(R.id.tv_balanceflow_unit);

		// 流量包查询明细
		flowResultLayout = (LinearLayout) findViewById(R.id.layout_feixin_flow_result);

		// 余额查询不显示
		if ("yecx".equals(queryType)) {
			// A balance reply has no package breakdown, so for yecx the breakdown block starts
			// hidden but keeps its space.
			flowResultLayout.setVisibility(View.INVISIBLE);
		}

		dataPackageSumText = (TextView) findViewById(R.id.tv_dataPackageSum);
		dataPackageUsedText = (TextView) findViewById(R.id.tv_dataPackageUsed);
		outOfPackageUsedText = (TextView) findViewById(R.id.tv_outOfPackageUsed);

	}

	private void showLoadingDialog() {
		loadingDialog = ProgressDialog.show(this, null, "正在查询中，请稍后...", false, false);
	}

	/**
	 * 结束时使用退出动画
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.asp_yp_activity_finish_in, R.anim.asp_yp_activity_finish_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come first, because it creates the action bar that initActionBar fetches and the
		// views that initView looks up. readIntent precedes both because the title and query type
		// come from it.
		setContentView(R.layout.asp_yp_feixin_check_layout);

		// 取得传递过来的参数
		readIntent();
		dataManager = SearchHelper.getInstance(App.getContext());

		// 初始化自定义ActionBar
		initActionBar();
		initView();

		initData();

		StatisticsReporter.report("detailpage_inquiry", queryType, "secondpage", null);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.asp_yp_activity_start_in, R.anim.asp_yp_activity_start_out);
	}

}
