/*
 * Shows a customer manager's contact details for the cached user and offers a phone call, an SMS,
 * or an IM chat with that manager. onCreate runs submitAsync, which posts userAccount to sysUrl
 * plus CUSTOMERINFO_URL, stores the result status and detail fields, and fills the views only when
 * the status is 200. The chat button then runs CreateGroup off the UI thread to request a chat
 * whose members are sorted, updates the local chat list through MessageManager and IMService, and
 * opens IMDetailActivity. The fields name, customerManagerPhone, ttt and taskId are written on
 * background threads and read later on the UI thread.
 */
package com.bramero.vwechat.ui.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.service.IMService;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.im.IMDetailActivity;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.URLConnect;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EvenNewsActivity extends BaseActivity implements View.OnClickListener {
	private ACache cache;
	private String userAccount;
	private String name, customerManagerPhone, cornet, duty, department;
	private String JSHStatusMsg;
	/**
	 * Stays 0 until a fetch succeeds with 200. That value gates both fillData and the chat button.
	 */
	private int JSHStatus = 0;
	private MessageManager imdao;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_even_news);
		cache = ACache.get(this);
		// Read once from the cache and sent as the only parameter of the detail request.
		userAccount = cache.getAsString("userName");
		imdao = MessageManager.getInstance(this);
		initView();
		// Started after initView so the detail TextViews exist when fillData runs.
		new submitAsync().execute();
	}

	private void initView() {
		detail_name = ((TextView) findViewById(R.id.detail_name));
		detail_phone = ((TextView) findViewById(R.id.detail_phone));
		detail_short_num1 = ((TextView) findViewById(R.id.detail_short_num1));
		detail_bumen = ((TextView) findViewById(R.id.detail_bumen));
		detail_zhiwu = ((TextView) findViewById(R.id.detail_zhiwu));

		findViewById(R.id.detail_message).setOnClickListener(this);
		findViewById(R.id.detail_bd).setOnClickListener(this);
		findViewById(R.id.send_im_message).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Dials the phone number fetched by submitAsync directly, using ACTION_CALL rather than
		// opening the dialer.
		case R.id.detail_bd:
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ customerManagerPhone));
			startActivity(intent);
			break;
		case R.id.detail_message:
			Uri smsToUri = Uri.parse("smsto:" + customerManagerPhone);
			Intent intent1 = new Intent(Intent.ACTION_SENDTO, smsToUri);
			intent1.putExtra("sms_body", "");
			startActivity(intent1);
			break;
		case R.id.send_im_message:// 发信息
			// Taps are ignored unless the manager details loaded with status 200.
			if (200 == JSHStatus) {
				// Disabled to block duplicate requests. It is re-enabled only when the response is
				// blank, "null" or null; the other branches finish the activity or leave it
				// disabled.
				findViewById(R.id.send_im_message).setEnabled(false);
				mdlg = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
				mdlg.show();
				new AsyncTask<Void, Void, Void>() {

					@Override
					protected Void doInBackground(Void... params) {
						CreateGroup();
						return null;
					}

					@Override
					protected void onPostExecute(Void vid) {
						mdlg.dismiss();
						// A raw response equal to "offline" shows the offline tip instead of
						// opening a chat.
						if (taskId != null && taskId.equals("offline")) {
							showOffLineTis(EvenNewsActivity.this);
						} else { // 跳转聊天框
							if (detect(EvenNewsActivity.this) == false)
								return;

							// A null or blank response, or the text "null" in any case, means no
							// chat was created, so the button is enabled again for a retry.
							if (taskId == null || "".equals(taskId.trim())
									|| "null".equals(taskId.toLowerCase().trim())) {
								findViewById(R.id.send_im_message).setEnabled(
										true);
							} else {
								Intent iss = new Intent("com.bramero.vwechat.V1");
								iss.putExtra("type", 4);
								sendBroadcast(iss);
								// If parsing fails these keep "0" and 0, which sends flow to the
								// failure branch further down.
								String taskIds = "0";
								int result = 0;
								try {
									JSONObject json = new JSONObject(taskId);
									result = json.getInt("result");
									taskIds = json.getString("taskId");

								} catch (JSONException ex) {
									Toast.makeText(EvenNewsActivity.this,
											"创建失败！", 1500).show();
									EvenNewsActivity.this.finish();
									overridePendingTransition(
											R.anim.push_out, R.anim.push_in);
									ex.printStackTrace();
								}
								System.out.println("taskIds==" + taskIds);
								if (!"0".equals(taskIds)) {
									try {
										// Element 2 of the cached task entry is parsed as a count
										// and broadcast with type 3. Any failure, such as no entry
										// or a non-numeric value, skips the broadcast silently.
										String num1 = (String) IMService
												.getExistTaskWithId(
														taskIds,
														EvenNewsActivity.this)
												.get(2);
										Intent iss1 = new Intent(
												"com.bramero.vwechat.V1");
										iss1.putExtra("type", 3);
										iss1.putExtra("nums",
												Integer.parseInt(num1));
										sendBroadcast(iss1);
									} catch (Exception e) {
									}
									// The current user fills the sender, login and reserve2
									// fields, the manager's name is the display name, and the
									// sorted member string goes into reserve1.
									ChatListInfo chatListInfo = new ChatListInfo();
									chatListInfo.setIsDel("false");
									chatListInfo.setReserve2(cache.getAsString("userName"));
									chatListInfo.setListID(taskIds);
									chatListInfo.setSenderId(cache
											.getAsString("userName"));
									chatListInfo.setSenderName(name);
									String chatName = chatListInfo
											.getSenderName();
									chatListInfo.setLastTime("");
									chatListInfo.setLoginNum(cache
											.getAsString("userName"));
									chatListInfo.setReserve1(ttt);
									chatListInfo
									.setType("0");
									ChatListInfo info = imdao
											.getListInfoByListId(taskIds, cache
													.getAsString("userName"));
									// With status 200: if no row is stored, it is saved and a
									// cache entry "0#<current millis>#0#" is seeded; if the stored
									// ListID is "0", it is saved and renamed; otherwise it is only
									// renamed.
									if (result == 200) {
										if (info == null
												|| "1".equals(chatListInfo
														.getType())) {
											imdao.saveListInfos(chatListInfo);
											SimpleDateFormat sdf = new SimpleDateFormat(
													"yyyy-MM-dd HH:mm:ss");
											String task = "0"
													+ "#"
													+ new Date().getTime()
													+ "#" + 0 + "#";
											IMService.insertTaskToCach(taskIds
													+ "", task,
													EvenNewsActivity.this);
										} else if ("0".equals(info.getListID())) {
											imdao.saveListInfos(chatListInfo);
											imdao.updateListInfoNameById(chatListInfo);
										} else {
											imdao.updateListInfoNameById(chatListInfo);
										}
										Intent intent = new Intent(
												EvenNewsActivity.this,
												IMDetailActivity.class);
										SimpleDateFormat sdf = new SimpleDateFormat(
												"MM-dd HH:mm");
										String time = sdf.format(new Date());
										// Passes the chat id, the manager name and the sorted
										// member string to the chat screen.
										intent.putExtra("taskId", taskIds + "");
										intent.putExtra("taskName",
												chatName);
										intent.putExtra("taskPhone", ttt);
										intent.putExtra("type",
												"0");
										startActivity(intent);
										EvenNewsActivity.this.finish();
										overridePendingTransition(
												R.anim.push_in, R.anim.push_out);
									} else {
										Toast.makeText(EvenNewsActivity.this,
												"创建失败！", 1500).show();
										EvenNewsActivity.this.finish();
										overridePendingTransition(
												R.anim.push_out, R.anim.push_in);
									}
								} else {
									Toast.makeText(EvenNewsActivity.this,
											"创建失败！", 1500).show();
									EvenNewsActivity.this.finish();
									overridePendingTransition(R.anim.push_out,
											R.anim.push_in);
								}
							}// 跳转聊天框
						}
					}
				}.execute();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * After CreateGroup, ttt holds the sorted member list and taskId the raw server response,
	 * which can be null.
	 */
	String ttt;
	String taskId;
	LoadingDialog mdlg;

	/**
	 * Runs off the UI thread. It joins the manager phone and the current user with ";", sorts the
	 * parts as strings, and rejoins them; for example manager "b" and user "a" give "a;b". The raw
	 * response is stored in taskId for onPostExecute.
	 */
	public void CreateGroup() {
		StringBuffer sb = new StringBuffer();
		StringBuffer sbs = new StringBuffer();
		ttt=customerManagerPhone;
		String userName=cache.getAsString("userName");
		ttt+=";"+userName;
		// 成员号码排序后以分号拼接
		String[] tts = ttt.split(";");
		List<String> lists = Arrays.asList(tts);
		Collections.sort(lists);
		int i = 0;
		for (String tt : lists) {
			// A separator is appended after every element except the last, so there is no trailing
			// semicolon.
			if (i < lists.size() - 1) {
				sbs.append(tt + ";");
			} else {
				sbs.append(tt);
			}
			i++;
		}

		ttt = sbs.toString();
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("sortNames", ttt);
		param.put("fromUserId", cache.getAsString("userName"));
		// The recipient is the unsorted manager phone; only sortNames uses the sorted list.
		param.put("toUserId", customerManagerPhone);
		param.put("subJect", "");
		param.put("type", "0");
		String url = URLConnect.getUrl((VWeChatApplication.getInstance()
				.getApplicationContext()))
				+ "imChatServlet?act=insertChat";
		String content = URLClientUtil.AccessWeb(param, url);
		taskId = content;
		System.out.println("taskId==" + taskId);
	}

	class submitAsync extends AsyncTask<Object, Integer, Integer> {
		@Override
		protected void onPreExecute() {
			showProgressDialog(EvenNewsActivity.this);
			// The dialog comes from the base class after showProgressDialog. Cancelling it calls
			// onCancelled, which cancels this task so that onPostExecute does not run.
			if (getResourceDialog != null) {
				getResourceDialog.setCancelable(true);
				getResourceDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						onCancelled();
					}
				});
			}
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Object... params) {

			try {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("userAccount", userAccount);
				String jsonStr = URLClientUtil.AccessWeb(param,
						ACache.get(EvenNewsActivity.this).getAsString("sysUrl")
								+ Constant.CUSTOMERINFO_URL);
				// A null response leaves JSHStatus at its previous value, which is 0 on the first
				// fetch.
				if (jsonStr != null) {
					JSONObject jsonObject = new JSONObject(jsonStr);
					if (jsonObject != null) {
						// Any missing key throws, and the catch resets the status to 0, so partly
						// read fields are never shown.
						JSHStatusMsg = jsonObject.getString("resultMsg");
						JSHStatus = jsonObject.getInt("result");

						name = jsonObject.getString("name");
						customerManagerPhone = jsonObject.getString("phone");
						cornet = jsonObject.getString("cornet");
						department = jsonObject.getString("department");
						duty = jsonObject.getString("duty");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				JSHStatus = 0;
				JSHStatusMsg = null;
			}
			return JSHStatus;
		}

		@Override
		protected void onPostExecute(Integer result) {
			dismissProgressDialog();
			if (detect(EvenNewsActivity.this) == false)
				return;
			// Uses the field instead of the result argument; doInBackground returns that same
			// value.
			if (200 == JSHStatus) {
				fillData();
			} else {
				Toast.makeText(EvenNewsActivity.this, "获取客户经理失败", Toast.LENGTH_SHORT)
						.show();
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			this.cancel(true);

		}

	}

	public void fillData() {
		// Null fields are shown as empty text.
		detail_name.setText(name == null ? "" : name);
		detail_phone.setText(customerManagerPhone == null ? ""
				: customerManagerPhone);
		detail_short_num1.setText(cornet == null ? "" : cornet);
		detail_bumen.setText(department == null ? "" : department);
		detail_zhiwu.setText(duty == null ? "" : duty);
	}

	public TextView detail_name;
	public TextView detail_phone;
	public TextView detail_short_num1;
	public TextView detail_bumen;
	public TextView detail_zhiwu;
}
