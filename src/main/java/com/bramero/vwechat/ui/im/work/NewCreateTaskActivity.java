/*
 * Screen for creating a task, or editing one when a TaskInfo extra is passed in. onCreate fills
 * the type list and binds the views, and for an edit it prefills the form and rebuilds the
 * receiver list. The contact picker and the file picker then replace the receivers and the
 * attachment through shared fields. submitTask checks the form, can text the receivers, and runs
 * CreateNewTask. That task posts everything with the attachment file and closes the screen with
 * result 101 when the server answers response_code 0000.
 */
package com.bramero.vwechat.ui.im.work;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.adapter.RemindSelectAdapter;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.contact.ContactCallback;
import com.bramero.vwechat.ui.contact.ContactItem;
import com.bramero.vwechat.ui.contact.ContactsBuilder;
import com.bramero.vwechat.ui.contact.ContactsItemProviderImpl;
import com.bramero.vwechat.ui.contact.bean.PickMode;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.file.FileSelectActivity;
import com.bramero.vwechat.ui.im.model.TaskInfo;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.Nulls;
import com.bramero.vwechat.view.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 创建新任务
 */
public class NewCreateTaskActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private EditText titleEdit, contentEdit;
	private CheckBox checkBox;
	private TextView receiveManText, taskTypeText;
	private ImageButton receiveManAddButton, taskTypeAddButton;
	private Button sendButton, fujianTaskButton;
	private LinearLayout receiveManLayout, taskTypeLayout;
	private TaskInfo taskInfo;// 传过来的对象，用于获取是创建任务还是修改任务
	private String memberId;// 记录自己的id，
	private WeixinService weixinService;// 根据id获取成员信息
	/**
	 * Each entry is a '#'-joined record: field 0 is the display name, field 1 the phone number and
	 * field 2 the member id. CreateNewTask, submitTask and onActivityResult split it on '#'.
	 * Java's split drops trailing empty fields, so "B##9#" yields three fields, not four.
	 */
	private ArrayList<String> selectedNames = new ArrayList<String>();// 存储通讯录选择的名称和telNUM

	/**
	 * Ids handed to the contact picker as already selected; the picker callback refills them and
	 * the clear button empties them together with the receivers.
	 */
	private ArrayList<String> selectedIds = new ArrayList<String>();// 存储通讯录选择的id信息

	List<String> typeNames = new ArrayList<String>();// 选择任务类型的数据

	/**
	 * Sent as the task type, equal to the list position plus one, so 1..4 for the four entries of
	 * typeNames; 3 matches the default text that initViews sets.
	 */
	private int taskType = 3;
	private ACache cache;

	/**
	 * A Handler built without a looper argument runs handleMessage on the thread that created it,
	 * here the thread constructing the activity. The contact picker callback posts what=1 with the
	 * joined names for the receiver line.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				receiveManText.setText((String) msg.obj);
				break;
			}

		}

	};

	WeixinService memberInfoService = new WeixinService();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newtask_create);
		weixinService = new WeixinService();
		taskInfo = (TaskInfo) getIntent().getSerializableExtra("TaskInfo");
		// initData must run before initViews, which reads typeNames when prefilling an edit.
		// setClickListeners must follow initViews because it uses the views found there.
		initData();
		initViews();
		setClickListeners();
	}

	private void initData() {
		cache = ACache.get(this);
		typeNames.add(getResources().getString(R.string.task_checking_in));
		typeNames.add(getResources().getString(R.string.task_week_newspaper));
		typeNames.add(getResources().getString(R.string.task_common));
		typeNames.add(getResources().getString(R.string.task_emergency_notice));

		memberId = LoginUtil.getMemberID(this);
	}

	private void setClickListeners() {
		taskTypeLayout.setOnClickListener(this);
		receiveManLayout.setOnClickListener(this);
		fujianTaskButton.setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);// 返回
		receiveManAddButton.setOnClickListener(this);// 添加人
	}

	private void initViews() {
		findViewById(R.id.fujian_tv).setOnClickListener(this);// 附件
		fujianTaskButton = (Button) findViewById(R.id.fujian_task_btn);// 添加附件
		fujianText = (TextView) findViewById(R.id.fujian_tv);
		sendButton = (Button) findViewById(R.id.send_btn);
		sendButton.setOnClickListener(this);

		receiveManAddButton = (ImageButton) findViewById(R.id.receiveMan_add_imagebtn);// 添加人员
		receiveManText = (TextView) findViewById(R.id.task_receiveman_tv);// 人员
		receiveManLayout = (LinearLayout) findViewById(R.id.ll_new_task_people);

		taskTypeAddButton = (ImageButton) findViewById(R.id.tasktype_add_imagebtn);// 任务类型
		taskTypeText = (TextView) findViewById(R.id.task_tasktype_tv);
		taskTypeLayout = (LinearLayout) findViewById(R.id.ll_new_task_type);

		titleEdit = (EditText) findViewById(R.id.task_title_et);
		contentEdit = (EditText) findViewById(R.id.task_content_et);
		checkBox = (CheckBox) findViewById(R.id.task_checkBox1);

		taskTypeText.setText(R.string.task_common);
		// Edit mode: prefill the form from the passed task and change the send button text to the
		// submit wording.
		if (taskInfo != null) {

			titleEdit.append(taskInfo.getTitle());
			receiveManText.append(taskInfo.getUsernameGroup());
			contentEdit.append(taskInfo.getContent());
			fujianText.setText(taskInfo.getAttachmentName());
			sendButton.setText("提交");
			// Type 0 shows the first type and is sent as 1; any other type t shows typeNames[t-1],
			// so t must lie in 1..4.
			if (Integer.valueOf(taskInfo.getType()) == null
					|| Integer.valueOf(taskInfo.getType()) == 0) {
				taskTypeText.setText(typeNames.get(0));
				taskType = 1;
			} else {
				taskTypeText
						.setText(typeNames.get(Integer.valueOf(taskInfo.getType()) - 1));
				taskType = Integer.valueOf(taskInfo.getType());
			}
			// Rebuilds receiver records from the comma lists, so the names list must split into at
			// least as many parts as the ids list. Known members get name#tel#id#avatar and others
			// get name##id#, which splits to three fields with the id still at index 2.
			String[] ids = taskInfo.getUserGroup().split(",");
			String[] names = taskInfo.getUsernameGroup().split(",");
			for (int i = 0; i < ids.length; i++) {
				String name = names[i] + "#";
				WeixinInfo info2 = weixinService.getMemberInfo(ids[i], this);
				if (info2 != null) {
					String bitmapUrl = info2.getAvatar();
					// Entries built here have the form name#tel#memberId#avatar. CreateNewTask
					// reads field 2 as the receiver id.
					name += info2.getTelNum() + "#" + info2.getId() + "#" + bitmapUrl;
				} else {
					name += "#" + ids[i] + "#";
				}
				selectedNames.add(name);
			}
		}
	}

	/**
	 * Shows the file name of the attachment; it is also the click target that shows the full path.
	 */
	TextView fujianText;

	/**
	 * 显示选择列表对话框
	 */
	public void showSelectDialog(String title, List<String> names) {
		// The activity is the list's item listener, so a pick goes to onItemClick, which also
		// closes the dialog stored here; any failure while building the dialog is only printed.
		try {
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			View view = layoutInflater.inflate(
					R.layout.dialog_area_list_layout, null);
			TextView dialogTitle = (TextView) view
					.findViewById(R.id.dialog_title);
			dialogTitle.setText(title);
			ListView lv = (ListView) view.findViewById(R.id.listView1);
			RemindSelectAdapter adapter = new RemindSelectAdapter(this, names);
			lv.setAdapter(adapter);
			lv.setOnItemClickListener(this);
			dialog = new Dialog(this, R.style.dialogNeed);
			dialog.setContentView(view);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds and posts the create or edit request off the main thread, and the response string
	 * goes to onPostExecute.
	 */
	class CreateNewTask extends AsyncTask<Void, Integer, String> {
		@Override
		protected String doInBackground(Void... params) {
			String action = "";
			HashMap<String, String> params2 = new HashMap<String, String>();
			// Action 1501 creates a task. Action 1503 edits the task with the same id, and when
			// the old task has both an attachment name and a URL it sends that URL along.
			if (taskInfo == null) {
				action = "1501";
			} else {
				action = "1503";
				params2.put("id", taskInfo.getId());
				if (taskInfo.getAttachmentName() != null
						&& taskInfo.getAttachementUrl() != null) {
					params2.put("attachementUrl",
							taskInfo.getAttachementUrl());
				}
			}
			params2.put("fromUserId", LoginUtil.getMemberID());
			params2.put("fromUsername", LoginUtil.getLNName(ctx));
			params2.put("title", titleEdit.getText().toString());
			params2.put("content", contentEdit.getText().toString());
			String ids = "";
			String names = "";
			// Joins the id (field 2) and the name (field 0) of every receiver except the signed-in
			// member. Example: "A#1#7##x" and "B#2#9##y" with own id 9 give userGroup "7" and
			// usernameGroup "A".
			for (int i = 0; i < selectedNames.size(); i++) {
				// 添加id信息
				if (!(LoginUtil.getMemberID().equals(selectedNames.get(i)
						.split("#")[2]))) {

					if ("".equals(ids)) {
						ids += selectedNames.get(i).split("#")[2];
					} else {
						ids += "," + selectedNames.get(i).split("#")[2];
					}

					if ("".equals(names)) {
						names += selectedNames.get(i).split("#")[0];
					} else {
						names += "," + selectedNames.get(i).split("#")[0];
					}
				}
			}

			params2.put("userGroup", ids);
			params2.put("usernameGroup", names);
			params2.put("type", taskType + "");
			// attachmentPath is "" when no file is attached.
			String result = HttpUtil.getInstance().requestFile(params2, action,
					attachmentPath);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			NewCreateTaskActivity.this.dismissLoadingDialog();
			// When detect returns false, the response is dropped without any message.
			if (!NewCreateTaskActivity.this
					.detect(NewCreateTaskActivity.this)) {
				return;
			}
			if (result == null) {
				Toast.makeText(NewCreateTaskActivity.this, "服务器响应异常", Toast.LENGTH_LONG).show();
				return;
			}
			try {
				JSONObject json = new JSONObject(result);
				String code = json.getString("response_code");
				// Only response_code "0000" counts as success: broadcast new_task_action, return
				// result 101 and close. Any other code keeps the form open. Unparsable JSON is
				// only printed, with no toast.
				if (code.equals("0000")) {
					Toast.makeText(NewCreateTaskActivity.this, "任务创建成功", Toast.LENGTH_LONG)
							.show();
					Intent intent = new Intent();
					intent.setAction("new_task_action");
					sendBroadcast(intent);
					NewCreateTaskActivity.this.setResult(101);
					NewCreateTaskActivity.this.finish();
				} else {
					Toast.makeText(NewCreateTaskActivity.this, "任务创建失败", Toast.LENGTH_LONG)
							.show();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Local path of the chosen attachment, where "" means none. new File("").length() is 0, so the
	 * size check in submitTask passes with no attachment.
	 */
	String attachmentPath = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 123 with result 4 replaces the receivers with the sendNames records. It lists
		// every name whose field 1 differs from memberId, each followed by a comma.
		if (requestCode == 123) {
			if (resultCode == 4) {
				selectedNames.clear();
				selectedNames.addAll(data.getStringArrayListExtra("sendNames"));
				String names = "";
				for (int i = 0; i < selectedNames.size(); i++) {
					if (!(memberId.equals(selectedNames.get(i).split("#")[1]))) {
						names = names + selectedNames.get(i).split("#")[0]
								+ ",";
					}
				}
				receiveManText.setText(names);
			}
		} else if (requestCode == 1001) {
			// Each CHOICE_LIST entry is path#size. Sizes above 5*1024*1024 = 5242880 bytes, or
			// equal to 0, are refused with a toast. Each accepted entry overwrites attachmentPath,
			// so the last valid one stays.
			if (resultCode == 1001) {
				List<String> length = new ArrayList<String>();
				length = data.getStringArrayListExtra("CHOICE_LIST");
				for (int i = 0; i < length.size(); i++) {
					if ((5 * 1024 * 1024) < Integer.valueOf(length.get(i)
							.split("#")[1])) {
						Toast.makeText(NewCreateTaskActivity.this,
								"附件不能大于5M,请重新选择", Toast.LENGTH_LONG).show();
					} else if (0 == Integer.valueOf(length.get(i).split("#")[1])) {
						Toast.makeText(NewCreateTaskActivity.this,
								"不能上传空文件，请重新选择", Toast.LENGTH_LONG).show();
					} else {
						String path = length.get(i).split("#")[0];
						attachmentPath = path;
						fujianText.setText(path.subSequence(
								path.lastIndexOf("/") + 1, path.length()));
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_btn:
			submitTask();
			break;
		case R.id.receiveMan_add_imagebtn:
			// Opens the contact picker with the current ids preselected. acceptInList lists only
			// other members that have a phone number. waitAndCountDown replaces both receiver
			// lists with name#tel#id##email records and posts the joined names to the handler; an
			// empty selection keeps the previous receivers.
			new ContactsBuilder()
					.addFlag(2)
					.addFlag(16)
					.addFlag(4096)
					.setTag("search_history_work")
					.putExtra("needGroup", true)
					.setSelectedMembers(selectedIds)
					.setKeyword(LoginUtil.getCorpID())
					.setItemProvider(new ContactsItemProviderImpl() {
						@Override
						public ContactItem createItem(final WeixinInfo info,
								final PickMode pickMode) {
							final ContactItem item = new ContactItem(info,
									pickMode);
							// The signed-in member's own item is flagged with setDisNeedSelf.
							if (info.getId().equals(LoginUtil.getMemberID())) {
								item.setDisNeedSelf(true);
							}
							return item;
						}
					})
					.setCallback(new ContactCallback.ContactCallbackImpl() {

						@Override
						public boolean acceptInList(WeixinInfo contact,
								List<WeixinInfo> group) {
							return (!contact.getId().equals(
									LoginUtil.getMemberID(null)))
									&& !com.bramero.vwechat.util.Nulls.isEmpty(contact
											.getTelNum());
						}

						@Override
						public boolean shouldSkip(WeixinInfo contact) {
							return false;
						}

						@Override
						public boolean isEnabled() {
							return true;
						}

						@Override
						public boolean waitAndCountDown(List<WeixinInfo> values,
								CountDownLatch cdl) {
							if (values.size() > 0) {

								selectedIds.clear();
								selectedNames.clear();
								for (int i = 0; i < values.size(); i++) {
									selectedNames.add(values.get(i)
											.getMemberName()
											+ "#"
											+ values.get(i).getTelNum()
											+ "#"
											+ values.get(i).getId()
											+ "##"
											+ values.get(i).getEmail());
									selectedIds.add(values.get(i).getId());
								}
								String selectNames = "";
								for (int i = 0; i < selectedNames.size(); i++) {
									selectNames = selectNames
											+ selectedNames.get(i)
													.split("#")[0] + ",";
								}
								Message msg = new Message();
								msg.what = 1;
								msg.obj = selectNames;
								handler.sendMessage(msg);
							}
							return super.waitAndCountDown(values, cdl);
						}

					}).start(ctx);
			break;
		case R.id.back_btn:
			this.finish();
			break;
		case R.id.ll_new_task_type:// 修改任务类型
			showSelectDialog("任务类型", typeNames);
			break;
		case R.id.ll_new_task_people:// 人员
			// Shows the receiver line in a dialog. 清除 clears the line and both lists, so
			// submitTask then stops at the receiver check.
			if (!"".equals(receiveManText.getText().toString())) {
				AlertDialog.Builder builder = new MyAlertDialog.Builder(
						NewCreateTaskActivity.this);
				builder.setMessage(receiveManText.getText().toString());
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}

						});
				builder.setNegativeButton("清除",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								builder.setMessage("");
								receiveManText.setText("");
								selectedNames.clear();
								selectedIds.clear();
							}
						});
				builder.create().show();
			} else {
				Toast.makeText(NewCreateTaskActivity.this, "请选择任务接收人", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.fujian_tv: {// 展示附件的位置
			final AlertDialog.Builder builder = new MyAlertDialog.Builder(NewCreateTaskActivity.this);
			builder.setMessage("附件路径：" + attachmentPath);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.setNegativeButton("删除附件",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Deleting also blanks an edited task's URL to "". CreateNewTask then
							// sends attachementUrl as "" while the attachment name is still set.
							builder.setMessage("");
							fujianText.setText("");
							attachmentPath = "";
							if (taskInfo != null) {
								taskInfo.setAttachementUrl("");
							}
						}
					});

			builder.create().show();
			break;
		}
		case R.id.fujian_task_btn:// 选择附件
			// Asks for a single file; FileSelectActivity's reply comes back to onActivityResult
			// with request and result code 1001.
			Intent intent = new Intent(this, FileSelectActivity.class);
			intent.putExtra("MAX_COUNT", 1);
			intent.putExtra("RESULT_CODE", 1001);
			intent.putExtra("BUTTON_STR", "确定");
			startActivityForResult(intent, 1001);
			break;
		default:
			break;
		}
	}

	private void submitTask() {
		// Checks run in order: title, then content, then receivers. The first failure shows its
		// toast and nothing is sent.
		if (titleEdit.getText().toString().trim().length() == 0) {
			Toast.makeText(NewCreateTaskActivity.this, "任务标题不能为空", Toast.LENGTH_LONG).show();
		} else if (contentEdit.getText().toString().trim().length() == 0) {
			Toast.makeText(NewCreateTaskActivity.this, "任务内容不能为空", Toast.LENGTH_LONG).show();
		} else if (selectedNames.size() == 0) {
			Toast.makeText(NewCreateTaskActivity.this, "请选择接收人", Toast.LENGTH_LONG).show();
		} else {
			// Texts the phone numbers in field 1 of each receiver. A record that splits into
			// exactly five fields is skipped when its fifth field is "1".
			if (checkBox.isChecked()) {
				ArrayList<String> ids = new ArrayList<String>();
				for (int i = 0; i < selectedNames.size(); i++) {
					if (selectedNames.get(i).split("#").length == 5) {
						if (!selectedNames.get(i).split("#")[4].equals("1")) {
							ids.add(selectedNames.get(i).split("#")[1]);
						}
					} else {
						ids.add(selectedNames.get(i).split("#")[1]);
					}
				}
				String msg = "你有新的任务，请登录"
						+ VWeChatApplication.getApplication().getString(
								R.string.app_name) + "查看";
				Util.sendSmsToMembers(this, ids, msg);
			}
			// 附件不能大于5M
			File file = new File(attachmentPath);
			long fileSize = file.length();
			// Whole megabytes by integer division: 5242879 bytes gives 4 and passes, while 5242880
			// bytes gives 5 and is refused.
			long M = fileSize / (1024 * 1024);
			if (M >= 5) {
				Toast.makeText(NewCreateTaskActivity.this, "附件大小不得超出5M", Toast.LENGTH_LONG)
						.show();
			} else {
				showLoadingDialog();
				new CreateNewTask().execute();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		taskTypeText.setText(typeNames.get(position));
		// List position 0..3 maps to task type 1..4.
		taskType = position + 1;

		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
