/*
 * Creates and migrates a local SQLite database that holds contact, stranger, group and
 * group-membership tables, through one shared Android SQLiteOpenHelper instance. Callers get the
 * helper from getInstance, and its first call fixes the context and the database path. The
 * framework then calls onCreate for a file with no schema, or onUpgrade when the stored schema
 * version is below 5. onCreate writes the version-5 schema in one pass. onUpgrade walks from the
 * stored version to the target, adding columns step by step, so an upgraded file ends with the
 * same columns onCreate would give. Every statement is sent either through the instrumentation
 * wrapper's execSQL or through the plain execSQL call.
 */
package com.huawei.rcs.eab;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;
import com.huawei.rcs.log.LogApi;

/**
 * The class is final and its constructor is private, so getInstance is the only way to obtain a
 * helper.
 */
public final class EabDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Log tag passed to each LogApi call in onUpgrade.
     */
    private static final String TAG = "EAB_EabDatabaseHelper";
    /**
     * Shared helper. It is null until the first getInstance call, and null again after
     * clearInstance.
     */
    private static EabDatabaseHelper instance = null;

    /**
     * Returns the shared helper and creates it on the first call. The static synchronized method
     * and the inner block lock the same class monitor, so two threads racing on the first call
     * still end up with one helper. Later calls ignore their arguments. For example, a call with a
     * different path still returns the helper bound to the first path until clearInstance resets
     * the field.
     */
    protected static synchronized EabDatabaseHelper getInstance(Context context, String strOpenDatabasePath) {
        EabDatabaseHelper eabDatabaseHelper;
        synchronized (EabDatabaseHelper.class) {
            // Constructing the helper does not open the file. SQLiteOpenHelper opens it on the
            // first getWritableDatabase or getReadableDatabase call, and that is when onCreate or
            // onUpgrade runs.
            if (instance == null) {
                instance = new EabDatabaseHelper(context, strOpenDatabasePath);
            }
            eabDatabaseHelper = instance;
        }
        return eabDatabaseHelper;
    }

    private EabDatabaseHelper(Context context, String strOpenDatabasePath) {
        // The null cursor factory means queries use the default cursor. The helper compares
        // version 5 with the version stored in the file. With no stored version it picks onCreate,
        // and with a stored version of 1 to 4 it picks onUpgrade. A fresh file never passes
        // through onUpgrade, so a higher number here needs both a matching case in onUpgrade and
        // the new columns in onCreate.
        super(context, strOpenDatabasePath, null, 5);
    }

    /**
     * Only drops the shared reference, so the next getInstance builds a new helper, possibly for
     * another path. The previous helper is not closed by this method.
     */
    public static void clearInstance() {
        instance = null;
    }

    /**
     * Runs once, for a file with no schema version. It creates four tables and one index. The
     * order matters because the index statement needs EabContactTable to exist already.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Both branches run identical SQL text and differ only in the call path. The same pattern
        // wraps every statement in this file.
        if (db instanceof SQLiteDatabase) {
            // Contact table with the full version-5 column set. It includes ContactType,
            // DisplayName, Description, HomePhone and PrivateAccount, which older files only gain
            // through onUpgrade. A column added here must also be added by an upgrade step, or
            // upgraded files will lack it.
            SQLiteInstrumentation.execSQL(db, "CREATE TABLE EabContactTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT, NativeName TEXT, Account TEXT,  ServiceNumber TEXT,  Uri TEXT,  WorkId TEXT,  Gender TEXT,  Title TEXT,  Company TEXT,  Department TEXT,  MobilePhone TEXT,  FixedPhone TEXT,  OtherPhone TEXT,  Fax TEXT,  Extension TEXT,  Email TEXT,  ZipCode TEXT,  Address TEXT,  Signature TEXT,  PinYin TEXT,  SortKey TEXT,  IsStranger INTEGER,  Etag TEXT,  TimeStamp TEXT,  PocNum TEXT,  MsgNum TEXT,  AutoTel TEXT,  OfficeTel TEXT,  HomeTel TEXT,  SecondHomeTel TEXT,  SecondOfficeTel TEXT,  SecondMobileTel TEXT,  HomeAddress TEXT,  OfficeAddress TEXT,  OtherAddress TEXT,  Age INTEGER,  Birthday TEXT,  Interest TEXT,  Country TEXT,  Zone TEXT,  City TEXT,  ContactType INTEGER NOT NULL DEFAULT 0,  DisplayName TEXT,  Description TEXT,  HomePhone TEXT,  PrivateAccount TEXT); ");
        } else {
            db.execSQL("CREATE TABLE EabContactTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT, NativeName TEXT, Account TEXT,  ServiceNumber TEXT,  Uri TEXT,  WorkId TEXT,  Gender TEXT,  Title TEXT,  Company TEXT,  Department TEXT,  MobilePhone TEXT,  FixedPhone TEXT,  OtherPhone TEXT,  Fax TEXT,  Extension TEXT,  Email TEXT,  ZipCode TEXT,  Address TEXT,  Signature TEXT,  PinYin TEXT,  SortKey TEXT,  IsStranger INTEGER,  Etag TEXT,  TimeStamp TEXT,  PocNum TEXT,  MsgNum TEXT,  AutoTel TEXT,  OfficeTel TEXT,  HomeTel TEXT,  SecondHomeTel TEXT,  SecondOfficeTel TEXT,  SecondMobileTel TEXT,  HomeAddress TEXT,  OfficeAddress TEXT,  OtherAddress TEXT,  Age INTEGER,  Birthday TEXT,  Interest TEXT,  Country TEXT,  Zone TEXT,  City TEXT,  ContactType INTEGER NOT NULL DEFAULT 0,  DisplayName TEXT,  Description TEXT,  HomePhone TEXT,  PrivateAccount TEXT); ");
        }
        if (db instanceof SQLiteDatabase) {
            // Unique index on Uri. Inserting or updating a second contact row with a Uri that is
            // already present fails with a constraint error. A SQLite unique index still accepts
            // several rows whose Uri is NULL. Because of IF NOT EXISTS, the statement does nothing
            // if the index already exists.
            SQLiteInstrumentation.execSQL(db, "CREATE UNIQUE INDEX IF NOT EXISTS PK_Uri on EabContactTable(Uri);");
        } else {
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS PK_Uri on EabContactTable(Uri);");
        }
        if (db instanceof SQLiteDatabase) {
            // Stranger table. It has the contact table's columns minus ContactType, DisplayName,
            // Description and PrivateAccount. It has no unique index on Uri, so rows with repeated
            // Uri values are accepted.
            SQLiteInstrumentation.execSQL(db, "CREATE TABLE EabStrangerTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT, NativeName TEXT, Account TEXT,  ServiceNumber TEXT,  Uri TEXT,  WorkId TEXT,  Gender TEXT,  Title TEXT,  Company TEXT,  Department TEXT,  MobilePhone TEXT,  FixedPhone TEXT,  OtherPhone TEXT,  Fax TEXT,  Extension TEXT,  Email TEXT,  ZipCode TEXT,  Address TEXT,  Signature TEXT,  PinYin TEXT,  SortKey TEXT,  IsStranger INTEGER,  Etag TEXT,  TimeStamp TEXT,  PocNum TEXT,  MsgNum TEXT,  AutoTel TEXT,  OfficeTel TEXT,  HomeTel TEXT,  SecondHomeTel TEXT,  SecondOfficeTel TEXT,  SecondMobileTel TEXT,  HomeAddress TEXT,  OfficeAddress TEXT,  OtherAddress TEXT,  Age INTEGER,  Birthday TEXT,  Interest TEXT,  Country TEXT,  Zone TEXT,  City TEXT,  HomePhone TEXT); ");
        } else {
            db.execSQL("CREATE TABLE EabStrangerTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT, NativeName TEXT, Account TEXT,  ServiceNumber TEXT,  Uri TEXT,  WorkId TEXT,  Gender TEXT,  Title TEXT,  Company TEXT,  Department TEXT,  MobilePhone TEXT,  FixedPhone TEXT,  OtherPhone TEXT,  Fax TEXT,  Extension TEXT,  Email TEXT,  ZipCode TEXT,  Address TEXT,  Signature TEXT,  PinYin TEXT,  SortKey TEXT,  IsStranger INTEGER,  Etag TEXT,  TimeStamp TEXT,  PocNum TEXT,  MsgNum TEXT,  AutoTel TEXT,  OfficeTel TEXT,  HomeTel TEXT,  SecondHomeTel TEXT,  SecondOfficeTel TEXT,  SecondMobileTel TEXT,  HomeAddress TEXT,  OfficeAddress TEXT,  OtherAddress TEXT,  Age INTEGER,  Birthday TEXT,  Interest TEXT,  Country TEXT,  Zone TEXT,  City TEXT,  HomePhone TEXT); ");
        }
        if (db instanceof SQLiteDatabase) {
            // Group table. Etag is already part of it here, while older files receive it in the
            // version 2 to 3 step.
            SQLiteInstrumentation.execSQL(db, "CREATE TABLE EabGroupTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, GroupUri TEXT, GroupName TEXT, MemberCount INTEGER, Etag TEXT); ");
        } else {
            db.execSQL("CREATE TABLE EabGroupTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, GroupUri TEXT, GroupName TEXT, MemberCount INTEGER, Etag TEXT); ");
        }
        if (db instanceof SQLiteDatabase) {
            // Links a group to its member contacts through the text values GroupName and
            // ContactUri rather than through _id. No foreign key or index is declared, so the
            // schema does not stop duplicate pairs or names that no longer match a group.
            SQLiteInstrumentation.execSQL(db, "CREATE TABLE EabGroupMappingTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, GroupName TEXT, ContactUri TEXT); ");
        } else {
            db.execSQL("CREATE TABLE EabGroupMappingTable (_id INTEGER PRIMARY KEY AUTOINCREMENT, GroupName TEXT, ContactUri TEXT); ");
        }
    }

    /**
     * Called with the version stored in the file and newVersion, which is 5 from the constructor.
     * The switch enters at the case for oldVersion and falls through. Each case is guarded by N <
     * newVersion, so only the steps from oldVersion up to newVersion minus 1 run. With old 2 and
     * new 5, cases 2, 3 and 4 run. With old 1 and new 3, cases 1 and 2 run, and cases 3 and 4 are
     * skipped because 3 < 3 and 4 < 3 are false.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Records both versions, so a log shows which steps were due.
        LogApi.d(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ".");
        // Each step falls through to the next one; a failed step ends the upgrade.
        switch (oldVersion) {
            // Step from version 1 to 2. It adds the same 17 columns, PocNum through City, to both
            // the contact table and the stranger table.
            case 1:
                if (1 < newVersion) {
                    // Each step has its own transaction. If any ALTER throws, the finally block
                    // ends the transaction without setTransactionSuccessful, so the columns this
                    // step already added are rolled back instead of being left half applied.
                    db.beginTransaction();
                    try {
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabContactTable ADD COLUMN PocNum TEXT;");
                        } else {
                            db.execSQL("ALTER TABLE EabContactTable ADD COLUMN PocNum TEXT;");
                        }
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabContactTable ADD COLUMN MsgNum TEXT;");
                        } else {
                            db.execSQL("ALTER TABLE EabContactTable ADD COLUMN MsgNum TEXT;");
                        }
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabContactTable ADD COLUMN AutoTel TEXT;");
                        } else {
                            db.execSQL("ALTER TABLE EabContactTable ADD COLUMN AutoTel TEXT;");
                        }
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabContactTable ADD COLUMN OfficeTel TEXT;");
                        } else {
                            db.execSQL("ALTER TABLE EabContactTable ADD COLUMN OfficeTel TEXT;");
                        }
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabContactTable ADD COLUMN HomeTel TEXT;");
                        } else {
                            db.execSQL("ALTER TABLE EabContactTable ADD COLUMN HomeTel TEXT;");
                        }
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabContactTable ADD COLUMN SecondHomeTel TEXT;");
                        } else {
                            db.execSQL("ALTER TABLE EabContactTable ADD COLUMN SecondHomeTel TEXT;");
                        }
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabContactTable ADD COLUMN SecondOfficeTel TEXT;");
                        } else {
                            db.execSQL("ALTER TABLE EabContactTable ADD COLUMN SecondOfficeTel TEXT;");
                        }
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabContactTable ADD COLUMN SecondMobileTel TEXT;");
                        } else {
                            db.execSQL("ALTER TABLE EabContactTable ADD COLUMN SecondMobileTel TEXT;");
                        }
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabContactTable ADD COLUMN HomeAddress TEXT;");
                        } else {
                            db.execSQL("ALTER TABLE EabContactTable ADD COLUMN HomeAddress TEXT;");
                        }
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabContactTable ADD COLUMN OfficeAddress TEXT;");
                        } else {
                            db.execSQL("ALTER TABLE EabContactTable ADD COLUMN OfficeAddress TEXT;");
                        }
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabContactTable ADD COLUMN OtherAddress TEXT;");
                        } else {
                            db.execSQL("ALTER TABLE EabContactTable ADD COLUMN OtherAddress TEXT;");
                        }
                        if (db instanceof SQLiteDatabase) {
                            // Existing rows read 0 for Age after this step. In the table built by
                            // onCreate, Age has no default, so rows inserted there without an Age
                            // value hold NULL.
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabContactTable ADD COLUMN Age INTEGER default 0;");
                        } else {
                            db.execSQL("ALTER TABLE EabContactTable ADD COLUMN Age INTEGER default 0;");
                        }
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabContactTable ADD COLUMN Birthday TEXT;");
                        } else {
                            db.execSQL("ALTER TABLE EabContactTable ADD COLUMN Birthday TEXT;");
                        }
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabContactTable ADD COLUMN Interest TEXT;");
                        } else {
                            db.execSQL("ALTER TABLE EabContactTable ADD COLUMN Interest TEXT;");
                        }
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabContactTable ADD COLUMN Country TEXT;");
                        } else {
                            db.execSQL("ALTER TABLE EabContactTable ADD COLUMN Country TEXT;");
                        }
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabContactTable ADD COLUMN Zone TEXT;");
                        } else {
                            db.execSQL("ALTER TABLE EabContactTable ADD COLUMN Zone TEXT;");
                        }
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabContactTable ADD COLUMN City TEXT;");
                        } else {
                            db.execSQL("ALTER TABLE EabContactTable ADD COLUMN City TEXT;");
                        }
                        // The stranger table gets the same 17 columns, so both tables keep a
                        // shared layout for these fields.
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabStrangerTable ADD COLUMN PocNum TEXT;");
                        } else {
                            db.execSQL("ALTER TABLE EabStrangerTable ADD COLUMN PocNum TEXT;");
                        }
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabStrangerTable ADD COLUMN MsgNum TEXT;");
                        } else {
                            db.execSQL("ALTER TABLE EabStrangerTable ADD COLUMN MsgNum TEXT;");
                        }
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabStrangerTable ADD COLUMN AutoTel TEXT;");
                        } else {
                            db.execSQL("ALTER TABLE EabStrangerTable ADD COLUMN AutoTel TEXT;");
                        }
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabStrangerTable ADD COLUMN OfficeTel TEXT;");
                        } else {
                            db.execSQL("ALTER TABLE EabStrangerTable ADD COLUMN OfficeTel TEXT;");
                        }
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabStrangerTable ADD COLUMN HomeTel TEXT;");
                        } else {
                            db.execSQL("ALTER TABLE EabStrangerTable ADD COLUMN HomeTel TEXT;");
                        }
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabStrangerTable ADD COLUMN SecondHomeTel TEXT;");
                        } else {
                            db.execSQL("ALTER TABLE EabStrangerTable ADD COLUMN SecondHomeTel TEXT;");
                        }
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabStrangerTable ADD COLUMN SecondOfficeTel TEXT;");
                        } else {
                            db.execSQL("ALTER TABLE EabStrangerTable ADD COLUMN SecondOfficeTel TEXT;");
                        }
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabStrangerTable ADD COLUMN SecondMobileTel TEXT;");
                        } else {
                            db.execSQL("ALTER TABLE EabStrangerTable ADD COLUMN SecondMobileTel TEXT;");
                        }
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabStrangerTable ADD COLUMN HomeAddress TEXT;");
                        } else {
                            db.execSQL("ALTER TABLE EabStrangerTable ADD COLUMN HomeAddress TEXT;");
                        }
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabStrangerTable ADD COLUMN OfficeAddress TEXT;");
                        } else {
                            db.execSQL("ALTER TABLE EabStrangerTable ADD COLUMN OfficeAddress TEXT;");
                        }
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabStrangerTable ADD COLUMN OtherAddress TEXT;");
                        } else {
                            db.execSQL("ALTER TABLE EabStrangerTable ADD COLUMN OtherAddress TEXT;");
                        }
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabStrangerTable ADD COLUMN Age INTEGER default 0;");
                        } else {
                            db.execSQL("ALTER TABLE EabStrangerTable ADD COLUMN Age INTEGER default 0;");
                        }
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabStrangerTable ADD COLUMN Birthday TEXT;");
                        } else {
                            db.execSQL("ALTER TABLE EabStrangerTable ADD COLUMN Birthday TEXT;");
                        }
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabStrangerTable ADD COLUMN Interest TEXT;");
                        } else {
                            db.execSQL("ALTER TABLE EabStrangerTable ADD COLUMN Interest TEXT;");
                        }
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabStrangerTable ADD COLUMN Country TEXT;");
                        } else {
                            db.execSQL("ALTER TABLE EabStrangerTable ADD COLUMN Country TEXT;");
                        }
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabStrangerTable ADD COLUMN Zone TEXT;");
                        } else {
                            db.execSQL("ALTER TABLE EabStrangerTable ADD COLUMN Zone TEXT;");
                        }
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabStrangerTable ADD COLUMN City TEXT;");
                        } else {
                            db.execSQL("ALTER TABLE EabStrangerTable ADD COLUMN City TEXT;");
                        }
                        // Marked successful only after every statement of the step has run, so
                        // endTransaction in the finally block commits the step.
                        db.setTransactionSuccessful();
                    } catch (Throwable throwable) {
                        // Catching Throwable also covers SQL failures such as a column that
                        // already exists. The message is logged, and return skips every later
                        // case. The finally block still ends, and so rolls back, this step's
                        // transaction before the method leaves.
                        LogApi.e(TAG, throwable.getMessage());
                        return;
                    } finally {
                        db.endTransaction();
                    }
                }
            // Step from version 2 to 3. It is reached by falling through from case 1, or directly
            // when the stored version is 2.
            case 2:
                if (2 < newVersion) {
                    db.beginTransaction();
                    try {
                        if (db instanceof SQLiteDatabase) {
                            // SQLite rejects ADD COLUMN with NOT NULL unless a non-null default is
                            // given. DEFAULT 0 satisfies that, gives existing rows 0, and matches
                            // the definition in onCreate.
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabContactTable ADD COLUMN ContactType INTEGER NOT NULL DEFAULT 0;");
                        } else {
                            db.execSQL("ALTER TABLE EabContactTable ADD COLUMN ContactType INTEGER NOT NULL DEFAULT 0;");
                        }
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabContactTable ADD COLUMN DisplayName TEXT;");
                        } else {
                            db.execSQL("ALTER TABLE EabContactTable ADD COLUMN DisplayName TEXT;");
                        }
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabContactTable ADD COLUMN Description TEXT;");
                        } else {
                            db.execSQL("ALTER TABLE EabContactTable ADD COLUMN Description TEXT;");
                        }
                        if (db instanceof SQLiteDatabase) {
                            // This step also touches the group table, giving it the Etag column
                            // that onCreate already includes.
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabGroupTable ADD COLUMN Etag TEXT;");
                        } else {
                            db.execSQL("ALTER TABLE EabGroupTable ADD COLUMN Etag TEXT;");
                        }
                        db.setTransactionSuccessful();
                    } catch (Throwable throwable) {
                        LogApi.e(TAG, throwable.getMessage());
                        return;
                    } finally {
                        db.endTransaction();
                    }
                }
            // Step from version 3 to 4. It adds HomePhone to both the contact table and the
            // stranger table, matching both onCreate definitions.
            case 3:
                if (3 < newVersion) {
                    db.beginTransaction();
                    try {
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabContactTable ADD COLUMN HomePhone TEXT;");
                        } else {
                            db.execSQL("ALTER TABLE EabContactTable ADD COLUMN HomePhone TEXT;");
                        }
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabStrangerTable ADD COLUMN HomePhone TEXT;");
                        } else {
                            db.execSQL("ALTER TABLE EabStrangerTable ADD COLUMN HomePhone TEXT;");
                        }
                        db.setTransactionSuccessful();
                    } catch (Throwable throwable) {
                        LogApi.e(TAG, throwable.getMessage());
                        return;
                    } finally {
                        db.endTransaction();
                    }
                }
            // Step from version 4 to 5, the last step. PrivateAccount goes only onto the contact
            // table, in line with onCreate, where the stranger table has no such column.
            case 4:
                if (4 < newVersion) {
                    db.beginTransaction();
                    try {
                        // Sent through the same wrapper-or-plain branch as every other statement.
                        if (db instanceof SQLiteDatabase) {
                            SQLiteInstrumentation.execSQL(db, "ALTER TABLE EabContactTable ADD COLUMN PrivateAccount TEXT;");
                        } else {
                            db.execSQL("ALTER TABLE EabContactTable ADD COLUMN PrivateAccount TEXT;");
                        }
                        db.setTransactionSuccessful();
                    } catch (Exception e) {
                        // This catch takes Exception, so Error types pass up to the caller. It has
                        // no return, but as the last step it falls into default and the method
                        // ends either way.
                        LogApi.e(TAG, e.getMessage());
                    } finally {
                        db.endTransaction();
                    }
                }
            // An oldVersion with no case, such as 0 or 5 and above, lands here and changes
            // nothing.
            default:
        }
    }
}
