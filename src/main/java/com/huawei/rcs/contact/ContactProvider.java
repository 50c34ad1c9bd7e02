/*
 * Exposes three database tables read-only through a content provider: a query URI is matched to a
 * code, the code picks a table, and the query runs on the database of a statically set helper.
 * Insert, update and delete only log and report that nothing changed. setDbHelper must be called
 * before the first query, and setAuthority must be called whenever the authority changes so the
 * matcher follows it.
 */
package com.huawei.rcs.contact;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.provider.PrivateHelper;

public class ContactProvider extends ContentProvider {

    private static PrivateHelper dbHelper = null;

    private static UriMatcher uriMatcher;

    private boolean initialized = false;

    /**
     * Set authority for URI.
     * 
     * @param auth URI authority
     */
    public static void setAuthority(String auth) {
        LogApi.d("ContactProvider", "setAuth auth = " + auth);
        ContactConsts.authority = auth;
        // Replaces the whole matcher, so URIs on the old authority stop matching; codes 1 to 3
        // must stay in step with the switch in query.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(ContactConsts.authority, "myinfo", 1);
        uriMatcher.addURI(ContactConsts.authority, "capability", 2);
        uriMatcher.addURI(ContactConsts.authority, "presence", 3);
    }

    /**
     * Set a database helper object.
     * 
     * @param helper database helper
     */
    public static void setDbHelper(PrivateHelper helper) {
        dbHelper = helper;
    }

    static {
        // Runs at class load so uriMatcher is never null in query, matching the default authority
        // until setAuthority is called again.
        setAuthority(ContactConsts.authority);
    }

    @Override
    public boolean onCreate() {
        // Opens nothing here; the database comes from the helper given to setDbHelper.
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // not supported now.
        LogApi.i("ContactProvider", "not support delete uri = " + uri);
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // not supported now.
        LogApi.i("ContactProvider", "not support insert uri = " + uri);
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int mode = uriMatcher.match(uri);
        LogApi.d("ContactProvider", "query uri = " + uri.toString());
        String table = null;
        switch (mode) {
            case 1:
                table = "MyInfo";
                break;
            case 2:
                table = "Capability";
                break;
            case 3:
                table = "Presence";
                break;
            // Any URI outside the three paths, including one on a previous authority, fails with
            // an exception instead of returning an empty cursor.
            default:
                throw new IllegalArgumentException("query unknown URI " + uri);
        }

        LogApi.d("ContactProvider", "query table = " + table);

        // Throws NullPointerException if setDbHelper has not been called yet.
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Selection, arguments and sort order pass straight through with no grouping or having
        // clause; for any non-null db the instrumented query path is taken.
        Cursor c = !(db instanceof SQLiteDatabase)
                ? db.query(table, projection, selection, selectionArgs, null, null, sortOrder)
                : SQLiteInstrumentation.query(db, table, projection, selection, selectionArgs, null, null,
                        sortOrder);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // not supported now.
        LogApi.i("ContactProvider", "not support update uri = " + uri);
        return 0;
    }
}
