/*
 * Opens a SQLite file ("im_need.db" at schema version 10 by default) holding one table of
 * new-message alert settings, with a column per setting. Schema work runs through the
 * SQLiteOpenHelper callbacks onCreate and onUpgrade, which both reach versionUpdate7.
 */
package com.bramero.vwechat.ui.setting;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bramero.vwechat.NotProguard;

@NotProguard
public class MyDBHelp extends SQLiteOpenHelper {

	private static final String CREATE_TABLE_NEWS_IN_REMIND = "CREATE TABLE news_in_remind(news_notice integer(2),no_trouble text,ring text,sound integer(2),vibrate integer(2))";
	public static final String TB_NEWS_IN_REMIND = "news_in_remind";
	
	public static final String REMIND_NEWS_NOTICE="news_notice";//新消息提醒
	public static final String REMIND_NOTROUBLE="no_trouble";//请勿打扰
	public static final String REMIND_RING="ring";//新消息铃声
	public static final String REMIND_SOUND="sound";//播放声音
	public static final String REMIND_VIBRATE="vibrate";//震动
	
	
	public MyDBHelp(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}
	
	
    /**
     * Appends TEXT columns data1 through data8, one ALTER per column; the i + 1 makes the names
     * start at 1. An exception on any column ends the loop, so the later columns are not added.
     */
    private void addExtraColumn(SQLiteDatabase db, String tab) {
    	final int maxColCount = 8;
        for (int i = 0; i < maxColCount; i++) {
            db.execSQL("ALTER TABLE " + tab + " add column " + " data" + (i + 1)
                    + " TEXT");
        }
    }
    
	/**
	 * A SQLException from either step is caught and printed, which skips the rest of the try and
	 * keeps the error from reaching the helper.
	 */
	private void versionUpdate7(SQLiteDatabase db) {
		try {
			db.execSQL(CREATE_TABLE_NEWS_IN_REMIND);
			addExtraColumn(db, TB_NEWS_IN_REMIND);
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}
    
	public MyDBHelp(Context context) {
		super(context, "im_need.db", null, 10);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_NEWS_IN_REMIND);
		versionUpdate7(db);
	}
	
    /**
     * The empty body replaces the default handling, which throws, so opening with a lower version
     * keeps the existing tables.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Acts only when crossing version 7: upgrading 5 to 10 runs versionUpdate7, while 8 to 10
		// changes nothing.
		if (newVersion >= 7 && oldVersion < 7) {
			versionUpdate7(db);
		}
	}

}
