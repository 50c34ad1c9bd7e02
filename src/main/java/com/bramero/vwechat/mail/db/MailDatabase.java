/*
 * Declares a DBFlow database whose name and schema version come from the constants below.
 */
package com.bramero.vwechat.mail.db;

import com.raizlabs.android.dbflow.annotation.Database;

@Database(name = MailDatabase.DB_NAME,version = MailDatabase.DB_VERSION)
public class MailDatabase {
    public static final String DB_NAME = "mail";

    public static final int DB_VERSION = 1;

}
