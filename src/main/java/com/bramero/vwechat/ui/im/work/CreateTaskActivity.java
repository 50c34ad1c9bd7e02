/*
 * Lets the user compose a task (title, receivers, content) and submit it to a server. Receivers
 * come back from AddressMainSelectorActivity as "name#phone" strings. onActivityResult rebuilds
 * senderPhoneList and the comma-joined nameStr and phoneStr from them, and shows the names in
 * task_creater_ev. The create button validates the three fields, then sendByUrl posts the task on
 * a worker thread and passes the response to a main-thread Handler, which closes the loading
 * dialog and reports the outcome. The receiver list, both builders and the displayed names are
 * always reset together so they stay in step.
 */
package com.bramero.vwechat.ui.im.work;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.selector.AddressMainSelectorActivity;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.util.URLConnect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CreateTaskActivity extends BaseActivity {
	EditText task_create_ev, 
	task_content_ev;
	LinearLayout ll_new_task_people;
	ImageButton ibtn_add_people;
	Button btn_create_task;
	TextView tv_last_count, 
	task_creater_ev;
	LoadingDialog dlg;
	ACache mCache;
	/**
	 * Selected receivers as "name#phone" entries, handed back to the selector so it can show the
	 * current picks.
	 */
	ArrayList<String> senderPhoneList = new ArrayList<String>();
	String resultStr = "";
	/**
	 * Each entry appends a trailing comma, which readers strip with substring(0, length - 1).
	 */
	StringBuilder nameStr = new StringBuilder();
	StringBuilder phoneStr = new StringBuilder();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_create);
		mCache = ACache.get(this);
		intiView();
		initListener();
		initData();
	}

	private void intiView() {
		ll_new_task_people = (LinearLayout) findViewById(R.id.ll_new_task_people);
		task_create_ev = (EditText) findViewById(R.id.task_create_ev);
		task_creater_ev = (TextView) findViewById(R.id.task_creater_ev);
		ibtn_add_people = (ImageButton) findViewById(R.id.ibtn_add_people);
		task_content_ev = (EditText) findViewById(R.id.task_content_ev);
		tv_last_count = (TextView) findViewById(R.id.tv_last_count);
		tv_last_count.setVisibility(View.GONE);
		btn_create_task = (Button) findViewById(R.id.btn_create_task);

	}

	private void initListener() {
		task_content_ev.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		task_content_ev.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The counter appears only when 10 or fewer of 500 characters remain. For example,
				// length 492 gives 8 and shows it, while length 480 gives 20 and hides it.
				if (500 - s.length() <= 10) {
					tv_last_count.setVisibility(View.VISIBLE);
					tv_last_count
							.setText("还可输入" + (500 - s.length()) + "字");
				} else {
					tv_last_count.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		ibtn_add_people.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CreateTaskActivity.this,
						AddressMainSelectorActivity.class);
				intent.putStringArrayListExtra("sendName", senderPhoneList);
				intent.putExtra("type", 2);
				// Request code 123 must match the check in onActivityResult, or the selection is
				// ignored.
				startActivityForResult(intent, 123);

			}
		});
		ll_new_task_people.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The receivers dialog opens only when names are shown; otherwise a toast asks the
				// user to pick receivers.
				if (!"".equals(task_creater_ev.getText().toString())) {
					final AlertDialog.Builder builder = new MyAlertDialog.Builder(
							CreateTaskActivity.this);
					builder.setMessage(task_creater_ev.getText().toString());
					builder.setPositiveButton("确定",
							new AlertDialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							});
					builder.setNegativeButton("清除",
							new AlertDialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Clear empties the displayed names, the list and both
									// builders at once, so a later send cannot use stale
									// receivers.
									builder.setMessage("");
									task_creater_ev.setText("");
									senderPhoneList.clear();
									phoneStr.setLength(0);
									nameStr.setLength(0);
								}
							});

					AlertDialog alert = builder.create();
					alert.show();
				} else {
					Toast.makeText(CreateTaskActivity.this, "请选择任务接收人",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		btn_create_task.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order (title, receivers, content). Each is trimmed, so
				// whitespace-only text counts as empty, and the first failure shows its toast and
				// stops.
				if ("".equals(task_create_ev.getText().toString().trim())) {
					Toast.makeText(CreateTaskActivity.this, "请输入任务标题",
							Toast.LENGTH_SHORT).show();
				} else if ("".equals(task_creater_ev.getText().toString()
						.trim())) {
					Toast.makeText(CreateTaskActivity.this, "请选择任务接收人",
							Toast.LENGTH_SHORT).show();
				} else if ("".equals(task_content_ev.getText().toString()
						.trim())) {
					Toast.makeText(CreateTaskActivity.this, "请输入任务内容",
							Toast.LENGTH_SHORT).show();
				} else {
					sendByUrl("", "");
				}
			}
		});

	}

	private void sendByUrl(final String clienttype,
			final String reg_name) {
		dlg = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
		dlg.show();
		// Created on the main thread, so handleMessage runs there and may touch views; the worker
		// thread only posts the response string to it.
		final Handler handlerSend = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					String resultStr = msg.obj.toString();
					JSONObject jsonObject = new JSONObject(resultStr);
					String status = jsonObject.getString("result");
					dlg.dismiss();
					// "200" shows success, clears the fields, returns RESULT_OK and finishes.
					// "202" shows the same success text and clears the fields but keeps the screen
					// open. Any other status shows failure.
					if (status.equals("200")) {
						Toast.makeText(CreateTaskActivity.this, "任务创建成功",
								Toast.LENGTH_SHORT).show();
						task_create_ev.setText("");
						task_creater_ev.setText("");
						task_content_ev.setText("");
						CreateTaskActivity.this.setResult(RESULT_OK,
								new Intent());
						finish();
					} else if (status.equals("202")) {
						Toast.makeText(CreateTaskActivity.this, "任务创建成功",
								Toast.LENGTH_SHORT).show();
						task_create_ev.setText("");
						task_creater_ev.setText("");
						task_content_ev.setText("");
					} else {
						Toast.makeText(CreateTaskActivity.this, "任务创建失败",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					dlg.dismiss();
					Toast.makeText(CreateTaskActivity.this, "任务创建失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		new Thread(new Runnable() {

			@Override
			public void run() {
				WeixinService service = new WeixinService();
				// The cached userName keys the lookup of the sender's own member record; the first
				// returned record supplies fromUsername.
				String currentNum = mCache.getAsString("userName");
				List<WeixinInfo> weixinInfos = service.getWeixinAdressByNum(
						currentNum, CreateTaskActivity.this);
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("fromUserId", mCache.getAsString("userName"));
				param.put("fromUsername", weixinInfos.get(0).getMemberName());
				param.put("title",
						task_create_ev.getText()
								.toString());
				param.put("content",
						task_content_ev.getText().toString());
				// Strips the trailing comma, e.g. "111,222," becomes "111,222".
				param.put("userGroup", phoneStr.substring(0, phoneStr.length() - 1));
				param.put("usernameGroup", nameStr.substring(0, nameStr.length() - 1));
				// A blocking network call, kept off the main thread; its string result goes back
				// to handlerSend through a Message.
				resultStr = URLClientUtil.AccessWeb(param,
						URLConnect.getFileUrl(getApplicationContext())
						+ "/sendTask?act=createSendTask");
				Message message = new Message();
				message.obj = resultStr;
				handlerSend.sendMessage(message);
			}

			
		}).start();
	}

	private void initData() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String account = mCache.getAsString("userName");
		// Only resultCode 4 for request 123 is handled; any other result leaves the current
		// selection untouched.
		if (requestCode == 123 && resultCode == 4) {
			List<String> sendNames = data
					.getStringArrayListExtra("sendNames");
			senderPhoneList.clear();
			// entries are "name#phone"; the current user is not a receiver
			for (int i = 0; i < sendNames.size(); i++) {
				// Compares the part after '#' with the cached userName.
				if(account.equals( sendNames.get(i).split("#")[1])){
					sendNames.remove(i);
				}
			}
			// Replaces the whole selection rather than merging it with earlier picks.
			senderPhoneList.addAll(sendNames);
			
			phoneStr.setLength(0);
			nameStr.setLength(0);
			// Example: entries "Li#111" and "Wang#222" give nameStr "Li,Wang," and phoneStr
			// "111,222,", and the field then shows "Li,Wang".
			for (int i = 0; i < senderPhoneList.size(); i++) {
				nameStr.append(senderPhoneList.get(i).split("#")[0]+",");
				phoneStr.append(senderPhoneList.get(i).split("#")[1]+",");
			}
			// Empty when no entries came back or every entry matched the current user.
			if(nameStr.length()==0){
				task_creater_ev.setText("");
			}else{
				task_creater_ev.setText(nameStr.substring(0, nameStr.length()-1));
			}
		}

	}
}
