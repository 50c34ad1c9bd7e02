package com.huawei.rcs.message;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.login.LoginApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.FileTransUtils;
import com.huawei.rcs.utils.MessageUtil;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciIm;
import com.huawei.sci.SciLog;
import com.huawei.sci.SciShare;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Receives incoming image and video transfers for one-to-one and group chats. It records them in
 * MessageTable, decides whether to auto-accept, and broadcasts the result. Listeners, the download
 * buffer total and the addAfterCompleted and vcard flags are static, so all instances share them.
 */
public class FileTransferManager implements FileTransferApi {
    private static final String TAG = "IM_FileTransferManager";
    private Context context;
    private String asUriPath = "./IM/RCS/AS_URI";
    private ChatGroupHandler controller = null;
    private Logger logger = Logger.getLogger(TAG);
    private boolean autoAccept = false;
    /**
     * When true, an auto-accepted item without a thumbnail is stored with no message row at
     * receive time.
     */
    private static boolean addAfterCompleted = true;
    private static boolean autoAcceptGroupVcard = false;
    /**
     * Byte count adjusted only through the add and remove methods below.
     */
    private static long downloadBufferSize = 0;
    private static final List<FileTransferListener> listeners = new ArrayList();
    private static boolean ftSupportUndelivered = false;
    private static String cachedSenderUri;
    private HashMap<String, String> instanceIdByMsgId = new HashMap();
    
    /**
     * The order matters here. First the prior entry for a resume is looked up, and checkFileState2
     * can drop the transfer. Then the rows are added. Last comes either an incoming-file broadcast
     * or an accept followed by the incoming-message broadcast.
     */
    @Override
    public void onReceiveImageFileTransfer(long taskHandle, String pcSender, String pcSubject, String pcFileName, int fileSize, String pcGlobalMsgId, String pcGlobalGrpId, String pcGlobalTransId, String pcPreviewName, String textJson, long duration, int orientation, String cpmConversationId, String cpmContributionId, boolean isEncrypted, int serviceKind, String senderUris) {
        LogApi.d("IM_FileTransferManager", new StringBuilder().append("onReceiveImageFileTransfer transferId :").append(taskHandle).append(" senderUri : ").append(pcSender).append(" filename : ").append(pcFileName).append(" previewImage :").append(pcPreviewName).append(" pcGlobalMsgId : ").append(pcGlobalMsgId).append(" globalTransId : ").append(pcGlobalTransId).append(" serviceKind : ").append(serviceKind).append(" textInImage : ").append(senderUris).toString());
        
        FileTransferEntry entry = null;
        // An empty global transfer id skips the lookup. The transfer is then treated as new, with
        // a null entry.
        if (!TextUtils.isEmpty(pcGlobalTransId)) {
            entry = MessageTable.getInstance().getFileMessageByGlobalTransId(pcGlobalTransId);
        }
        
        boolean bCheck2 = checkFileState2(entry, taskHandle, fileSize, pcGlobalTransId, pcPreviewName);
        if (!bCheck2) {
            LogApi.i("IM_FileTransferManager", "onReceiveImageFileTransfer, this image should be ignored");
            return;
        }
        String contactUri = MessageUtil.getUriUserPart(pcSender);
        ChatManager.setContactUri(contactUri, pcSender);
        String previewFile = "";
        
        boolean existThumbnail = false;
        boolean needAddToSms = true;
        if (!TextUtils.isEmpty(pcPreviewName)) {
            existThumbnail = true;
            previewFile = pcPreviewName;
            SciLog.logQoePrint("Image_thumbnail_notify");
        }
        
        // Decides whether the message row is inserted now. With a thumbnail, or when
        // addAfterCompleted is false, it always is. Otherwise it is inserted only when image
        // auto-accept is off, so an auto-accepted image without a thumbnail gets a file entry here
        // but no message row.
        if ((existThumbnail) || (!addAfterCompleted)) {
            needAddToSms = true;
        } else {
            needAddToSms = !getImageShareAutoAccept();
        }
        LogApi.d("IM_FileTransferManager", new StringBuilder().append("onReceiveImageFileTransfer, bIsaddAfterCompleted : ").append(addAfterCompleted).append(" existThumbnail : ").append(existThumbnail).append(" needAddToSms : ").append(needAddToSms).toString());
        
        long recordId = addIncomingFileToDB(taskHandle, pcFileName, fileSize, pcGlobalMsgId, pcGlobalGrpId, pcGlobalTransId, previewFile, entry, contactUri, pcSubject, "rcs.image", "[Image]", 0, needAddToSms, textJson, duration, orientation, cpmConversationId, cpmContributionId, null, isEncrypted, serviceKind, senderUris);
        if (!getImageShareAutoAccept()) {
            broadcastFileMessageIncoming(recordId, false, senderUris);
        } else {
            // With a thumbnail, no accept is issued here. Only an auto-accepted image without a
            // thumbnail starts the transfer immediately.
            if (!existThumbnail) {
                try {
                    FileTransferEntry fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
                    acceptFileTransferSession(fileTransferEntry, true);
                }
                catch (Exception e) {
                    LogApi.e("IM_FileTransferManager", new StringBuilder().append("onReceiveImageFileTransfer, accept file transfer Exception : ").append(e.getMessage()).toString());
                    return;
                }
            }
            
            broadcastMessageIncoming(recordId, false, existThumbnail, senderUris, null);
        }
    }
    
    /**
     * Returns the file transfer record id, not the message id. The file hash is fetched only when
     * a preview image exists; otherwise null is stored.
     */
    private long addIncomingFileToDB(long transferId, String filename, int fileSize, String msgId, String sendTime, String gloabTransId, String previewImage, FileTransferEntry fileEntry, String contactUri, String displayName, String contentType, String body, int durationTimeMs, boolean mustAddToSms, String senderUris, long unRead, int records, String orientation, String cpmContributionId, String offset, boolean serviceType, int instanceId, String pageNum) {
        long threadId = MessageTable.getInstance().getOrCreateThreadId(contactUri);
        String instance_id = SciShare.getSipInstance(transferId);
        // The instance id is cached before it is known whether a message row will exist. It is
        // removed from the map below only when a row was added and the id is non-empty; otherwise
        // the entry stays. A repeated msgId overwrites the earlier value.
        this.instanceIdByMsgId.put(msgId, instance_id);
        // Stays -1 when no message row is added, and the file entry is then stored with -1 as its
        // message id.
        long messageId = -1L;
        
        LogApi.d("IM_FileTransferManager", new StringBuilder().append("addIncomingFileToDB isNeedAddToSms:").append(mustAddToSms).append(",file:").append(filename).toString());
        // Broadcasts are muted only when a message row is added, and the re-enable below tests the
        // same flag. The two must stay in step, so that one broadcast covers both the message row
        // and the file entry.
        if (mustAddToSms) {
            // suppress DB change broadcasts while the rows are inserted
            MessagingApi.dbChangedBroadcastEnabled = false;
            messageId = MessageTable.getInstance().addIncomingFileTransferAttachedTextMessage(threadId, contactUri, body, contentType, msgId, sendTime, orientation, cpmContributionId, offset, serviceType, instanceId);
            if (!TextUtils.isEmpty(instance_id)) {
                MessageTable.getInstance().saveInstanceIdByMsgId(messageId, instance_id);
                this.instanceIdByMsgId.remove(msgId);
            }
        }
        
        // A matching global transfer id means this is a resumed transfer. The old record and its
        // message are deleted, and the new entry takes the earlier file name instead of the one
        // just received.
        if (fileEntry != null) {
            long tmpRecordId = fileEntry.getRecordId();
            long tmpMsgId = fileEntry.getMessageID();
            String tmpFilename = fileEntry.getFileName();
            MessageTable.deleteMessageForResume(tmpRecordId, tmpMsgId, 1);
            filename = tmpFilename;
            this.logger.debug(new StringBuilder().append("addIncomingFileToDB filename exist then delete recordId = ").append(tmpRecordId).append(" filename = ").append(tmpFilename).append(",oldMsgId:").append(tmpMsgId).toString());
        }
        
        String fileHash = null;
        if (!TextUtils.isEmpty(previewImage)) {
            fileHash = SciShare.getFileHash(transferId);
        }
        LogApi.d("IM_FileTransferManager", new StringBuilder().append("addIncomingFileToDB fileHash:").append(fileHash).toString());
        long fileRecordId = MessageTable.getInstance().addFileTransferEntry(threadId, messageId, contactUri, displayName, 1, filename, previewImage, contentType, fileSize, null, durationTimeMs, transferId, msgId, sendTime, gloabTransId, 1, senderUris, unRead, records, orientation, cpmContributionId, offset, fileHash, serviceType, instanceId, pageNum);
        if (mustAddToSms) {
            MessagingApi.dbChangedBroadcastEnabled = true;
            MessagingApi.broadcastDbChanged();
        }
        
        // Writes a parallel copy into the backup tables. The backup message row goes in first,
        // because its id links the ext, chat and file share rows.
        if (true == SciIm.getIMBackUpFlag()) {
            long time = System.currentTimeMillis();
            long backUpDbThreadId = MessageTable.getInstance().getOrCreateThreadId(contactUri);
            MessageBody body2 = MessageTable.fillMessageEntry(0L, backUpDbThreadId, contactUri, time, 4, Integer.valueOf(1), body, msgId, orientation, false, contentType, cpmContributionId, offset, serviceType, instanceId);
            body2.setGlobalDate(sendTime);
            long dbId = MessageTable.addTempSingleIM(body2);
            SciLog.d("IM_FileTransferManager", new StringBuilder().append("insert backup db:").append(dbId).append(" threadId:").append(backUpDbThreadId).toString());
            // The ext row is written from body2, so the id must be set on it before
            // addTempSingleMsgExt runs.
            body2.setId(dbId);
            MessageTable.addTempSingleMsgExt(body2);
            
            MessageTable.addTempSingleChat(MessageTable.fillSingleChatEntryValues(backUpDbThreadId, MessageTable.getInstance().getChatConversationIdByThreadId(backUpDbThreadId), contactUri, time, null, 0));
            MessageTable.addTempFileShare(MessageTable.fillFileTransferEntryValues(dbId, backUpDbThreadId, Integer.valueOf(1), filename, previewImage, FileTransUtils.getFileType(filename), fileSize, null, 0, 0L, 2, displayName, contactUri, msgId, sendTime, gloabTransId, 1, senderUris, unRead, records, orientation, cpmContributionId, offset, null, serviceType, null, instanceId));
        }
        
        return fileRecordId;
    }
    
    /**
     * Unlike addIncomingFileToDB, this adds no message row, deletes no resumed entry, fetches no
     * hash and sends no broadcast. The caller's extId stands in for the message id, and the cached
     * instance id is never removed here.
     */
    private long addIncomingFileToDBExt(long transferId, String filename, int fileSize, String msgId, String sendTime, String gloabTransId, String previewImage, FileTransferEntry fileEntry, String contactUri, String displayName, String contentType, String body, int durationTimeMs, boolean mustAddToSms, String senderUris, long unRead, int records, String orientation, String cpmContributionId, String offset, boolean serviceType, String contributionId, long extId) {
        long threadId = MessageTable.getInstance().getOrCreateThreadId(contactUri);
        String instance_id = SciShare.getSipInstance(transferId);
        this.instanceIdByMsgId.put(msgId, instance_id);
        
        long fileRecordId = MessageTable.getInstance().addFileTransferEntryExt(threadId, extId, contactUri, displayName, 1, filename, previewImage, contentType, fileSize, null, durationTimeMs, transferId, msgId, sendTime, gloabTransId, 1, senderUris, unRead, records, orientation, cpmContributionId, offset, null, serviceType, contributionId);
        return fileRecordId;
    }
    
    @Override
    public void onReceiveVideoFileTransfer(long taskHandle, String pcSender, String pcSubject, String pcFileName, int fileSize, String pcGlobalMsgId, String pcGlobalGrpId, String pcGlobalTransId, long duration, String pcPreviewName, String textJson, long creationTime, int orientation, String cpmConversationId, String cpmContributionId, boolean isEncrypted, int serviceKind) {
        this.logger.debug("onReceiveVideoFileTransfer() transferId:" + taskHandle + ",senderUri:" + pcSender + ",filename:" + pcFileName + ",previewImage:" + pcPreviewName + ",pcGlobalMsgId:" + pcGlobalMsgId + ",globalTransId:" + pcGlobalTransId + ",duration:" + duration + ",serviceKind:" + serviceKind);
        
        FileTransferEntry entry = null;
        if (!TextUtils.isEmpty(pcGlobalTransId)) {
            entry = MessageTable.getInstance().getFileMessageByGlobalTransId(pcGlobalTransId);
        }
        
        boolean bCheck2 = checkFileState2(entry, taskHandle, fileSize, pcGlobalTransId, pcPreviewName);
        if (!bCheck2) {
            return;
        }
        // On SDK 8 and below, no row is stored. The transfer is handed to the controller only when
        // the network and IMS are both up; otherwise nothing further happens.
        if (Build.VERSION.SDK_INT <= 8) {
            if (isNetAndImsAvailable()) {
                this.controller.handleFileTransfer(-1L, taskHandle, 3);
            }
            
        } else {
            String contactUri = MessageUtil.getUriUserPart(pcSender);
            ChatManager.setContactUri(contactUri, pcSender);
            boolean existThumbnail = true;
            String previewFile = "";
            if (TextUtils.isEmpty(pcPreviewName)) {
                existThumbnail = false;
            } else {
                previewFile = pcPreviewName;
            }
            
            // Unlike the image path, auto-accept plays no part in this decision. A message row is
            // added only when a thumbnail exists or addAfterCompleted is false. The duration is
            // cast from long to int, so values above 2147483647 ms (about 24.8 days) do not
            // survive the cast.
            long recordId = addIncomingFileToDB(taskHandle, pcFileName, fileSize, pcGlobalMsgId, pcGlobalGrpId, pcGlobalTransId, previewFile, entry, contactUri, pcSubject, "rcs.video", "[Video]", (int)duration, !addAfterCompleted || existThumbnail, textJson, creationTime, orientation, cpmConversationId, cpmContributionId, null, isEncrypted, serviceKind, null);
            
            // Auto-accept applies only without a thumbnail. With a thumbnail, the incoming
            // broadcast is all that happens.
            if ((!existThumbnail) && (getVideoShareAutoAccept())) {
                try {
                    FileTransferEntry fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
                    acceptFileTransferSession(fileTransferEntry, true);
                }
                catch (Exception e) {
                    LogApi.e("IM_FileTransferManager", new StringBuilder().append("accept file transfer Exception:").append(e.getMessage()).toString());
                    return;
                }
            }
            broadcastMessageIncoming(recordId, false, existThumbnail, null, null);
        }
    }
    
    @Override
    public void onReceiveGroupVideoTransfer(long taskHandle, String pcGlobalGrpId, String pcSender, String pcSubject, String pcFileName, String senderUri, String filename, long fileSize, long duration, String pcGlobalMsgId, String globalDate, String pcGlobalTransId, long groupTime, String pcPreviewName, String textJson, long creationTime, int orientation, String cpmConversationId, String cpmContributionId, String offset, String serviceKind) {
        this.logger.debug("onReceiveGroupVideoTransfer() transferId:" + taskHandle + ",pcGlobalGrpId:" + pcGlobalGrpId + ",filename:" + filename + ",previewImage:" + pcPreviewName + ",pcSubject:" + pcSubject + ",globalTransId:" + pcGlobalTransId + ",convId = " + cpmConversationId + ",contId = " + cpmContributionId);
        
        FileTransferEntry entry = null;
        if (!TextUtils.isEmpty(pcGlobalTransId)) {
            entry = MessageTable.getInstance().getFileMessageByGlobalTransId(pcGlobalTransId);
        }
        
        // The long size is narrowed to int for the check, which keeps only the low 32 bits. For
        // example, 3221225472 (3 GiB) becomes -1073741824.
        boolean bCheck2 = checkFileState2(entry, taskHandle, (int)fileSize, pcGlobalTransId, pcPreviewName);
        if (!bCheck2) {
            return;
        }
        // A null group ends processing before any row is written.
        ChatGroupEntry chatGroup = getGlobalGroupEntry(pcGlobalGrpId, pcSender, pcSubject, groupTime, cpmConversationId);
        if (chatGroup == null) {
            return;
        }
        boolean existThumbnail = true;
        String previewFile = "";
        if (TextUtils.isEmpty(pcPreviewName)) {
            existThumbnail = false;
        } else {
            previewFile = pcPreviewName;
        }
        
        // Type 1 and type 107 select the location and vcard branches in addIncomingGroupFileToDB.
        // The 111 used here, and the 103 used for images, reach neither branch.
        long recordId = addIncomingGroupFileToDB(entry, taskHandle, senderUri, filename, fileSize, pcGlobalMsgId, globalDate, pcGlobalTransId, previewFile, chatGroup, existThumbnail, "rcs.video", 111, 4, "[Video]", (int)duration, textJson, creationTime, orientation, cpmContributionId, offset, null);
        
        long groupId = chatGroup.getThreadId();
        // The group is marked visible in the chat list before the broadcast, so receivers see it
        // listed.
        MessageTable.getInstance().updateChatGroupIsDispInChatList(groupId, 1);
        broadcastMessageIncoming(recordId, false, existThumbnail, null, chatGroup);
    }
    
    @Override
    public void onReceiveGroupImageTransfer(long taskHandle, String pcGlobalGrpId, String pcSender, String pcSubject, String pcFileName, String senderUri, String filename, long fileSize, String pcGlobalMsgId, String globalDate, String pcGlobalTransId, long groupTime, String pcPreviewName, String textJson, long creationTime, int orientation, String cpmConversationId, String cpmContributionId, String offset, String serviceKind) {
        this.logger.debug("onReceiveGroupImageTransfer() transferId:" + taskHandle + ",pcGlobalGrpId:" + pcGlobalGrpId + ",filename:" + filename + ",previewImage:" + pcPreviewName + ",pcSubject:" + pcSubject + ",globalTransId:" + pcGlobalTransId + ",convId = " + cpmConversationId + ",contId = " + cpmContributionId);
        
        FileTransferEntry entry = null;
        if (!TextUtils.isEmpty(pcGlobalTransId)) {
            entry = MessageTable.getInstance().getFileMessageByGlobalTransId(pcGlobalTransId);
        }
        
        boolean bCheck2 = checkFileState2(entry, taskHandle, (int)fileSize, pcGlobalTransId, pcPreviewName);
        if (!bCheck2) {
            return;
        }
        
        ChatGroupEntry chatGroup = getGlobalGroupEntry(pcGlobalGrpId, pcSender, pcSubject, groupTime, cpmConversationId);
        if (chatGroup == null) {
            return;
        }
        boolean existThumbnail = true;
        String previewFile = "";
        if (TextUtils.isEmpty(pcPreviewName)) {
            existThumbnail = false;
        } else {
            previewFile = pcPreviewName;
        }
        
        long recordId = addIncomingGroupFileToDB(entry, taskHandle, senderUri, filename, fileSize, pcGlobalMsgId, globalDate, pcGlobalTransId, previewFile, chatGroup, existThumbnail, "rcs.image", 103, 0, "[Image]", 0, textJson, creationTime, orientation, cpmContributionId, offset, null);
        
        long groupId = chatGroup.getThreadId();
        MessageTable.getInstance().updateChatGroupIsDispInChatList(groupId, 1);
        broadcastMessageIncoming(recordId, false, existThumbnail, null, chatGroup);
    }
    
    /**
     * Unlike the one-to-one path, the message row is always inserted and broadcasts are always
     * muted and restored. The send time comes from the local clock, while globalDate carries the
     * sender's date.
     */
    private long addIncomingGroupFileToDB(FileTransferEntry fileEntry, long transferId, String sender, String filename, long fileSize, String msgId, String globalDate, String pcGlobalTransId, String pcPreviewName, ChatGroupEntry groupEntry, boolean existThumbnail, String contentType, int type, int categroy, String body, int durationTimeMs, String textJson, long creationTime, int orientation, String cpmConversationId, String cpmContributionId, String offset) {
        long sendTime = System.currentTimeMillis();
        long groupId = groupEntry.getThreadId();
        LogApi.d("IM_FileTransferManager", new StringBuilder().append("addIncomingGroupFileToDB thread_id:").append(groupId).append(",recordId:").append(0L).append(", fileName:").append(filename).append(",pcGlobalTransId:").append(pcGlobalTransId).toString());
        
        // suppress DB change broadcasts while the rows are inserted
        MessagingApi.dbChangedBroadcastEnabled = false;
        long messageId = MessageTable.getInstance().addIncomingAttachGroupMessage(groupEntry, type, sender, body, msgId, sendTime, false, existThumbnail, globalDate, cpmConversationId, cpmContributionId, offset, 0);
        LogApi.d("IM_FileTransferManager", "addIncomingGroupFileToDB thread_id:" + groupId + " fileEntry = " + fileEntry);
        // Unlike the one-to-one path, the old entry is deleted with mode 2, and the newly received
        // file name is kept.
        if (fileEntry != null) {
            long tmpRecordId = fileEntry.getRecordId();
            long tmpMsgId = fileEntry.getMessageID();
            String tmpFilename = fileEntry.getFileName();
            MessageTable.deleteMessageForResume(tmpRecordId, tmpMsgId, 2);
            this.logger.debug("addIncomingGroupFileToDB filename exist then delete recordId = " + tmpRecordId + " filename = " + tmpFilename + ",oldMsgId:" + tmpMsgId);
        }
        
        String fileHash = null;
        if (!TextUtils.isEmpty(pcPreviewName)) {
            fileHash = SciShare.getFileHash(transferId);
        }
        int serviceType = 0;
        if (type == 1) {
            this.logger.info("addIncomingGroupFileToDB this message is a location message via ft, serviceKind = 6");
            serviceType = 6;
        }
        
        LogApi.d("IM_FileTransferManager", new StringBuilder().append("addIncomingGroupFileToDB fileHash:").append(fileHash).toString());
        
        long recordId = MessageTable.getInstance().addFileTransferEntry(groupId, messageId, sender, null, 1, filename, pcPreviewName, contentType, fileSize, null, durationTimeMs, transferId, msgId, globalDate, pcGlobalTransId, 2, textJson, creationTime, orientation, cpmConversationId, cpmContributionId, offset, fileHash, false, serviceType, null);
        
        MessagingApi.dbChangedBroadcastEnabled = true;
        MessagingApi.broadcastDbChanged();
        // A type 1 (location via file transfer, per the log) always goes to the listeners. Any
        // other type goes only when one of these holds: vcard auto-accept is on for type 107,
        // group auto-accept is on, or SciIm reports share auto-accept.
        if (type == 1) {
            this.logger.info("addIncomingGroupFileToDB this message is a location message via ft, so auto accept");
            for (FileTransferListener listener : listeners) {
                listener.onReceiveIncomingGroupTransfer(recordId, messageId, sender, filename, categroy, pcPreviewName);
            }
            
        } else {
            boolean isVcard = false;
            if (type == 107) {
                isVcard = autoAcceptGroupVcard;
            }
            // Refreshed from SciIm for every group file before it is read; the field keeps only
            // the last value fetched.
            this.autoAccept = SciIm.imShareIsAutoAccept();
            this.logger.info("addIncomingGroupFileToDB mIsAutoAccept = " + this.autoAccept + " isAutoAcceptGroupVcard : " + isVcard);
            if ((isVcard) || (getGroupFileAutoAccept()) || (this.autoAccept)) {
                for (FileTransferListener listener : listeners) {
                    listener.onReceiveIncomingGroupTransfer(recordId, messageId, sender, filename, categroy, pcPreviewName);
                }
            }
        }
        if (true == SciIm.getIMBackUpFlag()) {
            ChatGroupEntry tmpChatGroupEntry = MessageTable.getInstance().getGroupChatEntryByThreadId(groupId);
            if (tmpChatGroupEntry == null) {
                return 1L;
            }
            long chatId = MessageTable.addTempGroupChat(MessageTable.fillChatGroupEntry(MessageTable.getInstance().getMyAddress(), 0L, 0L, cpmConversationId, tmpChatGroupEntry.getChatUri(), sendTime, tmpChatGroupEntry.getName(), tmpChatGroupEntry.getServerSubject(), tmpChatGroupEntry.getType(), tmpChatGroupEntry.getStatus(), tmpChatGroupEntry.getIsSavedToContact(), tmpChatGroupEntry.getIsDispInChatList(), tmpChatGroupEntry.getConversationId(), cpmConversationId, cpmContributionId));
            SciLog.d("IM_FileTransferManager", new StringBuilder().append("backup message group threadId:").append(chatId).toString());
            if (chatId <= 0L) {
                return 1L;
            }
            MessageTable.resetImbGroupThreadId(chatId, chatId);
            
            // The backup body is the file name when one is present, otherwise the placeholder body
            // text.
            long groupMsgId = MessageTable.addTmpGroupChatMessage(MessageTable.fillGroupMessageEntry(2, chatId, type, sender, sendTime, false, 4, TextUtils.isEmpty(filename) ? body : filename, msgId, 0, null, globalDate, 2, cpmConversationId, cpmContributionId, offset, null, serviceType));
            SciLog.d("IM_FileTransferManager", new StringBuilder().append("backup message group msgId:").append(groupMsgId).toString());
            
            List<GroupMember2> groupMembers = MessageTable.getInstance().getGroupMemberListByThreadId(groupId, -1);
            if (groupMembers == null) {
                SciLog.d("IM_FileTransferManager", "addIncomingGroupFileToDB:failed to get members");
                return 0L;
            }
            Iterator<GroupMember2> it = groupMembers.iterator();
            if (it == null) {
                return 0L;
            }
            
            // Members are copied into the backup table only once per backup chat. A null member
            // stops the copy part way and returns.
            if (!MessageTable.chatMemberIsExistInTmpTable(chatId)) {
                while (it.hasNext()) {
                    GroupMember2 tmp = (GroupMember2)it.next();
                    if (tmp == null) {
                        return 0L;
                    }
                    MessageTable.addTmpChatMember(MessageTable.fillChatMemberEntry(chatId, 0L, null, tmp.getMemberUri(), 0, 0));
                }
                
            }
            
            // The backup file share row is written only when a file name is present.
            if (!TextUtils.isEmpty(filename)) {
                SciLog.d("IM_FileTransferManager", new StringBuilder().append("backup message group fileName:").append(filename).append(" prevImage:").append(pcPreviewName).toString());
                MessageTable.addTempFileShare(MessageTable.fillFileTransferEntryValues(groupMsgId, chatId, Integer.valueOf(1), filename, pcPreviewName, FileTransUtils.getFileType(filename), fileSize, body, durationTimeMs, transferId, 3, null, sender, msgId, globalDate, pcGlobalTransId, 2, textJson, creationTime, orientation, cpmConversationId, cpmContributionId, offset, null, false, null, serviceType));
            }
        }
        return recordId;
    }
    
    private boolean mSupGroupLocationViaFt = false;
    
    public boolean getIsSupGroupLocationViaFt() {
        this.logger.debug("get getIsSupGroupLocationViaFt mSupGroupLocationViaFt = " + this.mSupGroupLocationViaFt);
        return this.mSupGroupLocationViaFt;
    }
    
    public void setIsSupGroupLocationViaFt(boolean isSupport) {
        this.mSupGroupLocationViaFt = isSupport;
    }
    
    private boolean mImageShareAutoAccept = true;
    private boolean mVideoShareAutoAccept = true;
    
    public boolean getImageShareAutoAccept() {
        this.logger.debug("get ImageShareAutoAccept mImageShareAutoAccept = " + this.mImageShareAutoAccept);
        return this.mImageShareAutoAccept;
    }
    
    public boolean getVideoShareAutoAccept() {
        this.logger.debug("get VideoShareAutoAccept mVideoShareAutoAccept = " + this.mVideoShareAutoAccept);
        return this.mVideoShareAutoAccept;
    }
    
    public void setImageShareAutoAccept(boolean isAutoAccept) {
        this.mImageShareAutoAccept = isAutoAccept;
    }
    
    public void setVideoShareAutoAccept(boolean isAutoAccept) {
        this.mVideoShareAutoAccept = isAutoAccept;
    }
    
    private boolean mGroupFileAutoAccept = true;
    
    public boolean getGroupFileAutoAccept() {
        this.logger.debug("get GroupFileAutoAccept GroupFileAutoAccept = " + this.mGroupFileAutoAccept);
        return this.mGroupFileAutoAccept;
    }
    
    public void setGroupFileAutoAccept(boolean isAutoAccept) {
        this.mGroupFileAutoAccept = isAutoAccept;
    }
    
    private boolean isNetAndImsAvailable() {
        // Both network connectivity and an IMS connection are required.
        boolean imsStatus = (SysApi.NetUtils.isNetworkAvailable(this.context)) && (LoginApi.isImsConnected());
        this.logger.debug("getNetAndImsStatus imsStatus = " + imsStatus);
        return imsStatus;
    }
    
    /**
     * Writes status 7 to the database and to the entry object before marking and broadcasting, so
     * receivers see the entry already at status 7. A missing record is only logged.
     */
    private void markFileAsFailed(long recordId) {
        FileTransferEntry fileEntry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
        if (fileEntry == null) {
            this.logger.debug("markFileAsFailedAndBroadCast fileEntry == null ");
            
        } else {
            this.logger.debug("markFileAsFailedAndBroadCast messageID = " + fileEntry.getMessageID());
            MessageTable.getInstance().updateFileTransferStatus(fileEntry.getRecordId(), 7);
            
            fileEntry.setStatus(7);
            
            markFileTransferStatus(fileEntry, 7);
            
            broadcastFileTransferStatus(fileEntry);
        }
    }
    
    public static void setFtIsSupportUndelivered(boolean supportUndelivered) {
        ftSupportUndelivered = supportUndelivered;
    }
    
    /**
     * Creates the directory if it is missing and ensures the path ends with the separator it
     * already uses. Backslash takes priority when both separators appear. For example, "C:\data"
     * becomes "C:\data\", "/sdcard/rcs" becomes "/sdcard/rcs/", and a bare "rcs" becomes "rcs/".
     * An empty config value returns null.
     */
    protected static String getCfgFileStorePath() {
        String dirPath = ChatManager.configManager.getConfig("CFG_FILE_STORE_PATH");
        if (!TextUtils.isEmpty(dirPath)) {
            File targetPath = new File(dirPath);
            if ((targetPath != null) && (!targetPath.exists())) {
                targetPath.mkdirs();
            }
            if (dirPath.contains("\\")) {
                if (!dirPath.endsWith("\\")) {
                    dirPath = new StringBuilder().append(dirPath).append("\\").toString();
                }
                
            } else if (dirPath.contains("/")) {
                if (!dirPath.endsWith("/")) {
                    dirPath = new StringBuilder().append(dirPath).append("/").toString();
                }
                
            } else {
                dirPath = new StringBuilder().append(dirPath).append("/").toString();
            }
            
        } else {
            dirPath = null;
        }
        return dirPath;
    }
    
    /**
     * This is a running byte total shared by all instances, so each add must be matched by a
     * remove of the same size. The logged MB figure uses integer division, so 5767168 bytes shows
     * as 5 MB.
     */
    protected static void addDownloadBufferSize(long size) {
        downloadBufferSize += size;
        LogApi.i("IM_FileTransferManager", new StringBuilder().append("addDownloadBufferSize fileSize : ").append(size).append(" mDownloadBufferSize : ").append(downloadBufferSize).append(" buffer size : ").append(downloadBufferSize / 1024L / 1024L).append(" MB").toString());
    }
    
    /**
     * Not clamped: removing more than was added makes the total negative.
     */
    protected static void removeDownloadBufferSize(long size) {
        downloadBufferSize -= size;
        LogApi.i("IM_FileTransferManager", new StringBuilder().append("removeDownloadBufferSize fileSize : ").append(size).append(" mDownloadBufferSize : ").append(downloadBufferSize).append(" buffer size : ").append(downloadBufferSize / 1024L / 1024L).append(" MB").toString());
    }
    
    protected static long getDownloadBufferSize() {
        LogApi.i("IM_FileTransferManager", new StringBuilder().append("getDownloadBufferSize  buffer size : ").append(downloadBufferSize / 1024L / 1024L).append(" MB").toString());
        return downloadBufferSize;
    }
}
