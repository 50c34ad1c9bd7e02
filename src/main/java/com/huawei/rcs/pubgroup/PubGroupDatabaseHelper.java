/*
 * Creates and upgrades the SQLite database that holds public groups and their member mappings,
 * through one shared helper object. getInstance builds the helper once, at schema version 2, and
 * returns that same object on later calls whatever name is passed, until resetInstance clears it.
 * On a fresh database onCreate makes PubGroupTable and PubGroupMappingTable. On a version-1
 * database onUpgrade adds the MyDisplayName column to the mapping table.
 */
package com.huawei.rcs.pubgroup;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;
import com.huawei.rcs.log.LogApi;

public final class PubGroupDatabaseHelper extends SQLiteOpenHelper
{
    /**
     * Read by the member store on each call to decide whether MyDisplayName is queried and
     * written; it starts false.
     */
    protected static Boolean supportDisplayName = Boolean.valueOf(false);
    private static PubGroupDatabaseHelper instance = null;

    protected static synchronized PubGroupDatabaseHelper getInstance(Context context, String dbName)
    {
        if (instance == null)
        {
            instance = new PubGroupDatabaseHelper(context, dbName);
        }
        return instance;
    }

    private PubGroupDatabaseHelper(Context context, String dbName)
    {
        // Schema version 2: opening a file created at version 1 makes the platform call onUpgrade
        // with oldVersion 1 and newVersion 2.
        super(context, dbName, null, 2);
    }

    public static void resetInstance()
    {
        instance = null;
    }

    @Override
    public final void onCreate(SQLiteDatabase db)
    {
        // For any non-null db this test holds, so the statement runs through the instrumentation
        // wrapper.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("CREATE TABLE PubGroupTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, GroupUri TEXT, GroupUrl TEXT, GroupName TEXT,  GroupNumber TEXT,  Description TEXT,  Bulletin TEXT,  Administrator TEXT,  EstablishDate TEXT,  PermitType INTEGER,  Etag TEXT); ");
        }  else  {
             SQLiteInstrumentation.execSQL(db,  "CREATE TABLE PubGroupTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, GroupUri TEXT, GroupUrl TEXT, GroupName TEXT,  GroupNumber TEXT,  Description TEXT,  Bulletin TEXT,  Administrator TEXT,  EstablishDate TEXT,  PermitType INTEGER,  Etag TEXT); ");
        }
        supportDisplayName.booleanValue();
        // The mapping table is always created with MyDisplayName, whatever supportDisplayName
        // says, so a fresh database ends up with the same columns as an upgraded one.
        String createMapTable = "CREATE TABLE PubGroupMappingTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, GroupUri TEXT, ContactUri TEXT, IsOwner INTEGER,  Status INTEGER, MyDisplayName TEXT); ";

        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(createMapTable);
        }  else  {
             SQLiteInstrumentation.execSQL(db,  createMapTable);
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        switch (oldVersion)
        {
            case 1:
                if (newVersion > 1)
                {
                    // The ALTER runs in a transaction. If it throws, for example because the
                    // column already exists, setTransactionSuccessful is skipped, endTransaction
                    // rolls back, and the error is only logged.
                    db.beginTransaction();
                    try
                    {
                        String createMapTable = "ALTER TABLE PubGroupMappingTable ADD COLUMN MyDisplayName TEXT;";

                        if (!(db instanceof SQLiteDatabase)) {
                            db.execSQL(createMapTable);
                        }  else  {
                             SQLiteInstrumentation.execSQL(db,  createMapTable);
                        }
                        db.setTransactionSuccessful();
                    }
                    catch (Throwable throwable)
                    {
                        LogApi.e("PubGroupDatabaseHelper", "duplicate column name: MyDisplayName");
                    }
                    finally
                    {
                        db.endTransaction();
                    }
                }
                break;
            // Any oldVersion other than 1 is logged and leaves the schema unchanged.
            default: LogApi.e("PubGroupDatabaseHelper", "oldVersion invalid");

        }
    }
}
