/*
 * Copies the current enterprise's SQLCipher database into an unencrypted file under the app_log
 * folder of the common document directory. It opens the encrypted file with the app key, creates
 * an empty plain file, attaches that file with an empty key, and runs sqlcipher_export. Any
 * exception ends the export silently.
 */
package com.bramero.vwechat.ui.address.weixin.db;

import android.content.Context;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.sqlcipher.SqlcipherUtil;
import com.bramero.vwechat.util.URLConnect;

import net.sqlcipher.database.SQLiteDatabase;

public class EncryptSqliteUtil {
    public static void decryptDatabase(Context context) {
        try {
            //将加密数据库导出为app_log目录下的明文数据库
            String enterpriseId = URLConnect.getEnterpriseId(context);
            String plain_file_path = VWeChatApplication.getInstance().commonDocumentDirPath()+"/app_log/"+enterpriseId;
            String file_path = context.getApplicationInfo().dataDir+"/databases/"+enterpriseId;
            // The native SQLCipher libraries must be loaded before any database can be opened.
            SQLiteDatabase.loadLibs(context);
            SQLiteDatabase sqLiteDatabase = SQLiteDatabase.openOrCreateDatabase(file_path, SqlcipherUtil.getKey(context), null);
            // Opening with an empty key creates the plain database file so the ATTACH below finds
            // it.
            SQLiteDatabase.openOrCreateDatabase(plain_file_path,"", null);

// 导出数据
            sqLiteDatabase.rawExecSQL("DROP TABLE android_metadata");
            sqLiteDatabase.rawExecSQL(String.format("PRAGMA key = '%s'", SqlcipherUtil.getKey(context)));
            // An empty key attaches the target as an ordinary unencrypted SQLite database.
            sqLiteDatabase.rawExecSQL(String.format("ATTACH DATABASE '%s' AS plaintext KEY '%s'", plain_file_path, ""));
            // sqlcipher_export copies the schema and all rows of the main database into the
            // attached plaintext one.
            sqLiteDatabase.rawExecSQL("select sqlcipher_export('plaintext')");
            sqLiteDatabase.rawExecSQL("DETACH DATABASE plaintext");
        } catch (Exception e) {
        }
    }
}
