package com.huawei.rcs.call;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;
import com.huawei.rcs.log.LogApi;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public class RichAddressBookProvider extends ContentProvider {

    private static final String TAG = "RichAddressBookProvider";
    private static String authority = "com.huawei.rcs.eab";

    // such as content://authority
    private static Uri contentUri = Uri.parse("content://" + authority);

    private static UriMatcher uriMatcher = null;

    // 1: the whole call log table, 2: a single call log row by _id
    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "calllog", 1);
        uriMatcher.addURI(authority, "calllog/#", 2);
    }

    private static final class DatabaseHelper extends SQLiteOpenHelper {
        
        public DatabaseHelper(Context context) {
            // Database file eab.db at schema version 11; raising the version runs onUpgrade.
            super(context, "eab.db", null, 11);
        }

        @Override
        public final void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        @Override
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Drops every table whose name starts with eab_calllog and recreates it, so all stored
            // call log rows are lost on upgrade.
            Cursor c = null;

            try {
                if (db instanceof SQLiteDatabase) {
                	c = SQLiteInstrumentation.rawQuery(db, "SELECT name FROM sqlite_master WHERE type = 'table' ORDER BY name", null);
				} else {
					c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' ORDER BY name", null);
				}
            	
                while (c.moveToNext()) {
                    final String tableName = c.getString(0);
                    if (tableName.startsWith("eab_calllog")) {
                        String sql = "DROP TABLE " + tableName;

                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, sql);
                        } else {
                            db.execSQL(sql);
                        }
                    }
                }
            } catch (Exception e) {
                // A failure is only logged; createTable still runs and, using IF NOT EXISTS,
                // leaves any surviving table as it is.
                LogApi.e(TAG, "onUpgrade exception : " + e.getMessage());
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            createTable(db);
        }

        private static void createTable(SQLiteDatabase db) {
            // _id is the row key matched by calllog/<id> URIs; the other three columns are free
            // text.
            String createTableSQL = "CREATE TABLE IF NOT EXISTS "
                    + "eab_calllog" + " ("
                    + "_id" + " integer primary key autoincrement, "
                    + "contact_number" + " TEXT, "
                    + "calls_id" + " TEXT, "
                    + "type" + " TEXT)";
            if (db instanceof SQLiteDatabase) {
            	SQLiteInstrumentation.execSQL(db, createTableSQL);
			} else {
				db.execSQL(createTableSQL);
			}
            
        }
        
    }
    
    private DatabaseHelper dbHelper = null;
    
    protected static Uri getContentUri() {
        return contentUri;
    }
    
    /**
     * Set the RichAddressBookProvider authority
     * 
     * @param authority
     */
    public static void setAuthority(String authority) {
        // Rebuilds the content URI and matcher for the new authority; call it before
        // CallLogContract is first used, since callLogUri is computed once from getContentUri when
        // that class loads and insert returns URIs built from it.
        RichAddressBookProvider.authority = authority;
        contentUri = Uri.parse("content://" + authority);
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority,
                "calllog",
                1);
        uriMatcher.addURI(authority,
                "calllog/#",
                2);
    }

    /**
     * Delete values from the provider
     * 
     * @param uri Uri
     * @param selection String
     * @param selectionArgs String[]
     * @return int number of deleted records
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Code 1 deletes with the caller's selection; code 2 deletes only the row named by the
        // path, and any other URI throws IllegalArgumentException.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        int type = uriMatcher.match(uri);
        int rowCount = 0;

        if (1 == type) {
            if (database instanceof SQLiteDatabase) {
            	rowCount = SQLiteInstrumentation.delete(database, "eab_calllog", selection, selectionArgs);
        	} else {
        		rowCount = database.delete("eab_calllog", selection, selectionArgs);
        	}
        } else if (2 == type) {
            // The # pattern guarantees a numeric segment; example: calllog/5 with selection "type
            // = ?" becomes "_id = 5 AND (type = ?)", and with no selection just "_id = 5".
            selection = "_id"
                    + " = "
                    + uri.getPathSegments().get(1)
                    + (!TextUtils.isEmpty(selection) ? " AND ("
                            + selection + ')' : "");
            
            if (database instanceof SQLiteDatabase) {
            	rowCount = SQLiteInstrumentation.delete(database, "eab_calllog", selection, selectionArgs);
        	} else {
        		rowCount = database.delete("eab_calllog", selection, selectionArgs);
        	}
        } else {
            throw new IllegalArgumentException("delete unsupportted uri : " + uri);
        }

        // Observers of the given URI are told of the change even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);

        return rowCount;
    }

    /**
     * call when provide is create
     */
    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is opened or created on the first
        // getWritableDatabase call.
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * get uri type
     * 
     * @param uri Uri
     * @return String
     */
    @Override
    public String getType(Uri uri) {
        String type = null;
        
        // Code 1 maps to the directory MIME type, code 2 to the single-item type; anything else
        // throws.
        int matchType = uriMatcher.match(uri);
        if (1 == matchType) {
            type = "vnd.android.cursor.dir/com.huawei.rcs.calllog";
        } else if (2 == matchType) {
            type = "vnd.android.cursor.item/com.huawei.rcs.calllog";
        } else {
            throw new IllegalArgumentException("getType unsupported uri :  " + uri);
        }
        
        return type;
    }

    /**
     * update the provider data
     * 
     * @param uri Uri
     * @param values ContentValues
     * @param selection String
     * @param selectionArgs String[]
     * @return int
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        int type = uriMatcher.match(uri);
        int rowCount = 0;

        // Same URI handling as delete: code 2 narrows the caller's selection to the row id, ANDed
        // in parentheses.
        if (1 == type) {
            if (database instanceof SQLiteDatabase) {
        		rowCount = SQLiteInstrumentation.update(database,"eab_calllog", values, selection, selectionArgs);
			} else {
				rowCount = database.update("eab_calllog", values, selection, selectionArgs);
			}
        } else if (2 == type) {
            selection = "_id"
                    + " = "
                    + uri.getPathSegments().get(1)
                    + (!TextUtils.isEmpty(selection) ? " AND ("
                            + selection + ')' : "");
            if (database instanceof SQLiteDatabase) {
            	rowCount = SQLiteInstrumentation.update(database,"eab_calllog", values, selection,
                        selectionArgs);
			} else {
				rowCount = database.update("eab_calllog", values, selection,
                        selectionArgs);
			}
            
        } else {
            throw new IllegalArgumentException("update unsupported uri :  " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);

        return rowCount;
    }

    /**
     * open file
     * 
     * @param uri Uri
     * @param mode String
     * @return ParcelFileDescriptor
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException {
        // Delegates to openFileHelper; a FileNotFoundException is logged and replaced by a new one
        // without a message.
        try {
            return openFileHelper(uri, mode);
        } catch (FileNotFoundException e) {
            LogApi.e(TAG, "openFile file not found exception");
            throw new FileNotFoundException();
        }
    }

    /**
     * insert the content values to the provider
     * 
     * @param uri Uri
     * @param values ContentValues
     * @return Uri
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        int type = uriMatcher.match(uri);

        // Both codes insert a new row, so an id in a calllog/<id> URI is ignored.
        if (1 == type || 2 == type) {
        	long rowId = 0;
        	if (database instanceof SQLiteDatabase) {
       			rowId = SQLiteInstrumentation.insert(database, "eab_calllog", null, values);
        	} else {
        		rowId = database.insert("eab_calllog", null, values);
        	}
            
            // The insert returns -1 on failure; then, and for unknown URIs, an SQLException is
            // thrown instead of returning null.
            if (rowId > 0)
            {
                // The returned URI is CallLogContract.callLogUri plus the new row id, and only
                // that URI is notified.
                Uri calllogUri = ContentUris.withAppendedId(
                        CallLogContract.callLogUri, rowId);
                getContext().getContentResolver().notifyChange(calllogUri, null);
                return calllogUri;
            }
        }
        
        throw new SQLException("insert uri : " + uri);
    }

    /**
     * run and bulk of ContentProviderOperation in a transaction
     * 
     * @param operations ArrayList<ContentProviderOperation>
     * @return ContentProviderResult[]
     * @exception OperationApplicationException
     */
    @Override
    public ContentProviderResult[] applyBatch(
            ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        // Wraps all operations in one transaction; each operation calls back into insert, update
        // or delete, which get the same open database from the helper, so either all commit or, on
        // any exception, endTransaction rolls back the lot.
        SQLiteDatabase writeableDatabase = dbHelper.getWritableDatabase();
        
        ContentProviderResult[] results = null;
        writeableDatabase.beginTransaction();
        try {
            results = super.applyBatch(operations);
            writeableDatabase.setTransactionSuccessful();
        } finally {
            writeableDatabase.endTransaction();
        }
        return results;
    }

    /**
     * query data
     * 
     * @param uri Uri
     * @param projection String[]
     * @param selection String
     * @param selectionArgs String[]
     * @param sortOrder String
     * @return Cursor
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        String orderBy = "";
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        int type = uriMatcher.match(uri);
        Cursor cursor = null;
        
        // Both codes read eab_calllog sorted by contact_number unless sortOrder is given; code 2
        // also restricts rows to the path's _id.
        if (1 == type) {
            builder.setTables("eab_calllog");
            orderBy = TextUtils.isEmpty(sortOrder) ? "contact_number" : sortOrder;
        } else if (2 == type) {
            builder.setTables("eab_calllog");
            builder.appendWhere("_id"
                    + " = "
                    + uri.getPathSegments().get(1));
            orderBy = TextUtils.isEmpty(sortOrder)
                    ? "contact_number" : sortOrder;
        } else {
            throw new IllegalArgumentException("query unknown uri :  " + uri);
        }
        
        // The query runs on the writable database; setNotificationUri lets the cursor see
        // notifyChange calls from the write methods.
        cursor = builder.query(dbHelper.getWritableDatabase(),
                projection, selection, selectionArgs, null, null, orderBy);
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

}
