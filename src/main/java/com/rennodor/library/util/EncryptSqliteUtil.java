/*
 * Opens an account database with SQLCipher under a password and exports its contents into a second
 * database in the cache folder v-crash-log. createSqlite opens or creates the keyed database under
 * databases, creates the target file, then runs the key, attach, export and detach steps in that
 * order. Any failure is printed and swallowed, so callers continue either way.
 */
package com.rennodor.library.util;

import android.content.Context;

import net.sqlcipher.database.SQLiteDatabase;

public class EncryptSqliteUtil {

    /**
     * 创建数据库并导出明文副本
     * @param context
     * @param lnName
     * @param password
     */
    public static void createSqlite(Context context, String lnName, String password) {

        try {

            //应用私有的缓存路径
            String path = context.getCacheDir().getAbsolutePath() + "/v-crash-log/";
            String pathOld = context.getApplicationInfo().dataDir + "/databases/";

            // 设置数据库密钥
            String originalKey = "";
            String newKey = password;

            // 参数为项目上下文
            SQLiteDatabase.loadLibs(context);

            // 创建或者打开数据库,不存在时创建
            SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(pathOld + lnName, newKey, null);

            // 创建明文数据库
            SQLiteDatabase.openOrCreateDatabase(path + lnName, originalKey, null);

            // 删除android_metadata表
            try {
                // Dropping this table before the export keeps it out of the copy; a failure, for
                // example when the table is absent, is ignored.
                database.rawExecSQL("DROP TABLE android_metadata");
            }catch (Exception e){
                e.printStackTrace();
            }

            // 设置密钥
            data(database, newKey);
            data2(database, originalKey, path + lnName);
            data3(database);


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    // 转义SQL字符串字面量中的单引号
    private static String escape(String value) {
        // Doubles single quotes so a value stays inside its quoted SQL literal, so a'b becomes
        // a''b; null passes through as null.
        return value == null ? null : value.replace("'", "''");
    }

    // 设置密钥

    private static void data(SQLiteDatabase database, String newKey) {

        database.rawExecSQL(String.format("PRAGMA key = '%s'", escape(newKey)));

    }



    // 附加明文数据库(空密钥)

    private static void data2(SQLiteDatabase database, String originalKey,

                            String path) {

        Object[] objects = { escape(path), escape(originalKey) };

        // The attachment must exist under the alias plaintext before data3 exports into it.
        database.rawExecSQL(String.format("ATTACH DATABASE '%s' AS plaintext KEY '%s'", objects));



    }



    // 导出到明文数据库

    private static void data3(SQLiteDatabase database) {

        // sqlcipher_export copies the schema and rows of the main database into the attached one;
        // detaching afterwards releases the cache file.
        database.rawExecSQL("select sqlcipher_export('plaintext')");

        // 关闭临时数据会话

        database.rawExecSQL("DETACH DATABASE plaintext");

    }

}
