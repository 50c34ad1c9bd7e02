/*
 * Serves the RCS messaging tables through a ContentProvider, keyed by URI codes that setAuthority
 * registers in one shared UriMatcher. The tables are message extensions, group chats, group
 * members, group messages, file transfers, single-chat conversations, favorites and their _temp
 * copies. Unless SmsTable reports SMS routing as disabled, every insert, delete, update, query and
 * getType call is first offered to SmsRouter, and only falls through to this provider's own switch
 * when the router returns null or throws the exception that method catches. All table work uses
 * the static dbHelper, which onCreate opens on hw_rcs.db and openDatabase later swaps for a
 * per-account file and hands to the other helpers. Inserts, and deletes or updates that change at
 * least one row, on the non-temp tables call notifyUriChange, and queries register the request URI
 * on their cursor.
 */
package com.huawei.rcs.message.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.blueware.agent.android.instrumentation.SQLiteInstrumentation;
import com.huawei.rcs.imb.ImbChatMemberTable;
import com.huawei.rcs.imb.ImbFavoriteMessageTable;
import com.huawei.rcs.imb.ImbFileTransferTable;
import com.huawei.rcs.imb.ImbGroupChatTable;
import com.huawei.rcs.imb.ImbGroupMessageTable;
import com.huawei.rcs.imb.ImbSingleChatTable;
import com.huawei.rcs.imb.ImbSmsExtTable;
import com.huawei.rcs.imb.ImbSmsTable;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.message.ChatMemberTable;
import com.huawei.rcs.message.FileTransferTable;
import com.huawei.rcs.message.GroupChatTable;
import com.huawei.rcs.message.GroupConversation;
import com.huawei.rcs.message.GroupMessageTable;
import com.huawei.rcs.message.SingleChatTable;
import com.huawei.rcs.message.MsgExtTable;
import com.huawei.rcs.message.SmsTable;
import com.huawei.rcs.message.FavoriteMessageTable;
import com.huawei.rcs.message.ImAccountStore;
import com.huawei.sci.FileUtils;

import java.io.File;

/**
 * Holds no per-instance table state: the helper, matcher and root URI are static, so every
 * provider instance and the static openDatabase and attachResolver entry points work on the same
 * database.
 */
public class MessageProvider extends ContentProvider
{
    /**
     * Authority used in every registered URI; after setAuthority changes it, URIs carrying the old
     * authority no longer match and fall to the default branches.
     */
    static String authority = "com.huawei.rcs.messaging";

    public static Uri contentUri;

    /**
     * Shared by all instances and the static methods; set by onCreate and replaced by
     * openDatabase, which closes the previous helper first. A table call made before either has
     * run finds it null.
     */
    private static SQLiteOpenHelper dbHelper;

    /**
     * Maps a URI to an integer code; the numbers are only labels shared by the switch statements
     * below, so a new path needs a code that each of those switches handles.
     */
    private static UriMatcher uriMatcher;

    /**
     * Null when SMS routing is disabled at construction; every method tests the same flag before
     * touching it.
     */
    SmsRouter smsRouter;

    /**
     * Runs once when the class loads, so the matcher and root URI exist before any instance is
     * created; setAuthority recomputes contentUri, so the value parsed just above is replaced with
     * an equal one.
     */
    static
    {
        contentUri = Uri.parse(new StringBuilder().append("content://").append(authority).toString());
        setAuthority(authority);
    }

    /**
     * Rebuilds the root URI and a fresh UriMatcher for newAuthority, then republishes the
     * group-message URI. Codes are grouped by table: 1-5 msg_ext, 11-14 rcs_groups, 15-17
     * rcs_group_members, 18-19 rcs_group_message, 21-24 file_share, 25-27
     * single_chat_conversation, 28 Favorite_message, 29-38 the _temp tables and 39 raw SQL. A #
     * segment matches digits only, which lets the handlers join it into SQL unquoted, while the *
     * segment matches any text and is escaped wherever it reaches SQL.
     */
    public static void setAuthority(String newAuthority)
    {
        authority = newAuthority;
        contentUri = Uri.parse(new StringBuilder().append("content://").append(authority).toString());
        // -1 equals UriMatcher.NO_MATCH, so the bare root URI matches as nothing, exactly like an
        // unregistered URI, and no case handles -1.
        uriMatcher = new UriMatcher(-1);
        uriMatcher.addURI(authority, "msgext", 1);
        uriMatcher.addURI(authority, "msgext/#", 2);
        // Example: .../msgext/message/42 has segments [msgext, message, 42], so its id sits at
        // index 2, while .../msgext/42 puts the id at index 1; the handlers read get(1) or get(2)
        // to match.
        uriMatcher.addURI(authority, "msgext/message/#", 3);
        // The * here accepts any single segment, including text with quotes, hence the escaping in
        // every handler for code 4.
        uriMatcher.addURI(authority, "msgext/globalmessage/*", 4);
        uriMatcher.addURI(authority, "msgext/thread/#", 5);
        uriMatcher.addURI(authority, "chatgroup", 11);
        uriMatcher.addURI(authority, "chatgroup/#", 12);
        uriMatcher.addURI(authority, "chatgroup/scgroup/#", 13);
        uriMatcher.addURI(authority, "chatgroup/thread/#", 14);
        uriMatcher.addURI(authority, "chatmember", 15);
        uriMatcher.addURI(authority, "chatmember/#", 16);
        uriMatcher.addURI(authority, "chatmember/thread/#", 17);
        uriMatcher.addURI(authority, "chatgroupmessage", 18);
        uriMatcher.addURI(authority, "chatgroupmessage/thread/#", 19);
        uriMatcher.addURI(authority, "filetransfer", 21);
        uriMatcher.addURI(authority, "filetransfer/#", 22);
        uriMatcher.addURI(authority, "filetransfer/message/#", 23);
        uriMatcher.addURI(authority, "filetransfer/thread/#", 24);
        uriMatcher.addURI(authority, "single_chat", 25);
        uriMatcher.addURI(authority, "single_chat/#", 26);
        uriMatcher.addURI(authority, "single_chat/thread/#", 27);
        // Favorite_message has only a whole-table code, so single favorite rows can't be addressed
        // by id through a path.
        uriMatcher.addURI(authority, "Favorite_message", 28);
        // The _temp tables mirror the main ones; their delete, update and insert branches return
        // directly, so changes to them send no notifications.
        uriMatcher.addURI(authority, "sms_temp", 29);
        uriMatcher.addURI(authority, "msgext_temp", 30);
        uriMatcher.addURI(authority, "single_chat_temp", 31);
        // Codes 36 and 37 are handled only by update; delete, insert, query and getType send them
        // to their default branch.
        uriMatcher.addURI(authority, "single_chat_temp/#", 36);
        uriMatcher.addURI(authority, "chatgroupmessage_temp", 32);
        uriMatcher.addURI(authority, "chatgroup_temp", 33);
        uriMatcher.addURI(authority, "chatgroup_temp/#", 37);
        uriMatcher.addURI(authority, "chatmember_temp", 34);
        uriMatcher.addURI(authority, "filetransfer_temp", 35);
        uriMatcher.addURI(authority, "Favorite_message_temp", 38);
        // Code 39 names no table: query treats its selection argument as a full SQL statement.
        uriMatcher.addURI(authority, "message_raw_query", 39);
        // The router learns the same authority only when SMS routing is on at the time the
        // authority is set.
        if (!SmsTable.isSmsRoutingDisabled())
        {
            initSmsRouter(authority);
        }

        // Published after the matcher is built so GroupMessageTable and GroupConversation point at
        // the current authority; both fields end up holding the same Uri object.
        GroupMessageTable.CONTENT_URI = Uri.withAppendedPath(contentUri, "chatgroupmessage");
        GroupConversation.MESSAGE_CONTENT_URI = GroupMessageTable.CONTENT_URI;
    }

    /**
     * Passes the static authority, which setAuthority has just set to the same value it passes in
     * as routerAuthority.
     */
    private static void initSmsRouter(String routerAuthority)
    {
        SmsRouter.setAuthority(authority);
    }

    /**
     * Creates the router only when routing is enabled; the router's database and context are
     * attached later in onCreate.
     */
    public MessageProvider()
    {
        LogApi.d("MessageProvider", "MessageProvider()");
        if (SmsTable.isSmsRoutingDisabled())
        {
            return;
        }
        this.smsRouter = new SmsRouter();
    }

    /**
     * Hands the readable database and the resolver to RcsProviderHelper.recreateTables; dbHelper
     * must already be set by onCreate or openDatabase, since it is dereferenced directly.
     */
    public static void attachResolver(ContentResolver resolver)
    {
        RcsProviderHelper.recreateTables(dbHelper.getReadableDatabase(), resolver);
    }

    /**
     * Offers the delete to SmsRouter first, then maps the URI to a table and a WHERE clause. A
     * path id is joined with the caller's selection as <column>=<id> AND (<selection>), and
     * selectionArgs bind only the placeholders inside selection. Returns the number of rows
     * removed; only non-temp tables are notified, and only when at least one row went.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        if (!SmsTable.isSmsRoutingDisabled())
        {
            // An IllegalArgumentException from the router is taken as "not an SMS URI": it is
            // logged and handling continues with this provider's tables; other exception types are
            // not caught here.
            try
            {
                return this.smsRouter.delete(uri, selection, selectionArgs);
            }
            catch (IllegalArgumentException exception)
            {
                LogApi.d("MessageProvider", "delete sms not match ,go on msg ,uri:" + uri + ", error:" + exception.getMessage());
            }
        }
        // Opened only after the router has declined, so SMS deletes never touch this helper.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        LogApi.i("MessageProvider", "delete uri = " + uri);
        int count;
        switch (uriMatcher.match(uri))
        {
        // With a null selection the whole msg_ext table is cleared, as SQLiteDatabase.delete
        // treats a null where clause as all rows.
        case 1:
            // The instanceof test chooses between the plain database call and the
            // SQLiteInstrumentation call; every table branch below repeats the same pair with the
            // same arguments.
            if (!(db instanceof SQLiteDatabase)) {
                count = db.delete("msg_ext", selection, selectionArgs);
                break;
            }
            count = SQLiteInstrumentation.delete(db, "msg_ext", selection, selectionArgs);
            break;
        case 2:
        {
            // Example: .../msgext/7 with selection read=0 gives _id=7 AND (read=0); an empty
            // selection gives just _id=7. The parentheses keep an OR inside selection from
            // widening the id filter.
            String where = "_id=" + (String)uri.getPathSegments().get(1) + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
            if (!(db instanceof SQLiteDatabase)) {
                count = db.delete("msg_ext", where, selectionArgs);
                break;
            }
            count = SQLiteInstrumentation.delete(db, "msg_ext", where, selectionArgs);
            break;
        }
        case 3:
        {
            // msg_id comes from segment 2 of msgext/message/#, not segment 1 as in the plain id
            // form.
            String where = "msg_id=" + (String)uri.getPathSegments().get(2) + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
            if (!(db instanceof SQLiteDatabase)) {
                count = db.delete("msg_ext", where, selectionArgs);
                break;
            }
            count = SQLiteInstrumentation.delete(db, "msg_ext", where, selectionArgs);
            break;
        }
        case 4:
        {
            // The global id is free text, so sqlEscapeString wraps it in quotes and doubles
            // embedded single quotes, e.g. ab'c becomes 'ab''c'.
            String where = "global_id=" + DatabaseUtils.sqlEscapeString((String)uri.getPathSegments().get(2)) + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
            if (!(db instanceof SQLiteDatabase)) {
                count = db.delete("msg_ext", where, selectionArgs);
                break;
            }
            count = SQLiteInstrumentation.delete(db, "msg_ext", where, selectionArgs);
            break;
        }
        case 5:
        {
            // Removes every extension row of one thread, narrowed further by selection when one is
            // given.
            String where = "thread_id=" + (String)uri.getPathSegments().get(2) + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
            if (!(db instanceof SQLiteDatabase)) {
                count = db.delete("msg_ext", where, selectionArgs);
                break;
            }
            count = SQLiteInstrumentation.delete(db, "msg_ext", where, selectionArgs);
            break;
        }
        case 11:
            if (!(db instanceof SQLiteDatabase)) {
                count = db.delete("rcs_groups", selection, selectionArgs);
                break;
            }
            count = SQLiteInstrumentation.delete(db, "rcs_groups", selection, selectionArgs);
            break;
        case 12:
        {
            String where = "_id=" + (String)uri.getPathSegments().get(1) + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
            if (!(db instanceof SQLiteDatabase)) {
                count = db.delete("rcs_groups", where, selectionArgs);
                break;
            }
            count = SQLiteInstrumentation.delete(db, "rcs_groups", where, selectionArgs);
            break;
        }
        case 13:
        {
            // sc_group_id comes from segment 2 of chatgroup/scgroup/#.
            String where = "sc_group_id=" + (String)uri.getPathSegments().get(2) + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
            if (!(db instanceof SQLiteDatabase)) {
                count = db.delete("rcs_groups", where, selectionArgs);
                break;
            }
            count = SQLiteInstrumentation.delete(db, "rcs_groups", where, selectionArgs);
            break;
        }
        case 14:
        {
            String where = "thread_id=" + (String)uri.getPathSegments().get(2) + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
            if (!(db instanceof SQLiteDatabase)) {
                count = db.delete("rcs_groups", where, selectionArgs);
                break;
            }
            count = SQLiteInstrumentation.delete(db, "rcs_groups", where, selectionArgs);
            break;
        }
        case 15:
            if (!(db instanceof SQLiteDatabase)) {
                count = db.delete("rcs_group_members", selection, selectionArgs);
                break;
            }
            count = SQLiteInstrumentation.delete(db, "rcs_group_members", selection, selectionArgs);
            break;
        case 16:
        {
            String where = "_id=" + (String)uri.getPathSegments().get(1) + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
            if (!(db instanceof SQLiteDatabase)) {
                count = db.delete("rcs_group_members", where, selectionArgs);
                break;
            }
            count = SQLiteInstrumentation.delete(db, "rcs_group_members", where, selectionArgs);
            break;
        }
        case 17:
        {
            // Deletes the member rows of one thread; other member codes work on the whole table or
            // one _id.
            String where = "thread_id=" + (String)uri.getPathSegments().get(2) + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
            if (!(db instanceof SQLiteDatabase)) {
                count = db.delete("rcs_group_members", where, selectionArgs);
                break;
            }
            count = SQLiteInstrumentation.delete(db, "rcs_group_members", where, selectionArgs);
            break;
        }
        case 18:
            if (!(db instanceof SQLiteDatabase)) {
                count = db.delete("rcs_group_message", selection, selectionArgs);
                break;
            }
            count = SQLiteInstrumentation.delete(db, "rcs_group_message", selection, selectionArgs);
            break;
        case 19:
        {
            String where = "thread_id=" + (String)uri.getPathSegments().get(2) + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
            if (!(db instanceof SQLiteDatabase)) {
                count = db.delete("rcs_group_message", where, selectionArgs);
                break;
            }
            count = SQLiteInstrumentation.delete(db, "rcs_group_message", where, selectionArgs);
            break;
        }
        case 21:
            if (!(db instanceof SQLiteDatabase)) {
                count = db.delete("file_share", selection, selectionArgs);
                break;
            }
            count = SQLiteInstrumentation.delete(db, "file_share", selection, selectionArgs);
            break;
        case 22:
        {
            String where = "_id=" + (String)uri.getPathSegments().get(1) + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
            if (!(db instanceof SQLiteDatabase)) {
                count = db.delete("file_share", where, selectionArgs);
                break;
            }
            count = SQLiteInstrumentation.delete(db, "file_share", where, selectionArgs);
            break;
        }
        case 23:
        {
            String where = "msg_id=" + (String)uri.getPathSegments().get(2) + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
            if (!(db instanceof SQLiteDatabase)) {
                count = db.delete("file_share", where, selectionArgs);
                break;
            }
            count = SQLiteInstrumentation.delete(db, "file_share", where, selectionArgs);
            break;
        }
        case 24:
        {
            String where = "thread_id=" + (String)uri.getPathSegments().get(2) + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
            if (!(db instanceof SQLiteDatabase)) {
                count = db.delete("file_share", where, selectionArgs);
                break;
            }
            count = SQLiteInstrumentation.delete(db, "file_share", where, selectionArgs);
            break;
        }
        case 25:
            if (!(db instanceof SQLiteDatabase)) {
                count = db.delete("single_chat_conversation", selection, selectionArgs);
                break;
            }
            count = SQLiteInstrumentation.delete(db, "single_chat_conversation", selection, selectionArgs);
            break;
        case 26:
        {
            String where = "_id=" + (String)uri.getPathSegments().get(1) + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
            if (!(db instanceof SQLiteDatabase)) {
                count = db.delete("single_chat_conversation", where, selectionArgs);
                break;
            }
            count = SQLiteInstrumentation.delete(db, "single_chat_conversation", where, selectionArgs);
            break;
        }
        case 27:
        {
            String where = "thread_id=" + (String)uri.getPathSegments().get(2) + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
            if (!(db instanceof SQLiteDatabase)) {
                count = db.delete("single_chat_conversation", where, selectionArgs);
                break;
            }
            count = SQLiteInstrumentation.delete(db, "single_chat_conversation", where, selectionArgs);
            break;
        }
        case 28:
            if (!(db instanceof SQLiteDatabase)) {
                count = db.delete("Favorite_message", selection, selectionArgs);
                break;
            }
            count = SQLiteInstrumentation.delete(db, "Favorite_message", selection, selectionArgs);
            break;
        // Temp-table deletes return at once, skipping the count check and notifyUriChange below,
        // and use only the caller's selection since their paths carry no id.
        case 29:
            if (!(db instanceof SQLiteDatabase)) {
                return db.delete("sms_temp", selection, selectionArgs);
            }
            return SQLiteInstrumentation.delete(db, "sms_temp", selection, selectionArgs);
        case 30:
            if (!(db instanceof SQLiteDatabase)) {
                return db.delete("msg_ext_temp", selection, selectionArgs);
            }
            return SQLiteInstrumentation.delete(db, "msg_ext_temp", selection, selectionArgs);
        case 31:
            if (!(db instanceof SQLiteDatabase)) {
                return db.delete("single_chat_conversation_temp", selection, selectionArgs);
            }
            return SQLiteInstrumentation.delete(db, "single_chat_conversation_temp", selection, selectionArgs);
        case 32:
            if (!(db instanceof SQLiteDatabase)) {
                return db.delete("rcs_group_message_temp", selection, selectionArgs);
            }
            return SQLiteInstrumentation.delete(db, "rcs_group_message_temp", selection, selectionArgs);
        case 33:
            if (!(db instanceof SQLiteDatabase)) {
                return db.delete("rcs_groups_temp", selection, selectionArgs);
            }
            return SQLiteInstrumentation.delete(db, "rcs_groups_temp", selection, selectionArgs);
        case 34:
            if (!(db instanceof SQLiteDatabase)) {
                return db.delete("rcs_group_members_temp", selection, selectionArgs);
            }
            return SQLiteInstrumentation.delete(db, "rcs_group_members_temp", selection, selectionArgs);
        case 35:
            if (!(db instanceof SQLiteDatabase)) {
                return db.delete("file_share_temp", selection, selectionArgs);
            }
            return SQLiteInstrumentation.delete(db, "file_share_temp", selection, selectionArgs);
        case 38:
            if (!(db instanceof SQLiteDatabase)) {
                return db.delete("Favorite_message_temp", selection, selectionArgs);
            }
            return SQLiteInstrumentation.delete(db, "Favorite_message_temp", selection, selectionArgs);
        // Unmatched codes, including 36, 37 and 39, raise SQLException here, whereas query raises
        // IllegalArgumentException for the same codes.
        default:
            throw new SQLException("Failed to delete row " + uri);
        }
        // Notifying only when rows were removed spares observers a requery after a delete that
        // matched nothing.
        if (count > 0) {
            notifyUriChange(uri);
        }
        return count;
    }

    /**
     * The router's non-null answer wins. Otherwise whole-table URIs and the thread paths of
     * msgext, chatmember, chatgroupmessage and filetransfer get the dir type, while id, message,
     * global id and scgroup paths and the chatgroup and single_chat thread paths get the item
     * type, all under one subtype for every table. Favorites, temp tables and the raw-query code
     * have no type here and throw.
     */
    @Override
    public String getType(Uri uri)
    {
        String type;
        if (!SmsTable.isSmsRoutingDisabled())
        {
            type = this.smsRouter.getType(uri);
            if (type != null) {
                return type;
            }
        }
        switch (uriMatcher.match(uri))
        {
        case 1:
        case 5:
        case 11:
        case 15:
        case 17:
        case 18:
        case 19:
        case 21:
        case 24:
        case 25:
            type = "vnd.android.cursor.dir/com.huawei.rcs.messaging";
            break;
        case 2:
        case 3:
        case 4:
        case 12:
        case 13:
        case 14:
        case 16:
        case 22:
        case 23:
        case 26:
        case 27:
            type = "vnd.android.cursor.item/com.huawei.rcs.messaging";
            break;
        default:
            throw new IllegalArgumentException("Unsupported URI " + uri);
        }
        return type;
    }

    /**
     * Offers the insert to SmsRouter first; a null result means the URI isn't the router's. Every
     * code of a table family inserts into that family's table and ignores any id or thread in the
     * path, since SQLite assigns the row id. The result is the table class's CONTENT_URI with that
     * id appended.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        Uri resultUri;
        if (!SmsTable.isSmsRoutingDisabled())
        {
            // A non-null router URI is returned as is, without this provider's notification.
            resultUri = this.smsRouter.insert(uri, values);
            if (resultUri != null) {
                return resultUri;
            }
        }
        // Writable because every branch below inserts.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        LogApi.i("MessageProvider", "insert uri = " + uri);
        switch (uriMatcher.match(uri))
        {
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        {
            // The plain SQLiteDatabase.insert reports failure by returning -1 instead of throwing,
            // and that value is then appended to the result URI.
            long rowId = !(db instanceof SQLiteDatabase)
                    ? db.insert("msg_ext", null, values)
                    : SQLiteInstrumentation.insert(db, "msg_ext", null, values);
            // Example: a new msg_ext row with id 15 gives MsgExtTable.CONTENT_URI followed by /15.
            resultUri = ContentUris.withAppendedId(MsgExtTable.CONTENT_URI, rowId);
            break;
        }
        case 11:
        case 12:
        case 13:
        case 14:
        {
            long rowId = !(db instanceof SQLiteDatabase)
                    ? db.insert("rcs_groups", null, values)
                    : SQLiteInstrumentation.insert(db, "rcs_groups", null, values);
            resultUri = ContentUris.withAppendedId(GroupChatTable.CONTENT_URI, rowId);
            break;
        }
        case 15:
        case 16:
        case 17:
        {
            long rowId = !(db instanceof SQLiteDatabase)
                    ? db.insert("rcs_group_members", null, values)
                    : SQLiteInstrumentation.insert(db, "rcs_group_members", null, values);
            resultUri = ContentUris.withAppendedId(ChatMemberTable.CONTENT_URI, rowId);
            break;
        }
        case 18:
        case 19:
        {
            long rowId = !(db instanceof SQLiteDatabase)
                    ? db.insert("rcs_group_message", null, values)
                    : SQLiteInstrumentation.insert(db, "rcs_group_message", null, values);
            resultUri = ContentUris.withAppendedId(GroupMessageTable.CONTENT_URI, rowId);
            break;
        }
        case 21:
        case 22:
        case 23:
        case 24:
        {
            long rowId = !(db instanceof SQLiteDatabase)
                    ? db.insert("file_share", null, values)
                    : SQLiteInstrumentation.insert(db, "file_share", null, values);
            resultUri = ContentUris.withAppendedId(FileTransferTable.CONTENT_URI, rowId);
            break;
        }
        case 25:
        case 26:
        case 27:
        {
            long rowId = !(db instanceof SQLiteDatabase)
                    ? db.insert("single_chat_conversation", null, values)
                    : SQLiteInstrumentation.insert(db, "single_chat_conversation", null, values);
            resultUri = ContentUris.withAppendedId(SingleChatTable.CONTENT_URI, rowId);
            break;
        }
        case 28:
        {
            long rowId = !(db instanceof SQLiteDatabase)
                    ? db.insert("Favorite_message", null, values)
                    : SQLiteInstrumentation.insert(db, "Favorite_message", null, values);
            resultUri = ContentUris.withAppendedId(FavoriteMessageTable.CONTENT_URI, rowId);
            break;
        }
        // Temp-table inserts return straight away, without the notifyUriChange call that the main
        // tables get after the switch.
        case 29:
        {
            long rowId = !(db instanceof SQLiteDatabase)
                    ? db.insert("sms_temp", null, values)
                    : SQLiteInstrumentation.insert(db, "sms_temp", null, values);
            return ContentUris.withAppendedId(ImbSmsTable.CONTENT_URI, rowId);
        }
        case 30:
        {
            long rowId = !(db instanceof SQLiteDatabase)
                    ? db.insert("msg_ext_temp", null, values)
                    : SQLiteInstrumentation.insert(db, "msg_ext_temp", null, values);
            return ContentUris.withAppendedId(ImbSmsExtTable.CONTENT_URI, rowId);
        }
        case 31:
        {
            long rowId = !(db instanceof SQLiteDatabase)
                    ? db.insert("single_chat_conversation_temp", null, values)
                    : SQLiteInstrumentation.insert(db, "single_chat_conversation_temp", null, values);
            return ContentUris.withAppendedId(ImbSingleChatTable.CONTENT_URI, rowId);
        }
        case 32:
        {
            long rowId = !(db instanceof SQLiteDatabase)
                    ? db.insert("rcs_group_message_temp", null, values)
                    : SQLiteInstrumentation.insert(db, "rcs_group_message_temp", null, values);
            return ContentUris.withAppendedId(ImbGroupMessageTable.CONTENT_URI, rowId);
        }
        case 33:
        {
            long rowId = !(db instanceof SQLiteDatabase)
                    ? db.insert("rcs_groups_temp", null, values)
                    : SQLiteInstrumentation.insert(db, "rcs_groups_temp", null, values);
            return ContentUris.withAppendedId(ImbGroupChatTable.CONTENT_URI, rowId);
        }
        case 34:
        {
            long rowId = !(db instanceof SQLiteDatabase)
                    ? db.insert("rcs_group_members_temp", null, values)
                    : SQLiteInstrumentation.insert(db, "rcs_group_members_temp", null, values);
            return ContentUris.withAppendedId(ImbChatMemberTable.CONTENT_URI, rowId);
        }
        case 35:
        {
            long rowId = !(db instanceof SQLiteDatabase)
                    ? db.insert("file_share_temp", null, values)
                    : SQLiteInstrumentation.insert(db, "file_share_temp", null, values);
            return ContentUris.withAppendedId(ImbFileTransferTable.CONTENT_URI, rowId);
        }
        case 38:
        {
            long rowId = !(db instanceof SQLiteDatabase)
                    ? db.insert("Favorite_message_temp", null, values)
                    : SQLiteInstrumentation.insert(db, "Favorite_message_temp", null, values);
            return ContentUris.withAppendedId(ImbFavoriteMessageTable.CONTENT_URI, rowId);
        }
        // Codes 36, 37 and 39 also land here.
        default:
            throw new SQLException("Failed to insert row into " + uri);
        }
        // Notifies with the new row's URI rather than the request URI, then the two root URIs.
        notifyUriChange(resultUri);
        return resultUri;
    }

    /**
     * Opens the helper for the default hw_rcs.db file and hands it and the context to the router;
     * returning true reports a successful start to the platform.
     */
    @Override
    public boolean onCreate()
    {
        dbHelper = RcsProviderHelper.getInstance(getContext(), "hw_rcs.db");
        if (!SmsTable.isSmsRoutingDisabled()) {
            this.smsRouter.init(dbHelper, getContext());
        }
        return true;
    }

    /**
     * Switches every database user to the per-account file
     * <appPath>/databases/<accountPrefix>im.db: it closes the current helper, releases the
     * RcsProviderHelper instance, opens a new one and pushes it to JoynMessageProvider, SmsRouter
     * and ChatDatabaseSetup before recording the account. Example: prefix user1_ with no stored
     * account and an existing hw_rcs.db renames that file to user1_im.db and then opens it.
     */
    public static synchronized void openDatabase(Context context, String accountPrefix)
    {
        // The method is already synchronized on the class, so this block takes the same lock
        // again; it serialises the close, rename and swap against other callers that lock
        // MessageProvider.class.
        synchronized (MessageProvider.class)
        {
            // Closed before any rename so the old file isn't held open by this helper while it is
            // moved.
            if (dbHelper != null) {
                dbHelper.close();
            }
            String appPath = FileUtils.getAppPath(context);
            // A non-null stored account short-circuits the condition below, so the rename is tried
            // only when no account has been recorded yet.
            String currentAccount = ImAccountStore.getAccount();
            String oldDbPath = appPath + "/databases/hw_rcs.db";
            String newDbPath = appPath + "/databases/" + accountPrefix + "im.db";
            File oldDbFile = new File(oldDbPath);
            // The shared database is moved to the per-account file the first time an account is opened
            if ((currentAccount != null) || (!oldDbFile.exists()) || (oldDbFile.renameTo(new File(newDbPath))))
            {
                // The previous instance is released before a helper for the per-account name is
                // requested.
                RcsProviderHelper.releaseInstance();
                dbHelper = RcsProviderHelper.getInstance(context, accountPrefix + "im.db");
                JoynMessageProvider.setDatabaseHelper(dbHelper);
                SmsRouter.setDatabaseHelper(dbHelper);
                ChatDatabaseSetup.setDatabaseHelper(dbHelper);
                // Recorded last, after all helpers point at the new database, so a later call sees
                // a non-null account and skips the rename.
                ImAccountStore.setAccount(accountPrefix);
                return;
            }
            // Reached only when no account is stored, hw_rcs.db exists and the rename fails; in
            // that case no helper is reassigned and no account is recorded.
            LogApi.d("MessageProvider", "database upgrade failed!");
        }
    }

    /**
     * The router's cursor wins if non-null. Otherwise the path picks a table and a fixed WHERE
     * term, and SQLiteQueryBuilder ANDs that with the caller's selection; e.g.
     * .../filetransfer/thread/3 with selection status=1 reads file_share rows where thread_id=3
     * and status=1.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        Cursor cursor;
        if (!SmsTable.isSmsRoutingDisabled())
        {
            cursor = this.smsRouter.query(uri, projection, selection, selectionArgs, sortOrder);
            if (cursor != null) {
                return cursor;
            }
        }
        // A fresh builder per call keeps the table and WHERE text of one request out of the next.
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri))
        {
        case 1:
            builder.setTables("msg_ext");
            break;
        case 2:
            builder.setTables("msg_ext");
            builder.appendWhere("_id=");
            // appendWhere adds the text verbatim, which suits the digit-only # segment.
            builder.appendWhere((CharSequence)uri.getPathSegments().get(1));
            break;
        case 3:
            builder.setTables("msg_ext");
            builder.appendWhere("msg_id=");
            builder.appendWhere((CharSequence)uri.getPathSegments().get(2));
            break;
        case 4:
            builder.setTables("msg_ext");
            builder.appendWhere("global_id=");
            // Text from the * segment is quoted by appendWhereEscapeString instead of being
            // appended raw.
            builder.appendWhereEscapeString((String)uri.getPathSegments().get(2));
            break;
        case 5:
            builder.setTables("msg_ext");
            builder.appendWhere("thread_id=");
            builder.appendWhere((CharSequence)uri.getPathSegments().get(2));
            break;
        case 11:
            builder.setTables("rcs_groups");
            break;
        case 12:
            builder.setTables("rcs_groups");
            builder.appendWhere("_id=");
            builder.appendWhere((CharSequence)uri.getPathSegments().get(1));
            break;
        case 13:
            builder.setTables("rcs_groups");
            builder.appendWhere("sc_group_id=");
            builder.appendWhere((CharSequence)uri.getPathSegments().get(2));
            break;
        case 14:
            builder.setTables("rcs_groups");
            builder.appendWhere("thread_id=");
            builder.appendWhere((CharSequence)uri.getPathSegments().get(2));
            break;
        case 15:
            builder.setTables("rcs_group_members");
            break;
        case 16:
            builder.setTables("rcs_group_members");
            builder.appendWhere("_id=");
            builder.appendWhere((CharSequence)uri.getPathSegments().get(1));
            break;
        case 17:
            builder.setTables("rcs_group_members");
            builder.appendWhere("thread_id=");
            builder.appendWhere((CharSequence)uri.getPathSegments().get(2));
            break;
        case 18:
            builder.setTables("rcs_group_message");
            break;
        case 19:
            builder.setTables("rcs_group_message");
            builder.appendWhere("thread_id=");
            builder.appendWhere((CharSequence)uri.getPathSegments().get(2));
            break;
        case 21:
            builder.setTables("file_share");
            break;
        case 22:
            builder.setTables("file_share");
            builder.appendWhere("_id=");
            builder.appendWhere((CharSequence)uri.getPathSegments().get(1));
            break;
        case 23:
            builder.setTables("file_share");
            builder.appendWhere("msg_id=");
            builder.appendWhere((CharSequence)uri.getPathSegments().get(2));
            break;
        case 24:
            builder.setTables("file_share");
            builder.appendWhere("thread_id=");
            builder.appendWhere((CharSequence)uri.getPathSegments().get(2));
            break;
        case 25:
            builder.setTables("single_chat_conversation");
            break;
        case 26:
            builder.setTables("single_chat_conversation");
            builder.appendWhere("_id=");
            builder.appendWhere((CharSequence)uri.getPathSegments().get(1));
            break;
        case 27:
            builder.setTables("single_chat_conversation");
            builder.appendWhere("thread_id=");
            builder.appendWhere((CharSequence)uri.getPathSegments().get(2));
            break;
        case 28:
            builder.setTables("Favorite_message");
            break;
        case 29:
            builder.setTables("sms_temp");
            break;
        case 30:
            builder.setTables("msg_ext_temp");
            break;
        case 31:
            builder.setTables("single_chat_conversation_temp");
            break;
        case 32:
            builder.setTables("rcs_group_message_temp");
            break;
        case 33:
            builder.setTables("rcs_groups_temp");
            break;
        case 34:
            builder.setTables("rcs_group_members_temp");
            break;
        case 35:
            builder.setTables("file_share_temp");
            break;
        case 38:
            builder.setTables("Favorite_message_temp");
            break;
        case 39:
            // Bypasses the builder: selection is run as SQL with selectionArgs, and the returned
            // cursor gets no notification URI.
            return rawQuery(selection, selectionArgs);
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The two nulls mean no GROUP BY and no HAVING clause can be requested through this
        // provider.
        cursor = builder.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
        if (cursor == null) {
            return null;
        }
        // Registering the request URI makes writes that notify this same URI reach observers of
        // the cursor.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * Tries the router first; it signals a URI it doesn't own by throwing
     * UnsupportedOperationException. Codes 2 and 5 join the path filter with selection and
     * selectionArgs as delete does; the other id, message, thread and scgroup codes use the path
     * filter alone and ignore selection. Code 1 passes selection with its args, while the other
     * whole-table and temp codes pass selection with null args, so their selection must be literal
     * SQL with no ? placeholders.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        if ((!SmsTable.isSmsRoutingDisabled()))
        {
            try
            {
                return this.smsRouter.update(uri, values, selection, selectionArgs);
            }
            catch (UnsupportedOperationException exception)
            {
                LogApi.d("MessageProvider","msg_update sms not match ,go on msg ,uri:" + uri + ", error:" + exception.getMessage());
            }
        }
        // Opened only after the router has declined, as in delete.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int match = uriMatcher.match(uri);
        LogApi.i("MessageProvider", "update uri = " + uri);
        int count;
        switch (match)
        {
        // Placed first, the default still only catches codes without a case label, such as -1 and
        // 39.
        default:
            throw new UnsupportedOperationException("Cannot update URI " + uri);
        case 1:
            if (!(db instanceof SQLiteDatabase))
            {
                count = db.update("msg_ext", values, selection, selectionArgs);
                if (count > 0) {
                    notifyUriChange(uri);
                }
                return count;
            }
            count = SQLiteInstrumentation.update(db, "msg_ext", values, selection, selectionArgs);
            if (count > 0) {
                notifyUriChange(uri);
            }
            return count;
        case 2:
        {
            String where = "_id=" + (String)uri.getPathSegments().get(1) + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
            if (!(db instanceof SQLiteDatabase))
            {
                count = db.update("msg_ext", values, where, selectionArgs);
                if (count > 0) {
                    notifyUriChange(uri);
                }
                return count;
            }
            count = SQLiteInstrumentation.update(db, "msg_ext", values, where, selectionArgs);
            if (count > 0) {
                notifyUriChange(uri);
            }
            return count;
        }
        case 3:
        {
            // Only msg_id from the path filters this update; the caller's selection and
            // selectionArgs are not applied.
            String where = "msg_id=" + (String)uri.getPathSegments().get(2);
            if (!(db instanceof SQLiteDatabase))
            {
                count = db.update("msg_ext", values, where, null);
                if (count > 0) {
                    notifyUriChange(uri);
                }
                return count;
            }
            count = SQLiteInstrumentation.update(db, "msg_ext", values, where, null);
            if (count > 0) {
                notifyUriChange(uri);
            }
            return count;
        }
        case 4:
        {
            // Quoted with sqlEscapeString for the same reason as in delete, since the global id is
            // free text.
            String where = "global_id=" + DatabaseUtils.sqlEscapeString((String)uri.getPathSegments().get(2));
            if (!(db instanceof SQLiteDatabase))
            {
                count = db.update("msg_ext", values, where, null);
                if (count > 0) {
                    notifyUriChange(uri);
                }
                return count;
            }
            count = SQLiteInstrumentation.update(db, "msg_ext", values, where, null);
            if (count > 0) {
                notifyUriChange(uri);
            }
            return count;
        }
        case 5:
        {
            String where = "thread_id=" + (String)uri.getPathSegments().get(2) + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
            if (!(db instanceof SQLiteDatabase))
            {
                count = db.update("msg_ext", values, where, selectionArgs);
                if (count > 0) {
                    notifyUriChange(uri);
                }
                return count;
            }
            count = SQLiteInstrumentation.update(db, "msg_ext", values, where, selectionArgs);
            if (count > 0) {
                notifyUriChange(uri);
            }
            return count;
        }
        case 11:
            if (!(db instanceof SQLiteDatabase))
            {
                count = db.update("rcs_groups", values, selection, null);
                if (count > 0) {
                    notifyUriChange(uri);
                }
                return count;
            }
            count = SQLiteInstrumentation.update(db, "rcs_groups", values, selection, null);
            if (count > 0) {
                notifyUriChange(uri);
            }
            return count;
        case 12:
        {
            // Updates one group row by _id from segment 1, with no extra selection applied.
            String where = "_id=" + (String)uri.getPathSegments().get(1);
            if (!(db instanceof SQLiteDatabase))
            {
                count = db.update("rcs_groups", values, where, null);
                if (count > 0) {
                    notifyUriChange(uri);
                }
                return count;
            }
            count = SQLiteInstrumentation.update(db, "rcs_groups", values, where, null);
            if (count > 0) {
                notifyUriChange(uri);
            }
            return count;
        }
        case 13:
        {
            String where = "sc_group_id=" + (String)uri.getPathSegments().get(2);
            if (!(db instanceof SQLiteDatabase))
            {
                count = db.update("rcs_groups", values, where, null);
                if (count > 0) {
                    notifyUriChange(uri);
                }
                return count;
            }
            count = SQLiteInstrumentation.update(db, "rcs_groups", values, where, null);
            if (count > 0) {
                notifyUriChange(uri);
            }
            return count;
        }
        case 14:
        {
            String where = "thread_id=" + (String)uri.getPathSegments().get(2);
            if (!(db instanceof SQLiteDatabase))
            {
                count = db.update("rcs_groups", values, where, null);
                if (count > 0) {
                    notifyUriChange(uri);
                }
                return count;
            }
            count = SQLiteInstrumentation.update(db, "rcs_groups", values, where, null);
            if (count > 0) {
                notifyUriChange(uri);
            }
            return count;
        }
        case 15:
            if (!(db instanceof SQLiteDatabase))
            {
                count = db.update("rcs_group_members", values, selection, null);
                if (count > 0) {
                    notifyUriChange(uri);
                }
                return count;
            }
            count = SQLiteInstrumentation.update(db, "rcs_group_members", values, selection, null);
            if (count > 0) {
                notifyUriChange(uri);
            }
            return count;
        case 16:
        {
            String where = "_id=" + (String)uri.getPathSegments().get(1);
            if (!(db instanceof SQLiteDatabase))
            {
                count = db.update("rcs_group_members", values, where, null);
                if (count > 0) {
                    notifyUriChange(uri);
                }
                return count;
            }
            count = SQLiteInstrumentation.update(db, "rcs_group_members", values, where, null);
            if (count > 0) {
                notifyUriChange(uri);
            }
            return count;
        }
        case 17:
        {
            String where = "thread_id=" + (String)uri.getPathSegments().get(2);
            if (!(db instanceof SQLiteDatabase))
            {
                count = db.update("rcs_group_members", values, where, null);
                if (count > 0) {
                    notifyUriChange(uri);
                }
                return count;
            }
            count = SQLiteInstrumentation.update(db, "rcs_group_members", values, where, null);
            if (count > 0) {
                notifyUriChange(uri);
            }
            return count;
        }
        case 18:
            if (!(db instanceof SQLiteDatabase))
            {
                count = db.update("rcs_group_message", values, selection, null);
                if (count > 0) {
                    notifyUriChange(uri);
                }
                return count;
            }
            count = SQLiteInstrumentation.update(db, "rcs_group_message", values, selection, null);
            if (count > 0) {
                notifyUriChange(uri);
            }
            return count;
        case 19:
        {
            String where = "thread_id=" + (String)uri.getPathSegments().get(2);
            if (!(db instanceof SQLiteDatabase))
            {
                count = db.update("rcs_group_message", values, where, null);
                if (count > 0) {
                    notifyUriChange(uri);
                }
                return count;
            }
            count = SQLiteInstrumentation.update(db, "rcs_group_message", values, where, null);
            if (count > 0) {
                notifyUriChange(uri);
            }
            return count;
        }
        case 21:
            if (!(db instanceof SQLiteDatabase))
            {
                count = db.update("file_share", values, selection, null);
                if (count > 0) {
                    notifyUriChange(uri);
                }
                return count;
            }
            count = SQLiteInstrumentation.update(db, "file_share", values, selection, null);
            if (count > 0) {
                notifyUriChange(uri);
            }
            return count;
        case 22:
        {
            String where = "_id=" + (String)uri.getPathSegments().get(1);
            if (!(db instanceof SQLiteDatabase))
            {
                count = db.update("file_share", values, where, null);
                if (count > 0) {
                    notifyUriChange(uri);
                }
                return count;
            }
            count = SQLiteInstrumentation.update(db, "file_share", values, where, null);
            if (count > 0) {
                notifyUriChange(uri);
            }
            return count;
        }
        case 23:
        {
            String where = "msg_id=" + (String)uri.getPathSegments().get(2);
            if (!(db instanceof SQLiteDatabase))
            {
                count = db.update("file_share", values, where, null);
                if (count > 0) {
                    notifyUriChange(uri);
                }
                return count;
            }
            count = SQLiteInstrumentation.update(db, "file_share", values, where, null);
            if (count > 0) {
                notifyUriChange(uri);
            }
            return count;
        }
        case 24:
        {
            String where = "thread_id=" + (String)uri.getPathSegments().get(2);
            if (!(db instanceof SQLiteDatabase))
            {
                count = db.update("file_share", values, where, null);
                if (count > 0) {
                    notifyUriChange(uri);
                }
                return count;
            }
            count = SQLiteInstrumentation.update(db, "file_share", values, where, null);
            if (count > 0) {
                notifyUriChange(uri);
            }
            return count;
        }
        case 25:
            if (!(db instanceof SQLiteDatabase))
            {
                count = db.update("single_chat_conversation", values, selection, null);
                if (count > 0) {
                    notifyUriChange(uri);
                }
                return count;
            }
            count = SQLiteInstrumentation.update(db, "single_chat_conversation", values, selection, null);
            if (count > 0) {
                notifyUriChange(uri);
            }
            return count;
        case 26:
        {
            String where = "_id=" + (String)uri.getPathSegments().get(1);
            if (!(db instanceof SQLiteDatabase))
            {
                count = db.update("single_chat_conversation", values, where, null);
                if (count > 0) {
                    notifyUriChange(uri);
                }
                return count;
            }
            count = SQLiteInstrumentation.update(db, "single_chat_conversation", values, where, null);
            if (count > 0) {
                notifyUriChange(uri);
            }
            return count;
        }
        case 27:
        {
            String where = "thread_id=" + (String)uri.getPathSegments().get(2);
            if (!(db instanceof SQLiteDatabase))
            {
                count = db.update("single_chat_conversation", values, where, null);
                if (count > 0) {
                    notifyUriChange(uri);
                }
                return count;
            }
            count = SQLiteInstrumentation.update(db, "single_chat_conversation", values, where, null);
            if (count > 0) {
                notifyUriChange(uri);
            }
            return count;
        }
        case 28:
            if (!(db instanceof SQLiteDatabase))
            {
                count = db.update("Favorite_message", values, selection, null);
                if (count > 0) {
                    notifyUriChange(uri);
                }
                return count;
            }
            count = SQLiteInstrumentation.update(db, "Favorite_message", values, selection, null);
            if (count > 0) {
                notifyUriChange(uri);
            }
            return count;
        // Temp-table updates return the count directly, without notifying observers.
        case 29:
            if (!(db instanceof SQLiteDatabase)) {
                return db.update("sms_temp", values, selection, null);
            }
            return SQLiteInstrumentation.update(db, "sms_temp", values, selection, null);
        case 30:
            if (!(db instanceof SQLiteDatabase)) {
                return db.update("msg_ext_temp", values, selection, null);
            }
            return SQLiteInstrumentation.update(db, "msg_ext_temp", values, selection, null);
        case 31:
            if (!(db instanceof SQLiteDatabase)) {
                return db.update("single_chat_conversation_temp", values, selection, null);
            }
            return SQLiteInstrumentation.update(db, "single_chat_conversation_temp", values, selection, null);
        case 32:
            if (!(db instanceof SQLiteDatabase)) {
                return db.update("rcs_group_message_temp", values, selection, null);
            }
            return SQLiteInstrumentation.update(db, "rcs_group_message_temp", values, selection, null);
        case 33:
            if (!(db instanceof SQLiteDatabase)) {
                return db.update("rcs_groups_temp", values, selection, null);
            }
            return SQLiteInstrumentation.update(db, "rcs_groups_temp", values, selection, null);
        case 34:
            if (!(db instanceof SQLiteDatabase)) {
                return db.update("rcs_group_members_temp", values, selection, null);
            }
            return SQLiteInstrumentation.update(db, "rcs_group_members_temp", values, selection, null);
        case 35:
            if (!(db instanceof SQLiteDatabase)) {
                return db.update("file_share_temp", values, selection, null);
            }
            return SQLiteInstrumentation.update(db, "file_share_temp", values, selection, null);
        case 38:
            if (!(db instanceof SQLiteDatabase)) {
                return db.update("Favorite_message_temp", values, selection, null);
            }
            return SQLiteInstrumentation.update(db, "Favorite_message_temp", values, selection, null);
        // Code 36 addresses one single_chat_conversation_temp row by the id in segment 1, e.g.
        // single_chat_temp/4 gives _id=4.
        case 36:
        {
            String where = "_id=" + (String)uri.getPathSegments().get(1);
            if (!(db instanceof SQLiteDatabase)) {
                return db.update("single_chat_conversation_temp", values, where, null);
            }
            return SQLiteInstrumentation.update(db, "single_chat_conversation_temp", values, where, null);
        }
        // Code 37 has no body, so it leaves the switch and runs the rcs_groups_temp update that
        // follows.
        case 37:
        }
        // Every other case returns or throws, so only code 37 reaches here; chatgroup_temp/9
        // updates the rcs_groups_temp row with _id=9 and sends no notification.
        String where = "_id=" + (String)uri.getPathSegments().get(1);
        if (!(db instanceof SQLiteDatabase)) {
            return db.update("rcs_groups_temp", values, where, null);
        }
        return SQLiteInstrumentation.update(db, "rcs_groups_temp", values, where, null);
    }

    /**
     * Sends three notifications, for the changed URI, this provider's root URI and
     * JoynMessageProvider's root URI, so listeners on any of them learn of the change; the null
     * observer argument means no observer is excluded.
     */
    private void notifyUriChange(Uri uri) {
        ContentResolver resolver = getContext().getContentResolver();
        resolver.notifyChange(uri, null);
        resolver.notifyChange(contentUri, null);
        resolver.notifyChange(JoynMessageProvider.contentUri, null);
        LogApi.i("MessageProvider", "notifyChange");
    }

    /**
     * Runs caller-supplied SQL on the readable database and returns its cursor; an empty or null
     * statement returns null, which query passes straight back. Example: selection SELECT count(*)
     * FROM msg_ext WHERE thread_id=? with args [3] counts one thread's extension rows.
     */
    private Cursor rawQuery(String sql, String[] selectionArgs) {
        Cursor cursor = null;
        if (TextUtils.isEmpty(sql)) {
            return cursor;
        }
        LogApi.i("MessageProvider", "rawQuery sql : "+sql);
        // Readable is enough because this path is only reached from query.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        if (!(db instanceof SQLiteDatabase)) {
            cursor = db.rawQuery(sql, selectionArgs);
        } else {
            cursor = SQLiteInstrumentation.rawQuery(db, sql, selectionArgs);
        }


        return cursor;
    }
}
