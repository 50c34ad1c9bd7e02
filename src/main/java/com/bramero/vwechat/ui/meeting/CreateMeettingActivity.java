/*
 * Lets the user fill in a meeting form (title, content, participants, time, attachments) and then
 * either creates a new meeting or edits an existing one, depending on whether the starting intent
 * carries a meeting id. In edit mode, initData pre-fills the form and rebuilds the participant
 * list and the rows for attachments already uploaded; the participant and file pickers report back
 * through onActivityResult. Participants are held in senderPhoneList as "name#number#id#avatar"
 * entries and flattened into nameStr and phoneStr, while server attachments sit in attachMap1 and
 * newly picked local files in attachMap2, both keyed by their row view id. On send, new files are
 * zipped and posted with the form fields on a background task, and the JSON "result" field decides
 * whether the screen closes.
 */
package com.bramero.vwechat.ui.meeting;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.address.selector.AddressMainSelectorActivity;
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
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.view.MyDateTimePickerDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateMeettingActivity extends BaseActivity implements View.OnClickListener {
	LinearLayout backBtn;
	private LinearLayout attachlayout;
	private LinearLayout creatMeetingLayout;
	private Button fujianBtn;
	private Button createBtn;
	private ImageButton manAddBtn;
	private LinearLayout manLayout;
	private TextView manTV;
	private ImageButton timeBtn;
	private LinearLayout timeLayout;
	private TextView timeTV;
	private EditText meettingTitleET;
	private EditText meettingcontentET;
	/**
	 * Scratch holder for the path of the attachment row being built; it is reset to "" once the
	 * row is registered, so it carries nothing from one row to the next.
	 */
	private String filepath;
	/**
	 * Semicolon-separated server attachment entries still kept in edit mode, each entry
	 * comma-separated with the display name at index 1; deleting a row moves its entry from here
	 * into deleteFile, and both strings are sent by updateMeeting.
	 */
	private String remainFile = "";
	private String deleteFile = "";
	private String[] remainFileStr;
	private String meetingId;
	private WeixinService mWeixinService;
	/**
	 * Participant entries shaped "name#number#..." with the name at index 0 and the number at
	 * index 1; this list is handed to the selector and replaced by what it returns.
	 */
	ArrayList<String> senderPhoneList = new ArrayList<String>();
	/**
	 * Row id (as a string) to server attachment entry; attachMap2 maps row id to a local file
	 * path, and the two sizes together are held to at most 5 attachments.
	 */
	Map<String, String> attachMap1 = new HashMap<String, String>();
	Map<String,String> attachMap2 = new HashMap<String, String>();
	/**
	 * Single counter shared by both maps, so every attachment row, old or new, gets a distinct
	 * view id that its click handler uses to find its map entry.
	 */
	private int layoutId = 0;
	private File mZipFile;
	/**
	 * Loading dialog reused by both upload tasks and by the file-pick result handler; each use
	 * creates a new instance before showing it.
	 */
	LoadingDialog dlg;
	LoadingDialog dlg1;
	/**
	 * Comma-joined participant names and numbers, rebuilt from senderPhoneList; phoneStr is sent
	 * as aboutId in both requests.
	 */
	StringBuilder nameStr = new StringBuilder();
	StringBuilder phoneStr = new StringBuilder();
	ACache mCache;
	/**
	 * account is read from the cache key "userName" in initData, and userName is the member name
	 * looked up from that account.
	 */
	String account,userName;
	@Override
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newmeetting_create); 
		initView();
		initData();
		initListen();
	}
	private void initView(){
		mCache = ACache.get(this);
		backBtn = (LinearLayout) findViewById(R.id.back_btn);
		fujianBtn = (Button) findViewById(R.id.fujian_btn);
		createBtn = (Button) findViewById(R.id.send_btn);
		manAddBtn = (ImageButton) findViewById(R.id.meetting_man_add_imagebtn);
		manTV = (TextView) findViewById(R.id.meetting_man_tv);
		manLayout = (LinearLayout) findViewById(R.id.ll_new_task_people);
		timeBtn = (ImageButton) findViewById(R.id.meetting_time_add_imagebtn);
		timeLayout = (LinearLayout) findViewById(R.id.ll_new_task_date); 
		timeTV = (TextView) findViewById(R.id.meetting_time_tv);
		meettingTitleET = (EditText) findViewById(R.id.meetting_title_et);
		meettingcontentET = (EditText) findViewById(R.id.meetting_content_et);
		
		creatMeetingLayout = (LinearLayout) findViewById(R.id.creatMeeting_layout);
		attachlayout = (LinearLayout) findViewById(R.id.attachlist_layout);
	}
	private void initData() {
		mWeixinService = new WeixinService();
		// The display name is looked up from the cached account so the current user can later be
		// removed from the participant names.
		account = mCache.getAsString("userName");
		userName = mWeixinService.getWeixinMenberNameByNum(account,this);
		meetingId = getIntent().getStringExtra("meetingId");
		// Edit mode applies only when meetingId is non-null, non-empty and not the literal text
		// "null"; otherwise the form stays blank and the button keeps its create label.
		if(meetingId != null && !"".equals(meetingId) && !"null".equals(meetingId)){
			// The button text is also the mode flag: onClick compares it with "提交" to choose
			// updateMeeting over myInitData.
			createBtn.setText("提交");
			meettingTitleET.setText(getIntent().getStringExtra("meetingTheme"));
			// In edit mode the title is made non-focusable, so it is shown but cannot be typed
			// into.
			meettingTitleET.setFocusable(false);
			meettingcontentET.setText(getIntent().getStringExtra("meetingContent"));
			String meetingAboutName = getIntent().getStringExtra("meetingAboutName");
			String meetingAboutToUserId = getIntent().getStringExtra("meetingAboutToUserId");
			// Drops the current user from the end of both lists; for example, names "Ann,Bob,Me"
			// with userName "Me" become "Ann,Bob". If the user is the only entry there is no
			// leading comma, so nothing is removed.
			if(meetingAboutName.endsWith(userName)){
				meetingAboutName =  meetingAboutName.replace(","+userName, "");
			}
			if(meetingAboutToUserId.endsWith(account)){
				meetingAboutToUserId = meetingAboutToUserId.replace(","+account, "");
			}
			manTV.setText(meetingAboutName);
			timeTV.setText(getIntent().getStringExtra("meetingTime"));
			// Names and numbers are split in parallel and paired by index, so the name list must
			// have at least as many items as the number list.
			String[] recivers = meetingAboutToUserId.split(",");
			String[] reciverNames = meetingAboutName.split(",");
			for(int i=0; i<recivers.length; i++){
				// Builds "name#number#id#avatar" from the local address lookup; if there is no
				// match the entry becomes "name#number##", which keeps the number at index 1 for
				// the loop below.
				String reciver = reciverNames[i] + "#";
				ArrayList<WeixinInfo> list = (ArrayList<WeixinInfo>) mWeixinService.getWeixinAdressByNum(recivers[i],this);
				if(list.size() > 0){
					String imageUrl = list.get(0).getAvatar();
					reciver +=recivers[i]+"#"+list.get(0).getId() + "#" + imageUrl ;
				}else{
					reciver +=recivers[i]+"#"+"#";
				}
				senderPhoneList.add(reciver);
			}
			// Flattens the entries; for example, "Ann#1001#..." and "Bob#1002#..." give nameStr
			// "Ann,Bob" and phoneStr "1001,1002", with no trailing comma because the last item is
			// appended bare.
			phoneStr.setLength(0);
			nameStr.setLength(0);
			for (int i = 0; i < senderPhoneList.size(); i++) {
				if(i == senderPhoneList.size()-1){
					nameStr.append(senderPhoneList.get(i).split("#")[0]);
					phoneStr.append(senderPhoneList.get(i).split("#")[1]);
				}else{
					nameStr.append(senderPhoneList.get(i).split("#")[0] + ",");
					phoneStr.append(senderPhoneList.get(i).split("#")[1] + ",");
				}
			}
		
			//已上传的附件
			remainFile = getIntent().getStringExtra("remainFile");
			// Each ';'-separated entry must contain a comma, since only the part at index 1 is
			// shown as the row label.
			if(!"".equals(remainFile)  && remainFile != null && !"null".equals(remainFile)){
				remainFileStr = remainFile.split(";");
				for(int i=0;i<remainFileStr.length;i++){
					ImageView imageView = new ImageView(this);
					imageView.setBackgroundResource(R.drawable.detail_attacted);
					LinearLayout.LayoutParams layoutParamsTV = new 
							LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					layoutParamsTV.setMargins(0, 0, 10, 0);
					layoutParamsTV.gravity= Gravity.CENTER_VERTICAL;
					imageView.setLayoutParams(layoutParamsTV);
					TextView textView = new TextView(this);
					filepath = remainFileStr[i];
					textView.setText(filepath.split(",")[1]);
					textView.setTextColor(getResources().getColor(R.color.black));
					textView.layout(3,1,3,1);
					textView.setTextSize(17);
					textView.setGravity(Gravity.CENTER_VERTICAL);
					LinearLayout layout = new LinearLayout(this);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
					layoutParams.setMargins(20, 3, 20, 3);
					layoutParams.gravity = Gravity.CENTER_VERTICAL;
					layout.setLayoutParams(layoutParams);
					layout.addView(imageView);
					layout.addView(textView);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					// The row id equals the map key, so v.getId() in the click handler recovers
					// this entry.
					layout.setId(layoutId);
					attachMap1.put(layoutId+"", filepath);
					layoutId = layoutId+1;
					filepath = "";
					
					layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							final AlertDialog.Builder builder1 = new MyAlertDialog.Builder(CreateMeettingActivity.this);
							final int id = v.getId();
							// The dialog is built only while the entry is still in attachMap1.
							if(attachMap1.get(id+"")!=null || "".equals(attachMap1.get(id+""))){
							builder1.setMessage("附件名称：" +attachMap1.get(id+"").split(",")[1]);
							builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							});
							builder1.setNegativeButton("删除附件", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									builder1.setMessage("");
									// Removes the entry from remainFile in whichever form leaves
									// no stray separator: preceded by ';' when it is not first,
									// followed by ';' when it is first of several, or bare when it
									// is the only one. For example, removing "b" from "a;b;c"
									// gives "a;c". The entry is then appended to deleteFile,
									// joined by ';'.
									if(remainFile.contains(";"+attachMap1.get(id+""))){
										remainFile = remainFile.replace(";"+attachMap1.get(id+""), "");
										if(deleteFile.equals("")){
											deleteFile = attachMap1.get(id+"");
										}else{
											deleteFile += ";"+attachMap1.get(id+"");
										}
									}else if(remainFile.contains(attachMap1.get(id+"")+";")){
										remainFile = remainFile.replace(attachMap1.get(id+"")+";", "");
										if(deleteFile.equals("")){
											deleteFile = attachMap1.get(id+"");
										}else{
											deleteFile += ";"+attachMap1.get(id+"");
										}
									}else if(remainFile.contains(attachMap1.get(id+""))){
										remainFile = remainFile.replace(attachMap1.get(id+""), "");
										if(deleteFile.equals("")){
											deleteFile = attachMap1.get(id+"");
										}else{
											deleteFile += ";"+attachMap1.get(id+"");
										}
									}
									// Dropping the key frees a slot under the 5-attachment cap;
									// the row is only hidden, not removed from attachlayout.
									attachMap1.remove(id+"");
									v.setVisibility(View.GONE);
								}
							});
							AlertDialog alert1 = builder1.create();
							alert1.show();
							}
						}
					});
					attachlayout.addView(layout);
				}
			}
		}
		
	}
	private void initListen() {
		backBtn.setOnClickListener(this);
		timeLayout.setOnClickListener(this);
		fujianBtn.setOnClickListener(this);
		manAddBtn.setOnClickListener(this);
		manLayout.setOnClickListener(this);
		createBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_btn:
			finish();
			break;
		case R.id.send_btn://发送
			// Checks title, participants, time and content in that order; the first empty field
			// shows a toast and nothing is sent.
			if("".equals(meettingTitleET.getText().toString().trim())){
				Toast.makeText(this, "会议标题不能为空", Toast.LENGTH_SHORT).show();
			}else if("".equals(manTV.getText().toString().trim())){
				Toast.makeText(this, "参与人不能为空", Toast.LENGTH_SHORT).show();
			}else if("".equals(timeTV.getText().toString().trim())){
				Toast.makeText(this, "开会时间不能为空", Toast.LENGTH_SHORT).show();
			}else if("".equals(meettingcontentET.getText().toString().trim())){
				Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
			}else{
				if(createBtn.getText().equals("提交")){
					updateMeeting();
				}else{//会议发起	
					myInitData();
				}
			}
			
			break;
		case R.id.ll_new_task_people://参与人
			// The dialog shows the current names; choosing to clear empties both the label and
			// senderPhoneList, so the next selector opens with no one chosen and sending is
			// blocked until participants are picked again.
			if(!"".equals(manTV.getText().toString())){
				final AlertDialog.Builder builder = new MyAlertDialog.Builder(CreateMeettingActivity.this);
				builder.setMessage(manTV.getText().toString());
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				builder.setNegativeButton("清除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						builder.setMessage("");
						manTV.setText("");
						senderPhoneList.clear();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}else{
				Toast.makeText( this,  "请选择会议参与人", Toast.LENGTH_SHORT).show();
			}
			break; 
		case R.id.meetting_man_add_imagebtn://添加参与人
			Intent addIntent = new Intent(CreateMeettingActivity.this,
					AddressMainSelectorActivity.class);
			// The current selection is passed so the selector can start from it; its answer comes
			// back to onActivityResult under request code 123.
			addIntent.putStringArrayListExtra("sendName", senderPhoneList);
			addIntent.putExtra("type", 2);
			addIntent.putExtra("initCount", 1);
			startActivityForResult(addIntent, 123);
			
			break;
		case R.id.ll_new_task_date://选择开会时间
			new MyDateTimePickerDialog(this, new MyDateTimePickerDialog.OnDateTimeSetListener() {

				@Override
				public void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hour, int minute) {
					String minuteStr;
					if(10>minute){
						minuteStr = "0"+minute;
					}else{
						minuteStr = "" + minute;
					}
					String hourStr;
					if(10>hour){
						hourStr = "0"+hour;
					}else{
						hourStr = ""+hour;
					}
					String dayStr;
					if(10>dayOfMonth){
						dayStr = "0"+dayOfMonth;
					}else{
						dayStr = "" + dayOfMonth;
					}
					String monthStr;
					if(10>monthOfYear){
						monthStr = "0"+monthOfYear ;
					}else{
						monthStr = "" + monthOfYear;
					}
					timeTV.setText(year+"-"+monthStr+"-"+dayStr+" "+hourStr+":"+minuteStr +":00");
				}
			}).show();
			break;
		case R.id.fujian_btn:
			// The cap counts existing and new attachments together, and the picker is told how
			// many slots are left; for example, 2 server files and 1 new file give MAX_COUNT 2.
			if(5>attachMap1.size()+attachMap2.size()){
				Intent intent = new Intent(this, FileSelectActivity.class);
				intent.putExtra("MAX_COUNT", 5 - (attachMap1.size()+attachMap2.size()));
				intent.putExtra("RESULT_CODE", 5001);//指定requestCode与结果匹配
				intent.putExtra("BUTTON_STR", "确定");//按钮显示文字
				startActivityForResult(intent, 5001);
			}else{
				Toast.makeText(CreateMeettingActivity.this, "最多只能上传5个附件", 100).show();
			}
			
			break;
		default:
			break;
		}
	}

	
	//会议详情编辑提交功能
		private void updateMeeting() {
			// The loading dialog is shown here and dismissed in onPostExecute, which runs on the
			// UI thread after the background post finishes.
			dlg = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
			dlg.show();
			new AsyncTask<Void, Integer, String>() {

				@Override
				protected String doInBackground(Void... params) {
					// The edit request identifies the meeting by pk_meeting, takes participant
					// names from the label, and carries remainFile and deleteFile so the server
					// knows which earlier attachments to keep or drop.
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("userId", account);
					param.put("pk_meeting", meetingId);
					param.put("meetingTheme", meettingTitleET.getText().toString());
					param.put("meetingContent", meettingcontentET.getText().toString());
					param.put("meetingTime", timeTV.getText().toString());
					param.put("aboutId", phoneStr.toString());
					param.put("aboutUsername", manTV.getText().toString());
					param.put("remainFile", remainFile);
					param.put("deleteFile", deleteFile);
					ArrayList<File> zipFiles = new ArrayList<File>();
					List<String> attachPathList = new ArrayList<String>();
					attachPathList.addAll(attachMap2.values());
					String zipPath = "";
					// Only newly picked local files are zipped. When there are none, zipPath stays
					// "" and is passed to postWithFile as is. The zip is named after the current
					// time in milliseconds, and the folder is created with mkdir, which makes only
					// the last level of the path.
					if(attachPathList.size()>0){
						String zipName = Calendar.getInstance().getTimeInMillis()+".zip";
						File mDirectory = new File(Constant.filePath()+"MeetingFile/");
						if(!mDirectory.exists()){
							mDirectory.mkdir();
						}
						
						zipPath = Constant.filePath()+"MeetingFile"+File.separator+zipName;
						mZipFile = new File(zipPath);
						for(int i=0;i<attachPathList.size();i++){
							File f = new File(attachPathList.get(i));
							zipFiles.add(f);
						}
						// A zip failure is only printed; the request is still sent with the same
						// zipPath.
						try {
							ZipUtils.zipFiles(zipFiles, mZipFile);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					String content = URLClientUtil.postWithFile(param, zipPath, "meetingFile", URLConnect.getFileUrl(getApplicationContext())+"meeting.do?act=editMeeting");
					return content;
				}

				@Override
				protected void onPostExecute(String result) {
					// The dialog is dismissed before anything else so that it also closes on error
					// paths; the result is handled only when detect() on this activity returns
					// true.
					dlg.dismiss();
					try {
						if (detect(CreateMeettingActivity.this)) {
							// A null or empty body is reported as a connection problem; a non-JSON
							// body throws JSONException, which is only printed.
							if(result!=null && !"".equals(result)){
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.getString("result").equals("200")) {
									UIHelper.ToastMessage(CreateMeettingActivity.this, "提交成功");
									// RESULT_OK is returned to the caller only on the edit path;
									// myInitData finishes without setting a result.
									setResult(RESULT_OK);
									finish();
								}else {
									UIHelper.ToastMessage(CreateMeettingActivity.this, jsonObject.getString("resultMsg"));
								}
							}else{
								UIHelper.ToastMessage(CreateMeettingActivity.this, "连接异常，请检查网络！");   
							}
						} 
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}.execute();
		}
		
		//发起会议的方法（参数与附件一并上传）
		private void myInitData() {
			dlg = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
			dlg.show();
			new AsyncTask<Void, Integer, String>() {
				@Override
				protected String doInBackground(Void... params) {
					HashMap<String, String> param = new HashMap<String, String>();
					param.put("userId", account);
					param.put("username", userName);
					param.put("meetingTheme", meettingTitleET.getText().toString());
					param.put("meetingContent", meettingcontentET.getText().toString());
					param.put("meetingTime", timeTV.getText().toString());
					param.put("meetingType", "1");
					param.put("aboutId", phoneStr.toString());
					param.put("aboutUsername", nameStr.toString());
					ArrayList<File> zipFiles = new ArrayList<File>();
					List<String> attachPathList = new ArrayList<String>();
					attachPathList.addAll(attachMap2.values());
					String zipPath = "";
					if(attachPathList.size()>0){
						String zipName = Calendar.getInstance().getTimeInMillis()+".zip";
						File mDirectory = new File(Constant.filePath()+"MeetingFile/");
						if(!mDirectory.exists()){
							mDirectory.mkdir();
						}
						
						zipPath = Constant.filePath()+"MeetingFile"+File.separator+zipName;
						mZipFile = new File(zipPath);
						for(int i=0;i<attachPathList.size();i++){
							File f = new File(attachPathList.get(i));
							zipFiles.add(f);
						}
						try {
							ZipUtils.zipFiles(zipFiles, mZipFile);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					String content = URLClientUtil.postWithFile(param, zipPath, "meetingFile", URLConnect.getFileUrl(getApplicationContext())+"meeting.do?act=appendMeeting");
					return content;
				}

				@Override
				protected void onPostExecute(String result) {
					dlg.dismiss();
					try {
						if (detect(CreateMeettingActivity.this)) {
							if(result!=null && !"".equals(result)){
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.getString("result").equals("200")) {
									UIHelper.ToastMessage(CreateMeettingActivity.this, "创建成功");
									finish();
								}else {
									UIHelper.ToastMessage(CreateMeettingActivity.this, jsonObject.getString("resultMsg"));
								}
							}else{
								UIHelper.ToastMessage(CreateMeettingActivity.this, "连接异常，请检查网络！");   
							}
						} 
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}.execute();
		}
		

		
		/**
		 * Single-file picker built on OpenFileDialog. It rejects files over 5242880 bytes (5 MB),
		 * empty files and paths already in attachMap2, and otherwise adds a row to attachMap2; the
		 * extension list and the type map are passed as the picker's filter.
		 */
		void createDialog(){
			Dialog dialog = OpenFileDialog
			.createDialog(
					this,
					"选择文件",
					new CallbackBundle() {
					
					@Override
					public void onBundleResult(Bundle bundle) {
						// The cap is checked again here because the dialog can return after other
						// attachments were added.
						if(5>attachMap1.size()+attachMap2.size()){
								if(5242880L<bundle.getLong("length")){
									Toast.makeText(CreateMeettingActivity.this, "附件不能大于5M,请重新选择", 200).show();
								}else if(0L==bundle.getLong("length")){
									Toast.makeText(CreateMeettingActivity.this, "不能上传空文件，请重新选择", 200).show();
								}else if(attachMap2.values().contains(bundle.getString("path"))){
									Toast.makeText(CreateMeettingActivity.this, "文件已存在", 200).show();
								}else{
								ImageView imageView = new ImageView(CreateMeettingActivity.this);
								imageView.setBackgroundResource(R.drawable.detail_attacted);
								TextView textView = new TextView(CreateMeettingActivity.this);
								filepath = bundle.getString("path");
								// Shows only the part after the last '/', so
								// "/sdcard/docs/report.pdf" is shown as "report.pdf".
								textView.setText(filepath.subSequence(filepath.lastIndexOf("/")+1,filepath.length()));
								textView.setTextColor(getResources().getColor(R.color.black));
								textView.layout(3,1,3,1);
								textView.setTextSize(17);
								textView.setGravity(Gravity.CENTER_VERTICAL);
								LinearLayout layout = new LinearLayout(CreateMeettingActivity.this);
								LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
								layoutParams.setMargins(20, 3, 20, 3);
								layoutParams.gravity = Gravity.CENTER_VERTICAL;
								layout.setLayoutParams(layoutParams);
								layout.addView(imageView);
								layout.addView(textView);
								layout.setOrientation(LinearLayout.HORIZONTAL);
								layout.setId(layoutId);
								attachMap2.put(layoutId+"", filepath);
								layoutId = layoutId+1;
								filepath = "";
								layout.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(final View v) {
										final AlertDialog.Builder builder1 = new MyAlertDialog.Builder(CreateMeettingActivity.this);
										final int id = v.getId();
										if(attachMap2.get(id+"")!=null || "".equals(attachMap2.get(id+""))){
										builder1.setMessage("附件路径：" +attachMap2.get(id+""));
										builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										});
										builder1.setNegativeButton("删除附件", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												builder1.setMessage("");
												// New local files have nothing recorded on the
												// server, so deleting one only removes it from
												// attachMap2 and hides the row.
												attachMap2.remove(id+"");
												v.setVisibility(View.GONE);
											}
										});
										AlertDialog alert1 = builder1.create();
										alert1.show();
										}
									}
								});
								attachlayout.addView(layout);
							}
						}else{
							Toast.makeText(CreateMeettingActivity.this, "最多只能上传5个附件", 100).show();
						}
					}
				},
			".wav;.mp3;.txt;.doc;.docx;.apk;.jpg;.xls;.ppt;.pdf;.png;.zip;.mp4;.avi;.3gp;.JPEG;",FileUtil.fileTypeMap());
		dialog.show();
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Selector result: senderPhoneList is replaced by the returned entries, then nameStr,
			// phoneStr and the label are rebuilt from it.
			if (requestCode == 123) {
				if (resultCode == 4) {
					List<String> sendNames = data.getStringArrayListExtra("sendNames");
					senderPhoneList.clear();
					// An entry whose number field (index 1) equals the logged-in account is
					// removed, so the creator is not listed among the participants.
					for (int i = 0; i < sendNames.size(); i++) {
							if(account.equals(sendNames.get(i).split("#")[1])){
								sendNames.remove(i);
							}
					}
					senderPhoneList.addAll(sendNames);
					phoneStr.setLength(0);
					nameStr.setLength(0);
					for (int i = 0; i < senderPhoneList.size(); i++) {
						if(i == senderPhoneList.size()-1){
							nameStr.append(senderPhoneList.get(i).split("#")[0]);
							phoneStr.append(senderPhoneList.get(i).split("#")[1]);
						}else{
							nameStr.append(senderPhoneList.get(i).split("#")[0] + ",");
							phoneStr.append(senderPhoneList.get(i).split("#")[1] + ",");
						}
					}
					// An empty nameStr clears the label, which later makes the send validation
					// reject the form.
					if(nameStr.length()==0){
						manTV.setText("");
					}else{
						manTV.setText(nameStr);
					}
				}
			}else if(requestCode == 5001 && resultCode == 5001){
				dlg = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
				dlg.show();
				ArrayList<String> choiceFile = new ArrayList<>();
				choiceFile = data.getStringArrayListExtra("CHOICE_LIST");
				for(int i=0;i<choiceFile.size();i++){
					// A path already in attachMap2 is skipped with a toast naming the file;
					// attachMap1 is not checked, since its entries are server records rather than
					// local paths.
					if(attachMap2.values().contains(choiceFile.get(i).split("#")[0])){
						CharSequence fileName = choiceFile.get(i).split("#")[0].subSequence(choiceFile.get(i).split("#")[0].lastIndexOf("/")+1,choiceFile.get(i).split("#")[0].length());
						Toast.makeText(CreateMeettingActivity.this, "'"+fileName+"'已存在", 200).show();
					}else{
						ImageView imageView = new ImageView(CreateMeettingActivity.this);
						imageView.setBackgroundResource(R.drawable.detail_attacted);
						LinearLayout.LayoutParams layoutParamsTV = new 
								LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						layoutParamsTV.setMargins(0, 0, 10, 0);
						layoutParamsTV.gravity= Gravity.CENTER_VERTICAL;
						imageView.setLayoutParams(layoutParamsTV);
						TextView textView = new TextView(CreateMeettingActivity.this);
						filepath = choiceFile.get(i).split("#")[0];
						CharSequence fileName = filepath.subSequence(filepath.lastIndexOf("/")+1, filepath.length());
						textView.setText(fileName);
						textView.setTextColor(getResources().getColor(R.color.black));
						textView.layout(3,1,3,1);
						textView.setTextSize(17);
						LinearLayout layout = new LinearLayout(CreateMeettingActivity.this);
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						layoutParams.setMargins(20, 6, 20, 3);
						layout.setLayoutParams(layoutParams);
						layout.addView(imageView);
						layout.addView(textView);
						layout.setOrientation(LinearLayout.HORIZONTAL);
						layout.setId(layoutId);
						attachMap2.put(layoutId+"", filepath);
						layoutId = layoutId+1;
						filepath = "";
						layout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(final View v){
								final AlertDialog.Builder builder1 = new MyAlertDialog.Builder(CreateMeettingActivity.this);
								final int id = v.getId();
								if(attachMap2.get(id+"")!=null || "".equals(attachMap2.get(id+""))){
								builder1.setMessage("附件路径：" +attachMap2.get(id+""));
								builder1.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								});
								builder1.setNegativeButton("删除附件", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										builder1.setMessage("");
										attachMap2.remove(id+"");
										v.setVisibility(View.GONE);
									}
								});
								AlertDialog alert1 = builder1.create();
								alert1.show();
								}
							}
						});
						attachlayout.addView(layout);
					}
				}
				// The loading dialog wraps a synchronous loop on the UI thread and is dismissed
				// once every chosen file has been handled.
				dlg.dismiss();
		}
		}
		
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Only the first back-key event, not auto-repeats, is handled; it finishes the screen
			// at once and discards the form without asking.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				finish();
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
}
