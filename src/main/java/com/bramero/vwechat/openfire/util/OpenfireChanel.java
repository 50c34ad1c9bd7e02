/*
 * Turns JSON messages pushed from the server, each wrapping its fields in an "ImSendInfo" object,
 * into local app state and UI signals. The task, meeting, meeting-discussion, business and
 * announcement handlers each find or create one summary row in the chat list through
 * MessageManager, keyed by a category tag and the current user. After writing that row they send
 * badge and refresh broadcasts, and when flag is 0 they may also post a system notification and a
 * message to the caller's Handler. Meeting discussion messages are also saved as ChatEntity rows
 * through MeetingDao and passed to the Handler for media download. Shared state lives in ACache,
 * in per-member WorkSharedPreferences flags and in the application singleton, and several handlers
 * only read fields and return null.
 */
package com.bramero.vwechat.openfire.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.migushanpao.utils.StringUtil;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.GuideActivity;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.workCircle.WorkCircleMsgInfoActivity;
import com.bramero.vwechat.ui.im.workCircle.util.WorkSharedPreferences;
import com.bramero.vwechat.ui.meeting.db.MeetingDao;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * openfire操作类
 */
public class OpenfireChanel {

	/**
	 * Category tags. As strings (for example "2") they are the key passed to isExistInfo and
	 * stored through setIsType, and as ints they pick the branch in sendBroadCastBy, which has no
	 * branch for MANAGER_TAG (4).
	 */
	static final int TASK_TAG = 2;
	static final int MEETING_TAG = 3;
	static final int MANAGER_TAG = 4;
	static final int ANNOUN_TAG = 5;

	/**
	 * List IDs given to a category's summary row only when it is first created; each tag pairs
	 * with one id, for example MEETING_TAG 3 with "-1002".
	 */
	static final String TASK_ID = "-1001";// 标示为任务消息
	static final String MEETING_ID = "-1002";// 标示为会议消息
	static final String MANAGER_ID = "-1003";// 标示为业务咨询
	static final String ANNOUN_ID = "-1004";// 标示为公告板

	/**
	 * 任务创建操作
	 * 
	 * @param jb
	 *            json格式文件
	 * @throws Exception
	 */
	public static String createTaskInfo(JSONObject jb, int flag, Context context, Handler handler) throws Exception {
		// Logs the whole payload, then reads every field with getString, which throws
		// JSONException for an absent key. A payload missing any listed key, even reserve3,
		// therefore aborts before anything is written.
		System.out.println("json 任务创建=" + jb.toString());
		JSONObject jo = jb.getJSONObject("ImSendInfo");
		String id = jo.getString("id");
		String sendDate = jo.getString("sendDate");
		String fromUser = jo.getString("fromUser");
		String users = jo.getString("users");
		String title = jo.getString("title");
		// Title and content pass through LoginUtil.getTranscoding before any use.
		title = LoginUtil.getTranscoding(title);
		String content = jo.getString("content");
		content = LoginUtil.getTranscoding(content);
		String filePath = jo.getString("filePath");
		String reserve1 = jo.getString("reserve1");
		String reserve2 = jo.getString("reserve2");
		String reserve3 = jo.getString("reserve3");

		// 获取消息来自人
		WeixinService ws = new WeixinService();
		// fromUser is replaced by the member's display name, so both LastSenderId and
		// LastSenderName below store the name rather than the number, unlike createMeetingInfo,
		// which keeps the two apart.
		fromUser = ws.getWeixinMenberNameByNum(fromUser, VWeChatApplication.getInstance().getApplicationContext());
		// 获取Manager
		MessageManager dao = MessageManager.getInstance(VWeChatApplication.getInstance().getApplicationContext());
		ACache mcahce = ACache.get(VWeChatApplication.getInstance().getApplicationContext());
		// 获取任务消息list，信息内容最全
		ChatListInfo chatListInfo = dao.isExistInfo(TASK_TAG + "", VWeChatApplication.getInstance().getUser_2());
		String sendContent = "";
		// 简单字符串处理，需要优化
		if (reserve2.equals("create")) {
			sendContent = ":发布新的任务";
		} else if (reserve2.equals("edit")) {
			sendContent = ":修改了任务信息";
		} else {// delete
			sendContent = ":取消了任务信息";
		}
		// For an existing row only the last-message fields change, and isDel is reset to "false"
		// so a hidden row shows again; isRead is left as it was.
		if (chatListInfo != null) {
			chatListInfo.setLastContent(fromUser + sendContent);
			chatListInfo.setLastSenderId(fromUser);
			chatListInfo.setLastSenderName(fromUser);
			chatListInfo.setLastTime(sendDate);
			chatListInfo.setIsDel("false");
			dao.updateLastListInfos(chatListInfo);
		} else {
			// A new row gets the fixed task ID and labels, the recipient list in reserve1, isRead
			// "0", and the same last-message fields as the update path.
			chatListInfo = new ChatListInfo();
			chatListInfo.setListID(TASK_ID);
			chatListInfo.setSenderId("我的任务");
			chatListInfo.setSenderName("我的任务");
			chatListInfo.setLoginNum(VWeChatApplication.getInstance().getUser_2());
			chatListInfo.setType("1");
			chatListInfo.setReserve1(users);
			chatListInfo.setIsDel("false");
			chatListInfo.setReserve2("我的任务");
			chatListInfo.setReserve3("我的任务");
			chatListInfo.setIsType(TASK_TAG + "");// 任务标志
			chatListInfo.setIsRead("0");
			chatListInfo.setLastContent(fromUser + sendContent);
			chatListInfo.setLastSenderId(fromUser);
			chatListInfo.setLastSenderName(fromUser);
			chatListInfo.setLastTime(sendDate);
			dao.saveListInfos(chatListInfo);
		}
		// 发送广播
		sendBroadCastBy(context, TASK_TAG);
		// Only flag 0 raises a system notification and posts an empty message with what=11, so
		// handler must be non-null in that case; any other flag skips both.
		if (flag == 0) {
			doNotional("新的任务消息");
			handler.sendEmptyMessage(11);
		}
		// Returns "" once the row and broadcasts are done, whereas the read-only handlers return
		// null.
		return "";
	}

	/**
	 * 任务接收操作
	 * 
	 * @param jb
	 * @throws JSONException
	 */
	public static String receiptTaskInfo(JSONObject jb, int flag, Context context, Handler handler) throws JSONException {
		// Reads the same fields as createTaskInfo and writes nothing; a missing key still throws
		// JSONException to the caller.
		JSONObject jo = jb.getJSONObject("ImSendInfo");
		String id = jo.getString("id");
		String sendDate = jo.getString("sendDate");
		String fromUser = jo.getString("fromUser");
		String users = jo.getString("users");
		String title = jo.getString("title");
		title = LoginUtil.getTranscoding(title);
		String content = jo.getString("content");
		content = LoginUtil.getTranscoding(content);
		String filePath = jo.getString("filePath");
		String reserve1 = jo.getString("reserve1");
		String reserve2 = jo.getString("reserve2");
		String reserve3 = jo.getString("reserve3");

		return null;
	}

	/**
	 * 任务归档
	 * 
	 * @param jb
	 * @param flag
	 *            0弹窗客户端
	 * @throws JSONException
	 */
	public static String pigeonholeTaskInfo(JSONObject jb, int flag, Context context, Handler handler) throws JSONException {
		// Only logs; the payload is not read.
		System.out.println("任务归档");
		return null;
	}

	/**
	 * 新的会议
	 * 
	 * @param jb
	 * @throws Exception
	 */
	public static String createMeetingInfo(JSONObject jb, int flag, Context context, Handler handler) throws Exception {
		// Same field reads as the task handler plus reserve4, so a meeting payload without
		// reserve4 throws before any write.
		System.out.println("json 会议创建=" + jb.toString());
		JSONObject jo = jb.getJSONObject("ImSendInfo");
		String id = jo.getString("id");
		String sendDate = jo.getString("sendDate");
		String fromUser = jo.getString("fromUser");
		String users = jo.getString("users");
		String title = jo.getString("title");
		title = LoginUtil.getTranscoding(title);
		String content = jo.getString("content");
		content = LoginUtil.getTranscoding(content);
		String filePath = jo.getString("filePath");
		String reserve1 = jo.getString("reserve1");
		String reserve2 = jo.getString("reserve2");
		String reserve3 = jo.getString("reserve3");
		String reserve4 = jo.getString("reserve4");

		// 获取消息来自人
		WeixinService ws = new WeixinService();
		// senderName is kept separate, so fromUser stays the member number that later goes into
		// LastSenderId.
		String senderName = ws.getWeixinMenberNameByNum(fromUser, VWeChatApplication.getInstance().getApplicationContext());
		// 获取Manager
		MessageManager dao = MessageManager.getInstance(VWeChatApplication.getInstance().getApplicationContext());
		ACache mcahce = ACache.get(VWeChatApplication.getInstance().getApplicationContext());
		// 获取会议消息list，信息内容最全
		ChatListInfo chatListInfo = dao.isExistInfo(MEETING_TAG + "", VWeChatApplication.getInstance().getUser_2());
		// 简单字符串处理，需要优化
		String suffix = "";
		// reserve4 picks the suffix. Three of its values also send NEW_MEETING_BROADCAST carrying
		// type 1, 2 or 3 and the meeting id. For example, sender "A" with "meeting_delete" and
		// title "T" produces "A" + ":'T'" followed by the fixed text.
		if (reserve4.equals("meeting_create")) {
			suffix = ":'" + title + "'会议被创建！";
		} else if (reserve4.equals("meeting_append")) {
			suffix = ":'" + title + "'会议即将开始请签到！";
		} else if (reserve4.equals("meeting_delete")) {
			suffix = ":'" + title + "'会议已被取消！";
			// 发送广播,刷新我的会议显示
			Intent intent = new Intent("NEW_MEETING_BROADCAST");
			intent.putExtra("type", 1);
			intent.putExtra("meetingId", id);
			// This extra broadcast goes out before the summary row is written.
			context.sendBroadcast(intent);
		} else if (reserve4.equals("meeting_sign")) {
			// This suffix alone has no leading colon, so it is joined straight onto the sender
			// name.
			suffix = "已在'" + title + "'会议签到！";
		} else if (reserve4.equals("edit_delete")) {
			suffix = ":您已被移除出'" + title + "'会议！";
			// 发送广播
			Intent intent = new Intent("NEW_MEETING_BROADCAST");
			intent.putExtra("type", 2);
			intent.putExtra("meetingId", id);
			context.sendBroadcast(intent);
		} else if (reserve4.equals("edit_same")) {
			suffix = ":'" + title + "'会议已调整，请查询！";
			// 发送广播,刷新我的会议显示
			Intent intent = new Intent("NEW_MEETING_BROADCAST");
			intent.putExtra("type", 3);
			intent.putExtra("meetingId", id);
			context.sendBroadcast(intent);
		} else if (reserve4.equals("edit_insert")) {
			suffix = ":您已加入'" + title + "'会议！";
		} else if (StringUtil.isEmpty(reserve4)) {
			return "";
		}
		if (chatListInfo != null) {
			chatListInfo.setLastContent(senderName + suffix);
			chatListInfo.setLastSenderId(fromUser);
			chatListInfo.setLastSenderName(senderName);
			chatListInfo.setLastTime(sendDate);
			chatListInfo.setIsDel("false");
			dao.updateLastListInfos(chatListInfo);
		} else {
			chatListInfo = new ChatListInfo();
			chatListInfo.setListID(MEETING_ID);
			chatListInfo.setSenderId("我的会议");
			chatListInfo.setSenderName("我的会议");
			chatListInfo.setLoginNum(VWeChatApplication.getInstance().getUser_2());
			chatListInfo.setType("1");
			chatListInfo.setReserve1(users);
			chatListInfo.setIsDel("false");
			chatListInfo.setReserve2("我的会议");
			chatListInfo.setReserve3("我的会议");
			chatListInfo.setIsType(MEETING_TAG + "");// 会议标志
			chatListInfo.setIsRead("0");
			chatListInfo.setLastContent(senderName + suffix);
			chatListInfo.setLastSenderId(fromUser);
			chatListInfo.setLastSenderName(senderName);
			chatListInfo.setLastTime(sendDate);
			dao.saveListInfos(chatListInfo);

			// The MEETING_COUNT cache entry, keyed by Constant.MEETING_COUNT plus
			// LoginUtil.getLN(), is written only when the row is first created, with the same text
			// as LastContent.
			mcahce.put(Constant.MEETING_COUNT + LoginUtil.getLN(), senderName + suffix);
		}
		// 发送广播
		sendBroadCastBy(context, MEETING_TAG);
		// 通知客户端
		if (flag == 0) {
			// With flag 0 a notification is raised and what=11 is posted, as in the task handler.
			doNotional("新的会议消息");
			handler.sendEmptyMessage(11);
		}
		return "";
	}

	/**
	 * 会议签到
	 * 
	 * @param jb
	 *            json参数
	 * @param flag
	 *            0弹窗客户端
	 * @throws JSONException
	 */
	public static String signMeetingInfo(JSONObject jb, int flag, Context context, Handler handler) throws JSONException {
		// Logs, reads id, sendDate and fromUser, and returns null without writing.
		System.out.println("json  会议签到==" + jb.toString());
		JSONObject jo = jb.getJSONObject("ImSendInfo");
		String id = jo.getString("id");
		String sendDate = jo.getString("sendDate");
		String fromUser = jo.getString("fromUser");

		return null;
	}

	/**
	 * 提交会议纪要
	 * 
	 * @param jb
	 *            json
	 * @param flag
	 *            0弹窗客户端
	 * @throws JSONException
	 */
	public static String submitMeetingInfo(JSONObject jb, int flag, Context context, Handler handler) throws JSONException {
		// Reads only filePath and returns null.
		JSONObject jo = jb.getJSONObject("ImSendInfo");
		String filePath = jo.getString("filePath");// 后台存放地址
		return null;
	}

	/**
	 * 会议讨论
	 * 
	 * @param jb
	 *            json
	 * @param flag
	 *            0弹窗客户端
	 * @throws JSONException
	 */
	public static String discussMeetingInfo(JSONObject jb, int flag, Context context, Handler handler) throws JSONException {
		// uuid and avatarUrl are read from the top-level object, not from ImSendInfo, so both must
		// be present there.
		ACache mcache = ACache.get(VWeChatApplication.getInstance().getApplicationContext());
		String uuidStr = jb.getString("uuid");// uuid
		String avatarUrl = jb.getString("avatarUrl");// 头像路径
		System.out.println("json  会议讨论==" + jb.toString());
		JSONObject jo = jb.getJSONObject("ImSendInfo");
		String id = jo.getString("id");
		String sendDate = jo.getString("sendDate");
		String fromUser = jo.getString("fromUser");
		String users = jo.getString("users");
		String title = jo.getString("title");
		title = LoginUtil.getTranscoding(title);
		String content = jo.getString("content");
		content = LoginUtil.getTranscoding(content);
		// reserve1 and reserve2 hold the voice or thumbnail length and file size; reserve2 goes
		// into TvInfoTime.
		String reserve1 = jo.getString("reserve1");// 声音或者缩略图长度
		String reserve2 = jo.getString("reserve2");// 声音或者缩略图文件大小

		// 获取消息来自人
		WeixinService ws = new WeixinService();
		String senderName = ws.getWeixinMenberNameByNum(fromUser, VWeChatApplication.getInstance().getApplicationContext());
		MeetingDao daos = MeetingDao.getInstance(VWeChatApplication.getInstance().getApplicationContext());
		ChatEntity infos = new ChatEntity();
		infos.setChatTime(sendDate);
		infos.setContent(content);
		// LoginNum comes from the cached "userName", the same value downloadOperate compares with
		// fromUser.
		infos.setLoginNum(mcache.getAsString("userName"));
		infos.setNameId(fromUser);// 消息来自谁
		infos.setState("false");
		infos.setListId(id);
		infos.setTvInfoDes(title);
		infos.setTvInfoTime(reserve2);
		// Reserve1 defaults to "200"; types 2, 3 and 5 below overwrite it with "sending".
		infos.setReserve1("200");
		infos.setState("false");// 无查看状态
		infos.setUuid(uuidStr);// 唯一标识

		// 消息类型 1文本 2图片 3语音 4位置 5活动 6图片+语音
		String isPhoto = jo.getString("reserve3"); // sendtype
		if (isPhoto.equals("1")) { // 普通文字
			infos.setShowImage("");
			infos.setReserve3("1");
		}
		if (isPhoto.equals("2")) { // 图片
			// Image messages store "temp" as content and keep the received content as the local
			// image path in ShowImage.
			infos.setContent("temp");// 保存内容，图片消息和语音先做个缓冲
			infos.setAudioInfo("");
			infos.setShowImage(content);// 本地保存的路径uuid+.png
			infos.setReserve3("2");
			infos.setReserve1("sending");// 状态，正在发送中
		}
		if (isPhoto.equals("3")) {
			// Voice content must contain "#": "12#x.amr" gives content "12" and ShowImage "x.amr".
			// Without "#", index 1 throws ArrayIndexOutOfBoundsException, which this code does not
			// catch, so the method stops before saving.
			infos.setContent(content.split("#")[0]);// 处理数据
			infos.setShowImage(content.split("#")[1]);// 本地保存语音的路径uuid+.amr
			infos.setAudioInfo("");
			infos.setReserve3("3");// 显示语音
			infos.setReserve1("sending");// 状态，正在发送中
		}
		if (isPhoto.equals("4")) { // 位置
			infos.setShowImage("");
			infos.setAudioInfo("");
			infos.setReserve3("4");
		}
		if (isPhoto.equals("5")) { // 活动
			infos.setContent("temp");
			infos.setShowImage(content);
			infos.setAudioInfo("");
			// Activity content is kept whole as ShowImage and needs at least three "#"-separated
			// parts, with part 2 becoming the description; fewer parts throw before saving.
			infos.setTvInfoDes(content.split("#")[2]);
			infos.setReserve3("5");
			infos.setReserve1("sending");// 状态，正在发送中
		}

		if (isPhoto.equals("6")) { // 内容+图片 图片+声音
									// 内容+活动
			infos.setContent(content.split("#")[0]);
			infos.setTvInfoDes(content.split("#")[1]);
			infos.setShowImage(content.split("#")[2]);
			infos.setAudioInfo("");
			infos.setReserve3("6");
		}

		String name = ws.getWeixinMenberNameByNum(fromUser, VWeChatApplication.getInstance().getApplicationContext());

		// name is a second lookup of the same member as senderName and is what the entity and list
		// row show.
		infos.setName(name);
		infos.setTvInfoTime(reserve2);

		// Marks the entity as an incoming message.
		infos.setIsComeMsg("true");
		int lastIds = 0;
		// saveMeetingMsgDetail returns the new row id, which downloadOperate puts on the entity.
		// Any exception from saving, dispatch, the number parse of isPhoto or the avatar update is
		// caught and ignored, so the list row below is still updated.
		try {
			lastIds = daos.saveMeetingMsgDetail(infos);
			downloadOperate(lastIds, infos, fromUser, new Integer(isPhoto), context, handler);

			WeixinService weixinService = new WeixinService();
			weixinService.updateWeixinPicByNum(fromUser, avatarUrl, context);

		} catch (Exception e) {
		}

		MessageManager dao = MessageManager.getInstance(VWeChatApplication.getInstance().getApplicationContext());
		// Same find-or-create pattern as createMeetingInfo but with fixed discussion text. A new
		// row here does not write the MEETING_COUNT cache.
		ChatListInfo chatListInfo = dao.isExistInfo(MEETING_TAG + "", VWeChatApplication.getInstance().getUser_2());
		if (chatListInfo != null) {
			chatListInfo.setLastContent(name + ":发了新的会议讨论消息！");
			chatListInfo.setLastSenderId(fromUser);
			chatListInfo.setLastSenderName(name);
			chatListInfo.setLastTime(sendDate);
			chatListInfo.setIsDel("false");
			dao.updateLastListInfos(chatListInfo);
		} else {
			chatListInfo = new ChatListInfo();
			chatListInfo.setListID(MEETING_ID);
			chatListInfo.setSenderId("我的会议");
			chatListInfo.setSenderName("我的会议");
			chatListInfo.setLoginNum(VWeChatApplication.getInstance().getUser_2());
			chatListInfo.setType("1");
			chatListInfo.setReserve1(users);
			chatListInfo.setIsDel("false");
			chatListInfo.setReserve2("我的会议");
			chatListInfo.setReserve3("我的会议");
			chatListInfo.setIsType(MEETING_TAG + "");// 会议标志
			chatListInfo.setIsRead("0");
			chatListInfo.setLastContent(name + ":发了新的会议讨论消息！");
			chatListInfo.setLastSenderId(fromUser);
			chatListInfo.setLastSenderName(name);
			chatListInfo.setLastTime(sendDate);
			dao.saveListInfos(chatListInfo);
		}
		// 发送广播
		sendBroadCastBy(context, MEETING_TAG);
		// flag 0 only posts what=6; no system notification is raised for discussion messages.
		if (flag == 0) {
			handler.sendEmptyMessage(6);
		}
		return null;
	}

	/**
	 * 消息下载操作 2图片 3语音 5活动
	 * 
	 * @param id
	 *            消息ID
	 * @param minfo
	 *            消息
	 * @param fromUser
	 *            消息来自谁
	 * @param isPhoto
	 *            type
	 */
	private static void downloadOperate(int id, ChatEntity minfo, String fromUser, Integer isPhoto, Context context, Handler handler) {
		// Puts the saved row id on the entity so the Handler receives the stored record.
		minfo.setId(id);
		ACache mcache = ACache.get(context);
		// If the cached userName is absent, equals below throws NullPointerException, which the
		// caller's try block catches, so no download message is sent.
		String userName = mcache.getAsString("userName");
		// Only types 2, 3 and 5 dispatch, with what 3, 4 and 5 respectively and arg1 1, and only
		// when the sender differs from the logged-in user, so the user's own echoed messages are
		// not handed on. Other types do nothing.
		switch (new Integer(isPhoto)) {
		case 2:
			if (!userName.equals(fromUser)) {
				Message msgs = new Message();
				msgs.what = 3;
				msgs.obj = minfo;
				msgs.arg1 = 1;
				handler.sendMessage(msgs);
			}
			break;
		case 3:
			if (!userName.equals(fromUser)) {
				Message msgs = new Message();
				msgs.what = 4;
				msgs.obj = minfo;
				msgs.arg1 = 1;
				handler.sendMessage(msgs);
			}
			break;
		case 5:
			if (!userName.equals(fromUser)) {
				Message msgs = new Message();
				msgs.what = 5;
				msgs.obj = minfo;
				msgs.arg1 = 1;
				handler.sendMessage(msgs);
			}
			break;
		}

	}

	/**
	 * 业务信息
	 * 
	 * @param jb
	 *            json
	 * @param flag
	 *            0弹窗客户端
	 * @throws JSONException
	 */

	public static String managerBusiInfo(JSONObject jb, int flag, Context context, Handler handler) throws JSONException {
		// Reads fields and returns null without storing anything.
		JSONObject jo = jb.getJSONObject("ImSendInfo");
		String id = jo.getString("id");
		String sendDate = jo.getString("sendDate");
		String title = jo.getString("title");
		title = LoginUtil.getTranscoding(title);
		String fromUser = jo.getString("fromUser");
		String content = jo.getString("content");
		content = LoginUtil.getTranscoding(content);
		String filePath = jo.getString("filePath");
		String reserve1 = jo.getString("reserve1");
		String reserve2 = jo.getString("reserve2");
		String reserve3 = jo.getString("reserve3");
		return null;
	}

	/**
	 * 即时通讯
	 * 
	 * @param jb
	 *            json
	 * @param flag
	 *            0弹窗客户端
	 * @throws JSONException
	 */
	public static String managerImMessage(JSONObject jb, int flag, Context context, Handler handler) throws JSONException {
		// Reads fields and returns null without storing anything.
		JSONObject jo = jb.getJSONObject("ImSendInfo");
		String id = jo.getString("id");
		String sendDate = jo.getString("sendDate");
		String title = jo.getString("title");
		title = LoginUtil.getTranscoding(title);
		String fromUser = jo.getString("fromUser");
		String content = jo.getString("content");
		content = LoginUtil.getTranscoding(content);
		String filePath = jo.getString("filePath");
		String reserve1 = jo.getString("reserve1");
		String reserve2 = jo.getString("reserve2");
		String reserve3 = jo.getString("reserve3");
		return null;
	}

	/**
	 * 知识动态,需要存储到数据库，先空着
	 * 
	 * @param jb
	 *            json
	 * @param flag
	 *            0弹窗客户端
	 * @throws JSONException
	 */
	public static String managerQaa(JSONObject jb, int flag, Context context, Handler handler) throws JSONException {
		// Reads id, sendDate, content and fromUser only, and returns null.
		JSONObject jo = jb.getJSONObject("ImSendInfo");
		String id = jo.getString("id");
		String sendDate = jo.getString("sendDate");
		String content = jo.getString("content");
		content = LoginUtil.getTranscoding(content);
		String fromUser = jo.getString("fromUser");
		return null;

	}

	/**
	 * 业务信息
	 * 
	 * @param jb
	 * @param flag
	 * @throws JSONException
	 */
	public static String myManagerBusiInfo(JSONObject jb, int flag, Context context, Handler handler) throws JSONException {
		// Logs the payload; unlike the other writing handlers it never reads fromUser or users.
		System.out.println("yewuxinxi" + jb.toString());
		JSONObject jo = jb.getJSONObject("ImSendInfo");
		String id = jo.getString("id");
		String sendDate = jo.getString("sendDate");
		String title = jo.getString("title");
		title = LoginUtil.getTranscoding(title);
		String content = jo.getString("content");
		content = LoginUtil.getTranscoding(content);
		String filePath = jo.getString("filePath");
		String reserve1 = jo.getString("reserve1");
		String reserve2 = jo.getString("reserve2");
		String reserve3 = jo.getString("reserve3");

		MessageManager dao = MessageManager.getInstance(VWeChatApplication.getInstance().getApplicationContext());
		ACache mcahce = ACache.get(VWeChatApplication.getInstance().getApplicationContext());
		System.out.println(123456);
		// 获取业务消息list，信息内容最全
		ChatListInfo chatListInfo = dao.isExistInfo(MANAGER_TAG + "", VWeChatApplication.getInstance().getUser_2());
		if (chatListInfo != null) {
			chatListInfo.setLastContent("有新的业务信息！");
			chatListInfo.setLastSenderId("");
			chatListInfo.setLastSenderName("");
			chatListInfo.setLastTime(sendDate);
			chatListInfo.setIsDel("false");
			dao.updateLastListInfos(chatListInfo);
		} else {
			System.out.println(1234567);
			// A new business row uses a fixed label in reserve1, not a recipient list.
			chatListInfo = new ChatListInfo();
			chatListInfo.setListID(MANAGER_ID);
			chatListInfo.setSenderId("最新活动");
			chatListInfo.setSenderName("最新活动");
			chatListInfo.setLoginNum(VWeChatApplication.getInstance().getUser_2());
			chatListInfo.setType("1");
			chatListInfo.setIsDel("false");
			chatListInfo.setReserve1("最新活动");
			chatListInfo.setReserve2("最新活动");
			chatListInfo.setReserve3("最新活动");
			chatListInfo.setIsType(MANAGER_TAG + "");// 业务标志
			chatListInfo.setIsRead("0");
			chatListInfo.setLastContent("有新的业务信息！");
			chatListInfo.setLastSenderId("");
			chatListInfo.setLastSenderName("");
			chatListInfo.setLastTime(sendDate);
			dao.saveListInfos(chatListInfo);
		}
		// 通知客户端
		if (flag == 0) {
			doNotional("新的业务消息");
			handler.sendEmptyMessage(11);
		}
		// Calls the int overload, so isHasNew is always true. sendBroadCastBy is not called here,
		// so no WorkSharedPreferences flag is set for this category.
		sendBroadCastToTab(context, ME_MANAGER_TYPE);

		// 发送广播刷新ME的标示
		Intent intentxx = new Intent("ME_REFRESH_BROADCAST");
		intentxx.putExtra("type", 2);
		context.sendBroadcast(intentxx);

		return "";
	}

	/**
	 * These are the "type" values carried on the com.bramero.vwechat.V1 broadcast. Receivers of that
	 * action must use the same numbers.
	 */
	private static final int TOTAL_TAG = 21;
	/**
	 * ME_MANAGER_TYPE is sent only by myManagerBusiInfo through the int overload, and TOTAL_TAG
	 * only by the WorkSharedPreferences overload.
	 */
	private static final int ME_MANAGER_TYPE = 22;

	/**
	 * 发送广播修改Tab标示type
	 * 
	 * @param context
	 * @param type
	 */
	private static void sendBroadCastToTab(Context context, int type) {
		// This overload always reports isHasNew true for the given type, whereas the other
		// overload works out isHasNew from stored flags.
		Intent intent = new Intent("com.bramero.vwechat.V1");
		intent.putExtra("type", type);
		intent.putExtra("isHasNew", true);
		context.sendBroadcast(intent);
	}

	/**
	 * 即时通讯
	 * 
	 * @param jb
	 * @param flag
	 * @throws JSONException
	 */
	public static String myManagerImMessage(JSONObject jb, int flag, Context contex, Handler handler) throws JSONException {
		// Reads fields and returns null; the context parameter is named contex.
		JSONObject jo = jb.getJSONObject("ImSendInfo");
		String id = jo.getString("id");
		String sendDate = jo.getString("sendDate");
		String title = jo.getString("title");
		title = LoginUtil.getTranscoding(title);
		String content = jo.getString("content");
		content = LoginUtil.getTranscoding(content);
		String filePath = jo.getString("filePath");
		String reserve1 = jo.getString("reserve1");
		String reserve2 = jo.getString("reserve2");
		String reserve3 = jo.getString("reserve3");
		return null;

	}

	/**
	 * 知识动态
	 * 
	 * @param jb
	 * @param flag
	 * @throws JSONException
	 */
	public static String myManagerQaa(JSONObject jb, int flag, Context context, Handler handler) throws JSONException {
		// Reads id, sendDate and content, and returns null.
		JSONObject jo = jb.getJSONObject("ImSendInfo");
		String id = jo.getString("id");
		String sendDate = jo.getString("sendDate");
		String content = jo.getString("content");
		content = LoginUtil.getTranscoding(content);
		return null;
	}

	/**
	 * 
	 * 客户端弹出窗口
	 * 
	 * @param me
	 */
	private static void doNotional(String me) {
		// Uses a fixed title. A ClassNotFoundException is printed and not passed on, so callers
		// carry on either way.
		try {
			setNotiType(com.bramero.vwechat.R.drawable.icon_v, "收到新的信息", me, LoginActivity.class);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * 客户端弹出窗口
	 * 
	 * @param me
	 */
	private static void doNotional(String title, String me) {
		try {
			// Same as the one-argument form but with a caller-supplied title; announcementOper
			// uses it.
			setNotiType(com.bramero.vwechat.R.drawable.icon_v, title, me, LoginActivity.class);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * Description:客户端widow提示级别
	 * 
	 * @param iconId
	 *            窗口图标
	 * @param contentTitle
	 *            窗口标题
	 * @param contentText
	 *            窗口内容
	 * @param activity
	 *            启动页面
	 * @throws ClassNotFoundException
	 */
	public static void setNotiType(int iconId, String contentTitle, String contentText, Class activity) throws ClassNotFoundException {
		// Builds the notification from the application context, not from any caller context.
		Context ctx = VWeChatApplication.getInstance().getApplicationContext();
		Context context = VWeChatApplication.getInstance().getApplicationContext();
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager mNotificationManager = (NotificationManager) ctx.getSystemService(ns);
		ACache mcache = ACache.get(VWeChatApplication.getInstance().getApplicationContext());

		// Tapping the notification opens GuideActivity with FLAG_ACTIVITY_SINGLE_TOP through a
		// PendingIntent with request code 0 and flags 0.
		Intent notifyIntent = new Intent(VWeChatApplication.getInstance().getApplicationContext(), GuideActivity.class);
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		PendingIntent appIntent = PendingIntent.getActivity(VWeChatApplication.getInstance().getApplicationContext(), 0, notifyIntent, 0);
		Notification myNoti = new Notification();
		// FLAG_AUTO_CANCEL removes the notification when tapped, and DEFAULT_SOUND plays the
		// default sound.
		myNoti.flags = Notification.FLAG_AUTO_CANCEL;
		myNoti.icon = iconId;
		myNoti.tickerText = contentTitle;
		myNoti.defaults = Notification.DEFAULT_SOUND;
		myNoti.setLatestEventInfo(VWeChatApplication.getInstance().getApplicationContext(), contentTitle, contentText, appIntent);
		// 判断提醒方式
		String isNoti = mcache.getAsString(LoginUtil.getLN() + "_REMIND_ALL");
		if (StringUtil.isEmpty(isNoti) || isNoti.equals("true")) {
			// Fixed id 0 means each new notification replaces the previous one instead of
			// stacking.
			mNotificationManager.notify(0, myNoti);
		}

	}

	/*******************************************************************
	 * 发送消息状态广播
	 *******************************************************************/
	static void sendBroadCastBy(Context context, int tag) {
		// For the task, meeting and announcement tags this saves a per-member flag with code 1002,
		// 1003 or 1004 and sends a workCircleWarn broadcast carrying that WORK_TYPE. Any other
		// tag, MANAGER_TAG included, skips both steps.
		WorkSharedPreferences wsp = new WorkSharedPreferences(context);
		Intent intent = new Intent("com.bramero.vwechat.workCircleWarn");

		if (tag == (TASK_TAG)) {
			wsp.saveTag(com.bramero.vwechat.LoginUtil.getMemberID(context), true, 1002);
			intent.putExtra("WORK_TYPE", 1002);
			intent.putExtra("IS_SHOW", true);
			context.sendBroadcast(intent);
		} else if (tag == MEETING_TAG) {
			wsp.saveTag(com.bramero.vwechat.LoginUtil.getMemberID(context), true, 1003);
			intent.putExtra("WORK_TYPE", 1003);
			intent.putExtra("IS_SHOW", true);
			context.sendBroadcast(intent);
		} else if (tag == ANNOUN_TAG) {// 公告板
			wsp.saveTag(com.bramero.vwechat.LoginUtil.getMemberID(context), true, 1004);
			intent.putExtra("WORK_TYPE", 1004);
			intent.putExtra("IS_SHOW", true);
			context.sendBroadcast(intent);
		}
		// Runs for every tag, after any flag is saved, so the tab badge is recomputed with the
		// latest flags.
		sendBroadCastToTab(context, wsp);
	}

	private static void sendBroadCastToTab(Context context, WorkSharedPreferences wsp) {
		Intent intent = new Intent("com.bramero.vwechat.V1");

		intent.putExtra("type", TOTAL_TAG);

		// isHasNew mirrors checkIsShow for the current member, so the tab badge can be cleared as
		// well as set.
		boolean isShowDotIcon = wsp.checkIsShow(com.bramero.vwechat.LoginUtil.getMemberID(context));
		if (isShowDotIcon) {
			intent.putExtra("isHasNew", true);
		} else {
			intent.putExtra("isHasNew", false);
		}
		context.sendBroadcast(intent);

	}

	/*******************************************************************
	 * 工作圈
	 *******************************************************************/
	public static void workingCircle(JSONObject jb, Context context) throws JSONException {
		// Handles work-circle pushes with code 1001, following the same flag, broadcast and
		// tab-refresh pattern as sendBroadCastBy.
		WorkSharedPreferences wsp = new WorkSharedPreferences(context);

		Intent workCircleIntent = new Intent("com.bramero.vwechat.workCircleWarn");
		workCircleIntent.putExtra("WORK_TYPE", 1001);
		workCircleIntent.putExtra("IS_SHOW", true);
		wsp.saveTag(com.bramero.vwechat.LoginUtil.getMemberID(context), true, 1001);

		// The whole payload is stored on the application singleton, replacing any earlier one,
		// before the broadcast is sent.
		VWeChatApplication.getInstance().workCircleJSONObject = jb;

		context.sendBroadcast(workCircleIntent);
		// 保存后更新tab标志
		sendBroadCastToTab(context, wsp);
	}

	/**
	 * 公告板操作
	 * 
	 * @param jb
	 * @param flag
	 * @param context
	 * @param handler
	 * @return
	 * @throws Exception
	 */
	public static String announcementOper(JSONObject jb, int flag, Context context, Handler handler) throws Exception {
		// Same field reads as the task handler; every key must be present or JSONException is
		// thrown.
		System.out.println("json 公告=" + jb.toString());
		JSONObject jo = jb.getJSONObject("ImSendInfo");
		String id = jo.getString("id");
		String sendDate = jo.getString("sendDate");
		String fromUser = jo.getString("fromUser");
		String users = jo.getString("users");
		String title = jo.getString("title");
		title = LoginUtil.getTranscoding(title);
		String content = jo.getString("content");
		content = LoginUtil.getTranscoding(content);
		String filePath = jo.getString("filePath");
		String reserve1 = jo.getString("reserve1");
		String reserve2 = jo.getString("reserve2");
		String reserve3 = jo.getString("reserve3");

		// 获取消息来自人
		WeixinService ws = new WeixinService();
		// As in createTaskInfo, fromUser becomes the display name and is stored as both sender id
		// and sender name.
		fromUser = ws.getWeixinMenberNameByNum(fromUser, VWeChatApplication.getInstance().getApplicationContext());
		// 获取Manager
		MessageManager dao = MessageManager.getInstance(VWeChatApplication.getInstance().getApplicationContext());
		ACache mcahce = ACache.get(VWeChatApplication.getInstance().getApplicationContext());
		// 获取公告消息list，信息内容最全
		ChatListInfo chatListInfo = dao.isExistInfo(ANNOUN_TAG + "", VWeChatApplication.getInstance().getUser_2());
		String sendContent = "";
		// 简单字符串处理，需要优化
		if (reserve2.equals("create")) {
			sendContent = "新公告：" + title;
		} else if (reserve2.equals("edit")) {
			sendContent = "更新公告：" + title;
		}
		if (chatListInfo != null) {
			chatListInfo.setLastContent(sendContent);
			chatListInfo.setLastSenderId(fromUser);
			chatListInfo.setLastSenderName(fromUser);
			chatListInfo.setLastTime(sendDate);
			chatListInfo.setIsDel("false");
			dao.updateLastListInfos(chatListInfo);
		} else {
			chatListInfo = new ChatListInfo();
			chatListInfo.setListID(ANNOUN_ID);
			chatListInfo.setSenderId("我的公告");
			chatListInfo.setSenderName("我的公告");
			chatListInfo.setLoginNum(VWeChatApplication.getInstance().getUser_2());
			chatListInfo.setType("1");
			chatListInfo.setReserve1(users);
			chatListInfo.setIsDel("false");
			chatListInfo.setReserve2("我的公告");
			chatListInfo.setReserve3("我的公告");
			chatListInfo.setIsType(ANNOUN_TAG + "");// 公告标志
			chatListInfo.setIsRead("0");
			chatListInfo.setLastContent(sendContent);
			chatListInfo.setLastSenderId(fromUser);
			chatListInfo.setLastSenderName(fromUser);
			chatListInfo.setLastTime(sendDate);
			dao.saveListInfos(chatListInfo);
		}
		// 发送广播
		sendBroadCastBy(context, ANNOUN_TAG);
		if (flag == 0) {
			// Uses the two-argument form, so the announcement text is the notification body under
			// a fixed title.
			doNotional("我的公告", sendContent);
			handler.sendEmptyMessage(11);
		}
		return "";
	}

	/**
	 * 工作圈消息
	 * @param jb
	 * @param flag
	 * @param context
	 * @param handler
	 * @return
	 * @throws Exception
	 */
	public static String operateWorkCircleMsg(JSONObject jb, int flag, Context context, Handler handler) throws Exception {
		WeixinService ws = new WeixinService();
		JSONObject jo = jb.getJSONObject("ImSendInfo");
		// The sender's avatar URL arrives in the "title" field and is transcoded before the avatar
		// is updated.
		String avatarUrl = jo.getString("title");// 头像路径
		avatarUrl = LoginUtil.getTranscoding(avatarUrl);

		String fromUser = jo.getString("fromUser");
		
		ACache mcahce = ACache.get(VWeChatApplication.getInstance().getApplicationContext());
		// Work-circle messages build up in one cache string per user, joined by "<#>". An existing
		// "{a}" plus a new "{b}" becomes "{a}<#>{b}", and an empty or absent entry starts fresh.
		String workMsg = mcahce.getAsString("WORK_CIRCLE_MSG_" + LoginUtil.getLN());
		ws.updateWeixinPicByNum(fromUser, avatarUrl, context);

		String content = "";
		if (!StringUtil.isEmpty(workMsg)) {
			content = workMsg + "<#>" + jo.toString();
		} else {
			content = jo.toString();
		}
		mcahce.put("WORK_CIRCLE_MSG_" + LoginUtil.getLN(), content);

		// The broadcast action is the class name of WorkCircleMsgInfoActivity and carries no
		// extras. This handler does not touch the chat list, the flags or notifications.
		Intent workCircleIntent = new Intent(WorkCircleMsgInfoActivity.class.getName());
		context.sendBroadcast(workCircleIntent);
		return "";
	}
}
