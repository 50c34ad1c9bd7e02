/*
 * Stores the single row of message-reminder settings in a local SQLite table. A lazily created
 * instance keeps one database helper and counts how many operations currently have the database
 * open. The helper is closed only when that count drops to zero. Reads create default settings
 * when the table is empty, and every save replaces the whole table.
 */
package com.bramero.vwechat.ui.setting;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.theother.NewsInRemindBean;

public class IMDao {
	private static IMDao instance;
	private final MyDBHelp dbHelper;
	private SQLiteDatabase database;
	/**
	 * Incremented by each openDatabase and decremented by each closeDatabase. Every method that
	 * opens the database also closes it.
	 */
	private int refCount;

	public static IMDao getInstance() {
		if (instance == null) {
			instance = new IMDao();

		}
		return instance;

	}

	private IMDao() {
		dbHelper = new MyDBHelp(VWeChatApplication.getApplication());
		refCount = 0;
	}

	private synchronized void openDatabase() {
		refCount++;
		database = dbHelper.getWritableDatabase();
	}

	public synchronized void closeDatabase() {
		refCount--;
		if (refCount == 0) {
			dbHelper.close();
		}
	}

	/**
	 * If the table has no row yet, defaults are saved and then read back, so callers do not get
	 * null from an empty table.
	 */
	public NewsInRemindBean getRemindSetting() {
		NewsInRemindBean setting = queryRemindSetting();
		if (setting == null) {
			saveRemindSetting(new NewsInRemindBean(Constant.SOUND_DEFAULT, 1, true, true, true));
			setting = queryRemindSetting();
		}
		return setting;
	}

	// 提醒设置查询
	private NewsInRemindBean queryRemindSetting() {
		openDatabase();
		NewsInRemindBean setting = null;
		String[] columns = { "news_notice", "no_trouble", "ring", "sound", "vibrate" };
		Cursor cursor = database.query("news_in_remind", columns, null, null, null, null, null);
		int news_noticeIndex = cursor.getColumnIndex("news_notice");
		int no_troubleIndex = cursor.getColumnIndex("no_trouble");
		int ringIndex = cursor.getColumnIndex("ring");
		int soundIndex = cursor.getColumnIndex("sound");
		int vibrateIndex = cursor.getColumnIndex("vibrate");
		// Only the first row is read. The flags are stored inverted, so 0 means on.
		if (cursor.moveToNext()) {
			int news_notice = cursor.getInt(news_noticeIndex);
			int no_trouble = Integer.parseInt(cursor.getString(no_troubleIndex));
			String ring = cursor.getString(ringIndex);
			int sound = cursor.getInt(soundIndex);
			int vibrate = cursor.getInt(vibrateIndex);
			setting = new NewsInRemindBean(ring, no_trouble,
					sound == 0, vibrate == 0, news_notice==0);
		}
		cursor.close();
		closeDatabase();
		return setting;
	}

	public void saveRemindSetting(NewsInRemindBean pushSetting) {
		openDatabase();
		ContentValues values = new ContentValues();
		// A true flag is written as 0 and a false one as 1, matching the inverted read in
		// queryRemindSetting.
		int news_notice = pushSetting.isNewsNotice() ? 0 : 1;
		int sound = pushSetting.isSound() ? 0 : 1;
		int vibrate = pushSetting.isVibrate() ? 0 : 1;

		values.put("news_notice", news_notice);
		values.put("sound", sound);
		values.put("vibrate", vibrate);
		values.put("ring", pushSetting.getRing());
		values.put("no_trouble", pushSetting.getNoTrouble() + "");
		database.beginTransaction();
		try {
			// 保存设置前先全部清除
			database.delete("news_in_remind", null, null);
			// 数据库只保存一份数据
			database.insert("news_in_remind", null, values);
			// If the delete or insert throws, the transaction ends without being marked successful
			// and is rolled back, so the old row remains.
			database.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			database.endTransaction();
			closeDatabase();
		}
	}

}
