/*
 * Shows a meeting's attendees in a four-column grid coloured by sign-in state, and lets the
 * meeting creator end the discussion, end the meeting with an optional file, or upload an
 * attachment. onCreate reads the meeting id, the status strings and the cached user name, then
 * starts a background fetch. The fetch's callback sorts the attendees into attendeeList and builds
 * the grid, and onCreate then wires the buttons. Button dialogs post message codes 0, 1 or 2 to
 * the handle Handler, which runs the matching server request on an AsyncTask and, on success,
 * updates talkStatus, meetingType and the buttons. Picked files reach those requests through the
 * shared fields filepath and upFilePath, and the back arrow and back key hand the current status
 * strings on to MeetingIMActivity.
 */
package com.bramero.vwechat.ui.meeting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.file.CallbackBundle;
import com.bramero.vwechat.ui.im.file.FileSelectActivity;
import com.bramero.vwechat.ui.im.file.OpenFileDialog;
import com.bramero.vwechat.ui.im.util.FileUtil;
import com.bramero.vwechat.ui.im.util.ZipUtils;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.theother.GetBitmapTask;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.view.Util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议信息
 */

public class MeetingAttendeesActivity extends BaseActivity {

	Button quitGroupButton;
	Button closeTalkBtn;
	RelativeLayout detailSettingRelative;
	/**
	 * Attendees in display order: signed in, then not signed in, then not attending. Each map
	 * holds aboutName, userId, imgPath, aboutType and ifAttend, and the grid's click handlers
	 * index into it by the tag set on each cell.
	 */
	private ArrayList<Map<String, Object>> attendeeList;
	LinearLayout senderGroupLinear;

	private String userAccount; // 当前用户账号
	LinearLayout left_btn;// 左侧按钮
	/**
	 * Replaced in initDate by the launching intent's extra and set to "1" after a successful end
	 * request; it is passed on to MeetingIMActivity when leaving.
	 */
	String talkStatus = "0"; // 0为正常开启，1 为结束
	int meetingId = -1;
	/**
	 * Compared against "1" (shown as not started once the discussion is also over) and "2"
	 * (meeting ended); it is set to "2" after a successful finishMeeting call.
	 */
	String meetingType = "0";
	/**
	 * Holds the end-meeting dialog's file label under the key "text", so onActivityResult can show
	 * the picked file's name inside that dialog.
	 */
	private HashMap<String, TextView> hashMap = new HashMap<String, TextView>();
	/**
	 * File picked for the end-meeting request; empty means finishMeeting is sent without a file.
	 * It is also passed as the file argument of the setTalkStatus request.
	 */
	String filepath = "";
	LoadingDialog signStateDlg;
	private ACache mCache;
	AlertDialog dialog;
	Button uploadingFujian;
	/**
	 * Path of the attachment picked in the upload dialog, read by message 2; it is only set once
	 * the picked file passes the size checks.
	 */
	String upFilePath;
	/**
	 * Message codes: 0 ends the meeting, 1 ends the discussion, 2 uploads upFilePath. Each starts
	 * an AsyncTask whose network call runs off the main thread and whose onPostExecute updates the
	 * UI back on it.
	 */
	Handler handle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Shows a blocking loading dialog that onPostExecute dismisses, then posts to
			// finishMeeting with meetingType "2".
			case 0:
				signStateDlg = new LoadingDialog(MeetingAttendeesActivity.this,
						R.style.dialogNeed, "请稍候...");
				signStateDlg.show();
				new AsyncTask<Void, Integer, String>() {
					@Override
					protected String doInBackground(Void... params) {
						String content = "";
						ACache mCache = ACache
								.get(MeetingAttendeesActivity.this);
						HashMap<String, String> param = new HashMap<String, String>();
						param.put("userId", mCache.getAsString("userName"));
						param.put("meetingId", meetingId + "");
						param.put("meetingType", "2");
						// With no file picked, the request goes out with an empty file path;
						// otherwise the single picked file is zipped first and the zip is sent.
						if ("".equals(filepath)) {
							content = URLClientUtil.postWithFile(param, "",
									"meetingImport", URLConnect
											.getFileUrl(getApplicationContext())
											+ "meeting.do?act=finishMeeting");
						} else {
							ArrayList<File> zipFiles = new ArrayList<File>();
							// The zip is named after the current time in milliseconds, so repeated
							// finishes write separate archives under MeetingFile/.
							String zipName = Calendar.getInstance()
									.getTimeInMillis() + ".zip";
							File mDirectory = new File(Constant.filePath()
									+ "MeetingFile/");
							// mkdir creates only this last directory level, so the directory
							// returned by Constant.filePath() has to exist already.
							if (!mDirectory.exists()) {
								mDirectory.mkdir();
							}
							String zipPath = Constant.filePath() + "MeetingFile"
									+ File.separator + zipName;
							File mZipFile = new File(zipPath);
							zipFiles.add(new File(filepath));
							// If zipping throws, the stack trace is printed and the upload still
							// goes ahead with zipPath.
							try {
								ZipUtils.zipFiles(zipFiles, mZipFile);
							} catch (IOException e) {
								e.printStackTrace();
							}
							content = URLClientUtil
									.postWithFile(
											param,
											zipPath,
											"meetingImport",
											URLConnect
													.getFileUrl(getApplicationContext())
													+ "meeting.do?act=finishMeeting");
						}
						return content;
					}

					// The loading dialog is dismissed before any check, so it closes even when
					// detect fails or JSON parsing throws.
					protected void onPostExecute(String result) {
						signStateDlg.dismiss();
						try {
							if (detect(MeetingAttendeesActivity.this)) {
								// An empty response is treated as a connection failure. Any other
								// body must be JSON with a "result" field, where "200" means
								// success; a JSONException is only printed.
								if (!"".equals(result) && result != null) {
									JSONObject job = new JSONObject(result);
									if (job.getString("result").equals("200")) {
										UIHelper.ToastMessage(
												MeetingAttendeesActivity.this,
												"结束成功");
										// Ending the meeting also ends the discussion, so both
										// status strings advance and both buttons are disabled and
										// greyed.
										meetingType = "2";
										quitGroupButton.setClickable(false);
										quitGroupButton.setText("会议已结束");
										quitGroupButton
												.setBackgroundResource(R.drawable.longbtn1_unpre);
										talkStatus = "1";
										closeTalkBtn.setClickable(false);
										closeTalkBtn.setText("讨论已结束");
										closeTalkBtn
												.setBackgroundResource(R.drawable.longbtn1_unpre);
									} else {
										UIHelper.ToastMessage(
												MeetingAttendeesActivity.this,
												"结束失败");
									}

								} else {
									String sendType = "连接异常，请检查网络！";
									UIHelper.ToastMessage(
											MeetingAttendeesActivity.this,
											sendType);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}.execute();
				break;
			// No loading dialog here; the request sends talkStatus "1" to setTalkStatus. On
			// success only talkStatus and the discussion button change, and the end-meeting button
			// stays active.
			case 1:
				new AsyncTask<Void, Integer, String>() {
					@Override
					protected String doInBackground(Void... params) {
						String content = "";
						ACache.get(MeetingAttendeesActivity.this);
						HashMap<String, String> param = new HashMap<String, String>();
						param.put("meetingId", meetingId + "");
						param.put("talkStatus", "1");
						content = URLClientUtil.postWithFile(param, filepath,
								"meetingImport", URLConnect
										.getFileUrl(getApplicationContext())
										+ "meeting.do?act=setTalkStatus");
						return content;
					}

					protected void onPostExecute(String result) {
						try {
							if (detect(MeetingAttendeesActivity.this)) {
								if (!"".equals(result) && result != null) {
									JSONObject job = new JSONObject(result);
									if (job.getString("result").equals("200")) {
										UIHelper.ToastMessage(
												MeetingAttendeesActivity.this,
												"结束成功");
										talkStatus = "1";
										closeTalkBtn.setClickable(false);
										closeTalkBtn.setText("讨论已结束");
										closeTalkBtn
												.setBackgroundResource(R.drawable.longbtn1_unpre);
									} else {
										UIHelper.ToastMessage(
												MeetingAttendeesActivity.this,
												"结束失败");
									}

								} else {
									String sendType = "连接异常，请检查网络！";
									UIHelper.ToastMessage(
											MeetingAttendeesActivity.this,
											sendType);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}.execute();
				break;
			// Uploads upFilePath under the form field meetingFile; the result only produces a
			// toast and changes no state.
			case 2:
				new AsyncTask<Void, Integer, String>() {
					@Override
					protected String doInBackground(Void... params) {
						String content = "";
						ACache mCache = ACache
								.get(MeetingAttendeesActivity.this);
						HashMap<String, String> param = new HashMap<String, String>();
						param.put("userId", mCache.getAsString("userName"));
						param.put("meetingId", meetingId + "");
						content = URLClientUtil.postWithFile(param, upFilePath,
								"meetingFile", URLConnect
										.getFileUrl(getApplicationContext())
										+ "meeting.do?act=uploadAttach");
						return content;
					}

					protected void onPostExecute(String result) {
						try {
							if (detect(MeetingAttendeesActivity.this)) {
								if (!"".equals(result) && result != null) {
									JSONObject job = new JSONObject(result);
									if (job.getString("result").equals("200")) {
										UIHelper.ToastMessage(
												MeetingAttendeesActivity.this,
												"上传成功");
									} else {
										UIHelper.ToastMessage(
												MeetingAttendeesActivity.this,
												"上传失败,请重试");
									}

								} else {
									UIHelper.ToastMessage(
											MeetingAttendeesActivity.this,
											"连接异常，请检查网络！");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}.execute();
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_attendees);
		attendeeList = new ArrayList<Map<String, Object>>();
		// mCache must be set before initDate, which reads the user name from it.
		mCache = ACache.get(this);
		// initDate starts the attendee fetch, and its result is applied on the main thread after
		// onCreate returns, so initView has assigned the views by then. initListener must run
		// after initView, because it sets listeners on those views, and after initDate, because it
		// compares userAccount.
		initDate();
		initView();
		initListener();
	}

	private void initDate() {
		senderGroupLinear = (LinearLayout) findViewById(R.id.senderGroupLinear);
		// This is -1 when the intent carries no meeting id, and the fetch is then still sent with
		// "-1".
		meetingId = this.getIntent().getIntExtra("meetingId", -1);
		myInitData(meetingId + "");
		// Read after the fetch has started, but before its result can arrive. getStringExtra gives
		// null for an absent extra; the comparisons below call equals on the constant, so null
		// simply matches nothing.
		talkStatus = this.getIntent().getStringExtra("talkStatus");
		meetingType = this.getIntent().getStringExtra("meetingType");
		userAccount = mCache.getAsString("userName");

	}

	/**
	 * Fetches attendees from meetingMorePersonal, then rebuilds attendeeList and the grid on the
	 * main thread. The list is cleared before the response is checked, so a failed request leaves
	 * it empty.
	 */
	private void myInitData(final String meetingId) {
		signStateDlg = new LoadingDialog(MeetingAttendeesActivity.this,
				R.style.dialogNeed, "请稍候...");
		signStateDlg.show();
		new AsyncTask<Void, Integer, String>() {
			@Override
			protected String doInBackground(Void... params) {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("meetingId", meetingId);
				String resultStr = URLClientUtil.AccessWeb(param, URLConnect
						.getUrl(getApplicationContext())
						+ "meeting.do?act=meetingMorePersonal");
				return resultStr;
			}

			protected void onPostExecute(String result) {
				signStateDlg.dismiss();
				attendeeList.clear();
				senderGroupLinear.setVisibility(View.VISIBLE);
				try {
					if (detect(MeetingAttendeesActivity.this)) {
						if (!"".equals(result) && result != null) {
							// The literal body "offline" is handed to showOffLineTis and no grid
							// is built.
							if (result.equals("offline")) {
								showOffLineTis(MeetingAttendeesActivity.this);
							} else {
								JSONObject jsonObject = new JSONObject(result);
								ArrayList<Map<String, Object>> attendeeList1 = new ArrayList<Map<String, Object>>();// 已签到
								ArrayList<Map<String, Object>> attendeeList2 = new ArrayList<Map<String, Object>>();// 未签到
								ArrayList<Map<String, Object>> attendeeList3 = new ArrayList<Map<String, Object>>();// 不参加

								if (jsonObject.getString("result").equals("200")) {
									JSONArray jsonArray = jsonObject
											.getJSONArray("resultData");
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject2 = jsonArray
												.getJSONObject(i);
										Map<String, Object> map = new HashMap<String, Object>();
										map.put("aboutName", jsonObject2
												.getString("realName"));

										// The avatar comes from a local contacts lookup by userId.
										// The first match's avatar is used, and imgPath is null
										// when there is no match.
										WeixinService service = new WeixinService();
										List<WeixinInfo> weixinlist = service
												.getWeixinAdressByNum(
														jsonObject2
																.getString("userId"),
														MeetingAttendeesActivity.this);
										map.put("userId", jsonObject2
												.getString("userId"));
										if (weixinlist != null
												&& !weixinlist.isEmpty()) {
											map.put("imgPath",
													weixinlist.get(0)
															.getAvatar());
										} else {
											map.put("imgPath", null);
										}

										// ifAttend "0" wins over sign-in state. For example,
										// ifAttend "1" with isSignin "0" gives aboutType false and
										// ifAttend true (not signed in), while ifAttend "1" with
										// isSignin "1" makes both true (signed in). Any value
										// other than "0" counts as yes.
										if ("0".equals(jsonObject2
												.getString("ifAttend"))) {
											map.put("aboutType", false);
											map.put("ifAttend", false);
											attendeeList3.add(map);
										} else if ("0".equals(jsonObject2
												.getString("isSignin"))) {
											map.put("aboutType", false);
											map.put("ifAttend", true);
											attendeeList2.add(map);

										} else {
											map.put("aboutType", true);
											map.put("ifAttend", true);
											attendeeList1.add(map);
										}

									}
									// Joining the three buckets keeps server order within each
									// group and puts signed-in people first and absentees last.
									attendeeList.addAll(attendeeList1);
									attendeeList.addAll(attendeeList2);
									attendeeList.addAll(attendeeList3);
								} else {
									String sendType = "请求失败";
									UIHelper.ToastMessage(
											MeetingAttendeesActivity.this,
											sendType);
								}

								// Also reached on a non-200 result, so the grid is cleared and
								// redrawn from the empty list.
								initMember();
							}
						} else {
							String sendType = "连接异常，请检查网络！";
							UIHelper.ToastMessage(MeetingAttendeesActivity.this,
									sendType);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	private void initListener() {
		// Opens ShowAttachActivity with the meeting id as a string, read again from the intent
		// rather than from the meetingId field, plus the creator id.
		detailSettingRelative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeetingAttendeesActivity.this,
						ShowAttachActivity.class);
				intent.putExtra("meetId",
						MeetingAttendeesActivity.this.getIntent()
								.getIntExtra("meetingId", -1) + "");
				intent.putExtra("meetingCreaterId",
						getIntent().getStringExtra("meetingCreaterId"));
				startActivity(intent);
			}
		});

		uploadingFujian.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The TextView is both the dialog body and the record of the pick. Its text stays
				// "    选择文件" until a file is accepted, and the upload button uses that text to
				// tell whether anything was chosen.
				AlertDialog.Builder builder = new MyAlertDialog.Builder(
						MeetingAttendeesActivity.this);
				builder.setTitle("选择附件");
				final TextView text = new TextView(MeetingAttendeesActivity.this);
				text.setText("    选择文件");
				text.setTextColor(Color.RED);
				text.setTextSize(22);
				builder.setView(text);
				builder.setPositiveButton("选择附件",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Dialog openFileDialog = OpenFileDialog
										.createDialog(
												MeetingAttendeesActivity.this,
												"选择附件",
												new CallbackBundle() {
													@Override
													public void onBundleResult(
															Bundle bundle) {
														// 5242880 bytes is 5 MB. Larger files and
														// zero-length files are rejected with a toast and
														// leave upFilePath unchanged. The label shows only
														// the part after the last slash, e.g.
														// /sdcard/docs/plan.pdf shows as plan.pdf.
														if (5242880 < bundle
																.getLong("length")) {
															Toast.makeText(
																	MeetingAttendeesActivity.this,
																	"附件不能大于5M,请重新选择",
																	200).show();
														} else if (0 == bundle
																.getLong("length")) {
															Toast.makeText(
																	MeetingAttendeesActivity.this,
																	"不能上传空文件，请重新选择",
																	200).show();
														} else {
															upFilePath = bundle
																	.getString("path");
															text.setText("    "
																	+ upFilePath
																			.subSequence(
																					upFilePath
																							.lastIndexOf("/") + 1,
																					upFilePath
																							.length()));
														}

													}
												}, ".wav;.mp3;.txt;.doc;.docx;.apk;.jpg;.xls;.ppt;.pdf;.png;.zip;.mp4;.avi;.3gp;.JPEG;",
												FileUtil.fileTypeMap());
								openFileDialog.show();
								// Setting the private mShowing flag, looked up two classes above
								// the dialog's own class, to false makes the automatic dismissal
								// after this click do nothing, so the dialog stays open while the
								// file chooser runs. Any failure is only printed.
								try {
									Field field = dialog.getClass()
											.getSuperclass().getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, false);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						})
						.setNeutralButton("上传附件",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										String file = text.getText().toString();
										// Compares against the placeholder text exactly, including
										// its four leading spaces, so it must match the text set
										// above.
										if ("    选择文件".equals(file)) {
											UIHelper.ToastMessage(
													MeetingAttendeesActivity.this,
													"请选择需要上传的文件");
											try {
												Field field = dialog
														.getClass()
														.getSuperclass()
														.getSuperclass()
														.getDeclaredField(
																"mShowing");
												field.setAccessible(true);
												field.set(dialog, false);
											} catch (Exception e) {
												e.printStackTrace();
											}
										} else {
											// On a valid pick, message 2 starts the upload and
											// mShowing is set back to true, so the dialog closes
											// as usual.
											handle.sendEmptyMessage(2);
											try {
												Field field = dialog
														.getClass()
														.getSuperclass()
														.getSuperclass()
														.getDeclaredField(
																"mShowing");
												field.setAccessible(true);
												field.set(dialog, true);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Restores mShowing to true so that cancel closes the
										// dialog even if an earlier click cleared the flag.
										try {
											Field field = dialog
													.getClass()
													.getSuperclass()
													.getSuperclass()
													.getDeclaredField(
															"mShowing");
											field.setAccessible(true);
											field.set(dialog, true);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
				builder.show();
			}
		});

		quitGroupButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the upload dialog, this dialog picks its file in FileSelectActivity. The
				// result arrives in onActivityResult, which writes filepath and updates this label
				// through hashMap.
				AlertDialog.Builder builder = new MyAlertDialog.Builder(
						MeetingAttendeesActivity.this);
				builder.setTitle("结束会议");
				final TextView text = new TextView(MeetingAttendeesActivity.this);
				text.setText("    选择文件");
				text.setTextColor(Color.RED);
				text.setTextSize(22);
				hashMap.put("text", text);
				builder.setView(text);
				builder.setPositiveButton("选择文件",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										MeetingAttendeesActivity.this,
										FileSelectActivity.class);
								// Asks for at most one file. The request code and RESULT_CODE are
								// both 1003, and onActivityResult acts only when both match that
								// value.
								intent.putExtra("MAX_COUNT", 1);
								intent.putExtra("RESULT_CODE", 1003);
								intent.putExtra("BUTTON_STR", "确定");
								startActivityForResult(intent, 1003);
								try {
									Field field = dialog.getClass()
											.getSuperclass().getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, false);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						})
						.setNeutralButton("关闭会议",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										text.getText().toString();
										// Message 0 sends finishMeeting with whatever filepath
										// holds at this moment; if nothing was picked, the meeting
										// ends without a file.
										handle.sendEmptyMessage(0);
										try {
											Field field = dialog
													.getClass()
													.getSuperclass()
													.getSuperclass()
													.getDeclaredField(
															"mShowing");
											field.setAccessible(true);
											field.set(dialog, true);
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										try {
											Field field = dialog
													.getClass()
													.getSuperclass()
													.getSuperclass()
													.getDeclaredField(
															"mShowing");
											field.setAccessible(true);
											field.set(dialog, true);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
				builder.show();

			}
		});

		closeTalkBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new MyAlertDialog.Builder(
						MeetingAttendeesActivity.this);
				builder.setTitle("温馨提示");
				final TextView text = new TextView(MeetingAttendeesActivity.this);
				text.setText("   确定要结束本次会议的讨论吗");
				text.setTextColor(Color.BLACK);
				text.setTextSize(18);
				builder.setView(text);
				// Confirming posts message 1 on handle; the negative button has no listener, so it
				// just closes the dialog.
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								try {
									handle.sendEmptyMessage(1);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}).setNegativeButton("取消", null);
				builder.show();

			}
		});

		// The back arrow and the back key in onKeyDown both reopen MeetingIMActivity with the
		// current, possibly updated, status strings and then finish this screen. That way the chat
		// screen sees a meeting or discussion that was ended here.
		left_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MeetingAttendeesActivity.this,
						MeetingIMActivity.class);
				intent.putExtra("meetingId", meetingId);
				intent.putExtra("meetingType", meetingType);
				intent.putExtra("talkStatus", talkStatus);
				intent.putExtra("meetingCreaterId",
						getIntent().getStringExtra("meetingCreaterId"));
				intent.putExtra("meetingTheme",
						getIntent().getStringExtra("meetingTheme"));
				startActivity(intent);
				finish();
			}

		});
		// 发起人可见结束会议按钮；讨论或会议结束后按钮置为已结束且不能点击
		if (userAccount.equals(getIntent().getStringExtra("meetingCreaterId"))) {
			quitGroupButton.setVisibility(View.VISIBLE);
			// Only the creator gets these adjustments. talkStatus "1" together with meetingType
			// "1" shows the meeting as not started and hides the end-meeting button again.
			// meetingType "2" disables that button whatever talkStatus holds.
			if ("1".equals(talkStatus)) {
				if ("1".equals(meetingType)) {
					closeTalkBtn.setText("会议未开始");
					quitGroupButton.setVisibility(View.GONE);
				} else {
					closeTalkBtn.setText("讨论已结束");
				}
				closeTalkBtn.setClickable(false);
				closeTalkBtn.setBackgroundResource(R.drawable.longbtn1_unpre);
			}

			if ("2".equals(meetingType)) {
				quitGroupButton.setClickable(false);
				quitGroupButton.setText("会议已结束");
				quitGroupButton.setBackgroundResource(R.drawable.longbtn1_unpre);
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// getRepeatCount() == 0 ignores the auto-repeat events of a held key, so only the first
		// press opens the chat screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent(MeetingAttendeesActivity.this,
					MeetingIMActivity.class);
			intent.putExtra("meetingId", meetingId);
			intent.putExtra("meetingType", meetingType);
			intent.putExtra("talkStatus", talkStatus);
			intent.putExtra("meetingCreaterId",
					getIntent().getStringExtra("meetingCreaterId"));
			intent.putExtra("meetingTheme",
					getIntent().getStringExtra("meetingTheme"));
			startActivity(intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void initView() {
		detailSettingRelative = (RelativeLayout) findViewById(R.id.detailSettingRelative);
		quitGroupButton = (Button) findViewById(R.id.quitGroupButton);
		closeTalkBtn = (Button) findViewById(R.id.closeMeettingTalk_btn);
		left_btn = (LinearLayout) findViewById(R.id.a_topbar_left_btn);
		uploadingFujian = (Button) findViewById(R.id.fujian_uploading_btn);

	}

	/**
	 * 加载群组成员至视图上
	 */
	private void initMember() {
		// Four cells per row: cell i goes into row i / 4 at position i % 4, and a new row is added
		// whenever i % 4 is 0. lastMemberLinearLayout starts as a placeholder but is always
		// replaced at i = 0 before use.
		int size = attendeeList.size();
		LinearLayout lastMemberLinearLayout = new LinearLayout(MeetingAttendeesActivity.this); // 记录上一次群组成员所在的图层

		senderGroupLinear.removeAllViews();
		for (int i = 0; i < size; i++) {
			if (i % 4 == 0) {
				lastMemberLinearLayout = newMemberRow();
				senderGroupLinear.addView(lastMemberLinearLayout, i / 4);
			}
			RelativeLayout memberView = (RelativeLayout) LayoutInflater.from(
					MeetingAttendeesActivity.this).inflate(
					R.layout.select_attentee, null);

			// Width 0 with weight 1, against the row's weight sum of 4, gives each cell a quarter
			// of the row.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					0, LayoutParams.MATCH_PARENT, 1);
			// The last cell of a partial row gets a right margin of 50. With 6 attendees, i = 5
			// and (5 + 1) % 4 = 2, so it applies; with 8, i = 7 gives 8 % 4 = 0 and the normal
			// margin of 9 is kept.
			if (i == size - 1 && (i + 1) % 4 != 0) {
				params.setMargins(9, 0, 50, 0);
			} else {
				params.setMargins(9, 0, 9, 0);
			}

			memberView.setLayoutParams(params);
			// The index tag lets the click handler find this attendee's map; it stays valid only
			// while attendeeList is unchanged.
			memberView.setTag(i);
			memberView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int index = Integer.parseInt(v.getTag().toString());
					// aboutType true means signed in; otherwise ifAttend decides between not
					// signed in and not attending.
					if ((boolean) attendeeList.get(index).get("aboutType")) {
						Toast.makeText(
								MeetingAttendeesActivity.this,
								attendeeList.get(index).get("aboutName")
										.toString()
										+ " 已签到", Toast.LENGTH_SHORT).show();
					} else if ((boolean) attendeeList.get(index)
							.get("ifAttend")) {
						Toast.makeText(
								MeetingAttendeesActivity.this,
								attendeeList.get(index).get("aboutName")
										.toString()
										+ " 未签到", Toast.LENGTH_SHORT).show();
					}
					else {
						Toast.makeText(
								MeetingAttendeesActivity.this,
								attendeeList.get(index).get("aboutName")
										.toString()
										+ " 不参加", Toast.LENGTH_SHORT).show();
					}

				}
			});
			lastMemberLinearLayout.addView(memberView, i % 4);

			// Expects the first child of select_attentee to be the avatar ImageView and the second
			// to be the name TextView.
			ImageView touxiangView = (ImageView) memberView.getChildAt(0);

			// The default picture is set first so the cell shows an image while GetBitmapTask
			// loads the avatar, which happens only when imgPath is non-empty.
			Util.SetDefaultPic(this, attendeeList.get(i).get("userId")
					.toString(), touxiangView);

			String filePath = "";
			if (attendeeList.get(i).get("imgPath") != null) {
				filePath = attendeeList.get(i).get("imgPath").toString();
			}

			if (filePath == null || "".equals(filePath)) {
				Util.SetDefaultPic(this,
						attendeeList.get(i).get("userId").toString(),
						touxiangView);
			} else {
				new GetBitmapTask(this, touxiangView, filePath, "1",
						attendeeList.get(i).get("userId").toString());
			}
			TextView textView = (TextView) memberView.getChildAt(1);
			textView.setText(attendeeList.get(i).get("aboutName").toString());

			memberView.getChildAt(2);
			// Uses the same three-way order as the click handler to pick the background colour.
			if ((boolean) attendeeList.get(i).get("aboutType")) {
				memberView.setBackgroundColor(getResources().getColor(
						R.color.signbg));
			} else if ((boolean) attendeeList.get(i).get("ifAttend")) {
				memberView.setBackgroundColor(getResources().getColor(
						R.color.unsignunjoinbg));
			} else {
				memberView.setBackgroundColor(getResources().getColor(
						R.color.unjoinbg));
			}

		}

	}

	/**
	 * 生成群组成员行
	 */
	private LinearLayout newMemberRow() {
		// Builds a horizontal, full-width row with weight sum 4, matching the weight-1 cells built
		// in initMember.
		LinearLayout linearLayout = new LinearLayout(
				MeetingAttendeesActivity.this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linearLayout.setLayoutParams(layoutParams);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setWeightSum(4);
		linearLayout.setPadding(5, 5, 5, 5);
		return linearLayout;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// 根据上面发送过去的请求码来区别
		switch (requestCode) {
		// Only request 1003 with result code 1003 is handled, and other results are ignored. Each
		// entry is cut at its first "#", e.g. /sdcard/a/minutes.doc#x becomes
		// /sdcard/a/minutes.doc and the label shows minutes.doc. With several entries, the last
		// one wins.
		case 1003:
			if (resultCode == 1003) {
				ArrayList<String> chioceFile = new ArrayList<String>();
				chioceFile = data.getStringArrayListExtra("CHOICE_LIST");
				// Reset before the loop so that an empty choice list leaves no earlier file
				// selected.
				filepath = "";
				for (int i = 0; i < chioceFile.size(); i++) {
					filepath = chioceFile.get(i);
					filepath = filepath.split("#")[0];
					// Relies on the end-meeting dialog having stored its label in hashMap before
					// it launched the picker.
					TextView tv = hashMap.get("text");
					tv.setText(filepath.subSequence(
									filepath.lastIndexOf("/") + 1,
									filepath.length()));
				}
				break;
			}
		}
	}
}
