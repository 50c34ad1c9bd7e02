/*
 * Creates and migrates an SQLite schema of message-extension, group, group-member, group-message,
 * shared-file, single-chat-conversation and favorite tables, each paired with an empty *_temp twin
 * of the same columns. onCreate builds the live tables, then their indexes, then the twins.
 * onUpgrade applies ordered column steps up to version 76, passes control to RcsSchemaExtras, and
 * then drops and rebuilds every twin. recreateTables drops the live tables, renames the twins into
 * their place, notifies ContentResolver observers after each swap and makes new empty twins, so it
 * depends on the twins already existing. One shared helper comes from getInstance, and each
 * statement goes through SQLiteInstrumentation whenever the database reference is non-null.
 */
package com.huawei.rcs.message.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.message.ChatMemberTable;
import com.huawei.rcs.message.FavoriteMessageTable;
import com.huawei.rcs.message.FileTransferTable;
import com.huawei.rcs.message.GroupChatTable;
import com.huawei.rcs.message.GroupMessageTable;
import com.huawei.rcs.message.MsgExtTable;
import com.huawei.rcs.message.SingleChatTable;
import com.huawei.rcs.message.SmsTable;

import java.util.concurrent.Executors;

/**
 * As an SQLiteOpenHelper, this class does no database work at construction. The framework calls
 * onCreate for a file with no stored version, and onUpgrade when the stored version is below 76.
 * Either call happens on the first getReadableDatabase or getWritableDatabase, inside a
 * transaction the framework opens, so a statement that throws leaves the file at its old version.
 */
public class RcsProviderHelper extends SQLiteOpenHelper
{
    /**
     * Process-wide helper handed out by getInstance. It is null until the first call and becomes
     * null again after releaseInstance.
     */
    private static RcsProviderHelper instance;
    /**
     * Handler for extra schema work, called from onCreate and onUpgrade. The constructor assigns
     * it only when isSupported returns true, which it does in every case, so the hooks below call
     * it without a null check.
     */
    RcsSchemaExtras schema;

    static {
        // Sets the shared reference to null when the class loads. A static reference field already
        // starts as null, so this changes nothing at run time.
        instance = null;
    }

    /**
     * Protected, so callers normally go through getInstance. The name is handed to
     * SQLiteOpenHelper as the database name, and the null factory selects the default cursor
     * factory.
     */
    protected RcsProviderHelper(final Context context, final String name) {
        // Schema version 76. onUpgrade's last step is "oldVersion < 76". Raising this number needs a
        // matching new step there and the new column in onCreate.
        super(context, name, null, 76);
        // schema is set here, before either hook can run, because the framework calls onCreate or
        // onUpgrade only later, when the database is first opened.
        if (this.isSupported()) {
            this.schema = new RcsSchemaExtras();
        }
    }

    /**
     * Gate checked by the constructor, onCreate and onUpgrade before each use of schema. Because
     * it returns true on every path, schema is always built and always called.
     */
    private boolean isSupported() {
        // the result of the check is ignored; the extra schema is always used
        SmsTable.isEnabled();
        return true;
    }

    /**
     * Runs once, on a file that has no tables yet. The extra schema goes first, then seven live
     * tables with their indexes, then the twins. The sms table is not among the seven, although
     * createTempTables makes sms_temp and recreateTables drops and replaces sms.
     */
    @Override
    public void onCreate(final SQLiteDatabase sqLiteDatabase) {
        if (this.isSupported()) {
            this.schema.onCreate(sqLiteDatabase);
        }
        // instanceof is true for any non-null SQLiteDatabase. For a real database, therefore, this
        // statement and every statement like it in the class run through
        // SQLiteInstrumentation.execSQL, not through the plain execSQL branch.
        if (sqLiteDatabase instanceof SQLiteDatabase) {
            // The msg_ext columns must stay identical to msg_ext_temp in createTempTables, because
            // recreateTables renames that twin into msg_ext. A column added here also needs its
            // own ALTER step in onUpgrade, or files that are upgraded rather than created will
            // lack it.
            SQLiteInstrumentation.execSQL(sqLiteDatabase, "CREATE TABLE msg_ext (_id INTEGER PRIMARY KEY, msg_id INTEGER, thread_id INTEGER, global_id TEXT, global_date TEXT, type TEXT, read INTEGER DEFAULT 0,status INTEGER DEFAULT 0,currentNumber INTEGER DEFAULT 0,totalNumber INTEGER DEFAULT 0,RefNumber INTEGER DEFAULT 0,body TEXT,address TEXT,date INTEGER,need_display INTEGER DEFAULT 1,contribution_id TEXT,reply_to TEXT,reply_to_contribution_id TEXT,file_id TEXT,file_status INTEGER DEFAULT 255,service_kind INTEGER DEFAULT 0,peer_name TEXT,backup_id INTEGER DEFAULT 0,is_hidden INTEGER DEFAULT 0);");
        }
        else {
            sqLiteDatabase.execSQL("CREATE TABLE msg_ext (_id INTEGER PRIMARY KEY, msg_id INTEGER, thread_id INTEGER, global_id TEXT, global_date TEXT, type TEXT, read INTEGER DEFAULT 0,status INTEGER DEFAULT 0,currentNumber INTEGER DEFAULT 0,totalNumber INTEGER DEFAULT 0,RefNumber INTEGER DEFAULT 0,body TEXT,address TEXT,date INTEGER,need_display INTEGER DEFAULT 1,contribution_id TEXT,reply_to TEXT,reply_to_contribution_id TEXT,file_id TEXT,file_status INTEGER DEFAULT 255,service_kind INTEGER DEFAULT 0,peer_name TEXT,backup_id INTEGER DEFAULT 0,is_hidden INTEGER DEFAULT 0);");
        }
        if (sqLiteDatabase instanceof SQLiteDatabase) {
            // The defaults chat_type 2, is_disp_in_chat_list 1 and is_saved_to_contact 0 match
            // those in the ALTER steps for versions 59 and 54. Rows therefore read the same
            // whether the file was created fresh or upgraded.
            SQLiteInstrumentation.execSQL(sqLiteDatabase, "CREATE TABLE rcs_groups (_id INTEGER PRIMARY KEY, thread_id INTEGER, sc_group_id INTEGER, global_group_id TEXT, chat_uri TEXT, date INTEGER DEFAULT 0, name TEXT, my_display_name TEXT, subject TEXT, server_subject TEXT, type INTEGER DEFAULT 0, status INTEGER DEFAULT 0, owner_addr TEXT,chair_man TEXT,chat_type INTEGER DEFAULT 2, is_saved_to_contact INTEGER DEFAULT 0, is_disp_in_chat_list INTEGER DEFAULT 1, conversation_id TEXT, contribution_id TEXT, reply_to_contribution_id TEXT, reply_to TEXT, group_type INTEGER DEFAULT 0);");
        }
        else {
            sqLiteDatabase.execSQL("CREATE TABLE rcs_groups (_id INTEGER PRIMARY KEY, thread_id INTEGER, sc_group_id INTEGER, global_group_id TEXT, chat_uri TEXT, date INTEGER DEFAULT 0, name TEXT, my_display_name TEXT, subject TEXT, server_subject TEXT, type INTEGER DEFAULT 0, status INTEGER DEFAULT 0, owner_addr TEXT,chair_man TEXT,chat_type INTEGER DEFAULT 2, is_saved_to_contact INTEGER DEFAULT 0, is_disp_in_chat_list INTEGER DEFAULT 1, conversation_id TEXT, contribution_id TEXT, reply_to_contribution_id TEXT, reply_to TEXT, group_type INTEGER DEFAULT 0);");
        }
        // Indexes are named idx_<table>_<column>; this call makes idx_rcs_groups_thread_id. CREATE
        // INDEX here has no IF NOT EXISTS, so each name can be created only once per file.
        createIndex(sqLiteDatabase, "rcs_groups", "thread_id");
        createIndex(sqLiteDatabase, "rcs_groups", "global_group_id");
        createIndex(sqLiteDatabase, "rcs_groups", "name");
        if (sqLiteDatabase instanceof SQLiteDatabase) {
            // No step in onUpgrade alters rcs_group_members. A change to these columns reaches
            // only newly created files unless a matching step is added.
            SQLiteInstrumentation.execSQL(sqLiteDatabase, "CREATE TABLE rcs_group_members (_id INTEGER PRIMARY KEY, thread_id INTEGER, nickname TEXT, rcs_id TEXT, role INTEGER DEFAULT 0, status INTEGER DEFAULT 0);");
        }
        else {
            sqLiteDatabase.execSQL("CREATE TABLE rcs_group_members (_id INTEGER PRIMARY KEY, thread_id INTEGER, nickname TEXT, rcs_id TEXT, role INTEGER DEFAULT 0, status INTEGER DEFAULT 0);");
        }
        createIndex(sqLiteDatabase, "rcs_group_members", "thread_id");
        createIndex(sqLiteDatabase, "rcs_group_members", "rcs_id");
        if (sqLiteDatabase instanceof SQLiteDatabase) {
            // Each column here has a matching upgrade step: global_date and global_id (20),
            // file_mode (56), chat_type (59), the contribution and reply columns (60),
            // reffered_by_uri (64), service_kind (67), backup_id (74) and is_hidden (75).
            SQLiteInstrumentation.execSQL(sqLiteDatabase, "CREATE TABLE rcs_group_message (_id INTEGER PRIMARY KEY, thread_id INTEGER, type INTEGER, address TEXT, date INTEGER DEFAULT 0, read INTEGER DEFAULT 0, status INTEGER DEFAULT 0, file_mode INTEGER DEFAULT 0, global_date TEXT, body TEXT, global_id TEXT, chat_type INTEGER DEFAULT 2, operate_code INTEGER DEFAULT 0, error_code INTEGER DEFAULT 0, meta_data TEXT, contribution_id TEXT,reply_to TEXT,reply_to_contribution_id TEXT,service_kind INTEGER DEFAULT 0,reffered_by_uri TEXT,backup_id  INTEGER DEFAULT 0, is_hidden  INTEGER DEFAULT 0);");
        }
        else {
            sqLiteDatabase.execSQL("CREATE TABLE rcs_group_message (_id INTEGER PRIMARY KEY, thread_id INTEGER, type INTEGER, address TEXT, date INTEGER DEFAULT 0, read INTEGER DEFAULT 0, status INTEGER DEFAULT 0, file_mode INTEGER DEFAULT 0, global_date TEXT, body TEXT, global_id TEXT, chat_type INTEGER DEFAULT 2, operate_code INTEGER DEFAULT 0, error_code INTEGER DEFAULT 0, meta_data TEXT, contribution_id TEXT,reply_to TEXT,reply_to_contribution_id TEXT,service_kind INTEGER DEFAULT 0,reffered_by_uri TEXT,backup_id  INTEGER DEFAULT 0, is_hidden  INTEGER DEFAULT 0);");
        }
        // Indexes on thread_id and date for rcs_group_message. Their twin counterparts are made in
        // createTempTables under names that carry the _temp suffix.
        createIndex(sqLiteDatabase, "rcs_group_message", "thread_id");
        createIndex(sqLiteDatabase, "rcs_group_message", "date");
        if (sqLiteDatabase instanceof SQLiteDatabase) {
            // Each column here has a matching upgrade step: file_download_url, file_validity and
            // transfer_type (58), the contribution and reply columns (60), file_hash (61),
            // need_display (63), file_id (66), service_kind (69) and text_info (76).
            SQLiteInstrumentation.execSQL(sqLiteDatabase, "CREATE TABLE file_share (_id INTEGER PRIMARY KEY, msg_id INTEGER, thread_id INTEGER, type INTEGER, file_name TEXT, file_size INTEGER, file_type TEXT, file_path TEXT, compress_path TEXT, file_duration INTEGER, transfer_id INTEGER, global_trans_id TEXT, file_hash TEXT, global_msg_id TEXT, global_date TEXT, transfer_status INTEGER, transfer_progress INTEGER, peer_name TEXT, peer_uri TEXT, chat_type INTEGER DEFAULT 0, need_display INTEGER DEFAULT 1, file_download_url TEXT, file_validity INTEGER, transfer_type INTEGER, contribution_id TEXT,reply_to TEXT,reply_to_contribution_id TEXT,file_id TEXT,service_kind INTEGER DEFAULT 0, text_info TEXT);");
        }
        else {
            sqLiteDatabase.execSQL("CREATE TABLE file_share (_id INTEGER PRIMARY KEY, msg_id INTEGER, thread_id INTEGER, type INTEGER, file_name TEXT, file_size INTEGER, file_type TEXT, file_path TEXT, compress_path TEXT, file_duration INTEGER, transfer_id INTEGER, global_trans_id TEXT, file_hash TEXT, global_msg_id TEXT, global_date TEXT, transfer_status INTEGER, transfer_progress INTEGER, peer_name TEXT, peer_uri TEXT, chat_type INTEGER DEFAULT 0, need_display INTEGER DEFAULT 1, file_download_url TEXT, file_validity INTEGER, transfer_type INTEGER, contribution_id TEXT,reply_to TEXT,reply_to_contribution_id TEXT,file_id TEXT,service_kind INTEGER DEFAULT 0, text_info TEXT);");
        }
        if (sqLiteDatabase instanceof SQLiteDatabase) {
            // A new file gets number and uri in this table directly. An upgraded file gets the
            // table from the step for version 60 and these two columns from the step for version
            // 72.
            SQLiteInstrumentation.execSQL(sqLiteDatabase, "CREATE TABLE single_chat_conversation (_id INTEGER PRIMARY KEY, thread_id INTEGER, conversation_id TEXT, chat_uri TEXT, date INTEGER DEFAULT 0, subject TEXT, status INTEGER DEFAULT 0,number TEXT, uri TEXT); ");
        }
        else {
            sqLiteDatabase.execSQL("CREATE TABLE single_chat_conversation (_id INTEGER PRIMARY KEY, thread_id INTEGER, conversation_id TEXT, chat_uri TEXT, date INTEGER DEFAULT 0, subject TEXT, status INTEGER DEFAULT 0,number TEXT, uri TEXT); ");
        }
        // Favorite_message and Favorite_message_temp both take their DDL from createTable, so
        // their column lists cannot drift apart.
        createTable(sqLiteDatabase, "Favorite_message");
        // The twins are created last. Without them, the first recreateTables would drop the live
        // tables and then fail at the first rename.
        createTempTables(sqLiteDatabase);
    }

    /**
     * Builds the statement by string concatenation, so table and column must be plain identifiers.
     * For example, ("rcs_group_message", "date") gives CREATE INDEX idx_rcs_group_message_date ON
     * rcs_group_message (date);. It throws if an index with that name already exists.
     */
    private static void createIndex(final SQLiteDatabase sqLiteDatabase, final String table, final String column) {
        final String sql = "CREATE INDEX idx_" + table + "_" + column + " ON " + table + " (" + column + ");";
        if (sqLiteDatabase instanceof SQLiteDatabase) {
            SQLiteInstrumentation.execSQL(sqLiteDatabase, sql);
            return;
        }
        sqLiteDatabase.execSQL(sql);
    }

    /**
     * Uses the same idx_<table>_<column> naming as createIndex. There is no IF EXISTS, so the
     * named index must exist or the statement throws. recreateTables relies on this to remove
     * indexes that still carry _temp names after a rename.
     */
    private static void dropIndex(final SQLiteDatabase sqLiteDatabase, final String table, final String column) {
        final String sql = "DROP INDEX idx_" + table + "_" + column + ";";
        if (sqLiteDatabase instanceof SQLiteDatabase) {
            SQLiteInstrumentation.execSQL(sqLiteDatabase, sql);
            return;
        }
        sqLiteDatabase.execSQL(sql);
    }

    /**
     * Makes all eight *_temp twins and their indexes. None of the statements uses IF NOT EXISTS,
     * so a call while any twin still exists throws at that twin. Every caller in this class first
     * ensures there are no twins: onCreate on an empty file, onUpgrade after dropping each twin,
     * and recreateTables after renaming each one away.
     */
    public static void createTempTables(final SQLiteDatabase sqLiteDatabase) {
        if (sqLiteDatabase instanceof SQLiteDatabase) {
            // sms_temp has no live counterpart in onCreate. Its columns become the sms table when
            // recreateTables renames it.
            SQLiteInstrumentation.execSQL(sqLiteDatabase, "CREATE TABLE sms_temp (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT,person INTEGER, date INTEGER, protocol TEXT, type INTEGER DEFAULT 1, read INTEGER DEFAULT 0,status INTEGER DEFAULT -1,reply_path_present TEXT, subject TEXT, body TEXT,service_center TEXT,locked INTEGER DEFAULT 0,error_code INTEGER DEFAULT 0,seen INTEGER DEFAULT 0);");
        }
        else {
            sqLiteDatabase.execSQL("CREATE TABLE sms_temp (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT,person INTEGER, date INTEGER, protocol TEXT, type INTEGER DEFAULT 1, read INTEGER DEFAULT 0,status INTEGER DEFAULT -1,reply_path_present TEXT, subject TEXT, body TEXT,service_center TEXT,locked INTEGER DEFAULT 0,error_code INTEGER DEFAULT 0,seen INTEGER DEFAULT 0);");
        }
        if (sqLiteDatabase instanceof SQLiteDatabase) {
            // Must list the same columns as msg_ext in onCreate, since this table becomes msg_ext
            // after a swap.
            SQLiteInstrumentation.execSQL(sqLiteDatabase, "CREATE TABLE msg_ext_temp (_id INTEGER PRIMARY KEY, msg_id INTEGER, thread_id INTEGER, global_id TEXT, global_date TEXT, type TEXT, read INTEGER DEFAULT 0,status INTEGER DEFAULT 0,currentNumber INTEGER DEFAULT 0,totalNumber INTEGER DEFAULT 0,RefNumber INTEGER DEFAULT 0,body TEXT,address TEXT,date INTEGER,need_display INTEGER DEFAULT 1,contribution_id TEXT,reply_to TEXT,reply_to_contribution_id TEXT,file_id TEXT,file_status INTEGER DEFAULT 255,service_kind INTEGER DEFAULT 0,peer_name TEXT,backup_id INTEGER DEFAULT 0,is_hidden INTEGER DEFAULT 0);");
        }
        else {
            sqLiteDatabase.execSQL("CREATE TABLE msg_ext_temp (_id INTEGER PRIMARY KEY, msg_id INTEGER, thread_id INTEGER, global_id TEXT, global_date TEXT, type TEXT, read INTEGER DEFAULT 0,status INTEGER DEFAULT 0,currentNumber INTEGER DEFAULT 0,totalNumber INTEGER DEFAULT 0,RefNumber INTEGER DEFAULT 0,body TEXT,address TEXT,date INTEGER,need_display INTEGER DEFAULT 1,contribution_id TEXT,reply_to TEXT,reply_to_contribution_id TEXT,file_id TEXT,file_status INTEGER DEFAULT 255,service_kind INTEGER DEFAULT 0,peer_name TEXT,backup_id INTEGER DEFAULT 0,is_hidden INTEGER DEFAULT 0);");
        }
        if (sqLiteDatabase instanceof SQLiteDatabase) {
            // Must match rcs_groups in onCreate column for column, defaults included, for the same
            // reason.
            SQLiteInstrumentation.execSQL(sqLiteDatabase, "CREATE TABLE rcs_groups_temp (_id INTEGER PRIMARY KEY, thread_id INTEGER, sc_group_id INTEGER, global_group_id TEXT, chat_uri TEXT, date INTEGER DEFAULT 0, name TEXT, my_display_name TEXT, subject TEXT, server_subject TEXT, type INTEGER DEFAULT 0, status INTEGER DEFAULT 0, owner_addr TEXT,chair_man TEXT,chat_type INTEGER DEFAULT 2, is_saved_to_contact INTEGER DEFAULT 0, is_disp_in_chat_list INTEGER DEFAULT 1, conversation_id TEXT, contribution_id TEXT, reply_to_contribution_id TEXT, reply_to TEXT, group_type INTEGER DEFAULT 0);");
        }
        else {
            sqLiteDatabase.execSQL("CREATE TABLE rcs_groups_temp (_id INTEGER PRIMARY KEY, thread_id INTEGER, sc_group_id INTEGER, global_group_id TEXT, chat_uri TEXT, date INTEGER DEFAULT 0, name TEXT, my_display_name TEXT, subject TEXT, server_subject TEXT, type INTEGER DEFAULT 0, status INTEGER DEFAULT 0, owner_addr TEXT,chair_man TEXT,chat_type INTEGER DEFAULT 2, is_saved_to_contact INTEGER DEFAULT 0, is_disp_in_chat_list INTEGER DEFAULT 1, conversation_id TEXT, contribution_id TEXT, reply_to_contribution_id TEXT, reply_to TEXT, group_type INTEGER DEFAULT 0);");
        }
        // The twin indexes are named like idx_rcs_groups_temp_thread_id. A table rename keeps its
        // indexes under their old names, so after a swap these names sit on the live table. That
        // is why recreateTables drops them before calling this method again, which would otherwise
        // collide on the names.
        createIndex(sqLiteDatabase, "rcs_groups_temp", "thread_id");
        createIndex(sqLiteDatabase, "rcs_groups_temp", "global_group_id");
        createIndex(sqLiteDatabase, "rcs_groups_temp", "name");
        if (sqLiteDatabase instanceof SQLiteDatabase) {
            SQLiteInstrumentation.execSQL(sqLiteDatabase, "CREATE TABLE rcs_group_members_temp (_id INTEGER PRIMARY KEY, thread_id INTEGER, nickname TEXT, rcs_id TEXT, role INTEGER DEFAULT 0, status INTEGER DEFAULT 0);");
        }
        else {
            sqLiteDatabase.execSQL("CREATE TABLE rcs_group_members_temp (_id INTEGER PRIMARY KEY, thread_id INTEGER, nickname TEXT, rcs_id TEXT, role INTEGER DEFAULT 0, status INTEGER DEFAULT 0);");
        }
        // These indexes follow the same naming. recreateTables drops these two by name after the
        // swap.
        createIndex(sqLiteDatabase, "rcs_group_members_temp", "thread_id");
        createIndex(sqLiteDatabase, "rcs_group_members_temp", "rcs_id");
        if (sqLiteDatabase instanceof SQLiteDatabase) {
            SQLiteInstrumentation.execSQL(sqLiteDatabase, "CREATE TABLE rcs_group_message_temp (_id INTEGER PRIMARY KEY, thread_id INTEGER, type INTEGER, address TEXT, date INTEGER DEFAULT 0, read INTEGER DEFAULT 0, status INTEGER DEFAULT 0, file_mode INTEGER DEFAULT 0, global_date TEXT, body TEXT, global_id TEXT, chat_type INTEGER DEFAULT 2, operate_code INTEGER DEFAULT 0, error_code INTEGER DEFAULT 0, meta_data TEXT, contribution_id TEXT,reply_to TEXT,reply_to_contribution_id TEXT,service_kind INTEGER DEFAULT 0,reffered_by_uri TEXT,backup_id  INTEGER DEFAULT 0, is_hidden  INTEGER DEFAULT 0);");
        }
        else {
            sqLiteDatabase.execSQL("CREATE TABLE rcs_group_message_temp (_id INTEGER PRIMARY KEY, thread_id INTEGER, type INTEGER, address TEXT, date INTEGER DEFAULT 0, read INTEGER DEFAULT 0, status INTEGER DEFAULT 0, file_mode INTEGER DEFAULT 0, global_date TEXT, body TEXT, global_id TEXT, chat_type INTEGER DEFAULT 2, operate_code INTEGER DEFAULT 0, error_code INTEGER DEFAULT 0, meta_data TEXT, contribution_id TEXT,reply_to TEXT,reply_to_contribution_id TEXT,service_kind INTEGER DEFAULT 0,reffered_by_uri TEXT,backup_id  INTEGER DEFAULT 0, is_hidden  INTEGER DEFAULT 0);");
        }
        // Same as above for the group-message twin. Its thread_id and date indexes are dropped by
        // name in recreateTables.
        createIndex(sqLiteDatabase, "rcs_group_message_temp", "thread_id");
        createIndex(sqLiteDatabase, "rcs_group_message_temp", "date");
        if (sqLiteDatabase instanceof SQLiteDatabase) {
            // Must mirror file_share in onCreate. The extra space before INTEGER does not change
            // the column.
            SQLiteInstrumentation.execSQL(sqLiteDatabase, "CREATE TABLE file_share_temp (_id INTEGER PRIMARY KEY, msg_id INTEGER, thread_id INTEGER, type INTEGER, file_name TEXT, file_size INTEGER, file_type TEXT, file_path TEXT, compress_path TEXT, file_duration INTEGER, transfer_id INTEGER, global_trans_id TEXT, file_hash TEXT, global_msg_id TEXT, global_date TEXT, transfer_status INTEGER, transfer_progress INTEGER, peer_name TEXT, peer_uri TEXT, chat_type INTEGER DEFAULT 0, need_display INTEGER DEFAULT 1, file_download_url TEXT, file_validity INTEGER, transfer_type INTEGER, contribution_id TEXT,reply_to TEXT,reply_to_contribution_id TEXT,file_id TEXT,service_kind  INTEGER DEFAULT 0, text_info TEXT);");
        }
        else {
            sqLiteDatabase.execSQL("CREATE TABLE file_share_temp (_id INTEGER PRIMARY KEY, msg_id INTEGER, thread_id INTEGER, type INTEGER, file_name TEXT, file_size INTEGER, file_type TEXT, file_path TEXT, compress_path TEXT, file_duration INTEGER, transfer_id INTEGER, global_trans_id TEXT, file_hash TEXT, global_msg_id TEXT, global_date TEXT, transfer_status INTEGER, transfer_progress INTEGER, peer_name TEXT, peer_uri TEXT, chat_type INTEGER DEFAULT 0, need_display INTEGER DEFAULT 1, file_download_url TEXT, file_validity INTEGER, transfer_type INTEGER, contribution_id TEXT,reply_to TEXT,reply_to_contribution_id TEXT,file_id TEXT,service_kind  INTEGER DEFAULT 0, text_info TEXT);");
        }
        if (sqLiteDatabase instanceof SQLiteDatabase) {
            // Already includes number and uri, matching the live table made by onCreate, so a
            // swapped-in table has the upgraded layout.
            SQLiteInstrumentation.execSQL(sqLiteDatabase, "CREATE TABLE single_chat_conversation_temp (_id INTEGER PRIMARY KEY, thread_id INTEGER, conversation_id TEXT, chat_uri TEXT, date INTEGER DEFAULT 0, subject TEXT, status INTEGER DEFAULT 0,number TEXT, uri TEXT); ");
        }
        else {
            sqLiteDatabase.execSQL("CREATE TABLE single_chat_conversation_temp (_id INTEGER PRIMARY KEY, thread_id INTEGER, conversation_id TEXT, chat_uri TEXT, date INTEGER DEFAULT 0, subject TEXT, status INTEGER DEFAULT 0,number TEXT, uri TEXT); ");
        }
        // Shares createTable with the live favorites table, so both always have the same columns.
        createTable(sqLiteDatabase, "Favorite_message_temp");
    }

    /**
     * Single DDL for the favorites table and its twin; only the table name differs between the two
     * calls. The name is concatenated into the statement as is.
     */
    private static void createTable(final SQLiteDatabase sqLiteDatabase, final String table) {
        final String sql = "CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, thread_id INTEGER, chat_type INTEGER, type INTEGER, service_kind INTEGER, body TEXT, issender TEXT, address TEXT, group_name TEXT, group_chat_uri TEXT, conversation_id TEXT, contribution_id TEXT,collectdate INTEGER DEFAULT 0, date INTEGER DEFAULT 0, subject TEXT, file_name TEXT, file_type TEXT, file_previewImage TEXT, file_trans_id TEXT, file_size INTEGER); ";
        if (sqLiteDatabase instanceof SQLiteDatabase) {
            SQLiteInstrumentation.execSQL(sqLiteDatabase, sql);
            return;
        }
        sqLiteDatabase.execSQL(sql);
    }

    /**
     * Moves a database from version oldVersion to newVersion. Each block "oldVersion < k" brings the file up to version k,
     * and the blocks run in ascending order, so a file at version 55 gets every step from 56 to 76
     * in turn. ALTER TABLE ... add fails when the column already exists, so each column may be
     * added in exactly one step. The same column must also appear in the matching CREATE TABLE in
     * onCreate, so new and upgraded files end up with the same columns.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
        // Logs the stored and target versions before any step runs.
        LogApi.d("RcsProviderHelper", "onUpgrade oldVersion:%d, newVersion:%d.", new Object[] { oldVersion, newVersion });
        // TEXT columns added without a default read NULL in rows that already exist.
        if (oldVersion < 20) {
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE rcs_group_message add global_date TEXT");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE rcs_group_message add global_date TEXT");
            }
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE rcs_group_message add global_id TEXT");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE rcs_group_message add global_id TEXT");
            }
        }
        // Because ADD COLUMN carries a DEFAULT, existing rows read that value: every pre-54 group
        // row reads is_saved_to_contact 0 and is_disp_in_chat_list 1.
        if (oldVersion < 54) {
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE rcs_groups add is_saved_to_contact INTEGER DEFAULT 0");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE rcs_groups add is_saved_to_contact INTEGER DEFAULT 0");
            }
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE rcs_groups add is_disp_in_chat_list INTEGER DEFAULT 1");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE rcs_groups add is_disp_in_chat_list INTEGER DEFAULT 1");
            }
        }
        // The three counters read 0 in existing msg_ext rows, matching the defaults in onCreate.
        if (oldVersion < 55) {
            LogApi.d("RcsProviderHelper", "onUpgrade 55 add SmsExtTable col: currentNumber,totalNumber,refNumber");
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE msg_ext add currentNumber INTEGER DEFAULT 0");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE msg_ext add currentNumber INTEGER DEFAULT 0");
            }
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE msg_ext add totalNumber INTEGER DEFAULT 0");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE msg_ext add totalNumber INTEGER DEFAULT 0");
            }
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE msg_ext add RefNumber INTEGER DEFAULT 0");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE msg_ext add RefNumber INTEGER DEFAULT 0");
            }
        }
        // upgradeTo56 adds the column in this thread but fills its values on another one, so
        // onUpgrade goes on to later steps, and may return, before the values are written.
        if (oldVersion < 56) {
            this.upgradeTo56(sqLiteDatabase, oldVersion, newVersion);
        }
        // Files older than 57 get the extra schema's onCreate here. schema.onUpgrade still runs
        // after step 76, with the same oldVersion.
        if (oldVersion < 57) {
            this.schema.onCreate(sqLiteDatabase);
        }
        // Adds three file_share columns. The later steps for 60, 61, 63, 66, 69 and 76 add the
        // rest of the columns that onCreate lists for file_share.
        if (oldVersion < 58) {
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE file_share add file_download_url TEXT");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE file_share add file_download_url TEXT");
            }
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE file_share add file_validity INTEGER DEFAULT 0");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE file_share add file_validity INTEGER DEFAULT 0");
            }
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE file_share add transfer_type INTEGER DEFAULT 0");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE file_share add transfer_type INTEGER DEFAULT 0");
            }
            LogApi.d("RcsProviderHelper", "onUpgrade 58 add GroupMessageTable.FILE_MODE and update data");
        }
        // chat_type defaults to 2 in both tables, as in the onCreate DDL, so older groups and
        // messages read 2.
        if (oldVersion < 59) {
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE rcs_groups add chat_type INTEGER DEFAULT 2");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE rcs_groups add chat_type INTEGER DEFAULT 2");
            }
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE rcs_group_message add chat_type INTEGER DEFAULT 2");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE rcs_group_message add chat_type INTEGER DEFAULT 2");
            }
            LogApi.d("RcsProviderHelper", "onUpgrade 59 add GroupChatTable.CHAT_TYPE and update data");
        }
        // single_chat_conversation is created here without number and uri. Those two columns are
        // added by the "oldVersion < 72" step, which must stay after this one.
        if (oldVersion < 60) {
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "CREATE TABLE single_chat_conversation (_id INTEGER PRIMARY KEY, thread_id INTEGER, conversation_id TEXT, chat_uri TEXT, date INTEGER DEFAULT 0, subject TEXT, status INTEGER DEFAULT 0); ");
            }
            else {
                sqLiteDatabase.execSQL("CREATE TABLE single_chat_conversation (_id INTEGER PRIMARY KEY, thread_id INTEGER, conversation_id TEXT, chat_uri TEXT, date INTEGER DEFAULT 0, subject TEXT, status INTEGER DEFAULT 0); ");
            }
            LogApi.d("RcsProviderHelper", "onUpgrade 59 add SingleChatTable");
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE msg_ext add contribution_id TEXT");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE msg_ext add contribution_id TEXT");
            }
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE msg_ext add reply_to_contribution_id TEXT");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE msg_ext add reply_to_contribution_id TEXT");
            }
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE msg_ext add reply_to TEXT");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE msg_ext add reply_to TEXT");
            }
            LogApi.d("RcsProviderHelper", "onUpgrade 59 add SmsExtTable col: contributionId,reply-to,reply-to-contributionId");
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE rcs_groups add contribution_id TEXT");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE rcs_groups add contribution_id TEXT");
            }
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE rcs_groups add reply_to_contribution_id TEXT");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE rcs_groups add reply_to_contribution_id TEXT");
            }
            LogApi.d("RcsProviderHelper", "onUpgrade 59 add GroupChatTable col: contributionId, reply-to-contributionId");
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE rcs_group_message add contribution_id TEXT");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE rcs_group_message add contribution_id TEXT");
            }
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE rcs_group_message add reply_to_contribution_id TEXT");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE rcs_group_message add reply_to_contribution_id TEXT");
            }
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE rcs_group_message add reply_to TEXT");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE rcs_group_message add reply_to TEXT");
            }
            LogApi.d("RcsProviderHelper", "onUpgrade 59 add GroupMessageTable col: contributionId,reply-to,reply-to-contributionId");
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE file_share add contribution_id TEXT");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE file_share add contribution_id TEXT");
            }
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE file_share add reply_to_contribution_id TEXT");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE file_share add reply_to_contribution_id TEXT");
            }
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE file_share add reply_to TEXT");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE file_share add reply_to TEXT");
            }
            LogApi.d("RcsProviderHelper", "onUpgrade 59 add FileTransferTable col: contributionId,reply-to,reply-to-contributionId");
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE rcs_groups add chair_man TEXT");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE rcs_groups add chair_man TEXT");
            }
            LogApi.d("RcsProviderHelper", "onUpgrade 60 add GroupChatTable.CHAIR_MAN and update data");
        }
        // file_hash has no default, so existing file_share rows read NULL.
        if (oldVersion < 61) {
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE file_share add file_hash TEXT");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE file_share add file_hash TEXT");
            }
        }
        // Completes the rcs_groups reply columns. Step 60 added only the two contribution ids to
        // rcs_groups; this step adds conversation_id and reply_to.
        if (oldVersion < 62) {
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE rcs_groups add conversation_id TEXT");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE rcs_groups add conversation_id TEXT");
            }
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE rcs_groups add reply_to TEXT");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE rcs_groups add reply_to TEXT");
            }
        }
        // need_display defaults to 1 in both tables, so existing rows read 1, as new rows from
        // onCreate do.
        if (oldVersion < 63) {
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE msg_ext add need_display INTEGER DEFAULT 1");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE msg_ext add need_display INTEGER DEFAULT 1");
            }
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE file_share add need_display INTEGER DEFAULT 1");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE file_share add need_display INTEGER DEFAULT 1");
            }
        }
        // file_status defaults to 255, the same default that onCreate declares for msg_ext.
        if (oldVersion < 64) {
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE rcs_group_message add reffered_by_uri TEXT");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE rcs_group_message add reffered_by_uri TEXT");
            }
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE msg_ext add file_id TEXT");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE msg_ext add file_id TEXT");
            }
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE msg_ext add file_status INTEGER DEFAULT 255");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE msg_ext add file_status INTEGER DEFAULT 255");
            }
        }
        // Each of the steps for 65 to 71 adds a single column, to one of msg_ext, file_share,
        // rcs_group_message or rcs_groups. None of them may be repeated in a later step.
        if (oldVersion < 65) {
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE msg_ext add service_kind INTEGER DEFAULT 0");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE msg_ext add service_kind INTEGER DEFAULT 0");
            }
        }
        if (oldVersion < 66) {
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE file_share add file_id TEXT");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE file_share add file_id TEXT");
            }
        }
        if (oldVersion < 67) {
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE rcs_group_message add service_kind INTEGER DEFAULT 0");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE rcs_group_message add service_kind INTEGER DEFAULT 0");
            }
        }
        if (oldVersion < 68) {
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE rcs_groups add server_subject TEXT");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE rcs_groups add server_subject TEXT");
            }
        }
        if (oldVersion < 69) {
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE file_share add service_kind INTEGER DEFAULT 0");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE file_share add service_kind INTEGER DEFAULT 0");
            }
        }
        // my_display_name has no default, so existing groups read NULL.
        if (oldVersion < 70) {
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE rcs_groups add my_display_name TEXT");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE rcs_groups add my_display_name TEXT");
            }
        }
        if (oldVersion < 71) {
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE msg_ext add peer_name TEXT");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE msg_ext add peer_name TEXT");
            }
        }
        // Relies on single_chat_conversation existing. For files older than 60 it was created in
        // the step for version 60 above.
        if (oldVersion < 72) {
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE single_chat_conversation add number TEXT");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE single_chat_conversation add number TEXT");
            }
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE single_chat_conversation add uri TEXT");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE single_chat_conversation add uri TEXT");
            }
        }
        // group_type reads 0 in every existing group row, as onCreate's default gives.
        if (oldVersion < 73) {
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE rcs_groups add group_type INTEGER DEFAULT 0");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE rcs_groups add group_type INTEGER DEFAULT 0");
            }
        }
        // backup_id goes into both message tables in one step, each with default 0.
        if (oldVersion < 74) {
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE msg_ext add backup_id INTEGER DEFAULT 0");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE msg_ext add backup_id INTEGER DEFAULT 0");
            }
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE rcs_group_message add backup_id INTEGER DEFAULT 0");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE rcs_group_message add backup_id INTEGER DEFAULT 0");
            }
        }
        // is_hidden, like backup_id, goes into both message tables with default 0.
        if (oldVersion < 75) {
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE msg_ext add is_hidden INTEGER DEFAULT 0");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE msg_ext add is_hidden INTEGER DEFAULT 0");
            }
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE rcs_group_message add is_hidden INTEGER DEFAULT 0");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE rcs_group_message add is_hidden INTEGER DEFAULT 0");
            }
        }
        // This is the highest step and matches the 76 passed to the constructor. A later version
        // needs its own block after this one and before the schema handoff below.
        if (oldVersion < 76) {
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE file_share add text_info TEXT");
            }
            else {
                sqLiteDatabase.execSQL("Alter TABLE file_share add text_info TEXT");
            }
        }
        // Runs after every column step, so the extra schema code sees the live tables in their
        // version-76 layout.
        if (this.isSupported()) {
            this.schema.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
        }
        // No step above makes or alters the *_temp copies, so an upgraded file gets them afresh
        // with the current columns, as onCreate makes them; else recreateTables drops the live
        // tables and then fails to rename a missing copy.
        for (final String table : new String[] { "sms", "msg_ext", "rcs_groups", "rcs_group_members", "rcs_group_message", "file_share", "single_chat_conversation", "Favorite_message" }) {
            if (sqLiteDatabase instanceof SQLiteDatabase) {
                SQLiteInstrumentation.execSQL(sqLiteDatabase, "Drop TABLE if exists " + table + "_temp");
            }
            else {
                sqLiteDatabase.execSQL("Drop TABLE if exists " + table + "_temp");
            }
        }
        // Every twin was dropped in the loop just above, so none of the CREATE statements in
        // createTempTables collides.
        createTempTables(sqLiteDatabase);
    }

    /**
     * Adds file_mode to rcs_group_message, then fills it with a background task. The version
     * arguments are passed in but not read.
     */
    private void upgradeTo56(final SQLiteDatabase sqLiteDatabase, final int oldVersion, final int newVersion) {
        // The log line marks the start of the step for version 56. The counts are logged by the
        // background task when it finishes.
        LogApi.d("RcsProviderHelper", "onUpgrade 56 add GroupMessageTable.FILE_MODE and update data");
        if (sqLiteDatabase instanceof SQLiteDatabase) {
            SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE rcs_group_message add file_mode INTEGER DEFAULT 0");
        }
        else {
            sqLiteDatabase.execSQL("Alter TABLE rcs_group_message add file_mode INTEGER DEFAULT 0");
        }
        // fill in file_mode for the existing group messages in the background
        Executors.newSingleThreadExecutor().submit((Runnable)new Runnable() {
            // Makes four passes over rcs_group_message and then logs the counts. Example: a row of
            // type 103 whose _id equals a qualifying file_share msg_id goes 0, then 2, then 3. A
            // row of type 100 with such a match goes to 1 and stays there. A row of type 99 with
            // no match stays 0.
            @Override
            public void run() {
                // Holds the cursor so the finally block can close it. It stays null if the query
                // itself throws, and then nothing is closed.
                Cursor query = null;
                // Start time for the elapsed milliseconds reported as useTime in the log.
                final long currentTimeMillis = System.currentTimeMillis();
                final ContentValues values = new ContentValues();
                // First pass: a null selection matches every row, so all rows get file_mode 0, and
                // resetCount is the total row count.
                values.put("file_mode", Integer.valueOf(0));
                final String resetTable = "rcs_group_message";
                int resetCount;
                if (sqLiteDatabase instanceof SQLiteDatabase) {
                    resetCount = SQLiteInstrumentation.update(sqLiteDatabase, resetTable, values, null, null);
                }
                else {
                    resetCount = sqLiteDatabase.update(resetTable, values, null, null);
                }
                values.clear();
                // Second pass: rows whose type is 100, 102, 104, 106 or 110 get file_mode 1. The
                // five values are bound as string arguments.
                values.put("file_mode", Integer.valueOf(1));
                final String sendTable = "rcs_group_message";
                final String sendSelection = "type in(?,?,?,?,?)";
                final String[] sendTypes = { "100", "102", "104", "106", "110" };
                int sendFileCount;
                if (sqLiteDatabase instanceof SQLiteDatabase) {
                    sendFileCount = SQLiteInstrumentation.update(sqLiteDatabase, sendTable, values, sendSelection, sendTypes);
                }
                else {
                    sendFileCount = sqLiteDatabase.update(sendTable, values, sendSelection, sendTypes);
                }
                values.clear();
                // Third pass: rows whose type is 101, 103, 105, 107 or 111 get file_mode 2. No
                // type appears in both lists, so no row is set by both passes.
                values.put("file_mode", Integer.valueOf(2));
                final String receiveTable = "rcs_group_message";
                final String receiveSelection = "type in(?,?,?,?,?)";
                final String[] receiveTypes = { "101", "103", "105", "107", "111" };
                int receiveFileCount;
                if (sqLiteDatabase instanceof SQLiteDatabase) {
                    receiveFileCount = SQLiteInstrumentation.update(sqLiteDatabase, receiveTable, values, receiveSelection, receiveTypes);
                }
                else {
                    receiveFileCount = sqLiteDatabase.update(receiveTable, values, receiveSelection, receiveTypes);
                }
                // Running total of rows changed by the fourth pass, summed over each cursor row.
                int iconCount = 0;
                try {
                    final String[] columns = { "msg_id" };
                    final String[] selectionArgs = { "2" };
                    Cursor cursor;
                    if (sqLiteDatabase instanceof SQLiteDatabase) {
                        // Selects the msg_id of file_share rows with chat_type 2 and a
                        // compress_path longer than 10 characters. A NULL compress_path gives a
                        // NULL length, so such rows are never selected.
                        cursor = SQLiteInstrumentation.query(sqLiteDatabase, "file_share", columns, "length(compress_path)>10 AND chat_type=?", selectionArgs, (String)null, (String)null, (String)null);
                    }
                    else {
                        cursor = sqLiteDatabase.query("file_share", columns, "length(compress_path)>10 AND chat_type=?", selectionArgs, (String)null, (String)null, (String)null);
                    }
                    query = cursor;
                    // moveToFirst returns false on an empty result. The fourth pass is then
                    // skipped, iconCount stays 0, and the log still runs.
                    if (cursor.moveToFirst()) {
                        values.clear();
                        values.put("file_mode", Integer.valueOf(3));
                        do {
                            final String iconTable = "rcs_group_message";
                            // Matches rcs_group_message._id against the file_share msg_id. The
                            // file_mode<>1 guard keeps second-pass rows at 1, so this pass only
                            // overwrites rows at 0 or 2. It must therefore run after the second
                            // pass.
                            final String iconSelection = "_id=" + cursor.getInt(0) + " AND file_mode<>1";
                            int iconRows;
                            if (sqLiteDatabase instanceof SQLiteDatabase) {
                                iconRows = SQLiteInstrumentation.update(sqLiteDatabase, iconTable, values, iconSelection, (String[])null);
                            }
                            else {
                                iconRows = sqLiteDatabase.update(iconTable, values, iconSelection, (String[])null);
                            }
                            // Each update affects at most one row, since _id is the primary key.
                            // iconCount therefore counts matched rows, not cursor rows.
                            iconCount += iconRows;
                        } while (cursor.moveToNext());
                    }
                    // sendFileCount, receiveFileCount and iconCount are the row counts of the 1, 2 and 3 passes.
                    // resetCount is the number of rows reset to 0.
                    LogApi.d("RcsProviderHelper", "onUpgradeTO56 thread sendFileConut:" + sendFileCount + " receFileCount:" + receiveFileCount + " receFileIconConut:" + iconCount + ",useTime:" + (System.currentTimeMillis() - currentTimeMillis) + ",messageCount:" + resetCount);
                }
                finally {
                    // Closes the cursor on both the normal and the exception path.
                    if (query != null) {
                        query.close();
                    }
                }
            }
        });
    }

    /**
     * Replaces the eight live tables with whatever rows their *_temp twins hold, then leaves fresh
     * empty twins behind. A null database returns before anything is touched. contentResolver must
     * be non-null, because notifyDbChange calls it directly.
     */
    public static void recreateTables(final SQLiteDatabase sqLiteDatabase, final ContentResolver contentResolver) {
        if (sqLiteDatabase == null) {
            return;
        }
        // Drops the live tables first; their rows are discarded. Dropping a table also removes its
        // indexes, so the idx_<table>_<column> names become free. Because every drop uses IF
        // EXISTS, a missing table does not stop the swap.
        if (sqLiteDatabase instanceof SQLiteDatabase) {
            SQLiteInstrumentation.execSQL(sqLiteDatabase, "Drop TABLE if exists sms");
        }
        else {
            sqLiteDatabase.execSQL("Drop TABLE if exists sms");
        }
        if (sqLiteDatabase instanceof SQLiteDatabase) {
            SQLiteInstrumentation.execSQL(sqLiteDatabase, "Drop TABLE if exists msg_ext");
        }
        else {
            sqLiteDatabase.execSQL("Drop TABLE if exists msg_ext");
        }
        if (sqLiteDatabase instanceof SQLiteDatabase) {
            SQLiteInstrumentation.execSQL(sqLiteDatabase, "Drop TABLE if exists rcs_groups");
        }
        else {
            sqLiteDatabase.execSQL("Drop TABLE if exists rcs_groups");
        }
        if (sqLiteDatabase instanceof SQLiteDatabase) {
            SQLiteInstrumentation.execSQL(sqLiteDatabase, "Drop TABLE if exists rcs_group_members");
        }
        else {
            sqLiteDatabase.execSQL("Drop TABLE if exists rcs_group_members");
        }
        if (sqLiteDatabase instanceof SQLiteDatabase) {
            SQLiteInstrumentation.execSQL(sqLiteDatabase, "Drop TABLE if exists rcs_group_message");
        }
        else {
            sqLiteDatabase.execSQL("Drop TABLE if exists rcs_group_message");
        }
        if (sqLiteDatabase instanceof SQLiteDatabase) {
            SQLiteInstrumentation.execSQL(sqLiteDatabase, "Drop TABLE if exists file_share");
        }
        else {
            sqLiteDatabase.execSQL("Drop TABLE if exists file_share");
        }
        if (sqLiteDatabase instanceof SQLiteDatabase) {
            SQLiteInstrumentation.execSQL(sqLiteDatabase, "Drop TABLE if exists single_chat_conversation");
        }
        else {
            sqLiteDatabase.execSQL("Drop TABLE if exists single_chat_conversation");
        }
        if (sqLiteDatabase instanceof SQLiteDatabase) {
            SQLiteInstrumentation.execSQL(sqLiteDatabase, "Drop TABLE if exists Favorite_message");
        }
        else {
            sqLiteDatabase.execSQL("Drop TABLE if exists Favorite_message");
        }
        // Renames use no IF EXISTS, so each twin must exist. The sms swap is the only one not
        // followed by a notifyDbChange call.
        if (sqLiteDatabase instanceof SQLiteDatabase) {
            SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE sms_temp rename to  sms;");
        }
        else {
            sqLiteDatabase.execSQL("Alter TABLE sms_temp rename to  sms;");
        }
        if (sqLiteDatabase instanceof SQLiteDatabase) {
            SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE msg_ext_temp rename to  msg_ext;");
        }
        else {
            sqLiteDatabase.execSQL("Alter TABLE msg_ext_temp rename to  msg_ext;");
        }
        // Observers are notified after each rename, so a re-query triggered by the notification
        // finds the new table already in place.
        notifyDbChange(contentResolver, MsgExtTable.CONTENT_URI);
        if (sqLiteDatabase instanceof SQLiteDatabase) {
            SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE rcs_groups_temp rename to  rcs_groups;");
        }
        else {
            sqLiteDatabase.execSQL("Alter TABLE rcs_groups_temp rename to  rcs_groups;");
        }
        notifyDbChange(contentResolver, GroupChatTable.CONTENT_URI);
        if (sqLiteDatabase instanceof SQLiteDatabase) {
            SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE rcs_group_members_temp rename to  rcs_group_members;");
        }
        else {
            sqLiteDatabase.execSQL("Alter TABLE rcs_group_members_temp rename to  rcs_group_members;");
        }
        notifyDbChange(contentResolver, ChatMemberTable.CONTENT_URI);
        if (sqLiteDatabase instanceof SQLiteDatabase) {
            SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE rcs_group_message_temp rename to  rcs_group_message;");
        }
        else {
            sqLiteDatabase.execSQL("Alter TABLE rcs_group_message_temp rename to  rcs_group_message;");
        }
        notifyDbChange(contentResolver, GroupMessageTable.CONTENT_URI);
        if (sqLiteDatabase instanceof SQLiteDatabase) {
            SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE file_share_temp rename to  file_share;");
        }
        else {
            sqLiteDatabase.execSQL("Alter TABLE file_share_temp rename to  file_share;");
        }
        notifyDbChange(contentResolver, FileTransferTable.CONTENT_URI);
        if (sqLiteDatabase instanceof SQLiteDatabase) {
            SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE single_chat_conversation_temp rename to  single_chat_conversation;");
        }
        else {
            sqLiteDatabase.execSQL("Alter TABLE single_chat_conversation_temp rename to  single_chat_conversation;");
        }
        notifyDbChange(contentResolver, SingleChatTable.CONTENT_URI);
        if (sqLiteDatabase instanceof SQLiteDatabase) {
            SQLiteInstrumentation.execSQL(sqLiteDatabase, "Alter TABLE Favorite_message_temp rename to  Favorite_message;");
        }
        else {
            sqLiteDatabase.execSQL("Alter TABLE Favorite_message_temp rename to  Favorite_message;");
        }
        notifyDbChange(contentResolver, FavoriteMessageTable.CONTENT_URI);
        // Removes the indexes that came across with the renamed twins and still carry _temp names.
        // Without this, createTempTables would fail when it tries to create indexes under those
        // same names.
        dropIndex(sqLiteDatabase, "rcs_groups_temp", "thread_id");
        dropIndex(sqLiteDatabase, "rcs_groups_temp", "global_group_id");
        dropIndex(sqLiteDatabase, "rcs_groups_temp", "name");
        dropIndex(sqLiteDatabase, "rcs_group_members_temp", "thread_id");
        dropIndex(sqLiteDatabase, "rcs_group_members_temp", "rcs_id");
        dropIndex(sqLiteDatabase, "rcs_group_message_temp", "thread_id");
        dropIndex(sqLiteDatabase, "rcs_group_message_temp", "date");
        // Leaves empty twins ready for the next swap. This is the same state that onCreate and
        // onUpgrade end in.
        createTempTables(sqLiteDatabase);
    }

    /**
     * Notifies three URIs for each swapped table: the table's own URI, plus the content URIs of
     * MessageProvider and JoynMessageProvider. The null observer argument means no registered
     * observer is skipped.
     */
    private static void notifyDbChange(final ContentResolver contentResolver, final Uri uri) {
        contentResolver.notifyChange(uri, null);
        contentResolver.notifyChange(MessageProvider.contentUri, null);
        contentResolver.notifyChange(JoynMessageProvider.contentUri, null);
        LogApi.i("RcsProviderHelper", "Resume notifyDbChange");
    }

    /**
     * Synchronized, so concurrent first calls build only one helper. context and name are used
     * only when the instance is created; a later call with a different name still returns the
     * first helper.
     */
    public static synchronized RcsProviderHelper getInstance(final Context context, final String name) {
        if (RcsProviderHelper.instance == null) {
            RcsProviderHelper.instance = new RcsProviderHelper(context, name);
        }
        return RcsProviderHelper.instance;
    }

    /**
     * Only the static reference is cleared; the existing helper and any database it opened are
     * left as they are. The next getInstance builds a new helper. This method is not synchronized,
     * unlike getInstance.
     */
    public static void releaseInstance() {
        RcsProviderHelper.instance = null;
    }
}
