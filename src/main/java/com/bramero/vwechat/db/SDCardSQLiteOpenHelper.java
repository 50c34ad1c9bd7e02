package com.bramero.vwechat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * A SQLiteOpenHelper whose database file lies in the app's folder on external storage (falling back to
 * the app's own database folder where there is none).
 */
public abstract class SDCardSQLiteOpenHelper extends SQLiteOpenHelper {

	public SDCardSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, databaseFile(context, name), factory, version);
	}

	private static String databaseFile(Context context, String name) {
		File dir = context.getExternalFilesDir("databases");
		if (dir == null || name == null) {
			return name;
		}
		dir.mkdirs();
		return new File(dir, name).getAbsolutePath();
	}
}
