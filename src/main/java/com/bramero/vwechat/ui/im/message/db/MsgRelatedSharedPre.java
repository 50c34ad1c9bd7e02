package com.bramero.vwechat.ui.im.message.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;
import com.rennodor.utils.StringUtils;

/**
 * 回执相关SharedPre
 * 
 */
@NotProguard
public class MsgRelatedSharedPre {
	private static final String COMMA = ",";
	private SharedPreferences sharedPre;
	final int TAG = 1;

	/**
	 * 回执相关SharedPre
	 * 
	 */
	public MsgRelatedSharedPre(Context context) {
		// If getSharedPreferences throws, the exception is only printed and sharedPre stays null
		// for every method below.
		try {
			sharedPre = context.getSharedPreferences(VWeChatApplication
					.getInstance().checkToOle(
							MsgRelatedSharedPre.class.getName()),
					Context.MODE_PRIVATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取 12345_wait_******
	 * 
	 * @param listId
	 * @param id
	 * @return
	 */
	private String getKey(String listId, String id) {
		// Wait-flag key format, e.g. listId "12345" and id "abc" give "12345_wait_abc".
		return listId + "_wait_" + id;
	}

	/**
	 * 获取未读人个数
	 * 
	 * @param key
	 * @return
	 */
	private int getUnReadCountInt(String key) {
		String unReadPersons = sharedPre.getString(key, "");
		// Counts comma-separated entries, e.g. "a,b,c" gives 3. A missing or empty value gives 0.
		return StringUtils.isEmpty(unReadPersons) ? 0 : unReadPersons
				.split(",").length;
	}

	/**
	 * MsgRelatedSharedPre 存
	 * 
	 * @param key
	 * @param loginNum
	 * @param readPersons
	 */
	private void save(String key, String loginNum, String readPersons) {
		// 核心逻辑 自动加','
		String persons = (readPersons + COMMA).replace(loginNum + COMMA, "")
				.replace(COMMA + COMMA, COMMA);
		// A comma is appended first so the last entry also matches "loginNum,". Example: "a,me,b"
		// with loginNum "me" becomes "a,me,b," then "a,b,".
		StringBuilder sb = new StringBuilder(persons);
		// Drops the trailing comma so the stored list has no trailing separator, e.g. "a,b,"
		// becomes "a,b".
		if (persons.endsWith(COMMA)) {
			sb.replace(sb.length() - COMMA.length(), sb.length(), "");
		}
		SharedPreferences.Editor sharedPreEditor = sharedPre.edit();// 获取编辑器
		sharedPreEditor.putString(key, sb.toString());
		sharedPreEditor.commit();// 提交修改
	}

	/**
	 * 已读人key以#结尾 MsgRelatedSharedPre 存
	 * 
	 * @param key
	 * @param loginNum
	 * @param readPersons
	 */
	private void saveRead(String key, String loginNum, String readPersons) {
		// 核心逻辑 自动加','
		String persons;
		// A non-empty list gets a trailing comma so the indexOf check below also matches its last
		// entry.
		if (!StringUtils.isEmpty(readPersons)) {
			persons = readPersons + COMMA;
		} else {
			persons = readPersons;
		}
		StringBuilder sb = new StringBuilder(persons);
		// Adds loginNum only once. Example: "a,b" with "me" gives "a,b,me,".
		if (sb.indexOf(loginNum + COMMA) == -1) {
			sb.append(loginNum);
			sb.append(COMMA);
		}
		// For a non-empty input, trims the appended comma, so "a,b,me," is stored as "a,b,me".
		if (persons.endsWith(COMMA)) {
			sb.replace(sb.length() - COMMA.length(), sb.length(), "");
		}
		SharedPreferences.Editor sharedPreEditor = sharedPre.edit();// 获取编辑器
		// The read list lives under key + "_#", next to the unread list stored under the bare key.
		sharedPreEditor.putString(key + "_#", sb.toString());// 存入数据
		sharedPreEditor.commit();// 提交修改
	}

	/**
	 * 获取已读人
	 * 
	 * @param key
	 * @return
	 */
	public String getReadPersons(String key) {
		return sharedPre.getString(key + "_#", "");
	}

	/**
	 * 获取未读人个数
	 * 
	 * @param key
	 * @return
	 */
	public String getUnReadCount(String key) {
		int personCount = getUnReadCountInt(key);
		if (personCount == 0) {
			// A count of zero also deletes the unread entry.
			removeMsgSp(key);
			return "全部已读";
		} else {
			return personCount + "人未读";
		}
	}

	/**
	 * 获取未读人
	 * 
	 * @param key
	 * @return
	 */
	public String getUnReadPersons(String key) {
		return sharedPre.getString(key, "");
	}

	/**
	 * (群发)是否属于待回执消息
	 * 
	 * @param listId
	 * @param id
	 *            没有 回执
	 * @return
	 */
	public boolean getWaitRelated(String listId, String id) {
		// Returns false only when saveWaitRelated stored TAG (1). An absent key reads as -1 and so
		// returns true.
		return sharedPre.getInt(getKey(listId, id), -1) != TAG;
	}

	/**
	 * 解除回执(清除程列别下的记录)
	 */
	public void removeMsgSp(String listId) {
		SharedPreferences.Editor sharedPreEditor = sharedPre.edit();// 获取编辑器
		// Removes only the unread entry. The "_#" read list stays.
		sharedPreEditor.remove(listId);// 删除数据
		sharedPreEditor.commit();// 提交修改
	}

	/**
	 * 删除SharedPre
	 */
	public void removeSharedPre() {
		SharedPreferences.Editor sharedPreEditor = sharedPre.edit();// 获取编辑器
		// Clears every key in this preferences file: wait flags, unread lists and read lists.
		sharedPreEditor.clear();// 清除数据
		sharedPreEditor.commit();// 提交修改
	}

	/**
	 * 取消待回执状态
	 * 
	 * @param listId
	 * @param id
	 */
	public void removeWaitRelated(String listId, String id) {
		SharedPreferences.Editor sharedPreEditor = sharedPre.edit();// 获取编辑器
		sharedPreEditor.remove(getKey(listId, id));
		sharedPreEditor.commit();// 提交修改
	}

	/**
	 * 保存回执
	 * 
	 * @param listId
	 * @param persons
	 */
	public void saveUnReadPersons(String listId, String persons) {
		String currentUser = LoginUtil.getMemberID();
		// The current member is dropped from the list before it is stored.
		this.save(listId, currentUser, persons);
	}

	/**
	 * 接受待回执消息
	 * 
	 * @param listId
	 * @param id
	 */
	public void saveWaitRelated(String listId, String id) {
		SharedPreferences.Editor sharedPreEditor = sharedPre.edit();// 获取编辑器
		sharedPreEditor.putInt(getKey(listId, id), TAG);
		Log.d("receives the message", "回执消息接受响应KEY：" + getKey(listId, id));
		sharedPreEditor.commit();// 提交修改
	}

	/**
	 * 更新未读人
	 * 
	 * @param listId
	 * @param id
	 */
	public void subUnReadPerson(String listId, String id) {
		// Moves id from the unread list to the read list. Each step commits on its own.
		this.save(listId, id, getUnReadPersons(listId));
		this.saveRead(listId, id, getReadPersons(listId));
	}
}
