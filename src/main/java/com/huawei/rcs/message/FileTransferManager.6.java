package com.huawei.rcs.message;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import com.huawei.rcs.common.PeerInfo;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciCfg;
import com.huawei.sci.SciIm;
import com.huawei.sci.SciPartp;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles file, location, voice and vCard transfer callbacks from the IM stack. It stores and
 * updates transfer records through MessageTable, keeps the linked chat messages in step, and
 * notifies listeners and local broadcasts.
 */
public class FileTransferManager implements FileTransferApi {

    private static final String baseStorePath = SysApi.DEFAULT_FILE_STORED_LOCATION;
    /**
     * This list is static, so all instances share the same listeners.
     */
    private static final List<FileTransferListener> listeners = new ArrayList<FileTransferListener>();
    private static String cachedSenderUri = null;
    private static boolean addAfterCompleted = true;
    private Context context;
    private String asUriCfgPath = "./IM/RCS/AS_URI";
    private Logger logger = Logger.getLogger("IM_FileTransferManager");
    private ImStackController controller = null;
    private String activeGroupName = null;
    private boolean vCardAnalysisDisabled = false;
    private boolean enabled = true;

    /**
     * Pushes a failure status of 64 for the message behind a file entry. Entries of type "rcs.im"
     * are stored as text messages and are looked up that way. Others use the file message lookup,
     * whose result may be null and is still passed on. A local broadcast with the peer URI
     * follows, and the return value is always 64.
     */
    private int broadcastFileTransferStatus(FileTransferEntry fileEntry) {
        long recordId = fileEntry.getRecordId();
        String type = fileEntry.getFiletype();
        long errorCode = fileEntry.getStateCode();
        if (type.equals("rcs.im")) {
            TextMessage textMsg = MessageTable.getInstance().getFileMessageToTextMessageByRecordId(recordId);
            broadcastTextMessageStatusChange(textMsg, 64);
        } else {
            FileMessage fileMsg = getFileMessageByEntry(fileEntry);
            if (null != fileMsg) {
                fileMsg.setStateCode(errorCode);
            }
            broadcastFileMessageStatusChange(fileMsg, 64);
        }

        LogApi.d("IM_FileTransferManager", "broadCastMessageStatusAsFail peerUri = " + fileEntry.getPeerUri());

        Intent intent = new Intent("com.huawei.rcs.MESSAGE_FAILED_OPTION");
        intent.putExtra("com.huawei.rcs.MESSAGE_FAILED_PEERURI", fileEntry.getPeerUri());

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        return 64;
    }
    /**
     * Looks the message up by record id first and by transfer id second. Returns null for a null
     * entry or when both lookups miss.
     */
    private FileMessage getFileMessageByEntry(FileTransferEntry fileEntry) {
        FileMessage message = null;

        if (null == fileEntry) {
            logger.error("getFileMessageByFileEntry() null == entry Error ");
            return message;
        }

        message = MessageTable.getInstance().getFileMessageByRecordId(fileEntry.getRecordId());
        if (null == message) {
            logger.error("getFileMessageByFileEntry null == message recordId = " + fileEntry.getRecordId()
                    + " transferId = " + fileEntry.getTransferId());
            message = MessageTable.getInstance().getFileMessageByTransferId(fileEntry.getTransferId());
            if (null == message) {
                logger.error("getFileMessageByFileEntry() getFileMessageByTransferId Error ");
                 message = null;
            }
        } else {
            logger.info("getFileMessageByFileEntry()  ok message keyId = "+ message.getKeyId() + " status = " + message.getStatus());
        }

        return message;
    }
    
    public void onFileTransferTerminated(long recordId, long dwTransferId) {

        FileTransferEntry fileEntry = MessageTable.getInstance().getFileTransferEntryByRecordId(
                recordId);

        if (null == fileEntry) {
            logger.debug("onFileTransferTerminated Error " + "recordId = "
                    + recordId + " transferId = " + dwTransferId);

            fileEntry = MessageTable.getInstance().getFileTransferEntryByTransferId(dwTransferId);
            if (null == fileEntry) {
                logger.debug("onFileTransferTerminated() getFileTransferEntryByTransferId Error ");
                return;
            }
        }
        // After the transfer id fallback the passed recordId may not match the entry. The stored
        // one is used for every update and notification below.
        recordId = fileEntry.getRecordId();

        boolean bNeedCreate = false;
        boolean bNeedSend = false;

        // Chat type 2 checks both a pending group creation for this thread and a pending send.
        // Chat type 1 checks only a pending send, and other chat types leave both flags false.
        if (2 == fileEntry.getChatType()) {
            ChatGroupEntry content = ChatGroupCache.getPendingCreateGroups().get(
                    fileEntry.getThreadId());
            bNeedCreate = (null != content);
            bNeedSend = ChatGroupCache.isPendingSend(
                    fileEntry.getGlobalTransId(), fileEntry.getType(),
                    fileEntry.getChatType());
        }
        if(1 == fileEntry.getChatType()){
        	bNeedSend = ChatGroupCache.isPendingSend(
                    fileEntry.getGlobalTransId(), fileEntry.getType(),
                    fileEntry.getChatType());
        }

        logger.debug("onFileTransferFailed: " +"threadId  " + fileEntry.getThreadId() +
        		" bNeedCreate = "+ bNeedCreate + " bNeedSend = "+ bNeedSend);

        // For type 2 (the outgoing path in markFileTransferStatus), a transfer whose group still
        // awaits creation or whose send is still pending returns here. It is not marked canceled
        // or failed.
        if ((2 == fileEntry.getType())
                && (bNeedCreate || bNeedSend)) {
            return;
        }

        // Update status of file transfer to "canceled" in database
        boolean result = MessageTable.getInstance().updateFileTransferStatus(
                recordId, 6);
        // The database row, the linked message and the in-memory entry are all set to 6 before
        // listeners and broadcasts run, so both see the terminated state.
        markFileTransferStatus(fileEntry,
                6);
        fileEntry.setStatus(6);
        // Notify listeners
        for (FileTransferListener listener : listeners) {
            listener.onFileTransferTerminated(recordId);
        }
        int iBroadCaseStatus=broadcastFileTransferStatus(fileEntry);
        logger.debug("onFileTransferTerminated() Update file transfer"
                + " status to CANCELED: recordId=" + recordId + ", transferId="
                + dwTransferId + ", result=" + result+",broadCastStatus:"+iBroadCaseStatus);
    }
    @Override
    public boolean saveFileTransferId(long recordId, long transferId) {
        boolean result = MessageTable.getInstance().saveFileTransferId(recordId, transferId);
        logger.debug("saveFileTransferId: recordId=" + recordId
                + ", transferId=" + transferId + ", result=" + result);
        return result;
    }

    @Override
    public boolean saveFileGlobalTransferId(long recordId,
            String pcGlobalTransId) {
        // Only the record id and global transfer id are set, and the update is limited to the
        // "global_trans_id" column, so the row's other fields stay as they are. Returns true when
        // at least one row changed.
        FileTransferEntry fileEntry = new FileTransferEntry();
        fileEntry.setRecordId(recordId);
        fileEntry.setGlobalTransId(pcGlobalTransId);
        int ret = FileTransferTable.updateFileTransfer(
                context.getContentResolver(),
                fileEntry,
                new String[] { "global_trans_id" });
        logger.debug("saveFileTransferId: recordId=" + recordId
                + ", transferId=" + pcGlobalTransId + ", result=" + ret);
        return ret>0;
    }

    public long queryFileTransferRecordId(long transferId) {
        long recordId = MessageTable.getInstance().queryFileTransferRecordId(transferId);
        logger.debug("queryFileTransferRecordId: transferId=" + transferId
                + ", return:recordId=" + recordId);
        return recordId;
    }

    public long queryFileStatus(String pcTransferId) {
        long result = MessageTable.getInstance().queryFileTransferStatus(pcTransferId);
        logger.debug("queryFileStatus: transferId=" + pcTransferId
                + ", return:status=" + result);
        return result;
    }

    @Override
    public long queryFileMsgId(String pcGlobalTransId) {
        long result = MessageTable.getInstance().queryFileTransferRecordId(pcGlobalTransId);
        logger.debug("queryFileMsgId: pcGlobalTransId=" + pcGlobalTransId + ", return: msgId = "+result);
        return result;
    }

    /**
     * Returns 0 when no entry exists for recordId. Otherwise it returns the number of rows
     * written, not a message id.
     */
    @Override
    public long saveGlobalMsgId(long recordId, String pcGlobalMsgId) {

        long msgId = 0;

        FileTransferEntry entry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);

        if (null == entry) {
            logger.debug("saveGlobalMsgId Error recordId = " + recordId+ " pcGlobalMsgId = "+pcGlobalMsgId);
            return msgId;
        }

        int nLine = MessageTable.getInstance().saveFileGlobalMsgId(recordId, pcGlobalMsgId,
                entry.getChatType(), entry.getMessageID());
        logger.debug("saveGlobalMsgId: pcGlobalMsgId = " + pcGlobalMsgId + " recordId = " + recordId
                + " conut = " + nLine);
        return nLine;
    }

    /**
     * Maps a transfer status onto the linked chat message. Type 2 takes the outgoing path and type
     * 1 the incoming one. Statuses 0 to 2 mean in progress, 3 done, 4 to 7 failed, and 11
     * undelivered (single chat only). Returns false only for a null entry or a message id of -1.
     * Chat types other than 1, 2 and 3 change nothing but still return true.
     */
    private boolean markFileTransferStatus(FileTransferEntry file, int curStatus) {
        if (null == file) {
            return false;
        }
        long msgId = file.getMessageID();
        if (-1 == msgId) {
            return false;
        }

        logger.debug("markFileTransferStatus msgId = " + msgId + " status = "
                + curStatus + " chatType = " + file.getChatType() + " type = "
                + file.getType());

        if ((2 == file.getChatType())
                || (3 == file.getChatType())) {
            switch (curStatus) {
                case 0:
                case 1:
                case 2:
                    // While in progress, a type other than 1 or 2 changes nothing. For status 3
                    // and for 4 to 7, any type other than 2 is handled as incoming.
                    if (2 == file.getType()) {
                        MessageTable.getInstance().markGroupMessageStatus(msgId,
                                0);
                    } else if (1 == file.getType()) {
                    	MessageTable.getInstance().markGroupMessageStatus(msgId,
                    			5);
                    }
                    break;
                case 3:
                    if (2 == file.getType()) {
                    	MessageTable.getInstance().markGroupMessageStatus(msgId,
                    			1);
                    } else {
                    	MessageTable.getInstance().markGroupMessageStatus(msgId,
                    			6);
                    }
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    if (2 == file.getType()) {
                    	MessageTable.getInstance().markSendingGroupMessageStatusAsFailed(msgId);
                    } else {
                    	MessageTable.getInstance().markGroupMessageStatus(msgId,
                    			4);
                    }
                    break;
                default:
                    break;
            }
        } else if (1 == file.getChatType()) {
            switch (curStatus) {
                case 0:
                case 1:
                case 2:
                    if (2 == file.getType()) {
                    	MessageTable.markOutgoingTextMessageStatusAsSending(msgId);
                    } else if (1 == file.getType()) {
                    	MessageTable.markIncomingTextMessageStatusAsRecving(msgId);
                    }
                    break;
                case 3:
                    if (2 == file.getType()) {
                    	MessageTable.markOutgoingTextMessageStatusAsSent(msgId);
                    } else {
                    	MessageTable.markTextMessageStatus(msgId,
                    			6);
                    }
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    if (2 == file.getType()) {
                        MessageTable.getInstance().markOutgoingTextMessageStatusAsFailure(msgId);
                    } else {
                    	MessageTable.markTextMessageStatus(msgId,
                    			64);
                    }
                    break;
                case 11:
                    if (2 == file.getType()) {
                    	MessageTable.markOutgoingTextMessageStatusAsUndelivered(msgId);
                    }
                    break;
                default:
                    break;
            }
        }

        return true;
    }
    /**
     * Only one group is active at a time; registering another one replaces it.
     */
    public void registerActiveGroup(String threadId) {
        activeGroupName = threadId;
    }

    /**
     * The argument is not compared, so any call clears whichever group is active.
     */
    public void removeActiveGroup(String threadId) {
        activeGroupName = null;
    }

    private boolean isActiveGroup(String threadId) {
        if (null != activeGroupName) {
            return activeGroupName.equals(threadId);
        } else {
            return false;
        }
    }

    /**
     * Adds every participant except the group owner as a member with status 1, then posts one
     * system message naming them. Returns false only when the list size is 0 or less. Otherwise it
     * returns true, even if the owner was the only participant.
     */
    private boolean addGroupPartpLstMember(ChatGroupEntry entry,
            long dwPartpLstId, boolean isCreate) {

        int nCount = SciPartp.lstGetSize(dwPartpLstId);

        if (0 >= nCount) {
            return false;
        }

        long threadId = entry.getThreadId();
        String threadIdstr = entry.getName();

        boolean bActive = isActiveGroup(threadIdstr);

        int i = 0;
        String strPartpInfo = "";
        String strMembers = "";
        String strUri = "";
        // This array is reused for every participant. Index 1 carries the URI and index 3 the
        // role, so it needs at least four slots.
        String[] partpInfo = new String[4];

        String ownerUri = entry.getOwnerAddr();
        if (null == ownerUri) {
            ownerUri = "";
        }

        for (i = 0; i < nCount; i++) {
            long role = 0;

            SciPartp.lstGetPartp(dwPartpLstId, i, partpInfo);

            strPartpInfo = partpInfo[1];
            strUri = SciCfg.getUriUserPart(strPartpInfo);
            // The role text must be a decimal integer. Otherwise parseInt throws
            // NumberFormatException and the remaining participants are not added.
            role = Integer.parseInt(partpInfo[3]);

            role = ChatMemberTable.convertMTCPartpRoleToSAPartpRole((int) role);
            if (!SysApi.PhoneUtils.compareUri(ownerUri, strUri)) {
                // Members are joined with commas; participants a, owner and b give "a,b".
                if ("".equals(strMembers)) {
                    strMembers = strUri;
                } else {
                    strMembers += "," + strUri;
                }

                MessageTable.getInstance().addGroupChatMember(threadId, null, strUri, 1,
                        (int) role);
            }
        }

        if (!"".equals(strMembers)) {
            if (isCreate) {
                MessageTable.getInstance().addCreateTextGroupMessage(threadId, strMembers, bActive);
            } else {
                MessageTable.getInstance().addMemberEnterTextGroupMessage(threadId,
                        strMembers, bActive);
            }
            logger.debug("addGroupPartpLstMember groupname" + threadIdstr
                    + " enter member:" + strMembers);
        } else {
            // On creation the create message is still posted, with an empty member list. A
            // member-enter message is only posted when someone was added.
            if (isCreate) {
                MessageTable.getInstance().addCreateTextGroupMessage(threadId, "", bActive);
            }
            logger.debug("addGroupPartpLstMember groupname" + threadIdstr
                    + " no member");
        }
        return true;
    }
    
    /**
     * get or create GroupEntry
     *
     * @return ChatGroupEntry : created or existed entry
     */
    private ChatGroupEntry getGlobalGroupEntry(String pcGlobalGrpId, String pcChatUri,
            String pcSubject, long dwPartpLstId, String conversationId) {

        LogApi.i("IM_FileTransferManager", "getGlobalGroupEntry :  pcGlobalGrpId : "
                + pcGlobalGrpId + " pcChatUri = " + pcChatUri + " pcSubject = "
                + pcSubject + " dwPartpLstId = " + dwPartpLstId
                + " pcConversationId = " + conversationId);

        if (TextUtils.isEmpty(pcGlobalGrpId)) {
            LogApi.e("IM_FileTransferManager", "getGlobalGroupEntry pcGlobalGrpId is empty");
            return null;
        }

        // Query group conversation entry with the same global group id
        ChatGroupEntry entry = MessageTable.getInstance().getChatGroupEntryGlobalGroupId(pcGlobalGrpId);

        if (null == entry) {
            entry = MessageTable.getInstance().
                    getChatGroupEntryConversationId(conversationId);

        }

        if (null != entry) {
            LogApi.i("IM_FileTransferManager", "getGlobalGroupEntry:pcGlobalGrpId = "
                    + pcGlobalGrpId + " ThreadId()= " + entry.getThreadId()
                    + " groupName = " + entry.getName() + " chatUri = "
                    + entry.getChatUri());
            String serverSubject = MessageTable.getInstance().getServerSubjectByThreadId(entry.getThreadId());
            // The server subject is only filled in when none is stored; an existing subject is not
            // overwritten here.
            if(null == serverSubject){
                MessageTable.getInstance().updateServerGroupSubject(entry.getThreadId(), pcSubject);
            }
        } else {

            // check if it is a public group
            boolean isPublicGroup = ChatManager.isPubGroup(pcChatUri);
            int isPublic = 0;
            if (isPublicGroup) {
                isPublic = 1;
            }
            // Query group conversation entry with the same chatUri.
            if (isPublicGroup && !TextUtils.isEmpty(pcChatUri)) {
                // if it is a public group ,check if there are any group
                // conversation entry with the same chaturi ,if yes ,return the
                // found entry
                entry = MessageTable.getInstance().getChatGroupEntryChatUri(pcChatUri);
                // A public group found by chat URI is returned as is, without the subject update
                // or any creation step.
                if (null != entry) {

                    LogApi.i("IM_FileTransferManager",
                            "getGlobalGroupEntry has found a GroupConversation"
                                    + " with the same chatUri");
                    return entry;
                }
            }
            // Generate group name
            String pcGroupName = MessageTable.getInstance().generateGroupName();

            String dwGlobalSessionId = SciIm.imGenerateGlobalGrpId();

            // An empty conversation id is replaced by a freshly generated one, so the stored entry
            // always has one.
            if (TextUtils.isEmpty(conversationId)) {
                conversationId = SciIm.imGenerateGlobalGrpId();
            }
            long threadId = MessageTable.getInstance().addIncomingChatGroupEntry(0,
                    0, pcGroupName, pcGlobalGrpId, pcChatUri, pcSubject,
                    System.currentTimeMillis(), conversationId, dwGlobalSessionId, null, isPublic);

            // The new row's thread id is set to its own id. If that fails, null is returned.
            boolean ret = MessageTable.getInstance().resetGroupThreadId(threadId, threadId);

            if (!ret) {
                LogApi.i("IM_FileTransferManager", "getGlobalGroupEntry fail to set threadid:"+threadId);
                return null;
            }

            // The entry is read back so the fields passed on below are the stored values, not the
            // arguments.
            ChatGroupEntry content = MessageTable.getInstance()
                    .getChatGroupEntryByThreadId(threadId);

            if (null == content) {
                LogApi.i("IM_FileTransferManager", "getGlobalGroupEntry: canot get entry");
                return null;
            }

            // Only non-public groups are recreated through the controller.
            if (!isPublicGroup) {
                controller.recreateGroupChat(threadId,
                        content.getServerSubject(),
                        content.getGlobalGroupId(), content.getChatUri(), null,
                        content.getConversationId(), content.getContributionId(),content.getScGroupId());

                LogApi.i(
                        "IM_FileTransferManager",
                        "getGlobalGroupEntryEx: resend reCreate group chatUri="
                                + content.getChatUri() + ", threadId = "
                                + threadId);
            }

            // Exactly one create message is posted for a new group. addGroupPartpLstMember posts
            // it when the list has participants; otherwise it is posted here with an empty member
            // string.
            if (dwPartpLstId > 0) {
                if (!addGroupPartpLstMember(content, dwPartpLstId, true)) {
                	MessageTable.getInstance().addCreateTextGroupMessage(threadId, "",
                    false);
                }
            } else {
            	MessageTable.getInstance().addCreateTextGroupMessage(threadId, "",
                    false);
            }
            return content;
        }
        return entry;
    }
    @Override
    public void onReceiveGroupFileTransfer(long dwTransferId, String pcGlobalGrpId,
            String pcChatUri, String pcSubject, String pcDisplayName, String pcFromUri, String pcFileName,
            long dwFileSize, String pcFileUrl, String pcFileUri, String pcGlobalTransId,
            long dwPartpLstId, String pcPreviewUri, String pcMimeType,
            long dwDispFlag, int fileFlag, String conversationId , String contributionId,String scGroupId,
             String globalMimeType,long fileDuration) {

        logger.debug("onReceiveGroupFileTransfer:transferId = " + dwTransferId
                + " pcGlobalGrpId=" + pcGlobalGrpId+",fileName:"+pcFileName+",convId = "+conversationId+
                ",contId = "+contributionId);

        FileTransferEntry fileEntry = null;
        if (!TextUtils.isEmpty(pcGlobalTransId)) {
            fileEntry = MessageTable.getInstance().getFileMessageByGlobalTransId(pcGlobalTransId);
        }

        // This check runs before the group lookup, so a refused or duplicate transfer never
        // creates or recreates a group entry.
        boolean nRet = checkFileState2(fileEntry, dwTransferId, (int)dwFileSize, pcGlobalTransId, pcPreviewUri);
        if (nRet == false) {
            return;
        }
        ChatGroupEntry content = getGlobalGroupEntry(pcGlobalGrpId, pcChatUri, pcSubject, dwPartpLstId,conversationId);
        if (null == content) {
            return;
        }

        // Check file type
        String extension = "rcs.file";
        String fileTxt = "[File]";
        int type = 3;
        int subtype = 101;
        // For vCard
        boolean isVcard = checkIsVcard(pcFileName);
        // This setting overrides detection, so a vCard file is then stored and broadcast as a
        // plain file (type 3, subtype 101).
        if(vCardAnalysisDisabled){
            LogApi.i("IM_FileTransferManager",
                    "onReceiveGroupFileTransfer Vcard is not to analyze:"+false);
            isVcard = false;
        }
        LogApi.d("IM_FileTransferManager","onReceiveGroupFileTransfer isVcard:" + isVcard);
        if (isVcard) {
            extension = "rcs.vcard";
            fileTxt = "[vCard]";
            subtype = 107;
            type = 2;
        }

        boolean isPreview = true;
        if(TextUtils.isEmpty(pcPreviewUri)){
            pcPreviewUri = "";
            isPreview = false;
        }

        // When no preview was offered, pcPreviewUri is "" here rather than null.
        long recordId = addIncomingGroupFileToDB(fileEntry, dwTransferId, pcFromUri,
                pcFileName, dwFileSize, pcFileUrl, pcFileUri, pcGlobalTransId,
                pcPreviewUri, content, isPreview, extension, subtype, type,
                fileTxt, (int)fileDuration, pcMimeType, dwDispFlag, fileFlag,contributionId, scGroupId,null);
        long threadId = content.getThreadId();
        MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId, 1);

        
        // Nicknames are only updated when both the display name and the sender URI are present.
        // Listeners are told only when the update returns a list.
        if(!TextUtils.isEmpty(pcDisplayName)
                && !TextUtils.isEmpty(pcFromUri)){
            List<PeerInfo> peerInfos = MessageTable.getInstance().updateSingleGroupMemberNickName(threadId, pcFromUri, pcDisplayName);
            if(null != peerInfos){
                for (FileTransferListener listener : listeners) {
                    listener.onFileChatGroupPartpInfoChange(content.getName(),2,peerInfos);
                }
            }
        }
        if(isVcard){
            broadcastVcardMessageIncoming(recordId,false,isPreview,true);
        }else{
            broadcastMessageIncoming(recordId, false, true,null,content);
        }
    }
    


    @Override
    public void onReceiveGroupLocationTransfer(long dwTransferId,
            String pcGlobalGrpId, String pcChatUri, String pcSubject,
            String pcDisplayName, String pcFromUri, String pcFileName, long dwFileSize,
            String pcFileUrl, String pcFileUri, String pcGlobalTransId,
            long dwPartpLstId, String pcMimeType, long dwDispFlag,
            int fileFlag, String conversationId , String contributionId,String scGroupId,
            String globalMimeType) {

        logger.debug("onReceiveGroupLocationTransfer() transferId:"
                + dwTransferId + ",pcGlobalGrpId:" + pcGlobalGrpId
                + ",filename:" + pcFileName + ",pcSubject:" + pcSubject
                + ",globalTransId:" + pcGlobalTransId+",convId = "+conversationId+
                ",contId = "+contributionId);

        FileTransferEntry fileEntry = null;
        if (!TextUtils.isEmpty(pcGlobalTransId)) {
            fileEntry = MessageTable.getInstance().getFileMessageByGlobalTransId(pcGlobalTransId);
        }

        boolean nRet = checkFileState2(fileEntry, dwTransferId, (int)dwFileSize, pcGlobalTransId, null);
        if (nRet == false) {
            return;
        }
        ChatGroupEntry content = getGlobalGroupEntry(pcGlobalGrpId, pcChatUri, pcSubject, dwPartpLstId,conversationId);
        if (null == content) {
            return;
        }

        // Location transfers are stored as "rcs.im" with type 5 and duration 0. No incoming
        // broadcast is sent from this method.
        addIncomingGroupFileToDB(fileEntry,dwTransferId, pcFromUri,
                pcFileName, dwFileSize, pcFileUrl, pcFileUri, pcGlobalTransId,
                null, content, false, "rcs.im", 1, 
                5,
                "[Location]", 0, pcMimeType, dwDispFlag, fileFlag,contributionId, scGroupId, null);

        long threadId = content.getThreadId();
        MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId, 1);
    }

    @Override
    public void onReceiveGroupPttTransfer(long dwTransferId, String pcGlobalGrpId,
            String pcChatUri, String pcSubject, String pcDisplayName, String pcFromUri, String pcFileName,
            long dwFileSize, long nRealDuration, String pcFileUrl, String pcFileUri,
            String pcGlobalTransId, long dwPartpLstId, String pcMimeType,
            long dwDispFlag, int fileFlag,String conversationId, String contributionId,
            String scGroupId,String globalMimeType) {
        logger.debug("onReceiveGroupPttTransfer:transferId = " + dwTransferId
                + " pcGlobalGrpId = "
                + pcGlobalGrpId+",convId = "+conversationId+",contId = "+contributionId);
        FileTransferEntry fileEntry = null;
        if (!TextUtils.isEmpty(pcGlobalTransId)) {
            fileEntry = MessageTable.getInstance().getFileMessageByGlobalTransId(pcGlobalTransId);
        }

        boolean nRet = checkFileState2(fileEntry, dwTransferId, (int)dwFileSize, pcGlobalTransId, null);
        if (false == nRet) {
            return;
        }
        ChatGroupEntry content = getGlobalGroupEntry(pcGlobalGrpId, pcChatUri, pcSubject, dwPartpLstId,conversationId);
        if (null == content) {
            return;
        }

        // Voice messages pass their real duration, narrowed to int, as the duration field.
        long recordId = addIncomingGroupFileToDB(fileEntry,dwTransferId, pcFromUri,
                pcFileName, dwFileSize, pcFileUrl, pcFileUri, pcGlobalTransId,
                null, content, false, "rcs.ptt",
                105, 1,
                "[Voice message]", (int)nRealDuration, pcMimeType, dwDispFlag, fileFlag,contributionId, scGroupId, null);

        long threadId = content.getThreadId();
        MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId, 1);
        broadcastMessageIncoming(recordId, false, false,null,null);
    }

    public void handleFileStarted(long dwTransferId) {
        logger.debug("handleFileStarted= " + dwTransferId);
        for (FileTransferListener listener : listeners) {
            listener.handleFileStarted(dwTransferId);
        }
    }

    /**
     * Decides whether an incoming group transfer should become a new record. It returns false when
     * the transfer was refused, merged into an existing record, or is a repeated preview share.
     * Only a true result lets the caller create a record.
     */
    private boolean checkFileState2(FileTransferEntry fileEntry, long dwTransferId,
            int lFileSize, String pcGlobalTransferId,String source) {
    	// A record with the same global transfer id in status 3 or 5 is refused with reason 3. The
    	// reject only reaches the stack while network and IMS are available, and the method
    	// returns false either way.
    	if(null!=fileEntry && (3==fileEntry.getStatus()||5==fileEntry.getStatus())){
    		LogApi.d("IM_FileTransferManager", "checkFileState reject filename= " +fileEntry.getFileName() +" globalTransId = "+pcGlobalTransferId + " status ="+fileEntry.getStatus());
    		if(isNetAndImsAvailable()){
    		 controller.rejectFileTransfer(-1, dwTransferId, 3);
    		}
    		return false;
    	}
    	// For statuses 0 to 2 the existing record is kept and bound to the new transfer id. Later
    	// callbacks carrying dwTransferId then resolve to that record instead of a duplicate.
    	if(null!=fileEntry && (0==fileEntry.getStatus() || 1==fileEntry.getStatus() || 2==fileEntry.getStatus())){
    		LogApi.d("IM_FileTransferManager", "checkFileState ignore filename= " +fileEntry.getFileName() +" globalTransId = "+pcGlobalTransferId + " status ="+fileEntry.getStatus());
    		MessageTable.getInstance().saveFileTransferId(fileEntry.getRecordId(), dwTransferId);
    		return false;
    	}
    	// A known record together with a non-empty source (the preview URI from the file path)
    	// counts as a repeated preview share. The location and voice callers pass null, so this
    	// check never applies to them.
    	if(null!= fileEntry && fileEntry.getRecordId() > 0 &&
					     !TextUtils.isEmpty(source)){//reject share preview duplicated
    		LogApi.d("IM_FileTransferManager","checkFileState repeat preview share");
    		return false;
    	}
        long sdCardSpace = SysApi.FileUtils.getAvailableSizeOfSDCard();
        // A result of 0 is treated as no SD card, and free internal storage is used instead.
        if (0 == sdCardSpace) {
            sdCardSpace = SysApi.FileUtils.getSystemAvailableSpace();
            logger.debug("checkFileState() has no sdcard, use data/data catalogue");

        }
        // For example, a 5,000,000 byte file against 4,000,000 bytes available is refused with the
        // same reason 3 as above.
        if ((long)lFileSize > sdCardSpace) {
            logger.debug("checkFileState() has no sdcard or no space transferId:"+dwTransferId + ",globalTransId:" + pcGlobalTransferId +
                    ",fileSize:" + lFileSize + ",available:" + sdCardSpace);
            if(isNetAndImsAvailable()){
            controller.rejectFileTransfer(-1, dwTransferId, 3);
            }
            return false;
        }
        return true;
    }


}
