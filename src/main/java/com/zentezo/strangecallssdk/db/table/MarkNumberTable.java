/*
 * Builds the SQL that creates the markNumber table; rows get an autoincrement _id, so one number
 * may appear in several rows.
 */
package com.zentezo.strangecallssdk.db.table;

import android.provider.BaseColumns;

public class MarkNumberTable implements BaseColumns {
	public static String createTableSql() {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE ");
		builder.append("markNumber");
		builder.append(" ( _id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, tag TEXT, mark_time TEXT, delete_status TEXT, status TEXT );");

		return builder.toString();
	}
}
