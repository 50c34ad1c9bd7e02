/*
 * Stores string settings as key/value rows in the system_config table of the MM_DB database and
 * reads them back. The typed and defaulted readers all call getValue(String) and convert its
 * result.
 */
package com.bramero.voipapp.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bramero.voipapp.db.DataBase;

public class SystemConfigService {
	public void setValue(String key, String value) {
		DataBase db = DataBase.getDataBase(DataBase.MM_DB);
		ContentValues cv = new ContentValues();
		cv.put("sys_value", value);
		// update returns the number of rows it changed, so 0 means the key has no row yet and one
		// is inserted instead.
		int u = db.update("system_config", "sys_key = ? ", new String[] {key}, cv);
		if (u == 0) {
			ContentValues newcv = new ContentValues();
			newcv.put("sys_key", key);
			newcv.put("sys_value", value);
			db.insert("system_config", "", newcv);
		}
	}
	
	public String getValue(String key, String defaultValue) {
		String value = getValue(key);
		if (value != null) {
			return value;
		}
		return defaultValue;
	}
	
	public String getValue(String skey) {
		DataBase db = DataBase.getDataBase(DataBase.MM_DB);
		// The callback returns the first matching row's value, or null when nothing matches, and
		// the readers below turn that null into their default or 0.
		String value = (String) db.query("system_config", new String[]{"sys_value"}, "sys_key = ?", new String[]{skey}, null, null, null, new DataBase.QueryCall() {
			@Override
			public Object queryCall(SQLiteDatabase db, Cursor cr) {
				if (cr != null && cr.getCount() > 0) {
					while(cr.moveToNext()) {
						String sValue = cr.getString(cr.getColumnIndex("sys_value"));
						return sValue;
					}
					cr.close();
				}
				return null;
			}
		});
		return value;
	}
	
	public long getLongValue(String key) {
		String value = getValue(key);
		if (value != null) {
			// Long.parseLong throws NumberFormatException for a stored value such as "12a", so
			// only a missing key gives 0.
			return Long.parseLong(value);
		}
		return 0;
	}
	
	public long getLongValue(String key, long defValue) {
		String value = getValue(key);
		if (value != null)
			return Long.parseLong(value);
		return defValue;
	}
	
	public int getIntValue(String key) {
		String value = getValue(key);
		if (value != null) {
			return Integer.parseInt(value);
		}
		return 0;
	}
}
