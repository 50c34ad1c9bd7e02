/*
 * Keeps a local cache of meetings in the MEETING_INFO table and talks to the meeting server
 * through UrlConnection.getUrl, using /VoipMeeting for ordinary meetings and /OmpConferenceServlet
 * for OMP conferences. Each remote request string starts with an action name followed by &-joined
 * parameters. Every remote method except queryMeetingOmp parses the reply as JSON and turns its
 * status into a return value, printing and absorbing any exception. getNetMeetingInfo ties the two
 * sides together: it can empty the cache, then fetches one page and inserts each meeting. OMP
 * calls after creation send the confToken and meetingIds that createMeetingOmp put into a
 * MeetingInfo.
 */
package com.bramero.voipapp.service.meeting;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.bramero.voipapp.db.DataBase;
import com.bramero.voipapp.model.meeting.MeetingInfo;
import com.bramero.voipapp.util.UrlConnection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeetingService {
	
	/**
	 * Only five columns are written, and meetingId is not supplied here, so queries read the key
	 * back from the stored row.
	 */
	public void insertMeetingInfo(MeetingInfo meeting) {
		DataBase db = DataBase.getDataBase(DataBase.MM_DB);
		ContentValues contentValues =  new ContentValues();
		contentValues.put("meetingTitle", meeting.getMeetingTitle());
		contentValues.put("meetingPersons", meeting.getMeetingPersons());
		contentValues.put("meetingStartDate", meeting.getMeetingStartDate());
		contentValues.put("meetingIds", meeting.getMeetingIds());
		contentValues.put("userName", meeting.getUserName());
		db.insert("MEETING_INFO", "", contentValues);
	}
	
	public void updateMeetingInfo(MeetingInfo meeting) {
		DataBase db = DataBase.getDataBase(DataBase.MM_DB);
		ContentValues contentValues =  new ContentValues();
		contentValues.put("meetingTitle", meeting.getMeetingTitle());
		contentValues.put("meetingPersons", meeting.getMeetingPersons());
		contentValues.put("meetingStartDate", meeting.getMeetingStartDate());
		contentValues.put("meetingIds", meeting.getMeetingIds());
		contentValues.put("userName", meeting.getUserName());
		// The int key becomes the string bind argument, e.g. 7 becomes "7".
		db.update("MEETING_INFO", "meetingId = ?", 
				new String[]{meeting.getMeetingId()+""}, contentValues);
	}
	public void deleteMeetingInfo(int meetingId) {
		DataBase db = DataBase.getDataBase(DataBase.MM_DB);
		// DataBase.delete takes the where clause and its arguments before the table name, unlike
		// update and query.
		db.delete("meetingId = ?", new String[]{meetingId+""}, "MEETING_INFO");
	}
	@SuppressWarnings("unchecked")
	public List<MeetingInfo> queryMeetingInfo(Map<String, Object> params) {
		DataBase db = DataBase.getDataBase(DataBase.MM_DB);
		
		
		return (List<MeetingInfo>) db.query("MEETING_INFO",
				new String[]{"meetingId", "meetingTitle", "meetingPersons",
					"meetingStartDate", "meetingIds", "userName"}, null, null, 
					null, null, "meetingStartDate desc", new DataBase.QueryCall() {
			@Override
			public Object queryCall(SQLiteDatabase db, Cursor cr) {
				List<MeetingInfo> mis = new ArrayList<MeetingInfo>();
				if (cr != null && cr.getCount() > 0) {
					while(cr.moveToNext()) {
						MeetingInfo mm = getMeetingInfo(cr);
						mis.add(mm);
					}
					cr.close();
				}
				return mis;
			}
		});
	}
	
	/**
	 * Reads columns by name, so the cursor's projection must include all six columns, as the one
	 * in queryMeetingInfo does.
	 */
	private MeetingInfo getMeetingInfo(Cursor cr) {
		MeetingInfo mm = new MeetingInfo();
		mm.setMeetingId(cr.getInt(cr.getColumnIndex("meetingId")));
		mm.setMeetingTitle(cr.getString(cr.getColumnIndex("meetingTitle")));
		mm.setMeetingIds(cr.getString(cr.getColumnIndex("meetingIds")));
		mm.setMeetingPersons(cr.getString(cr.getColumnIndex("meetingPersons")));
		mm.setMeetingStartDate(cr.getString(cr.getColumnIndex("meetingStartDate")));
		mm.setUserName(cr.getString(cr.getColumnIndex("userName")));
		return mm;
	}
	
	/**
	 * Returns the server's limit only when status is 200, while any other status, a parse error or
	 * a network exception leaves -1.
	 */
	public int getMeetingLimit(Context context, String userName) {
		int res = -1;
		
		String params = "getLimit&userName="+userName;
		try {
			String result = UrlConnection.getUrl(context, null, "/VoipMeeting", params);
			JSONObject json = JSONObjectInstrumentation.init(result);
			int status = json.getInt("status");
			if (status == 200) {
				res = json.getInt("limit");
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * When status is between 1 and 399 it returns a new object holding only nums, accessNum and
	 * chairPwd. For any other status it returns that object with every field unset, and it returns
	 * null only when an exception occurs.
	 */
	public MeetingInfo createMeeting(Context context, MeetingInfo meeting) {
		String params = "createMeeting&userName="+meeting.getUserName()
				+"&title="+meeting.getMeetingTitle()+"&startTime="+meeting.getMeetingStartDate()
				+"&attendees="+meeting.getMeetingPersons();
		MeetingInfo mm = new MeetingInfo();
		try {
			String result = UrlConnection.getUrl(context, null, "/VoipMeeting", params);
			JSONObject json = JSONObjectInstrumentation.init(result);
			int status = json.getInt("status");
			if (status > 0 && status < 400) {
				// Reading count makes a reply without that field throw JSONException, which ends
				// in the null return.
				json.getInt("count");
				mm.setMeetingIds(json.getString("nums"));
				mm.setAccessNum(json.getString("accessNum"));
				mm.setChairPwd(json.getString("chairPwd"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			mm = null;
		}
		
		return mm;
	}
	
	//create omp meeting
	public MeetingInfo createMeetingOmp(Context context, MeetingInfo meeting) {
		// This sends the same request as createMeeting to the OMP servlet, but any status outside
		// 1..399 also gives null, so a null check covers every failure. On success it also fills
		// confToken.
		String params = "createMeeting&userName="+meeting.getUserName()
				+"&title="+meeting.getMeetingTitle()+"&startTime="+meeting.getMeetingStartDate()
				+"&attendees="+meeting.getMeetingPersons();
		MeetingInfo mm = new MeetingInfo();
		try {
			String result = UrlConnection.getUrl(context, null, "/OmpConferenceServlet", params);
			JSONObject json = JSONObjectInstrumentation.init(result);
			int status = json.getInt("status");
			if (status > 0 && status < 400) {
				json.getInt("count");
				mm.setMeetingIds(json.getString("nums"));
				mm.setAccessNum(json.getString("accessNum"));
				mm.setChairPwd(json.getString("chairPwd"));
				mm.setConfToken(json.getString("conferenceToken"));
				return mm;
			}
			mm = null;
		} catch (Exception e) {
			e.printStackTrace();
			mm = null;
		}
		
		return mm;
	}
	
	/**
	 * Maps a 200 status to 0 and every other outcome, including exceptions, to -1.
	 */
	public int closeMeetingOmp(Context context, MeetingInfo meeting) {
		String params = "closeMeeting&confToken="+meeting.getConfToken()
				+"&confId="+meeting.getMeetingIds();
		int status = -1;
		try {
			String result = UrlConnection.getUrl(context, null, "/OmpConferenceServlet", params);
			JSONObject json = JSONObjectInstrumentation.init(result);
			status = json.getInt("status");
			// This call treats 200 as success, while invite, mute, unmute and hangup treat 0 as
			// success.
			if (status == 200) {
				return 0;
			}
			status = -1;
		} catch (Exception e) {
			e.printStackTrace();
			status = -1;
		}
		return status;
	}
	//添加与会者
	public int inviteParticipantsOmp(Context context, MeetingInfo meeting, String list) {
		// The list is sent unchanged as participants, and a status of 0 is returned as is, while
		// anything else becomes -1.
		String params = "inviteParticipants&confToken="+meeting.getConfToken()
				+"&confId="+meeting.getMeetingIds()+"&participants="+list;
		int status = -1;
		try {
			String result = UrlConnection.getUrl(context, null, "/OmpConferenceServlet", params);
			JSONObject json = JSONObjectInstrumentation.init(result);
			status = json.getInt("status");
			if (status == 0) {
				return status;
			}
			status = -1;
		} catch (Exception e) {
			e.printStackTrace();
			status = -1;
		}
		return status;
	}
	/**
	 * Returns the raw reply text without parsing it, or an empty string if the request throws.
	 */
	public String queryMeetingOmp(Context context, MeetingInfo meeting) {
		String params = "queryMeeting&confToken="+meeting.getConfToken()
				+"&confId="+meeting.getMeetingIds();
		String result = "";
		try {
			result = UrlConnection.getUrl(context, null, "/OmpConferenceServlet", params);
		} catch (Exception e) {
			e.printStackTrace();
			result = "";
		}
		return result;
	}
	/**
	 * 获取网络上的会议信息，|@param clearFirst：是否清空本地会议信息
	 */
	public Map<String, Object> getNetMeetingInfo(Context context, String userName, int page, boolean clearFirst) {
		// A value of -1 means no 200 reply was parsed. status becomes -100 if any exception
		// occurs, even after a 200 was read, so callers can tell a failed request from a non-200
		// reply.
		int status = -1, count = -1, fact = -1;
		Map<String, Object> res = new HashMap<String, Object>();
		List<MeetingInfo> result = new ArrayList<MeetingInfo>();
		
		//如果是刷新，清空数据库中的会议信息
		if (clearFirst) {
			// The cache is emptied row by row by local meetingId before the request, so it stays
			// empty even if the fetch then fails.
			List<MeetingInfo> mis = this.queryMeetingInfo(new HashMap<String,Object>());
			if (mis != null && !mis.isEmpty()) {
				for (MeetingInfo m:mis) {
					this.deleteMeetingInfo(m.getMeetingId());
				}
			}
		}
		
		String params = "queryMeeting&userName="+userName+"&page="+page;
		
		try {
			String str = UrlConnection.getUrl(context, null, "/VoipMeeting", params);
			JSONObject json = JSONObjectInstrumentation.init(str);
			status = json.getInt("status");
			if (status == 200) {
				status = json.getInt("status");
				count = json.getInt("count");
				fact = json.getInt("fact");
				JSONArray jsArr = json.getJSONArray("meetings");
				// Each meeting is inserted as soon as it is parsed. If a later entry throws, the
				// earlier ones stay in the table and in the returned list while status becomes
				// -100.
				for (int i=0;i<jsArr.length();i++) {
					JSONObject js = (JSONObject) jsArr.opt(i);
					MeetingInfo meeting = new MeetingInfo();
					meeting.setMeetingTitle(js.getString("title"));
					meeting.setMeetingPersons(js.getString("participant"));
					// The server's meetingId string goes into meetingIds, and the int meetingId of
					// these returned objects stays 0 because the inserted row's key is not read
					// back.
					meeting.setMeetingIds(js.getString("meetingId"));
					meeting.setMeetingStartDate(js.getString("startTime"));
					meeting.setUserName(js.getString("username"));
					
					insertMeetingInfo(meeting);
					result.add(meeting);
				}
			}
		} catch (Exception e) {
			status = -100;
			e.printStackTrace();
		}
		// The map carries the keys list, status, count and fact on every path, with an empty list
		// when nothing was parsed.
		res.put("list", result);
		res.put("status", status);
		res.put("count", count);
		res.put("fact", fact);
		
		return res;
	}

	/**
	 * omp 禁言
	 */
	public int meetingOmpMutefun(Context context, MeetingInfo meeting, String list) {
		// The list is sent unchanged as partId. Mute, unmute and hangup build the same parameters
		// and map status the same way, differing only in the action name.
		String params = "muteMeeting&confToken="+meeting.getConfToken()
				+"&confId="+meeting.getMeetingIds()
				+"&partId="+list;
		int status = -1;
		try {
			String result = UrlConnection.getUrl(context, null, "/OmpConferenceServlet", params);
			JSONObject json = JSONObjectInstrumentation.init(result);
			status = json.getInt("status");
			if (status == 0) {
				return status;
			}
			status = -1;
		} catch (Exception e) {
			e.printStackTrace();
			status = -1;
		}
		return status;
	}
	/**
	 * omp 取消禁言
	 */
	public int meetingOmpUnMutefun(Context context, MeetingInfo meeting, String list) {
		// Same parameters as meetingOmpMutefun under the cancelMuteMeeting action, with 0 on
		// success and -1 otherwise.
		String params = "cancelMuteMeeting&confToken="+meeting.getConfToken()
				+"&confId="+meeting.getMeetingIds()
				+"&partId="+list;
		int status = -1;
		try {
			String result = UrlConnection.getUrl(context, null, "/OmpConferenceServlet", params);
			JSONObject json = JSONObjectInstrumentation.init(result);
			status = json.getInt("status");
			if (status == 0) {
				return status;
			}
			status = -1;
		} catch (Exception e) {
			e.printStackTrace();
			status = -1;
		}
		return status;
	}
	/**
	 * omp 挂断
	 */
	public int meetingOmpHangupfun(Context context, MeetingInfo meeting, String list) {
		// Same parameters under the hangupMeeting action, again returning 0 on success and -1 for
		// any other status or an exception.
		String params = "hangupMeeting&confToken="+meeting.getConfToken()
				+"&confId="+meeting.getMeetingIds()
				+"&partId="+list;
		int status = -1;
		try {
			String result = UrlConnection.getUrl(context, null, "/OmpConferenceServlet", params);
			JSONObject json = JSONObjectInstrumentation.init(result);
			status = json.getInt("status");
			if (status == 0) {
				return status;
			}
			status = -1;
		} catch (Exception e) {
			e.printStackTrace();
			status = -1;
		}
		return status;
	}
}
