/*
 * Shows a meeting's attachments in a list and lets the user delete them one at a time. onCreate
 * makes sure the local attachment folder exists, reads the meeting id and starts
 * GetMeetingInfoTask. That task parses the server's "attach" string into attachList, which
 * MyAttachAdapter then renders. Each row's delete button stores its row index as a tag and asks
 * for confirmation. On confirmation, myInitData sends a removal request and, on success, removes
 * that index from attachList and refreshes the adapter. onActivityResult checks picked file paths
 * against the current attachment names.
 */
package com.bramero.vwechat.ui.meeting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.meeting.util.MeetingAttachInfo;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URLConnect;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowAttachDelActivity extends BaseActivity{
	private String meetingId, createrId;
	Button right_btn;
	TextView title, delBtn;
	/**
	 * Shared by the fetch task, the adapter and the delete task; every row position and view tag
	 * indexes into this list.
	 */
	ArrayList<MeetingAttachInfo> attachList = new ArrayList<MeetingAttachInfo>();
	/**
	 * Kept alongside attachList: incremented for each parsed entry and decremented on each
	 * successful delete.
	 */
	private int attachCount = 0;
	ListView attach_list;
	LinearLayout attach_none_layout;
	LayoutInflater layoutInflater;
	LoadingDialog dlg;
	private ACache mCache;
	private String userAccount;
	private File MeetingAttachDirectory;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_attach);
		layoutInflater = LayoutInflater.from(this);
		// File.mkdir creates only this last folder, so Constant.filePath() must already exist for
		// the creation to succeed.
		MeetingAttachDirectory = new File(Constant.filePath() + "MeetingAttach/");
		if(!MeetingAttachDirectory.exists()){
			MeetingAttachDirectory.mkdir();
		}
	
		// Created before any result can arrive, so onActivityResult can set the chosen file name
		// on it.
		text= new TextView(this);
		initView();
		// Must follow initView: the task started here uses meetingId and the list and placeholder
		// views found there.
		initDate();
		initEvent();
	}

	private void initView(){
		// Sent as the "meetingId" parameter in both the detail request and the remove request.
		meetingId = getIntent().getStringExtra("meetId");
		attach_list = (ListView) findViewById(R.id.attach_list);
		right_btn = (Button) findViewById(R.id.a_topbar_right_btn);
		attach_none_layout = (LinearLayout) findViewById(R.id.attach_none_layout);
	}
	
	private void initDate(){
		mCache = ACache.get(this);
		userAccount = mCache.getAsString("userName");
		createrId = getIntent().getStringExtra("meetingCreaterId");
		showLoadingDialog();
		right_btn.setVisibility(View.GONE);
		// Both branches of the task's onPostExecute dismiss the loading dialog shown just above,
		// except when detect returns false.
		new GetMeetingInfoTask().execute();
	}

	private void initEvent(){
		findViewById(R.id.a_topbar_left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Posts meetingId to getMeetingDetail and hands the raw response text to onPostExecute.
	 */
	class GetMeetingInfoTask extends AsyncTask<Void, Integer, String> {
		@Override
		protected String doInBackground(Void... params) {
			String content = "";
			HashMap<String, String> param;
			param = new HashMap<String, String>();
			param.put("meetingId", meetingId);
			content = URLClientUtil.AccessWeb(param, URLConnect.getUrl(getApplicationContext()) + "meeting.do?act=getMeetingDetail");
			return content;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!detect(ShowAttachDelActivity.this))
				return;
			if(result!=null&&!"".equals(result)){
				try {
					// Clears the list first so a repeated fetch replaces the old entries instead
					// of appending to them.
					attachList.clear();
					attachCount = 0;
					JSONObject dataJason = new JSONObject(result)
							.getJSONObject("resultData");
					String attach = dataJason.getString("attach");
					// An empty string and the literal text "null" both mean no attachments, which
					// leads to the empty placeholder below.
					if(!"".equals(attach)&&!"null".equals(attach)){
						// entries are separated by ';', each entry is "url,name"
						for (int i = 0; i < attach.split(";").length; i++) {
							MeetingAttachInfo info = new MeetingAttachInfo();
							// For example, "u1,A.doc;u2,B.pdf" yields two entries: A.doc at u1 and
							// B.pdf at u2.
							String attachTitle = attach.split(";")[i].split(",")[1];
							String attachUrl = attach.split(";")[i].split(",")[0];
							// The adapter compares against this exact flag value to hide the row's
							// flag label.
							info.setMeetingFlag("不需要标题");
							info.setMeetingAttachName(attachTitle);
							info.setMeetingAttachUrl(attachUrl);
							// Marks the entry as downloaded when a file with the same name is
							// already in the local attachment folder.
							File file = new File(MeetingAttachDirectory.getAbsolutePath()+File.separator + attachTitle);
							if (file.exists()){
								info.setExist(true);
							}else {
								info.setExist(false);
							}
							attachList.add(info);
							attachCount++;
						}
					}
					if (attachList.size() == 0) {
						attach_list.setVisibility(View.GONE);
						attach_none_layout.setVisibility(View.VISIBLE);
					} else {
						attach_list.setVisibility(View.VISIBLE);
						attach_none_layout.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This also runs after a JSONException, so the list shows whichever entries were
				// added before parsing failed.
				mAdapter = new MyAttachAdapter();
				attach_list.setAdapter(mAdapter);
				dismissLoadingDialog();
			}else {
				Toast.makeText(ShowAttachDelActivity.this, "获取会议信息失败", Toast.LENGTH_SHORT).show();
				dismissLoadingDialog();
			}
		}

	}

	/**
	 * Reads attachList directly with no copy, so any change to the list needs notifyDataSetChanged
	 * to appear.
	 */
	class MyAttachAdapter extends BaseAdapter {
		TextView title = null;
		TextView delBtn = null;

		public MyAttachAdapter() {}
		
		@Override
		public int getCount() {
			return attachList.size();
		}

		@Override
		public Object getItem(int position) {
			return attachList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Inflates a row and caches its child views only when no recycled view is offered;
			// recycled rows reuse the holder stored in the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.meeting_attach_item, null);
				viewHolder.attachLayout = (LinearLayout) convertView.findViewById(R.id.attach_layout);
				viewHolder.attachFlag = (TextView) convertView.findViewById(R.id.attach_flag);
				viewHolder.titleTv = (TextView) convertView.findViewById(R.id.attach_title);
				viewHolder.actionTv = (TextView) convertView.findViewById(R.id.attach_del_btn);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if("不需要标题".equals(attachList.get(position).getMeetingFlag())){
				viewHolder.attachFlag.setVisibility(View.GONE);
			}else {
				viewHolder.attachFlag.setText(attachList.get(position).getMeetingFlag()+":");
			}
			viewHolder.titleTv.setText(attachList.get(position).getMeetingAttachName());
				viewHolder.actionTv.setText("删除");
				// The tag is set again on every bind, so a recycled button always holds the index
				// of the row it currently shows.
				viewHolder.actionTv.setTag(position);
				viewHolders.add(viewHolder);
				viewHolder.actionTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// Only the positive button triggers removal; the negative button just
						// closes the dialog.
						AlertDialog.Builder dialog = new MyAlertDialog.Builder(ShowAttachDelActivity.this);  
						dialog.setTitle("温馨提示");
						final TextView textView = new TextView(ShowAttachDelActivity.this);
						textView.setText("   是否确认删除附件");
						textView.setTextColor(Color.BLACK);
						textView.setTextSize(18);
						dialog.setView(textView); 
						dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// Reads the index from the tag when the user confirms, not
										// when the dialog was built.
										final int position = (int) v.getTag();
										try {
											myInitData(attachList.get(position).getMeetingAttachUrl(), position);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).setNegativeButton("取消", null);
						dialog.show();
					}
				});
			return convertView;
		}
	}
	
	/**
	 * Caches a row's child views so getView avoids a findViewById lookup on each bind.
	 */
	class ViewHolder{
		public LinearLayout attachLayout;
		public TextView actionTv;
		public TextView attachFlag;
		public TextView titleTv;
	}
	private List<ViewHolder> viewHolders = new ArrayList<ViewHolder>();
	private MyAttachAdapter mAdapter;
	private TextView text;
	private String upFilePath;
	
	/**
	 * Posts meetingId and attachPath to removeAttach on the file server base URL. For example,
	 * with rows [A, B, C], deleting position 1 leaves [A, C], and the refresh re-tags C's button
	 * as 1.
	 */
	private void myInitData(String attachPath,final int pos) {
		dlg = new LoadingDialog(ShowAttachDelActivity.this, R.style.dialogNeed, "请稍候...");
		dlg.show();
		AsyncTask<Void, Integer, String> task = new AsyncTask<Void, Integer, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String content = "";
				HashMap<String, String> param;
				param = new HashMap<String, String>();
				param.put("meetingId", meetingId);
				param.put("attachPath", attachPath);
				content = URLClientUtil.AccessWeb(param,URLConnect.getFileUrl(getApplicationContext()) + "meeting.do?act=removeAttach");
				return content;
			}

			@Override
			protected void onPostExecute(String result) {
				// Dismissed before the detect check, so the waiting dialog closes even if the
				// method returns early.
				dlg.dismiss();
				try {
					if (!detect(ShowAttachDelActivity.this))
						return;
					if(result==null||"".equals(result)){
						String sendType = "连接异常，请检查网络！";
						UIHelper.ToastMessage(ShowAttachDelActivity.this, sendType);
					}else {
						JSONObject jsonObject = new JSONObject(result);
						// The result code is compared as the string "200"; any other value shows
						// the server's resultMsg instead.
						if (jsonObject.getString("result").equals("200")) {
							UIHelper.ToastMessage(ShowAttachDelActivity.this, "已删除");
							// Removes by the index captured when the user confirmed, assuming the
							// list has not changed since.
							attachList.remove(pos);
							attachCount--;
							mAdapter.notifyDataSetChanged();
							if (attachList.size() == 0) {
								attach_list.setVisibility(View.GONE);
								attach_none_layout.setVisibility(View.VISIBLE);
							} else {
								attach_list.setVisibility(View.VISIBLE);
								attach_none_layout.setVisibility(View.GONE);
							}
						} else {
							UIHelper.ToastMessage(ShowAttachDelActivity.this, jsonObject.getString("resultMsg"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		task.execute();
	}
	
	/**
	 * Returns true when an entry whose flag is not "会议纪要" has exactly this name. Entries from the
	 * fetch carry the hide-label flag, so every one of them is compared.
	 */
	private Boolean CompareFilename(String Filename){
		boolean flag = false;
		for(int i=0;i<attachList.size();i++){
			if(!attachList.get(i).getMeetingFlag().equals("会议纪要")){
				if(attachList.get(i).getMeetingAttachName().equals(Filename)){
					flag = true;
					break;
				}
			}
		}
		return flag;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only when both the request code and the result code are 1002. Each choice string is
		// cut at its first '#', and the part before it is used.
		if(requestCode==1002 && resultCode==1002){
			ArrayList<String> choiceList = new ArrayList<String>(); 
			choiceList = data.getStringArrayListExtra("CHOICE_LIST");
			 for(int i=0;i<choiceList.size();i++){
				 String upFileName = choiceList.get(i).split("#")[0];
				 if(CompareFilename(upFileName)){
					 Toast.makeText(this, "文件已存在", 200).show();
				 }else{
					 upFilePath = choiceList.get(i).split("#")[0];
					 // Shows only the text after the last '/', e.g. "/sdcard/docs/a.pdf" becomes
					 // "a.pdf". With several choices, the last one that is not a duplicate sets
					 // upFilePath and this text.
					 text.setText(upFilePath.subSequence(upFilePath.lastIndexOf("/")+1, upFilePath.length()));
				 }
			 }
		}
		
		
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
