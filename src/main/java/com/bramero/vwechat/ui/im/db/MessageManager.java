package com.bramero.vwechat.ui.im.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.db.GroupDataBase;
import com.bramero.vwechat.entity.MessageUnreadCountEntity;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.screenpopup.model.ScreenChatReadStateModel;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.db.SQLiteTemplate.RowMapper;
import com.bramero.vwechat.ui.im.message.db.MsgRelatedSharedPre;
import com.bramero.vwechat.ui.im.message.model.MsgRelatedModel;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.model.ChatType;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;
import com.bramero.vwechat.util.Nulls;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.sqlcipher.database.SQLiteConstraintException;

/**
 * Data access for the chat list table (charlist_info) and the message table
 * (charlist_detail_info). All rows are scoped per account by loginNum, and every query goes
 * through SQLiteTemplate over the shared static DBManager.
 */
@NotProguard
public class MessageManager {
	static String tableName = "";
	private static MessageManager messageManager;
	/**
	 * Every constructor reassigns this static field. The last MessageManager created therefore
	 * decides which database file all instances use, including the singleton.
	 */
	private static DBManager manager;

	private MessageManager(Context context) {
		manager = DBManager.getInstance(context, "chat_info.db");
	}

	private MessageManager(Context context, String tableName) {
		manager = DBManager.getInstance(context, tableName);
	}

	/**
	 * Returns a new, non-singleton instance on "im_need.db". Creating it also rebinds the shared
	 * manager to that file.
	 */
	public static MessageManager getInstanceOld(Context context) {
		return new MessageManager(context, "im_need.db");
	}

	/**
	 * Returns a new, non-singleton instance that rebinds the shared manager back to
	 * "chat_info.db".
	 */
	public static MessageManager getInstanceNew(Context context) {
		return new MessageManager(context, "chat_info.db");
	}

	/**
	 * Lazy singleton on "chat_info.db". Only the context from the first call reaches DBManager;
	 * later contexts are ignored.
	 */
	public static MessageManager getInstance(Context context) {
		if (messageManager == null) {
			messageManager = new MessageManager(context);
		}
		return messageManager;
	}

	public static MessageManager getInstance(Context context, String tablename) {
		MessageManager.tableName = tablename;
		if (messageManager == null) {
			messageManager = new MessageManager(context);
		}
		return messageManager;
	}

	public static MessageManager getInstance() {
		if (messageManager == null) {
			messageManager = new MessageManager(null);
		}
		return messageManager;
	}

	/**
	 * Marks outgoing messages still in the "sending" state as failed once they are more than 60
	 * seconds old. The current time is spliced into the SQL as a number, so the age is computed by
	 * SQLite. For example, now=100000 and chatTime=30000 gives 70000 > 60000, so the message is
	 * marked failed.
	 */
	public void processSendMsg() {
		String currentTime;
		currentTime = System.currentTimeMillis() + "";
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);

		ContentValues cv = new ContentValues();
		// 将原有值标记为false
		cv.put("reserve1", "false");
		try {
			template.update("charlist_detail_info", cv,
					"reserve1=? and isComeMsg=? and " + currentTime
							+ "-chatTime>60000", new String[] { "sending",
							"false" });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same as processSendMsg but with no age limit. Every outgoing message still "sending" becomes
	 * "false".
	 */
	public void processUnSuccessMsg() {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);

		ContentValues cv = new ContentValues();
		// 将原有值标记为false
		cv.put("reserve1", "false");
		try {
			template.update("charlist_detail_info", cv,
					"reserve1=? and isComeMsg=? ", new String[] { "sending",
							"false" });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新通讯录变化的消息
	 * 
	 * @param newLoginNum
	 * @param membreID
	 * @param oldListId
	 * @return
	 */
	public String updateMsg1(String newLoginNum, String membreID,
			String oldListId, Context context, String oldloginNum) {
		// The new list id is the member id with an "s" prefix; member "123" gives "s123". It is
		// returned so the caller can re-key its own state.
		String listID = "s" + membreID;
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		ContentValues cv = new ContentValues();
		cv.put("listId", listID);
		cv.put("senderId", membreID);
		// The same looked-up name is written to both senderName and reserve3.
		String memberName = new WeixinService().getWeixinMenberNameByID(
				membreID, context);
		cv.put("senderName", memberName);
		cv.put("loginNum", newLoginNum);
		cv.put("reserve1", membreID);
		cv.put("reserve2", newLoginNum);
		cv.put("reserve3", memberName);
		// Only the row matching both the old list id and the old login number is re-keyed. Copies
		// under other accounts are untouched.
		template.update("charlist_info", cv, "listId=? and loginNum=?",
				new String[] { oldListId, oldloginNum });
		return listID;
	}

	public void updateMsg2(String newLoginNum, String membreID,
			String oldListId, String oldloginNum) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		ContentValues cv = new ContentValues();
		cv.put("loginNum", newLoginNum);
		cv.put("reserve1", membreID);
		cv.put("reserve2", newLoginNum);
		template.update("charlist_info", cv, "listId=? and loginNum=?",
				new String[] { oldListId, oldloginNum });
	}

	/**
	 * Moves every chat list row of other accounts onto newLoginNum. Rows with a NULL loginNum are
	 * left alone, because "NULL<>?" is not true in SQL.
	 */
	public void updateAllNum(String newLoginNum) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		ContentValues cv = new ContentValues();
		cv.put("loginNum", newLoginNum);
		template.update("charlist_info", cv, "loginNum<>?",
				new String[] { newLoginNum });
	}

	public void updateMsgAll(ChatEntity item) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		ContentValues cv = new ContentValues();
		cv.put("nameId", item.getNameId());
		cv.put("name", item.getName());
		// getReserve3() must not be null here. For type "7" the stored content is replaced by the
		// member id looked up from the number held in content.
		if (item.getReserve3().equals("7")) {
			cv.put("content",
					new WeixinService().getMemberIDByNum(item.getContent()));
		}
		cv.put("loginNum", item.getLoginNum());
		// listId is taken from getContent123(), not from getListId().
		cv.put("listId", item.getContent123());
		template.update("charlist_detail_info", cv, "id=?", new String[] { item
				.getId() + "" });
	}

	/**
	 * Returns one entity per account (loginNum) that has unread messages. count(1) is the unread
	 * count. Because max() is the only min/max aggregate, SQLite takes the bare columns (name,
	 * content, …) from the row holding the latest tvInfoTime. The result is never null: a failed
	 * query yields an empty list.
	 */
	public List<MessageUnreadCountEntity> countUnreadMsg() {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		List<MessageUnreadCountEntity> entities = null;
		try {
			entities = template
					.queryForList(
							new RowMapper<MessageUnreadCountEntity>() {
								@Override
								public MessageUnreadCountEntity mapRow(
										Cursor cursor, int rowNum) {
									MessageUnreadCountEntity entity = new MessageUnreadCountEntity();
									// Indexes follow the SELECT list: 0 loginNum, 1
									// max(tvInfoTime), 2 count, 3 name, 4 content, 5 reserve3, 6
									// nameId, 7 tvInfoDes, 8 protrait. Any change to the SELECT
									// must keep these in step.
									String memberId = cursor.getString(0);
									int unreadCount = cursor.getInt(2);
									String lastTime = cursor.getString(1);
									String content = cursor.getString(4);
									String chatType = cursor.getString(5);
									String senderId = cursor.getString(6);
									String senderName = cursor.getString(3);
									String tvInfoDes = cursor.getString(7);
									int protrait = cursor.getInt(8);
									entity.setUnreadCount(unreadCount);
									entity.setLastTime(lastTime);
									entity.setLastMessageSender(senderName);
									entity.setMemberId(memberId);
									// The account (loginNum) is passed as ownerId, so card and
									// share previews read "you recommended/shared" when the
									// account itself sent them.
									String lastMsg = getContent(content,
											chatType, senderId, memberId,
											tvInfoDes, protrait);
									entity.setLastMessageContext(lastMsg);
									return entity;
								}
							},
							"SELECT loginNum,max(tvInfoTime),count(1),name,content,reserve3,nameId,tvInfoDes,protrait FROM charlist_detail_info where state= 'false' and loginNum is not null GROUP BY loginNum",
							null);
		} catch (Exception e) {
			LogFileUtil.getInstance().logException(e);
		}
		try {
			if (entities == null) {
				entities = new ArrayList<MessageUnreadCountEntity>();
			}
			doEmailNotify(entities);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entities;
	}

	private void doEmailNotify(List<MessageUnreadCountEntity> entities) {
	}

	/**
	 * Unread messages of one list across all accounts, since there is no loginNum filter. Unlike
	 * countUnreadMsg, query exceptions propagate to the caller.
	 */
	public List<ChatEntity> getAllUnreadInfos(String listId) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		List<ChatEntity> list = template
				.queryForList(
						new RowMapper<ChatEntity>() {
							@Override
							public ChatEntity mapRow(Cursor cursor,
									int rowNum) {
								ChatEntity entity = new ChatEntity();
								String name = cursor.getString(0);
								String content = cursor.getString(1);
								String chatType = cursor.getString(2);
								String senderId = cursor.getString(3);
								String tvInfoDes = cursor.getString(4);
								String lastTime = cursor.getString(5);
								int protrait = cursor.getInt(6);
								entity.setName(name);
								entity.setContent(getContent(content, chatType,
										senderId, listId, tvInfoDes, protrait));
								entity.setTvInfoTime(lastTime);
								entity.setListId(listId);
								return entity;
							}
						},
						"select name,content,reserve3,nameId,tvInfoDes,tvInfoTime,protrait from charlist_detail_info where state= 'false' and listId = ?",
						new String[] { listId });
		return list;
	}

	/**
	 * Builds the preview text for a message type. protrait 9 or 16 overrides any type with the
	 * whisper text. senderId must be non-null, since it is always dereferenced below.
	 */
	String getContent(String content, String chatType, String senderId,
			String ownerId, String tvInfoDes, int protrait) {
		switch (ChatType.getChatType(chatType)) {
		case LOCATION:
			content = "[定位]";
			break;
		case IMAGE:
			content = "[图片]";
			break;
		case VOICE:
			content = "[语音]";
			break;
		case FILE:
			content = "[文件]";
			break;
		case VIDEO:
			content = "[视频]";
			break;
		case GRAPHIC:
			content = tvInfoDes;
			break;
		case CARD:
			if (senderId.equals(ownerId)) {
				content = "你推荐了" + tvInfoDes;
			} else {
				content = "向你推荐了" + tvInfoDes;
			}
			break;
		case SHARE:
			if (senderId.equals(ownerId)) {
				content = "你分享了" + tvInfoDes;
			} else {
				content = "向你分享了" + tvInfoDes;
			}
			break;
		default:
			break;
		}
		// The whisper direction is decided against the logged-in member, not against ownerId.
		if (senderId.equals(LoginUtil.getMemberID())) {
			if (protrait == 9 || protrait == 16) {
				content = "你发送了一条悄悄话";
			}
		} else {
			if (protrait == 9 || protrait == 16) {
				content = "你收到了一条悄悄话";
			}
		}
		return content;
	}

	/**
	 * 版本号变化时清理错误数据
	 *
	 * @param context
	 */
	public void checkWrong(Context context) {
		// The cache key is per account (login number + "_checkwrong"). A missing entry never
		// equals the version code, so cleanup runs once per account per installed version.
		ACache aCache = ACache.get(context);
		String oldVersion = aCache.getAsString(LoginUtil.getLN()
				+ "_checkwrong");
		String newVersion = getVersionCode(context);
		if (!newVersion.equals(oldVersion)) {
			deleteWrongInfos();
			// The version is stored only after deleteWrongInfos returns. If the cleanup throws,
			// the key is not written and the cleanup runs again on the next call.
			aCache.put(LoginUtil.getLN() + "_checkwrong", newVersion);
		}
	}

	/**
	 * 删除不属于当前账号成员的消息
	 */
	public void deleteRubbishMsg() {
		try {
			// Member ids are '#'-separated. Empty segments are skipped, so "a#b##c" gives
			// placeholders "?,?,?" with args [a, b, c].
			String allIds = LoginUtil.getAllMemberID();
			StringBuilder whereID = new StringBuilder();
			List<String> idArgs = new ArrayList<String>();
			for (String id : allIds.split("#")) {
				if (!StringUtils.isEmpty(id)) {
					whereID.append("?,");
					idArgs.add(id);
				}
			}
			// Drops the trailing comma so the placeholder count equals idArgs.size(). With no ids
			// the list stays empty.
			if (whereID.toString().endsWith(",")) {
				whereID.replace(whereID.length() - 1, whereID.length(), "");
			}
			SQLiteTemplate template = SQLiteTemplate
					.getInstance(manager, false);
			// Invalid rows are purged before the account filter runs. Any exception in this method
			// is swallowed, and no broadcast is sent.
			deleteWrongInfos();
			idArgs.add(String.format("V_Email_%s", LoginUtil.getLN()));
			int affect = template.deleteByCondition("charlist_detail_info",
					"listId ISNULL or (loginNum not in(" + whereID
							+ ") and listId not in (?))",
					idArgs.toArray(new String[idArgs.size()]));
			// The refresh broadcast (V2, type 18) goes out only when at least one row was actually
			// removed.
			if (affect > 0) {
				Intent refreshIntent = new Intent("com.bramero.vwechat.V2");
				refreshIntent.putExtra("type", 18);
				VWeChatApplication.getApplication().sendBroadcast(refreshIntent);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * 删除所有已删除的会话
	 */
	public void deleteAllInfosByList() {
		// Physically removes group sessions (isType 1) that were earlier only flagged
		// isDel='true'.
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		template.execSQL(
				"delete from charlist_info where isType==1 and isDel='true'");
	}

	/**
	 * 删除账号的所有消息，并将其会话标记为已删除
	 *
	 * @param listId
	 */
	public void deleteAllInfos(String listId, Context context) {
		// The listId argument is matched against loginNum. Rows with a null or empty loginNum are
		// deleted for every account. The account's sessions are only flagged isDel='true', not
		// removed.
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		template.deleteByCondition("charlist_detail_info",
				"loginNum = ? or (loginNum is null or loginNum='')",
				new String[] { listId });
		ContentValues cv = new ContentValues();
		cv.put("isDel", "true");
		template.update("charlist_info", cv, "loginNum = ?",
				new String[] { listId });
		Intent refreshIntent = new Intent("com.bramero.vwechat.V2");
		refreshIntent.putExtra("type", 18);
		context.sendBroadcast(refreshIntent);
	}

	public void deleteAboutSN(String listId) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		template.deleteByCondition("charlist_info",
				"loginNum = ? and isType='6'", new String[] { listId });
	}

	/**
	 * A delete failure is swallowed, and the template is closed in either case.
	 */
	public void delete(String listId) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		try {
			template.deleteByCondition("charlist_detail_info", "listId=?",
					new String[] { listId });
		} catch (Exception e) {
			e.printStackTrace();
		}
		template.closeDatabase(null);
	}

	public int deleteDetailByMsgID(String uuid, String loginNum) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		int affect = template.deleteByCondition("charlist_detail_info",
				"UUID=? and loginNum=?", new String[] { uuid, loginNum });
		template.closeDatabase(null);
		return affect;
	}

	public void deleteMsgByID(String uuid) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		template.deleteByCondition("charlist_detail_info", "UUID=?",
				new String[] { uuid });
		template.closeDatabase(null);
	}

	/**
	 * Only protrait 9 is removed; protrait 16 rows are kept.
	 */
	public void deleteProtrait() {
		SQLiteTemplate.getInstance(manager, false).deleteByCondition(
				"charlist_detail_info", "protrait=?", new String[] { 9 + "" });
	}

	public void deleteInfoByDetailNoList(String listId, String userID) {
		SQLiteTemplate.getInstance(manager, false).deleteByCondition(
				"charlist_detail_info", "listId=? and loginNum=?",
				new String[] { listId, userID });
	}

	/**
	 * 删除消息和消息发送人
	 *
	 * @param listId
	 * @param userID
	 */
	public void deleteInfoByList(String listId, String userID) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		template.deleteByCondition("charlist_info",
				"listId=? and loginNum=?", new String[] {listId, userID});
		template.deleteByCondition("charlist_detail_info",
				"listId=? and loginNum=?", new String[] {listId, userID});
		template.closeDatabase(null);
	}

	/**
	 * 仅仅删除消息发送人
	 *
	 * @param listId
	 * @param userID
	 */
	public void deleteInfoByOnlyList(String listId, String userID) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		template.deleteByCondition("charlist_info",
				"listId=? and loginNum=?", new String[] {listId,userID});
		template.closeDatabase(null);
	}

	/**
	 * Rows whose state is NULL survive the second delete. The comparison "state!='false'" is NULL
	 * for them, not true.
	 */
	public void deleteWrongInfos() {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		// 删除详细列表中listId为空的数据
		template.execSQL(
				"delete from charlist_detail_info where (listId is null or listId='')");
		// 删除详细列表中状态异常的数据
		template.execSQL(
				"delete from charlist_detail_info where (state!='false' and state!='true')");
	}

	/**
	 * 仅删除会话列表项
	 *
	 * @param listId
	 * @param userID
	 */
	public void deleteListNoWhat(String listId, String userID) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		template.deleteByCondition("charlist_info",
				"listId=? and loginNum=?", new String[] {listId,userID});
	}

	public void deleteList(String listId, String userID) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		template.deleteByCondition("charlist_info",
				"listId=? and loginNum=?", new String[] {listId,userID});
	}

	/**
	 * The group name is written to both senderId and senderName.
	 */
	public void updateGroupName(String listName, String listId,
								String loginNum) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		ContentValues cv = new ContentValues();
		cv.put("senderId", listName);
		cv.put("senderName", listName);
		template.update("charlist_info", cv, "listId=? and loginNum=?",
				new String[]{listId, loginNum});
	}

	/**
	 * Returns the first matching session, or null when there is none or the query failed.
	 */
	public ChatListInfo isExistInfo(String type, String loginNum) {
		@SuppressWarnings("rawtypes")
		List list = null;
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		try {
			list = template.queryForList(
					new RowMapper<ChatListInfo>() {
						@Override
						public ChatListInfo mapRow(Cursor cursor,
														   int rowNum) {
							ChatListInfo chatListInfo = new ChatListInfo();
							ChatListInfo item = dealChatListInfo(chatListInfo,
									cursor);
							return item;
						}
					},
					"select * from charlist_info where isType=? and loginNum=?",
					new String[] {type,loginNum});
		} catch (Exception e) {
			LogFileUtil.getInstance().logException(e);
		}
		if (list == null || list.size() == 0) {
			return null;
		} else {
			return (ChatListInfo) list.get(0);
		}
	}

	public Integer getAllDetailInfosUnread(String listId, String loginNum) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		return template.getCount(
				"select listId from charlist_detail_info where listId=? and loginNum=? and state=?",
				"listId", new String[]{listId, loginNum, "false"});
	}

	public Integer getAllDetailInfosUnreadAll(String loginNum) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		return template
				.getCount("select listId from charlist_detail_info where loginNum=? and state=?",
						"listId", new String[] {loginNum, "false"});
	}

	/**
	 * "loginNum<>''" excludes both empty and NULL loginNum, because NULL<>'' is not true.
	 */
	public Integer getOtherUnreadAll() {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		try {
			Integer count = template.getCount(
					"select listId from charlist_detail_info where state=? and loginNum<>''",
					"listId", new String[] { "false" });
			LogFileUtil.getInstance().writeInfoLog(
					"左上角头像小红点 获取所有未读消息：" + count);
			return count;
		} catch (Exception e) {
			LogFileUtil.getInstance().logException(e);
			return 0;
		}
	}

	/**
	 * Counts only the logged-in member's unread messages. Returns 0 on an empty result or on any
	 * error, and always closes the cursor.
	 */
	public Integer getOtherUnreadAll2() {
		String sql = "select count(listId) from charlist_detail_info where loginNum=? and state='false'";
		Cursor cursor = null;
		try {
			cursor = SQLiteTemplate.getInstance(manager, false).rawQuery(sql,
					new String[] { LoginUtil.getMemberID() });
			if (cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return 0;
	}

	public Integer getAllCountBySN(String loginNum) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		return template
				.getCount("select listId from charlist_detail_info where state='false' and reserve2='6' and loginNum=?",
						new String[]{loginNum});
	}

	/**
	 * 更新链表值
	 *
	 * @param listInfo
	 */
	public void updateListInfos(ChatListInfo listInfo) {
		// Keyed by listId and loginNum. loginNum is written back with the same value, so the row
		// is never moved to another account here.
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		ContentValues cv = new ContentValues();
		cv.put("lastSenderName", listInfo.getLastSenderName());
		cv.put("lastContent", listInfo.getLastContent());
		cv.put("loginNum", listInfo.getLoginNum());
		cv.put("senderName", listInfo.getSenderName());
		cv.put("lastTime", listInfo.getLastTime());
		cv.put("isDel", listInfo.getIsDel());
		template.update("charlist_info", cv, "listId=? and loginNum=?",
				new String[]{listInfo.getListID(),listInfo.getLoginNum()});
	}

	/**
	 * 更新链表值
	 *
	 * @param listInfo
	 */
	public void updateLastListInfos(ChatListInfo listInfo) {
		// Each update resets isRead to "0".
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		ContentValues cv = new ContentValues();
		cv.put("senderId", listInfo.getSenderId());
		cv.put("senderName", listInfo.getSenderName());
		cv.put("isRead", "0");
		cv.put("isDel", listInfo.getIsDel());
		cv.put("loginNum", listInfo.getLoginNum());
		cv.put("lastSenderId", listInfo.getLastSenderId());
		cv.put("lastSenderName", listInfo.getLastSenderName());
		cv.put("lastContent", listInfo.getLastContent());
		cv.put("lastTime", listInfo.getLastTime());
		cv.put("reserve1", listInfo.getReserve1());
		cv.put("bkField", listInfo.getBkField());

		template.update("charlist_info", cv, "listId=? and loginNum=?", new String[]{listInfo.getListID(), listInfo.getLoginNum()});
	}

	/**
	 * 更新链表值
	 *
	 * @param listInfo
	 */
	public void updateListInfoNameById(ChatListInfo listInfo) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		ContentValues cv = new ContentValues();
		cv.put("senderId", listInfo.getSenderId());
		cv.put("senderName", listInfo.getSenderName());
		cv.put("loginNum", listInfo.getLoginNum());
		cv.put("reserve1", listInfo.getReserve1());
		cv.put("reserve2", listInfo.getReserve2());
		cv.put("type", listInfo.getType());
		cv.put("reserve3", listInfo.getReserve3());
		cv.put("isDel", listInfo.getIsDel());
		template.update("charlist_info", cv, "listId=? and loginNum=?", new String[]{listInfo.getListID(),listInfo.getLoginNum()});
	}

	/**
	 * 存储详情值
	 */
	public Integer saveDetailInfos(ChatEntity item) {
		// Return codes: 0 means rejected before insert (empty listId, or state not exactly
		// "true"/"false"). -2 means a duplicate. -1 means the insert left no new row. Any other
		// value is the new last row id.
		int index;
		// 过滤垃圾差数据
		if (Nulls.isNullOrEmpty(item.getListId())
				|| Nulls.isNullOrEmpty(item.getState())
				|| (!item.getState().equals("true") && !item.getState()
						.equals("false"))) {
			return 0;
		}
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		ContentValues cv = new ContentValues();
		cv.put("nameId", item.getNameId());
		cv.put("name", StringUtils.defaultIfEmpty(item.getName()));
		cv.put("content", StringUtils.defaultIfEmpty(item.getContent()));
		cv.put("showImage", StringUtils.defaultIfEmpty(item.getShowImage()));
		cv.put("audioInfo", StringUtils.defaultIfEmpty(item.getAudioInfo()));
		cv.put("chatTime", StringUtils.defaultIfEmpty(item.getChatTime()));
		cv.put("tvInfoTime", StringUtils.defaultIfEmpty(item.getTvInfoTime()));
		cv.put("tvInfoDes", StringUtils.defaultIfEmpty(item.getTvInfoDes()));
		cv.put("isComeMsg", StringUtils.defaultIfEmpty(item.getIsComeMsg()));
		cv.put("state", StringUtils.defaultIfEmpty(item.getState()));
		cv.put("protrait", item.getProtrait());
		cv.put("listId", item.getListId());
		cv.put("loginNum", item.getLoginNum());
		cv.put("reserve1", StringUtils.defaultIfEmpty(item.getReserve1()));
		cv.put("reserve2", StringUtils.defaultIfEmpty(item.getReserve2()));
		cv.put("reserve3", StringUtils.defaultIfEmpty(item.getReserve3()));
		cv.put("UUID", StringUtils.defaultIfEmpty(item.getUuid()));

		// Success is judged by comparing the last row id before and after the insert, because
		// insert exceptions other than UNIQUE are swallowed. Before 120 and after 121 returns 121;
		// an unchanged 120 returns -1.
		int beforeIndex = template.getLastRowID("charlist_detail_info");
		try {
			template.insert("charlist_detail_info", cv);
		} catch (SQLiteConstraintException e) {
			LogFileUtil.getInstance().writeDefaultLog(
					"saveDetailInfos:" + e.getMessage());
			// Only constraint failures whose message mentions UNIQUE map to -2. Other constraint
			// failures fall through to the row id check.
			if (e.getMessage().contains("UNIQUE")) {
				return -2;
			}
		} catch (Exception e) {
			LogFileUtil.getInstance().writeDefaultLog(
					"saveDetailInfos 消息入库异常 消息ID:" + item.getListId() + "异常："
							+ e.getMessage());
		}
		// 插入后最大行号未变化说明插入失败
		if (template.getLastRowID("charlist_detail_info") == beforeIndex) {
			index = -1;
		} else {
			index = template.getLastRowID("charlist_detail_info");
		}
		// A -1 may still be a duplicate that the insert skipped silently. An existing row with the
		// same UUID and loginNum turns it into -2. That lookup maps through dealChatEntity, so the
		// existing row is also marked read.
		if (index == -1) {
			if (getMsgByUUID(StringUtils.defaultIfEmpty(item.getUuid()),
					item.getLoginNum()) != null) {
				index = -2;
			}
		}
		return index;
	}

	/**
	 * Saves only if the current account's email list ("V_Email_" + login number) has no message
	 * with this UUID. Returns 0 when one already exists; otherwise returns saveDetailInfos' code.
	 */
	public Integer saveDetailInfos2(ChatEntity item) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		StringBuilder whereSQL = new StringBuilder();
		// SQLite column names are case-insensitive, so "listid" matches the listId column.
		whereSQL.append("select * from charlist_detail_info where listid=? and UUID=?");
		String email = String.format("V_Email_%s", LoginUtil.getLN());
		List<ChatEntity> query = template.queryForList(new RowMapper<ChatEntity>() {
			@Override
			public ChatEntity mapRow(Cursor cursor, int rowNum) {
				ChatEntity entity = new ChatEntity();
				return entity = dealChatEntity(entity, cursor);
			}
		}, whereSQL.toString(), new String[]{email,item.getUuid()});
		int result = 0;
		if (query.size() > 0){
			LogFileUtil.getInstance().writeLog("saveDetailInfos2: already notified");
		} else {
			result = saveDetailInfos(item);
			LogFileUtil.getInstance().writeLog("saveDetailInfos2: insert result is " + result);
		}
		return result;
	}

	/**
	 * 更新消息的状态，并且重新存储时间
	 *
	 * @param id
	 * @param state
	 * @param time
	 */
	public void updateMsgState(int id, String state, String time) {
		// The send state lives in reserve1, the same column processSendMsg moves from "sending" to
		// "false". An empty time keeps the stored tvInfoTime.
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		ContentValues cv = new ContentValues();
		cv.put("reserve1", state);
		if (!StringUtils.isEmpty(time)) {
			cv.put("tvInfoTime", time);
		}
		template.update("charlist_detail_info", cv, "id=?", new String[]{"" + id});
	}

	public void updateChatTime(List<ChatEntity> datas) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		// One ContentValues is reused. Only tvInfoTime is ever put, so no stale keys carry over
		// between items. A failing item is skipped and the loop continues.
		ContentValues cv = new ContentValues();
		for (ChatEntity item : datas) {
			try {
				cv.put("tvInfoTime", item.getTvInfoTime());
				template.update("charlist_detail_info", cv, "UUID=? and listId=? and loginNum=?",
						new String[]{item.getUuid(),item.getListId(),item.getLoginNum()});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		template.closeDatabase(null);
	}

	/**
	 * 将消息标记为已读
	 *
	 * @param item
	 */
	public synchronized void updateDetailInfoUnRead(final ChatEntity item) {
		// 弹屏聊天读取状态开启时不标记
		if (ScreenChatReadStateModel.chatReadState.get()) {
			return;
		}
		// Flips only a row that is still 'false' and matches id, listId and loginNum, so repeated
		// calls change nothing. Every row mapped by dealChatEntity passes through here.
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		ContentValues cv = new ContentValues();
		cv.put("state", "true");
		template.update("charlist_detail_info", cv,
				"id=? and listId=? and state=? and loginNum=?",
				new String[]{item.getId() + "", item.getListId(), "false",item.getLoginNum()});
	}

	/**
	 * Marks every message of the list read and does not check the screen-popup read state flag. It
	 * then sends a local V1 broadcast (type 3, nums 0) and a global V2 refresh (type 18).
	 */
	public synchronized void updateDetailInfoUnRead(Context context,
			String listId, String loginNum) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		ContentValues cv = new ContentValues();
		cv.put("state", "true");
		template.update("charlist_detail_info", cv,
				"listId=? and loginNum=?", new String[] { listId, loginNum });
		Intent intent = new Intent("com.bramero.vwechat.V1");
		intent.putExtra("type", 3);
		intent.putExtra("nums", 0);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		Intent refreshIntent = new Intent("com.bramero.vwechat.V2");
		refreshIntent.putExtra("type", 18);
		context.sendBroadcast(refreshIntent);
		LogFileUtil.getInstance().writeInfoLog(
				"消息小红点 修改已读 listId:  " + listId + "user:  " + loginNum);
	}

	/**
	 * Two steps: delete the messages, then blank lastContent. The session row itself is kept.
	 */
	public void deleteDetailListInfos(String listId, String userID) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		// 删除详细列表中的对应数据
		template.deleteByCondition("charlist_detail_info",
				"listId=? and loginNum=?", new String[] {listId,userID});

		// 清空会话的最后消息
		template = SQLiteTemplate
				.getInstance(manager, false);
		ContentValues cv = new ContentValues();
		cv.put("lastContent","");
		template.update("charlist_info", cv,
				"listId=? and loginNum=?",new String[]{listId,userID});
	}

	public void deleteDetailListInfos(String listId, String userID, int id) {
		// 删除详细列表中的对应数据
		SQLiteTemplate
				.getInstance(manager, false)
				.deleteByCondition(
						"charlist_detail_info",
						"listId=? and loginNum=? and id =?",
						new String[] { listId,userID, id + "" });
	}

	public void updateListSN(String newLoginNum, String listId, String userId) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		ContentValues cv = new ContentValues();
		cv.put("loginNum", newLoginNum);
		template.update("charlist_info", cv,
				"listId=? and loginNum=?", new String[] {listId, userId});
	}

	public void updateIsDel(String isDel, String listId, String loginNum) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		ContentValues cv = new ContentValues();
		cv.put("isDel", isDel);
		template.update("charlist_info", cv,
				"listId=? and loginNum=?", new String[]{listId,loginNum});
	}

	public void updateIsRead(String type, String type2, String loginNum) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		ContentValues cv = new ContentValues();
		cv.put("isRead", type2);
		template.update("charlist_info", cv,
				"loginNum=? and isType=?", new String[]{loginNum,type});
	}

	/**
	 * Deletes, for every account, each message whose content contains the marker text. SQLite LIKE
	 * matches ASCII case-insensitively.
	 */
	public void deleteLastContent() {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		// 删除详细列表中的对应数据
		template.deleteByCondition("charlist_detail_info",
				"content like '%IPSWDH_2%'", new String[] {});
		template.closeDatabase(null);
	}

	/**
	 * 更新消息状态和时间长度
	 *
	 * @param item
	 */
	public int updateMsgStatusAndLength(ChatEntity item) {
		// Updates only when id, reserve3 and loginNum all match. Returns the number of rows
		// changed, so 0 means no match.
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		ContentValues cv = new ContentValues();
		cv.put("showImage", item.getShowImage());
		cv.put("reserve1", item.getReserve1());
		cv.put("tvInfoTime", item.getTvInfoTime());
		int result = template.update("charlist_detail_info", cv,
				"id=? and reserve3=? and loginNum=?", new String[]{item.getId() + "",
						item.getReserve3(),item.getLoginNum()});
		return result;
	}

	/**
	 * 更新消息的protrait值
	 *
	 * @param protrait
	 * @param id
	 */
	public void updateProtrait(int protrait, int id) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		ContentValues cv = new ContentValues();
		cv.put("protrait", protrait);
		template.update("charlist_detail_info", cv, "id=?",
				new String[] { id + "" });
	}

	/**
	 * 更新消息内容
	 *
	 * @param item
	 */
	public int updateMsg(ChatEntity item) {
		// Same match rule as updateMsgStatusAndLength. Returns 0 when no row has this id, reserve3
		// and loginNum.
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		ContentValues cv = new ContentValues();
		cv.put("content", item.getContent());
		cv.put("showImage", item.getShowImage());
		cv.put("loginNum",item.getLoginNum());
		cv.put("audioInfo", item.getAudioInfo());
		cv.put("reserve1", item.getReserve1());
		cv.put("reserve2", item.getReserve2());
		cv.put("tvInfoTime", item.getTvInfoTime());
		cv.put("tvInfoDes", item.getTvInfoDes());
		int result = template.update("charlist_detail_info", cv,
				"id=? and reserve3=? and loginNum=?", new String[]{item.getId() + "",
						item.getReserve3(),item.getLoginNum()});
		return result;
	}

	/**
	 * 获取用户详细信息部分
	 *
	 * @param listId
	 * @param id
	 * @param pageSize
	 * @return
	 */
	public List<ChatEntity> getAllDetailInfo(final String listId,
											 int id, int pageSize) {
		// pageSize is concatenated into the SQL. There is no loginNum filter, and every returned
		// row is marked read through dealChatEntity.
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		StringBuilder where = new StringBuilder();

		where.append(" order by tvInfoTime desc limit " + pageSize);
		List<ChatEntity> datas = template.queryForList(new RowMapper<ChatEntity>() {
			@Override
			public ChatEntity mapRow(Cursor cursor, int rowNum) {
				ChatEntity item = new ChatEntity();
				return dealChatEntity(item, cursor);
			}
		}, "select * from charlist_detail_info where listId=?" + where, new String[] {listId});
		return datas;
	}

	public List<String> getListInfosShow(String userID) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		List<String> datas = template
				.queryForList(
						new RowMapper<String>() {
							@Override
							public String mapRow(Cursor cursor,
												   int rowNum) {
								String item = "";
								item = cursor.getString(cursor
										.getColumnIndex("listId"));
								return item;
							}
						},
						"select * from charlist_info where isDel='false' and loginNum=? order by listId desc", new String[]{userID});
		return datas;
	}

	public List<String> getListInfosServiceNo(String userID) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		List<String> datas = template
				.queryForList(
						new RowMapper<String>() {
							@Override
							public String mapRow(Cursor cursor,
												   int rowNum) {
								String item = "";
								item = cursor.getString(cursor
										.getColumnIndex("listId"));
								return item;
							}
						},
						"select listId from charlist_info where loginNum=? and isType ='6' order by listId desc", new String[]{userID});
		return datas;
	}

	public ChatListInfo getListInfoByListId(String senderID, String userId) {
		@SuppressWarnings("rawtypes")
		List list;
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		list = template.queryForList(new RowMapper<ChatListInfo>() {
			@Override
			public ChatListInfo mapRow(Cursor cursor, int rowNum) {
				ChatListInfo chatListInfo = new ChatListInfo();
				ChatListInfo item = dealChatListInfo(chatListInfo, cursor);
				return item;
			}
		}, "select * from charlist_info where listId=? and loginNum=? order by listId desc", new String[]{senderID,userId});
		if (list.size() == 0) {
			return null;
		} else {
			return (ChatListInfo) list.get(0);
		}
	}

	/**
	 * The first argument is matched against UUID and the second against loginNum. The returned row
	 * is marked read through dealChatEntity.
	 */
	public ChatEntity getMsgByUUID(String senderID, String str) {
		List list;
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		list = template.queryForList(
				new RowMapper<ChatEntity>() {
					@Override
					public ChatEntity mapRow(Cursor cursor,
												   int rowNum) {
						ChatEntity chatListInfo = new ChatEntity();
						ChatEntity item = dealChatEntity(chatListInfo,
								cursor);
						return item;
					}
				},
				"select * from charlist_detail_info where UUID=? and loginNum = ?",
				new String[] { senderID, str });
		if (list.size() > 0) {
			return (ChatEntity) list.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Marks the list's unread messages read for every account, then sends the same V1 and V2
	 * broadcasts as updateDetailInfoUnRead(Context, …).
	 */
	public void readEmailNotify(String list_id) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		ContentValues cv = new ContentValues();
		cv.put("state", "true");
		template.update("charlist_detail_info", cv,
				"listId=? and state=?",
				new String[]{list_id, "false"});
		Intent intent = new Intent("com.bramero.vwechat.V1");
		intent.putExtra("type", 3);
		intent.putExtra("nums", 0);
		LocalBroadcastManager.getInstance(VWeChatApplication.getApplication()).sendBroadcast(intent);
		Intent refreshIntent = new Intent("com.bramero.vwechat.V2");
		refreshIntent.putExtra("type", 18);
		VWeChatApplication.getApplication().sendBroadcast(refreshIntent);
	}

	/**
	 * With a null loginNum, matching rows are removed for every account. Errors are swallowed and
	 * give 0.
	 */
	public int deleteEmailNotify(ChatEntity entity) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		int affect = 0;
		try {
			if (entity.getLoginNum() == null) {
				affect = template.deleteByCondition("charlist_detail_info",
						"UUID=? and listId=?",
						new String[]{entity.getUuid(), entity.getListId()});
			} else {
				affect = template.deleteByCondition("charlist_detail_info",
						"UUID=? and listId=? and loginNum=?",
						new String[]{entity.getUuid(), entity.getListId(),
								entity.getLoginNum()});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		template.closeDatabase(null);
		return affect;
	}

	/**
	 * Returns protrait 4 messages of the list. The waiting check uses the logged-in member id, not
	 * the loginNum argument.
	 */
	public List<MsgRelatedModel> getUnReadMsg(
			final MsgRelatedSharedPre msgRelatedSharedPre, String listId,
			String loginNum) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		final String userName = LoginUtil.getLNName();
		return template.queryForList(new RowMapper<MsgRelatedModel>() {
			@Override
			public MsgRelatedModel mapRow(Cursor cursor, int rowNum) {
				MsgRelatedModel model = new MsgRelatedModel();
				model.setToRoleId(cursor.getString(cursor
						.getColumnIndex("nameId")));
				model.setRoleId(cursor.getString(cursor
						.getColumnIndex("loginNum")));
				model.setMsgId(cursor.getString(cursor
						.getColumnIndex("UUID")));
				model.setUserName(userName);
				// 仍在等待关联的消息不返回
				if (msgRelatedSharedPre.getWaitRelated(
						LoginUtil.getMemberID(), model.getMsgId())) {
					return null;
				}
				return model;
			}
		}, "select nameId,loginNum,UUID from charlist_detail_info where listId=? and loginNum=? and protrait=4 order by listId desc",
				new String[] { listId, loginNum });
	}

	/**
	 * Clears the waiting flag of each message id, then sets protrait to 2 for those UUIDs. If no
	 * model has an id, "UUID in()" matches nothing in SQLite, so no row changes.
	 */
	public void updateMsgRelatedState(MsgRelatedSharedPre msgRelatedSharedPre,
			List<MsgRelatedModel> models, String loginNum) {
		StringBuilder whereUUID = new StringBuilder();
		List<String> whereArgs = new ArrayList<String>();
		for (MsgRelatedModel msgRelatedModel : models) {
			if (!StringUtils.isEmpty(msgRelatedModel.getMsgId())) {
				msgRelatedSharedPre.removeWaitRelated(loginNum,
						msgRelatedModel.getMsgId());
				whereUUID.append("?,");
				whereArgs.add(msgRelatedModel.getMsgId());
			}
		}
		// loginNum goes after all UUIDs because its placeholder is the last one in the clause.
		whereArgs.add(loginNum);
		if (whereUUID.toString().endsWith(",")) {
			whereUUID.replace(whereUUID.length() - 1, whereUUID.length(), "");
		}
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		ContentValues cv = new ContentValues();
		cv.put("protrait", 2);
		template.update("charlist_detail_info", cv, "UUID in(" + whereUUID + ") and loginNum=?",
				whereArgs.toArray(new String[whereArgs.size()]));
	}

	/**
	 * 获取会话的消息数
	 *
	 * @param listID
	 * @param loginNum
	 * @return
	 */
	public int getChatCount(String listID, String loginNum) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		return template.getCount(
				"select id from charlist_detail_info where listId = ? and loginNum=?",
				new String[]{listID,loginNum});
	}

	public Integer getAllDetailInfoCount(String listID, String loginNum) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		return template.getCount(
				"select listId from charlist_detail_info where listId=? and loginNum=?",
				new String[]{listID,loginNum});
	}

	public List<ChatEntity> getDetailInfos(String listId, String loginNum,
			int page, int pageSize) {
		// page is 1-based: page 3 with pageSize 20 gives offset 40.
		int start = (page - 1) * pageSize;
		StringBuilder whereSQL = new StringBuilder();
		whereSQL.append("select * from charlist_detail_info where listId=? and loginNum=?");
		whereSQL.append(" order by tvInfoTime desc limit ? offset ?");
		try {
			return getDetailInfosByWhere(whereSQL, new String[] { listId,loginNum,
					pageSize + "", start + "" });
		} catch (Exception e) {
			LogFileUtil.getInstance().logException(e);
			return new ArrayList<ChatEntity>();
		}
	}

	/**
	 * The newest N incoming messages with reserve2 '6' for the logged-in member.
	 */
	public List<ChatEntity> getLastNMessages(int count) {
		StringBuilder whereSQL = new StringBuilder();
		String[] whereargs = { LoginUtil.getMemberID(), count + "" };
		whereSQL.append("select name,content,tvInfoTime,tvInfoDes,state,listId from charlist_detail_info where loginNum=? and reserve2='6' and isComeMsg='true'");
		whereSQL.append(" order by tvInfoTime desc limit ?");
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		try {
			return template.queryForList(new RowMapper<ChatEntity>() {
				@Override
				public ChatEntity mapRow(Cursor cursor, int rowNum) {
					ChatEntity item = new ChatEntity();
					item.setName(cursor.getString(cursor
							.getColumnIndex("name")));
					item.setContent(cursor.getString(cursor
							.getColumnIndex("content")));
					item.setTvInfoTime(cursor.getString(cursor
							.getColumnIndex("tvInfoTime")));
					item.setTvInfoDes(cursor.getString(cursor
							.getColumnIndex("tvInfoDes")));
					item.setState(cursor.getString(cursor
							.getColumnIndex("state")));
					// listId is returned through setLoginNum; callers read it from there.
					item.setLoginNum(cursor.getString(cursor
							.getColumnIndex("listId")));
					return item;
				}
			}, whereSQL.toString(), whereargs);
		} catch (Exception e) {
			LogFileUtil.getInstance().logException(e);
			return new ArrayList<ChatEntity>();
		}
	}

	private List<ChatEntity> getDetailInfosByWhere(StringBuilder whereSQL,
												   String[] condition) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		@SuppressWarnings({ "rawtypes", "unchecked" })
		List<ChatEntity> list = template.queryForList(new RowMapper() {
			@Override
			public ChatEntity mapRow(Cursor cursor, int rowNum) {
				ChatEntity entity = new ChatEntity();
				return entity = dealChatEntity(entity, cursor);
			}
		}, whereSQL.toString(), condition);
		return list;
	}

	/**
	 *
	 * @param listId
	 * @param loginNum
	 * @param content
	 * @return
	 */
	public List<ChatEntity> getDetailInfosByContent(String listId, String loginNum,
			String content) {
		StringBuilder whereSQL = new StringBuilder();
		// Excludes type 0 and protrait 9 and 16. content is wrapped in '%', so any '%' or '_' it
		// contains also acts as a wildcard.
		whereSQL.append("select * from charlist_detail_info where listId=? and loginNum=? and reserve3<>0 and content like ? and protrait<>? and protrait<>?");
		whereSQL.append(" order by listId,id desc");
		return getDetailInfosByWhere(whereSQL, new String[] { listId, loginNum,"%" + content
				+ "%","9","16" });
	}

	public List<ChatEntity> getDetailInfosByContent(String loginNum,
			String content) {
		StringBuilder whereSQL = new StringBuilder();
		whereSQL.append("select * from charlist_detail_info where loginNum=? and content like ? and reserve3='1'");
		whereSQL.append(" order by listId,id desc");
		return getDetailInfosByWhere(whereSQL, new String[] { loginNum,
				"%" + content + "%" });
	}

	/**
	 * 根据id获取消息
	 *
	 * @param id
	 * @return
	 */
	public ChatEntity getRecordLastInfos(int id) {
		List list;
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		list = template.queryForList(new RowMapper<ChatEntity>() {
			@Override
			public ChatEntity mapRow(Cursor cursor, int rowNum) {
				ChatEntity item = new ChatEntity();
				return dealChatEntity(item, cursor);
			}
		}, "select * from charlist_detail_info where id=?", new String[] {id + ""});
		if (list.size() == 0) {
			return null;
		} else {
			return (ChatEntity) list.get(0);
		}
	}

	public ChatEntity getOneDetailInfo(String listId, String loginNum, int id) {
		List list;
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		list = template.queryForList(new RowMapper<ChatEntity>() {
			@Override
			public ChatEntity mapRow(Cursor cursor, int rowNum) {
				ChatEntity item = new ChatEntity();
				return dealChatEntity(item, cursor);
			}
		}, "select * from charlist_detail_info where listId=? and loginNum=? and id=?", new String[] {listId,loginNum, id + ""});
		if (list.size() == 0) {
			return null;
		} else {
			return (ChatEntity) list.get(0);
		}
	}

	/**
	 *
	 * @param listId
	 * @param loginNum
	 * @param page
	 * @param pageSize
	 * @param maxID
	 * @return
	 */
	public List<ChatEntity> getDetailInfosByMaxID(String listId,
			String loginNum, int page, int pageSize, String maxID) {
		// Argument order must follow the placeholders: the maxID bound comes before limit and
		// offset. A null or empty maxID drops the time bound.
		int start = (page - 1) * pageSize;
		StringBuilder whereSQL = new StringBuilder();
		String[] whereargs = null;
		if (maxID != null && !maxID.isEmpty()) {
			whereargs = new String[] {listId,loginNum,maxID,pageSize+"",start+""};
			whereSQL.append("select * from charlist_detail_info where listId=? and loginNum=? and tvInfoTime<=?");
		}else{
			whereargs = new String[] {listId,loginNum,pageSize+"",start+""};
			whereSQL.append("select * from charlist_detail_info where listId=? and loginNum=?");
		}
		whereSQL.append(" order by tvInfoTime desc" + " limit ? offset ?");
		return getDetailInfosByWhere(whereSQL, whereargs);
	}

	/**
	 * 获取聊天类型不为0且protrait不为9的消息
	 *
	 * @return
	 */
	public List<ChatEntity> getMsgNoOther(String listId, String loginNum) {
		List<ChatEntity> list;
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		list = template.queryForList(new RowMapper<ChatEntity>() {
			@Override
			public ChatEntity mapRow(Cursor cursor, int rowNum) {
				ChatEntity item = new ChatEntity();
				return dealChatEntity(item, cursor);
			}
		}, "select * from charlist_detail_info where listId=? and loginNum=? and reserve3<>0 and protrait<>? order by tvInfoTime desc", new String[] {listId,loginNum, "9"});
		return list;
	}

	/**
	 * 获取图片
	 *
	 * @param listId
	 * @param loginNum
	 * @return
	 */
	public List<ChatEntity> getListImgs(String listId, String loginNum) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		List<ChatEntity> datas = template.queryForList(
				new RowMapper<ChatEntity>() {
					@Override
					public ChatEntity mapRow(Cursor cursor, int rowNum) {
						ChatEntity item = new ChatEntity();
						return dealChatEntity(item, cursor);
					}
				},
				"select * from charlist_detail_info where listId=? and loginNum=? and reserve3=2  order by tvInfoTime desc", new String[]{listId, loginNum});
		return datas;
	}

	/**
	 * 获取列表部分
	 *
	 * @param userID
	 * @return
	 */
	public List<ChatListInfo> getListInfos(String userID) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		List<ChatListInfo> datas = template
				.queryForList(
						new RowMapper<ChatListInfo>() {
							@Override
							public ChatListInfo mapRow(
									Cursor cursor, int rowNum) {
								ChatListInfo item = new ChatListInfo();
								return item = dealChatListInfo(item, cursor);
							}
						},
						"select * from charlist_info where loginNum=? order by listId desc",
						new String[]{userID});
		return datas;
	}

	/**
	 * 获取列表部分,只有不是群聊的数据
	 *
	 * @param userID
	 * @return
	 */
	public List<ChatListInfo> getListInfosNoGroup(String userID) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		List<ChatListInfo> datas = template
				.queryForList(
						new RowMapper<ChatListInfo>() {
							@Override
							public ChatListInfo mapRow(
									Cursor cursor, int rowNum) {
								ChatListInfo item = new ChatListInfo();
								return item = dealChatListInfo(item, cursor);
							}
						},
						"select * from charlist_info where isDel='false' and isType<>1 and loginNum=? order by listId desc",
						new String[]{userID});
		return datas;
	}

	public List<ChatListInfo> getListInfosISgroupNoDel(String userID) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		List<ChatListInfo> datas = template
				.queryForList(
						new RowMapper<ChatListInfo>() {
							@Override
							public ChatListInfo mapRow(
									Cursor cursor, int rowNum) {
								ChatListInfo item = new ChatListInfo();
								return item = dealChatListInfo(item, cursor);
							}
						},
						"select * from charlist_info where isDel='false' and loginNum=? order by listId desc",
						new String[]{userID});
		return datas;
	}

	/**
	 * 获取列表部分,只有群聊的数据
	 *
	 * @param userID
	 * @return
	 */
	public List<ChatListInfo> getListInfosISgroup(String userID) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		List<ChatListInfo> datas = template
				.queryForList(
						new RowMapper<ChatListInfo>() {
							@Override
							public ChatListInfo mapRow(
									Cursor cursor, int rowNum) {
								ChatListInfo item = new ChatListInfo();
								return item = dealChatListInfo(item, cursor);
							}
						},
						"select * from charlist_info where loginNum=? and (isType ='1' or isType is null) order by listId desc",
						new String[]{userID});
		return datas;
	}

	/**
	 * Any column error is swallowed, and the item comes back only partly filled.
	 */
	public ChatListInfo dealChatListInfo(ChatListInfo item, Cursor cursor) {
		try {
			item.setListID(cursor.getString(cursor.getColumnIndex("listId")));
			item.setSenderId(cursor.getString(cursor.getColumnIndex("senderId")));
			item.setSenderName(cursor.getString(cursor.getColumnIndex("senderName")));
			item.setLastSenderId(cursor.getString(cursor.getColumnIndex("lastSenderId")));
			item.setLastSenderName(cursor.getString(cursor.getColumnIndex("lastSenderName")));
			item.setLastContent(cursor.getString(cursor.getColumnIndex("lastContent")));
			item.setLastTime(cursor.getString(cursor.getColumnIndex("lastTime")));
			item.setIsDel(cursor.getString(cursor.getColumnIndex("isDel")));
			item.setType(cursor.getString(cursor.getColumnIndex("type")));
			item.setLoginNum(cursor.getString(cursor.getColumnIndex("loginNum")));
			item.setReserve1(cursor.getString(cursor.getColumnIndex("reserve1")));
			item.setReserve2(cursor.getString(cursor.getColumnIndex("reserve2")));
			item.setReserve3(cursor.getString(cursor.getColumnIndex("reserve3")));
			item.setIsType(cursor.getString(cursor.getColumnIndex("isType")));
			item.setIsRead(cursor.getString(cursor.getColumnIndex("isRead")));
			item.setBkField(cursor.getString(cursor.getColumnIndex("bkField")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return item;
	}

	/**
	 * Mapping has a side effect: each row is immediately marked read through
	 * updateDetailInfoUnRead, unless the screen-popup read state is on. The id, listId and
	 * loginNum it matches on must be set first.
	 */
	public ChatEntity dealChatEntity(ChatEntity item, Cursor cursor) {
		item.setId(cursor.getInt(cursor.getColumnIndex("id")));
		item.setNameId(cursor.getString(cursor.getColumnIndex("nameId")));
		item.setName(cursor.getString(cursor.getColumnIndex("name")));
		item.setContent(cursor.getString(cursor.getColumnIndex("content")));
		item.setShowImage(cursor.getString(cursor.getColumnIndex("showImage")));
		item.setAudioInfo(cursor.getString(cursor.getColumnIndex("audioInfo")));
		item.setChatTime(cursor.getString(cursor.getColumnIndex("chatTime")));
		item.setTvInfoTime(cursor.getString(cursor.getColumnIndex("tvInfoTime")));
		item.setTvInfoDes(cursor.getString(cursor.getColumnIndex("tvInfoDes")));
		item.setIsComeMsg(cursor.getString(cursor.getColumnIndex("isComeMsg")));
		item.setState(cursor.getString(cursor.getColumnIndex("state")));
		item.setProtrait(cursor.getInt(cursor.getColumnIndex("protrait")));
		item.setListId(cursor.getString(cursor.getColumnIndex("listId")));
		item.setLoginNum(cursor.getString(cursor.getColumnIndex("loginNum")));
		item.setReserve1(cursor.getString(cursor.getColumnIndex("reserve1")));
		item.setReserve2(cursor.getString(cursor.getColumnIndex("reserve2")));
		item.setReserve3(cursor.getString(cursor.getColumnIndex("reserve3")));
		item.setUuid(cursor.getString(cursor.getColumnIndex("UUID")));

		// state未读设置为已读立即保存至数据库
		try {
			updateDetailInfoUnRead(item);
		} catch (Exception e) {
		}
		return item;
	}

	/**
	 * 存储值
	 */
	public Integer saveListInfos(ChatListInfo item) {
		SQLiteTemplate template = SQLiteTemplate.getInstance(manager, false);
		ContentValues cv = new ContentValues();
		cv.put("listId", item.getListID());
		cv.put("senderId", StringUtils.defaultIfEmpty(item.getSenderId()));
		cv.put("senderName", StringUtils.defaultIfEmpty(item.getSenderName()));
		cv.put("lastSenderId",
				StringUtils.defaultIfEmpty(item.getLastSenderId()));
		cv.put("lastSenderName",
				StringUtils.defaultIfEmpty(item.getLastSenderName()));
		cv.put("lastContent", StringUtils.defaultIfEmpty(item.getLastContent()));
		cv.put("lastTime", StringUtils.defaultIfEmpty(item.getLastTime()));
		cv.put("isDel", StringUtils.defaultIfEmpty(item.getIsDel()));
		cv.put("type", StringUtils.defaultIfEmpty(item.getType()));
		cv.put("loginNum", item.getLoginNum());
		cv.put("reserve1", StringUtils.defaultIfEmpty(item.getReserve1()));
		cv.put("reserve2", StringUtils.defaultIfEmpty(item.getReserve2()));
		cv.put("reserve3", StringUtils.defaultIfEmpty(item.getReserve3()));
		cv.put("isType", item.getIsType());
		cv.put("isRead", item.getIsRead());
		cv.put("bkField", item.getBkField());

		// The row id is taken before the insert and compared after it. An unchanged id returns -1,
		// and a UNIQUE failure returns -2. There is no UUID fallback as in saveDetailInfos.
		int afterIndex = template.getLastRowID("charlist_info");
		int index;
		try {
			template.insert("charlist_info", cv);
		} catch (SQLiteConstraintException e) {
			if (e.getMessage().contains("UNIQUE")) {
				return -2;
			}
		} catch (Exception e) {
			LogFileUtil.getInstance().writeDefaultLog(
					"saveListInfos 消息入库异常 消息ID:" + item.getListID() + "异常："
							+ e.getMessage());
		}
		int beforeIndex = template.getLastRowID("charlist_info");
		if (beforeIndex == afterIndex) {
			index = -1;
		} else {
			index = template.getLastRowID("charlist_info");
		}
		return index;
	}

	/**
	 * 存储值
	 */
	public void insertGroupChatList(GroupBean myGroups) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		insertGroupChatList(template, myGroups);
	}

	/**
	 * 存储群聊天列表
	 */
	public void insertGroupChatList(List<GroupBean> groups) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		for (GroupBean myGroups : groups) {
			insertGroupChatList(template, myGroups);
		}
	}

	/**
	 * 存储群聊天列表
	 */
	private void insertGroupChatList(SQLiteTemplate template, GroupBean myGroups) {
		// Group sessions use the encoded group id as listId, with type 3, isType "1" and isRead
		// "0". Insert errors propagate, so in the list overload one failure stops the remaining
		// groups.
		ContentValues cv = new ContentValues();
		cv.put("listId", IMGroupUtil.encodeGroupId(myGroups.getGroupId()));
		cv.put("senderName", myGroups.getGroupName());
		cv.put("isDel", "false");
		cv.put("type", 3);
		cv.put("loginNum", myGroups.getRoleId());
		cv.put("reserve1", myGroups.getGroupMembers());
		cv.put("reserve2", myGroups.getCreateUserId());
		cv.put("bkField", myGroups.getAvatar());
		cv.put("isType", "1");
		cv.put("isRead", "0");
		template.insert("charlist_info", cv);

	}

	/**
	 * 存储值
	 */
	public void updateGroupChatList(GroupBean myGroups) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		updateGroupChatList(template, myGroups);

	}

	/**
	 * 存储群聊天列表
	 */
	public void updateGroupsChatList(List<GroupBean> myGroups) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		for (GroupBean myGroup : myGroups) {
			updateGroupChatList(template, myGroup);
		}

	}

	/**
	 * 存储群聊天列表
	 */
	private void updateGroupChatList(SQLiteTemplate template, GroupBean myGroups) {
		ContentValues cv = new ContentValues();
		cv.put("senderName", myGroups.getGroupName());
		cv.put("lastTime", myGroups.getServerTime());
		cv.put("reserve1", myGroups.getGroupMembers());
		cv.put("bkField", myGroups.getAvatar());
		cv.put("isDel", "false");

		// Keyed by encoded group id and role id. Each update also restores the session (isDel
		// 'false').
		template.update("charlist_info", cv, "listId = ? and loginNum = ?",
				new String[] {IMGroupUtil.encodeGroupId(myGroups.getGroupId()),myGroups.getRoleId()});

	}

	public List<ChatListInfo> getMessageListWithContent(String loginNUM) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		List<ChatListInfo> datas = new ArrayList<>();
		StringBuffer sb = new StringBuffer();
		// b aggregates messages per list and account. count is the unread number. With max() as
		// the only min/max aggregate, SQLite takes the bare columns from the latest message. A
		// session with no messages gets NULL for every b column.
		sb.append("SELECT a.*,b.* FROM charlist_info a LEFT JOIN (SELECT listId as listId1,nameId,name,content,max(tvInfoTime) AS tvInfoTime,reserve3 AS chatType,tvInfoDes,isComeMsg,protrait,sum(case when state= 'false' then 1 else 0 end) as count ,loginNum as loginNum1 FROM charlist_detail_info GROUP BY listId1,loginNum1) AS b ON listId=listId1 and loginNum=loginNum1 where isDel='false' and loginNum=? order by listId desc");
		// In type "0" messages, only these protrait values produce a preview; other type "0"
		// messages show an empty preview.
		final ArrayList<Integer> protraitList = new ArrayList<Integer>();
		protraitList.add(8);
		protraitList.add(5);
		protraitList.add(9);
		protraitList.add(16);
		protraitList.add(20);
		protraitList.add(21);
		if (template != null) {

			try {
				datas = template.queryForList(new RowMapper<ChatListInfo>() {
					@Override
					public ChatListInfo mapRow(
							Cursor cursor, int rowNum) {
						ChatListInfo item = new ChatListInfo();

						item.setListID(cursor.getString(cursor
								.getColumnIndex("listId")));
						item.setSenderId(cursor.getString(cursor
								.getColumnIndex("senderId")));
						item.setSenderName(cursor.getString(cursor
								.getColumnIndex("senderName")));
						item.setLastSenderId(cursor.getString(cursor
								.getColumnIndex("lastSenderId")));
						item.setLastSenderName(cursor.getString(cursor
								.getColumnIndex("lastSenderName")));
						item.setLastContent(cursor.getString(cursor
								.getColumnIndex("lastContent")));
						item.setLastTime(cursor.getString(cursor
								.getColumnIndex("lastTime")));
						item.setIsDel(cursor.getString(cursor
								.getColumnIndex("isDel")));
						item.setType(cursor.getString(cursor
								.getColumnIndex("type")));
						item.setLoginNum(cursor.getString(cursor
								.getColumnIndex("loginNum")));
						item.setReserve1(cursor.getString(cursor
								.getColumnIndex("reserve1")));
						item.setReserve2(cursor.getString(cursor
								.getColumnIndex("reserve2")));
						item.setReserve3(cursor.getString(cursor
								.getColumnIndex("reserve3")));
						item.setIsRead(cursor.getString(cursor
								.getColumnIndex("isRead")));
						item.setIsType(cursor.getString(cursor
								.getColumnIndex("isType")));
						item.setBkField(cursor.getString(cursor
								.getColumnIndex("bkField")));
						String nums = cursor.getString(cursor
								.getColumnIndex("count"));
						// A NULL count means the session has no messages yet.
						if (nums == null) {
							nums = "0";
						}
						item.setNum(nums);
						String useID = item.getLoginNum();
						// 最后发送内容

						String content = cursor.getString(cursor
								.getColumnIndex("content"));
						String chatType = cursor.getString(cursor
								.getColumnIndex("chatType"));
						String senderId = cursor.getString(cursor
								.getColumnIndex("nameId"));
						String tvInfoDes = cursor.getString(cursor
								.getColumnIndex("tvInfoDes"));
						String senderName = cursor.getString(cursor
								.getColumnIndex("name"));
						String isComeMsg = cursor.getString(cursor
								.getColumnIndex("isComeMsg"));
						int protrait = cursor.getInt(cursor
								.getColumnIndex("protrait"));
						// Only group sessions (isType "1") take their last sender, content and
						// time from the messages. Other sessions keep the values stored in
						// charlist_info.
						if ("1".equals(item.getIsType())) {
							item.setLastSenderId(senderId);
							item.setLastSenderName(senderName);
							String lastMsg = "";
							// A null chatType means the LEFT JOIN found no messages for the
							// session.
							if (chatType == null
									|| (chatType.equals("0") && !protraitList
											.contains(protrait))) {
								lastMsg = "";
							} else {
								lastMsg = getContent(content, chatType,
										senderId, senderName, useID, tvInfoDes,
										item.getType(), isComeMsg, protrait);
							}
							if (protrait == 20) {
								item.setBkField("group");
							}
							item.setLastContent(lastMsg);
							item.setLastTime(cursor.getString(cursor
									.getColumnIndex("tvInfoTime")));
						}
						return item;
					}
				}, sb.toString(), new String[] { loginNUM });
			} catch (Exception e) {
				LogFileUtil.getInstance().logException(e);
			}
		}
		return datas;
	}

	/**
	 * One entry per list with unread messages for the logged-in member. Indexes 0–7 follow the
	 * SELECT list, and the bare columns come from the latest unread row.
	 */
	public List<ChatListInfo> getUnreadChatInfos() {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);

		List<ChatListInfo> datas = new ArrayList<>();
		try {
			final WeixinService mWeixinService = new WeixinService();
			datas = template.queryForList(new RowMapper<ChatListInfo>() {
				@Override
				public ChatListInfo mapRow(Cursor cursor,
													 int rowNum) {
					if (cursor.getInt(2) == 0) {
						return null;
					}
					ChatListInfo item = new ChatListInfo();
					String num = cursor.getString(2);
					String listId = cursor.getString(0);
					String tvInfoTime = cursor.getString(1);
					String senderName = cursor.getString(3);
					String content = cursor.getString(4);
					String chatType = cursor.getString(5);
					String senderId = cursor.getString(6);
					String tvInfoDes = cursor.getString(7);
					int protrait = cursor.getInt(cursor
							.getColumnIndex("protrait"));
					item.setNum(num);
					item.setListID(listId);
					item.setLastTime(tvInfoTime);
					item.setLastSenderName(senderName);
					item.setLastContent(getContent(content, chatType,
							senderId, listId, tvInfoDes, protrait));

					String reserve1 = cursor.getString(cursor
							.getColumnIndex("reserve1"));
					String type = cursor.getString(cursor
							.getColumnIndex("type"));
					String senderName2 = cursor.getString(cursor
							.getColumnIndex("senderName"));
					item.setIsType(cursor.getString(cursor
							.getColumnIndex("isType")));
					// Type "1" shows the last message sender. Other types use the session's
					// senderName, else the member names resolved from the comma-separated ids in
					// reserve1.
					if ("1".equals(type)) {
						item.setSenderName(cursor.getString(3));
					} else {
						if (StringUtils.isNotEmpty(senderName2)) {
							item.setSenderName(senderName2);
						} else if (StringUtils.isNotEmpty(reserve1)) {
							String[] members = reserve1.split(",");
							item.setSenderName(mWeixinService
									.getMemberNameStrs(members));
						}
					}
					item.setType(type);
					return item;
				}
			},
					"SELECT d.listId,max(d.tvInfoTime),count(1),d.name,d.content,d.reserve3,d.nameId,d.tvInfoDes,l.type,l.isType,l.reserve1,l.senderName,d.protrait FROM charlist_detail_info d,charlist_info l where d.state= 'false' and d.listId = l.listId and d.loginNum = l.loginNum and d.loginNum = ? GROUP BY d.listId",
					new String[] { LoginUtil.getMemberID()});
		} catch (Exception e) {
			LogFileUtil.getInstance().logException(e);
		}
		if (datas == null) {
			datas = new ArrayList<>();
		} else {
			datas.remove(null);
		}
		return datas;
	}

	/**
	 * Counts matching messages strictly inside the hour before currentTime. currentTime=7200000
	 * gives 3600000 < tvInfoTime < 7200000.
	 */
	public Integer getCLXWIsReceiver(String loginNum, long currentTime) {
		SQLiteTemplate template = SQLiteTemplate
				.getInstance(manager, false);
		return template
				.getCount("select * from charlist_detail_info where loginNum=? and name like '%冲浪新闻%' and tvInfoTime<? and tvInfoTime>?",
						new String[]{loginNum,
								currentTime + "",
								(currentTime - 60 * 60 * 1000) + ""});
	}

	/**
	 * Same type mapping as the six-argument overload, but without the whisper override.
	 */
	String getContent(String content, String chatType, String senderId,
			String ownerId, String tvInfoDes) {
		switch (ChatType.getChatType(chatType)) {
		case LOCATION:
			content = "[定位]";
			break;
		case IMAGE:
			content = "[图片]";
			break;
		case VOICE:
			content = "[语音]";
			break;
		case FILE:
			content = "[文件]";
			break;
		case VIDEO:
			content = "[视频]";
			break;
		case GRAPHIC:
			content = tvInfoDes;
			break;
		case CARD:
			if (senderId.equals(ownerId)) {
				content = "你推荐了" + tvInfoDes;
			} else {
				content = "向你推荐了" + tvInfoDes;
			}
			break;
		case SHARE:
			if (senderId.equals(ownerId)) {
				content = "你分享了" + tvInfoDes;
			} else {
				content = "向你分享了" + tvInfoDes;
			}
			break;
		default:
			break;
		}
		return content;
	}

	/*
	 * 生成会话列表中最后一条消息的显示内容
	 * content 消息内容 chatType 聊天类型 senderId 发送人id senderName 发送人 ownerId
	 * 当前登录用户id tvInfoDes
	 *
	 * isComMsg 是否别人发送
	 */
	String getContent(String content, String chatType, String senderId,
			String senderName, String ownerId, String tvInfoDes, String type,
			String isComeMsg, int protrait) {
		// The whisper override is already applied inside this call. chatType must be non-null
		// here; the caller filters null out.
		String lastMsg = getContent(content, chatType, senderId, ownerId,
				tvInfoDes, protrait);
		// For type "0": protrait 8 is prefixed with the sender ("您" for the logged-in member), and
		// protrait 5 becomes the withdrawn notice.
		if (chatType.equals("0")) {
			if (senderId.equals(LoginUtil.getMemberID())) {
				if (protrait == 8) {
					lastMsg = "您" + lastMsg;
				}else if (protrait == 5) {
					lastMsg = "你" + "撤回了一条消息";
				}
			} else {
				if (protrait == 8) {
					lastMsg = senderName + lastMsg;
				}else if (protrait == 5) {
					lastMsg = senderName + "撤回了一条消息";
				}
			}
		} else {
			// Incoming messages in type "2" sessions get a "senderName:" prefix. The whisper
			// branch below then re-applies for all other sessions.
			if ("2".equals(type) && "true".equals(isComeMsg)) {
				lastMsg = senderName + ":" + lastMsg;
			} else {
				if (senderId.equals(LoginUtil.getMemberID())) {
					if (protrait == 9 || protrait == 16) {
						lastMsg = "你发送了一条悄悄话";
					}
				} else {
					if (protrait == 9 || protrait == 16) {
						lastMsg = "你收到了一条悄悄话";
					}
				}
			}
		}
		return lastMsg;
	}

	/**
	 * 获取当前版本号
	 *
	 * @param context
	 * @return
	 */
	public String getVersionCode(Context context) {
		// Returns "" when the package info cannot be read.
		String versionCode = "";
		PackageManager packageManager = context.getPackageManager();
		try {
			versionCode = "" + packageManager.getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public List<GroupBean> getAllGroupsChat() {
		SQLiteTemplate template = SQLiteTemplate.getInstance(manager, false);
		List<GroupBean> groups = template.queryForList(new RowMapper<GroupBean>() {
			@Override
			public GroupBean mapRow(Cursor cursor, int rowNum) {
				GroupBean item = new GroupBean();
				// groupId receives the stored listId as is, still in its encoded form.
				item.setGroupId(GroupDataBase.parseString(cursor,"listId"));
				item.setRoleId(GroupDataBase.parseString(cursor,"loginNum"));
				return item;
			}
		},"select listId,loginNum from charlist_info where type = '3'",null);
		return groups;
	}

	public List<ChatListInfo> getAllSNByType(String loginNum) {
		SQLiteTemplate template = SQLiteTemplate.getInstance(manager, false);
		List<ChatListInfo> chatListInfos = template
				.queryForList(new RowMapper<ChatListInfo>() {
					@Override
					public ChatListInfo mapRow(Cursor cursor,
															  int rowNum) {
						ChatListInfo chatListInfo = new ChatListInfo();
						ChatListInfo item = dealChatListInfo(
								chatListInfo, cursor);
						return item;
					}
				},
						"select * from charlist_info where loginNum=? and isType=6 order by listId desc", new String[]{loginNum});
		return chatListInfos;
	}

	/*
	 * key为loginNum，value为该账号的未读消息文本
	 */
	public Map<String, List<String>> getUnreadMessage() {
		// Builds the map as a side effect of mapping; mapRow's null return values are not used.
		// The query excludes NULL loginNum because a TreeMap rejects null keys. Accounts iterate
		// in sorted loginNum order.
		SQLiteTemplate template = SQLiteTemplate.getInstance(manager, false);
		final Map<String, List<String>> msgMap = new TreeMap<>();
		template.queryForList(new RowMapper<String>() {
			@Override
			public String mapRow(Cursor cursor, int rowNum) {
				StringBuilder sb = new StringBuilder();
				String assName = cursor.getString(7);
				sb.append(cursor.getString(6)).append("[");
				// Each entry reads "sessionName[name:preview]". The message name (column 0) is
				// passed as ownerId.
				String buildContent = getContent(cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(0), cursor.getString(4), cursor.getInt(5));
				sb.append(cursor.getString(0)).append(":").append(buildContent).append("]");
				List<String> msgList = msgMap.get(assName);
				if (msgList == null) {
					msgList = new ArrayList<>();
					msgMap.put(assName, msgList);
				}
				msgList.add(sb.toString());
				return null;
			}
		}, "select  d.name,d.content,d.reserve3,d.nameId,d.tvInfoDes,d.protrait,l.senderName,d.loginNum from charlist_detail_info d,charlist_info l where l.listId = d.listId and d.loginNum = l.loginNum and d.state='false' and d.loginNum is not null ", null);
		return msgMap;
	}

	/**
	 * The UUID must exist and its protrait must be numeric. An empty result throws
	 * IndexOutOfBoundsException, and a NULL or non-numeric value throws NumberFormatException.
	 */
	public int getMessageProtrait(String uuid) {
		SQLiteTemplate template = SQLiteTemplate.getInstance(manager, false);
		List<String> chatListInfos = template
				.queryForList(new RowMapper<String>() {
					@Override
					public String mapRow(Cursor cursor,
											 int rowNum) {
						String chatListInfo = cursor.getString(cursor.getColumnIndex("protrait"));
						return chatListInfo;
					}
				}, "select protrait from charlist_detail_info where UUID=?", new String[]{uuid});
		return Integer.parseInt(chatListInfos.get(0));
	}
}
