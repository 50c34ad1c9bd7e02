/*
 * Hosts three child activities inside this one screen using a LocalActivityManager: business info,
 * instant messaging and question feedback. Tapping a tab recolors the three tab labels and swaps
 * the child window shown in the page container. The question tab is shown only for users who hold
 * the "KH_FK" permission. Lifecycle events of this screen are forwarded to the child activities,
 * and the page container must exist before switchPage runs.
 */
package com.bramero.vwechat.ui.setting;

import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.ui.BaseActivityGroup;

/**
 * 客户管理 主视图界面
 */
public class MeCustomerManagerActivity extends BaseActivityGroup implements
		View.OnClickListener {
	// 标题栏左右按钮 和 标题文字
	private LinearLayout leftBtn;
	private TextView titleText;
	LinearLayout rightBtn;

	// Tab
	private TextView businessInfoTab, imTab, questionTab;

	private LinearLayout pageContainer;
	private Intent pageIntent;
	private LocalActivityManager localActivityManager;

	/*
	 * 绑定监听器
	 */
	private void bindListeners() {
		leftBtn.setOnClickListener(this);
		businessInfoTab.setOnClickListener(this);
		imTab.setOnClickListener(this);
		questionTab.setOnClickListener(this);

	}

	/**
	 * 初始化界面视图
	 */
	private void initViews(Bundle bundle) {
		// The manager receives the saved state before any child is started.
		localActivityManager = getLocalActivityManager();
		localActivityManager.dispatchCreate(bundle);

		// 基本信息如左右增加按钮和标题
		leftBtn = (LinearLayout) findViewById(R.id.a_topbar_left_btn);

		rightBtn = (LinearLayout) findViewById(R.id.a_topbar_right_btn);
		// Invisible rather than gone, so it still keeps its space in the top bar.
		rightBtn.setVisibility(View.INVISIBLE);

		titleText = (TextView) findViewById(R.id.a_topbar_title_text);
		titleText.setText(R.string.me_customermanager);

		// tab 商机信息 im 问题反馈
		businessInfoTab = (TextView) findViewById(R.id.businessInfoTextView);
		imTab = (TextView) findViewById(R.id.IMTextView);
		questionTab = (TextView) findViewById(R.id.questionTextView);

		questionTab = (TextView) findViewById(R.id.questionTextView);
		businessInfoTab.setBackgroundColor(getResources().getColor(
				R.color.me_customermanager_end));
		questionTab.setBackgroundColor(getResources().getColor(
				R.color.me_customermanager_before));
		// Users without the "KH_FK" permission do not see the question feedback tab.
		if (LoginUtil.isHasQX("KH_FK")) {
			questionTab.setVisibility(View.VISIBLE);
		} else {
			questionTab.setVisibility(View.GONE);
		}

		// 各子Activity存放的容器
		pageContainer = (LinearLayout) findViewById(R.id.pageContainer);
		// Opens the business info page first, which matches the tab colored as selected above.
		switchPage(0);

	}

	/**
	 * 切换子Activity
	 */
	public void switchPage(int index) {
		// Removing the current child's view first means only one page is shown at a time.
		pageContainer.removeAllViews();
		// 选择显示界面
		Window window = null;
		switch (index) {
		case 0:
			pageIntent = new Intent(this, BusinessInfoActivity.class);
			pageIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			pageIntent.putExtra("flag", 0);
			// Each page has a fixed id in the manager, so switching back to a tab reuses that
			// child instead of adding another.
			window = localActivityManager.startActivity("BusinessInfoActivity",
					pageIntent);
			break;
		case 1:
			pageIntent = new Intent(this, EvenNewsActivity.class);
			pageIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			window = localActivityManager.startActivity("EvenNewsActivity", pageIntent);
			break;
		case 2:
			pageIntent = new Intent(this, RequestionAndAnswerActivity.class);
			pageIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			window = localActivityManager.startActivity(
					"RequestionAndAnswerActivity", pageIntent);
			break;
		}

		// 添加到容器中
		if (window != null) {
			pageContainer.addView(window.getDecorView(), LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.a_topbar_left_btn) {
			// Hides the keyboard opened from the question page's input box. Any exception, for
			// example when that page was never opened, is ignored, so finish still runs.
			try {
				RequestionAndAnswerActivity activity = (RequestionAndAnswerActivity) localActivityManager
						.getActivity("RequestionAndAnswerActivity");
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(
								activity.msgContentEdit.getWindowToken(), 0);
			} catch (Exception e) {

			}

			finish();
		} else if (id == R.id.businessInfoTextView) {
			// The selected tab gets the "end" color and the other two get the "before" color.
			businessInfoTab.setBackgroundColor(getResources().getColor(
					R.color.me_customermanager_end));
			imTab.setBackgroundColor(getResources().getColor(
					R.color.me_customermanager_before));
			questionTab.setBackgroundColor(getResources().getColor(
					R.color.me_customermanager_before));
			switchPage(0);
		} else if (id == R.id.IMTextView) {
			businessInfoTab.setBackgroundColor(getResources().getColor(
					R.color.me_customermanager_before));
			imTab.setBackgroundColor(getResources().getColor(
					R.color.me_customermanager_end));
			questionTab.setBackgroundColor(getResources().getColor(
					R.color.me_customermanager_before));
			switchPage(1);
		} else if (id == R.id.questionTextView) {
			businessInfoTab.setBackgroundColor(getResources().getColor(
					R.color.me_customermanager_before));
			imTab.setBackgroundColor(getResources().getColor(
					R.color.me_customermanager_before));
			questionTab.setBackgroundColor(getResources().getColor(
					R.color.me_customermanager_end));
			switchPage(2);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar is set up before the layout is inflated.
		new TitleBar().init(this);
		setContentView(R.layout.me_customermanager_layout);
		// Views must be found before listeners are bound, because bindListeners uses the fields
		// that initViews fills.
		initViews(savedInstanceState);
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 销毁所有子Activity
		localActivityManager.dispatchDestroy(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 使所有子Activity失去焦点
		localActivityManager.dispatchPause(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 使所有子Activity获得焦点
		localActivityManager.dispatchResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Forwards the stop to the child activities, like the other lifecycle methods.
		localActivityManager.dispatchStop();
	}

	

}
