package com.bramero.vwechat.openfire.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.migushanpao.utils.StringUtil;
import com.bramero.vwechat.openfire.util.LoginUtil;
import com.bramero.vwechat.openfire.util.OpenfireChanel;
import com.bramero.vwechat.openfire.util.XmppConnectionManager;
import com.bramero.vwechat.service.IMService;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.GuideActivity;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.operate.AsyncDownFileLoaderAll;
import com.bramero.vwechat.ui.im.serverno.ServiceNoIMActivity;
import com.bramero.vwechat.ui.im.serverno.util.ServiceNoUtil;
import com.bramero.vwechat.ui.im.util.FileUtil;
import com.bramero.vwechat.ui.meeting.db.MeetingDao;
import com.bramero.vwechat.util.DeviceUtil;
import com.bramero.vwechat.util.URLConnect;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 描述: 消息处理服务：按指令分发推送消息，更新本地数据并发出通知
 * 
 * 
 */
public class BaseMsgService extends Service {

	/**
	 * Refers to the service itself and works as a Context only after it has been attached, i.e.
	 * from onCreate on.
	 */
	protected Context ctx = this;

	// 为 -1 时不处理任何消息
	int offlineStatus = 0;
	// ACTIVITY
	protected String ACTIVITY_NAME = "BaseMsgService";

	MessageManager messageManager;
	NotificationManager notificationManager;
	ACache mcache;
	WeixinService weixinService = new WeixinService();

	public long timebegnin = 0;
	// 处理消息的 Handler
	public MyHandler handler = new MyHandler();
	/**
	 * 1 means nothing is pending; 0 asks MyHandler to broadcast a refresh. See MyHandler.
	 */
	int groupRefresh = 1;
	int msgRefresh = 1;
	int taskRefresh = 1;

	
	@Override
	public void onCreate() {
		ACTIVITY_NAME = "BaseMsgService";
		messageManager = MessageManager.getInstance(this);

		mcache = ACache.get(this);
		taskDown = new AsyncDownFileLoaderAll(this.getApplicationContext());

		IntentFilter myFilter = new IntentFilter();
		myFilter.addAction("IMCHATSERVICE_NOTIFICATION_MANAGER");
		// Every notification of this service is cleared when that action is broadcast. It must be
		// unregistered in onDestroy.
		this.registerReceiver(imBroadcastReceiver, myFilter);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		super.onCreate();
	}

	/**
	 * description: 清除缓存中的UU_KEY并返回uuid
	 * 
	 * @param position
	 * @param uuid
	 * @return temp
	 */
	String getOffLine(int position, String uuid) {
		String temp = "";
		// Always removes the user's UU_KEY cache entry, even when the uuid passed in is empty.
		mcache.remove("UU_KEY" + mcache.getAsString("userName"));
		temp = uuid;
		return temp;
	}

	public void getIsKicking() {

	}

	// 根据不同的指令，分发处理
	public String casePosition(JSONObject jsonObject, int position,
			String uuid, int type) throws Exception {
		String temp = "";
		try {
			if (offlineStatus == -1) {
				// 数据失效的时候，不处理任何消息,任何记录
				return "";
			}
			// The returned uuid is what pushOffline acknowledges. Empty means "do not
			// acknowledge", and so does the offlineStatus -1 guard above. Only JSONException is
			// caught here; anything else reaches the caller.
			temp = getOffLine(position, uuid);
			if (StringUtil.isEmpty(temp)) {
				return "";
			}
			switch (position) {
			case 1:
				System.out.println("wwy==消息");
				/**
				 * 消息对象的处理：根据不同的消息类型，来区分处理在线和离线的消息更新与消息提醒
				 */
				int deal = insertDetails(jsonObject, type);
				// A failed insert clears the uuid, so the server is not told this message was
				// received. insertDetails also returns -1 for messages sent by the current user.
				if (deal == -1) {
					FileUtil.writeMyLog(ACTIVITY_NAME + " insertDetails "
							+ "有异常，未入库");
					temp = "";
				}
				break;
			case 2:
				System.out.println("wwy==创建群组");
				saveOrUpdateTaskList(jsonObject, 1, type);
				break;
			case 3:
				System.out.println("wwy==修改");
				saveOrUpdateTaskList(jsonObject, 2, type);
				break;
			case 4:
				System.out.println("wwy==删除群组");
				deleteTaskList(jsonObject);
				break;
			case 5:
				System.out.println("wwy==全部群组信息");
				getAllGroupOnly(jsonObject, type);
				break;
			case 6:
				System.out.println("wwy==发送任务");
				sendTask(jsonObject, type);
				break;
			case 7:
				System.out.println("wwy==发送回执");
				sendTaskReceipt(jsonObject, type);
				break;
			case 8:
				System.out.println("wwy==所有离线消息");
				break;
			case 9:
				System.out.println("wwy==退出");
				// 判断登录状态
				pushUnRegeist(jsonObject);

				break;
			case 12:
				// 更新头像
				System.out.println("wwy==更新头像");
				break;
			case 21:
				// 发送任务
				OpenfireChanel.createTaskInfo(jsonObject, type, this, handler);
				break;
			case 22:
				// 任务回执
				OpenfireChanel.receiptTaskInfo(jsonObject, type, this, handler);
				break;
			case 23:
				// 归档
				OpenfireChanel
						.pigeonholeTaskInfo(jsonObject, type, this, handler);
				break;
			case 24:
				// 创建会议
				OpenfireChanel.createMeetingInfo(jsonObject, type, this, handler);
				break;
			case 25:
				// 签到
				OpenfireChanel.signMeetingInfo(jsonObject, type, this, handler);
				break;
			case 26:
				// 发起讨论
				OpenfireChanel.discussMeetingInfo(jsonObject, type, this,
						handler);
				break;
			case 27:
				// 提交会议记录
				OpenfireChanel.submitMeetingInfo(jsonObject, type, this, handler);
				break;
			case 28:
				// 直接办理
				OpenfireChanel
						.myManagerBusiInfo(jsonObject, type, this, handler);
				break;
			case 29:
				// 与我沟通
				OpenfireChanel.myManagerImMessage(jsonObject, type, this,
						handler);
				break;
			case 30:
				// 与我问答
				OpenfireChanel.myManagerQaa(jsonObject, type, this, handler);
				break;
			case 31:
				// 直接办理创建
				OpenfireChanel.managerBusiInfo(jsonObject, type, this, handler);
				break;
			case 32:
				// 与我沟通创建
				OpenfireChanel
						.managerImMessage(jsonObject, type, this, handler);
				break;
			case 33:
				// 与我问答创建
				OpenfireChanel.managerQaa(jsonObject, type, this, handler);
				break;
			case 34:
				// 工作圈
				OpenfireChanel.workingCircle(jsonObject, this);
				break;
			case 35:
				//操作工作圈信息 
				OpenfireChanel.operateWorkCircleMsg(jsonObject, 0, this, handler);
				break;
				
			case 50:
				// 用户推送组织人员更新信息
				dealAddressUpdate(jsonObject);
				break;
			case 51:
				// 自定义字段更新
				dealCustomField(jsonObject);
				break;
			case 52:
				// 记录活动ID并更新数据
				getActivityId(jsonObject);
				break;
			case 53:
				// 公告的发送
				OpenfireChanel.announcementOper(jsonObject, type, this, handler);
				break;

			case 66:
				// 服务号的关注取消关注，嵌入服务等消息
				ServiceNoUtil.serviceNoOperate(jsonObject, 0, this, handler);
				break;
			case 67:
				//  服务号的图文消息也是代表一种消息类型
				
				ServiceNoUtil.servicePicAndText(jsonObject, 0, this, handler);
				
				break;
			case 68:
				// 服务号的clientApi方式发送短消息
				
				ServiceNoUtil.servicePicAndText(jsonObject, 0, this, handler);
			
				break;
			case 69:
				// 服务号的发送给139的用户的消息
				ServiceNoUtil.serviceBy139(jsonObject, 0, this, handler);
				
				break;
			case 88:
				dealMsgUUID(jsonObject);
				break;
			}
		} catch (JSONException jsonException) {
			jsonException.printStackTrace();
		}
		return temp;

	}

	/**
	 * description: 记录消息回执状态
	 * 
	 * @param jsonObject
	 */
	public void theMsgReceipt(JSONObject jsonObject) {
		try {
			// A missing msgUUID throws before anything is stored. The raw JSON is kept in the
			// application map under that uuid.
			String msgUUID = jsonObject.getString("msgUUID");
			VWeChatApplication.getInstance().msgState.put(msgUUID,
					jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 上行的消息在收到消息回执后做更新处理
	 * 
	 * @param jsonObject
	 */
	public void dealMsgUUID(JSONObject jsonObject) {
		try {

			// Blocks the calling thread for one second before the state update. Every exception,
			// including interruption, is swallowed, and the refresh broadcast is then skipped.
			Thread.sleep(1000);
			String sourceid = jsonObject.getString("sourceid");
			String resultUUID = jsonObject.getString("resultUUID");

			// sourceid "1" updates the meeting store, and anything else updates the chat store.
			if ("1".equals(sourceid)) {
				MeetingDao dao = MeetingDao.getInstance(VWeChatApplication
						.getInstance().getApplicationContext());
				dao.updateMsgByUUID("false", resultUUID);
			} else {
				messageManager.updateMsgByUUID("false", resultUUID);
			}

			Intent intent = new Intent("DETAIL_REFRESH_BROADCAST");
			intent.putExtra("type", 1);
			sendBroadcast(intent);
		} catch (Exception e) {

		}
	}

	/**
	 * description:自定义字段信息
	 * 
	 * @param jsonObject
	 */
	public void dealCustomField(JSONObject jsonObject) {
		try {
			// 注意使用transcoding

			jsonObject = jsonObject.getJSONObject("ImSendInfo");
			String infoStr = jsonObject.getString("content");
			// The content is transcoded before it is stored, so readers of CUSTOM_FIELD get the
			// converted text.
			infoStr = LoginUtil.getTranscoding(infoStr);

			saveCustomInfo(infoStr);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * description:记录活动ID，按ID更新数据并通知刷新
	 * 
	 * @param jsonObject
	 */
	public void getActivityId(JSONObject jsonObject) {
		try {
			String id = jsonObject.getJSONObject("ImSendInfo").getString(
					"content");
			id = LoginUtil.getTranscoding(id);
			// Ids pile up in the application list while an update is running. They are all sent
			// the next time this runs with isUpdateData false, then cleared.
			VWeChatApplication.getInstance().activityidList.add(id);
			if (!VWeChatApplication.getInstance().isUpdateData) {
				// 更新数据
				if (VWeChatApplication.getInstance().activityidList.size() > 0) {
					weixinService.updateReceive4ById(
							VWeChatApplication.getInstance().activityidList,
							this, "");
					// The database is reset after the bulk update, before the address screen is
					// told to reload.
					VWeChatApplication.getInstance().setSqliteInstance(); // 数据库更新，重置数据库
					VWeChatApplication.getInstance().activityidList.clear();

					sendBroadcast(new Intent(
							"com.bramero.WeixinAddressActivity"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * description: 保存自定义字段信息
	 * 
	 * @param infostr
	 */
	public void saveCustomInfo(String infostr) {
		SharedPreferences customSharedPre = getSharedPreferences(
				"CUSTOM_FIELD", MODE_PRIVATE);
		SharedPreferences.Editor customEditor = customSharedPre.edit();
		customEditor.putString("infostr", infostr);
		// commit writes synchronously and replaces the previous value.
		customEditor.commit();
	}

	/**
	 * description:判断组织人员资料是否有更新并通知
	 * 
	 * @param jsonObject
	 */
	public void dealAddressUpdate(JSONObject jsonObject) {
		try {
			String orgTime = jsonObject.getString("orgTime");
			String memberTime = jsonObject.getString("memberTime");

			String orgDelTime = jsonObject.getString("orgHisTime");
			String memberDelTime = jsonObject.getString("memberHisTime");
			orgTime = StringUtil.doEmpty(orgTime);
			memberTime = StringUtil.doEmpty(memberTime);
			orgDelTime = StringUtil.doEmpty(orgDelTime);
			memberDelTime = StringUtil.doEmpty(memberDelTime);

			// Empty timestamps count as 0, so they never mark data as newer. A non-numeric value
			// throws and is caught below, so no broadcast is sent.
			long getOrgTime = "".equals(orgTime) ? 0 : Long.parseLong(orgTime);
			long getMemTime = "".equals(memberTime) ? 0 : Long
					.parseLong(memberTime);
			long getOrgDelTime = "".equals(orgDelTime) ? 0 : Long
					.parseLong(orgDelTime);
			long getMemDelTime = "".equals(memberDelTime) ? 0 : Long
					.parseLong(memberDelTime);
			long norgTime = LoginUtil.getOrgInfoTimeLong(ctx);
			long nmemTime = LoginUtil.getMemberTimeLong(ctx);
			long norgDelTime = LoginUtil.getOrgInfoDelTimeLong(ctx);
			long nmemDelTime = LoginUtil.getMemberDelTimeLong(ctx);
			Intent intent = new Intent("com.bramero.vwechat.V1");
			intent.putExtra("type", 20);
			boolean isHasNew = true;
			// The data is new when any one of the four server times is later than the stored one.
			if ((getOrgTime <= norgTime) && (getMemTime <= nmemTime)
					&& (getOrgDelTime <= norgDelTime)
					&& (getMemDelTime <= nmemDelTime)) {
				isHasNew = false;
				intent.putExtra("isHasNew", false);
			} else {
				isHasNew = true;
				intent.putExtra("isHasNew", true);
			}
			// The flag is saved before the broadcast, so receivers can read it back.
			LoginUtil.saveParam1(isHasNew);
			sendBroadcast(intent);

		} catch (Exception jsonException) {
			jsonException.printStackTrace();
		}
	}

	// 退出情况的测试
	public void pushUnRegeist(JSONObject json) throws JSONException {
		System.out.println("ceshi");
		// num imei
		HashMap<String, String> hMap = new HashMap<String, String>();
		hMap.put("num", mcache.getAsString("userName"));
		hMap.put("imei", DeviceUtil.getDeviceId(BaseMsgService.this));
		// This is a blocking network call on the caller's thread. A status of "false" logs the
		// user out with code 15, and any other result or a non-200 code leaves the session as it
		// is.
		String resultTemp = URLClientUtil.AccessWeb(hMap,
				URLConnect.getUrl(BaseMsgService.this)
						+ "reconnectStatusServlet");
		try {
			JSONObject jsonObject2 = new JSONObject(resultTemp);
			int result = jsonObject2.getInt("result");
			if (result == 200) {
				String logouting = jsonObject2.getString("status");// 查看是否需要退出
				if (logouting.equals("false")) {
					LoginUtil.logout(BaseMsgService.this, 15);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 收到新任务，显示通知
	 * 
	 * @param jsonObject
	 * @throws JSONException
	 */
	public void sendTask(JSONObject jsonObject, int type) throws JSONException {

		// Task notifications open LoginActivity with taskOpen=1 and vibrate without sound.
		JSONObject content = jsonObject.getJSONObject("SendTask");
		String tempStr = content.getString("content");
		setNotiType2(R.drawable.icon_v, "收到新的任务", tempStr, LoginActivity.class);

	}

	/**
	 * 任务回执，不做处理
	 * 
	 * @param jsonObject
	 * @throws JSONException
	 */
	public void sendTaskReceipt(JSONObject jsonObject, int type)
			throws JSONException {

	}

	public void getAllGroupOnly(JSONObject jsonObject, int type)
			throws JSONException {

		String userName = LoginUtil.getLN();
		// 所有群组信息操作需要先删除历史，重新建立群组
		List<String> trueList = messageManager.getListInfosShow(userName);
		messageManager.deleteAllInfosByList();
		JSONArray jsonArray = jsonObject.getJSONArray("ImGroups");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonItem = (JSONObject) jsonArray.opt(i);
			String id = jsonItem.getString("id");
			String groupName = jsonItem.getString("groupName");
			String persons = jsonItem.getString("persons");
			String types = jsonItem.getString("type");
			String fromUserId = jsonItem.getString("fromUserId");
			String reserve1 = jsonItem.getString("reserve1"); // 创建者名称
			int type3 = Integer.parseInt(types);
			groupRefresh = 0;
			if (trueList.contains(id)) {
				ChatListInfo chatListInfo = messageManager
						.getListInfoByListId("" + id, userName);
				if (chatListInfo != null) {
					chatListInfo.setSenderId(groupName);
					chatListInfo.setReserve1(persons);
					chatListInfo.setType("" + type3);
					chatListInfo.setReserve3(reserve1);
					chatListInfo.setIsDel("false");
					try {
						messageManager.updateListInfoNameById(chatListInfo);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					ChatListInfo info = new ChatListInfo();
					info.setListID("" + id);
					info.setSenderId(groupName);
					String allName = groupName;
					if (type3 == 0) {
						// For a private chat (type 0) the other member's number is what remains
						// after removing the user's own number and the separators, e.g. "111;222"
						// for user "111" gives "222". replaceAll treats the user name as a regular
						// expression.
						String sendName = persons.replaceAll(userName, "")
								.replaceAll(";", "");
						String nickNmaTemp = weixinService
								.getWeixinMenberNameByNum(
										sendName,
										VWeChatApplication.getInstance()
												.getApplicationContext());
						if (nickNmaTemp == null || "".equals(nickNmaTemp)) {
							allName = reserve1;
						} else {
							allName = nickNmaTemp;
						}
					}
					info.setSenderName(allName);
					info.setLoginNum(userName);
					info.setType("" + type3);
					info.setReserve1(persons);
					// Groups created from this sync are stored with isDel "true". insertDetails
					// sets it to "false" once a message arrives for the group.
					info.setIsDel("true");// 标记列表项为未加载过的群组
					info.setReserve2(fromUserId);
					info.setReserve3(reserve1);
					info.setIsType("1");
					info.setIsRead("0");
					try {
						messageManager.saveListInfos(info);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				ChatListInfo info = new ChatListInfo();
				info.setListID("" + id);
				info.setSenderId(groupName);
				String allName = groupName;
				if (type3 == 0) {
					String sendName = persons.replaceAll(userName, "")
							.replaceAll(";", "");
					String nickNmaTemp = weixinService
							.getWeixinMenberNameByNum(
									sendName,
									VWeChatApplication.getInstance()
											.getApplicationContext());
					if (nickNmaTemp == null || "".equals(nickNmaTemp)) {
						allName = reserve1;
					} else {
						allName = nickNmaTemp;
					}
				}
				info.setSenderName(allName);
				info.setLoginNum(userName);
				info.setType("" + type3);
				info.setReserve1(persons);
				info.setIsDel("true");// 标记列表项为未加载过的群组
				info.setReserve2(fromUserId);
				info.setReserve3(reserve1);
				info.setIsType("1");
				info.setIsRead("0");
				try {
					messageManager.saveListInfos(info);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (type == 0) {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		} else {
			groupRefresh = 1;
		}
	}

	public void getAllGroup(JSONObject jsonObject, int type)
			throws JSONException {

		String userName = LoginUtil.getLN();

		JSONArray jsonArray = jsonObject.getJSONArray("ImGroups");
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonItem = (JSONObject) jsonArray.opt(i);
			String id = jsonItem.getString("id");
			String groupName = jsonItem.getString("groupName");
			String persons = jsonItem.getString("persons");
			String types = jsonItem.getString("type");
			String fromUserId = jsonItem.getString("fromUserId");
			String reserve1 = jsonItem.getString("reserve1"); // 创建者名称
			int type3 = Integer.parseInt(types);
			ChatListInfo chatListInfo = messageManager.getListInfoByListId(""
					+ id, userName);
			if (chatListInfo == null) {
				groupRefresh = 0;
				ChatListInfo info = new ChatListInfo();
				info.setListID("" + id);
				info.setSenderId(groupName);
				String allName = groupName;
				if (type3 == 0) {
					String sendName = persons.replaceAll(userName, "")
							.replaceAll(";", "");
					String nickNmaTemp = weixinService
							.getWeixinMenberNameByNum(
									sendName,
									VWeChatApplication.getInstance()
											.getApplicationContext());
					if (nickNmaTemp == null || "".equals(nickNmaTemp)) {
						allName = reserve1;
					} else {
						allName = nickNmaTemp;
					}
				}
				info.setSenderName(allName);
				info.setLoginNum(userName);
				info.setType("" + type3);
				info.setReserve1(persons);
				info.setIsDel("true");// 标记列表项为未加载过的群组
				info.setReserve2(fromUserId);
				info.setReserve3(reserve1);
				info.setIsType("1");
				info.setIsRead("0");
				try {
					messageManager.saveListInfos(info);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}

			} else {
				// Rewrites the row only when name, display name or member list differ from the
				// server. A failed update returns before any refresh, leaving groupRefresh at 0
				// until the next what=1 message.
				if (!chatListInfo.getSenderId().equals(groupName)
						|| !chatListInfo.getSenderName().equals(groupName)
						|| !chatListInfo.getReserve1().equals(persons)) {
					groupRefresh = 0;
					String name = groupName;
					if (type3 == 0) {
						String sendName = persons.replaceAll(userName, "")
								.replaceAll(";", "");
						String nickNmaTemp = weixinService
								.getWeixinMenberNameByNum(
										sendName,
										VWeChatApplication.getInstance()
												.getApplicationContext());
						name = nickNmaTemp;
						if (nickNmaTemp == null || "".equals(nickNmaTemp)) {
							groupName = reserve1;
						} else
							groupName = nickNmaTemp;
					}
					chatListInfo.setSenderId(groupName);
					chatListInfo.setReserve1(persons);
					chatListInfo.setSenderName(name);
					chatListInfo.setType("" + type3);
					chatListInfo.setIsDel(chatListInfo.getIsDel());
					chatListInfo.setReserve3(reserve1);
					try {
						messageManager.updateListInfoNameById(chatListInfo);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				}
			}
		}
		if (type == 0) {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		} else {
			groupRefresh = 1;
		}
	}

	public void saveOrUpdateTaskList(JSONObject jsonObject, int itypes, int type)
			throws JSONException {

		String userName = LoginUtil.getLN();
		JSONObject jsonItem = jsonObject.getJSONObject("ImGroup");
		String id = jsonItem.getString("id");
		String groupName = jsonItem.getString("groupName");
		String persons = jsonItem.getString("persons");
		String types = jsonItem.getString("type");
		String fromUserId = jsonItem.getString("fromUserId");
		String reserve1 = jsonItem.getString("reserve1"); // 创建者名称
		String reserve2 = jsonItem.getString("reserve2"); // 要删除的成员
		int type3 = Integer.parseInt(types);

		ChatListInfo chatListInfo = messageManager.getListInfoByListId(""+id,userName);
		System.out.println("weewnwena");
		String position = jsonObject.getString("position");
		// 需要补齐传来的更新数据的成员

		if (chatListInfo == null) {
			groupRefresh = 0;
			ChatListInfo info = new ChatListInfo();
			info.setListID("" + id);
			info.setSenderId(groupName);
			String allName = groupName;
			if (type3 == 0) {
				String sendName = persons.replaceAll(userName, "").replaceAll(
						";", "");
				String nickNmaTemp = weixinService.getWeixinMenberNameByNum(
						sendName, VWeChatApplication.getInstance()
								.getApplicationContext());
				if (nickNmaTemp == null || "".equals(nickNmaTemp)) {
					allName = reserve1;
				} else {
					allName = nickNmaTemp;
				}
			}
			info.setSenderName(allName);
			info.setLoginNum(userName);
			info.setType("" + type3);
			info.setReserve1(persons);
			info.setIsDel("true");// 标记列表项为未加载过的群组
			info.setReserve2(fromUserId);
			info.setReserve3(reserve1);
			info.setIsType("1");
			info.setIsRead("0");
			try {
				messageManager.saveListInfos(info);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

		} else {
			if (!chatListInfo.getSenderId().equals(groupName)
					|| !chatListInfo.getSenderName().equals(groupName)
					|| !chatListInfo.getReserve1().equals(persons)) {

				// Position "2" merges the current members with the received list (flag 1).
				// Position "3" applies reserve2, the members to remove, with flag 0. The result
				// replaces persons before the row is updated.
				if ("2".equals(position)) {// pos = "2"
					if ((persons != null) && (!"".equals(persons))) {
						String[] persons2 = persons.split(";");
						String[] persons1 = chatListInfo.getReserve1().split(
								";");
						// persons==新的
						persons = StringUtil.dealGroupMember(persons1,
								persons2, 1);
					}
				} else if ("3".equals(position)) {// pos = "3"
					if ((persons != null) && (!"".equals(persons))
							&& (reserve2 != null) && (!"".equals(reserve2))) {
						String[] persons2 = reserve2.split(";");
						String[] persons1 = chatListInfo.getReserve1().split(
								";");
						// persons==新的
						persons = StringUtil.dealGroupMember(persons1,
								persons2, 0);
					}

				}
				System.out.println("sb==" + persons);
				groupRefresh = 0;
				String name = groupName;
				if (type3 == 0) {
					String sendName = persons.replaceAll(userName, "")
							.replaceAll(";", "");
					String nickNmaTemp = weixinService
							.getWeixinMenberNameByNum(sendName, VWeChatApplication
									.getInstance().getApplicationContext());
					if (nickNmaTemp == null || "".equals(nickNmaTemp)) {
						name = sendName;
						groupName = reserve1;
					} else {
						name = nickNmaTemp;
						groupName = nickNmaTemp;
					}
				}
				chatListInfo.setSenderId(groupName);
				chatListInfo.setReserve1(persons);
				chatListInfo.setSenderName(name);
				chatListInfo.setType("" + type3);
				chatListInfo.setIsDel(chatListInfo.getIsDel());
				chatListInfo.setReserve3(reserve1);
				try {
					messageManager.updateListInfoNameById(chatListInfo);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}

			}
		}
		if (type == 0) {
			Message message = new Message();
			message.what = 1;
			// The group id goes with the refresh, and the handler forwards it as "msgId".
			message.obj = "" + id;
			handler.sendMessage(message);
		} else {
			groupRefresh = 1;
		}

	}

	public void pushOffline(JSONObject jsonObject) {
		try {
			offlineStatus = 0;
			JSONArray offJson = jsonObject.getJSONArray("offlineList");// 任务处理

			if ((offJson != null) && (offJson.length() != 0)) {
				StringBuffer sb = new StringBuffer();
				for (int j = 0; j < offJson.length(); j++) {
					String message = "";
					JSONObject jsonObject2 = (JSONObject) offJson.opt(j);
					try {
						try {
							message = jsonObject2.getString("message");
						} catch (Exception e) {
							message = "";
						}
						JSONObject messageJson;
						if ("".equals(message)) {
							messageJson = jsonObject2;
						} else {
							messageJson = new JSONObject(message);
						}
						int result = messageJson.getInt("result");
						// Checked per entry. An invalid user stops the loop at once, and no
						// receipt or refresh is sent for the entries already handled.
						if (LoginUtil.isWorkedUser(ctx) == false) // 判断数据的正确性，错误无法处理情况的处理
						{
							FileUtil.writeMyLog(ACTIVITY_NAME
									+ " 用户异常：停止处理离线消息");
							return;
						}
						if (result == 200) {

							String position = messageJson
									.getString("position");
							String uuid = messageJson.getString("uuid");
							System.out.println("receive message offline:"
									+ message + ",uuid=" + uuid);
							try {
								String temp = "";
								JSONObject jsonObject12 = messageJson;
								// Type 1 marks the call as offline, so the handlers only set their
								// refresh flags instead of broadcasting. A single refresh is sent
								// after the whole batch.
								temp = casePosition(jsonObject12, Integer
										.parseInt(position), uuid, 1);

								System.out.println("temp==123=" + temp);
								// Only uuids that casePosition returned are acknowledged. An empty
								// value, which includes a failed insertDetails, keeps that message
								// out of the receipt.
								if (temp == null || "".equals(temp)
										|| temp.equals("false")
										|| temp.equals("falses")) {

								} else {
									sb.append(temp + ";");
								}
							} catch (Exception e) {
								FileUtil.writeMyLog(ACTIVITY_NAME
										+ " 离线消息:获取异常:" + e.getMessage());
							}

						}
					} catch (Exception e) {
						FileUtil.writeMyLog(ACTIVITY_NAME + " 离线消息:获取异常:"
								+ e.getMessage() + " 异常JSON："
								+ jsonObject2.toString());
					}
				}
				String temp = "";

				if (sb == null || "".equals(sb.toString())) {

				} else {
					// Drops the trailing separator, e.g. "a;b;" becomes "a;b".
					temp = sb.substring(0, sb.length() - 1);
				}
				HashMap<String, String> hMap = new HashMap<String, String>();
				hMap.put("uuid", temp);
				hMap.put("userName", LoginUtil.getLN(this));
				String receiptResult = "";
				if (temp.equals("falses")) {

				} else {
					if (LoginUtil.isWorkedUser(ctx) == false) // 判断数据的正确性，错误无法处理情况的处理
					{
						FileUtil.writeMyLog(ACTIVITY_NAME
								+ " 用户异常：停止离线消息回执");
						return;
					}
					// 长连接可用，使用长连接回执
					if (XmppConnectionManager.getInstance().getXMPPState()) {
						boolean xmpp = XmppConnectionManager.getInstance()
								.sendResponseMsg(ctx,
										JSON.toJSONString(hMap));
						if (!xmpp) {
							receiptResult = URLClientUtil
									.AccessWeb(
											hMap,
											URLConnect.getUrl(BaseMsgService.this)
													+ "ImTalkInfoServlet?act=res_submit");
						}
					}
					// 长连接不可用，使用网络接口回执
					else {
						receiptResult = URLClientUtil
								.AccessWeb(
										hMap,
										URLConnect.getUrl(BaseMsgService.this)
												+ "ImTalkInfoServlet?act=res_submit");
					}
				}

				FileUtil.writeMyLog(ACTIVITY_NAME + " 离线消息:回执"
						+ receiptResult);
				// Reopens both refresh flags that the offline handlers closed, so the what=1 and
				// what=2 messages below each broadcast once.
				groupRefresh = 0;
				msgRefresh = 0;
				Message message2 = new Message();
				message2.what = 1;
				handler.sendMessage(message2);
				doReceive(1);
			}
		} catch (JSONException jsonException) {
			FileUtil.writeMyLog(ACTIVITY_NAME + " 离线消息:解析异常:"
					+ jsonException.getMessage());
		}
	}

	public int insertDetails(JSONObject jsonObject,int type) throws JSONException {

		String userName = LoginUtil.getLN();
		String uuidStr = jsonObject.getString("uuid");
		msgRefresh = 0;
		JSONObject jsonItem = jsonObject.getJSONObject("ImGroup");
		// 根据列表的ID查询是否存在群
		String id = jsonItem.getString("id");
		ChatListInfo chatListInfo = messageManager.getListInfoByListId(""+id,userName);
		String groupName = jsonItem.getString("groupName");
		String persons = jsonItem.getString("persons");
		String types = jsonItem.getString("type");
		int type3 = Integer.parseInt(types);
		String fromUserId = jsonItem.getString("fromUserId");
		String reserve1 = jsonItem.getString("reserve1"); // 创建者名称
		if (chatListInfo == null) {

			System.out.println("reserve1==" + reserve1);
			// 群不存在时，先处理列表创建列表项
			ChatListInfo info = new ChatListInfo();
			info.setListID("" + id);
			info.setSenderId(groupName);
			String allName = groupName;
			if (type3 == 0) {
				String sendName = persons.replaceAll(userName, "").replaceAll(
						";", "");
				String nickNmaTemp = weixinService.getWeixinMenberNameByNum(
						sendName, VWeChatApplication.getInstance().getApplicationContext());
				if (nickNmaTemp == null || "".equals(nickNmaTemp)) {
					allName = reserve1;
				} else {
					allName = nickNmaTemp;
				}
			}
			info.setSenderName(allName);
			info.setLoginNum(userName);
			info.setType("" + type3);
			info.setReserve1(persons);
			info.setIsDel("false");// 标记列表项为群组
			info.setReserve2(fromUserId);
			info.setReserve3(reserve1);
			info.setIsType("1");
			info.setIsRead("0");
			int taskId = -1;
			try {
				taskId = messageManager.saveListInfos(info);
				if (taskId == -1) {
					FileUtil.writeMyLog(ACTIVITY_NAME + " 消息列表插入失败 TASKID："
							+ id);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}

		} else {
			System.out.println("receive m qunima1");
			System.out.println("sb==" + persons);
			groupRefresh = 0;
			String name = groupName;
			if (type3 == 0) {
				String sendName = persons.replaceAll(userName, "").replaceAll(
						";", "");
				String nickNmaTemp = weixinService.getWeixinMenberNameByNum(
						sendName, VWeChatApplication.getInstance().getApplicationContext());
				if (nickNmaTemp == null || "".equals(nickNmaTemp)) {
					name = sendName;
					groupName = reserve1;
				} else {
					name = nickNmaTemp;
					groupName = nickNmaTemp;
				}
			}
			chatListInfo.setSenderId(groupName);
			chatListInfo.setReserve1(persons);
			chatListInfo.setSenderName(name);
			chatListInfo.setType("" + type3);
			chatListInfo.setIsDel("false");
			chatListInfo.setReserve3(reserve1);
			try {
				messageManager.updateListInfoNameById(chatListInfo);
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		}
		// 头像链接
		String avatarUrl = jsonObject.getString("avatarUrl");
		jsonObject = jsonObject.getJSONObject("ImMessage");

		fromUserId = jsonObject.getString("fromUserId");
		String insertTime = jsonObject.getString("serverTime");
		String sendTime = jsonObject.getString("sendTime");
		String taskId = jsonObject.getString("groupId");

		String sendContents = jsonObject.getString("sendContents");
		sendContents = LoginUtil.getTranscoding(sendContents);
		try {
			// 是否@我的提醒
			String isRemind = jsonObject.getString("isRemind");
			String username = weixinService.getWeixinMenberNameByNum(
					LoginUtil.getLN(), VWeChatApplication.getInstance());
			String at = "@" + username + " ";
			// The @ reminder is stored only when the server flags it and the text literally
			// contains "@" + own display name + a space. doNotional reads this key to change the
			// notification title.
			if (isRemind.equals("true") && sendContents.contains(at)) {
				mcache.put(LoginUtil.getLN() + "_remind_" + id, "true");
			}
		} catch (Exception e) {
		}

		System.out.println("receive m contents ==" + sendContents);
		int lastId = -1;
		// 信息的回执ID
		String sendid = jsonObject.getString("reserve2");
		String isPhoto = jsonObject.getString("type");

		String fromUsername = "";

		ChatEntity info = new ChatEntity();
		info.setUuid(uuidStr);
		if ((sendid != null) && (!"".equals(sendid)))
		{
			ChatEntity einfo = messageManager.getRecordLastInfos(Integer.parseInt(sendid));
			if (einfo != null) {
				return -1;
			}
			info.setId(Integer.parseInt(sendid));
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// A parse failure of sendTime skips the insertTime assignment too, and leaves both times
		// as the entity's defaults.
		try {
			//发送时间
			if (sendTime != null && !"".equals(sendTime)) {
				info.setChatTime(sdf.parse(sendTime).getTime() + "");
			} else {
				info.setChatTime(new Date().getTime() + "");
			}
			//服务器插入时间
			if (insertTime != null && !"".equals(insertTime)) {
				info.setTvInfoTime(sdf.parse(insertTime).getTime() + "");
			} else {
				info.setTvInfoTime(new Date().getTime() + "");
			}
		} catch (ParseException e) {

			e.printStackTrace();
		}
		info.setContent(sendContents);
		info.setContent123(sendContents);
		info.setIsComeMsg("true");
		info.setListId(taskId);
		info.setNameId(fromUserId);
		
		
		// 此处修改任务名称为备注名
		String allName = weixinService.getWeixinMenberNameByNum(fromUserId,
				VWeChatApplication.getInstance().getApplicationContext());
		if (allName != null && !"".equals(allName)) {
			fromUsername = allName;
		}
		info.setName(fromUsername);
		info.setLoginNum(userName);
		info.setProtrait(1);
		info.setAudioInfo("");
		info.setShowImage("");
		info.setState("false");
		info.setTvInfoDes("");
		info.setReserve1("200");
		info.setReserve2("");
		// 根据TYPE来标记数据
		try {
			if (isPhoto.equals("1")) {
				info.setShowImage("");
				info.setReserve3("1");
			}
			else if (isPhoto.equals("2")) {
				info.setContent("temp");

				info.setAudioInfo("");
				info.setShowImage(sendContents);
				info.setReserve3("2");
				info.setReserve1("sending");
			}
			else if (isPhoto.equals("3")) {

				// Type 3 content is "text#path", and types 5 and 6 need at least three '#' parts.
				// A missing part throws, and the catch below turns it into a -1 return without
				// saving.
				info.setContent(sendContents.split("#")[0]);
				info.setShowImage(sendContents.split("#")[1]);
				info.setAudioInfo("");
				info.setReserve3("3");
				info.setReserve1("sending");
			} else if (isPhoto.equals("4")) {
				info.setShowImage("");
				info.setAudioInfo("");
				info.setReserve3("4");
			} else if (isPhoto.equals("5")) {
				info.setContent("temp");
				info.setShowImage(sendContents);
				info.setAudioInfo("");
				info.setTvInfoDes(sendContents.split("#")[2]);
				info.setReserve3("5");
				info.setReserve1("sending");
			} else if (isPhoto.equals("6")) {
				info.setContent(sendContents.split("#")[0]);
				info.setTvInfoDes(sendContents.split("#")[1]);
				info.setShowImage(sendContents.split("#")[2]);
				info.setAudioInfo("");
				info.setReserve3("6");
			} else if (isPhoto.equals("7")) {
				info.setContent(sendContents);
				info.setReserve3("7");
				info.setTvInfoDes(jsonObject.getString("relatedName"));

				info.setShowImage("");
				info.setAudioInfo("");
			}

		} catch (Exception e2) {
			return -1;
		}

		try {
			lastId = messageManager.saveDetailInfos(info);
			FileUtil.writeMyLog(ACTIVITY_NAME + " 消息入库消息ID:" + lastId);
		    // -1 and -2 come straight from saveDetailInfos and are passed on to the caller.
		    if (lastId==-1||lastId==-2)
		    {
		    	return lastId;
		    }
			// Updates the unread cache and may show a notification. This runs before the sender
			// check, so own messages also refresh the cache preview.
			int i = isNotTixing(info);
			if (!userName.equals(fromUserId)) {
				//群图片下载到本地
				this.downloadOperate(lastId, info, fromUserId, new Integer(isPhoto));
				weixinService.updateWeixinPicByNum(fromUserId, avatarUrl, this);
				Intent intent3 = new Intent("ME_REFRESH_BROADCAST");
				sendBroadcast(intent3);
				if (type==0)
				{
					//在线消息
					
					doReceive(offlineStatus,""+id);
				}else
				{
					//离线消息
					msgRefresh = 1;
				}
				
			} else {
				if (type==0)
				{
					//在线消息
					doReceive(i,""+id);
				}else
				{
					//离线消息
					msgRefresh = 1;
				}
				// Own messages return -1 after the refresh, and casePosition treats that as not
				// stored.
				return -1;
			}
			
			return lastId;
		} catch (Exception exception) {
			return -1;
		}
	}

	/**
	 * description: 分类提醒显示
	 * 
	 * @param userName
	 * @param temp
	 * @param listId
	 */
	public void doNotional(String userName, String temp, String listId) {
		try {
			// 设为静音的群不提醒
			String taskRemind = mcache.getAsString(Constant.TASK_IS_SOUND
					+ listId);
			// Groups muted through TASK_IS_SOUND get no notification at all. Anything other than
			// "true" counts as not muted.
			if (taskRemind == null || "".equals(taskRemind)
					|| (!taskRemind.equals("true"))) {
				String isrema = LoginUtil.getLN() + "_remind_" + listId;
				String isRemind = mcache.getAsString(isrema);
				if (isRemind == null) {
					isRemind = "";
				}
				if ("true".equals(isRemind)) {
					setNotiType(R.drawable.icon_v, userName + "在群聊中@了你", temp,
							com.bramero.vwechat.LoginActivity.class, listId);
				} else {
					setNotiType(R.drawable.icon_v, "收到新短消息", temp,
							com.bramero.vwechat.LoginActivity.class, listId);
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * description:发送下载消息
	 * 
	 * @param lastId
	 * @param info
	 * @param fromUserId
	 * @param isPhoto
	 */
	public void downloadOperate(int lastId, ChatEntity info, String fromUserId,
			Integer isPhoto) {
		String userName = LoginUtil.getLN();
		info.setId(lastId);
		// Only images (2), audio (3) and video (5) from other users are queued for download, as
		// what 3, 4 and 5.
		switch (isPhoto.intValue()) {
		case 2:// image
			if (!(userName.equals(fromUserId))) {
				Message message3 = new Message();
				message3.what = 3;
				message3.obj = info;
				handler.sendMessage(message3);
			}
			break;
		case 3:// audio
			if (!(userName.equals(fromUserId))) {
				Message message4 = new Message();
				message4.what = 4;
				message4.obj = info;
				handler.sendMessage(message4);
			}
			break;
		case 5:// video
			if (!(userName.equals(fromUserId))) {
				Message message5 = new Message();
				message5.what = 5;
				message5.obj = info;
				handler.sendMessage(message5);
			}
			break;
		}
	}

	/**
	 * description:通知刷新消息和未读数
	 * 
	 * @param i
	 */
	public void doReceive(int i) {
		// Both branches send the same what=2 message. arg1 is passed along and not used by the
		// handler for this code.
		Message message2 = new Message();
		if (i == 1) {

			message2.arg1 = i;
			message2.what = 2;

			handler.sendMessage(message2);
		} else {
			message2.arg1 = i;
			message2.what = 2;
			handler.sendMessage(message2);
		}
	}

	public void doReceive(int i,String taskID) {
		Message message2 = new Message();
		if (i == 1) {

			message2.arg1 = i;
			message2.what = 2;
			try {
				message2.obj = taskID+"";
			} catch (Exception e) {

			}
			handler.sendMessage(message2);
			

		} else {
			message2.arg1 = i;
			message2.what = 2;
			try {
				message2.obj = taskID+"";
			} catch (Exception e) {

			}
			handler.sendMessage(message2);
		}
	}
	/**
	 * description: 更新缓存并按需提醒
	 * 
	 * @param info
	 * @return
	 */
	public int isNotTixing(ChatEntity info) {
		int i;
		// A "check" entry of "true" for the list makes the message update the cache without
		// counting it unread and without a notification. Empty, missing or any other value counts
		// it and notifies.
		if ((mcache.getAsString("check" + info.getListId()) == null)
				|| ("".equals(mcache.getAsString("check" + info.getListId())))) {

			// 创建缓存
			i = saveCache(info, 1);
			showNotision(info);
			
		} else {
			if (mcache.getAsString("check" + info.getListId()).equals("true")) {
				i = saveCache(info, 0);
				
			} else {
				i = saveCache(info, 1);
				showNotision(info);
				
			}
		}
		return i;
	}

	/**
	 * description:显示消息提醒
	 * 
	 * @param info
	 */
	public void showNotision(ChatEntity info) {
		String start = mcache.getAsString("start");
		String temp = info.getContent123();
		// Non-text messages show a fixed label instead of their content, and a contact card shows
		// the card owner's name.
		if (info.getReserve3().equals("4")) {
			temp = "[定位]";
		} else if (info.getReserve3().equals("2")) {
			temp = "[图片]";
		} else if (info.getReserve3().equals("3")) {
			temp = "[语音]";
		} else if (info.getReserve3().equals("5")) {
			temp = "[视频]";
		} else if (info.getReserve3().equals("6")) {
			temp = "[文件]";
		} else if (info.getReserve3().equals("7")) {
			temp = "发来了" + info.getTvInfoDes() + "的名片。";
		}
		// Notifies only when "start" is unset or "false". Any other value suppresses the
		// notification but not the cache update.
		if (start == null || "".equals(start)) {
			doNotional(info.getName(), info.getName() + ":" + temp,
					info.getListId());

		} else if (start.equals("false")) {
			doNotional(info.getName(), info.getName() + ":" + temp,
					info.getListId());

		}
	}

	/**
	 * 根据是否缓存创建
	 * 
	 * @param info
	 * @param isAddcheck
	 * @return
	 */
	public int saveCache(ChatEntity info, int isAddcheck) {
		// Returns 1 only when the message was counted as a new unread one. isAddcheck 0 rewrites
		// time and preview but keeps the stored unread count. Own messages never raise the count,
		// and an own message older than the stored time changes nothing and returns 0.
		String userName = LoginUtil.getLN();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		int isAdd = 0;
		String temp = info.getContent123();
		if (info.getReserve3().equals("4")) {
			temp = "[定位]";
		} else if (info.getReserve3().equals("2")) {
			temp = "[图片]";
		} else if (info.getReserve3().equals("3")) {
			temp = "[语音]";
		} else if (info.getReserve3().equals("5")) {
			temp = "[视频]";
		} else if (info.getReserve3().equals("6")) {
			temp = "[文件]";
		} else if (info.getReserve3().equals("7")) {
			if (info.getNameId().equals(userName)) {
				// The cache entry per conversation is "0#time#unread#preview". Time is epoch
				// millis, or "yyyy-MM-dd HH:mm:ss" when written by createCache, and the '-' test
				// tells the two apart. A message older than the stored time keeps the stored time
				// and preview but still counts as unread. Example: stored "0#5000#2#X:hi" and an
				// incoming time of 4000 give "0#5000#3#X:hi" and a return of 1.
				temp = "你推荐了" + info.getTvInfoDes();
			} else {

				temp = "向你推荐了" + info.getTvInfoDes();
			}
		}
		if (isAddcheck == 1) {
			if ((mcache.getAsString(LoginUtil.getLN() + "_"
					+ info.getListId()) == null)
					|| ("".equals(mcache.getAsString(LoginUtil.getLN() + "_"
							+ info.getListId())))) {
				String task;
				if (info.getNameId().equals(userName)) {
					isAdd = 0;
					task = "0#" + info.getTvInfoTime() + "#0#" + temp;
				} else {
					isAdd = 1;
					task = "0#" + info.getTvInfoTime() + "#1#" + info.getName()
							+ ":" + temp;
				}
				IMService.insertTaskToCach(info.getListId() + "", task, this);

			} else {
				isAdd = 1;
				String cachedTask = mcache.getAsString(LoginUtil.getLN() + "_"
						+ info.getListId());
				int b = Integer.parseInt(cachedTask.split("#")[2]);
				if (info.getNameId().equals(userName)) {

					long t1 = 0;
					if (cachedTask.split("#")[1].contains("-")) {
						try {
							t1 = sdf.parse(cachedTask.split("#")[1]).getTime();
						} catch (ParseException e) {

							e.printStackTrace();
						}
					} else {

						t1 = Long.parseLong(cachedTask.split("#")[1]);
					}

					if (Long.parseLong(info.getTvInfoTime()) < t1) {
						return 0;
					}

					isAdd = 0;
					String task = "0#" + info.getTvInfoTime() + "#" + b + "#"
							+ temp;
					IMService
							.insertTaskToCach(info.getListId() + "", task, this);

				} else {
					long t1 = 0;
					if (cachedTask.split("#")[1].contains("-")) {
						try {
							t1 = sdf.parse(cachedTask.split("#")[1]).getTime();
						} catch (ParseException e) {

							e.printStackTrace();
						}
					} else {

						t1 = Long.parseLong(cachedTask.split("#")[1]);
					}
					if (Long.parseLong(info.getTvInfoTime()) < t1) {

						String task = "0" + "#" + t1 + "#" + (b + 1) + "#"
								+ cachedTask.split("#")[3];

						IMService.insertTaskToCach(info.getListId() + "", task,
								this);
						return 1;
						// 获取以前的未读为标准
					}
					isAdd = 1;

					String task = "0" + "#" + info.getTvInfoTime() + "#"
							+ (b + 1) + "#" + info.getName() + ":" + temp;

					IMService.insertTaskToCach(info.getListId() + "", task,
							this);

				}

			}

		} else {
			isAdd = 0;
			if ((mcache.getAsString(LoginUtil.getLN() + "_"
					+ info.getListId()) == null)
					|| ("".equals(mcache.getAsString(LoginUtil.getLN() + "_"
							+ info.getListId())))) {
				String task;
				if (info.getNameId().equals(userName)) {
					task = "0#" + info.getTvInfoTime() + "#0#" + temp;
				} else {
					task = "0#" + info.getTvInfoTime() + "#0#" + info.getName()
							+ ":" + temp;
				}
				IMService.insertTaskToCach(info.getListId() + "", task, this);
			} else {
				String cachedTask = mcache.getAsString(LoginUtil.getLN() + "_"
						+ info.getListId());
				int b = Integer.parseInt(cachedTask.split("#")[2]);
				long t1 = 0;
				if (cachedTask.split("#")[1].contains("-")) {
					try {
						t1 = sdf.parse(cachedTask.split("#")[1]).getTime();
					} catch (ParseException e) {

						e.printStackTrace();
					}
				} else {

					t1 = Long.parseLong(cachedTask.split("#")[1]);
				}

				if (Long.parseLong(info.getTvInfoTime()) < t1) {
					return 0;
				}
				String task;
				if (info.getNameId().equals(userName)) {
					task = "0#" + info.getTvInfoTime() + "#" + b + "#" + temp;
				} else {

					task = "0#" + info.getTvInfoTime() + "#" + b + "#"
							+ info.getName() + ":" + temp;
				}
				IMService.insertTaskToCach(info.getListId() + "", task, this);
			}
		}
		return isAdd;

	}

	/**
	 * description:保存到缓存中
	 * 
	 * @param id
	 * @param type3
	 * @param i
	 */
	public void createCache(int id, int type3, int i) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (i == 1) {
			// i == 1 resets the unread count to 0. Otherwise the count already in the cache is
			// kept and only the time is renewed. Time is written as formatted text, which
			// saveCache recognises by its '-'.
			String task = "0#" + sdf.format(new Date()) + "#0#";
			IMService.insertTaskToCach(id + "", task, this);
		} else {
			if ((mcache.getAsString("" + id) == null)
					|| ("".equals(mcache.getAsString("" + id)))) {
				String task = "0#" + sdf.format(new Date()) + "#0#";
				IMService.insertTaskToCach(id + "", task, this);
			} else {
				int b = Integer.parseInt(mcache.getAsString("" + id).split("#")[2]);// 保留缓存中的数量

				String task = "0#" + sdf.format(new Date()) + "#" + b + "#";
				IMService.insertTaskToCach(id + "", task, this);
			}
		}

	}

	/**
	 * description: 删除指定的群组并进行通知首页群组界面刷新,设置推送消息
	 * 
	 * @param jsonObject
	 * @throws JSONException
	 */
	public void deleteTaskList(JSONObject jsonObject) throws JSONException {

		String userName = LoginUtil.getLN();
		System.out.println("receive m delete");
		JSONObject jsonItem = jsonObject.getJSONObject("ImGroup");
		String id = jsonItem.getString("id");
		StringBuffer sb = new StringBuffer();
		taskRefresh = 0;
		try {
			// Both the list row and its detail rows must be deleted. On failure nothing is
			// broadcast and taskRefresh stays 0.
			messageManager.deleteListInfos("" + id, userName);
			messageManager.deleteDetailListInfos("" + id, userName);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		//getExistTaskWithId  : 通过ID 获取到的这个任务之前 里面有几条消息没有阅读
		Map<Integer,Object> historyTask = IMService.getExistTaskWithId(id, BaseMsgService.this);
		int num1 = 0;
		if ((historyTask == null) || (historyTask.isEmpty())
				|| (historyTask.get(2) == null)
				|| ("".equals(historyTask.get(2)))) {

		} else {
			num1 = Integer.parseInt((String) historyTask
					.get(Integer.valueOf(2)));
			sb.append(id + ",");
			//清除对应任务的未读数
			IMService
					.clearHistoryNumTaskWithId(id + "", VWeChatApplication.getInstance().getApplicationContext());
		}
		//清空对应的历史数据
		IMService.clearHistoryNumTaskWithId(id + "", VWeChatApplication.getInstance().getApplicationContext());
		String temp = sb.toString();

		// send a message
		Message message = new Message();
		// arg1 carries the unread count to subtract, and obj carries "id," or "" for the what=10
		// branch of the handler.
		message.what = 10;
		message.arg1 = num1;
		message.obj = temp;
		handler.sendMessage(message);
	}

	/**
	 * description: 设置类型
	 * 
	 * @param iconId
	 * @param contentTitle
	 *            内容标题
	 * @param contentText
	 *            正在内容
	 * @param activity
	 * @throws ClassNotFoundException
	 */
	public void setNotiType(int iconId, String contentTitle,
			String contentText, Class activity, String listId)
			throws ClassNotFoundException {
		String temp = mcache.getAsString(Constant.TASK_IS_SOUND + listId);
		Intent notifyIntent = new Intent(this, GuideActivity.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean(Constant.COMING_WITH_NOTIFICATION, true);
		bundle.putInt(Constant.COMING_WITH_NOTIFICATION_TYPE,
				Constant.COMING_WITH_NOTIFICATION_TYPE_MSG);
		notifyIntent.putExtras(bundle);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent appIntent = PendingIntent.getActivity(this, 0,
				notifyIntent, 0);

		Notification myNoti = new Notification();
		myNoti.flags = android.app.Notification.FLAG_AUTO_CANCEL;
		myNoti.icon = iconId;
		myNoti.tickerText = contentTitle;

		// Sound and vibration are added only when more than 10 s (10000 ms) have passed since the
		// last notification that rang. The first one always rings, and timebegnin moves only when
		// it rings, so a steady stream rings at most every 10 s.
		if (temp == null || "".equals(temp)) {
			// 距上次提醒超过10秒才响铃震动
			long nowtime = System.currentTimeMillis();
			if (timebegnin == 0) {
				timebegnin = nowtime;
				myNoti.defaults |= Notification.DEFAULT_VIBRATE;
				myNoti.defaults |= Notification.DEFAULT_SOUND;
			} else if (nowtime - timebegnin > 10000) {
				timebegnin = nowtime;
				myNoti.defaults |= Notification.DEFAULT_VIBRATE;
				myNoti.defaults |= Notification.DEFAULT_SOUND;
			}

		} else {
			// A group whose TASK_IS_SOUND entry is "true" gets a silent notification.
			if (temp.equals("true")) {
				// 静音
				myNoti.sound = null;
				myNoti.vibrate = null;
			} else {
				long nowtime = System.currentTimeMillis();
				if (timebegnin == 0) {
					timebegnin = nowtime;
					myNoti.defaults |= Notification.DEFAULT_VIBRATE;
					myNoti.defaults |= Notification.DEFAULT_SOUND;
				} else if (nowtime - timebegnin > 10000) {
					timebegnin = nowtime;
					myNoti.defaults |= Notification.DEFAULT_VIBRATE;
					myNoti.defaults |= Notification.DEFAULT_SOUND;
				}
			}
		}

		myNoti.setLatestEventInfo(this, contentTitle, contentText, appIntent);
		// The global switch shows notifications when the key is empty or "true". Id 0 means each
		// new notification replaces the previous one.
		String isNoti = mcache.getAsString(LoginUtil.getLN() + "_REMIND_ALL");
		if (StringUtil.isEmpty(isNoti) || isNoti.equals("true")) {
			notificationManager.notify(0, myNoti);
		}
	}

	/**
	 * description: 任务通知
	 * 
	 * @param iconId
	 * @param contentTitle
	 * @param contentText
	 * @param activity
	 */
	public void setNotiType2(int iconId, String contentTitle,
			String contentText, Class activity) {
		Intent notifyIntent = new Intent(this, activity);
		notifyIntent.putExtra("taskOpen", 1);
		PendingIntent appIntent = PendingIntent.getActivity(this, 0,
				notifyIntent, 0);

		Notification myNoti = new Notification();
		myNoti.flags = android.app.Notification.FLAG_AUTO_CANCEL;
		myNoti.icon = iconId;
		myNoti.tickerText = contentTitle;
		myNoti.sound = null;
		myNoti.defaults = Notification.DEFAULT_VIBRATE;

		// Vibration pattern in ms, alternating off and on: start at once, vibrate 100, pause 200,
		// vibrate 300.
		long[] vibrate = new long[4];
		vibrate[0] = 0;
		vibrate[1] = 100;
		vibrate[2] = 200;
		vibrate[3] = 300;
		myNoti.vibrate = vibrate;
		myNoti.setLatestEventInfo(this, contentTitle, contentText, appIntent);
		String isNoti = mcache.getAsString(LoginUtil.getLN() + "_REMIND_ALL");

		if (StringUtil.isEmpty(isNoti) || isNoti.equals("true")) {
			notificationManager.notify(0, myNoti);
		}
	}

	/**
	 * description: 广播
	 */
	private BroadcastReceiver imBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("IMCHATSERVICE_NOTIFICATION_MANAGER")) {
				try {
					BaseMsgService.this.notificationManager.cancelAll();
				} catch (Exception e) {
				}
			}
		}
	};

	AsyncDownFileLoaderAll taskDown;

	/**
	 * Created on the thread that constructs the service, so its messages run on that thread's
	 * looper.
	 */
	@SuppressLint("HandlerLeak")
	public class MyHandler extends Handler {
		@SuppressLint("HandlerLeak")
		@Override
		public void handleMessage(Message msg) {
			String userName = LoginUtil.getLN();
			switch (msg.what) {
			case 1:
				// The refresh flags work as one-shot gates. A handler sets a flag to 0 to request
				// a broadcast, and the first matching message sends it and sets the flag back to
				// 1. Messages arriving while the flag is 1 broadcast nothing.
				if (groupRefresh != 1) {
					Intent intent = new Intent("com.bramero.vwechat.V2");
					intent.putExtra("type", 1);
					if (msg.obj != null) {
						intent.putExtra("msgId", msg.obj + "");
					}
					sendBroadcast(intent);

					Intent intent2 = new Intent("com.bramero.vwechat.V3");
					intent2.putExtra("type", 5);
					sendBroadcast(intent2);
					groupRefresh = 1;
				}
				break;
			case 2: // 新消息刷新
				if (msgRefresh != 1) {

					Intent intent2 = new Intent("com.bramero.vwechat.V3");
					intent2.putExtra("type", 3);
					intent2.putExtra("TASKID", msg.obj + "");
					sendBroadcast(intent2);
					Intent intent3 = new Intent("com.bramero.vwechat.V2");
					intent3.putExtra("type", 3);
					sendBroadcast(intent3);
					// Recomputes the unread total from IMService and caches it under "allCount" +
					// user before announcing it.
					int unreadCount = IMService.getCount(userName, BaseMsgService.this);
					// 自己的缓存更新
					mcache.put("allCount" + userName, unreadCount + "");
					// 通知未读总数
					Intent workS = new Intent("com.bramero.vwechat.V1");
					workS.putExtra("type", 1);
					workS.putExtra("nums", unreadCount);
					sendBroadcast(workS);

					msgRefresh = 1;
				}
				break;

			case 3: // image
				// arg1 picks the second mode of loadFile, 2 when arg1 is 1 and 1 otherwise.
				// downloadOperate never sets arg1, so its messages use mode 1.
				if (msg.arg1 == 1) {
					taskDown.loadFile((ChatEntity) msg.obj, 1, 2);
				} else {
					taskDown.loadFile((ChatEntity) msg.obj, 1, 1);
				}
				break;
			case 4:
				if (msg.arg1 == 1) {
					taskDown.loadFile((ChatEntity) msg.obj, 2, 2);
				} else {
					taskDown.loadFile((ChatEntity) msg.obj, 2, 1);
				}
				break;
			case 5:// video
				if (msg.arg1 == 1) {
					taskDown.loadFile((ChatEntity) msg.obj, 3, 2);
				} else {
					taskDown.loadFile((ChatEntity) msg.obj, 3, 1);
				}
				break;
			case 6:
				//新增会议消息接收
				Intent workSt = new Intent("com.bramero.vwechat.V3.meeting");
				workSt.putExtra("type", 3);
				sendBroadcast(workSt);

				// Meeting messages also trigger the generic list refresh of what=11.
				handler.sendEmptyMessage(11);
				break;

			case 10:
				if (taskRefresh != 1) {
					String temp = (String) msg.obj;
					int num1 = msg.arg1;
					// 消息页面的删除变化
					Intent intent = new Intent("com.bramero.vwechat.V2");
					intent.putExtra("type", 1);
					sendBroadcast(intent);

					// 全局的变化
					Intent intent2 = new Intent("com.bramero.vwechat.V3");
					intent2.putExtra("type", 555);
					intent2.putExtra("taskId", temp);
					sendBroadcast(intent2);
					// 变化2 未读数
					System.out.println("num==" + num1);
					// The deleted group's unread count is subtracted from the cached total, e.g. 7
					// - 3 = 4. A missing cache value counts as 0, so the result can go below zero.
					String temStr = mcache.getAsString("allCount" + userName);
					int num = 0;
					if ((temStr != null) && (!"".equals(temStr))) {
						num = Integer.parseInt(temStr);
					}
					mcache.put("allCount" + userName, (num - num1) + "");
					// 通知未读总数
					Intent workS = new Intent("com.bramero.vwechat.V1");
					workS.putExtra("type", 1);
					workS.putExtra("nums", num - num1);
					sendBroadcast(workS);

					taskRefresh = 1;
				}
				break;

			case 11:
				// 通知消息列表刷新未读
				Intent intent = new Intent("com.bramero.vwechat.V2");
				intent.putExtra("type", 1);
				sendBroadcast(intent);

				// 暂时全局都刷新了
				Intent intent2 = new Intent("com.bramero.vwechat.V3");
				intent2.putExtra("type", 5);
				sendBroadcast(intent2);
				break;
			case 12:
				// 通知服务号消息页面刷新
				intent = new Intent(ServiceNoIMActivity.class.getName());
				intent.putExtra("type", 3);
				sendBroadcast(intent);

				Intent intent21 = new Intent("com.bramero.vwechat.V2");
				intent21.putExtra("type", 3);
				sendBroadcast(intent21);

				// 最后做未读数的处理
				int unreadCount = IMService.getCount(userName, BaseMsgService.this);

				Intent intent3 = new Intent("com.bramero.vwechat.V1");
				intent3.putExtra("type", 1);
				intent3.putExtra("nums", unreadCount);
				sendBroadcast(intent3);
				break;
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		this.unregisterReceiver(imBroadcastReceiver);
	}

}
