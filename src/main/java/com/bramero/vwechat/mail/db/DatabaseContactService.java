/*
 * Stores contact email addresses per station in tb_contact, in the database that DatabaseService
 * supplies, and reads them back as DailyContactBean objects. Each public database method calls
 * getDatabase first and closeDb at the end, so the shared db field is set only between those
 * calls. insertContactList reads the latest stored time before opening its own transaction and
 * numbers new addresses upward from that time. Queries return contacts newest first, and each
 * contact carries a sort key built from the pinyin initials of its name, or of its address when
 * the name is empty.
 */
package com.bramero.vwechat.mail.db;

import static com.bramero.vwechat.mail.db.DBOpenHelper.CONTACT_EMAIL;
import static com.bramero.vwechat.mail.db.DBOpenHelper.CONTACT_ID;
import static com.bramero.vwechat.mail.db.DBOpenHelper.CONTACT_NAME;
import static com.bramero.vwechat.mail.db.DBOpenHelper.CONTACT_TIME;
import static com.bramero.vwechat.mail.db.DBOpenHelper.TB_CONTACT;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bramero.vwechat.mail.bean.DailyContactBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class DatabaseContactService {

	/**
	 * Created on the first getInstance call and reused afterwards; once it exists, the Context
	 * passed to later calls is ignored.
	 */
	private static DatabaseContactService instance = null;

	private DatabaseService service;
	/**
	 * Reassigned by every getDatabase call; methods use it only after calling getDatabase and
	 * before calling closeDb.
	 */
	private SQLiteDatabase db;

	private DatabaseContactService(Context c) {

		service = DatabaseService.getInstance();
	}

	public static DatabaseContactService getInstance(Context c) {
		if (instance == null) {
			instance = new DatabaseContactService(c);
		}
		return instance;
	}

	public void closeDb() {
		service.closeDb();
	}

	public void getDatabase() {
		db = service.getDatabase();
	}

	private void close(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * 字符串是否全部由数字组成
	 */
	public static boolean isNumeric(String str) {

		// Null or blank input returns false before the regex runs, because "[0-9]*" on its own
		// would match an empty string. matches() needs the whole string to be digits, so "123" is
		// true while "12a" and " 1" are false.
		if (str == null || "".equals(str.trim()))
			return false;

		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	/**
	 * 将字符串中的中文转换为对应的拼音首字母
	 */
	public String getFirstLetterFromChinese(String lables) {
		// Empty input also returns "".
		String info = "";
		// 对传进来的进行非空判断
		if (lables == null || "".equals(lables)) {
			return info;
		}
		char[] chars = lables.toCharArray();
		String tempString = "";
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		// 设置音标格式
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (int i = 0; i < chars.length; i++) {
			// Chars up to 128 are copied unchanged. Above that, pinyin4j gives toneless readings
			// and the first letter of the first reading is kept, or the char itself when there is
			// no reading; on a format exception the char is dropped.
			if (chars[i] > 128) {
				try {
					String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(
							chars[i], format);
					tempString += pinyin != null ? pinyin[0].charAt(0) : chars[i];
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			} else {
				tempString += chars[i];
			}
		}
		// A leading digit adds "~", which sorts above every ASCII letter and digit, so such keys
		// come after keys that start with a letter: "9lives" becomes "~9lives".
		if (isNumeric("" + lables.charAt(0))) {
			tempString = "~" + tempString;
		}
		return tempString;
	}

	/**
	 * 插入联系人邮件地址
	 */
	public void insertContactList(String station, Collection<String> value) {
		// Null input returns before any database access.
		if (value == null) {
			return;
		}
		// Drops repeated addresses within this batch, so each address gets one time value.
		Set<String> contasts = new HashSet<String>();
		// queryLastTime opens and closes the database itself, so it must run before this method's
		// getDatabase.
		long time = queryLastTime(station);
		getDatabase();
		db.beginTransaction();
		try {

			for (String emailAddr : value) {
				if (contasts.contains(emailAddr)) {
					continue;
				}
				contasts.add(emailAddr);
				ContentValues values = new ContentValues();
				values.put(CONTACT_ID, station);
				values.put(CONTACT_EMAIL, emailAddr);
				values.put(CONTACT_TIME, time);
				// A known address takes the new time in place, so a stored contact_name stays; an
				// unknown one is inserted.
				if (db.update(TB_CONTACT, values, "_id=? and email=?", new String[]{
						station, emailAddr}) == 0) {
					db.insert(TB_CONTACT, null, values);
				}
				// Times start at the newest stored time and rise by one per address. With 100
				// stored, addresses a then b get 100 and 101, so b lists first in the newest-first
				// query.
				time++;
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		closeDb();
		contasts.clear();
		// Empties the caller's collection after the write, so the caller must pass a mutable
		// collection it no longer needs.
		value.clear();
	}

	/**
	 * 插入联系人数据
	 */
	public void insertContactListInfo(String station,
			List<DailyContactBean> value) {
		if (value == null) {
			return;
		}
		getDatabase();
		db.beginTransaction();
		try {
			for (DailyContactBean daily : value) {
				ContentValues values = new ContentValues();
				values.put(CONTACT_ID, station);
				values.put(CONTACT_EMAIL, daily.getEmailAddr());
				values.put(CONTACT_TIME, daily.getCreateTime());
				values.put(CONTACT_NAME, daily.getContactName());
				// 已存在且名称为空或为邮箱前缀时更新，不存在则添加
				DailyContactBean oldDaily = queryEmailInfo(station, daily.getEmailAddr());
				if (oldDaily != null) {
					boolean replace = false;
					if (oldDaily.getContactName() == null
							|| "".equals(oldDaily.getContactName())) {
						replace = true;
					} else if (oldDaily.getContactName().equals(oldDaily.getEmailAddr().split("@")[0])) {
						replace = true;
					}
					if (replace) {
						// Deletes and then inserts instead of updating, so the row takes every
						// incoming value, including the time.
						db.delete(TB_CONTACT, "_id=? and email=?", new String[]{
								station, daily.getEmailAddr()});
						db.insert(TB_CONTACT, null, values);
					}
				} else {
					db.insert(TB_CONTACT, null, values);
				}
			}

			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		closeDb();
	}

	/**
	 * 查询联系人数据
	 */
	public List<DailyContactBean> queryContactlListInfo(String station) {
		Cursor cursor = null;
		List<DailyContactBean> list = new ArrayList<DailyContactBean>();
		getDatabase();
		try {
			// Orders by newest time first, the same order queryLastTime uses when it takes only
			// the top row.
			cursor = db.rawQuery("select * from " + TB_CONTACT + " where "
					+ CONTACT_ID + "=? order by " + CONTACT_TIME + " desc ",
					new String[]{station});
			if (cursor != null) {
				int emailIndex = cursor.getColumnIndex(CONTACT_EMAIL);
				int timeIndex = cursor.getColumnIndex(CONTACT_TIME);
				int nameIndex = cursor.getColumnIndex(CONTACT_NAME);
				int time_stationIndex = cursor.getColumnIndex(CONTACT_ID);
				while (cursor.moveToNext()) {
					DailyContactBean contact = new DailyContactBean();
					contact.setContactName(cursor.getString(nameIndex));
					contact.setEmailAddr(cursor.getString(emailIndex));
					contact.setCreateTime(cursor.getLong(timeIndex));
					// setTelNum receives the _id column, which holds the station.
					contact.setTelNum(cursor.getString(time_stationIndex));
					if (contact.getContactName() == null || "".equals(contact.getContactName())) {
						contact.setSortKey(getFirstLetterFromChinese(contact.getEmailAddr()));
					} else {
						contact.setSortKey(getFirstLetterFromChinese(contact.getContactName()));
					}
					list.add(contact);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);
			closeDb();
		}

		return list;
	}

	/**
	 * 查询邮件地址是否存在
	 */
	public boolean queryEmail(String station, String emailAddr) {
		Cursor cursor = null;
		getDatabase();
		try {
			cursor = db
					.rawQuery("select * from " + TB_CONTACT + " where "
							+ CONTACT_ID + "=? and " + CONTACT_EMAIL + "=?",
							new String[]{station, emailAddr});
			if (cursor != null) {
				// The return inside try still runs finally, so the cursor and database are closed
				// before the result is returned.
				return cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);
			closeDb();
		}
		return false;
	}

	/**
	 * 查询邮件地址保存的信息
	 */
	public DailyContactBean queryEmailInfo(String station, String emailAddr) {
		Cursor cursor = null;
		getDatabase();
		DailyContactBean contact = null;
		try {
			cursor = db
					.rawQuery("select * from " + TB_CONTACT + " where "
							+ CONTACT_ID + "=? and " + CONTACT_EMAIL + "=? ",
							new String[]{station, emailAddr});
			if (cursor != null) {
				int emailIndex = cursor.getColumnIndex(CONTACT_EMAIL);
				int timeIndex = cursor.getColumnIndex(CONTACT_TIME);
				int nameIndex = cursor.getColumnIndex(CONTACT_NAME);
				int time_stationIndex = cursor.getColumnIndex(CONTACT_ID);
				// If several rows share the station and address, the bean holds the last row read;
				// the method returns null when none match.
				while (cursor.moveToNext()) {
					contact = new DailyContactBean();
					contact.setContactName(cursor.getString(nameIndex));
					contact.setEmailAddr(cursor.getString(emailIndex));
					contact.setCreateTime(cursor.getLong(timeIndex));
					contact.setTelNum(cursor.getString(time_stationIndex));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);
			closeDb();
		}
		return contact;
	}

	/**
	 * 查询最新插入数据的时间
	 */
	public long queryLastTime(String station) {
		Cursor cursor = null;
		getDatabase();
		// Stays 0 when the station has no rows, so a first batch from insertContactList starts
		// numbering at 0.
		long time = 0;
		try {
			cursor = db.rawQuery("select * from " + TB_CONTACT + " where "
					+ CONTACT_ID + "=? order by " + CONTACT_TIME
					+ " desc limit 0,1", new String[]{station});
			if (cursor != null) {
				int time_stationIndex = cursor.getColumnIndex(CONTACT_TIME);
				while (cursor.moveToNext()) {
					time = cursor.getLong(time_stationIndex);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(cursor);
			closeDb();
		}
		return time;
	}
}
