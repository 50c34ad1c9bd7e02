/*
 * Opens one shared SQLite database with five tables (FavouriteContact, Capability, Presence,
 * MyInfo, CABContact) and brings older schemas up to version 7. Callers get the helper from
 * getInstance, which builds it once from the first context and file name it receives. onCreate
 * defines the full current schema. onUpgrade either drops and rebuilds every table (versions 1 and
 * 2, losing their rows) or applies per-version steps in order by falling through its switch.
 */
package com.huawei.rcs.provider;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;

public class PrivateHelper extends SQLiteOpenHelper {
    
    /**
     * Shared helper; null until the first getInstance call, and null again after clearInstance.
     */
    private static PrivateHelper  instance = null;
    
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion.
     * Each new schema step needs both the column in onCreate and a case in onUpgrade, so that
     * fresh and upgraded databases end up with the same tables.
     */
    private static final int DATABASE_VERSION = 7;
    
    /**
     * Synchronized so that concurrent first calls build only one helper. context and filename are
     * used only on that first build and are ignored on every later call.
     */
    public static synchronized PrivateHelper getInstance(Context context ,String filename) {
        if (instance == null) {
            instance = new PrivateHelper(context, filename);
        }
        return instance;
    }
    
    /**
     * Drops the reference without calling close on the old helper, so the next getInstance builds
     * a new one from whatever arguments it is given then.
     */
    public static void clearInstance() {
        instance = null;
    }
    
    private PrivateHelper(Context context,String filename) {
        super(context, filename, null, DATABASE_VERSION);
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE "
                + "FavouriteContact"
                + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "ContactId INTEGER); ");
        
        // only_number holds the value SysApi.PhoneUtils.getOnlyUri derives from sip_number (see
        // upgradeFromVersion3). bIsSuptFTvHTTP and bIsSuptBarCycle are the columns that upgrades 4
        // and 6 add by ALTER TABLE, so they must stay listed here for fresh installs.
        db.execSQL("CREATE TABLE "
                + "Capability"
                + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "only_number TEXT, " + "sip_number TEXT, "
                + "iActiveStatus INTEGER, "
                + "iRCSType INTEGER, "
                + "iLastCheckTime LONG, "
                + "bIsSuptIm INTEGER, " 
                + "bIsSuptFt INTEGER, " 
                + "bIsSuptIs INTEGER, "
                + "bIsSuptVs INTEGER, " 
                + "bIsSuptSp INTEGER, " 
                + "bIsSuptDp INTEGER, " 
                + "bIsSuptMt INTEGER, "
                + "bIsSuptCs INTEGER, " 
                + "bIsSuptAc INTEGER, " 
                + "bIsSuptVc INTEGER, " 
                + "bIsSuptSms INTEGER, "
                + "bIsSuptLs INTEGER, " 
                + "bIsSuptNab INTEGER, " 
                + "bIsSuptPs INTEGER, " 
                + "bIsSuptFTvHTTP INTEGER, " 
                + "bIsSuptBarCycle INTEGER); ");
        
        // only_number and noteName are added to older databases by the upgrade steps. A fresh
        // database never runs those steps, so both columns have to be created here.
        db.execSQL("CREATE TABLE "
                + "Presence"
                + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "only_number TEXT, " 
                + "sip_number TEXT, "
                + "relation INTEGER, " 
                + "userType INTEGER, " 
                + "sGroup TEXT, " 
                + "ideviceType INTEGER, " 
                + "autoDiscoveryFlag INTEGER, "         
                + "iconPath TEXT, " 
                + " iconEtag TEXT, " 
                + " iconMD5 TEXT, "
                + " HDIconPath TEXT, " 
                + " HDIconEtag TEXT, " 
                + " nickName TEXT, "
                + " noteName TEXT, " 
                + " homePage TEXT, "
                + " socialNetwork TEXT, "
                + " note TEXT, "
                + " bRead INTEGER); ");
        
        db.execSQL("CREATE TABLE "
                + "MyInfo"
                + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "sip_number TEXT, " 
                + "iconPath TEXT, " 
                + " iconEtag TEXT, " 
                + " HDIconPath TEXT, " 
                + " HDIconEtag TEXT, " 
                + " nickName TEXT, " 
                + " homePage TEXT, " 
                + " socialNetwork TEXT, " 
                + " note TEXT, " 
                + " status INTEGER); ");
        
        db.execSQL("CREATE TABLE "
                + "CABContact"
                + " ( _id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "version INTEGER, " 
                + "name TEXT, "
                + "contact_id LONG,"
                + "raw_contact_id LONG,"
                + "phones TEXT); ");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // From case 3 downward the switch falls through. A stored version 4, for example, runs
        // upgradeFromVersion4, then 5, then 6, and reaches version 7 with its rows intact. A later
        // step belongs as a new case just above default.
        switch (oldVersion) {
        // Versions 1 and 2 are not migrated: all five tables are dropped and recreated empty, so
        // their rows are lost.
        case 1:
        case 2:
            db.execSQL("DROP TABLE IF EXISTS " + "FavouriteContact");
            db.execSQL("DROP TABLE IF EXISTS " + "Capability");
            db.execSQL("DROP TABLE IF EXISTS " + "Presence");
            db.execSQL("DROP TABLE IF EXISTS " + "MyInfo");
            db.execSQL("DROP TABLE IF EXISTS " + "CABContact");
            onCreate(db);
            break;
        case 3:
            upgradeFromVersion3(db);
        case 4:
            upgradeFromVersion4(db);
        case 5:
            upgradeFromVersion5(db);
        case 6:
            upgradeFromVersion6(db);
        default:
            break;
        }
    }
    
    /**
     * Adds only_number to Capability and Presence and fills it one row at a time. Each update
     * matches on sip_number, so rows sharing a sip_number all get the same value. A row whose
     * sip_number is NULL matches nothing and keeps only_number NULL.
     */
    private void upgradeFromVersion3(SQLiteDatabase db) {
        // step 1
        db.execSQL("Alter TABLE " + "Capability" + " add only_number TEXT");
        db.execSQL("Alter TABLE " + "Presence" + " add only_number TEXT");
        
        // The elapsed time and iCount only feed the debug log at the end. iCount totals the rows
        // visited in both tables, so 3 Capability rows and 2 Presence rows log 5.
        long timeStart = System.currentTimeMillis();
        
        // step 2
        int iCount = 0;
        Cursor cursor = null;
        // The ALTER statements must come before this point because every update below writes
        // only_number. Each update uses bound arguments, so sip numbers containing quotes need no
        // escaping.
        cursor = db.rawQuery("select sip_number from Capability", null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                String sipNum = "";
                // Looked up once before the loop; sip_number is the only selected column.
                int index1 = cursor.getColumnIndex("sip_number");
                do {
                    sipNum = cursor.getString(index1);
                    String sql = "update Capability set only_number = ? where sip_number = ?";
                    db.execSQL(sql, new Object[] {SysApi.PhoneUtils.getOnlyUri(sipNum), sipNum});
                    iCount++;
                } while (cursor.moveToNext());
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        
        cursor = db.rawQuery("select sip_number from Presence", null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                String sipNum = "";
                int index1 = cursor.getColumnIndex("sip_number");
                do {
                    sipNum = cursor.getString(index1);
                    String sql = "update Presence set only_number = ? where sip_number = ?";
                    db.execSQL(sql, new Object[] {SysApi.PhoneUtils.getOnlyUri(sipNum), sipNum});
                    iCount++;
                } while (cursor.moveToNext());
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        
        long timeEnd = System.currentTimeMillis() - timeStart;
        LogApi.d("db", "upgradeFromVersion3 spent: " + timeEnd + ", iCount = " + iCount);
    }
    
    private void upgradeFromVersion4(SQLiteDatabase db) {
        // In SQLite, ADD COLUMN with a default gives existing rows 0 here instead of NULL.
        db.execSQL("Alter TABLE " + "Capability" + " add bIsSuptFTvHTTP INTEGER default 0");
        LogApi.d("db", "upgradeFromVersion4 finish.");
    }
    
    private void upgradeFromVersion5(SQLiteDatabase db) {
        // This column has no default, so existing Presence rows read noteName as NULL.
        db.execSQL("Alter TABLE " + "Presence" + " add noteName TEXT");
        LogApi.d("db", "upgradeFromVersion5 finish.");
    }
    
    private void upgradeFromVersion6(SQLiteDatabase db) {
        // As in version 4, existing Capability rows get 0 for the new column.
        db.execSQL("Alter TABLE " + "Capability" + " add bIsSuptBarCycle INTEGER default 0");
        LogApi.d("db", "upgradeFromVersion6 finish.");
    }
}
