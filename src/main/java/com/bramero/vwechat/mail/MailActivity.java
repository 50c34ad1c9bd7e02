/*
 * Hosts the mail screen: a drawer list switches one container between inbox, outbox and draft-box
 * fragments, while a broadcast receiver turns mail-service actions into delayed handler messages
 * that show an error screen, an account-check dialog or a toast. currentFragmentTag records which
 * box is shown. The show methods compare against it to skip needless swaps, and
 * onSaveInstanceState and onCreate use the same tag strings as bundle keys to restore the visible
 * fragment. The receiver is registered in onCreate and unregistered in onDestroy, and the mail
 * service's auto refresh is turned off from onStart until onStop.
 */
package com.bramero.vwechat.mail;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.bramero.vwechat.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.mail.adapter.MailDrawerListAdapter;
import com.bramero.vwechat.mail.app.MyApplication;
import com.bramero.vwechat.mail.fragment.MailDraftboxFragment;
import com.bramero.vwechat.mail.fragment.MailInboxFragment;
import com.bramero.vwechat.mail.fragment.MailOutboxFragment;
import com.bramero.vwechat.mail.model.EmailStoreModel;
import com.bramero.vwechat.mail.model.MailConfigModel;
import com.bramero.vwechat.mail.service.MailReceiverService;
import com.bramero.vwechat.mail.utils.CommonUtils;
import com.bramero.vwechat.mail.utils.DownloadNotification;
import com.bramero.vwechat.mail.view.MailWarmDialogActivity;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;

/**
 * 邮件主页
 */
public class MailActivity extends FragmentActivity {

	private BroadcastReceiver actionReceiver;//广播接收器
	private Context context = this;
	private DrawerLayout drawerLayout;
	private ListView drawerList;
	private MailInboxFragment inboxFragment;
	private MailDraftboxFragment draftboxFragment;
	private MailOutboxFragment outboxFragment;
	/**
	 * Holds "fragInBox", "fragDraftBox" or "fragOutBox", and doubles as the key the shown fragment
	 * is saved under in the instance state.
	 */
	private String currentFragmentTag;
	private MailDrawerListAdapter drawerAdapter;
	/**
	 * Built lazily by showAuthDialog and reused for both the credential failure (33) and the IP
	 * failure (37), so it keeps the wording of whichever case created it first.
	 */
	private AlertDialog authDialog;

	/**
	 * Builds the dialog but does not show it; message must hold one %s, which is filled with the
	 * configured user name. It is not cancelable, so the user must choose 设置, which opens
	 * MailSetupActivity, or 取消.
	 */
	private void showAuthDialog(String message) {
		authDialog = new MyAlertDialog.Builder(this)
				.setTitle("账号安全验证")
				.setCancelable(false)
				.setMessage(String.format(message, MailConfigModel.getUserName()))
				.setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startActivity(new Intent(MailActivity.this, MailSetupActivity.class));
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create();
	}

	// 32: 连接错误, 33: 账号验证失败, 34: 附件超限, 37: IP受限
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 32:
					// The current message is already dequeued, so this drops any further queued
					// 32s and a burst of broadcasts yields one error screen.
					removeMessages(32);
					String message = (String) msg.obj;
					if (null == message || message.isEmpty())
						message = "其他错误";
					MailWarmDialogActivity.launch(context, message);
					break;
				case 33:
					removeMessages(33);
					try {
						if (authDialog == null) {
							showAuthDialog("%s验证失败。请检查账号密码是否正确。");
						}
						// Showing is skipped if the dialog is already up or the activity is
						// finishing, and any exception from show is only printed.
						if (authDialog != null && !authDialog.isShowing() && !isFinishing()) {
							authDialog.show();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;
				case 37:
					removeMessages(37);
					try {
						if (authDialog == null) {
							showAuthDialog("%s验证失败。当前IP地址受限，请切换网络重试。");
						}
						if (authDialog != null && !authDialog.isShowing() && !isFinishing()) {
							authDialog.show();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					break;
				case 34:
					removeMessages(34);
					// The 50 MB limit exists only in this text; nothing here checks a size.
					Toast.makeText(MailActivity.this,
							String.format("单个附件不能大于%dM", 50), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}

	};

	private void initDrawerList() {
		// Item 0 of the string array is replaced by the account name, so the drawer's first row
		// shows who is logged in; an empty array is left as it is.
		String[] menu = getResources().getStringArray(R.array.mailList);
		if (menu != null && menu.length > 0) {
			menu[0] = MailConfigModel.getUserName();
		}
		drawerAdapter = new MailDrawerListAdapter(context, menu);
		drawerList.setAdapter(drawerAdapter);
	}

	private void setDrawerItemClickListener() {
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 and 1 have no case and only close the drawer; 2 to 4 switch the box,
				// 5 opens settings with delMailUser set, and 6 clears the current store and closes
				// the activity.
				switch (position) {
					case 2:
						drawerList.setSelection(position);
						showInboxFragment();
						break;
					case 3:
						drawerList.setSelection(position);
						showOutboxFragment();
						break;
					case 4:
						drawerList.setSelection(position);
						showDraftboxFragment();
						break;
					case 5:
						// 设置
						Intent setIntent = new Intent(context, MailSettingActivity.class);
						setIntent.putExtra("delMailUser", true);
						startActivity(setIntent);
						break;
					case 6:
						EmailStoreModel.currentStore = null;
						finish();
						break;
				}
				// Runs for every position, including after finish() in case 6.
				drawerLayout.closeDrawer(drawerList);
			}
		});
	}

	private void registerActionReceiver() {
		// Each handled action except CONNECT_FINISH becomes a handler message delayed by one
		// second, and together with removeMessages in the handler this collapses repeats;
		// CONNECT_FINISH closes the screen at once.
		actionReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				switch (action) {
					case "com.bramero.vwechat.mail.constant.CONNECT_ERROR":
						String errMsg = intent.getStringExtra("message");
						if (null == errMsg || errMsg.isEmpty())
							errMsg = "其他错误";
						Message emsg = new Message();
						emsg.what = 32;
						emsg.obj = errMsg;
						messageHandler.sendMessageDelayed(emsg, 1000L);
						break;
					case "com.bramero.vwechat.mail.constant.action_authentication_failed_exception":
						messageHandler.sendEmptyMessageDelayed(33, 1000L);
						break;
					case "com.bramero.vwechat.mail.constant.action_authentication_failed_ip":
						messageHandler.sendEmptyMessageDelayed(37, 1000L);
						break;
					case "com.bramero.vwechat.mail.constant.CONNECT_FINISH":
						finish();
						break;
					case "com.bramero.vwechat.mail.constant.ACTION_OUT_OF_LIMIT":
						if (messageHandler != null) {
							messageHandler.sendEmptyMessageDelayed(34, 1000L);
						}
						break;
					default:
						break;
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.bramero.vwechat.mail.constant.action_authentication_failed_exception");
		filter.addAction("com.bramero.vwechat.mail.constant.action_authentication_failed_ip");
		filter.addAction("com.bramero.vwechat.mail.constant.CONNECT_ERROR");
		filter.addAction("com.bramero.vwechat.mail.constant.CONNECT_FINISH");
		filter.addAction("com.bramero.vwechat.mail.constant.ACTION_OUT_OF_LIMIT");
		// Only these five actions reach onReceive; the matching unregisterReceiver call is in
		// onDestroy.
		registerReceiver(actionReceiver, filter);
	}

	private void findDrawerViews() {
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		drawerList = (ListView) findViewById(R.id.lv_drawer);
	}

	public void showInboxFragment() {
		// The tag check keeps a repeat tap on the shown box from rebuilding it; a switch creates a
		// new fragment and replaces whatever the container holds.
		if (!"fragInBox".equals(currentFragmentTag)) {
			inboxFragment = new MailInboxFragment();
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container, inboxFragment)
					.commit();
			currentFragmentTag = "fragInBox";
		}

	}

	public void showDraftboxFragment() {
		// Same pattern as showInboxFragment, for the draft box.
		if (!"fragDraftBox".equals(currentFragmentTag)) {
			draftboxFragment = new MailDraftboxFragment();
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container, draftboxFragment)
					.commit();
			currentFragmentTag = "fragDraftBox";
		}

	}

	public void showOutboxFragment() {
		// Same pattern as showInboxFragment, for the outbox.
		if (!"fragOutBox".equals(currentFragmentTag)) {
			outboxFragment = new MailOutboxFragment();
			getSupportFragmentManager()
					.beginTransaction()
					.replace(R.id.container, outboxFragment)
					.commit();
			currentFragmentTag = "fragOutBox";
		}

	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new TitleBar().setup(this);
		setContentView(R.layout.mail_activity);
		context = this;
		// 清除临时解密文件
		CommonUtils.clearDecryptedTempFiles();
		MyApplication.getInstance().init();
		// The saved tag decides which fragment reference is fetched back under that same key; a
		// saved tag matching none of the three is kept, but no reference is restored.
		if (null != savedInstanceState) {
			currentFragmentTag = savedInstanceState.getString("currentFragmentTag");
			if ("fragInBox".equals(currentFragmentTag)) { // 收件箱
				inboxFragment = (MailInboxFragment) getSupportFragmentManager().getFragment(savedInstanceState, "fragInBox");
				currentFragmentTag = "fragInBox";
			} else if ("fragDraftBox".equals(currentFragmentTag)) { // 草稿箱
				draftboxFragment = (MailDraftboxFragment) getSupportFragmentManager().getFragment(savedInstanceState, "fragDraftBox");
				currentFragmentTag = "fragDraftBox";
			} else if ("fragOutBox".equals(currentFragmentTag)) { // 发件箱
				outboxFragment = (MailOutboxFragment) getSupportFragmentManager().getFragment(savedInstanceState, "fragOutBox");
				currentFragmentTag = "fragOutBox";
			}
		} else {
			currentFragmentTag = "fragInBox";
		}
		// A fresh start adds a new inbox; restored fragments are re-added by the fragment manager.
		if (null == savedInstanceState) {
			if (null == inboxFragment)
				inboxFragment = new MailInboxFragment();
			getSupportFragmentManager()
					.beginTransaction()
					.add(R.id.container, inboxFragment)
					.commit();
		}

		// These run after setContentView so findDrawerViews can find the drawer, and
		// findDrawerViews must come before initDrawerList and setDrawerItemClickListener, which
		// both use drawerList.
		registerActionReceiver();
		findDrawerViews();
		initDrawerList();
		setDrawerItemClickListener();
		CommonReq.getInstance(this).reqLogIntf("34");
		// A stored "false" marks a failed mail login, so the auth dialog is queued with the same
		// one-second delay as the broadcast path.
		String isAuth = ACache.get().getAsString("is_email_login_success");
		if ("false".equals(isAuth)) {
			messageHandler.sendEmptyMessageDelayed(33, 1000L);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration done in onCreate.
		unregisterReceiver(actionReceiver);
		// 清除临时解密文件
		CommonUtils.clearDecryptedTempFiles();
		// 关闭通知
		new DownloadNotification(this).cancel();
		// 清除数据
		MyApplication.getInstance().clear();
		// 释放内存
		System.runFinalization();
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the current store and finishes, then still passes the event on to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			EmailStoreModel.currentStore = null;
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed with no other action.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("currentFragmentTag", currentFragmentTag);
		// Only the shown fragment is saved, and only while it is added, under a key equal to its
		// tag so onCreate can fetch it back.
		if ("fragInBox".equals(currentFragmentTag) && inboxFragment != null && inboxFragment.isAdded()) {
			getSupportFragmentManager().putFragment(outState, "fragInBox", inboxFragment);
		} else if ("fragDraftBox".equals(currentFragmentTag) && draftboxFragment != null && draftboxFragment.isAdded()) {
			getSupportFragmentManager().putFragment(outState, "fragDraftBox", draftboxFragment);
		} else if ("fragOutBox".equals(currentFragmentTag) && outboxFragment != null && outboxFragment.isAdded()) {
			getSupportFragmentManager().putFragment(outState, "fragOutBox", outboxFragment);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The service's automatic refresh stays off while this screen is visible; onStop turns it
		// back on.
		MailReceiverService.getInstance().setAutoRefresh(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
		MailReceiverService.getInstance().setAutoRefresh(true);
	}
}
