/*
 * Bridges a native message-backup service to the app's message database and to local broadcasts.
 * Each public static method lazily allocates one shared native handle and sends a request message.
 * Replies arrive later in the single UspSysCb callback. That callback turns status replies into
 * LocalBroadcastManager intents and writes restored single and group messages, files, receipts and
 * group members into MessageTable. init must run first, because it registers the callback and sets
 * the broadcast manager the callback uses. During recoverMsg, a handled-message counter is
 * compared with a total taken from the fetch result, and EVENT_IMB_WRITE_DB_OK is broadcast once
 * that total is reached.
 */
package com.huawei.rcs.caasimb;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.rcs.common.PeerInfo;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.message.ChatGroupEntry;
import com.huawei.rcs.message.ChatManager;
import com.huawei.rcs.message.Conversation;
import com.huawei.rcs.message.FileTransferEntry;
import com.huawei.rcs.message.FileTransferManager;
import com.huawei.rcs.message.GroupMessageTable;
import com.huawei.rcs.message.MessageTable;
import com.huawei.rcs.message.Messaging;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.MessageUtil;
import com.huawei.sci.SciLog;
import com.huawei.sci.SciShare;
import com.huawei.usp.UspImb;
import com.huawei.usp.UspMessage;
import com.huawei.usp.UspSys;
import com.huawei.usp.UspSysCb;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * All state is static, so the class acts as one process-wide session: one native handle, one pair
 * of progress counters and one registered callback shared by every caller.
 */
public class CaasImb {
    private static final String TAG = CaasImb.class.getName();

    /**
     * Extra keys and action names from here down form the broadcast contract. Each EVENT_IMB_*
     * action is sent by one branch of the callback with the matching PARAM_IMB_* extras, for
     * example EVENT_IMB_EXISTS with PARAM_IMB_EXISTS_NUM.
     */
    public static final String PARAM_IMB_EXISTS_NUM = "imb_exists_num";
    /**
     * This key is used as the extra of EVENT_IMB_UID_NEXT, not of EVENT_IMB_EXISTS, despite its
     * prefix.
     */
    public static final String PARAM_IMB_EXISTS_UID_NEXT = "imb_exists_uid_next";

    /**
     * These keys carry the raw path and folder name of each listed folder in EVENT_IMB_LIST,
     * including entries whose name is empty.
     */
    public static final String PARAM_IMB_LIST_PATH = "imb_list_path";
    public static final String PARAM_IMB_LIST_NAME = "imb_list_name";

    /**
     * Holds an EN_IMB_REQ_TYPE_* value produced by getReqType, and is sent in both result and
     * error broadcasts so receivers can tell which request finished.
     */
    public static final String PARAM_IMB_REQTYPE = "imb_req_type";
    /**
     * The result code and subcode fields are read with IMB_RETCODE_NO and IMB_RETSUBCODE_NO as
     * defaults, so a reply that lacks them is reported to receivers as a failure.
     */
    public static final int IMB_RETCODE_OK = 0;
    public static final int IMB_RETCODE_NO = 1;
    public static final String PARAM_IMB_RESULTCODE = "imb_result_code";
    public static final int IMB_RETSUBCODE_OK = 0;
    public static final int IMB_RETSUBCODE_NO = 1;
    public static final int IMB_RETSUBCODE_BAD = 2;
    public static final String PARAM_IMB_RESULTSUBCODE = "imb_result_subcode";

    /**
     * Error codes and subcodes are copied unchanged from the native error message into the
     * EVENT_IMB_ERROR extras; these constants give receivers names to compare against.
     */
    public static final int IMB_ERRCODE_CLIENT = 0;
    public static final int IMB_ERRCODE_TRANS = 1;
    public static final int IMB_ERRCODE_SERVER = 2;
    public static final String PARAM_IMB_ERRORCODE = "imb_error_code";
    public static final int IMB_ERRSUBCODE_NO = 0;
    public static final int IMB_ERRSUBCODE_INNER = 1;
    public static final int IMB_ERRSUBCODE_TIMEOUT = 2;
    public static final int IMB_ERRSUBCODE_TRANS = 3;
    public static final int IMB_ERRSUBCODE_REQTYPE = 4;
    public static final int IMB_ERRSUBCODE_DNS = 5;
    public static final int IMB_ERRSUBCODE_BUSY = 6;
    public static final int IMB_ERRSUBCODE_RETTAG = 7;
    public static final String PARAM_IMB_ERRORSUBCODE = "imb_error_subcode";

    /**
     * Sent for native message 108 with the mapped request type and the result code and subcode.
     */
    public static final String EVENT_IMB_RESULT = "com.huawei.rcs.caasimb.result";

    /**
     * Sent for native message 100 with no extras.
     */
    public static final String EVENT_IMB_CONTINUE = "com.huawei.rcs.caasimb.continue";

    /**
     * Sent once per native message 101, after the folder has been cached in ChatManager.
     */
    public static final String EVENT_IMB_LIST = "com.huawei.rcs.caasimb.list";

    /**
     * Sent for native message 102 with the count read from field 13, which defaults to 0.
     */
    public static final String EVENT_IMB_EXISTS = "com.huawei.rcs.caasimb.exists";

    /**
     * Sent for native message 109 with the mapped request type and the error code and subcode.
     */
    public static final String EVENT_IMB_ERROR = "com.huawei.rcs.caasimb.error";

    /**
     * Sent for native message 110 with the value of field 45 under PARAM_IMB_EXISTS_UID_NEXT.
     */
    public static final String EVENT_IMB_UID_NEXT = "com.huawei.rcs.caasimb.uidNext";

    /**
     * No native message maps to this action directly. checkWriteDbDone sends it once the
     * handled-message count reaches the total announced for a fetch.
     */
    public static final String EVENT_IMB_WRITE_DB_OK = "com.huawei.rcs.caasimb.write_db_ok";

    /**
     * These are the public request types returned by getReqType. Their values differ from the
     * native request codes: login sends code 5, but receivers see EN_IMB_REQ_TYPE_LOGIN (0). BUTT
     * is the fallback for any unmapped code.
     */
    public static final int EN_IMB_REQ_TYPE_LOGIN = 0;
    public static final int EN_IMB_REQ_TYPE_LIST = 1;
    public static final int EN_IMB_REQ_TYPE_SELECT = 2;
    public static final int EN_IMB_REQ_TYPE_FETCH = 3;
    public static final int EN_IMB_REQ_TYPE_DELETE = 4;
    public static final int EN_IMB_REQ_TYPE_STORE = 5;
    public static final int EN_IMB_REQ_TYPE_CLOSE = 6;
    public static final int EN_IMB_REQ_TYPE_LOGOUT = 7;
    public static final int EN_IMB_REQ_TYPE_MSGID_STORE = 8;
    public static final int EN_IMB_REQ_TYPE_BUTT = 255;

    /**
     * Set only by init and read only by SysApi.NetUtils.getNetworkType in processFileInfo when
     * choosing what to download.
     */
    private static Context context = null;
    /**
     * Assigned only in init. Every broadcast branch of the callback dereferences it, so init must
     * have run before any native reply arrives.
     */
    private static LocalBroadcastManager broadcastManager;
    /**
     * A value of 0 means no native object exists. Each request method allocates one on demand, and
     * destroy frees it and sets it back to 0, so the next request allocates afresh.
     */
    private static int imbHandle = 0;
    /**
     * Counts messages 103 to 107 handled since the last reset, whether or not they were stored. It
     * is compared with totalMsgCount in checkWriteDbDone.
     */
    private static int curMsgCount = 0;
    /**
     * Stays 0 until a fetch result (request code 21) arrives. checkWriteDbDone treats 0 as an
     * unknown total and never reports completion while it is 0.
     */
    private static int totalMsgCount = 0;
    /**
     * Guards init so the native module is set up and the callback registered only once. Neither
     * destroy nor any other method shown resets it.
     */
    private static boolean initialized = false;
    /**
     * Carries what an HTTP file download needs from the file handlers of message 104 to
     * processFileInfo and its download helpers.
     */
    private static final class FileInfo {
        String thumbUrl;
        String fileUrl;
        String fileName;
        String globalMsgId;
        /**
         * Left null for single-chat files; only the group file handler sets it, so single-chat
         * downloads are passed a null group id.
         */
        String globalGrpId;
        int fileSize;
        /**
         * Record id returned by addFileTransferEntry. downloadFile uses it both to store the
         * chosen path on the transfer row and as the id handed to SciShare.
         */
        long transferId;
        int fileType;
    }

    /**
     * This is the only entry point for native replies. It dispatches on the message id and reads
     * numbered fields from the UspMessage. It returns 0 on every path, so a database failure is
     * only logged and never reported back to the native side.
     */
    private static UspSysCb callback = new UspSysCb() {
        @Override
        public int onRecvMsg(UspMessage uspMsg) {
            LogApi.i(TAG, "UspSysCb uspMsg.getMsg():" + uspMsg.getMsg());
            switch (uspMsg.getMsg()) {
                case 100: {
                    SciLog.logNty(TAG, "sendContinueBroadcast EVENT_IMB_CONTINUE");
                    Intent intentCon = new Intent(EVENT_IMB_CONTINUE);
                    broadcastManager.sendBroadcast(intentCon);
                    break;
                }
                case 101: {
                    // Field 11 is the folder path and field 12 the folder name. Only the name is
                    // used to build the cache key; both are forwarded in the broadcast.
                    String path = uspMsg.getString(11);
                    String name = uspMsg.getString(12);
                    SciLog.logNty(TAG, "sendListBroadcast EVENT_IMB_LIST, listPath : " + path + " folderName : " + name);
                    // An empty folder name is not cached but is still broadcast, so listeners
                    // receive every folder entry the native side sends.
                    if (TextUtils.isEmpty(name)) {
                        LogApi.e(TAG, "saveFolder folderName is empty");
                    } else {
                        // The name is non-empty here, so getFolderType returns only 0 or 1. A
                        // single-chat folder is keyed by the normalised URI from the first "sip"
                        // onward; a group folder is keyed by the text after its last slash. For
                        // example, "INBOX/grp01" yields key "grp01" with chatType 2.
                        int type = getFolderType(name);
                        String key = null;
                        Conversation.FolderInfo folder = new Conversation.FolderInfo();
                        if (0 == type) {
                            key = SysApi.PhoneUtils.getOnlyUri(getSipUri(name));
                            folder.chatType = 1;
                        } else if (1 == type) {
                            key = getGlobalGrpId(name);
                            folder.chatType = 2;
                        }
                        folder.folderPath = name;
                        // getFolderList clears this cache before requesting a listing, so the
                        // cache holds only the folders of the latest listing plus any added since.
                        ChatManager.setConvFolderList(key, folder);
                        LogApi.i(TAG, "saveFolder folderName : " + name + " convKey : " + key + " chatType : " + folder.chatType);
                    }
                    Intent intentList = new Intent(EVENT_IMB_LIST);
                    intentList.putExtra(PARAM_IMB_LIST_PATH, path);
                    intentList.putExtra(PARAM_IMB_LIST_NAME, name);
                    broadcastManager.sendBroadcast(intentList);
                    break;
                }
                case 102: {
                    int num = uspMsg.getUint(13, 0);
                    SciLog.logNty(TAG, "sendExistsBroadcast EVENT_IMB_EXISTS, existsNum : " + num);
                    Intent intentExist = new Intent(EVENT_IMB_EXISTS);
                    intentExist.putExtra(PARAM_IMB_EXISTS_NUM, num);
                    broadcastManager.sendBroadcast(intentExist);
                    break;
                }
                // Messages 103 to 107 share one handler. The value of field 37 decides whether the
                // single-chat or the group-chat code stores them, and both paths then count the
                // message toward the recoverMsg total.
                case 103:
                case 104:
                case 105:
                case 106:
                case 107: {
                    // 1: single chat, 2: invalid, anything else: group chat
                    int inOutType = uspMsg.getUint(37, 2);
                    // This break leaves the outer switch, so a message with the invalid chat type
                    // skips incrementMsgCount and never counts toward the fetch total.
                    if (2 == inOutType) {
                        LogApi.e(TAG, "chatType of receive message is error.");
                        break;
                    }
                    // Within this branch, each break in the inner switch leaves only that switch.
                    // Duplicates, unsupported-database cases and failed inserts therefore still
                    // reach the counter below.
                    if (1 == inOutType) {
                        int sendorrecv;
                        int backupID;
                        int msgUid;
                        String globalMsgId, peerUri, peerName, text, dateTime, conversationId, chatUri;
                        int isNeedDisp, isSend;
                        String fileHash, thumbPath;
                        // The ids are reassigned per case. A result of -1 from queryMsgId means
                        // the global message id is not stored yet.
                        long chatId = 0L;
                        long msgId = 0L;
                        switch (uspMsg.getMsg()) {
                            case 103: {
                                globalMsgId = uspMsg.getString(23);
                                peerUri = uspMsg.getString(18);
                                peerName = uspMsg.getString(19);
                                text = uspMsg.getString(27);
                                dateTime = uspMsg.getString(22);
                                chatUri = uspMsg.getString(21);
                                // Flags 25 and 24 default to 2 when absent, and only 1 is turned
                                // into true below, so a missing flag is stored as false.
                                isNeedDisp = uspMsg.getUint(25, 2);
                                isSend = uspMsg.getUint(24, 2);
                                backupID = uspMsg.getUint(41, 0);
                                msgUid = uspMsg.getUint(44, 0);
                                sendorrecv = uspMsg.getUint(46, 0);
                                LogApi.i(TAG, "singleChatSaveTextMsg"
                                        + "  globalMsgId : " + globalMsgId
                                        + " peerUri : " + peerUri
                                        + " peerName : " + peerName
                                        + " msgDateTime : " + dateTime
                                        + " contId : " + chatUri
                                        + " isNeedDisp : " + isNeedDisp
                                        + " isSend : " + isSend
                                        + " backupId : " + backupID
                                        + " uid : " + msgUid
                                        + " cpimType : " + sendorrecv);
                                // When the database is not supported, nothing is written, but the
                                // message still advances the counter because the break leaves only
                                // the inner switch.
                                if (!Messaging.getSupDb()) {
                                    LogApi.e(TAG, "singleChatSaveTextMsg not support save DB.");
                                    break;
                                }
                                // Duplicate detection by global message id. An existing row only
                                // gets its backup uid updated, with true marking a single-chat
                                // message, so running the same restore twice adds no copies.
                                msgId = MessageTable.queryMsgId(globalMsgId);
                                LogApi.i(TAG, "msgId = " + msgId);
                                if (-1L != msgId) {
                                    LogApi.d(TAG, "singleChatSaveTextMsg " + "this message already exists.");
                                    MessageTable.getInstance().updateBackupId(msgId, msgUid, true);
                                    break;
                                }
                                // Only the user part of the peer URI is used as the thread key. A
                                // non-positive thread id from getOrCreateThreadId aborts the
                                // insert.
                                peerUri = MessageUtil.getUriUserPart(peerUri);
                                chatId = MessageTable.getInstance().getOrCreateThreadId(peerUri);
                                if (chatId <= 0) {
                                    LogApi.d(TAG, "singleChatSaveTextMsg " + "exception threadId : " + chatId);
                                    break;
                                }
                                // The last argument picks the content type. Text containing the
                                // map link prefix is stored as rcs.location; anything else,
                                // including null or empty text, is stored as rcs.im.
                                msgId = MessageTable.getInstance().addBackUpTextMessage(chatId,
                                        peerUri,
                                        text,
                                        globalMsgId,
                                        dateTime,
                                        chatUri,
                                        1 == isSend ? true : false,
                                        1 == isNeedDisp ? true : false,
                                        peerName,
                                        msgUid,
                                        (!TextUtils.isEmpty(text) && text.contains("http://maps.google.com"))
                                                ? "rcs.location"
                                                : "rcs.im");
                                // Type 0 marks restored text as delivered when it was sent by this
                                // user and as read when it was received, so restored messages do
                                // not show as pending or unread.
                                updateMsgStatus(msgId, 1 == isSend, 0);
                                break;
                            }
                            case 104: {
                                globalMsgId = uspMsg.getString(23);
                                peerUri = uspMsg.getString(18);
                                peerName = uspMsg.getString(19);
                                dateTime = uspMsg.getString(22);
                                chatUri = uspMsg.getString(21);
                                // Fields 28 to 33 carry file name, size, hash, local path,
                                // thumbnail path and transfer id. Fields 48 to 50 carry the
                                // thumbnail type, thumbnail URL and file URL of an HTTP file.
                                String originFileName = uspMsg.getString(28);
                                String filePath = uspMsg.getString(31);
                                fileHash = uspMsg.getString(30);
                                thumbPath = uspMsg.getString(32);
                                String thumbType = uspMsg.getString(48);
                                String thumbUrl = uspMsg.getString(49);
                                String fileUrl = uspMsg.getString(50);
                                String globalTransId = uspMsg.getString(33);
                                isNeedDisp = uspMsg.getUint(25, 2);
                                isSend = uspMsg.getUint(24, 2);
                                int fileSize = uspMsg.getUint(29, 0);
                                backupID = uspMsg.getUint(41, 0);
                                uspMsg.getUint(40, 0);
                                msgUid = uspMsg.getUint(44, 0);
                                int thumSize = uspMsg.getUint(47, 0);
                                int duration = uspMsg.getUint(52, 0);
                                LogApi.i(TAG, "singleChatSaveFileMsg " +
                                        " globalMsgId : " + globalMsgId +
                                        " globalTransId : " + globalTransId +
                                        " peerUri : " + peerUri +
                                        " peerName : " + peerName +
                                        " msgDateTime : " + dateTime +
                                        " fileName : " + originFileName +
                                        " filePath : " + filePath +
                                        " thumbPath : " + thumbPath +
                                        " thumbType : " + thumbType +
                                        " thumbUrl : " + thumbUrl +
                                        " fileUrl : " + fileUrl +
                                        " thumbSize : " + thumSize +
                                        " fileSize : " + fileSize +
                                        " msgDateTime : " + dateTime +
                                        " contId : " + chatUri +
                                        " isNeedDisp : " + isNeedDisp +
                                        " isSend : " + isSend +
                                        " backupId : " + backupID +
                                        " uid : " + msgUid +
                                        " duration : " + duration);
                                // A non-empty file URL marks an HTTP transfer. The URL replaces
                                // the transfer id, so it becomes the key of the duplicate check
                                // and the stored global transfer id. The local thumbnail path is
                                // dropped; a thumbnail may instead be fetched from thumbUrl in
                                // processFileInfo.
                                int isHttpFile = 0;
                                if (!TextUtils.isEmpty(fileUrl)) {
                                    isHttpFile = 1;
                                    globalTransId = fileUrl;
                                    thumbPath = null;
                                }
                                String type = "rcs.file";
                                String body = "[File]";
                                peerUri = MessageUtil.getUriUserPart(peerUri);
                                chatId = MessageTable.getInstance().getOrCreateThreadId(peerUri);
                                boolean isVcard = FileTransferManager.checkIsVcard(originFileName);
                                boolean isPTT = isVoiceFile(originFileName);
                                // The duplicate check needs both ids. The message is treated as
                                // already restored only when its message row exists and a file
                                // record is found, first by transfer id and then by global message
                                // id with chat type 1. In that case only the backup uid is
                                // updated.
                                if (!TextUtils.isEmpty(globalTransId) && !TextUtils.isEmpty(globalMsgId)) {
                                    msgId = MessageTable.queryMsgId(globalMsgId);
                                    if (-1L != msgId) {
                                        FileTransferEntry fileEntry = MessageTable.getInstance().getFileMessageByGlobalTransId(globalTransId);
                                        if (fileEntry == null) {
                                            fileEntry = MessageTable.getInstance().getFileMessageByGlobalMsgId(globalMsgId, 1);
                                        }
                                        if (fileEntry != null) {
                                            LogApi.i(TAG, "singleChatSaveFileMsg this file already exists");
                                            fileEntry.getRecordId();
                                            MessageTable.getInstance().updateBackupId(msgId, msgUid, true);
                                            break;
                                        }
                                    }
                                }
                                // The vCard test runs before the voice test, so a name matching
                                // both ends up typed as rcs.ptt with the voice body.
                                if (isVcard) {
                                    type = "rcs.vcard";
                                    body = "[vCard]";
                                    LogApi.i(TAG, "singleChatSaveFileMsg is Vcard.");
                                }
                                if (isPTT) {
                                    type = "rcs.ptt";
                                    body = "[Voice message]";
                                    LogApi.i(TAG, "singleChatSaveFileMsg is ptt.");
                                }
                                // The message row is inserted first, so its id can link the
                                // file-transfer record that is added next.
                                msgId = MessageTable.getInstance().addBackUpFileMessage(chatId,
                                        peerUri,
                                        body,
                                        type,
                                        globalMsgId,
                                        1 == isSend ? true : false,
                                        dateTime,
                                        chatUri,
                                        1 == isNeedDisp ? true : false,
                                        peerName,
                                        msgUid);
                                // With type 1, updateMsgStatus sets status 10 on the file message
                                // whatever its direction.
                                updateMsgStatus(msgId, 1 == isSend ? true : false, 1);
                                // Received files get transfer type 1. Sent files get 2, or 3 for
                                // vCards and voice. For example, a sent "memo.amr" is stored with
                                // type 3 and a received one with type 1.
                                int ftType = 1;
                                if (1 == isSend) {
                                    ftType = 2;
                                    if (isVcard || isPTT) {
                                        ftType = 3;
                                    }
                                }
                                // The returned record id becomes FileInfo.transferId, which links
                                // a later download to this transfer row.
                                long ftId = MessageTable.getInstance().addFileTransferEntry(chatId, msgId, peerUri, peerName,
                                        ftType, originFileName, thumbPath, type, fileSize, null, duration,
                                        0L, globalMsgId, dateTime, globalTransId,
                                        1, fileUrl, 0L, isHttpFile,
                                        chatUri, null, null, fileHash, (1 == isNeedDisp ? true : false), 0, msgUid);
                                // This tests for null, not for empty. An empty URL still reaches
                                // processFileInfo, where downloadFile refuses it and downloadThumb
                                // depends only on thumbUrl.
                                if (fileUrl != null) {
                                    FileInfo fileInfo = new FileInfo();
                                    fileInfo.thumbUrl = thumbUrl;
                                    fileInfo.fileUrl = fileUrl;
                                    fileInfo.fileName = originFileName;
                                    fileInfo.globalMsgId = globalMsgId;
                                    fileInfo.fileSize = fileSize;
                                    fileInfo.transferId = ftId;
                                    // 1: common file, 2: vCard, 3: voice message
                                    if (isVcard) {
                                        fileInfo.fileType = 2;
                                    } else if (isPTT) {
                                        fileInfo.fileType = 3;
                                    } else {
                                        fileInfo.fileType = 1;
                                    }
                                    processFileInfo(fileInfo);
                                }
                                break;
                            }
                            case 105: {
                                // Records the conversation id on the peer's thread. A new
                                // single-chat conversation row is added when none exists;
                                // otherwise the stored id is replaced. An empty conversation id
                                // leaves the database untouched.
                                peerUri = uspMsg.getString(18);
                                conversationId = uspMsg.getString(20);
                                LogApi.i(TAG, "singleChatSaveSessMsg peerUri[" + peerUri + "] convId[" + conversationId + "]");
                                if (!Messaging.getSupDb()) {
                                    LogApi.d(TAG, "singleChatSaveSessMsg not support save DB.");
                                    break;
                                }
                                peerUri = MessageUtil.getUriUserPart(peerUri);
                                chatId = MessageTable.getInstance().getOrCreateThreadId(peerUri);
                                if (chatId <= 0) {
                                    LogApi.d(TAG, "singleChatSaveSessMsg exception threadId:" + chatId);
                                    break;
                                }
                                if (!TextUtils.isEmpty(conversationId)) {
                                    boolean exist = MessageTable.getInstance().checkChatConversationByThreadId(chatId, false);
                                    LogApi.i(TAG, "singleChatSaveSessMsg threadId:" + chatId + " existConv = " + exist);
                                    if (!exist) {
                                        MessageTable.getInstance().addSingleChatConversation(chatId, conversationId, peerUri,
                                                null, System.currentTimeMillis(), 0, null, null);
                                    } else {
                                        MessageTable.getInstance().updateSingleChatConversationId(chatId, conversationId);
                                    }
                                }
                                break;
                            }
                            case 107: {
                                globalMsgId = uspMsg.getString(23);
                                isSend = uspMsg.getUint(24, 2);
                                // Only receipt types 0 and 1 act. The default 2 for a missing
                                // field matches neither, so nothing is marked, though the message
                                // is still counted.
                                int type = uspMsg.getUint(26, 2);
                                LogApi.i(TAG, "singleChatSaveImdnMsg globalMsgId[" + globalMsgId + "] isSend[" + isSend + "] imdnType[" + type + "]");
                                if (TextUtils.isEmpty(globalMsgId)) {
                                    LogApi.e(TAG, "singleChatSaveImdnMsg globalMsgId is null");
                                    break;
                                }
                                msgId = MessageTable.queryMsgId(globalMsgId);
                                if (-1L == msgId) {
                                    LogApi.e(TAG, "singleChatSaveImdnMsg msgId is null");
                                    break;
                                }
                                // isSend 0 is a received message. Type 0 sets status 8, and type 1
                                // marks it read in both the text and SMS-extension tables. Any
                                // other isSend value, including the default 2, takes the sent
                                // branch.
                                if (isSend == 0) {
                                    if (type == 0) {
                                        MessageTable.markTextMessageStatus(msgId, 8);
                                    }
                                    if (1 == type) {
                                        MessageTable.getInstance().markIncomingTextMessageAsRead(msgId);
                                        MessageTable.getInstance().markSmsExtMessageAsRead(msgId);
                                    }
                                } else {
                                    // The transfer row is found from the message id with chat type
                                    // 1. A receipt for a file message therefore also moves its
                                    // transfer record, to 8 on delivery or 9 on display.
                                    long recId = MessageTable.queryFileRecordIdByMsgId(Long.toString(msgId), 1);
                                    if (type == 0) {
                                        MessageTable.markOutgoingTextMessageStatusAsDelivered(msgId);
                                        MessageTable.getInstance().updateFileTransferStatus(recId, 8);
                                    }
                                    if (1 == type) {
                                        MessageTable.getInstance().markOutgoingTextMessageStatusAsDisplayed(msgId);
                                        MessageTable.getInstance().updateFileTransferStatus(recId, 9);
                                    }
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        // This runs after every inner case, so each message handled here advances
                        // the counter whether it was stored, skipped as a duplicate or rejected.
                        // checkWriteDbDone then tests whether the fetch total has been reached.
                        incrementMsgCount();
                        checkWriteDbDone();
                    } else {
                        long msgId;
                        String chatUri, globalMsgId, conversationId, contId, subject, mtime;
                        String peerUri, peerName, text, fileHash;
                        int isSend;
                        int backupID;
                        int msgUid;
                        switch (uspMsg.getMsg()) {
                            case 103: {
                                globalMsgId = uspMsg.getString(23);
                                // Field 21 is read both as the global group id and as the
                                // contribution id. The chat URI comes from field 39 here, whereas
                                // the single-chat code reads field 21 for it.
                                String golbalGrpId = uspMsg.getString(21);
                                chatUri = uspMsg.getString(39);
                                peerUri = uspMsg.getString(18);
                                peerName = uspMsg.getString(19);
                                text = uspMsg.getString(27);
                                subject = uspMsg.getString(38);
                                mtime = uspMsg.getString(22);
                                conversationId = uspMsg.getString(20);
                                contId = uspMsg.getString(21);
                                isSend = uspMsg.getUint(24, 2);
                                backupID = uspMsg.getUint(41, 0);
                                msgUid = uspMsg.getUint(44, 0);
                                LogApi.i(TAG, "groupChatSaveTextMsg "
                                        + " globalMsgId : " + globalMsgId
                                        + " globalGrpId : " + golbalGrpId
                                        + " chatUri : " + chatUri
                                        + " peerUri : " + peerUri
                                        + " peerName : " + peerName
                                        + " subject : " + subject
                                        + " msgDateTime : " + mtime
                                        + " convId : " + conversationId
                                        + " contId : " + contId
                                        + " isSend : " + isSend
                                        + " backupId : " + backupID
                                        + " uid : " + msgUid);

                                peerUri = MessageUtil.getUriUserPart(peerUri);
                                if (!Messaging.getSupDb()) {
                                    LogApi.d(TAG, "groupChatSaveTextMsg not support save DB.");
                                    break;
                                }
                                // An empty global id skips the duplicate check. The false passed
                                // to updateBackupId marks the row as a group message.
                                if (!TextUtils.isEmpty(globalMsgId)) {
                                    msgId = MessageTable.queryGroupMsgId(globalMsgId);
                                    if (-1L != msgId) {
                                        LogApi.d(TAG, "groupChatSaveTextMsg this text message already exists.");
                                        MessageTable.getInstance().updateBackupId(msgId, msgUid, false);
                                        break;
                                    }
                                }
                                // A missing direction flag defaults to 2 and drops the message.
                                // Any other non-zero value is stored as sent.
                                if (2 == isSend) {
                                    LogApi.d(TAG, "groupChatSaveTextMsg isSend not right.");
                                    break;
                                }
                                ChatGroupEntry chatEntry = null;
                                // Resolves the group by global id, then conversation id, then chat
                                // URI, and creates it when none matches. A null result means
                                // creation failed.
                                chatEntry = getChatGroupEntry(golbalGrpId, conversationId, contId, chatUri, subject, isSend);
                                if (chatEntry == null) {
                                    LogApi.e(TAG, "groupChatSaveTextMsg get ChatGroupEntry failed.");
                                    break;
                                }
                                boolean isLocation = false;
                                // Null text is allowed and simply stays a plain text message; only
                                // text containing the map link prefix becomes a location message.
                                if (text != null && text.contains("http://maps.google.com")) {
                                    isLocation = true;
                                }
                                // A non-zero isSend stores the message as outgoing with sender
                                // status 1. Only the plain text path also flags the group as shown
                                // in the chat list.
                                if (isSend != 0) {
                                    if (isLocation) {
                                        long chatThreadId = chatEntry.getThreadId();
                                        MessageTable.getInstance().addOutgoingLocationGroupMessage(chatThreadId,
                                                text,
                                                1, globalMsgId, msgUid, mtime);
                                    } else {
                                        long chatThreadId = chatEntry.getThreadId();
                                        MessageTable.getInstance().addOutgoingTextGroupMessage(chatThreadId,
                                                text,
                                                globalMsgId, 1, -1L, 0, msgUid, mtime);
                                        MessageTable.getInstance().updateChatGroupIsDispInChatList(chatThreadId, 1);
                                    }
                                } else {
                                    if (isLocation) {
                                        long chatThreadId = chatEntry.getThreadId();
                                        // msgDate is the time of restore, while mtime keeps the
                                        // original message timestamp; both are passed on.
                                        long msgDate = System.currentTimeMillis();
                                        // The member's nickname is refreshed only when both the
                                        // name and the user part of the URI are present, for
                                        // location and text messages alike.
                                        if ((!TextUtils.isEmpty(peerName)) && (!TextUtils.isEmpty(peerUri))) {
                                            MessageTable.getInstance().updateSingleGroupMemberNickName(chatThreadId, peerUri, peerName);
                                        }
                                        MessageTable.getInstance().addIncomingLocationGroupMessage(chatThreadId,
                                                peerUri, text, globalMsgId, msgDate, true, mtime, msgUid);
                                    } else {
                                        long chatThreadId = chatEntry.getThreadId();
                                        long msgDate = System.currentTimeMillis();
                                        if ((!TextUtils.isEmpty(peerName)) && (!TextUtils.isEmpty(peerUri))) {
                                            MessageTable.getInstance().updateSingleGroupMemberNickName(chatThreadId, peerUri, peerName);
                                        }
                                        MessageTable.getInstance().addIncomingTextGroupMessage(chatThreadId,
                                                peerUri, text, globalMsgId, msgDate, true, mtime, null, 0, msgUid);
                                        MessageTable.getInstance().updateChatGroupIsDispInChatList(chatThreadId, 1);
                                    }
                                }
                                break;
                            }

                            // The restore rules match the single-chat file handler, but group
                            // message ids are used, the group is resolved or created, and the rows
                            // differ by direction.
                            case 104: {
                                globalMsgId = uspMsg.getString(23);
                                chatUri = uspMsg.getString(39);
                                peerUri = uspMsg.getString(18);
                                peerName = uspMsg.getString(19);
                                subject = uspMsg.getString(38);
                                mtime = uspMsg.getString(22);
                                conversationId = uspMsg.getString(20);
                                contId = uspMsg.getString(21);
                                String globalTransId = uspMsg.getString(33);
                                String golbalGrpId = uspMsg.getString(21);
                                String originFileName = uspMsg.getString(28);
                                String thumbPath = uspMsg.getString(32);
                                fileHash = uspMsg.getString(30);
                                String thumbType = uspMsg.getString(48);
                                String thumbUrl = uspMsg.getString(49);
                                String fileUrl = uspMsg.getString(50);
                                isSend = uspMsg.getUint(24, 2);
                                int fileSize = uspMsg.getUint(29, 0);
                                backupID = uspMsg.getUint(41, 0);
                                int isBackupOk = uspMsg.getUint(40, 0);
                                msgUid = uspMsg.getUint(44, 0);
                                int thumbSize = uspMsg.getUint(47, 0);
                                int duration = uspMsg.getUint(52, 0);
                                LogApi.i(TAG, "groupChatSaveFileMsg "
                                        + " chatUri : " + chatUri
                                        + " peerUri : " + peerUri
                                        + " peerName : " + peerName
                                        + " subject : " + subject
                                        + " msgDateTime : " + mtime
                                        + " convId : " + conversationId
                                        + " contId : " + contId
                                        + " globalMsgId : " + globalMsgId
                                        + " globalTransId : " + globalTransId
                                        + " globalGrpId : " + golbalGrpId
                                        + " fileName : " + originFileName
                                        + " thumbPath : " + thumbPath
                                        + " thumbType : " + thumbType
                                        + " thumbUrl : " + thumbUrl
                                        + " fileUrl : " + fileUrl
                                        + " thumbSize : " + thumbSize
                                        + " fileHash : " + fileHash
                                        + " isSend : " + isSend
                                        + " fileSize : " + fileSize
                                        + " backupId : " + backupID
                                        + " isBackupOk : " + isBackupOk
                                        + " uid : " + msgUid
                                        + " duration : " + duration);
                                // The HTTP handling is the same as in the single-chat file
                                // handler: the URL becomes the transfer key and the local
                                // thumbnail path is cleared.
                                int isHttpFile = 0;
                                if (!TextUtils.isEmpty(fileUrl)) {
                                    isHttpFile = 1;
                                    globalTransId = fileUrl;
                                    thumbPath = null;
                                }

                                // The duplicate rule is the same as for single chat, using group
                                // message ids and chat type 2 for the fallback lookup by global
                                // message id.
                                if (!TextUtils.isEmpty(globalTransId) && !TextUtils.isEmpty(globalMsgId)) {
                                    msgId = MessageTable.queryGroupMsgId(globalMsgId);
                                    if (-1L != msgId) {
                                        FileTransferEntry fileEntry = MessageTable.getInstance().getFileMessageByGlobalTransId(globalTransId);
                                        if (fileEntry == null) {
                                            fileEntry = MessageTable.getInstance().getFileMessageByGlobalMsgId(globalMsgId, 2);
                                        }
                                        if (fileEntry != null) {
                                            LogApi.i(TAG, "groupChatSaveFileMsg this file already exists");
                                            fileEntry.getRecordId();
                                            MessageTable.getInstance().updateBackupId(msgId, msgUid, false);
                                            break;
                                        }
                                    }
                                }

                                String type = "rcs.file";
                                String body = "[File]";
                                // The group is resolved only after the duplicate check, so a
                                // duplicate message never creates a group entry.
                                ChatGroupEntry chatGroupEntry = getChatGroupEntry(golbalGrpId, conversationId, contId, chatUri, subject, isSend);
                                if (chatGroupEntry == null) {
                                    LogApi.e(TAG, "groupChatSaveFileMsg get ChatGroupEntry failed.");
                                    break;
                                }
                                long ftId = 0;
                                // Sent files use the group's stored chat URI and an empty peer
                                // number. Their attachment type 100 is replaced by 106 for a vCard
                                // or 104 for voice, and their transfer type is 2, or 3 for vCard
                                // and voice.
                                if (isSend != 0) {
                                    String chatUriTmp = chatGroupEntry.getChatUri();
                                    long chatThreadId = chatGroupEntry.getThreadId();
                                    int ftType = 2;
                                    int rcsFtType = 100;
                                    boolean isVcard = FileTransferManager.checkIsVcard(originFileName);
                                    boolean isPTT = isVoiceFile(originFileName);
                                    if (isVcard) {
                                        type = "rcs.vcard";
                                        body = "[vCard]";
                                        rcsFtType = 106;
                                        LogApi.d(TAG, "groupChatSaveOutgoingFileMsg is Vcard.");
                                    }
                                    if (isPTT) {
                                        type = "rcs.ptt";
                                        body = "[Voice message]";
                                        rcsFtType = 104;
                                        LogApi.d(TAG, "groupChatSaveOutgoingFileMsg is Voice.");
                                    }

                                    if (isVcard || isPTT) {
                                        ftType = 3;
                                    }

                                    msgId = MessageTable.getInstance().addOutgoingAttachGroupMessage(chatThreadId,
                                            rcsFtType, body, chatUriTmp, msgUid, globalMsgId, mtime);
                                    // The sent-file record stores fileUrl. The received-file
                                    // record below passes null instead, so for received HTTP files
                                    // the URL is kept only as the global transfer id.
                                    ftId = MessageTable.getInstance().addFileTransferEntry(chatThreadId,
                                            msgId, "", null, ftType, originFileName, thumbPath, type,
                                            fileSize, null,
                                            duration, 0L, globalMsgId,
                                            mtime, globalTransId, 2,
                                            fileUrl, 0L, isHttpFile, contId, null, null,
                                            fileHash, false, 0, msgUid);
                                    MessageTable.getInstance().updateChatGroupIsDispInChatList(chatThreadId, 1);
                                } else {
                                    // Received files use the sender's user part and transfer type
                                    // 1. Their attachment type is 101, replaced by 107 for a vCard
                                    // or 105 for voice. A thumbnail is flagged only when thumbPath
                                    // is non-empty, which an HTTP file never is after the reset
                                    // above.
                                    peerUri = MessageUtil.getUriUserPart(peerUri);
                                    long msgDate = System.currentTimeMillis();
                                    long threadId = chatGroupEntry.getThreadId();
                                    boolean hasThumb = false;
                                    int smsMsgType = 101;
                                    boolean isVcard = FileTransferManager.checkIsVcard(originFileName);
                                    boolean isPTT = isVoiceFile(originFileName);
                                    if (isVcard) {
                                        type = "rcs.vcard";
                                        body = "[vCard]";
                                        smsMsgType = 107;
                                        LogApi.d(TAG, "groupChatSaveIncomingFileMsg is Vcard.");
                                    }
                                    if (isPTT) {
                                        type = "rcs.ptt";
                                        body = "[Voice message]";
                                        smsMsgType = 105;
                                        LogApi.d(TAG, "groupChatSaveIncomingFileMsg is Voice.");
                                    }
                                    if (!TextUtils.isEmpty(thumbPath)) {
                                        hasThumb = true;
                                    }
                                    msgId = MessageTable.getInstance().addIncomingAttachGroupMessage(chatGroupEntry,
                                            smsMsgType, peerUri,
                                            body, globalMsgId,
                                            msgDate, false, hasThumb, mtime,
                                            contId, null, null, msgUid);
                                    ftId = MessageTable.getInstance().addFileTransferEntry(threadId,
                                            msgId, peerUri, null, 1, originFileName, thumbPath, type,
                                            fileSize, null, duration, 0L,
                                            globalMsgId, mtime, globalTransId, 2,
                                            null, 0L, isHttpFile, contId, null, null,
                                            fileHash, false, 0, msgUid);
                                    MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId, 1);
                                    if ((!TextUtils.isEmpty(peerName)) && (!TextUtils.isEmpty(peerUri))) {
                                        MessageTable.getInstance().updateSingleGroupMemberNickName(threadId, peerUri, peerName);
                                    }
                                }
                                // The type flags are recomputed because the branch-local ones are
                                // out of scope. globalGrpId is set so the download is tied to the
                                // group, unlike single-chat FileInfo.
                                boolean isVcard = FileTransferManager.checkIsVcard(originFileName);
                                boolean isPTT = isVoiceFile(originFileName);
                                if (fileUrl != null) {
                                    FileInfo fileInfo = new FileInfo();
                                    fileInfo.thumbUrl = thumbUrl;
                                    fileInfo.fileUrl = fileUrl;
                                    fileInfo.fileName = originFileName;
                                    fileInfo.globalMsgId = globalMsgId;
                                    fileInfo.fileSize = fileSize;
                                    fileInfo.transferId = ftId;
                                    fileInfo.globalGrpId = golbalGrpId;
                                    if (isVcard) {
                                        fileInfo.fileType = 2;
                                    } else if (isPTT) {
                                        fileInfo.fileType = 3;
                                    } else {
                                        fileInfo.fileType = 1;
                                    }
                                    processFileInfo(fileInfo);
                                }
                                break;
                            }
                            case 106:
                                // Participant lists go through their own handler but still reach
                                // the counter below, like every other group message.
                                handleGroupPartpMsg(uspMsg);
                                break;
                            case 107: {
                                globalMsgId = uspMsg.getString(23);
                                isSend = uspMsg.getUint(24, 2);
                                int type = uspMsg.getUint(26, 2);
                                LogApi.i(TAG, "groupChatSavePartpMsg globalMsgId[" + globalMsgId + "] isSend[" + isSend + "] imdnType[" + type + "]");
                                if (TextUtils.isEmpty(globalMsgId)) {
                                    LogApi.e(TAG, "groupChatSavePartpMsg globalMsgId is null");
                                    break;
                                }
                                msgId = MessageTable.queryGroupMsgId(globalMsgId);
                                if (-1L == msgId) {
                                    LogApi.e(TAG, "groupChatSavePartpMsg msgId is null");
                                    break;
                                }
                                // The transfer row is looked up with chat type 2 before the
                                // direction test, since both directions update it on receipt type
                                // 0.
                                long recId = MessageTable.queryFileRecordIdByMsgId(Long.toString(msgId), 2);
                                // For either direction, type 1 sets group status 3. Type 0 sets
                                // status 1 for a received message or 2 for a sent one, and moves
                                // the file record to 3. The default type 2 changes nothing.
                                if (isSend == 0) {
                                    if (1 == type) {
                                        MessageTable.getInstance().markGroupMessageStatus(msgId, 3);
                                    }
                                    if (type == 0) {
                                        MessageTable.getInstance().markGroupMessageStatus(msgId, 1);
                                        MessageTable.getInstance().updateFileTransferStatus(recId, 3);
                                    }
                                } else {
                                    if (1 == type) {
                                        MessageTable.getInstance().markGroupMessageStatus(msgId, 3);
                                    }
                                    if (type == 0) {
                                        MessageTable.getInstance().markGroupMessageStatus(msgId, 2);
                                        MessageTable.getInstance().updateFileTransferStatus(recId, 3);
                                    }
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        incrementMsgCount();
                        checkWriteDbDone();
                    }

                    break;
                }
                case 109: {
                    // Field 0 holds the native request code and is mapped by getReqType. For
                    // example, a failed login (code 5) is broadcast as EN_IMB_REQ_TYPE_LOGIN.
                    int error_type = uspMsg.getUint(0, 0);
                    int error_code = uspMsg.getUint(16, 0);
                    int error_subcode = uspMsg.getUint(17, 0);
                    SciLog.logNty(TAG, "sendErrorBroadcast EVENT_IMB_ERROR, reqType : " + error_type
                            + " errCode : " + error_code + " errSubCode : " + error_subcode);
                    Intent intentError = new Intent(EVENT_IMB_ERROR);
                    intentError.putExtra(PARAM_IMB_REQTYPE, getReqType(error_type));
                    intentError.putExtra(PARAM_IMB_ERRORCODE, error_code);
                    intentError.putExtra(PARAM_IMB_ERRORSUBCODE, error_subcode);
                    broadcastManager.sendBroadcast(intentError);
                    break;
                }

                case 108: {
                    int retreq_type = uspMsg.getUint(0, 0);
                    // Missing result fields default to the failure values, so receivers never read
                    // a success that the native side did not report.
                    int result_code = uspMsg.getUint(14, IMB_RETCODE_NO);
                    int result_subcode = uspMsg.getUint(15, IMB_RETSUBCODE_NO);
                    int nTotalMsgCnt = uspMsg.getUint(51, 0);
                    LogApi.i(TAG, "sendResultBroadcast EVENT_IMB_RESULT, reqType : " + retreq_type
                            + ", retCode : " + result_code + ", retSubCode : " + result_subcode
                            + ", totalMsgCount : " + nTotalMsgCnt);
                    // 21 is the native fetch request sent by recoverMsg
                    if (21 == retreq_type) {
                        // If every message arrived before this result, the check fires the
                        // completion broadcast at once. For example, with curMsgCount already 3
                        // and a total of 3, EVENT_IMB_WRITE_DB_OK goes out before the
                        // EVENT_IMB_RESULT below. A total of 0 never completes.
                        totalMsgCount = nTotalMsgCnt;
                        LogApi.i(TAG, "setTotalMsgCount totalMsgCount : " + totalMsgCount);
                        checkWriteDbDone();
                    }
                    // Every result, including the fetch result, is also broadcast, carrying the
                    // mapped request type rather than the native code.
                    Intent intentResult = new Intent(EVENT_IMB_RESULT);
                    intentResult.putExtra(PARAM_IMB_REQTYPE, getReqType(retreq_type));
                    intentResult.putExtra(PARAM_IMB_RESULTCODE, result_code);
                    intentResult.putExtra(PARAM_IMB_RESULTSUBCODE, result_subcode);
                    broadcastManager.sendBroadcast(intentResult);
                    break;
                }

                case 110: {
                    // Field 45 defaults to 0 when absent and is forwarded without any check.
                    int uidNext = uspMsg.getUint(45, 0);
                    SciLog.logNty(TAG, "sendUidNextBroadcast EVENT_IMB_UID_NEXT, uidNext : " + uidNext);
                    Intent intentUidNext = new Intent(EVENT_IMB_UID_NEXT);
                    intentUidNext.putExtra(PARAM_IMB_EXISTS_UID_NEXT, uidNext);
                    broadcastManager.sendBroadcast(intentUidNext);
                    break;
                }
                default:
                    break;
            }
            return 0;
        }

    };

    /**
     * Only the first call with a non-null context takes effect; later calls are ignored, even with
     * another context. Exceptions are logged and swallowed, and one thrown before initialized is
     * set leaves it false, so a later call retries.
     */
    public static void init(Context ctx) {
        SciLog.logApi(TAG, "init");
        try {
            if (ctx == null) {
                Log.e(TAG, "init(),ctx = null");
            } else if (!initialized) {
                context = ctx;
                UspImb.initial();
                UspImb.setCallback(callback);
                broadcastManager = LocalBroadcastManager.getInstance(ctx);
                initialized = true;
                // Config keys 3 and 4 hold the backup download directory and its Compressed
                // subfolder. downloadFile reads key 3 to decide where fetched files go.
                CaasImbCfg.setString(3,
                        SysApi.DEFAULT_FILE_STORED_LOCATION + "/BackUpFile");
                CaasImbCfg.setString(4,
                        SysApi.DEFAULT_FILE_STORED_LOCATION + "/BackUpFile" + "/Compressed");
            }
        } catch (Exception e) {
            Log.e(TAG, "init(),Exception e is ", e);
        }
    }

    /**
     * Releases the native object and clears the handle. The registered callback, the broadcast
     * manager and the initialized flag are kept, so later requests allocate a new handle and
     * replies are still handled.
     */
    public static void destroy() {
        SciLog.logApi(TAG, "destroy");
        UspImb.objFree(imbHandle);
        imbHandle = 0;
    }

    /**
     * Sends request code 5 in field 0 with the user name in field 1 and the password in field 2.
     * The outcome arrives later as a message 108 or 109 broadcast mapped to EN_IMB_REQ_TYPE_LOGIN.
     */
    public static void login(String username, String pass) {
        SciLog.logApi(TAG, "login");
        // Every request method repeats this lazy allocation, so no request has to come first for
        // the handle to exist. The same handle is reused until destroy.
        if (0 == imbHandle) {
            imbHandle = UspImb.objAlloc(UspSys.getInitialInstanceId(), 0);
        }
        // The last constructor argument is 0 for request-code messages. getFileContent uses 1 and
        // cancel 2, and those two put no request code in field 0.
        UspMessage msg = new UspMessage(UspSys.getInitialInstanceId(), 76, 0, imbHandle, 0);
        msg.addUint(0, 5);
        msg.addString(1, username);
        msg.addString(2, pass);
        msg.send();
    }

    /**
     * Clears the cached folder map before sending request 13, so the map is rebuilt from the
     * message 101 entries that arrive afterwards.
     */
    public static void getFolderList(String rootFolder) {
        SciLog.logApi(TAG, "getFolderList path : " + rootFolder);
        if (0 == imbHandle) {
            imbHandle = UspImb.objAlloc(UspSys.getInitialInstanceId(), 0);
        }
        ChatManager.cleanFolderList();
        UspMessage msg = new UspMessage(UspSys.getInitialInstanceId(), 76, 0, imbHandle, 0);
        msg.addUint(0, 13);
        msg.addString(3, rootFolder);
        msg.send();
    }

    public static void getFolderDetail(String folderName) {
        SciLog.logApi(TAG, "getFolderDetail path : " + folderName);
        if (0 == imbHandle) {
            imbHandle = UspImb.objAlloc(UspSys.getInitialInstanceId(), 0);
        }
        UspMessage msg = new UspMessage(UspSys.getInitialInstanceId(), 76, 0, imbHandle, 0);
        // Request code 6 with the folder name in field 4. Its result is broadcast as
        // EN_IMB_REQ_TYPE_SELECT.
        msg.addUint(0, 6);
        msg.addString(4, folderName);
        msg.send();
    }

    /**
     * Asks for messages startNum to endNum with request code 21 and the range in fields 5 and 6.
     * Each restored message returns as one of messages 103 to 107 and is written by the callback;
     * the result carries the total for completion tracking.
     */
    public static void recoverMsg(int startNum, int endNum) {
        SciLog.logApi(TAG, "recoverMsg startNum : " + startNum + " endNum : " + endNum);
        if (0 == imbHandle) {
            imbHandle = UspImb.objAlloc(UspSys.getInitialInstanceId(), 0);
        }
        // The value is an int: a free size above Integer.MAX_VALUE is passed as Integer.MAX_VALUE.
        CaasImbCfg.setUint(5, (int) Math.min(SysApi.FileUtils.getAvailableSizeOfSDCard(), Integer.MAX_VALUE));
        // The counters are cleared before sending, so messages counted in an earlier run cannot
        // complete this one.
        resetCounters();
        UspMessage uspMsg = new UspMessage(UspSys.getInitialInstanceId(), 76, 0, imbHandle, 0);
        uspMsg.addUint(0, 21);
        uspMsg.addUint(5, startNum);
        uspMsg.addUint(6, endNum);
        uspMsg.send();
    }

    /**
     * Requests the content of an already restored file message. It sends the global message id,
     * target path, backup uid, size and a compressed flag. The local target is first made unique
     * and the transfer record updated to match, so the fetched file lands at the path the record
     * shows.
     */
    public static void getFileContent(long id, int type) {
        SciLog.logApi(TAG, "getFileContent keyId : " + id + " chatType : " + type);
        // A type of 1 selects single chat for the backup uid lookup; the same type is passed
        // unchanged to the transfer lookup.
        int backupId = MessageTable.getInstance().queryBackupId(id, (1 == type) ? true : false);
        FileTransferEntry fileEntry = MessageTable.getInstance().getFileTransferEntryByMsgId(id, type);
        if (fileEntry == null) {
            LogApi.e(TAG, "getFileContent can't found file(" + id + ") in DB.");
            return;
        }
        String globalMsgId = fileEntry.getGlobalMsgId();
        String compressPath = fileEntry.getCompressPath();
        String filePath = fileEntry.getFileName();
        // The stored size is narrowed to int before the check. A zero size, or one that turns
        // negative on narrowing such as 3,000,000,000 bytes, aborts the request.
        int fileSize = (int) fileEntry.getFilesize();
        if (fileSize <= 0) {
            LogApi.e(TAG, "getFileContent fileSize is invalid");
            return;
        }
        LogApi.i(TAG, "getFileContent fileSize : " + fileSize);
        if (TextUtils.isEmpty(filePath)) {
            LogApi.e(TAG, "getFileContent filePath is empty");
            return;
        }
        // The compressed path is renamed only when one is stored. Otherwise newCompressPath stays
        // null, which later sends 0 in field 42.
        String newCompressPath = null;
        if (!TextUtils.isEmpty(compressPath)) {
            newCompressPath = SysApi.FileUtils.existThenRenameFile(compressPath);
        }
        String newFilePath = SysApi.FileUtils.existThenRenameFile(filePath);
        // The compressed file is moved only when the main path changed. It is copied to its new
        // name first, then the original is deleted, then the record is updated, so the file exists
        // at its new path before the old one goes.
        if (!newFilePath.equals(filePath)) {
            MessageTable.getInstance().updateFileTransferFullFileName(fileEntry.getRecordId(), newFilePath);
            if (!TextUtils.isEmpty(compressPath) && !TextUtils.isEmpty(newCompressPath) && !compressPath.equals(newCompressPath)) {
                SysApi.FileUtils.copyfile(new File(compressPath), new File(newCompressPath), true);
                SysApi.FileUtils.deleteFile(compressPath);
                MessageTable.getInstance().updateTransferCompressedFilename(fileEntry.getRecordId(), newCompressPath);
            }
        }
        if (0 == imbHandle) {
            imbHandle = UspImb.objAlloc(UspSys.getInitialInstanceId(), 0);
        }
        UspMessage msg = new UspMessage(UspSys.getInitialInstanceId(), 76, 0, imbHandle, 1);
        msg.addString(23, globalMsgId);
        msg.addString(31, newFilePath);
        msg.addUint(41, backupId);
        msg.addUint(29, fileSize);
        // Field 42 tells the native side whether a compressed copy exists: 1 when a compressed
        // path is set, else 0.
        if (TextUtils.isEmpty(newCompressPath)) {
            msg.addUint(42, 0);
        } else {
            msg.addUint(42, 1);
        }
        msg.send();
    }

    /**
     * Request code 22 with the range in fields 7 and 8. getReqType reports it as
     * EN_IMB_REQ_TYPE_STORE.
     */
    public static void deleteMsg(int startNum, int endNum) {
        SciLog.logApi(TAG, "deleteMsg startNum : " + startNum + " endNum : " + endNum);
        if (0 == imbHandle) {
            imbHandle = UspImb.objAlloc(UspSys.getInitialInstanceId(), 0);
        }
        UspMessage msg = new UspMessage(UspSys.getInitialInstanceId(), 76, 0, imbHandle, 0);
        msg.addUint(0, 22);
        msg.addUint(7, startNum);
        msg.addUint(8, endNum);
        msg.send();
    }

    /**
     * An empty id is rejected before any handle is allocated. Otherwise request code 25 is sent,
     * and its result maps to EN_IMB_REQ_TYPE_MSGID_STORE.
     */
    public static void deleteMsgByMsgId(String messageId) {
        SciLog.logApi(TAG, "deleteMsgByMsgId globalMsgId : " + messageId);
        if (TextUtils.isEmpty(messageId)) {
            LogApi.e(TAG, "deleteMsgByMsgId globalMsgId is empty");
            return;
        }
        if (0 == imbHandle) {
            imbHandle = UspImb.objAlloc(UspSys.getInitialInstanceId(), 0);
        }
        UspMessage msg = new UspMessage(UspSys.getInitialInstanceId(), 76, 0, imbHandle, 0);
        msg.addUint(0, 25);
        msg.addString(23, messageId);
        msg.send();
    }

    /**
     * Removes the cached folder using the same key derivation as message 101, then sends request
     * code 9 with the name in field 9. An empty name gives folder type 2, and the null key is
     * still passed to romoveFolder.
     */
    public static void deleteFolder(String folderName) {
        SciLog.logApi(TAG, "deleteFolder path : " + folderName);
        String key = null;
        int type = getFolderType(folderName);
        if (0 == type) {
            key = SysApi.PhoneUtils.getOnlyUri(getSipUri(folderName));
        } else if (1 == type) {
            key = getGlobalGrpId(folderName);
        }
        ChatManager.romoveFolder(key);
        LogApi.i(TAG, "deleteFolder path : " + folderName + " convKey : " + key + " folderType : " + type);
        if (0 == imbHandle) {
            imbHandle = UspImb.objAlloc(UspSys.getInitialInstanceId(), 0);
        }
        UspMessage msg = new UspMessage(UspSys.getInitialInstanceId(), 76, 0, imbHandle, 0);
        msg.addUint(0, 9);
        msg.addString(9, folderName);
        msg.send();
    }

    public static void close() {
        SciLog.logApi(TAG, "close");
        if (0 == imbHandle) {
            imbHandle = UspImb.objAlloc(UspSys.getInitialInstanceId(), 0);
        }
        UspMessage msg = new UspMessage(UspSys.getInitialInstanceId(), 76, 0, imbHandle, 0);
        // Request code 18 with no other fields; its result maps to EN_IMB_REQ_TYPE_CLOSE.
        msg.addUint(0, 18);
        msg.send();
    }

    public static void logout() {
        SciLog.logApi(TAG, "logout");
        if (0 == imbHandle) {
            imbHandle = UspImb.objAlloc(UspSys.getInitialInstanceId(), 0);
        }
        UspMessage msg = new UspMessage(UspSys.getInitialInstanceId(), 76, 0, imbHandle, 0);
        // Request code 2 with no other fields; its result maps to EN_IMB_REQ_TYPE_LOGOUT.
        msg.addUint(0, 2);
        msg.send();
    }

    public static void cancel() {
        SciLog.logApi(TAG, "cancel");
        if (0 == imbHandle) {
            imbHandle = UspImb.objAlloc(UspSys.getInitialInstanceId(), 0);
        }
        // Sends the message variant 2 with no fields at all, so it carries no request code for
        // getReqType to map.
        UspMessage msg = new UspMessage(UspSys.getInitialInstanceId(), 76, 0, imbHandle, 2);
        msg.send();
    }

    /**
     * Restores a group's participant list from message 106. It collects every listed participant,
     * resolves or creates the group, and adds members only when the group has none stored yet, so
     * a repeated participant message adds no duplicates.
     */
    private static void handleGroupPartpMsg(UspMessage uspMsg) {
        String golbalGrpId = uspMsg.getString(21);
        String chatUri = uspMsg.getString(39);
        String conversationId = uspMsg.getString(20);
        String contId = uspMsg.getString(21);
        String subject = uspMsg.getString(38);
        int isSend = uspMsg.getUint(24, 2);
        int partpNum = uspMsg.getUint(34, 0);
        List<PeerInfo> peerInfoList = new ArrayList<PeerInfo>();
        LogApi.i(TAG, "groupChatSavePartpMsg "
                + " globalGrpId : " + golbalGrpId
                + " chatUri : " + chatUri
                + " convId : " + conversationId
                + " contId : " + contId
                + " subject : " + subject
                + " isSend : " + isSend
                + " partpNum : " + partpNum);

        // Fields 35 and 36 are indexed lists with partpNum entries; for example, partpNum 3 reads
        // indexes 0 to 2. The user part of each URI becomes the number, and the full URI is kept
        // alongside.
        for (int index = 0; index < partpNum; index++) {
            String partpName = uspMsg.getString(35, index);
            String partpUri = uspMsg.getString(36, index);
            String partpContact = MessageUtil.getUriUserPart(partpUri);
            LogApi.i(TAG, "groupChatSavePartpMsg  partpName : " + partpName +
                    " partpUri : " + partpUri + " partpContact : " + partpContact);
            peerInfoList.add(new PeerInfo(partpName, partpContact, partpUri));
        }

        ChatGroupEntry chatEntry = null;
        // Group lookup and creation follow the same rules as for group messages, so a participant
        // list can create the group before any message does.
        chatEntry = getChatGroupEntry(golbalGrpId, conversationId, contId, chatUri, subject, isSend);
        if (chatEntry == null) {
            LogApi.e(TAG, "groupChatSavePartpMsg get ChatGroupEntry failed.");
            return;
        }

        // check group member in DB.
        boolean isExist = false;
        if (chatEntry == null) {
            LogApi.e(TAG, "isMemberExist entry is null");
        } else {
            long threadId = chatEntry.getThreadId();
            LogApi.i(TAG, "isMemberExist threadId : " + threadId);
            // A thread id of -1 skips the member query, leaving isExist false, so the listed
            // members are added.
            if (-1L != threadId) {
                List<?> members = GroupMessageTable.getGroupMemberNumbers(threadId);
                if (null != members && members.size() > 0) {
                    LogApi.i(TAG, "isMemberExist member count : " + members.size());
                    isExist = true;
                }
            }
        }

        // Any stored member blocks the whole list, so a group that already has some members is not
        // extended from this message.
        if (isExist) {
            LogApi.i(TAG, "groupChatSavePartpMsg members already exist");
            return;
        }

        addGroupMembers(chatEntry, peerInfoList);
    }

    /**
     * Adds each participant except the group owner, with the same two flags (1, 0) for all. The
     * owner test compares URIs with SysApi.PhoneUtils.compareUri, and a null owner address is
     * treated as empty.
     */
    private static void addGroupMembers(ChatGroupEntry chatEntry, List<PeerInfo> members) {
        long threadId = chatEntry.getThreadId();
        int newMemberCount = members.size();
        String remoteAddrs = "";
        String realOwnerNumber = chatEntry.getOwnerAddr();
        if (realOwnerNumber == null) {
            realOwnerNumber = "";
        }

        String ownerNumber = realOwnerNumber;
        String memberNumber = null;
        String memberName = null;
        // Example: with owner "123" and members "123" and "456", only "456" is added.
        for (int i = 0; i < newMemberCount; i++) {
            memberNumber = members.get(i).getNumber();
            memberName = members.get(i).getName();
            if (SysApi.PhoneUtils.compareUri(ownerNumber, memberNumber)) {
                continue;
            }
            if ("".equals(remoteAddrs)) {
                remoteAddrs = memberNumber;
            } else {
                remoteAddrs = remoteAddrs + "," + memberNumber;
            }

            MessageTable.getInstance().addGroupChatMember(threadId, memberName,
                    memberNumber, 1, 0);
        }
    }

    /**
     * Returns the stored group matching the ids, or creates one. A created group gets a generated
     * name, contribution id 0, the current time and the public flag derived from the chat URI.
     */
    private static ChatGroupEntry getChatGroupEntry(String remoteGroupChatId, String conversationId, String contId,
                                                    String chatUri, String subject, int isSend) {
        ChatGroupEntry chatEntry = null;
        chatEntry = queryChatGroupEntry(remoteGroupChatId, conversationId, chatUri);
        if (chatEntry == null) {
            String groupChatName = MessageTable.getInstance().generateGroupName();
            long contributionId = 0;
            long timeStamp = System.currentTimeMillis();
            boolean isPublic = false;
            if (ChatManager.isPubGroup(chatUri)) {
                isPublic = true;
            }
            long chatRecId;
            // Only isSend 1 creates an outgoing entry; 0, or the default 2 from the file and
            // participant handlers, creates an incoming one.
            if (1 == isSend) {
                chatRecId = MessageTable.getInstance().addOutgoingChatGroupEntry(contributionId,
                        groupChatName,
                        subject, timeStamp, conversationId, contId, null, isPublic ? 1 : 0,
                        remoteGroupChatId, chatUri);
            } else {
                chatRecId = MessageTable.getInstance().addIncomingChatGroupEntry(contributionId, 0L,
                        groupChatName, remoteGroupChatId, chatUri, subject, timeStamp, conversationId, contId, null,
                        isPublic ? 1 : 0);
            }
            // The new record's thread id is set to its own record id, so both ids coincide for
            // restored groups. If that fails, null is returned and the caller drops the message.
            if (!MessageTable.getInstance().resetGroupThreadId(chatRecId, chatRecId)) {
                LogApi.e(TAG, "getChatGroupEntry fail to set threadId:" + chatRecId);
                return null;
            }
            // The entry is reloaded by thread id, so the caller sees it with the thread id just
            // set.
            chatEntry = MessageTable.getInstance().getChatGroupEntryByThreadId(chatRecId);
        }
        return chatEntry;
    }

    // 0: single chat folder, 1: group chat folder, 2: empty path
    private static int getFolderType(String path) {
        int type;
        if (TextUtils.isEmpty(path)) {
            type = 2;
            LogApi.e(TAG, "isGroupFolderPath folderPath is empty");
        } else {
            // Any "@", "tel" or "sip" anywhere in the path marks a single chat; the test is on
            // substrings. For example, "INBOX/sip:+100@host" gives 0 and "INBOX/grp01" gives 1.
            if (path.contains("@")
                    || path.contains("tel")
                    || path.contains("sip")) {
                type = 0;
            } else {
                type = 1;
            }
        }

        return type;
    }

    /**
     * Looks up by global group id, then by the second argument through
     * getChatGroupEntryConversationId, then by the third through getChatGroupEntryChatUri.
     * getChatGroupEntry passes the conversation id and the chat URI in those positions. An empty
     * global group id returns null at once, so a new group is created.
     */
    private static ChatGroupEntry queryChatGroupEntry(String globalGroupId, String chatEntryId, String conversationId) {
        ChatGroupEntry entry = null;
        if (TextUtils.isEmpty(globalGroupId)) {
            LogApi.e(TAG, "queryChatGroupEntry globalGrpId is empty");
        } else {
            entry = MessageTable.getInstance().getChatGroupEntryGlobalGroupId(globalGroupId);
            if (null == entry) {
                entry = MessageTable.getInstance().getChatGroupEntryConversationId(chatEntryId);
                if (entry == null) {
                    entry = MessageTable.getInstance().getChatGroupEntryChatUri(conversationId);
                }
            }
        }
        return entry;
    }

    /**
     * Returns the path from the first "sip" onward, for example "INBOX/sip:bob@host" gives
     * "sip:bob@host". A path without "sip", such as a "tel" folder, gives null.
     */
    private static String getSipUri(String path) {
        String sipUri = null;
        if (TextUtils.isEmpty(path)) {
            LogApi.e(TAG, "getSipUri folderName is empty");
        } else {
            int index = -1;
            index = path.indexOf("sip");
            if (index < 0) {
                LogApi.e(TAG, "getSipUri sip does not exist");
            } else {
                sipUri = path.substring(index);
            }
        }
        return sipUri;
    }

    /**
     * Returns the text after the last slash, for example "INBOX/grp01" gives "grp01". A path
     * without a slash gives null, and a trailing slash gives an empty string.
     */
    private static String getGlobalGrpId(String path) {
        String gid = null;
        if (TextUtils.isEmpty(path)) {
            LogApi.e(TAG, "getGlobalGrpId folderName is empty");
        } else {
            int index = -1;
            index = path.lastIndexOf("/");
            if (index < 0) {
                LogApi.e(TAG, "getGlobalGrpId / does not exist");
            } else {
                gid = path.substring(index + 1);
            }
        }
        return gid;
    }

    // Maps the native request type to the public EN_IMB_REQ_TYPE_* value.
    private static int getReqType(int usp) {
        int imb = EN_IMB_REQ_TYPE_BUTT;
        // The listed codes are exactly those the request methods put in field 0, so each result or
        // error is reported under the method that caused it. Any other code stays
        // EN_IMB_REQ_TYPE_BUTT.
        switch (usp) {
            case 2:
                imb = EN_IMB_REQ_TYPE_LOGOUT;
                break;
            case 5:
                imb = EN_IMB_REQ_TYPE_LOGIN;
                break;
            case 6:
                imb = EN_IMB_REQ_TYPE_SELECT;
                break;
            case 9:
                imb = EN_IMB_REQ_TYPE_DELETE;
                break;
            case 13:
                imb = EN_IMB_REQ_TYPE_LIST;
                break;
            case 18:
                imb = EN_IMB_REQ_TYPE_CLOSE;
                break;
            case 21:
                imb = EN_IMB_REQ_TYPE_FETCH;
                break;
            case 22:
                imb = EN_IMB_REQ_TYPE_STORE;
                break;
            case 25:
                imb = EN_IMB_REQ_TYPE_MSGID_STORE;
                break;
            default:
                break;
        }

        LogApi.i(TAG, "getReqType reqType : " + imb);
        return imb;
    }

    // Voice messages, vCards and network type 1 fetch the whole file; otherwise only
    // the thumbnail is fetched, unless the network type is 4.
    private static int processFileInfo(FileInfo fileInfo) {
        // A result of 1 means nothing was started; both callers ignore the returned value.
        int result = 1;
        if (fileInfo == null) {
            LogApi.e(TAG, "procHttpFile fileInfo is null");
        } else {
            if (3 == fileInfo.fileType
                    || 2 == fileInfo.fileType
                    || 1 == SysApi.NetUtils.getNetworkType(context)) {
                result = downloadFile(fileInfo);
            } else if (!(4 == SysApi.NetUtils.getNetworkType(context))) {
                result = downloadThumb(fileInfo);
            }
        }
        return result;
    }

    /**
     * Needs a thumbnail URL. It returns the SciShare.downloadThumb result, or 1 when the URL is
     * missing. The group id is null for single-chat files.
     */
    private static int downloadThumb(FileInfo mHttpFile) {
        int result = 1;
        if (mHttpFile == null) {
            LogApi.e(TAG, "downloadThumb fileInfo is null");
        } else if (TextUtils.isEmpty(mHttpFile.thumbUrl)) {
            LogApi.e(TAG, "downloadThumb thumbUrl is null");
        } else {
            LogApi.i(TAG, "downloadThumb fileName : " + mHttpFile.fileName +
                    " globalMsgId : " + mHttpFile.globalMsgId  +
                    " golbalGrpId : " + mHttpFile.globalGrpId);
            result = SciShare.downloadThumb(mHttpFile.thumbUrl, mHttpFile.fileName, mHttpFile.globalMsgId, mHttpFile.globalGrpId);
        }
        return result;
    }

    /**
     * Chooses a unique target file in the backup directory, stores that path on the transfer
     * record, then starts the download through SciShare keyed by the transfer id.
     */
    private static int downloadFile(FileInfo mHttpFile) {
        int result = 1;
        if (mHttpFile == null) {
            LogApi.e(TAG, "downloadFile fileInfo is null");
        } else if (TextUtils.isEmpty(mHttpFile.fileUrl)) {
            LogApi.e(TAG, "downloadFile fileUrl is null");
        } else {
            String fileName = mHttpFile.fileName;
            if (!TextUtils.isEmpty(fileName)) {
                // Only the last path element is kept, so "a/b/pic.jpg" becomes "pic.jpg". "." and
                // ".." are rejected because they would name a directory rather than a file.
                fileName = new File(fileName).getName();
                if (".".equals(fileName) || "..".equals(fileName)) {
                    LogApi.e(TAG, "generateFilePath fileName is invalid");
                    return result;
                }
            }
            String filePath = null;
            if (TextUtils.isEmpty(fileName)) {
                LogApi.e(TAG, "generateFilePath fileName is empty");
            } else {
                // Files go into the directory set under config key 3 by init. The directory is
                // created when missing, and a failed mkdirs is only logged. For example, the path
                // is the directory plus "/pic.jpg", then made unique.
                String filePathDir = CaasImbCfg.getString(3) + "/";
                filePath = filePathDir + fileName;
                File folder = new File(filePathDir);
                if (!folder.exists()) {
                    if (!folder.mkdirs()) {
                        LogApi.e(TAG, "generateFilePath mkdirs failed");
                    }
                }
                filePath = SysApi.FileUtils.existThenRenameFile(filePath);
            }
            LogApi.i(TAG, "downloadFile cookie : " + mHttpFile.transferId
                    + " fileName : " + mHttpFile.fileName
                    + " filePath : " + filePath
                    + " golbalGrpId : " + mHttpFile.globalGrpId);

            // The target path is written to the transfer row before the download starts, keyed by
            // the same transferId passed to SciShare.
            MessageTable.getInstance().updateFileTransferFullFileName(mHttpFile.transferId, filePath);
            long[] fileInfo = {0L};
            SciShare.downloadFile(null, mHttpFile.transferId, mHttpFile.globalGrpId, filePath,
                    mHttpFile.fileSize, 0L, mHttpFile.fileUrl, 0L,
                    1,
                    fileInfo, null, null, null);
            // A result of 0 means the download was requested; the value returned by the SciShare
            // call is not inspected here.
            result = 0;
        }
        return result;
    }

    private static void incrementMsgCount() {
        // Each call counts one handled message; only resetCounters sets it back to 0.
        curMsgCount++;
        LogApi.i(TAG, "addCurMsgCount curMsgCount : " + curMsgCount);
    }

    /**
     * Completion needs a known total. With a total of 3, the third handled message makes
     * curMsgCount 3 >= 3, so the counters reset and EVENT_IMB_WRITE_DB_OK is sent once. After the
     * reset the total is 0, so later messages cannot complete again until another fetch result
     * sets a total.
     */
    private static void checkWriteDbDone() {
        boolean isDone = false;
        if (totalMsgCount > 0 && curMsgCount >= totalMsgCount) {
            isDone = true;
        }

        if (isDone) {
            resetCounters();
            LogApi.i(TAG, "sendWriteDBOkBroadcast EVENT_IMB_WRITE_DB_OK");
            Intent intent = new Intent(EVENT_IMB_WRITE_DB_OK);
            broadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Called before each fetch and after completion, so each recoverMsg run is tracked from zero.
     */
    private static void resetCounters() {
        curMsgCount = 0;
        totalMsgCount = 0;
    }

    private static boolean isVoiceFile(String fileName) {
        // A case-sensitive suffix test: "memo.amr" counts as voice, "MEMO.AMR" does not, and a
        // null or empty name never does.
        return TextUtils.isEmpty(fileName) ? false : fileName.endsWith(".amr");
    }

    /**
     * Sets the status of a freshly restored message. Type 0 is text, marked delivered if sent or
     * read if received; type 1 is a file message, given status 10. Any negative id is skipped.
     */
    private static void updateMsgStatus(long msgId, boolean isSender, int msgType) {
        if (msgId < 0) {
            LogApi.e(TAG, "updateMsgStatus msgId is invalid");
            return;
        }

        LogApi.i(TAG, "updateMsgStatus msgId : " + msgId + " isSender : " + isSender + " msgType : " + msgType);
        if (msgType == 0) {
            if (isSender) {
                MessageTable.markOutgoingTextMessageStatusAsDelivered(msgId);
            } else {
                MessageTable.getInstance().markIncomingTextMessageAsRead(msgId);
            }
        }

        if (1 == msgType) {
            MessageTable.markTextMessageStatus(msgId, 10);
        }
    }
}
