/*
 * Runs the chat screen for one meeting on top of BaseIMActivity. It loads the meeting's messages
 * from MeetingDao and listens on one broadcast action for close, delete, refresh and location
 * events. Outgoing messages go to the server on a worker thread, and the reply is applied on the
 * main thread through a Handler that updates the stored row and redraws the list.
 * onBeforeInitViews sets meetingDao, taskId and currentUser, which initViews, the receiver and
 * onEntitySent all read. The receiver registered there is unregistered in onDestroy.
 */
package com.bramero.vwechat.ui.meeting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.db.StringUtil;
import com.bramero.vwechat.service.IMService;
import com.bramero.vwechat.ui.im.BaseIMActivity;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.util.Base64;
import com.bramero.vwechat.ui.meeting.adapter.MeetingIMAdapter;
import com.bramero.vwechat.ui.meeting.db.MeetingDao;
import com.bramero.vwechat.ui.theother.SetBitmapTask;
import com.bramero.vwechat.util.URLConnect;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingIMActivity extends BaseIMActivity {
	
	MeetingDao meetingDao;
	/**
	 * Read in initViews, together with meetingType, to decide whether the input bar is shown.
	 */
	String talkStatus="";
	String meetingType="";

	/**
	 * Acts on the intent's "type" extra: 2 closes the screen, 555 closes it if this meeting is
	 * listed, 3 reloads messages after an arrival, and 4 sends a location message.
	 */
	BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		public void onReceive(Context carentext, Intent intent) {
			int type = intent.getIntExtra("type", 0);
			if (type == 2) {
				MeetingIMActivity.this.finish();
			}
			
			if (type==555) {//删除指定的会议
				String taskIdss = intent.getStringExtra("meetingId");
				if(taskIdss.length()>0){
					// Drops the last character, which is expected to be a trailing comma: "12,15,"
					// becomes "12,15" and splits into "12" and "15", so a taskId of "15" finishes
					// the screen.
					String taskIds = taskIdss.substring(0, taskIdss.length()-1);
					String [] taskIdarray=taskIds.split(",");
					for (String id : taskIdarray) {
						if(id.equals(taskId)){
							finish();
						}
					}
					}
				}
			if (type == 3) {
				// Fetches one row more than is shown, so the list grows by the new message: with
				// 15 shown, 16 are fetched.
				chatEntities = meetingDao.getMeetingMsgDetail(new Integer(taskId),
						currentUser, 1, chatEntities.size() + 1);
				chatAdapter.setDataList(chatEntities);
				chatListView.addNewItem();
				chatAdapter.notifyDataSetChanged();
				if (isAtBottom()) {
					scrollToBottom();
				}
				// Marks the rows read, then, if the service holds a count for this meeting under
				// key 2, passes that count to the V1 receiver with type 3 and clears it there.
				meetingDao.updateDetailInfoUnRead(taskId, currentUser);
				Map<Integer, Object> map = IMService.getExistTaskWithId(taskId,
						MeetingIMActivity.this);
				if (map != null && !map.isEmpty() && map.get(2) != null
						&& !"".equals(map.get(2))) {
					int num = Integer.parseInt((String) map.get(2));
					Intent i = new Intent("com.bramero.vwechat.V1");
					i.putExtra("type", 3);
					i.putExtra("nums", num);
					sendBroadcast(i);
					IMService.clearHistoryNumTaskWithId(taskId,
							MeetingIMActivity.this);
				}
			}
			if (type == 4) {//接收到定位消息
				double latitude = intent.getDoubleExtra("latitude", 0);
				double longitude = intent.getDoubleExtra("longitude", 0);
				String dest = intent.getStringExtra("dest");
				System.out.println("dest=="+dest);
				// A location message is type 4 with content "latitude#longitude#dest".
				sendMessage(4,latitude+"#"+longitude+"#"+dest);
			}
		}

	};

	@Override
	protected void onBeforeInitViews() {
		super.onBeforeInitViews();
		meetingDao = MeetingDao.getInstance(this);
		refreshFilter = new IntentFilter("com.bramero.vwechat.V3.meeting");
		registerReceiver(messageReceiver, refreshFilter);
		currentUser = LoginUtil.getLN();
		// The meeting id is kept as a string. A missing extra gives "-1", which finishes the
		// screen; messageStore is set only for a real id.
		listId = taskId = getIntent().getIntExtra("meetingId", -1)+"";
		if("-1".equals(taskId))
			finish();
		else
			messageStore=meetingDao;
	}

	/**
	 * Auto-scrolls only when the user is near the bottom: within 4 items if at most 4 rows are
	 * visible, within 8 if 5 to 8 are. For example, 20 messages with the first visible at 14 and 6
	 * visible gives 20-14-1=5, which is at most 8, so it scrolls. With more than 8 rows visible it
	 * never scrolls.
	 */
	protected void receiveMsgDeal() {
		if (visibleCount> 4 && visibleCount<=8
				) {
			if (chatEntities.size() - firstVisibleIndex - 1 <= 8) {
				scrollToBottom();
			}else
				return;
		} else
			if(visibleCount >= 0 && visibleCount<=4
					) {
			if (chatEntities.size() - firstVisibleIndex - 1 <= 4) {
				scrollToBottom();
			}else
				return;
		}

	}
	
	@Override
	public void handlePendingShares() {
		super.handlePendingShares();
		// Fetches the meeting's attendees and joins their non-empty userIds with commas: "a", ""
		// and "b" give "a,b". A JSON error yields "", and onPostExecute then does nothing.
		new AsyncTask<Void, Integer, String>(){
			@Override
			protected String doInBackground(Void... params) {
				String userIdNums="";
				HashMap<String, String> paramHash = new HashMap<String, String>();
				paramHash.put("meetingId", taskId+"");
				String resultStr = URLClientUtil.AccessWeb(paramHash,
						URLConnect.getUrl(getApplicationContext()) + "meeting.do?act=meetingMorePersonal");
				try {
					if (!"".equals(resultStr) && resultStr != null) {
						JSONObject json = new JSONObject(resultStr);
						String status = json.getString("result");
						if(status.equals("200")){
							JSONArray object = json.getJSONArray("resultData");
							for (int i=0;i<object.length();i++) {
								JSONObject idJsonobj = object.getJSONObject(i);
								if(!"".equals(idJsonobj.getString("userId")) && "".equals(userIdNums)){
										userIdNums = idJsonobj.getString("userId");
								}else if(!"".equals(idJsonobj.getString("userId")) && !"".equals(userIdNums)){
										userIdNums += ","+idJsonobj.getString("userId");
										}
								}
							}
						}
				} catch (JSONException e1) {
				e1.printStackTrace();
				userIdNums="";
			}
			 return userIdNums;
		
			}
			protected void onPostExecute(String userIds) {
				if(!"".equals(userIds)){
				new SetBitmapTask(MeetingIMActivity.this,userIds,"1");}
			};
		}.execute();
		
	}

	@Override
	public void initViews() {
		super.initViews();
		talkStatus = getIntent().getStringExtra("talkStatus");
		meetingType = getIntent().getStringExtra("meetingType");
		taskName = getIntent().getStringExtra("taskName");
		taskPhone = getIntent().getStringExtra("taskPhone");
		senderId = getIntent().getStringExtra("senderId");
		
		// The input bar is hidden for meetingType "2", or otherwise when talkStatus is "1". If
		// either extra is missing or empty, the layout's own visibility stays.
		if(meetingType!=null && !"".equals(meetingType) && talkStatus!=null && !"".equals(talkStatus)){
			if(meetingType.equals("2")){
				rootBottomLayout.setVisibility(View.GONE);
			}else{
				if(talkStatus.equals("1")){
					rootBottomLayout.setVisibility(View.GONE);
				}else{
					rootBottomLayout.setVisibility(View.VISIBLE);
				}
			}
		}
		
		String title = getIntent().getStringExtra("meetingTheme");
		titleText.setText(title);
		cancelLayout.setVisibility(View.INVISIBLE);
		findViewById(R.id.ll_sendtype_include).setVisibility(View.GONE);
		// Loads the first page of 15. Fewer than 15 rows marks the list as fully loaded, so there
		// is no older page to pull.
		chatEntities = meetingDao.getMeetingMsgDetail(new Integer(taskId),
				currentUser, 1, 15);
		if(chatEntities.size()>0)
		maxMsgId = chatEntities.get(0).getTvInfoTime();
		chatListView.setLoadOver(chatEntities.size() < 15);
		chatAdapter = new MeetingIMAdapter(this, chatEntities, chatListView,title,taskId,currentUser);
		chatListView.setAdapter(chatAdapter);
		chatListView.setSelection(chatAdapter.getCount());
	}

	@Override
	protected void bindListeners() {
		super.bindListeners();
		moreIcon.setBackgroundResource(R.drawable.gengduo);
		cancelLayout.setVisibility(View.VISIBLE);
		moreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This screen closes before the attendees screen opens, and its meeting extras are
				// passed on unchanged.
				dismissPopups();
				finish();
				Intent intent = new Intent(MeetingIMActivity.this, MeetingAttendeesActivity.class);
				intent.putExtra("meetingId", new Integer(taskId));
				intent.putExtra("meetingCreaterId", getIntent().getStringExtra("meetingCreaterId"));
				intent.putExtra("meetingTheme", getIntent().getStringExtra("meetingTheme"));
				intent.putExtra("talkStatus", getIntent().getStringExtra("talkStatus"));
				intent.putExtra("meetingType", getIntent().getStringExtra("meetingType"));
				startActivity(intent);
				
				 overridePendingTransition(R.anim.push_in, R.anim.push_out);
			}
		});
		cancelLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			     overridePendingTransition(R.anim.push_in, R.anim.push_out);
			}
		});

	}

	@Override
	protected void onEntitySent(final ChatEntity chatEntity,
			final int sendType, final boolean isReSend) {
		super.onEntitySent(chatEntity, sendType, isReSend);
		// reserve3 holds the message type, which picks both how the message is sent and how the
		// reply is read.
		final String msgType = chatEntity.getReserve3();
		// A file comes here from its upload's thread (uploadAttachment): the answer is handled on the main thread.
		Handler handlerSend = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				try {
					String resultStr = msg.obj.toString();
					JSONObject json = new JSONObject(resultStr);
					String status = json.getString("result");
					if(status.equals("200")){
						if(msgType.equals("1") && chatEntity.getShowImage().equals("安全短信")){
							shareToContacts(chatEntity.getContent());
						}
						long time;
						if((msgType.equals("1") || msgType.equals("4"))){
							// For text (1) and location (4), createTime comes back as epoch
							// milliseconds; for other types it is a date string parsed with
							// dateFormat.
							time=new Long(json.getString("createTime"));
						}else{
							time = dateFormat.parse(json.getString("createTime")).getTime();
						}
						// An empty tvInfoTime counts as 0. A resend takes the server time as is;
						// otherwise a value below 100 is treated as an offset added to the server
						// time, so "3" becomes server time plus 3.
						if(StringUtil.isEmpty(chatEntity.getTvInfoTime()))
							chatEntity.setTvInfoTime("0");
						if(isReSend)
							chatEntity.setTvInfoTime(time+"");						
						else{
							if(Long.parseLong(chatEntity.getTvInfoTime())<100L)
								chatEntity.setTvInfoTime((Long.parseLong(chatEntity.getTvInfoTime())+time)+"");
							else
								Long.parseLong(chatEntity.getTvInfoTime());
						}
						// For images (2) and type 5, the server path goes into showImage; for
						// voice (3) and type 6, it goes into content.
						if(msgType.equals("2")){
							String path = json.getString("path");
							chatEntity.setShowImage(path);	
						}
						else if(msgType.equals("3") || msgType.equals("6")){
							String path = json.getString("path");
							if(msgType.equals("6"))
								try {
									// If decoding throws, the raw path from the reply is kept.
									path =new String(com.bramero.vwechat.ui.im.util.Base64.decode(path));
								} catch (Exception e) {
									;
								}
							chatEntity.setContent(path);	
						}
						else if(msgType.equals("5")){
							String path = json.getString("path");
							chatEntity.setShowImage(path);
						}
						
						// reserve1 "200" marks the message delivered before the row is saved.
						chatEntity.setReserve1("200");
						meetingDao.updateMeetMsg(chatEntity);
					}else if(status.equals("400") && msgType.equals("7")){
						showToast("该用户已被删除，请更新最新通讯录！");
						meetingDao.deleteMeetingDetail(chatEntity.getId());
					}
					else{
						// Any other status marks the row failed ("false"); a 500 also hides the
						// input bar.
						meetingDao.updateMsgState(chatEntity.getId()
								, "false",chatEntity.getTvInfoTime(), "sending");
						if(status.equals("500"))
							rootBottomLayout.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					meetingDao.updateMsgState(chatEntity.getId()
							, "false",chatEntity.getTvInfoTime(), "sending");
				}
				// Reloads the same number of rows so the updated state appears; a sendType of 0
				// passes true to refreshChatList.
				chatEntities = meetingDao.getMeetingMsgDetail(new Integer(taskId),
						currentUser, 1, chatEntities.size());
				if (sendType == 0)
					refreshChatList(true);
				else
					refreshChatList(false);
			}
		};
		new Thread(new Runnable() {
			public void run() {
					sourceId = 1;
					String resultStr = "";
					// Text and location are posted as form fields; the other listed types are sent
					// as files through uploadFile.
					if((msgType.equals("1") || msgType.equals("4"))){
						HashMap<String, String> param = new HashMap<String, String>();
						param.put("meet_Id", taskId+"");
						// chatTime holds epoch milliseconds as a string and is formatted with
						// dateFormat for the server.
						param.put("sendTime",dateFormat.format(new Date(Long.parseLong(chatEntity.getChatTime()))));
						param.put("userId", currentUser);
						param.put("content", chatEntity.getContent());
						param.put("type", msgType);
						param.put("isReSend", isReSend+"");
						resultStr = URLClientUtil.AccessWeb(param,
								URLConnect.getUrl(getApplicationContext()) + "meeting.do?act=sendImMeet");
					}
					else if(msgType.equals("2"))//图片从path中传入
						resultStr = uploadFile(new File(chatEntity.getContent()), chatEntity.getChatTime(),msgType
								, "", chatEntity.getId(), isReSend,chatEntity.getUuid());
					else if(msgType.equals("3"))
						resultStr = uploadFile(new File(Constant.filePath()+".voice/",chatEntity.getAudioInfo()), chatEntity.getChatTime(),msgType
								, chatEntity.getShowImage(), chatEntity.getId(), isReSend,chatEntity.getUuid());
					else if(msgType.equals("5"))
						resultStr = uploadFile(new File(chatEntity.getContent()), chatEntity.getChatTime(),msgType
								, chatEntity.getShowImage(), chatEntity.getId(), isReSend,chatEntity.getUuid());
					else if(msgType.equals("6"))
						resultStr = uploadFile(new File(chatEntity.getAudioInfo()), chatEntity.getChatTime(),msgType
								, chatEntity.getShowImage(), chatEntity.getId(), isReSend,chatEntity.getUuid());
					// For a type with no branch above, resultStr stays "". Parsing it in the
					// handler then throws, so the row is marked failed.
					Message message = new Message();
					message.obj = resultStr;
					handlerSend.sendMessage(message);
			}
		}).start();
	}
	
	
	@Override
	protected void onDestroy() {
		// Pairs with the registration in onBeforeInitViews and happens before the base teardown.
		unregisterReceiver(messageReceiver);
		super.onDestroy();
	}

}
