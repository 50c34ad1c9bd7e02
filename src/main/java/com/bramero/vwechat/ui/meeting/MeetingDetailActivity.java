package com.bramero.vwechat.ui.meeting;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.adapter.PopListAdapter;
import com.bramero.vwechat.ui.im.file.FileSelectActivity;
import com.bramero.vwechat.ui.im.util.ZipUtils;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URLConnect;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议详情
 */

public class MeetingDetailActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	ACache mCache ;
	String account ;
	String userName;
	String createrName ;
    private LinearLayout ll_more;
	private WeixinService mWeixinService;
	String talkStatus = "0";
	Boolean getDetailsFirst = true;
	String meetingType = "0";
	LinearLayout backBtn;
	TextView detailName;
	TextView detailsCreater;
	TextView detailRecivers;
	private String[] meetingReceiveNames;
	TextView detailContent;
	TextView detailAttacted;
	LoadingDialog dlg;
	LoadingDialog signStateDlg;
    public int[] tabList = new int[] {R.string.meeting_compile,R.string.meeting_delete};
    private PopupWindow arrowPopupWindow;
    private View arrowView;
    private ListView popListView;
    private PopListAdapter popListAdapter;
	int screenWidth = 1;
	int meetingId = -1;
	private String meetingFilename = "";
	private String meetingNameStr ="";
	private String meetingCreaterName = "";
	private String meetingCreaterID = "";
	private String meetingReceiveName ="";
	private String meetingReceiveID = "";
	private String meetingContent ="";
	private String  meetingTime	 ="";
	private HashMap<String, TextView> hashMap = new HashMap<String, TextView>();
	Button meetingBtn;
	Button unJoinBtn;
	Button updateSummaryBtn;
	Button overBtn;
	int  nowStatus = 0;
	Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 上传会议纪要
				dlg = new LoadingDialog(MeetingDetailActivity.this,
						R.style.dialogNeed, "请稍候...");
				dlg.show();
				new AsyncTask<Void, Integer, String>() {

					@Override
					protected String doInBackground(Void... params) {
						ACache mCache = ACache.get(MeetingDetailActivity.this);
						HashMap<String, String> param = new HashMap<String, String>();
						param.put("userId", mCache.getAsString("userName"));
						param.put("meetingId", meetingId + "");
						String resultStr ;
						if("".equals(filepath)){
							resultStr = URLClientUtil.postWithFile(param, "", "meetingImport", URLConnect.getFileUrl(getApplicationContext()) + "meeting.do?act=uploadMeetingSummary");
						}else{
     						//压缩文件
							ArrayList<File> zipFiles = new ArrayList<File>();
							String zipName = Calendar.getInstance()
									.getTimeInMillis() + ".zip";
							File mDirectory = new File(Constant.filePath()
									+ "MeetingFile/");
							if (!mDirectory.exists()) {
								mDirectory.mkdir();
							}
							String zipPath = Constant.filePath() + "MeetingFile"
									+ File.separator + zipName;
							File mZipFile = new File(zipPath);
							zipFiles.add(new File(filepath));

							try {
								ZipUtils.zipFiles(zipFiles, mZipFile);
							} catch (IOException e) {
								e.printStackTrace();
							}
							resultStr = URLClientUtil.postWithFile(param,  zipPath, "meetingImport", URLConnect.getFileUrl(getApplicationContext()) + "meeting.do?act=uploadMeetingSummary");
						}
						return resultStr;
					}

					@Override
					protected void onPostExecute(String result) {
						dlg.dismiss();
						String sendType;
						try {
							if (detect(MeetingDetailActivity.this)) {
								if (result != null
										&& !"".equals(result)) {
									JSONObject jsonObject = new JSONObject(result);
									if (jsonObject.getString("result").equals(
											"200")) {
										sendType = "上传成功";
									} else {
										sendType = "上传失败";
									}
									UIHelper.ToastMessage(
											MeetingDetailActivity.this, sendType);
								} else {
									sendType = "连接异常，请检查网络！";
									UIHelper.ToastMessage(
											MeetingDetailActivity.this, sendType);
									return;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}.execute();
				break;
				
			case 1:
				// 结束会议
				dlg = new LoadingDialog(MeetingDetailActivity.this,
						R.style.dialogNeed, "请稍候...");
				dlg.show();
				new AsyncTask<Void, Integer, String>() {

					@Override
					protected String doInBackground(Void... params) {
						ACache mCache = ACache.get(MeetingDetailActivity.this);
						HashMap<String, String> param = new HashMap<String, String>();
						param.put("userId", mCache.getAsString("userName"));
						param.put("meetingId", meetingId + "");
						param.put("meetingType", "2" + "");
						String resultStr ;
						if("".equals(filepath)){
							resultStr= URLClientUtil.postWithFile(param, "", "meetingImport", URLConnect.getFileUrl(getApplicationContext()) + "meeting.do?act=finishMeeting");
						}else{
							//压缩文件
							ArrayList<File> zipFiles = new ArrayList<File>();
							String zipName = Calendar.getInstance()
									.getTimeInMillis() + ".zip";
							File mDirectory = new File(Constant.filePath()
									+ "MeetingFile/");
							if (!mDirectory.exists()) {
								mDirectory.mkdir();
							}
							String zipPath = Constant.filePath() + "MeetingFile"
									+ File.separator + zipName;
							File mZipFile = new File(zipPath);
							zipFiles.add(new File(filepath));

							try {
								ZipUtils.zipFiles(zipFiles, mZipFile);
							} catch (IOException e) {
								e.printStackTrace();
							}
							resultStr= URLClientUtil.postWithFile(param, zipPath, "meetingImport", URLConnect.getFileUrl(getApplicationContext()) + "meeting.do?act=finishMeeting");
						}
						return resultStr;
					}

					@Override
					protected void onPostExecute(String result) {
						dlg.dismiss();
						String sendType;
						try {
							if (detect(MeetingDetailActivity.this)) {
								if (result != null
										&& !"".equals(result)) {
									JSONObject jsonObject = new JSONObject(result);
									if (jsonObject.getString("result").equals(
											"200")) {
										sendType = "结束成功";
										meetingType = "2";
										overBtn.setClickable(false);
										overBtn.setText("会议已结束");
										overBtn.setBackgroundResource(R.drawable.longbtn1_unpre);
										talkStatus = "1";
									} else {
										sendType = "结束失败";
									}
									UIHelper.ToastMessage(
											MeetingDetailActivity.this, sendType);
								} else {
									sendType = "连接异常，请检查网络！";
									UIHelper.ToastMessage(
											MeetingDetailActivity.this, sendType);
									return;
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}.execute();
				break;
			
			case 3:// 推送消息 被取消
				UIHelper.ToastMessage(
						MeetingDetailActivity.this, "本会议已被取消！");
				break;
				
			case 4:// 推送消息 被移除
				UIHelper.ToastMessage(
						MeetingDetailActivity.this, "您已被移除出本会议！");
				break;
			case 5:// 推送消息 被修改
				UIHelper.ToastMessage(
						MeetingDetailActivity.this, "本会议刚刚被修改！请返回刷新");
				break;
			}
			;
		}
	};
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context ctx, Intent intent) {
			if (intent.getAction().equals("NEW_MEETING_BROADCAST")) {
				int meetingIdNew = intent.getIntExtra("meetingId", -1);
				if (meetingIdNew == meetingId) {
					if (intent.getIntExtra("type", -1) == 1) {
						handle.sendEmptyMessage(3);
						finish();
					} else if (intent.getIntExtra("type", -1) == 2) {
						handle.sendEmptyMessage(4);
						finish();
					} else if (intent.getIntExtra("type", -1) == 3) {
						handle.sendEmptyMessage(5);
					}
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCache= ACache.get(this);
		setContentView(R.layout.activity_meeting_detail1);
		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction("NEW_MEETING_BROADCAST");
		registerReceiver(mBroadcastReceiver, myFilter);
		initDate();
		initView();
	}

	@Override
	protected void onStart() {
		getDetailsFirst = true;
		IMInitData();
		super.onStart();
	}

	private void initDate() {
		// 获取屏幕像素
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		screenWidth = mDisplayMetrics.widthPixels;
		talkStatus = getIntent().getStringExtra("talkStatus");
		meetingType = getIntent().getStringExtra("meetingType");
		mWeixinService = new WeixinService();
	    account = mCache.getAsString("userName");
		userName  = mWeixinService.getWeixinMenberNameByNum(account,this);
	    createrName = mWeixinService.getWeixinMenberNameByNum(getIntent().getStringExtra("meetingCreaterId"),this);
	}

	private void initView() {
		meetingId = getIntent().getIntExtra("meetingId", -1);
		if(!"0".equals(getIntent().getStringExtra("meetingAttend"))
				&& getIntent().getStringExtra("meetingAboutName") != null){
			myInitData(meetingId + "");
		}

		detailName = (TextView) findViewById(R.id.meeting_detail_name);
		detailName.setText(getIntent().getStringExtra("meetingTheme"));
		meetingNameStr = getIntent().getStringExtra("meetingTheme");
		detailsCreater = (TextView) findViewById(R.id.meeting_detail_creater);
		detailsCreater.setText(createrName);
		meetingCreaterName = createrName;
		meetingCreaterID = getIntent().getStringExtra("meetingCreaterId");
		detailRecivers = (TextView) findViewById(R.id.meeting_detail_recivers);
		meetingReceiveName = getIntent().getStringExtra("meetingAboutName");
		
		
		if(meetingReceiveName == null){
					Intent intent = new Intent(this,
							MeetingMainActivity.class);
					intent.putExtra("CAOZUO", "true");
					startActivity(intent);
					finish();
		}else{
		meetingReceiveNames = meetingReceiveName.split(",");
		if (meetingReceiveNames.length > 10) {
			String receiveStr = "";
			for (int i = 0; i < 10; i++) {
				receiveStr = receiveStr + meetingReceiveNames[i] + ",";
			}
			receiveStr = receiveStr.substring(0, receiveStr.length() - 1)
					+ "...";
			detailRecivers.setText(receiveStr);
		} else {
			detailRecivers.setText(getIntent().getStringExtra("meetingAboutName"));
		}
		meetingReceiveID = getIntent().getStringExtra("meetingAboutToUserId");

		detailContent = (TextView) findViewById(R.id.meeting_detail_content);
		detailContent.setText(getIntent().getStringExtra("meetingContent"));
		meetingContent = getIntent().getStringExtra("meetingContent");
		meetingTime = getIntent().getStringExtra("meetingTime");
		detailAttacted = (TextView) findViewById(R.id.meeting_detail_attacted);
		meetingFilename = getIntent().getStringExtra("meetingFile");
		if (meetingFilename != null && !meetingFilename.equals("")) {
			String attactStr ="";
			for(int i=0;i < meetingFilename.split(";").length;i++){
				attactStr = attactStr + (meetingFilename.split(";")[i].split(",").length > 1?meetingFilename.split(";")[i].split(",")[1]:"") + "\n";
			}
			if(attactStr.endsWith("\n")){
				attactStr = attactStr.substring(0,attactStr.length()-1);
			}
			detailAttacted.setText("".equals(attactStr) ? "无" : attactStr);
		} else {
			detailAttacted.setText("无");
		}
		
		meetingBtn = (Button) findViewById(R.id.meeting_sign_btn);
		unJoinBtn = (Button) findViewById(R.id.meeting_unjoin_btn);
		updateSummaryBtn = (Button) findViewById(R.id.meeting_updatesummary_btn);
		overBtn = (Button) findViewById(R.id.meeting_over_btn);
		backBtn = (LinearLayout) findViewById(R.id.a_topbar_left_btn);
		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		if ("1".equals(getIntent().getStringExtra("meetingState"))) {
			meetingBtn.setVisibility(View.GONE);
			unJoinBtn.setVisibility(View.GONE);
		} else {
			meetingBtn.setVisibility(View.VISIBLE);
			unJoinBtn.setVisibility(View.VISIBLE);
		}

		if ("0".equals(getIntent().getStringExtra("meetingAttend"))) {
			meetingBtn.setText("恢复并签到");
			unJoinBtn.setVisibility(View.GONE);
		} else if ("2".equals(getIntent().getStringExtra("meetingState"))
				|| ("1".equals(talkStatus) && "0".equals(getIntent()
						.getStringExtra("meetingState")))) {
			meetingBtn.setText("查看会议讨论");
			unJoinBtn.setVisibility(View.GONE);
		}else{}

		meetingBtn.setOnClickListener(this);
		unJoinBtn.setOnClickListener(this);
		updateSummaryBtn.setOnClickListener(this);
		overBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		ll_more.setOnClickListener(this);
		if (account.equals(getIntent().getStringExtra("meetingCreaterId"))) {
			ll_more.setVisibility(View.VISIBLE);
			updateSummaryBtn.setVisibility(View.VISIBLE);
			overBtn.setVisibility(View.VISIBLE);
			
			if ("1".equals(talkStatus) && "1".equals(meetingType)) {
				overBtn.setText("会议未开始");
				overBtn.setClickable(false);
				overBtn.setBackgroundResource(R.drawable.longbtn1_unpre);
				updateSummaryBtn.setVisibility(View.GONE);
			}else if ("2".equals(meetingType) ) {
				overBtn.setClickable(false);
				overBtn.setText("会议已结束");
				overBtn.setBackgroundResource(R.drawable.longbtn1_unpre);
			}else{}
		}
		// 查看名单
		findViewById(R.id.ll_mingdan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MeetingDetailActivity.this,
						MeetingReceivemanActivity.class);
				intent.putExtra("meetingReceiveName", meetingReceiveName);
				startActivity(intent);

			}
		});
		// 查看附件
		findViewById(R.id.ll_fujian).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(account.equals(getIntent().getStringExtra("meetingCreaterId"))){
				Intent intent = new Intent(MeetingDetailActivity.this,
						ShowAttachDelActivity.class);//附件删除界面
				intent.putExtra("meetId",meetingId + "");
				startActivity(intent);
			}else{
				showToast("您并不是该会议的创建者，无法删除附件！");
			}
		}
     });
	}
	}

	private void myInitData(String meetingId) {
		signStateDlg = new LoadingDialog(MeetingDetailActivity.this,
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

			@Override
			protected void onPostExecute(String result) {
				signStateDlg.dismiss();
				String sendType;
				try {
					if (detect(MeetingDetailActivity.this)) {
						if (result != null && !"".equals(result)) {
							if (result.equals("offline")) {
								showOffLineTis(MeetingDetailActivity.this);
							}else{
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.getString("result").equals("200")) {
								JSONArray jsonArray = jsonObject
										.getJSONArray("resultData");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObject2 = jsonArray
											.getJSONObject(i);
									if (!"2".equals(getIntent().getStringExtra(
											"meetingState"))
											&& account.equals(jsonObject2
													.getString("userId"))
											&& "1".equals(jsonObject2
													.getString("isSignin"))
											&& ("0".equals(talkStatus) || ("1".equals(talkStatus) && getIntent().getIntExtra("meetingStateInt",-1) == 0))) {
										meetingBtn.setText("进入会议讨论");
										unJoinBtn.setVisibility(View.GONE);
									} else {
										if (!"2".equals(getIntent()
												.getStringExtra("meetingState"))
												&& "0".equals(jsonObject2
														.getString("isSignin"))
												&& account.equals(jsonObject2
														.getString("userId"))) {
											meetingBtn.setText("签     到");
											if ("1".equals(getIntent()
													.getStringExtra(
															"meetingAttend"))
													&& !"1".equals(getIntent()
															.getStringExtra(
																	"meetingState"))) {
												unJoinBtn
														.setVisibility(View.VISIBLE);
											}
										}
									}
								}

							} else {
								sendType = "请求失败";
								UIHelper.ToastMessage(MeetingDetailActivity.this,
										sendType);
							}
						}} else {
							sendType = "连接异常，请检查网络！";
							UIHelper.ToastMessage(MeetingDetailActivity.this,
									sendType);
							meetingBtn.setText("重     试");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.a_topbar_left_btn:
			finish();
			break;

		case R.id.ll_more:
            initPopupWindow();
			break;

		case R.id.meeting_sign_btn:
			if ("签     到".equals(meetingBtn.getText())) {
				myInitData(1);
			} else if ("恢复并签到".equals(meetingBtn.getText())) {
				myInitData(0);
			} else if ("重     试".equals(meetingBtn.getText())) {
				myInitData(meetingId + "");
			} else if ("进入会议讨论".equals(meetingBtn.getText())) {
				IMInitData();
            } else {
				Intent intent = new Intent(MeetingDetailActivity.this,
						MeetingIMActivity.class);
				intent.putExtra("meetingId", meetingId);
				intent.putExtra("meetingCreaterId",
						getIntent().getStringExtra("meetingCreaterId"));
				intent.putExtra("talkStatus", talkStatus);
				intent.putExtra("meetingType", meetingType);
				intent.putExtra("meetingTheme",
						getIntent().getStringExtra("meetingTheme"));
				this.startActivity(intent);
				finish();
			}
			break;
		case R.id.meeting_unjoin_btn:
			doUnJoin();
			break;
		case R.id.meeting_updatesummary_btn:
			UpdateOrOver(0);
			break;
		case R.id.meeting_over_btn:
			UpdateOrOver(1);
			break;
		}
	}

	private void myInitData(int type) {
		dlg = new LoadingDialog(MeetingDetailActivity.this,
				R.style.dialogNeed, "请稍候...");
		dlg.show();

		new AsyncTask<Void, Integer, String>() {

			@Override
			protected String doInBackground(Void... params) {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("meetingId", meetingId + "");
				param.put("userId", account);
				String resultStr = "";
				if (1 == type) {
					resultStr = URLClientUtil.AccessWeb(param, URLConnect
							.getUrl(getApplicationContext())
							+ "meeting.do?act=signInMeeting");
				} else if (type == 0) {
					resultStr = URLClientUtil.AccessWeb(param, URLConnect
							.getUrl(getApplicationContext())
							+ "meeting.do?act=attendAndSignIn");
				}
				return resultStr;
			}

			@Override
			protected void onPostExecute(String result) {
				dlg.dismiss();
				String sendType;
				try {
					if (detect(MeetingDetailActivity.this)) {
						if (result != null && !"".equals(result)) {
							JSONObject jsonObject = new JSONObject(result);

							if (jsonObject.getString("result").equals("200")) {
								sendType = "签到成功";
								meetingBtn.setText("进入会议讨论");
								unJoinBtn.setVisibility(View.GONE);
							} else if (jsonObject.getString("result").equals(
									"300")) {
								sendType = "签到时间未到";
							} else {
								sendType = "创建失败";
							}
							UIHelper.ToastMessage(MeetingDetailActivity.this,
									sendType);
						} else {
							sendType = "连接异常，请检查网络！";
							UIHelper.ToastMessage(MeetingDetailActivity.this,
									sendType);
							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}
	
	/**
	 * 删除会议
	 */
	private void delMeeting() {
		dlg = new LoadingDialog(MeetingDetailActivity.this,
				R.style.dialogNeed, "请稍候...");
		dlg.show();
		new AsyncTask<Void, Integer, String>() {

			@Override
			protected String doInBackground(Void... params) {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("meetingId", meetingId + "");
				param.put("userId", account);
				String resultStr = URLClientUtil.AccessWeb(param, URLConnect
						.getUrl(getApplicationContext())
						+ "meeting.do?act=deleteMeeting");
				return resultStr;
			}

			@Override
			protected void onPostExecute(String result) {
				dlg.dismiss();
				String sendType;
				try {
					if (detect(MeetingDetailActivity.this)) {
						if (result != null && !"".equals(result)) {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.getString("result").equals("200")) {
								finish();
							}
							sendType = jsonObject.getString("resultMsg");
							UIHelper.ToastMessage(MeetingDetailActivity.this,
									sendType);
						} else {
							sendType = "连接异常，请检查网络！";
							UIHelper.ToastMessage(MeetingDetailActivity.this,
									sendType);
							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}
	
	/**
	 * 不参加会议
	 */
	private void doUnJoin() {
		dlg = new LoadingDialog(MeetingDetailActivity.this,
				R.style.dialogNeed, "请稍候...");
		dlg.show();
		new AsyncTask<Void, Integer, String>() {

			@Override
			protected String doInBackground(Void... params) {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("meetingId", meetingId + "");
				param.put("userId", account);
				String resultStr = URLClientUtil.AccessWeb(param, URLConnect
						.getUrl(getApplicationContext())
						+ "meeting.do?act=doNotAttendMeeting");
				return resultStr;
			}

			@Override
			protected void onPostExecute(String result) {
				dlg.dismiss();
				String sendType;
				try {
					if (detect(MeetingDetailActivity.this)) {
						if (result != null && !"".equals(result)) {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject.getString("result").equals("200")) {
								meetingBtn.setText("恢复并签到");
								unJoinBtn.setVisibility(View.GONE);
							}
							sendType = jsonObject.getString("resultMsg");
							UIHelper.ToastMessage(MeetingDetailActivity.this,
									sendType);
						} else {
							sendType = "连接异常，请检查网络！";
							UIHelper.ToastMessage(MeetingDetailActivity.this,
									sendType);
							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	/**
	 * 及时通信初始化
	 */
	private void IMInitData() {

		dlg = new LoadingDialog(MeetingDetailActivity.this,
				R.style.dialogNeed, "请稍候...");
		dlg.show();
		new AsyncTask<Void, Integer, String>() {

			@Override
			protected String doInBackground(Void... params) {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("meetingId", meetingId + "");
				String resultStr = URLClientUtil.AccessWeb(param, URLConnect
						.getUrl(getApplicationContext())
						+ "meeting.do?act=getMeetingDetail");
				return resultStr;
			}

			@Override
			protected void onPostExecute(String result) {
				dlg.dismiss();
				String sendType;
				if (detect(MeetingDetailActivity.this)) {
					if (result == null) {
						Toast.makeText(MeetingDetailActivity.this,
								"连接异常，请检查网络！", Toast.LENGTH_SHORT).show();
					} else {
						try {
							JSONObject jsonObject = new JSONObject(result);
							JSONObject resultData = jsonObject
									.getJSONObject("resultData");
							if (jsonObject.getString("result").equals("200")) {
								String talkStatus = resultData
										.getString("talkStatus");
								nowStatus = resultData.getInt("status");
								if (getDetailsFirst) {
									meetingReceiveName = resultData
											.getString("toUserName");
									meetingReceiveNames = meetingReceiveName
											.split(",");
									if (meetingReceiveNames.length > 10) {
										String receiveStr = "";
										for (int i = 0; i < 10; i++) {
											receiveStr = receiveStr + meetingReceiveNames[i] + ",";
										}
										receiveStr = receiveStr.substring(0, receiveStr.length() - 1)
														+ "...";
										detailRecivers.setText(receiveStr);
									} else {
										detailRecivers
												.setText(meetingReceiveName);
									}
									meetingReceiveID = resultData
											.getString("toUserId");
									meetingContent = resultData
											.getString("content");
									detailContent.setText(meetingContent);
									meetingFilename =  resultData
											.getString("attach");
									if (meetingFilename != null && !meetingFilename.equals("")) {
										String attactStr ="";
										for(int i=0;i < meetingFilename.split(";").length;i++){
											attactStr = attactStr + (meetingFilename.split(";")[i].split(",").length > 1?meetingFilename.split(";")[i].split(",")[1]:"") + "\n";
										}
										if(attactStr.endsWith("\n")){
											attactStr = attactStr.substring(0,attactStr.length()-1);
										}
										detailAttacted.setText("".equals(attactStr) ? "无" : attactStr);
									} else {
										detailAttacted.setText("无");
									}
								} else {
									if ("1".equals(talkStatus)) {
										sendType = "会议还未开始，请等待";
										UIHelper.ToastMessage(
												MeetingDetailActivity.this,
												sendType);

										Intent intent = new Intent(
												MeetingDetailActivity.this,
												MeetingIMActivity.class);
										intent.putExtra("meetingId", meetingId);
										intent.putExtra("meetingCreaterId",
												resultData
														.getString("fromUserId"));
										intent.putExtra("talkStatus",
												resultData
														.getString("talkStatus"));
										intent.putExtra("meetingType",
												resultData.getString("status"));
										intent.putExtra("meetingTheme",
												resultData.getString("subject"));
										startActivity(intent);
										finish();
									}else{
					    				Intent intent = new Intent(
												MeetingDetailActivity.this,
												MeetingIMActivity.class);
										intent.putExtra("meetingId", meetingId);
										intent.putExtra("meetingCreaterId",
												resultData
														.getString("fromUserId"));
										intent.putExtra("talkStatus",
												resultData
														.getString("talkStatus"));
										intent.putExtra("meetingType",
												resultData.getString("status"));
										intent.putExtra("meetingTheme",
												resultData.getString("subject"));
										startActivity(intent);
										finish();
									}
								}
							} else {
								sendType = "请求失败";
								UIHelper.ToastMessage(MeetingDetailActivity.this,
										sendType);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						getDetailsFirst = false;
					}
				}
			}
		}.execute();
	}


	@Override
	protected void onPause() {
		mCache.put("start", "false");
		super.onPause();
	}

	@Override
	protected void onResume() {
		mCache.put("start", "true");
		super.onResume();
	}
	

	
	private String filepath = "";
	private void UpdateOrOver(final int mode) {
		String midBtnStr;
		if (mode == 0) {
			midBtnStr = "上传会议纪要";
		} else {
			midBtnStr = "结束会议";
		}
		AlertDialog.Builder dialog = new MyAlertDialog.Builder(this);
		dialog.setTitle(midBtnStr);
		final TextView text = new TextView(this);
		text.setText("    选择文件");
		text.setTextColor(Color.RED);
		text.setTextSize(22);
		hashMap.put("text",text);
		dialog.setView(text);
		dialog.setPositiveButton("选择文件", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInf, int which) {
				Intent intent = new Intent(MeetingDetailActivity.this, FileSelectActivity.class);
				intent.putExtra("MAX_COUNT", 1);
				intent.putExtra("RESULT_CODE", 1006);
				intent.putExtra("BUTTON_STR", "确定");
				startActivityForResult(intent, 1006);
				// 通过反射保持对话框不关闭
				try {
					Field field = dialogInf.getClass().getSuperclass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialogInf, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
            } })
		.setNeutralButton(midBtnStr, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInf, int which) {
				String file = text.getText().toString();
				if("    选择文件".equals(file) && mode == 0 ){
					UIHelper.ToastMessage(MeetingDetailActivity.this,"请选择纪要文件");
				    try { 
				    	Field field = dialogInf.getClass().getSuperclass().getSuperclass().getDeclaredField("mShowing"); 
				    	field.setAccessible(true); 
				    	field.set(dialogInf, false); 
				    } catch (Exception e) { 
				    	e.printStackTrace(); 
				    } 
				}else{
				handle.sendEmptyMessage(mode);
				try { 
					Field field = dialogInf.getClass().getSuperclass().getSuperclass().getDeclaredField("mShowing"); 
					field.setAccessible(true); 
					field.set(dialogInf, true); 
				} catch (Exception e) {
					e.printStackTrace(); 
				} } } })
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
		     @Override
		     public void onClick(DialogInterface dialogInf, int which) {
				try {
					Field field = dialogInf.getClass().getSuperclass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialogInf, true);
				} catch (Exception e) {
					e.printStackTrace();
				}			
		}});
		dialog.show();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1006 && resultCode == 1006) {
			ArrayList<String> choiceFile = new ArrayList<String>();
			choiceFile = data.getStringArrayListExtra("CHOICE_LIST");
			filepath = "";
			for (int i = 0; i < choiceFile.size(); i++) {
				filepath = choiceFile.get(i).split("#")[0];
				hashMap.get("text").setText((String) filepath.subSequence(
						filepath.lastIndexOf("/") + 1, filepath.length()));
			}
		}else if(requestCode == 1 && resultCode == -1){
			getDetailsFirst = true;
		}
		
	}
	
	private void initPopupWindow() {   
	     
	     if (arrowPopupWindow == null) {

	         arrowView = VWeChatApplication.getInstance().inflater.inflate(R.layout.list_popup,null);
	         popListView = (ListView)arrowView.findViewById(R.id.popListView);//获取引用
	         popListView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth / 4,RelativeLayout.LayoutParams.WRAP_CONTENT));//设置布局参数

	         arrowPopupWindow = new PopupWindow(ll_more, screenWidth / 4, RelativeLayout.LayoutParams.WRAP_CONTENT);//建立窗口
	         arrowPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_icon_dropdown_listbg));//设置背景图片
	         arrowPopupWindow.setOutsideTouchable(true);//设置可触摸的
	         arrowPopupWindow.setFocusable(true);//设置可聚焦的
	         arrowPopupWindow.setContentView(arrowView);//设置视图从哪来
	         
	     }
	     
	     if (popListAdapter == null) {

	         popListAdapter = new PopListAdapter(this,tabList);//获取表头下拉框适配器
	         popListView.setAdapter(popListAdapter);//为列表视图设置适配器

	     }
	     
	     popListAdapter.setSelectIndex(-1);
	     popListAdapter.notifyDataSetChanged();

	     popListView.setOnItemClickListener(this);
	     arrowPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
	         @Override
	         public void onDismiss() {
	         }
	     });
	     
	     if (!arrowPopupWindow.isShowing()) {
	         arrowPopupWindow.showAsDropDown(ll_more, 5, 10);
	     }
	     
	 }
	 
     @Override
	 public void onItemClick(AdapterView<?> parent, final View view, int position,long id) {

	     popListAdapter.setSelectIndex(position);
	     popListAdapter.notifyDataSetChanged();
	     
	     if (arrowPopupWindow != null) {
	         arrowPopupWindow.dismiss();
	     }
	     if (position == 0) {
				Intent intent = new Intent(MeetingDetailActivity.this,CreateMeettingActivity.class);
				intent.putExtra("meetingId", meetingId + "");
				intent.putExtra("meetingTheme", meetingNameStr);
				intent.putExtra("meetingAboutName", meetingReceiveName);
				intent.putExtra("meetingAboutToUserId", meetingReceiveID);
				intent.putExtra("meetingCreaterId", meetingCreaterID);
				intent.putExtra("meetingCreaterName", meetingCreaterName);
				intent.putExtra("remainFile", meetingFilename);
				intent.putExtra("meetingContent", meetingContent);
				intent.putExtra("meetingTime", meetingTime);
				startActivityForResult(intent,1);
	     }else if(1 == position){
			AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
			builder.setTitle("温馨提示");
			TextView text = new TextView(this);
			text.setText("   确定要删除本次会议吗");
			text.setTextColor(Color.BLACK);
			text.setTextSize(18);
			builder.setView(text);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialogInf, int which) {
					try {
						delMeeting();
					} catch (Exception e) {
						e.printStackTrace();
					}
	            } 
	        }).setNegativeButton("取消", null);
			builder.show();
	     }
     }
     
	  @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	      
	      if (keyCode == KeyEvent.KEYCODE_BACK && arrowPopupWindow != null) {
	          
	          arrowPopupWindow.dismiss();
	          
	      }
	      
	      return super.onKeyDown(keyCode, event);
	      
	  }
     
	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
	}
  
}
