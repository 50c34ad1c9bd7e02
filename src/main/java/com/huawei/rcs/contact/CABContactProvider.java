/*
 * Exposes one CABContact SQLite table as a content provider whose database comes from a statically
 * injected PrivateHelper. setHelper must be called before query, insert, update or delete; until
 * then those return null or -1. The URI never picks the table or row: each operation targets the
 * same table and passes selection, values and sort order straight to SQLiteDatabase.
 */
package com.huawei.rcs.contact;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.huawei.rcs.provider.PrivateHelper;

public class CABContactProvider extends ContentProvider {

    public static String AUTHORITY = "com.huawei.rcs.CABcontact";
    public static Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/CABContact");

    /**
     * 数据库访问帮助类
     */
    private static PrivateHelper helper = null;

    /**
     * 设置 authority 并更新 CONTENT_URI
     */
    public static void setAuth(String auth) {
        // CONTENT_URI is rebuilt here because it was derived from the old AUTHORITY when the class
        // loaded and would not follow the change otherwise.
        AUTHORITY = auth;
        CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/CABContact");
    }

    /**
     * 设置数据帮助类
     */
    public static void setHelper(PrivateHelper helper) {
        CABContactProvider.helper = helper;
    }

    @Override
    public boolean onCreate() {
        // Nothing is opened here; the database stays unavailable until setHelper supplies a
        // helper.
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int ret = -1;
        if (helper == null) {
            return ret;
        }
        SQLiteDatabase db = helper.getWritableDatabase();

        ret = db.delete("CABContact", selection, selectionArgs);

        return ret;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (helper == null) {
            return null;
        }
        SQLiteDatabase db = helper.getWritableDatabase();

        // A failed insert returns -1, so the URI then ends in -1 rather than being null; row 7
        // appends "/7" to the caller's URI, not to CONTENT_URI.
        long ret = db.insert("CABContact", null, values);

        uri = Uri.withAppendedPath(uri, ret + "");
        return uri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        if (helper == null) {
            return null;
        }

        // Each query returns its own cursor, which the caller closes when done with it.
        SQLiteDatabase db = helper.getReadableDatabase();

        Cursor result = db.query("CABContact", projection, selection, selectionArgs, null,
                null, sortOrder);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        int ret = -1;
        if (helper == null) {
            return ret;
        }
        SQLiteDatabase db = helper.getWritableDatabase();

        ret = db.update("CABContact", values, selection, selectionArgs);

        return ret;
    }

}
