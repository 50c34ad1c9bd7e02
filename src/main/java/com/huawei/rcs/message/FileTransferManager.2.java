package com.huawei.rcs.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.MessageUtil;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciCfg;
import com.huawei.sci.SciIm;
import com.huawei.sci.SciLog;
import com.huawei.sci.SciShare;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FileTransferManager implements FileTransferApi {
    private static String cachedSenderUri;
    private static ChatGroupCache groupSender = null;
    private Context context;
    private String asUriPath = "./IM/RCS/AS_URI";
    private Logger logger = Logger.getLogger("IM_FileTransferManager");
    private ChatGroupHandler controller = null;

    /**
     * Returns {thumbnail path, duration in whole seconds}. On any failure the path is "" and the
     * duration 0.
     */
    @SuppressLint("NewApi")
    protected static Object[] getVideoImageAndDuration(Context context, String filePath) {
        LogApi.d("IM_FileTransferManager", "getVideoImageAndDuration file:" + filePath);
        Bitmap previewImage = null;
        String compress_image = "";
        int duration = 0;

        try {
            MediaMetadataRetriever mediaMetaData = new MediaMetadataRetriever();
            mediaMetaData.setDataSource(filePath);
            LogApi.d("IM_FileTransferManager", "getVideoImageAndDuration() setDataSource");
            // Key 9 is MediaMetadataRetriever.METADATA_KEY_DURATION, a millisecond count as text.
            // A null value throws below and is caught.
            String durationStr = mediaMetaData.extractMetadata(9);
            LogApi.d("IM_FileTransferManager", "getVideoImageAndDuration() durationStr:" + durationStr);
            // Integer division truncates, so "12750" ms becomes 12 s.
            duration = Integer.parseInt(durationStr) / 1000;
            // The getFrameAtTime overload with an option argument needs API 10 or later. Older
            // devices keep a null preview and take the fallback below.
            if (Build.VERSION.SDK_INT > 9) {
                // Asks for the sync frame closest to 1 microsecond, which is effectively the first
                // key frame.
                previewImage = mediaMetaData.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                LogApi.d("IM_FileTransferManager", "getVideoImageAndDuration() getFrameAtTime:" + previewImage);
            }
            if (previewImage == null) {
                compress_image = cachedSenderUri;
            } else {
                compress_image = SysApi.BitmapUtils.createBitMapCompressFile(context, previewImage, filePath);
            }
            mediaMetaData.release();
            // The source video path is never returned as its own thumbnail; null, empty or
            // identical results all collapse to "".
            if (compress_image == null || TextUtils.isEmpty(compress_image) || compress_image.equals(filePath)) {
                compress_image = "";
            }
        } catch (Exception e) {
            LogApi.e("IM_FileTransferManager", "getVideoImageAndDuration() SDK_INT:" + Build.VERSION.SDK_INT + ", file:" + filePath + ", error:" + e.getMessage());
        }
        LogApi.d("IM_FileTransferManager", "getVideoImageAndDuration() previewImage:" + previewImage + ",duration:" + duration + ",compress_image:" + compress_image);

        return new Object[]{compress_image, duration};
    }

    public long transferImageFile(String contact, String file, long[] recordIdForNotification, long thumb_recordId, String thumb,
            int previewFlag, String appId, int extraFlag) {
        // A thumbnail is generated only when there is no thumbnail record, no thumbnail path was
        // passed, and previewFlag is not 4.
        if (thumb_recordId <= 0 && TextUtils.isEmpty(thumb) && previewFlag != 4) {
            thumb = SysApi.BitmapUtils.createBitMapCompressFile(context, file);
        }
        logger.debug("transferImageFile() previewImage = " + thumb + ",file:" + file + ",msgId:" + thumb_recordId);
        // Each call gets a fresh global transfer id, so repeated calls create separate transfers.
        return transferFile(contact, file, recordIdForNotification, thumb_recordId, "rcs.image", "[Image]", 0, null, thumb, SciShare.genGlobalTransferId(), previewFlag, appId, extraFlag);
    }

    public long transferPttFile(String contact, String file, long[] recordIdForNotification, int duration, long msgId, int previewFlag) {
        logger.debug("transferPttFile() duration = " + duration + ",file:" + file);
        return transferFile(contact, file, recordIdForNotification, msgId, "rcs.ptt", "[Voice message]", duration, null, null, SciShare.genGlobalTransferId(), previewFlag, null, 0);
    }

    /**
     * Records a share as an outgoing message that has already failed. Nothing is sent.
     */
    public long transferShareFileAsFailed(String contact, String file, int duration, int dataType, String appId) {
        File file1 = new File(file);
        String fileName = "";
        logger.debug("transferShareFileAsFailed file = " + file + " shareType = " + dataType + " description =  contact = " + contact);
        String text;
        switch (dataType) {
            case 4:
                text = "[File]";
                break;
            case 5:
                text = "[Image]";
                break;
            case 6:
                text = "[Voice message]";
                break;
            case 7:
                text = "[Video]";
                break;
            case 8:
                text = "[vCard]";
                break;
            default:
                text = fileName;
                break;
        }

        text = text + " file:/" + file;
        // suppress change notifications while writing; one broadcast follows below
        MessagingApi.dbChangeNotifyEnabled = false;

        long thread_id = MessageTable.getInstance().getOrCreateThreadId(contact);
        boolean hasConversation = MessageTable.getInstance().checkChatConversationByThreadId(thread_id, false);
        logger.debug("transferShareFileAsFailed from db thread_id:" + thread_id + " existConv = " + hasConversation);
        // Makes sure the thread has a conversation row with a non-empty conversation id before the
        // message is added.
        if (!hasConversation) {
            String conversation_id = SciIm.imGenerateGlobalGrpId();
            MessageTable.getInstance().addSingleChatConversation(thread_id, conversation_id, contact, null, System.currentTimeMillis(), 0, null, null);
        } else {
            String tempConversationId = MessageTable.getInstance().getChatConversationIdByThreadId(thread_id);
            if (TextUtils.isEmpty(tempConversationId)) {
                String conversation_id = SciIm.imGenerateGlobalGrpId();
                MessageTable.getInstance().updateSingleChatConversationId(thread_id, conversation_id);
            }
        }

        // This id is generated for the message and is independent of the conversation id ensured
        // above.
        String conversation_id = SciIm.imGenerateGlobalGrpId();
        long msgId = MessageTable.getInstance().addOutgoingFileTransferAttachedTextMessage(thread_id, contact, text, MessageTable.mapMessageTypeToService(dataType), conversation_id, null, null, 0);

        long lenth = file1.length();
        String vCardString = null;
        // Only vCards (8) carry parsed content. An unreadable vCard leaves vCardString null.
        switch (dataType) {
            case 8:
                VCardEntry vCardEntry = MessageUtil.readVCard(file);
                if (vCardEntry != null) {
                    vCardString = vCardEntry.toString();
                }
                break;
        }
        long record_id = MessageTable.getInstance().addFileTransferEntry(thread_id, msgId, contact, null, 2, file, appId, MessageTable.mapMessageTypeToService(dataType), lenth, vCardString, duration, 0L, null, null, null, 1, null, 0L, 2, conversation_id, null, null, null,
                false, 0, null);
        // Notifications must be re-enabled on every path after the writes above, otherwise later
        // database changes go unannounced.
        MessagingApi.dbChangeNotifyEnabled = true;
        MessagingApi.broadcastDbChanged();
        logger.debug("transferShareFileAsFailed record_id = " + record_id + " message_id = " + msgId + " thread_id = " + thread_id);
        // These two status writes happen after the single broadcast, with notifications already
        // re-enabled.
        MessageTable.getInstance().markOutgoingTextMessageStatusAsFailure(msgId);
        MessageTable.getInstance().updateFileTransferStatus(record_id, 7);
        return record_id;
    }

    public long transferGroupLocationFile(String groupName, String file, int con_type, int fileType, long recordId,
            long[] recordIdForNotification, String appId, String subject, String appContent, String location, int extraFlag) {
        LogApi.d("IM_FileTransferManager", "transferGroupFile groupName:" + groupName + ", file:" + file + ", fileDbId:" + recordId + ",");
        // Stays 0 and is returned when the group name is unknown.
        long recordId_result = 0;
        ChatGroupEntry chatGroupEntry = MessageTable.getInstance().getChatGroupEntryByGroupName(groupName);
        if (chatGroupEntry == null) {
            return recordId_result;
        }
        String fileInfoId = SciShare.genGlobalTransferId();
        // The database row is created before the location JSON is parsed, so it exists even if
        // parsing fails.
        long recordIdInDb = addTransferGroupFileToDb2(chatGroupEntry, file, con_type, fileType, recordIdForNotification, location, fileInfoId, subject, appContent, null);
        String longitude = null;
        String localInfo = null;
        String latitude = null;
        String accuracy = null;
        try {
            JSONObject object = JSONObjectInstrumentation.init(location);
            // getString throws when "longitude" is absent. The catch then leaves every location
            // field null, and they are still passed on below.
            longitude = object.getString("longitude");
            if (TextUtils.isEmpty(longitude)) {
                LogApi.e("transferGroupLocationFile", "longitude is null");
            }

            localInfo = object.optString("body", "");
            latitude = object.optString("latitude", "");
            // A missing accuracy defaults to "0", and a missing body or latitude to "".
            accuracy = object.optString("accuracy", "0");

            LogApi.d("IM_FileTransferManager", "transferGroupLocationFile longitude:" + longitude + ",latitude:" + latitude + ",accuracy:" + accuracy);
        } catch (JSONException e) {
            LogApi.e("transferGroupLocationFile", "longitude is null");
        }
        // The location file is written under fileInfoId, the same transfer id that the row and the
        // send use.
        SciShare.saveRcsLocFile(localInfo, longitude, latitude, accuracy, file, fileInfoId);
        if (groupSender != null) {
            groupSender.registerTransfer(fileInfoId, 4, 2);
        }
        long threadId = chatGroupEntry.getThreadId();
        MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId, 1);
        recordId_result = transferGroupFileByEntry(chatGroupEntry, recordIdInDb, file, con_type, fileType, fileInfoId, appId,
                subject, appContent);
        return recordId_result;
    }

    public long transferGroupFile(String groupName, String file, int con_type, int fileType, long recordId,
            long[] recordIdForNotification, String appId, String subject, String appContent) {
        LogApi.d("IM_FileTransferManager",
                "transferGroupFile groupName:" + groupName + ", file:" + file + ", fileDbId:" + recordId + ",filetype:" + con_type);
        long recordId_result = 0;
        ChatGroupEntry chatGroupEntry = MessageTable.getInstance().getChatGroupEntryByGroupName(groupName);

        if (chatGroupEntry == null) {
            return recordId_result;
        }

        String fileInfoId = "";
        // A positive recordId means resending an existing record. Its transfer id, message id and
        // duration are reused instead of creating a new row.
        if (recordId > 0) {
            FileTransferEntry fileEntry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
            if (fileEntry == null) {
                logger.debug("transferGroupFile Error fileDbId = " + recordId + " groupName = " + groupName);
                // A stale recordId aborts with 0 and nothing is sent.
                return 0;
            }
            LogApi.d("IM_FileTransferManager", "transferGroupFile fileEntry.file:" + fileEntry.getFileName());
            MessageTable.getInstance().markGroupMessageStatus(fileEntry.getMessageID(), 0);
            FileMessage fileMessage = getFileMessageByEntry(fileEntry);
            long recordId_org = MessageTable.queryFileRecordIdByMsgId(Long.toString(fileEntry.getMessageID()),
                    2);
            // Resets the status of the record found through the message id back to 0 before
            // resending.
            MessageTable.getInstance().updateFileTransferStatus(recordId_org, 0);
            if (fileMessage != null) {
                MessageTable.getInstance().markGroupMessageDataTime(fileMessage.getMsgId(), System.currentTimeMillis());
            }
            // location messages are announced as plain message status changes
            if (5 != con_type) {
                broadcastFileMessageStatusChange(fileMessage, 32);
            } else {
                Message un_read_message = MessageTable.getInstance().getMessageByMessageId(fileEntry.getMessageID(),
                        2);
                SciLog.logNty("IM_FileTransferManager",
                        "EVENT_MESSAGE_STATUS_CHANGED transferFile status : " + un_read_message.getStatus());
                Intent statusIntent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_STATUS_CHANGED");
                statusIntent.putExtra("message", un_read_message);
                LocalBroadcastManager
                        .getInstance(context).sendBroadcast(statusIntent);

            }
            // The passed fileType is replaced by the stored duration of the existing entry.
            fileType = fileEntry.getDuration();
            fileInfoId = fileEntry.getGlobalTransId();
            // recordIdForNotification must have at least one element; the caller reads back the
            // message id here.
            recordIdForNotification[0] = fileEntry.getMessageID();
        } else {
            fileInfoId = SciShare.genGlobalTransferId();
            // On a new send, recordId becomes the id of the freshly inserted row.
            recordId = addTransferGroupFileToDb2(chatGroupEntry, file, con_type, fileType, recordIdForNotification, appId, fileInfoId, subject, appContent, null);
        }

        if (groupSender != null) {
            groupSender.registerTransfer(fileInfoId, 4, 2);
        }

        long threadId = chatGroupEntry.getThreadId();
        MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId, 1);
        recordId_result = transferGroupFileByEntry(chatGroupEntry, recordId, file, con_type, fileType, fileInfoId,
                appId, subject, appContent);
        return recordId_result;
    }

    /**
     * fileInfoId is used as the thread id of the mass-message group.
     */
    public long transferMassFile(long fileInfoId, List<String> myAllAddress, String filePath, int con_type,
            int duration, long recordId, long[] notificationRecordId, String subject, String fallback, String body) {
        LogApi.d("IM_FileTransferManager", "transferMassFile threadId:" + fileInfoId + ", file:" + filePath
                + ", fileDbId:" + recordId + ",");
        ChatGroupEntry chatGroup = MessageTable.getInstance().getChatGroupEntryByThreadId(fileInfoId);
        if (chatGroup == null) {
            return 0;
        }
        String groupId = chatGroup.getConversationId();
        LogApi.d("IM_FileTransferManager", "transferMassFile conversationId:" + groupId);
        // A missing conversation id is replaced by a fresh one for this send only; it is not
        // stored here.
        if (TextUtils.isEmpty(groupId)) {
            groupId = SciIm.imGenerateGlobalGrpId();
        }

        String rc_uri = SciCfg.getDmParam(asUriPath);
        // A missing or empty configured AS URI falls back to the fixed SIP URI.
        if (rc_uri == null || rc_uri.equals("")) {
            rc_uri = "sip:msg.psi.operator.example";
        }
        String fileInfoIdtest = "";
        // Same resend logic as transferGroupFile, with record type 3 instead of 2.
        if (recordId > 0) {
            FileTransferEntry fileEntry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
            if (fileEntry == null) {
                logger.debug("transferMassFile Error fileDbId = " + recordId);
                return 0;
            }

            LogApi.d("IM_FileTransferManager", "transferMassFile fileEntry.file:" + fileEntry.getFileName());
            MessageTable.getInstance().markGroupMessageStatus(fileEntry.getMessageID(), 0);
            long oldRecordId = MessageTable.queryFileRecordIdByMsgId(Long.toString(fileEntry.getMessageID()),
                    3);
            // set the file entry status
            MessageTable.getInstance().updateFileTransferStatus(oldRecordId, 0);
            broadcastFileMessageStatusChange(getFileMessageByEntry(fileEntry),
                    32);
            duration = fileEntry.getDuration();
            fileInfoIdtest = fileEntry.getGlobalTransId();
            notificationRecordId[0] = fileEntry.getMessageID();
        } else {
            fileInfoIdtest = SciShare.genGlobalTransferId();
            recordId = addTransferMassFileToDb(fileInfoId, null, filePath, con_type, duration, notificationRecordId,
                    subject, fileInfoIdtest, fallback, body);
        }

        if (groupSender != null) {
            groupSender.registerTransfer(fileInfoIdtest, 4, 3);
        }

        int ft_con_type = getSciShareTypeBySaShareType(con_type);
        // Without network and IMS the row stays in the database and its id is still returned, but
        // nothing is sent now.
        if (isNetAndImsAvailable()) {
            controller.sendMassFile(recordId, rc_uri, myAllAddress, filePath, duration,
                    fileInfoIdtest, subject, ft_con_type, groupId, fallback, body);
        }
        return recordId;
    }

    public long transferMassLocationFile(long fileInfoId, List<String> myAllAddress, String location, String file,
            int conType, int duration, long recordId, long[] notificationRecordId, String subject, String appContent,
            String appId) {
        LogApi.d("IM_FileTransferManager",
                "transferMassFile threadId:" + fileInfoId + ", file:" + location + ", fileDbId:" + recordId + ",");
        ChatGroupEntry chatGroup = MessageTable.getInstance().getChatGroupEntryByThreadId(fileInfoId);
        if (chatGroup == null) {
            return 0;
        }
        String groupId = chatGroup.getConversationId();
        LogApi.d("IM_FileTransferManager", "transferMassFile conversationId:" + groupId);
        if (TextUtils.isEmpty(groupId)) {
            groupId = SciIm.imGenerateGlobalGrpId();
        }
        String user = SciCfg.getDmParam(asUriPath);
        if (user == null || user.equals("")) {
            user = "sip:msg.psi.operator.example";
        }
        // Always creates a new record; the recordId argument is overwritten and never reused.
        String fileInfoIdTest = SciShare.genGlobalTransferId();
        recordId = addTransferMassFileToDb(fileInfoId, location, file, conType, duration, notificationRecordId, subject,
                fileInfoIdTest, appContent, appId);
        String latitude = null;
        String longitude = null;
        String accuracy = null;
        String localInfo = null;
        try {

            JSONObject object = JSONObjectInstrumentation.init(location);
            latitude = object.getString("longitude");
            if (TextUtils.isEmpty(latitude)) {
                LogApi.e("transferMassFile", "longitude is null");
            }
            localInfo = object.optString("body", "");
            longitude = object.optString("latitude", "");
            accuracy = object.optString("accuracy", "0");

            LogApi.d("IM_FileTransferManager", "transferMassFile longitude:" + latitude + ",latitude:" + longitude + ",accuracy:" + accuracy);
        } catch (JSONException e) {
            LogApi.e("transferMassFile", "longitude is null");
        }
        SciShare.saveRcsLocFile(localInfo, latitude, longitude, accuracy, file, fileInfoIdTest);
        int ft_con_type = getSciShareTypeBySaShareType(conType);
        if (isNetAndImsAvailable()) {
            controller.sendMassFile(recordId, user, myAllAddress, file, duration,
                    fileInfoIdTest, subject, ft_con_type, groupId, appContent,
                    appId);
        }
        return recordId;
    }

    /**
     * Inserts the mass message and its file transfer row with notifications suppressed, then
     * broadcasts once. Returns the transfer row id; the message id goes to
     * notificationRecordId[0].
     */
    private long addTransferMassFileToDb(long fileInfoId, String localInfo,
            String filePath, int conType, int duration, long[] notificationRecordId,
            String appId, String fileInfoIdTest, String subject, String body) {
        String descAndPath = "file:/";
        String body1 = "[File]";
        String body2 = "rcs.file";
        String vCardString = null;
        int serviceGroupType = 100;
        LogApi.d("IM_FileTransferManager", "addTransferMassFileToDb thread_id:" + fileInfoId + ",file:" + filePath + ", compress_image:" + appId);
        // Any other conType, including 3, keeps the "[File]" / "rcs.file" defaults with group type
        // 100.
        switch (conType) {
            case 0:
                body1 = "[Image]";
                body2 = "rcs.image";
                serviceGroupType = 102;
                break;
            case 1:
                body1 = "[Voice message]";
                body2 = "rcs.ptt";
                serviceGroupType = 104;
                break;
            case 2:
                body1 = "[vCard]";
                body2 = "rcs.vcard";
                serviceGroupType = 106;
                VCardEntry vCardEntry = MessageUtil.readVCard(filePath);
                logger.debug("addTransferMassFileToDb type is vcard, vCardEntry = " + vCardEntry + ",file:" + filePath);
                if (vCardEntry != null) {
                    vCardString = vCardEntry.toString();
                } else {

                    logger.error("addTransferMassFileToDb type is vcard, vCardEntry is null ");
                }
                break;
            case 4:
                body1 = "[Video]";
                body2 = "rcs.video";
                serviceGroupType = 110;
                break;
            case 5:
                body1 = "[Location]";
                // Location messages use the "rcs.im" service and group type 4.
                body2 = "rcs.im";
                serviceGroupType = 4;
                break;
        }
        MessagingApi.dbChangeNotifyEnabled = false;

        if (localInfo != null) {
            descAndPath = localInfo;
        } else {
            descAndPath = body1 + " " + descAndPath + filePath;
        }
        long msgId = MessageTable.getInstance().addAttachMassMessage(fileInfoId, serviceGroupType, descAndPath, subject, body, null);
        notificationRecordId[0] = msgId;

        // File.length() returns 0 for a missing file, so the size is recorded as 0 rather than
        // failing.
        long lenth = new File(filePath).length();
        long fileType = lenth;
        long sendoutId = MessageTable.getInstance().addFileTransferEntry(fileInfoId, msgId, "", null, 2, filePath, appId, body2, fileType, vCardString, duration, 0L, null,
                SysApi.TimeUtils.getGreenWichTime(System.currentTimeMillis()), fileInfoIdTest,
                3, null, 0L, 0, subject, body, null, null, false, 0, null);
        MessagingApi.dbChangeNotifyEnabled = true; // restore
        // database
        // modification flag
        MessagingApi.broadcastDbChanged();
        return sendoutId;
    }

    /**
     * Only prepares an existing group record for resending: it resets statuses, announces the
     * change and registers the transfer. It does not send, and it returns the same recordId.
     */
    public long resetTransferGroupFileToDb(String groupName, long recordId, long[] recordIdForNotification, int con_type) {
        LogApi.d("IM_FileTransferManager", "resetTransferGroupFileToDb groupName:" + groupName + ",fileDbId:" + recordId);
        // Non-positive ids are rejected with 0 before any database access.
        if (recordId <= 0) {
            return 0;
        }
        FileTransferEntry fileEntry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
        if (fileEntry == null) {
            logger.debug("transferGroupFile Error fileDbId = " + recordId + " groupName = " + groupName);
            return 0;
        }
        long message_id = fileEntry.getMessageID();

        MessageTable.getInstance().markGroupMessageStatus(message_id, 0);
        long recordId_org = MessageTable.queryFileRecordIdByMsgId(Long.toString(message_id), 2);
        MessageTable.getInstance().updateFileTransferStatus(recordId_org, 0);
        MessageTable.getInstance().markGroupMessageDataTime(message_id, System.currentTimeMillis());

        FileMessage fileMessage = getFileMessageByEntry(fileEntry);
        // Location messages (con_type 5) are announced as plain message status changes, the same
        // way as in transferGroupFile.
        if (5 != con_type) {

            broadcastFileMessageStatusChange(fileMessage, 32);

        } else {
            Message un_read_message = MessageTable.getInstance().getMessageByMessageId(fileEntry.getMessageID(),
                    2);
            SciLog.logNty("IM_FileTransferManager",
                    "broadCastTextMessageStatusChangeEvent status : " + un_read_message.getStatus());
            Intent statusIntent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_STATUS_CHANGED");
            statusIntent.putExtra("message", un_read_message);
            LocalBroadcastManager
                    .getInstance(context).sendBroadcast(statusIntent);

        }

        if (groupSender != null) {
            groupSender.registerTransfer(fileEntry.getGlobalTransId(), 4, 2);
        }
        recordIdForNotification[0] = message_id;
        return recordId;
    }

    /**
     * Stores a group location message and its location file without sending it. Returns 0 when the
     * group is unknown.
     */
    public long addTransferGroupLocationFileViaFtToDb(String groupName, String file, int con_type, int duration,
            long[] recordIdForNotification, String subject, String appId, String appContent, String gmsContent,
            String location) {
        ChatGroupEntry chatGroupEntry = MessageTable.getInstance().getChatGroupEntryByGroupName(groupName);
        long recordId = 0;
        if (chatGroupEntry == null) {
            return recordId;
        }
        String latitude = null;
        String longitude = null;
        String localInfo = null;
        String accuracy = null;
        String fileInfoId = SciShare.genGlobalTransferId();
        try {
            JSONObject object = JSONObjectInstrumentation.init(location);
            latitude = object.getString("longitude");
            if (TextUtils.isEmpty(latitude)) {
                LogApi.e("transferGroupLocationFile", "longitude is null");
            }

            localInfo = object.optString("body", "");
            longitude = object.optString("latitude", "");
            accuracy = object.optString("accuracy", "0");

            LogApi.d("IM_FileTransferManager", "transferGroupLocationFile longitude:" + latitude + ",latitude:" + longitude + ",accuracy:" + accuracy);
        } catch (JSONException e) {
            LogApi.e("transferGroupLocationFile", "longitude is null");
        }
        // The location file and the transfer registration are written before the database row
        // exists.
        SciShare.saveRcsLocFile(localInfo, latitude, longitude, accuracy, file, fileInfoId);
        if (groupSender != null) {
            groupSender.registerTransfer(fileInfoId, 4, 2);
        }

        recordId = addTransferGroupFileToDb2(chatGroupEntry, file, con_type, duration, recordIdForNotification, location, fileInfoId, appId, appContent, gmsContent);
        return recordId;
    }

    /**
     * Adds a group file row without sending it. The transfer is registered under its new id before
     * the row is inserted.
     */
    public long addTransferGroupFileToDb(String groupName, String file, int con_type, int duration,
            long[] recordIdForNotification, String subject, String appId, String appContent,
            String gmsContent) {

        ChatGroupEntry chatGroupEntry = MessageTable.getInstance().getChatGroupEntryByGroupName(groupName);
        long recordId = 0;
        if (chatGroupEntry == null) {
            return recordId;
        }

        String fileInfoId = SciShare.genGlobalTransferId();
        if (groupSender != null) {
            groupSender.registerTransfer(fileInfoId, 4, 2);
        }
        recordId = addTransferGroupFileToDb2(chatGroupEntry, file, con_type, duration, recordIdForNotification, subject, fileInfoId, appId, appContent, gmsContent);
        return recordId;
    }

}
