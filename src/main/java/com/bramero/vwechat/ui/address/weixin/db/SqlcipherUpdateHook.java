/*
 * When set as the open hook, migrates an older-format SQLCipher file in place right after the key
 * is applied.
 */
package com.bramero.vwechat.ui.address.weixin.db;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

public class SqlcipherUpdateHook implements SQLiteDatabaseHook {
    @Override
    public void preKey(SQLiteDatabase database) {

    }

    @Override
    public void postKey(SQLiteDatabase database) {
        //进行数据迁移操作
        database.rawExecSQL("PRAGMA cipher_migrate;");
    }
}
