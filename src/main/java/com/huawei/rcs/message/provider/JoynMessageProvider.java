/*
 * Serves one-to-one chat messages, threads, file transfers, group conversations, group messages
 * and group members from one SQLite database through the ContentProvider interface. setAuthority
 * builds the static UriMatcher for an authority. Every other entry point maps the request URI to
 * one of the matcher's integer codes, then switches on that code to choose the table, any join,
 * and a row filter taken from the path. Chat rows live in sms joined to msg_ext, or in msg_ext
 * alone when SmsTable.isMsgExtOnly() is true, so chat reads, writes and deletes act on both tables
 * in a fixed order. Writes are gated by writeEnabled; each write that completes notifies both the
 * touched URI and the authority root. The matcher, authority, root URI and database helper are
 * static, so every instance in the process shares them.
 */
package com.huawei.rcs.message.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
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
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.message.FileTransferTable;
import com.huawei.rcs.message.MessageConsts;
import com.huawei.rcs.message.SmsTable;
import com.huawei.rcs.system.SysApi;
import com.huawei.sci.SciIm;

import java.util.HashMap;

public class JoynMessageProvider extends ContentProvider {
    /**
     * Created only inside setAuthority and null until then, so setAuthority must run before
     * getType, query, insert, update or delete. Codes 1 to 6 cover chat messages and threads, 11
     * to 21 cover group data, and 22 to 27 cover file transfers; every switch below dispatches on
     * these values.
     */
    private static UriMatcher uriMatcher;
    /**
     * Static, and assigned by both onCreate and setDatabaseHelper, so whichever runs last decides
     * which database every instance reads and writes.
     */
    private static SQLiteOpenHelper dbHelper;
    // insert, update and delete are rejected while this is false
    private boolean writeEnabled = false;
    /**
     * Default authority. setAuthority replaces it together with contentUri and the matcher, which
     * keeps all three consistent.
     */
    private static String authority = "org.gsma.joyn.chat";
    /**
     * Root URI of the current authority. notifyChange signals it after every completed write, so
     * observers of the root hear about changes made under any path.
     */
    static Uri contentUri = Uri.parse("content://" + authority);

    /**
     * Maps the column names callers request in chat queries onto qualified sms or msg_ext
     * expressions. It is filled in the static block at the end of the class and applied only when
     * sms is joined.
     */
    private static final HashMap<String, String> smsProjectionMap;

    /**
     * Returns the value last stored by setAuthority, or the default authority if setAuthority has
     * not run.
     */
    public static String getAuthority() {
        return authority;
    }

    public static void setAuthority(String auth) {
        LogApi.d("JoynMessageProvider", "setAuth auth = " + auth);
        authority = auth;
        contentUri = Uri.parse("content://" + authority);

        // A new matcher is created on each call rather than extended, so URIs under a previous
        // authority stop matching once the authority changes.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // Chat messages: the whole collection (1), one message by id (2), all messages of one
        // thread id (3), and all messages for one address given as free text (4).
        uriMatcher.addURI(authority, "chat", 1);
        uriMatcher.addURI(authority, "chat/#", 2);
        uriMatcher.addURI(authority, "conversation_message/#", 3);
        uriMatcher.addURI(authority, "contact_message/*", 4);

        // Conversation threads, either as a list or as one thread by id.
        uriMatcher.addURI(authority, "thread", 5);
        uriMatcher.addURI(authority, "thread/#", 6);

        // File transfers. The message id and conversation id forms filter on chat_type 1, and the
        // group forms filter on chat_type 2.
        uriMatcher.addURI(authority, "file", 22);
        uriMatcher.addURI(authority, "file/#", 23);
        uriMatcher.addURI(authority, "file_message_id/#", 24);
        uriMatcher.addURI(authority, "file_conversation_id/#", 25);
        uriMatcher.addURI(authority, "file_group_message_id/#", 26);
        uriMatcher.addURI(authority, "file_group_conversation_id/#", 27);

        // Group conversations are reached by thread id (13) or by global group id text (12); group
        // messages and group members follow the same list, id and thread id layout.
        uriMatcher.addURI(authority, "group_conversation", 11);
        uriMatcher.addURI(authority, "group_conversation/#", 13);
        uriMatcher.addURI(authority, "conversation_group_id/*", 12);
        uriMatcher.addURI(authority, "group_all_message", 19);
        uriMatcher.addURI(authority, "group_all_message/#", 20);
        uriMatcher.addURI(authority, "group_conversation_message/#", 21);
        uriMatcher.addURI(authority, "group_all_member", 15);
        uriMatcher.addURI(authority, "group_all_member/#", 16);
        uriMatcher.addURI(authority, "group_conversation_member/#", 18);
    }

    /**
     * Builds the extra WHERE text for contact_message queries, or returns null for a null or empty
     * address so the caller adds no filter. Both branches quote the value with
     * DatabaseUtils.sqlEscapeString, which wraps it in single quotes and doubles any quote inside.
     * Both branches also drop rows whose thread has type 1 in the threads table.
     */
    protected static String getWhereByAddress(String address) {
        String where = null;
        if (!TextUtils.isEmpty(address)) {
            // An address at least as long as the comparison length is matched by suffix: the text
            // from getOnlyUri gets a leading %, so LIKE accepts any stored address that ends with
            // it. A shorter address must equal sms.address exactly.
            if (address.length() >= SysApi.PhoneUtils.getMaxUriLenForCmp()) {
                where = "sms.address LIKE " + DatabaseUtils.sqlEscapeString("%" + SysApi.PhoneUtils.getOnlyUri(address))
                        + " and sms.thread_id not in (select _id from threads where type = 1)";
            } else {
                where = "sms.address = " + DatabaseUtils.sqlEscapeString(address)
                        + " and sms.thread_id not in (select _id from threads where type = 1)";
            }
            LogApi.d("JoynMessageProvider", "getWhereByAddress where = " + where);
        }
        return where;
    }

    /**
     * set the database helper
     * @param dbHelper
     */
    public static void setDatabaseHelper(SQLiteOpenHelper dbHelper) {
        // Replaces the helper for all instances. onCreate also assigns a helper, so a value set
        // before onCreate runs is overwritten.
        JoynMessageProvider.dbHelper = dbHelper;
    }

    @Override
    public boolean onCreate() {
        // Opens the helper for the hw_rcs.db file using the provider's context. Returning true
        // reports a successful start, but the matcher still depends on a separate setAuthority
        // call.
        dbHelper = RcsProviderHelper.getInstance(this.getContext(), "hw_rcs.db");
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Collection URIs report the dir MIME type and single-row URIs report the item type. The
        // global group id form (12) counts as a single item. Codes without a case throw
        // IllegalArgumentException.
        String type;
        switch (uriMatcher.match(uri)) {
        case 1:
            type = "vnd.android.cursor.dir/com.huawei.rcs.messaging";
            break;
        case 2:
            type = "vnd.android.cursor.item/com.huawei.rcs.messaging";
            break;
        case 4:
            type = "vnd.android.cursor.dir/com.huawei.rcs.messaging";
            break;
        case 3:
            type = "vnd.android.cursor.dir/com.huawei.rcs.messaging";
            break;
        case 22:
            type = "vnd.android.cursor.dir/com.huawei.rcs.messaging";
            break;
        case 23:
            type = "vnd.android.cursor.item/com.huawei.rcs.messaging";
            break;
        case 25:
            type = "vnd.android.cursor.dir/com.huawei.rcs.messaging";
            break;
        case 24:
            type = "vnd.android.cursor.item/com.huawei.rcs.messaging";
            break;
        case 27:
            type = "vnd.android.cursor.dir/com.huawei.rcs.messaging";
            break;
        case 26:
            type = "vnd.android.cursor.item/com.huawei.rcs.messaging";
            break;
        case 5:
            type = "vnd.android.cursor.dir/com.huawei.rcs.messaging";
            break;
        case 6:
            type = "vnd.android.cursor.item/com.huawei.rcs.messaging";
            break;
        case 11:
            type = "vnd.android.cursor.dir/com.huawei.rcs.messaging";
            break;
        case 13:
            type = "vnd.android.cursor.item/com.huawei.rcs.messaging";
            break;
        case 12:
            type = "vnd.android.cursor.item/com.huawei.rcs.messaging";
            break;
        case 19:
            type = "vnd.android.cursor.dir/com.huawei.rcs.messaging";
            break;
        case 20:
            type = "vnd.android.cursor.item/com.huawei.rcs.messaging";
            break;
        case 21:
            type = "vnd.android.cursor.dir/com.huawei.rcs.messaging";
            break;
        case 15:
            type = "vnd.android.cursor.dir/com.huawei.rcs.messaging";
            break;
        case 16:
            type = "vnd.android.cursor.item/com.huawei.rcs.messaging";
            break;
        case 18:
            type = "vnd.android.cursor.dir/com.huawei.rcs.messaging";
            break;
        case 17:
            type = "vnd.android.cursor.item/com.huawei.rcs.messaging";
            break;
        default:
            throw new IllegalArgumentException("Unsupported URI " + uri);
        }

        return type;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A fresh builder per call holds the table expression, the optional projection map and the
        // fixed WHERE text chosen by the URI. SQLiteQueryBuilder later combines that fixed text
        // with the caller's selection using AND.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String table;
        int match = uriMatcher.match(uri);
        LogApi.i("JoynMessageProvider", "query match = " + match);
        switch (match) {
        case 1:
            // In msg_ext-only mode no projection map is set, so the caller's column names reach
            // msg_ext unchanged. In the joined form both tables share names such as _id and
            // thread_id, so smsProjectionMap rewrites each requested column to one side; for
            // example, read becomes msg_ext.read AS read.
            if (SmsTable.isMsgExtOnly()) {
                table = "msg_ext";
            } else {
                table = "sms" + " INNER JOIN " + "msg_ext" + " ON "
                        + "msg_ext" + "." + "msg_id"
                        + " = " + "sms" + "." + "_id";
                qb.setProjectionMap(smsProjectionMap);
            }
            LogApi.i("JoynMessageProvider", "table = " + table);
            qb.setTables(table);
            break;
        case 5:
            // The join pairs each thread with the canonical_addresses row whose _id equals
            // threads.recipient_ids. threadProjectionMap then exposes that address as chat_uri and
            // qualifies _id and date to the threads table.
            qb.setProjectionMap(threadProjectionMap);
            table = "threads INNER JOIN canonical_addresses ON canonical_addresses._id = threads.recipient_ids";
            qb.setTables(table);
            LogApi.i("JoynMessageProvider", "table = " + table);
            break;
        case 6:
            qb.setProjectionMap(threadProjectionMap);
            table = "threads INNER JOIN canonical_addresses ON canonical_addresses._id = threads.recipient_ids";
            qb.setTables(table);
            // Path segment 1 is the id after thread/, so thread/7 adds threads._id=7. It is
            // appended as text; the # pattern has already restricted it to digits.
            qb.appendWhere("threads._id=");
            qb.appendWhere(uri.getPathSegments().get(1));
            LogApi.i("JoynMessageProvider", "table = " + table);
            break;
        case 2:
            if (SmsTable.isMsgExtOnly()) {
                table = "msg_ext";
            } else {
                table = "sms" + " INNER JOIN " + "msg_ext" + " ON "
                        + "msg_ext" + "." + "msg_id"
                        + " = " + "sms" + "." + "_id";
                qb.setProjectionMap(smsProjectionMap);
            }
            LogApi.i("JoynMessageProvider", "table = " + table);
            qb.setTables(table);
            // Filters on msg_ext.msg_id, which equals sms._id in the joined form. The same id
            // therefore selects the same message whether or not sms is joined; for example,
            // chat/42 yields msg_ext.msg_id=42.
            qb.appendWhere("msg_ext" + "." + "msg_id" + "=");
            qb.appendWhere(uri.getPathSegments().get(1));
            break;
        case 22:
            // The bare file URI applies no fixed filter, so only the caller's selection limits the
            // rows.
            qb.setTables("file_share");
            break;
        case 23:
            qb.setTables("file_share");
            qb.appendWhere("_id=");
            qb.appendWhere(uri.getPathSegments().get(1));
            break;
        case 24:
            qb.setTables("file_share");
            qb.appendWhere("msg_id=");
            qb.appendWhere(uri.getPathSegments().get(1));
            // The message id form also pins chat_type to 1. For example, file_message_id/5 yields
            // msg_id=5 AND chat_type=1; the group forms 26 and 27 build the same text with 2.
            qb.appendWhere(" AND ");
            qb.appendWhere("chat_type=");
            qb.appendWhere(String.valueOf(1));
            LogApi.i("JoynMessageProvider", "AND = " + "file_share");
            break;
        case 25:
            qb.setTables("file_share");
            qb.appendWhere("thread_id=");
            qb.appendWhere(uri.getPathSegments().get(1));
            qb.appendWhere(" AND ");
            qb.appendWhere("chat_type=");
            qb.appendWhere(String.valueOf(1));
            break;
        case 27:
            qb.setTables("file_share");
            qb.appendWhere("thread_id=");
            qb.appendWhere(uri.getPathSegments().get(1));
            qb.appendWhere(" AND ");
            qb.appendWhere("chat_type=");
            qb.appendWhere(String.valueOf(2));
            break;
        case 26:
            qb.setTables("file_share");
            qb.appendWhere("msg_id=");
            qb.appendWhere(uri.getPathSegments().get(1));
            qb.appendWhere(" AND ");
            qb.appendWhere("chat_type=");
            qb.appendWhere(String.valueOf(2));
            break;
        case 3:
            if (SmsTable.isMsgExtOnly()) {
                table = "msg_ext";
            } else {
                table = "sms" + " INNER JOIN " + "msg_ext" + " ON "
                        + "msg_ext" + "." + "msg_id"
                        + " = " + "sms" + "." + "_id";
                qb.setProjectionMap(smsProjectionMap);
            }
            qb.setTables(table);
            // The thread filter uses msg_ext.thread_id, so it works in both table modes;
            // conversation_message/9 yields msg_ext.thread_id=9.
            qb.appendWhere("msg_ext" + "." + "thread_id" + "=");
            qb.appendWhere(uri.getPathSegments().get(1));
            break;
        case 4:
            if (SmsTable.isMsgExtOnly()) {
                table = "msg_ext";
            } else {
                table = "sms" + " INNER JOIN " + "msg_ext" + " ON "
                        + "msg_ext" + "." + "msg_id"
                        + " = " + "sms" + "." + "_id";
                qb.setProjectionMap(smsProjectionMap);
            }
            qb.setTables(table);
            // The * pattern admits any text, so the address goes through getWhereByAddress, which
            // escapes it. When that helper returns null, no address filter is added and only the
            // caller's selection applies.
            String where = getWhereByAddress(uri.getPathSegments().get(1));
            LogApi.i("JoynMessageProvider", "table = " + table + " where = " + where);
            if (null != where) {
                qb.appendWhere(where);
            }
            break;
        case 11:
            qb.setTables("rcs_groups");
            break;
        case 13:
            qb.setTables("rcs_groups");
            qb.appendWhere("thread_id=");
            qb.appendWhere(uri.getPathSegments().get(1));
            break;
        case 12:
            qb.setTables("rcs_groups");
            qb.appendWhere("global_group_id=");
            // global_group_id is matched as text, so appendWhereEscapeString quotes and escapes
            // the segment. For example, ab'c becomes 'ab''c'.
            qb.appendWhereEscapeString(uri.getPathSegments().get(1));
            break;
        case 19:
            qb.setTables("rcs_group_message");
            break;
        case 20:
            qb.setTables("rcs_group_message");
            qb.appendWhere("_id=");
            qb.appendWhere(uri.getPathSegments().get(1));
            break;
        case 21:
            qb.setTables("rcs_group_message");
            qb.appendWhere("thread_id=");
            qb.appendWhere(uri.getPathSegments().get(1));
            break;
        case 15:
            qb.setTables("rcs_group_members");
            break;
        case 16:
            qb.setTables("rcs_group_members");
            qb.appendWhere("_id=");
            qb.appendWhere(uri.getPathSegments().get(1));
            break;
        case 17:
            qb.setTables("rcs_group_members");
            qb.appendWhere("rcs_id=");
            qb.appendWhere("'" + uri.getPathSegments().get(1) + "'");
            break;
        case 18:
            qb.setTables("rcs_group_members");
            qb.appendWhere("thread_id=");
            qb.appendWhere(uri.getPathSegments().get(1));
            break;
        default:
            // An unmatched URI throws IllegalArgumentException before any database handle is
            // requested.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // No GROUP BY or HAVING is used. The caller's projection passes through any map set above,
        // and the caller's selection and selectionArgs are joined to the fixed filter.
        Cursor cursor = qb.query(
                dbHelper.getReadableDatabase(),
                projection, selection, selectionArgs, null, null, sortOrder);
        if (cursor != null) {
            // Registers the request URI on the cursor, so that notifyChange calls from the write
            // methods tell observing cursors their data changed.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Holds the rows changed by the last table written. For chat URIs that is the msg_ext
        // count, because the msg_ext update overwrites the sms count.
        int count = 0;
        if (!writeEnabled) {
            LogApi.i("JoynMessageProvider", "not support update uri = " + uri);
        } else {

            SQLiteDatabase rcsDb = dbHelper.getWritableDatabase();

            Integer smsCount = 0;
            ContentValues msgExtValues = null;
            String msgExtTable = "msg_ext";
            LogApi.i("JoynMessageProvider", "update uri = " + uri);
            switch (uriMatcher.match(uri)) {
            // The caller's selection is applied unchanged to sms and then to msg_ext, so it must
            // name columns both tables have. selectionArgs are not passed on, so the selection has
            // to carry its values inline.
            case 1:
                if (!SmsTable.isMsgExtOnly()) {
                    if (!(rcsDb instanceof SQLiteDatabase)) {
                        count = rcsDb.update("sms", values, selection, null);
                    } else {
                        count = SQLiteInstrumentation.update(rcsDb, "sms", values, selection, null);
                    }
                    LogApi.i("JoynMessageProvider", "CHAT update sms count = " + count);
                }

                // Only read, address, thread_id and im_type carry over to msg_ext, and im_type is
                // stored in the msg_ext type column. read is always copied. address and im_type
                // are copied only when non-empty, and thread_id only when above 0, so 0 or a
                // negative value leaves the stored thread untouched.
                msgExtValues = new ContentValues(7);
                msgExtValues.put("read", (Integer) values.get("read"));
                String address = (String) values.get("address");
                if (!TextUtils.isEmpty(address)) {
                    msgExtValues.put("address", address);
                }
                Integer threadId = (Integer) values.get("thread_id");
                if (threadId > 0) {
                    msgExtValues.put("thread_id", threadId);
                }
                String imType = (String) values.get("im_type");
                if (!TextUtils.isEmpty(imType)) {
                    msgExtValues.put("type", imType);
                }
                // msg_ext is written after sms, with the same selection text and the reduced value
                // set built just above.
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    count = rcsDb.update(msgExtTable, msgExtValues, selection, null);
                } else {
                    count = SQLiteInstrumentation.update(rcsDb, msgExtTable, msgExtValues, selection, null);
                }
                LogApi.i("JoynMessageProvider", "CHAT update sms ext count = " + count);

                break;
            case 2:
                if (!SmsTable.isMsgExtOnly()) {
                    // The id from the URI replaces any caller selection. sms is matched on _id and
                    // msg_ext on msg_id, the column that links a msg_ext row to its sms row, so
                    // chat/42 updates message 42 in both tables.
                    selection = "_id=" + uri.getPathSegments().get(1);
                    if (!(rcsDb instanceof SQLiteDatabase)) {
                        count = rcsDb.update("sms", values, selection, null);
                    } else {
                        count = SQLiteInstrumentation.update(rcsDb, "sms", values, selection, null);
                    }
                    LogApi.i("JoynMessageProvider", "CHAT_MSG_ID update sms count = " + count);
                }
                msgExtValues = new ContentValues(7);
                msgExtValues.put("read", (Integer) values.get("read"));
                address = (String) values.get("address");
                if (!TextUtils.isEmpty(address)) {
                    msgExtValues.put("address", address);
                }
                threadId = (Integer) values.get("thread_id");
                if (threadId > 0) {
                    msgExtValues.put("thread_id", threadId);
                }
                imType = (String) values.get("im_type");
                if (!TextUtils.isEmpty(imType)) {
                    msgExtValues.put("type", imType);
                }
                // msg_ext is matched on msg_id rather than its own _id, for the same linkage
                // reason as in query.
                selection = "msg_id=" + uri.getPathSegments().get(1);
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    count = rcsDb.update(msgExtTable, msgExtValues, selection, null);
                } else {
                    count = SQLiteInstrumentation.update(rcsDb, msgExtTable, msgExtValues, selection, null);
                }
                LogApi.i("JoynMessageProvider", "CHAT_MSG_ID update sms ext count = " + count);

                break;
            case 3:
                if (!SmsTable.isMsgExtOnly()) {
                    // A thread URI updates every message of that thread; both tables are matched
                    // on thread_id from the path, and the caller's selection is dropped.
                    selection = "thread_id=" + uri.getPathSegments().get(1);
                    if (!(rcsDb instanceof SQLiteDatabase)) {
                        count = rcsDb.update("sms", values, selection, null);
                    } else {
                        count = SQLiteInstrumentation.update(rcsDb, "sms", values, selection, null);
                    }
                    LogApi.i("JoynMessageProvider", "CHAT_THREAD_ID update sms count = " + count);
                }

                msgExtValues = new ContentValues(7);
                msgExtValues.put("read", (Integer) values.get("read"));

                address = (String) values.get("address");
                if (!TextUtils.isEmpty(address)) {
                    msgExtValues.put("address", address);
                }
                threadId = (Integer) values.get("thread_id");
                if (threadId > 0) {
                    msgExtValues.put("thread_id", threadId);
                }
                imType = (String) values.get("im_type");
                if (!TextUtils.isEmpty(imType)) {
                    msgExtValues.put("type", imType);
                }
                selection = "thread_id=" + uri.getPathSegments().get(1);
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    count = rcsDb.update(msgExtTable, msgExtValues, selection, null);
                } else {
                    count = SQLiteInstrumentation.update(rcsDb, msgExtTable, msgExtValues, selection, null);
                }
                LogApi.i("JoynMessageProvider", "CHAT_THREAD_ID update sms ext count = " + count);

                break;
            case 22:
                // The bare collection URIs keep the caller's selection, while every id form below
                // replaces it with a filter built from the path.
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    count = rcsDb.update("file_share", values, selection, null);
                } else {
                    count = SQLiteInstrumentation.update(rcsDb, "file_share", values, selection, null);
                }
                break;
            case 23:
                selection = "_id=" + uri.getPathSegments().get(1);
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    count = rcsDb.update("file_share", values, selection, null);
                } else {
                    count = SQLiteInstrumentation.update(rcsDb, "file_share", values, selection, null);
                }
                break;
            case 24:
                // Limits the update to one-to-one transfers of that message; file_message_id/5
                // becomes msg_id=5 and chat_type=1.
                selection = "msg_id=" + uri.getPathSegments().get(1) + " and chat_type=1";
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    count = rcsDb.update("file_share", values, selection, null);
                } else {
                    count = SQLiteInstrumentation.update(rcsDb, "file_share", values, selection, null);
                }
                break;
            case 25:
                // Same shape as the message id form but keyed on the conversation, e.g.
                // file_conversation_id/3 becomes thread_id=3 and chat_type=1.
                selection = "thread_id=" + uri.getPathSegments().get(1) + " and chat_type=1";
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    count = rcsDb.update("file_share", values, selection, null);
                } else {
                    count = SQLiteInstrumentation.update(rcsDb, "file_share", values, selection, null);
                }
                break;
            case 11:
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    count = rcsDb.update("rcs_groups", values, selection, null);
                } else {
                    count = SQLiteInstrumentation.update(rcsDb, "rcs_groups", values, selection, null);
                }
                break;
            case 13:
                // Group rows are matched by their thread_id from the path, replacing any caller
                // selection.
                selection = "thread_id=" + uri.getPathSegments().get(1);
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    count = rcsDb.update("rcs_groups", values, selection, null);
                } else {
                    count = SQLiteInstrumentation.update(rcsDb, "rcs_groups", values, selection, null);
                }
                break;
            case 12:
                selection = "global_group_id=" + uri.getPathSegments().get(1);
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    count = rcsDb.update("rcs_groups", values, selection, null);
                } else {
                    count = SQLiteInstrumentation.update(rcsDb, "rcs_groups", values, selection, null);
                }
                break;
            case 19:
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    count = rcsDb.update("rcs_group_message", values, selection, null);
                } else {
                    count = SQLiteInstrumentation.update(rcsDb, "rcs_group_message", values, selection, null);
                }
                break;
            case 20:
                // One group message by its row id; the caller's selection is discarded here as in
                // the other id forms.
                selection = "_id=" + uri.getPathSegments().get(1);
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    count = rcsDb.update("rcs_group_message", values, selection, null);
                } else {
                    count = SQLiteInstrumentation.update(rcsDb, "rcs_group_message", values, selection, null);
                }
                break;
            case 21:
                selection = "thread_id=" + uri.getPathSegments().get(1);
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    count = rcsDb.update("rcs_group_message", values, selection, null);
                } else {
                    count = SQLiteInstrumentation.update(rcsDb, "rcs_group_message", values, selection, null);
                }
                break;
            case 15:
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    count = rcsDb.update("rcs_group_members", values, selection, null);
                } else {
                    count = SQLiteInstrumentation.update(rcsDb, "rcs_group_members", values, selection, null);
                }
                break;
            case 16:
                // One group member by row id, with the caller's selection replaced.
                selection = "_id=" + uri.getPathSegments().get(1);
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    count = rcsDb.update("rcs_group_members", values, selection, null);
                } else {
                    count = SQLiteInstrumentation.update(rcsDb, "rcs_group_members", values, selection, null);
                }
                break;
            case 17:
                selection = "rcs_id=" + uri.getPathSegments().get(1);
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    count = rcsDb.update("rcs_group_members", values, selection, null);
                } else {
                    count = SQLiteInstrumentation.update(rcsDb, "rcs_group_members", values, selection, null);
                }
                break;
            case 18:
                // All members of one group conversation, matched on thread_id from the path.
                selection = "thread_id=" + uri.getPathSegments().get(1);
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    count = rcsDb.update("rcs_group_members", values, selection, null);
                } else {
                    count = SQLiteInstrumentation.update(rcsDb, "rcs_group_members", values, selection, null);
                }
                break;

            default:
                // Codes without an update case throw UnsupportedOperationException, and the
                // exception skips the notification below.
                throw new UnsupportedOperationException("Cannot update URI " + uri);
            }
            // Reached only when a case completed, so observers are told only about writes that
            // ran.
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        Uri resultUri = null;
        if (!writeEnabled) {
            LogApi.i("JoynMessageProvider", "not support insert uri = " + uri);
        } else {
            SQLiteDatabase rcsDb = dbHelper.getWritableDatabase();
            Uri uri2 = null;
            ContentValues msgExtValues;
            String msgExtTable = "msg_ext";
            // Holds the value written to sms.type for new chat rows; it is set to 2 just before
            // the sms insert.
            int code = 1;
            long id = 0;
            LogApi.i("JoynMessageProvider", "insert uri = " + uri);
            switch (uriMatcher.match(uri)) {
            // Every chat URI inserts one new message, and any id or thread id in the path is
            // ignored. The sms insert must come first, because its new row id becomes msg_id, the
            // link that the msg_ext row and the joined queries rely on.
            case 1:
            case 2:
            case 3:
                if (!SmsTable.isMsgExtOnly()) {
                    code = 2;
                    // type and, below, msg_id are put into the caller's own ContentValues object,
                    // so the caller sees both keys after the call returns.
                    initialValues.put("type", code);
                    if (!(rcsDb instanceof SQLiteDatabase)) {
                        id = rcsDb.insert("sms", null, initialValues);
                    } else {
                        id = SQLiteInstrumentation.insert(rcsDb, "sms", null, initialValues);
                    }
                    uri2 = ContentUris.withAppendedId(MessageConsts.ChatContentUri.ALL_MESSAGE, id);
                    // Storing the new sms id back into initialValues lets the msg_ext step read
                    // msg_id the same way in both modes. In msg_ext-only mode the caller must
                    // supply msg_id.
                    initialValues.put("msg_id", id);
                    LogApi.i("JoynMessageProvider", "insert sms uri = " + uri2 + " msg_rowId = " + id);
                }
                msgExtValues = new ContentValues(7);
                // The msg_ext row always gets msg_id and a freshly generated global message id
                // from SciIm. address, thread_id and im_type (stored as type) follow the same
                // non-empty and above-zero rules as in update.
                msgExtValues.put("msg_id", initialValues.getAsLong("msg_id"));
                msgExtValues.put("global_id", SciIm.imGenerateGlobalMsgId());
                String address = (String) initialValues.get("address");
                if (!TextUtils.isEmpty(address)) {
                    msgExtValues.put("address", address);
                }
                Integer threadId = (Integer) initialValues.get("thread_id");
                if (threadId > 0) {
                    msgExtValues.put("thread_id", threadId);
                }
                String imType = (String) initialValues.get("im_type");
                if (!TextUtils.isEmpty(imType)) {
                    msgExtValues.put("type", imType);
                }
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    rcsDb.insert(msgExtTable, null, msgExtValues);
                } else {
                    SQLiteInstrumentation.insert(rcsDb, msgExtTable, null, msgExtValues);
                }
                // The returned URI is the chat message URI with the sms row id appended.
                resultUri = ContentUris.withAppendedId(MessageConsts.ChatContentUri.ALL_MESSAGE, id);
                break;
            case 22:
            case 23:
            case 25:
            case 24:
                // Every file URI inserts one file_share row with the caller's values as given,
                // chat_type included; any id in the path is not used.
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    id = rcsDb.insert("file_share", null, initialValues);
                } else {
                    id = SQLiteInstrumentation.insert(rcsDb, "file_share", null, initialValues);
                }
                // The result is built on FileTransferTable.CONTENT_URI, not on the request URI, so
                // callers receive a file URI with the new row id.
                resultUri = ContentUris.withAppendedId(FileTransferTable.CONTENT_URI, id);
                break;
            case 11:
            case 13:
            case 12:
                // Group conversation URIs all insert into rcs_groups, and the new row id is
                // appended to the group conversation URI.
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    id = rcsDb.insert("rcs_groups", null, initialValues);
                } else {
                    id = SQLiteInstrumentation.insert(rcsDb, "rcs_groups", null, initialValues);
                }
                resultUri = ContentUris.withAppendedId(MessageConsts.GroupContentUri.CONVERSATION, id);
                break;
            case 19:
            case 20:
            case 21:
                // Group message URIs all insert into rcs_group_message; the thread or message id
                // in the path does not filter anything on insert.
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    id = rcsDb.insert("rcs_group_message", null, initialValues);
                } else {
                    id = SQLiteInstrumentation.insert(rcsDb, "rcs_group_message", null, initialValues);
                }
                resultUri = ContentUris.withAppendedId(MessageConsts.GroupContentUri.ALL_MESSAGE, id);
                break;
            case 15:
            case 16:
            case 17:
            case 18:
                // Member URIs all insert into rcs_group_members, and the result points at the
                // group member URI with the new row id.
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    id = rcsDb.insert("rcs_group_members", null, initialValues);
                } else {
                    id = SQLiteInstrumentation.insert(rcsDb, "rcs_group_members", null, initialValues);
                }
                resultUri = ContentUris.withAppendedId(MessageConsts.GroupContentUri.CONVERSATION_MEMBER, id);
                break;
            default:
                // Any code without an insert case throws SQLException, so no notification is sent.
                throw new SQLException("Failed to insert row into " + uri);
            }
            // Notifies the new row's URI rather than the request URI, and notifyChange also
            // signals the authority root.
            notifyChange(resultUri);
        }

        return resultUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Returns the rows removed from the last table deleted. For chat URIs that is the sms
        // count, because msg_ext is cleared first and its count is not kept.
        int count = 0;
        if (!writeEnabled) {
            LogApi.i("JoynMessageProvider", "not support delete uri = " + uri);
        } else {
            SQLiteDatabase rcsDb = dbHelper.getWritableDatabase();
            LogApi.i("JoynMessageProvider", "delete uri = " + uri);
            switch (uriMatcher.match(uri)) {
            // msg_ext rows are removed before sms rows, with the same selection and args for both.
            // The selection therefore has to name columns present in both tables.
            case 1:
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    rcsDb.delete("msg_ext", selection, selectionArgs);
                } else {
                    SQLiteInstrumentation.delete(rcsDb, "msg_ext", selection, selectionArgs);
                }
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    count = rcsDb.delete("sms", selection, selectionArgs);
                } else {
                    count = SQLiteInstrumentation.delete(rcsDb, "sms", selection, selectionArgs);
                }
                LogApi.i("JoynMessageProvider", "delete chat count = " + count);

                break;
            case 2:
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    // The path id is joined with any caller selection, e.g. chat/42 with read=1
                    // becomes _id=42 AND (read=1). The parentheses keep an OR inside the caller's
                    // text from widening the id filter.
                    rcsDb.delete("msg_ext", "_id=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                } else {
                    SQLiteInstrumentation.delete(rcsDb, "msg_ext", "_id=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                }

                if (!(rcsDb instanceof SQLiteDatabase)) {
                    count = rcsDb.delete("sms", "_id=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                } else {
                    count = SQLiteInstrumentation.delete(rcsDb, "sms", "_id=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                }
                LogApi.i("JoynMessageProvider", "delete msg id count = " + count);

                break;
            case 3:
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    // A thread delete removes every message of that thread from msg_ext and then
                    // from sms, each filtered on thread_id plus the optional caller clause.
                    rcsDb.delete("msg_ext", "thread_id=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                } else {
                    SQLiteInstrumentation.delete(rcsDb, "msg_ext", "thread_id=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                }

                if (!(rcsDb instanceof SQLiteDatabase)) {
                    count = rcsDb.delete("sms", "thread_id=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                } else {
                    count = SQLiteInstrumentation.delete(rcsDb, "sms", "thread_id=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                }
                LogApi.i("JoynMessageProvider", "delete thread id count = " + count);

                break;
            case 22:
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    // With a null selection, SQLiteDatabase.delete removes every row in the table;
                    // the other bare collection URIs below behave the same way.
                    count = rcsDb.delete("file_share", selection, selectionArgs);
                } else {
                    count = SQLiteInstrumentation.delete(rcsDb, "file_share", selection, selectionArgs);
                }
                break;
            case 23:
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    count = rcsDb.delete("file_share", "_id=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                } else {
                    count = SQLiteInstrumentation.delete(rcsDb, "file_share", "_id=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                }
                break;
            case 24:
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    // chat_type is appended after the optional caller clause. For example,
                    // file_message_id/5 with status=2 becomes msg_id=5 AND (status=2) AND
                    // chat_type=1.
                    count = rcsDb.delete("file_share", "msg_id=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "") + " AND " + "chat_type"
                            + "=" + 1, selectionArgs);
                } else {
                    count = SQLiteInstrumentation.delete(rcsDb, "file_share", "msg_id=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "") + " AND " + "chat_type"
                            + "=" + 1, selectionArgs);
                }
                break;
            case 25:
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    count = rcsDb.delete("file_share", "thread_id=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "") + " AND " + "chat_type"
                            + "=" + 1, selectionArgs);
                } else {
                    count = SQLiteInstrumentation.delete(rcsDb, "file_share", "thread_id=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "") + " AND " + "chat_type"
                            + "=" + 1, selectionArgs);
                }
                break;
            case 26:
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    // The group forms repeat the one-to-one filters with chat_type 2, so a group
                    // transfer is never removed through a one-to-one URI, and the reverse also
                    // holds.
                    count = rcsDb.delete("file_share", "msg_id=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "") + " AND " + "chat_type"
                            + "=" + 2, selectionArgs);
                } else {
                    count = SQLiteInstrumentation.delete(rcsDb, "file_share", "msg_id=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "") + " AND " + "chat_type"
                            + "=" + 2, selectionArgs);
                }
                break;
            case 27:
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    count = rcsDb.delete("file_share", "thread_id=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "") + " AND " + "chat_type"
                            + "=" + 2, selectionArgs);
                } else {
                    count = SQLiteInstrumentation.delete(rcsDb, "file_share", "thread_id=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : "") + " AND " + "chat_type"
                            + "=" + 2, selectionArgs);
                }
                break;
            case 11:
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    count = rcsDb.delete("rcs_groups", selection, selectionArgs);
                } else {
                    count = SQLiteInstrumentation.delete(rcsDb, "rcs_groups", selection, selectionArgs);
                }
                break;
            case 13:
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    // Group conversation rows are removed by thread id, optionally narrowed by the
                    // caller's selection.
                    count = rcsDb.delete("rcs_groups", "thread_id=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                } else {
                    count = SQLiteInstrumentation.delete(rcsDb, "rcs_groups", "thread_id=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                }
                break;
            case 12:
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    count = rcsDb.delete("rcs_groups", "global_group_id=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                } else {
                    count = SQLiteInstrumentation.delete(rcsDb, "rcs_groups", "global_group_id=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                }
                break;
            case 19:
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    count = rcsDb.delete("rcs_group_message", selection, selectionArgs);
                } else {
                    count = SQLiteInstrumentation.delete(rcsDb, "rcs_group_message", selection, selectionArgs);
                }
                break;
            case 20:
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    // Removes one group message by row id, again with the caller's clause in
                    // parentheses.
                    count = rcsDb.delete("rcs_group_message", "_id=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                } else {
                    count = SQLiteInstrumentation.delete(rcsDb, "rcs_group_message", "_id=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                }
                break;
            case 21:
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    count = rcsDb.delete("rcs_group_message", "thread_id=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                } else {
                    count = SQLiteInstrumentation.delete(rcsDb, "rcs_group_message", "thread_id=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                }
                break;
            case 15:
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    count = rcsDb.delete("rcs_group_members", selection, selectionArgs);
                } else {
                    count = SQLiteInstrumentation.delete(rcsDb, "rcs_group_members", selection, selectionArgs);
                }
                break;
            case 16:
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    // Removes one member row by its row id, optionally narrowed by the caller's
                    // clause.
                    count = rcsDb.delete("rcs_group_members", "_id=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                } else {
                    count = SQLiteInstrumentation.delete(rcsDb, "rcs_group_members", "_id=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                }
                break;
            case 18:
                if (!(rcsDb instanceof SQLiteDatabase)) {
                    count = rcsDb.delete("rcs_group_members", "thread_id=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                } else {
                    count = SQLiteInstrumentation.delete(rcsDb, "rcs_group_members", "thread_id=" + uri.getPathSegments().get(1)
                            + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                }
                break;
            default:
                // Codes without a delete case throw SQLException before any notification or close.
                throw new SQLException("Failed to delete row " + uri);
            }
            // Observers of the request URI and of the root are notified before the handle is
            // closed.
            notifyChange(uri);

            // Closes the handle taken from getWritableDatabase at the start of this call. query,
            // insert and update ask the helper for a handle again on each call.
            rcsDb.close();
        }

        return count;
    }

    private void notifyChange(Uri uri) {
        // Sends two notifications through the provider's ContentResolver: one for the changed URI,
        // so its registered cursors update, and one for the root in contentUri, for observers of
        // the whole authority. Passing null as the observer means no observer is left out as the
        // originator.
        ContentResolver resolver = this.getContext().getContentResolver();
        resolver.notifyChange(uri, null);
        resolver.notifyChange(contentUri, null);
        LogApi.i("JoynMessageProvider", "notifyChange");
    }

    private static final HashMap<String, String> threadProjectionMap;
    static {
        // Columns allowed in thread queries. _id and date are qualified to threads, because
        // canonical_addresses also has an _id. chat_uri reads the address column joined in by
        // query.
        threadProjectionMap = new HashMap<String, String>();
        threadProjectionMap.put("_id", "threads._id AS _id");
        threadProjectionMap.put("chat_uri", "address as chat_uri");
        threadProjectionMap.put("date", "threads.date AS date");
    }

    static {
        // Each value is the SQL expression SQLiteQueryBuilder puts in place of the requested key.
        // _id, thread_id, address, type, status, body and date come from sms; msg_id, read,
        // global_id and global_date come from msg_ext; and im_type is read from the service_center
        // column.
        smsProjectionMap = new HashMap<String, String>();
        smsProjectionMap.put("_id", "sms._id AS _id");
        smsProjectionMap.put("msg_id", "msg_ext.msg_id AS msg_id");
        smsProjectionMap.put("thread_id", "sms.thread_id AS thread_id");
        smsProjectionMap.put("read", "msg_ext.read AS read");
        smsProjectionMap.put("address", "sms.address AS address");
        smsProjectionMap.put("im_type", "service_center AS im_type");
        smsProjectionMap.put("type", "sms.type AS type");
        smsProjectionMap.put("status", "sms.status AS status");
        smsProjectionMap.put("body", "sms.body AS body");
        smsProjectionMap.put("date", "sms.date AS date");
        smsProjectionMap.put("global_id", "msg_ext.global_id AS global_id");
        smsProjectionMap.put("global_date", "msg_ext.global_date AS global_date");
    }
}
