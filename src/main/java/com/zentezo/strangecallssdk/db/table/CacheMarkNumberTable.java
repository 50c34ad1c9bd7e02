/*
 * Builds the SQL that creates the cacheMarkNumber table, keyed by number so each phone number
 * holds one cached row.
 */
package com.zentezo.strangecallssdk.db.table;

public class CacheMarkNumberTable {
	public static String createTableSql() {
		StringBuilder builder = new StringBuilder();
		builder.append("CREATE TABLE ");
		builder.append("cacheMarkNumber");
		builder.append(" ( number TEXT PRIMARY KEY, tag TEXT, count TEXT, source TEXT, logo TEXT, key_other TEXT );");

		return builder.toString();
	}
}
