package com.bramero.vwechat.mail.utils;

import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class GetSDSqliteFile {

public static String sqliteContent() {
    // Builds a fixed path under the device data directory; no SD card location is used.
    String Path = Environment.getDataDirectory().getAbsolutePath() + File.separator + "data" +
            File.separator + "com.bramero.ochat" + File.separator + "oChat" + File.separator +
            "database" + File.separator + "11.sqlite";
    Log.d(TAG, Path);
    return Path;
}

    public static SQLiteDatabase readSDSlite(String Path) {
    SQLiteDatabase database = null;
        try {
            // Creates the file if it is absent; any failure is printed and null is returned.
            database = SQLiteDatabase.openOrCreateDatabase(Path, null);
        }catch (Exception e){
            e.printStackTrace();
        }

        return database;
}

    private static final String TAG = GetSDSqliteFile.class.getSimpleName();
}
