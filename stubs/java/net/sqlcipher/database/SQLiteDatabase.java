// Stands in for SQLCipher for Android (net.sqlcipher.database.SQLiteDatabase), whose native library the
// JVM can't load: the same calls over android.database.sqlite, the database kept unencrypted (the key
// is taken and not used; sqlcipher_export copies the tables into the attached database).
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SQLiteDatabase {
    public interface CursorFactory extends android.database.sqlite.SQLiteDatabase.CursorFactory {
    }

    private static final Pattern EXPORT = Pattern.compile("(?i)^\\s*select\\s+sqlcipher_export\\s*\\(\\s*'([^']+)'\\s*\\)\\s*;?\\s*$");
    private static final Pattern ATTACH_KEY = Pattern.compile("(?i)\\s+KEY\\s+'(?:[^']|'')*'\\s*;?\\s*$");

    private final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * SQLCipher loads its native libraries here; this stub has no native code, so the body is
     * empty.
     */
    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openOrCreateDatabase(String path, String password, CursorFactory factory) {
        File parent = new File(path).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, factory));
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db.rawQuery(sql, selectionArgs);
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db.execSQL(sql, bindArgs);
    }

    /** Runs a statement of any kind (PRAGMA, ATTACH ... KEY, sqlcipher_export) for its effect. */
    public void rawExecSQL(String sql) {
        Matcher export = EXPORT.matcher(sql);
        if (export.matches()) {
            export(export.group(1));
            return;
        }
        // The KEY clause is dropped, so an attached database stays unencrypted here, where
        // SQLCipher would key it with that passphrase.
        sql = ATTACH_KEY.matcher(sql).replaceFirst("");
        try (Cursor cursor = db.rawQuery(sql, null)) {
            cursor.moveToFirst();
        }
    }

    /**
     * Only tables and their rows are copied: indexes, triggers and views are not created in the
     * target schema, unlike SQLCipher's sqlcipher_export, which copies them too.
     */
    private void export(String schema) {
        List<String[]> tables = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT name, sql FROM main.sqlite_master WHERE type='table' AND sql IS NOT NULL"
                + " AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null)) {
            while (c.moveToNext()) {
                tables.add(new String[]{c.getString(0), c.getString(1)});
            }
        }
        for (String[] table : tables) {
            db.execSQL(table[1].replaceFirst("(?i)^CREATE\\s+TABLE\\s+(IF\\s+NOT\\s+EXISTS\\s+)?",
                    "CREATE TABLE IF NOT EXISTS \"" + schema + "\"."));
            db.execSQL("INSERT INTO \"" + schema + "\".\"" + table[0] + "\" SELECT * FROM main.\"" + table[0] + "\"");
        }
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        db.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
    }

    public boolean isOpen() {
        return db.isOpen();
    }

    public void close() {
        db.close();
    }
}
