/*
 * Shows the query services available for the device's own number and routes taps on them to
 * balance or data-usage screens. onCreate checks READ_PHONE_STATE. When it is granted, onCreate
 * reads the number and operator prefix and fills svcsList; otherwise it asks with request code 102
 * and does the same work when the grant arrives, then refreshes the adapter. initView binds the
 * list to svcsList and to a separate click listener that shares the phoneNumber, title and intent
 * fields. Request code 104 covers SEND_SMS, which is requested from both that listener and the
 * confirm dialog.
 */
package com.zentezo.yellowpage.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.zentezo.yellowpage.adapter.NumberSvcAdapter;
import com.zentezo.yellowpage.entity.ServiceEntity;
import com.zentezo.yellowpage.entity.SvcsEntity;
import com.zentezo.yellowpage.view.CustomActionBar;

import java.util.ArrayList;

public class StartFeiXinCheckActivity extends CustomActionBarActivity {
	private CustomActionBar actionBar10;
	private ListView svcListView;

	private NumberSvcAdapter adapter;
	String phoneNumber;
	String title;
	Intent intent;
	String operator;
	/**
	 * Backing list for the adapter, filled in place. The adapter created in initView therefore
	 * sees entries added later, such as after the 102 grant.
	 */
	ArrayList<SvcsEntity> svcsList = new ArrayList<SvcsEntity>();

	final void showAlert(String str) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage(str).setPositiveButton("确定", null).show();
	}

	/**
	 * Takes the SIM id from the subscriber id, falling back to the SIM serial. If that id is empty
	 * or shorter than five characters, or the line number is empty, it shows a non-cancelable
	 * alert whose button finishes the activity, and returns with operator left as it was (null on
	 * a first run). Otherwise operator becomes the id's first five characters, so an id of
	 * 123456789 gives 12345.
	 */
	private void loadPhoneInfo() {
		TelephonyManager phoneMgr = (TelephonyManager) App.getContext().getSystemService(Context.TELEPHONY_SERVICE);

		phoneNumber = phoneMgr.getLine1Number();
		String simNumber = phoneMgr.getSubscriberId();
		if (TextUtils.isEmpty(simNumber)) {
			simNumber = phoneMgr.getSimSerialNumber();
		}

		// The length test keeps the five-character substring below from throwing on a short id.
		if (TextUtils.isEmpty(simNumber) || simNumber.length() < 5) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("当前手机号码无法获取，请致电运营商查询！").setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
							return;

						}

					}).show();
			return;
		}

		if (TextUtils.isEmpty(phoneNumber)) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("当前手机号码无法获取，请致电运营商查询！").setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
							return;
						}

					}).show();
			return;
		}
		operator = simNumber.substring(0, 5);

	}

	private void initActionBar() {
		actionBar10 = getCustomActionBar();
		actionBar10.setTextTitle("查询服务");
		actionBar10.setBackListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void checkPhonePermission() {
		if (ContextCompat.checkSelfPermission(StartFeiXinCheckActivity.this,
				Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
			// 还没有授权，申请授权
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.READ_PHONE_STATE },
					102);
			return;

		} else {
			// 已经有权限
			loadPhoneInfo();
			buildServiceList();
		}
	}

	final void showSmsConfirmDialog() {
		new AlertDialog.Builder(this).setTitle("提示").setMessage("您的手机将向运营商发送一条短信查询话费余额")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (ContextCompat.checkSelfPermission(StartFeiXinCheckActivity.this,
								Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
							// 还没有授权，申请授权
							ActivityCompat.requestPermissions(StartFeiXinCheckActivity.this,
									new String[] { Manifest.permission.SEND_SMS },
									104);

							return;
						} else {
							// This intent carries only phoneNumber and type, without the title and
							// lastPage extras that the list listener adds.
							intent = new Intent(StartFeiXinCheckActivity.this, BalanceCheckActivity.class);
							intent.putExtra("phoneNumber", phoneNumber);
							intent.putExtra("type", "yecx");
							startActivity(intent);
						}

					}
				}).setNegativeButton("取消", null).show();
	}

	/**
	 * Always adds the balance entry, and adds the data-usage entry only when operator equals one
	 * of the three listed codes. A null operator from a failed loadPhoneInfo therefore yields the
	 * balance entry alone. Each call appends, so a second call would add the entries again.
	 */
	private void buildServiceList() {
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		bundle.putString("phoneNumber", phoneNumber);
		bundle.putString("operator", operator);
		SvcsEntity svc = new SvcsEntity();
		ServiceEntity svr = new ServiceEntity();
		svr.setName("余额查询");
		// 余额
		svr.setType("yecx");
		svc.setServiceEntity(svr);
		svc.setType(0);
		svcsList.add(svc);
		if ("46000".equals(operator)
				|| "46002".equals(operator)
				|| "46007".equals(operator)) {
			SvcsEntity svcFlow = new SvcsEntity();
			ServiceEntity svrFlow = new ServiceEntity();
			svrFlow.setName("流量查询");
			// 流量
			svrFlow.setType("llcx");
			svcFlow.setServiceEntity(svrFlow);
			svcFlow.setType(0);
			svcsList.add(svcFlow);
		}
	}

	private void initView() {
		svcListView = (ListView) findViewById(R.id.lv_num_svc);
		adapter = new NumberSvcAdapter(this, svcsList);
		svcListView.setAdapter(adapter);
		svcListView.setOnItemClickListener(new StartFeiXinCheckActivity$2(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asp_yp_numsvc_common_layout);
		initActionBar();
		// The permission check runs before initView. When the permission is already held, svcsList
		// is filled before the adapter wraps it; otherwise the list starts empty and is filled in
		// onRequestPermissionsResult.
		checkPhonePermission();
		initView();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// 申请权限结果返回处理
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (requestCode == 104) {

				showSmsConfirmDialog();
				return;
			}
			if (requestCode == 102) {
				loadPhoneInfo();
				buildServiceList();
				adapter.notifyDataSetChanged();
				return;
			}

		}
	}
}
