/*
 * Stores and reads meeting chat messages in the meeting_msg_detail table of meeting_about.db,
 * converting between ChatEntity objects and table rows. Each method gets a SQLiteMTemplate from
 * the shared static manager, which the private constructor sets when getInstance first runs. Rows
 * are scoped by meetingId plus currentUser, and dealMeetingMsg is the one row-to-entity mapping
 * that the query methods reuse. The two paged readers also write: each row they map is switched
 * from state "false" to "true" through updateDetailInfoUnRead.
 */
package com.bramero.vwechat.ui.meeting.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.bramero.vwechat.db.StringUtil;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.ui.im.model.ChatEntity;

import java.util.List;

public class MeetingDao {

	/**
	 * Created lazily; getInstance returns this same object on every later call, whatever Context
	 * is passed.
	 */
	private static MeetingDao messageManager = null;

	/**
	 * Database manager for meeting_about.db, assigned in the constructor and handed to
	 * SQLiteMTemplate by every method.
	 */
	private static DBMManager manager = null;

	private MeetingDao(Context context) {
		manager = DBMManager.getInstance(context, "meeting_about.db");
	}

	public static MeetingDao getInstance(Context context) {
		// Only the first call's context opens the database; later calls skip construction.
		if (messageManager == null) {
			messageManager = new MeetingDao(context);
		}
		return messageManager;

	}
	/**
	 * 保存会议聊天历史记录
	 * 
	 * @param info
	 * @return 新记录的id，未插入时为-1
	 */
	public Integer saveMeetingMsgDetail(ChatEntity info) {
		// The id comes from comparing the last row id reported before and after the insert: 41
		// before and 42 after returns 42, while 41 both times means nothing was added and gives
		// -1.
		SQLiteMTemplate st = SQLiteMTemplate.getInstance(manager, false);
		ContentValues contentValues = new ContentValues();
		// nameId and meetingId are stored as given, while the other text fields pass through
		// StringUtil.doEmpty first.
		contentValues.put("nameId", info.getNameId());
		contentValues.put("name", StringUtil.doEmpty(info.getName()));
		contentValues.put("content", StringUtil.doEmpty(info.getContent()));
		contentValues.put("showImage", StringUtil.doEmpty(info.getShowImage()));
		contentValues.put("audioInfo", StringUtil.doEmpty(info.getAudioInfo()));
		contentValues.put("chatTime", StringUtil.doEmpty(info.getChatTime()));
		contentValues
				.put("tvInfoTime", StringUtil.doEmpty(info.getTvInfoTime()));
		contentValues.put("tvInfoDes", StringUtil.doEmpty(info.getTvInfoDes()));
		contentValues
				.put("isComeMsg", StringUtil.doEmpty(info.getIsComeMsg()));
		contentValues.put("state", StringUtil.doEmpty(info.getState()));
		// Entity fields go to differently named columns: listId to meetingId, reserve1 to
		// sendState, reserve3 to msgType; dealMeetingMsg reverses this mapping, so the two must
		// change together.
		contentValues.put("meetingId", info.getListId());
		// currentUser comes from LoginUtil.getLN() rather than from the entity.
		contentValues.put("currentUser", LoginUtil.getLN());
		contentValues.put("sendState", StringUtil.doEmpty(info.getReserve1()));
		contentValues.put("msgType", StringUtil.doEmpty(info.getReserve3()));
		contentValues.put("UUID", StringUtil.doEmpty(info.getUuid()));
		// Must be read before the insert; read afterwards, both values would match and the method
		// would report -1.
		int lastMaxID = st.getLastRowID("meeting_msg_detail");
		st.insert("meeting_msg_detail", contentValues);
		Integer id = st.getLastRowID("meeting_msg_detail");

		return id == lastMaxID ? -1 : id;
	}

	public void deleteMeetingDetail(int meetingId, String currentUser) {
		SQLiteMTemplate st = SQLiteMTemplate.getInstance(manager, false);
		// Removes every message of one meeting for one user; rows of the same meeting under
		// another currentUser remain.
		st.deleteByCondition("meeting_msg_detail",
				"meetingId=? and currentUser=?", new String[] {
						meetingId + "", currentUser });
	}

	/**
	 * 删除某行消息
	 */
	public void deleteMeetingDetail(int id) {
		SQLiteMTemplate st = SQLiteMTemplate.getInstance(manager, false);
		st.deleteByCondition("meeting_msg_detail", "id=?", new String[] { id
				+ "" });

	}

	public ChatEntity dealMeetingMsg(ChatEntity info, Cursor cursor) {
		// Fills the given entity from the cursor's current row and returns that same object; the
		// query must select every column named here, as select * does.
		info.setId(cursor.getInt(cursor.getColumnIndex("id")));
		info.setNameId(cursor.getString(cursor.getColumnIndex("nameId")));
		info.setName(cursor.getString(cursor.getColumnIndex("name")));
		info.setContent(cursor.getString(cursor.getColumnIndex("content")));
		info.setShowImage(cursor.getString(cursor.getColumnIndex("showImage")));
		info.setAudioInfo(cursor.getString(cursor.getColumnIndex("audioInfo")));
		info.setChatTime(cursor.getString(cursor.getColumnIndex("chatTime")));
		info.setTvInfoTime(cursor.getString(cursor.getColumnIndex("tvInfoTime")));
		info.setTvInfoDes(cursor.getString(cursor.getColumnIndex("tvInfoDes")));
		info.setIsComeMsg(cursor.getString(cursor.getColumnIndex("isComeMsg")));
		info.setState(cursor.getString(cursor.getColumnIndex("state")));
		info.setListId(cursor.getString(cursor.getColumnIndex("meetingId")));
		info.setLoginNum(cursor.getString(cursor.getColumnIndex("currentUser")));
		info.setReserve1(cursor.getString(cursor.getColumnIndex("sendState")));
		info.setReserve3(cursor.getString(cursor.getColumnIndex("msgType")));
		info.setUuid(cursor.getString(cursor.getColumnIndex("UUID")));
		return info;
	}

	/**
	 * 获取会议聊天记录
	 * 
	 * @param pageNum
	 *            当前页
	 * @param pageSize
	 *            每个页面显示最大记录条数
	 */
	public List<ChatEntity> getMeetingMsgDetail(int meetingId,
			String currentUser, int pageNum, int pageSize) {
		// Pages count from 1: pageNum 3 with pageSize 20 gives offset 40, so rows 41 to 60 of the
		// newest-first order come back.
		int offset = (pageNum - 1) * pageSize;
		StringBuilder sb = new StringBuilder();
		String[] str = new String[] { meetingId + "", currentUser,
				new StringBuilder(String.valueOf(pageSize)).toString(),
				new StringBuilder(String.valueOf(offset)).toString() };
		sb.append("select * from meeting_msg_detail");
		sb.append(" where meetingId=? and currentUser=?");
		// tvInfoTime can be changed by updateMsgState and updateMeetMsg, so an updated message may
		// move to another page.
		sb.append(" order by tvInfoTime desc limit ? offset ?");
		SQLiteMTemplate st = SQLiteMTemplate.getInstance(manager, false);

		List<ChatEntity> list = st.queryForList(
				new SQLiteMTemplate.RowMapper<ChatEntity>() {
					public ChatEntity mapRow(Cursor cursor, int index) {
						ChatEntity info = dealMeetingMsg(new ChatEntity(), cursor);
						try {
							// Loading a page marks each row read in the table, yet the returned
							// entity keeps the state read before that update; an exception from
							// the update is dropped and the row is still returned.
							updateDetailInfoUnRead(info);
						} catch (Exception e) {
						}
						return info;
					}
				}, sb.toString(), str);
		return list;
	}

	/**
	 * 获取指定maxID的聊天历史记录
	 * 
	 * @param pageNum
	 *            当前页
	 * @param pageSize
	 *            每个页面显示最大记录条数
	 * @param maxID
	 *            只查询id小于等于maxID的记录
	 */
	public List<ChatEntity> getMeetingMsgDetailByMaxID(int meetingId,
			String currentUser, int pageNum, int pageSize, String maxID) {
		// Same paging as getMeetingMsgDetail, with an extra bound that keeps rows whose id exceeds
		// maxID out of the result.
		int offset = (pageNum - 1) * pageSize;
		StringBuilder sb = new StringBuilder();
		// Bind order must match the placeholders: meetingId, currentUser, maxID, limit, offset.
		String[] str = new String[] {
				meetingId + "",
				currentUser,
				new StringBuilder(String.valueOf(maxID)).toString(),
				new StringBuilder(String.valueOf(pageSize)).toString(),
				new StringBuilder(String.valueOf(offset)).toString() };
		sb.append("select * from meeting_msg_detail where meetingId=? and currentUser=?  and id<=? ");
		sb.append(" order by tvInfoTime desc limit ? offset ?");
		SQLiteMTemplate st = SQLiteMTemplate.getInstance(manager, false);

		List<ChatEntity> list = st.queryForList(
				new SQLiteMTemplate.RowMapper<ChatEntity>() {
					public ChatEntity mapRow(Cursor cursor, int index) {
						ChatEntity info = dealMeetingMsg(new ChatEntity(), cursor);
						try {
							updateDetailInfoUnRead(info);
						} catch (Exception e) {
						}
						return info;
					}
				}, sb.toString(), str);
		return list;
	}

	public int getChatCount(String listId, String loginNum) {
		String[] str = { listId, loginNum };

		// Counts every message of one meeting for one user, read or unread.
		return SQLiteMTemplate.getInstance(manager, false).getCount(
				"select id from meeting_msg_detail where meetingId=? and currentUser=?",
				str);
	}

	/**
	 * 查找会议聊天详细信息中所有未读的消息
	 * 
	 * @param meetingId
	 * @param currentUser
	 * @return
	 */
	public List<ChatEntity> getAllDetailInfosUnread(int meetingId,
			String currentUser) {
		StringBuilder sb = new StringBuilder();
		// Unread means state holds the string "false"; the updateDetailInfoUnRead methods write
		// "true".
		String[] str = {
				new StringBuilder(String.valueOf(meetingId)).toString(),
				currentUser, "false" };
		// With meetingId fixed by the filter, rows come highest id first; unlike the paged
		// readers, nothing is marked read here.
		sb.append("select * from meeting_msg_detail where meetingId=? and currentUser=? and state=? order by meetingId,id desc");
		SQLiteMTemplate st = SQLiteMTemplate.getInstance(manager, false);
		List<ChatEntity> list = st.queryForList(
				new SQLiteMTemplate.RowMapper<ChatEntity>() {
					public ChatEntity mapRow(Cursor cursor, int index) {
						ChatEntity info = new ChatEntity();
						return dealMeetingMsg(info, cursor);
					}
				}, sb.toString(), str);
		return list;
	}

	/**
	 * 更新会议聊天详细信息中每条消息的阅读状态
	 * 
	 * @param info
	 */
	public void updateDetailInfoUnRead(ChatEntity info) {
		SQLiteMTemplate st = SQLiteMTemplate.getInstance(manager, false);
		ContentValues values = new ContentValues();
		values.put("state", "true");
		// Matches id and meetingId only while state is still "false", so rows already read are
		// left alone; currentUser is not part of the condition.
		st.update("meeting_msg_detail", values, "id=? and meetingId=? and state=?", new String[] { info.getId() + "",
				info.getListId() + "", "false" });
	}

	/**
	 * 更新会议聊天详细信息所有消息为已读状态
	 * 
	 * @param meetingId
	 * @param currentUser
	 */
	public void updateDetailInfoUnRead(String meetingId, String currentUser) {
		SQLiteMTemplate st = SQLiteMTemplate.getInstance(manager, false);
		ContentValues values = new ContentValues();
		values.put("state", "true");
		// Marks every unread message of the meeting for this user as read in one update.
		st.update("meeting_msg_detail", values,
				"currentUser=? and meetingId=? and state=?",
				new String[] { currentUser, meetingId, "false" });
	}

	/**
	 * 更新消息发送状态
	 * 
	 * @param id
	 * @param setValue
	 *            新的发送状态
	 * @param presentTime
	 *            非空时同时更新消息时间
	 * @param whereValue
	 *            当前的发送状态
	 */
	public void updateMsgState(int id, String setValue, String presentTime,
			String whereValue) {
		SQLiteMTemplate st = SQLiteMTemplate.getInstance(manager, false);
		ContentValues values = new ContentValues();
		values.put("sendState", setValue);
		// An empty presentTime leaves tvInfoTime unchanged; otherwise the message takes the new
		// time and moves in the tvInfoTime ordering.
		if (!StringUtil.isEmpty(presentTime)) {
			values.put("tvInfoTime", presentTime);
		}
		// The row changes only if its sendState still equals whereValue, so a state that has
		// already moved on is not overwritten.
		st.update("meeting_msg_detail", values, "id=? and sendState=?",
				new String[] { id + "", whereValue });
	}

	/**
	 * 更新某条消息
	 * 
	 * @param chatEntity
	 */
	public void updateMeetMsg(ChatEntity chatEntity) {
		SQLiteMTemplate st = SQLiteMTemplate.getInstance(manager, false);
		ContentValues values = new ContentValues();
		// Values are written as given, without StringUtil.doEmpty.
		values.put("content", chatEntity.getContent());
		values.put("showImage", chatEntity.getShowImage());
		values.put("audioInfo", chatEntity.getAudioInfo());
		values.put("sendState", chatEntity.getReserve1());
		values.put("tvInfoTime", chatEntity.getTvInfoTime());
		values.put("tvInfoDes", chatEntity.getTvInfoDes());
		// The row must match both id and msgType, taken from reserve3; if they differ, nothing is
		// updated.
		st.update(
				"meeting_msg_detail",
				values,
				"id=? and msgType=?",
				new String[] { chatEntity.getId() + "",
						chatEntity.getReserve3() });
	}

	/**
	 * 获取会议历史记录,通过id
	 */
	public ChatEntity getOneDetailInfo(int meetingId, String currentUser,
			int id) {
		StringBuilder sb = new StringBuilder();
		String[] str = new String[] { meetingId + "", currentUser, id + "" };
		sb.append("select * from meeting_msg_detail where meetingId=? and currentUser=? and id=?");
		SQLiteMTemplate st = SQLiteMTemplate.getInstance(manager, false);

		List<ChatEntity> list = st.queryForList(
				new SQLiteMTemplate.RowMapper<ChatEntity>() {
					public ChatEntity mapRow(Cursor cursor, int index) {
						ChatEntity info = new ChatEntity();
						return dealMeetingMsg(info, cursor);
					}
				}, sb.toString(), str);
		// Returns null when no row matches the meeting, user and id.
		return list.size() == 0 ? null : list.get(0);
	}

	/**
	 * 通过UUID更新消息发送状态
	 * 
	 * @param setValue
	 * @param whereValue
	 */
	public void updateMsgByUUID(String setValue, String whereValue) {
		SQLiteMTemplate st = SQLiteMTemplate.getInstance(manager, false);
		ContentValues values = new ContentValues();
		values.put("sendState", setValue);
		// Updates every row carrying this UUID, across all meetings and users.
		st.update("meeting_msg_detail", values, "UUID=?",
				new String[] { whereValue });
	}

}
