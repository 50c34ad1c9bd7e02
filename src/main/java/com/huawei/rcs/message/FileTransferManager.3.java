package com.huawei.rcs.message;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.MessageUtil;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciCfg;
import com.huawei.sci.SciIm;
import com.huawei.sci.SciLog;
import com.huawei.sci.SciShare;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class FileTransferManager implements FileTransferApi {
    private static String cachedSenderUri;

    private static final String baseStorePath = SysApi.DEFAULT_FILE_STORED_LOCATION;

    public static final String RECEIVE_IMAGE_STORE_PATH = baseStorePath + "/receivedImage/";

    public static final String RECEIVE_PTT_STORE_PATH = baseStorePath + "/receivedPtt/";

    public static final String RECEIVE_FILE_STORE_PATH = baseStorePath + "/receivedFile/";

    public static final String RECEIVE_VCARD_STORE_PATH = baseStorePath + "/receivedVcard/";

    public static final String RECEIVE_VIDEO_STORE_PATH = baseStorePath + "/receivedVideo/";

    /**
     * Running total of requested download sizes, increased through addDownloadBufferSize before
     * each download.
     */
    private static long downloadBufferSize = 0L;

    private static boolean addAfterCompleted = true;

    private Context context;

    /**
     * DM configuration key that holds the mass-message focus URI.
     */
    private String asUriPath = "./IM/RCS/AS_URI";

    private Logger logger = Logger.getLogger("IM_FileTransferManager");

    private FileTransferController controller = null;

    /**
     * Writes the outgoing group message row and then its file transfer row. recordId[0] receives
     * the message row id, which links the two. Returns the transfer row id, or -1 when groupEntry
     * is null.
     */
    private long addTransferGroupFileToDb2(ChatGroupEntry groupEntry, String filePath, int scifileType,
            int fileSize, long[] recordId, String cmd, String fileHash, String selectContributionId,
            String contributionId, String conversationId) {
        if (groupEntry == null) {
            LogApi.e("IM_FileTransferManager", "addTransferGroupFileToDb entry is empty");
            return -1;
        }
        String fileContent = null;
        long groupThreadId = groupEntry.getThreadId();
        LogApi.d("IM_FileTransferManager", "addTransferGroupFileToDb thread_id:" + groupThreadId
                + ",file:" + filePath + ", compress_image:" + cmd);

        String msgType;
        String type;
        int groupMessageType;
        String compressPath;

        // add audio/vcard/image files into sentbox and group_message db;
        switch (scifileType) {
            // Scifile type 3, and any unknown value, falls to the generic file case. Type 5
            // carries cmd as text content and has no compressed path.
            case 0:
                msgType = "[Image]";
                type = "rcs.image";
                groupMessageType = 102;
                compressPath = cmd;
                break;
            case 1:
                msgType = "[Voice message]";
                type = "rcs.ptt";
                groupMessageType = 104;
                compressPath = cmd;
                break;
            case 2:
                msgType = "[vCard]";
                type = "rcs.vcard";
                groupMessageType = 106;
                VCardEntry vCardEntry = MessageUtil.readVCard(filePath);
                logger.debug("addTransferGroupFileToDb type is vcard, vCardEntry = " + vCardEntry + ",file:"
                        + filePath);
                if (vCardEntry != null) {
                    fileContent = vCardEntry.toString();
                } else {
                    logger.error("addTransferGroupFileToDb type is vcard, vCardEntry is null ");
                }
                compressPath = cmd;
                break;
            case 4:
                msgType = "[Video]";
                type = "rcs.video";
                groupMessageType = 110;
                compressPath = cmd;
                break;
            case 5:
                compressPath = null;
                type = "rcs.im";
                groupMessageType = 4;
                msgType = cmd;
                fileContent = cmd;
                break;
            default:
                msgType = "[File]";
                type = "rcs.file";
                groupMessageType = 100;
                compressPath = cmd;
                break;
        }
        // hold back db change broadcasts until both rows are written
        MessagingApi.broadcastEnabled = false;
        String roomName = groupEntry.getChatUri();
        recordId[0] = MessageTable.getInstance().addOutgoingAttachGroupMessage(groupThreadId,
                groupMessageType, msgType, roomName, 0, null, null);

        // Plain text rows (group message type 4) are stored with file type 6. Every other kind
        // uses 0.
        int fileType = groupMessageType == 4 ? 6 : 0;
        // add the transfer item into db
        long transferID = MessageTable.getInstance().addFileTransferEntry(groupThreadId, recordId[0], "", null,
                2, filePath, compressPath, type, new File(filePath).length(),
                fileContent, fileSize, 0L, null, SysApi.TimeUtils.getGreenWichTime(System.currentTimeMillis()),
                fileHash, 2, null, 0L, 0, selectContributionId, contributionId,
                conversationId, null, false, fileType, null);
        // Broadcasting is switched back on before the single broadcast, so one notification covers
        // both inserts.
        MessagingApi.broadcastEnabled = true;
        MessagingApi.broadcastDbChanged();

        return transferID;
    }

    /**
     * Records a group file that is never sent. It uses fresh global transfer and group ids, then
     * marks the message with status 4 and the transfer with status 7. Returns 0 when the group is
     * unknown or the insert did not yield a positive id.
     */
    public long addTransferGroupFileToDbAsFail(String clientID, String filePath, int scifileType, int fileSize,
            long[] recordId, String cmd) {
        long transferID = 0;

        ChatGroupEntry groupEntry = MessageTable.getInstance().getChatGroupEntryByGroupName(clientID);
        if (groupEntry == null) {
            return transferID;
        }

        // add the transfer item into db
        transferID = addTransferGroupFileToDb2(groupEntry, filePath, scifileType, fileSize, recordId, cmd,
                SciShare.genGlobalTransferId(), SciIm.imGenerateGlobalGrpId(), null, null);

        if (0 < transferID) {
            MessageTable.getInstance().markGroupMessageStatus(recordId[0], 4);
            MessageTable.getInstance().updateFileTransferStatus(transferID, 7);
        } else {
            transferID = 0;
        }
        return transferID;
    }

    public void exitGroupFileTransfer(String filePath, long transferId, int scifileType, long recordId,
            boolean isTransfer) {
        // The message is marked failed even when no session is cancelled.
        MessageTable.getInstance().markSendingGroupMessageStatusAsFailed(recordId);

        if (isTransfer) {
            cancelFileTransferSession(transferId);
        }
    }

    /**
     * Returns the transfer id once the request is queued, or 0 when the group has no chat URI.
     * Without network or IMS the record is left in status 0 and nothing is sent, yet the id is
     * still returned.
     */
    private long transferGroupFileByEntry(ChatGroupEntry groupEntry, long transferID, String cmd, int scifileType,
            int fileSize, String fileHash, String chatUri, String selectedContributionId, String contributionId) {

        long groupThreadId = groupEntry.getThreadId();
        String roomUri = groupEntry.getGlobalGroupId();
        String roomName = groupEntry.getChatUri();
        String subject = null;
        // The server subject is used once the database holds one for this thread. Until then the
        // local subject is used.
        if (MessageTable.getInstance().getServerSubjectByThreadId(groupThreadId) == null) {
            subject = groupEntry.getSubject();
        } else {
            subject = groupEntry.getServerSubject();
        }

        String conversationID = groupEntry.getConversationId();
        LogApi.d("IM_FileTransferManager", "transferGroupFileByEntry recordId:" + transferID
                + ",serverSubject:" + subject + ",file:" + cmd + ", duration:" + fileSize + ",preview:" + chatUri);
        if (roomName == null || "".equals(roomName)) {
            // a group without chat uri can't send file messages
            MessageTable.getInstance().markAllSendingGroupMessageStatusAsFailed(groupThreadId);
            logger.debug("transferGroupFile thread_id:" + groupThreadId + " no chatUri:" + roomName);
            return 0;
        } else {
            String[] userUris = null;
            List<GroupMember2> to = MessageTable.getInstance().getGroupMemberListByThreadId(groupThreadId, 0);
            // With no members, userUris stays null and is passed to the controller as null.
            if (to.size() > 0) {
                userUris = new String[to.size()];
                int i = 0;
                for (GroupMember2 item : to) {
                    userUris[i++] = item.getUri();
                }
            }
            int toShareType = getSciShareTypeBySaShareType(scifileType);
            MessageTable.getInstance().updateFileTransferStatus(transferID, 0);
            if (isNetAndImsAvailable()) {
                controller.sendGroupFile(transferID, roomUri, roomName, subject, userUris, cmd,
                        fileSize, fileHash, chatUri, toShareType, conversationID, selectedContributionId,
                        contributionId);
            }
            return transferID;
        }
    }

    /**
     * Sends to the mass-message focus URI read from the DM parameter at asUriPath. The built-in
     * URI is used when that parameter is null or empty. Unlike group sends, this method does not
     * check network availability.
     */
    private long transferMassFileByEntry(ChatGroupEntry groupEntry, long transferID, String cmd, int scifileType,
            int fileSize, String fileHash, String chatUri, String selectedContributionId, String contributionId) {

        long groupThreadId = groupEntry.getThreadId();
        String conversationID = groupEntry.getConversationId();
        String focusUri = SciCfg.getDmParam(asUriPath);
        if (focusUri == null || focusUri.equals("")) {
            focusUri = "sip:msg.psi.ims.example";
        }

        List<String> members = GroupMessageTable.getGroupMemberNumbers(groupThreadId);

        LogApi.d("IM_FileTransferManager", "transferMassFileByEntry recordId:" + transferID
                + ",file:" + cmd + ", duration:" + fileSize + ",preview:" + chatUri);

        int toShareType = getSciShareTypeBySaShareType(scifileType);

        MessageTable.getInstance().updateFileTransferStatus(transferID, 0);
        controller.sendMassFile(transferID, focusUri, members, cmd, fileSize, fileHash,
                chatUri, toShareType, conversationID, selectedContributionId, contributionId);

        return transferID;
    }

    /**
     * Maps a stored file type string to a share type. Unknown or null strings give 3 (file). For
     * example, "rcs.ptt" gives 1.
     */
    private int getSaShareTypeByFiletype(String type) {
        int saShareType = 3;
        if ("rcs.image".equals(type)) {
            saShareType = 0;
        } else if ("rcs.file".equals(type)) {
            saShareType = 3;
        } else if ("rcs.ptt".equals(type)) {
            saShareType = 1;
        } else if ("rcs.video".equals(type)) {
            saShareType = 4;
        } else if ("rcs.vcard".equals(type)) {
            saShareType = 2;
        } else if ("rcs.im".equals(type)) {
            saShareType = 5;
        }
        return saShareType;
    }

    /**
     * Share types 2 (vCard), 3 (file) and any unknown value all map to 1. For example, share type
     * 4 (video) gives 6.
     */
    public int getSciShareTypeBySaShareType(int saShareType) {
        int sciShareType = 1;
        switch (saShareType) {
            case 0:
                sciShareType = 0;
                break;
            case 1:
                sciShareType = 2;
                break;
            case 4:
                sciShareType = 6;
                break;
            case 5:
                sciShareType = 7;
                break;
            default:
                break;
        }
        return sciShareType;
    }

    /**
     * Must stay equal to getSciShareTypeBySaShareType(getSaShareTypeByFiletype(s)). For example,
     * "rcs.video" gives 6 on both paths.
     */
    public int getSciShareTypeBySaShareTypeString(String saShareType) {
        int sciShareType = 1;
        if ("rcs.video".equals(saShareType)) {
            sciShareType = 6;
        } else if ("rcs.image".equals(saShareType)) {
            sciShareType = 0;
        } else if ("rcs.ptt".equals(saShareType)) {
            sciShareType = 2;
        } else if ("rcs.vcard".equals(saShareType)) {
            sciShareType = 1;
        } else if ("rcs.file".equals(saShareType)) {
            sciShareType = 1;
        } else if ("rcs.im".equals(saShareType)) {
            sciShareType = 7;
        }
        return sciShareType;
    }

    /**
     * Only a null, empty or bare name (no '/' or '\\') is mapped to a storage path. A name that
     * contains a separator is returned unchanged, and no directory is created for it.
     */
    private String getAcceptFilePath2(String fileName, int scifileType) {
        String file_uri = null;
        String newFileName = fileName;
        if (newFileName == null || (!newFileName.contains("/") && !newFileName.contains("\\"))) {
            if (newFileName == null || "".equals(newFileName)) {
                // if file name is empty, use "-" as file name
                newFileName = "-";
            } else {
                // if file name contain not allowed characters, replace them
                // with "-" as file name
                String[] illegalChars = {
                        "?",
                        ":",
                        "*",
                        "|",
                        "<",
                        ">"
                };
                // For example, "a?b:c.txt" becomes "a-b-c.txt".
                for (String illegalChar : illegalChars) {
                    newFileName = newFileName.replace(illegalChar, "-");
                }
            }

            String path = getCfgFileStorePath();
            // A configured store path takes precedence over the per-type folders. It is joined by
            // plain concatenation, so it must end with a separator.
            if (!TextUtils.isEmpty(path)) {
                file_uri = path + newFileName;
            } else {
                switch (scifileType) {
                    case 0:
                        file_uri = RECEIVE_IMAGE_STORE_PATH + newFileName;
                        break;
                    case 1:
                        file_uri = RECEIVE_PTT_STORE_PATH + newFileName;
                        break;
                    case 2:
                        file_uri = RECEIVE_VCARD_STORE_PATH + newFileName;
                        break;
                    case 4:
                        file_uri = RECEIVE_VIDEO_STORE_PATH + newFileName;
                        break;

                    default:
                        file_uri = RECEIVE_FILE_STORE_PATH + newFileName;
                        break;
                }
            }
            LogApi.d("IM_FileTransferManager", "getAcceptFilePath() file_uri = " + file_uri);
            // The returned name comes from existThenRenameFile, not from file_uri.
            newFileName = SysApi.FileUtils.existThenRenameFile(file_uri);
            File storage = new File(newFileName);
            // create the storage directory if it does not exist
            if (!storage.exists() && !storage.getParentFile().mkdirs()) {
                LogApi.i("IM_FileTransferManager", "getAcceptFilePath() mkdirs.");
            }
        }
        return newFileName;
    }

    /**
     * Keeps the text after the last '/' or '\\'. For example, "a/b\\c.jpg" gives "c.jpg". With no
     * separator, the index is -1 and the whole name is returned.
     */
    private String getBareFileName(String fileName) {
        int index = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        return fileName.substring(index + 1);
    }

    /**
     * The paths are canonicalized, which resolves ".." and links first. A separator is appended to
     * each base, so "/base2/f" does not count as inside "/base". Both the default folder and any
     * configured folder are accepted. An IOException counts as outside.
     */
    private boolean isInsideStoreFolder(String path) {
        try {
            String target = new File(path).getCanonicalPath();
            String cfgPath = getCfgFileStorePath();
            String[] bases = TextUtils.isEmpty(cfgPath)
                    ? new String[] {baseStorePath}
                    : new String[] {baseStorePath, cfgPath};
            for (String base : bases) {
                String basePath = new File(base).getCanonicalPath();
                if (target.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
                    return true;
                }
            }
        } catch (IOException e) {
            LogApi.e("IM_FileTransferManager", "isInsideStoreFolder exception:" + e.getMessage());
        }
        return false;
    }

    public void acceptFileTransfer(long msgId, int chatType) {
        FileTransferEntry entry = MessageTable.getInstance().getFileTransferEntryByMsgId(msgId, chatType);
        acceptFileTransferSession(entry, false);
    }

    public void rejectFileTransfer(long msgId, int chatType) {
        FileTransferEntry entry = MessageTable.getInstance().getFileTransferEntryByMsgId(msgId, chatType);
        rejectFileTransferSession(entry, false);
    }

    public void acceptFileTransferSession(long recordId) {
        FileTransferEntry fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
        acceptFileTransferSession(fileTransferEntry, true);
    }

    /**
     * Prepares the local target path, moves the record to status 1 and starts the transfer.
     * Entries whose transfer id is -1 have no session and are left untouched. With no network or
     * IMS the record is marked failed instead of being accepted.
     */
    public void acceptFileTransferSession(FileTransferEntry fileTransferEntry, boolean isAutoAccept) {
        String acceptName = null;

        if (fileTransferEntry == null) {
            logger.debug("acceptFileTransferSession() fileTransferEntry is null ");
            return;
        }
        logger.debug("acceptFileTransferSession() Get transfer Id from database: recordId = "
                + fileTransferEntry.getRecordId() + " transferId = " + fileTransferEntry.getTransferId()
                + " acceptName = " + fileTransferEntry.getFileName() + ",msgId:" + fileTransferEntry.getMessageID());

        if (fileTransferEntry.getTransferId() != -1) {
            if (!isNetAndImsAvailable()) {
                markFileAsFailed(fileTransferEntry.getRecordId());
                return;
            }

            int transferType = getSaShareTypeByFiletype(fileTransferEntry.getFiletype());
            acceptName = fileTransferEntry.getFileName();
            LogApi.i("IM_FileTransferManager", "acceptFileTransferSession db newName : " + acceptName);
            // a bare file name, or a path outside the storage location, is turned into a full storage path
            if (acceptName != null && ((!acceptName.contains("/") && !acceptName.contains("\\"))
                    || !isInsideStoreFolder(acceptName))) {
                // getAcceptFilePath2 only builds a path for names without separators, so the name
                // is stripped to its last segment first. For example, "../x/pic.jpg" becomes
                // "pic.jpg" under the storage folder.
                acceptName = getAcceptFilePath2(getBareFileName(fileTransferEntry.getFileName()), transferType);
            }
            LogApi.d("IM_FileTransferManager", "acceptFileTransferSession() newName = " + acceptName);
            if (TextUtils.isEmpty(acceptName)) {
                LogApi.e("IM_FileTransferManager", "acceptFileTransferSession() newName is empty");
                return;
            }
            File storage = new File(acceptName);
            // create the storage directory if it does not exist
            if (!storage.exists() && !storage.getParentFile().mkdirs()) {
                LogApi.i("IM_FileTransferManager", "acceptFileTransferSession() mkdirs.");
            }

            // set name of the file on the db
            boolean fullNameResult = MessageTable.getInstance().updateFileTransferFullFileName(
                    fileTransferEntry.getRecordId(), acceptName);

            // The status is written before any request goes out, so callbacks from the controller
            // always find the record already in status 1.
            MessageTable.getInstance().updateFileTransferStatus(fileTransferEntry.getRecordId(), 1);
            markFileTransferStatus(fileTransferEntry, 1);
            // Plain text transfers (share type 5) are never reported with status 32.
            if (fileTransferEntry.getMessageID() > 0
                    && transferType != 5) {
                broadcastFileMessageStatusChange(getFileMessageByEntry(fileTransferEntry), 32);
            }

            // no icon mode
            boolean noIconMode = TextUtils.isEmpty(fileTransferEntry.getCompressPath());
            logger.debug("acceptFileTransferSession() Update full file name: _id=" + fileTransferEntry.getRecordId()
                    + ", isMainVersion" + SciCfg.getSdkVersion() + ", transferId=" + fileTransferEntry.getTransferId()
                    + ", fullFileName=" + acceptName + ", result=" + fullNameResult
                    + ", isAutoAccept = " + isAutoAccept + ", noIconMode:" + noIconMode + ", transferType:"
                    + fileTransferEntry.getTransferType());
            if (transferType == 0) {
                SciLog.logQoePrint("ImageShare_downloadstart");
            }
            // Transfer type 1 always goes through downloadFile2, whatever isAutoAccept says. A
            // non-empty download URL replaces the global transfer id, so downloadFile2 passes the
            // URL to the controller.
            if (fileTransferEntry.getTransferType() == 1) {
                String fileUrl = fileTransferEntry.getFileDownloadUrl();
                LogApi.i("IM_FileTransferManager",
                        "acceptFileTransferSession download http file, fileUrl : " + fileUrl);
                if (!TextUtils.isEmpty(fileUrl)) {
                    fileTransferEntry.setGlobalTransId(fileUrl);
                }

                downloadFile2(fileTransferEntry, transferType, acceptName);
            } else if (!isAutoAccept && !noIconMode) {
                downloadFile2(fileTransferEntry, transferType, acceptName);
            } else {
                if (isNetAndImsAvailable()) {
                    controller.acceptFile(fileTransferEntry.getRecordId(), fileTransferEntry.getTransferId(),
                            acceptName, transferType);
                }
            }
        }
    }

    /**
     * Same flow as acceptFileTransferSession, with these differences. A name is rebuilt whenever
     * it lacks baseStorePath as a substring or resolves outside the storage folders.
     * markFileTransferStatus is not called. The download URL is not copied into the entry. The
     * final path is returned, or null when nothing was accepted.
     */
    public String acceptFileTransferSessionExt(FileTransferEntry fileTransferEntry, boolean isAutoAccept) {
        String acceptName = null;

        if (fileTransferEntry == null) {
            logger.debug("acceptFileTransferSession() fileTransferEntry is null ");
            return null;
        }
        logger.debug("acceptFileTransferSession() Get transfer Id from database: recordId = "
                + fileTransferEntry.getRecordId() + " transferId = " + fileTransferEntry.getTransferId()
                + " acceptName = " + fileTransferEntry.getFileName() + ",msgId:" + fileTransferEntry.getMessageID());

        if (fileTransferEntry.getTransferId() != -1) {
            if (!isNetAndImsAvailable()) {
                markFileAsFailed(fileTransferEntry.getRecordId());
                return null;
            }

            int transferType = getSaShareTypeByFiletype(fileTransferEntry.getFiletype());
            acceptName = fileTransferEntry.getFileName();
            // a name outside the default storage location is turned into a storage path
            if (acceptName != null && (!acceptName.contains(baseStorePath) || !isInsideStoreFolder(acceptName))) {
                acceptName = getAcceptFilePath2(getBareFileName(fileTransferEntry.getFileName()), transferType);
            }
            LogApi.d("IM_FileTransferManager", "acceptFileTransferSession() newName = " + acceptName);
            if (TextUtils.isEmpty(acceptName)) {
                LogApi.e("IM_FileTransferManager", "acceptFileTransferSession() newName is empty");
                return null;
            }
            File storage = new File(acceptName);
            // create the storage directory if it does not exist
            if (!storage.exists() && !storage.getParentFile().mkdirs()) {
                LogApi.i("IM_FileTransferManager", "acceptFileTransferSession() mkdirs.");
            }

            // set name of the file on the db
            boolean fullNameResult = MessageTable.getInstance().updateFileTransferFullFileName(
                    fileTransferEntry.getRecordId(), acceptName);

            MessageTable.getInstance().updateFileTransferStatus(fileTransferEntry.getRecordId(), 1);
            if (fileTransferEntry.getMessageID() > 0
                    && transferType != 5) {
                broadcastFileMessageStatusChange(getFileMessageByEntry(fileTransferEntry), 32);
            }

            // no icon mode
            boolean noIconMode = TextUtils.isEmpty(fileTransferEntry.getCompressPath());
            logger.debug("acceptFileTransferSession() Update full file name: _id=" + fileTransferEntry.getRecordId()
                    + ", isMainVersion" + SciCfg.getSdkVersion() + ", transferId=" + fileTransferEntry.getTransferId()
                    + ", fullFileName=" + acceptName + ", result=" + fullNameResult
                    + ", isAutoAccept = " + isAutoAccept + ", noIconMode:" + noIconMode + ", transferType:"
                    + fileTransferEntry.getTransferType());
            if (transferType == 0) {
                SciLog.logQoePrint("ImageShare_downloadstart");
            }
            if (fileTransferEntry.getTransferType() == 1) {
                downloadFile2(fileTransferEntry, transferType, acceptName);
            } else if (!isAutoAccept && !noIconMode) {
                downloadFile2(fileTransferEntry, transferType, acceptName);
            } else {
                if (isNetAndImsAvailable()) {
                    controller.acceptFile(fileTransferEntry.getRecordId(), fileTransferEntry.getTransferId(),
                            acceptName, transferType);
                }
            }
        }
        return acceptName;
    }

    public void rejectFileTransferSession(FileTransferEntry fileTransferEntry, boolean isAutoAccept) {

        if (fileTransferEntry == null) {
            logger.debug("rejectFileTransferSession() fileTransferEntry is null ");
            return;
        }

        if (fileTransferEntry.getTransferId() == -1) {
            logger.debug("rejectFileTransferSession() getTransferId() is null ");
            return;
        }

        int transferType = getSaShareTypeByFiletype(fileTransferEntry.getFiletype());

        logger.debug("rejectFileTransferSession() Get transfer Id from database: recordId = "
                + fileTransferEntry.getRecordId() + ", result:" + "transferId = " + fileTransferEntry.getTransferId()
                + " scifileType = " + transferType + ",msgId:" + fileTransferEntry.getMessageID());

        // Status 5 is written before the network reject. A message-backed entry is updated in
        // memory as well.
        MessageTable.getInstance().updateFileTransferStatus(fileTransferEntry.getRecordId(), 5);
        if (fileTransferEntry.getMessageID() > 0) {
            broadcastFileMessageStatusChange(getFileMessageByEntry(fileTransferEntry), 64);
            logger.debug("rejectFileTransferSession: set group_message table status failed");
            markFileTransferStatus(fileTransferEntry, 5);
            fileTransferEntry.setStatus(5);
        }

        // For transfer type 1 nothing is sent to the network, and the local status change is the
        // whole rejection.
        if (fileTransferEntry.getTransferType() != 1) {

            if (isNetAndImsAvailable()) {
                controller.rejectFile(fileTransferEntry.getRecordId(), fileTransferEntry.getTransferId(),
                        transferType);
            }
        } else {
            logger.debug("rejectFileTransferSession() reject file transfer via http, do nothing.");
        }
    }

    /**
     * In group chats the group's chat URI and global id are used as the peer and room. If the
     * group row is missing, both stay null. Otherwise roomUri is null and the entry's peer URI is
     * used.
     */
    private void downloadFile2(FileTransferEntry fileTransferEntry, int transferType, String acceptName) {
        ChatGroupEntry chatGroupEntry;

        String roomUri = null;
        String messageUri = null;
        String conversationID = null;
        if (fileTransferEntry.getChatType() == 2) {
            chatGroupEntry = MessageTable.getInstance().getChatGroupEntryByThreadId(fileTransferEntry.getThreadId());
            if (chatGroupEntry != null) {
                roomUri = chatGroupEntry.getGlobalGroupId();
                messageUri = chatGroupEntry.getChatUri();
                conversationID = chatGroupEntry.getConversationId();
            }
        } else {
            messageUri = fileTransferEntry.getPeerUri();

            conversationID = MessageTable.getInstance().getChatConversationIdByThreadId(
                    fileTransferEntry.getThreadId());
        }

        long toShareType = getSciShareTypeBySaShareType(transferType);
        String contributionId = fileTransferEntry.getContributionId();
        String fileHash = fileTransferEntry.getFilehash();
        logger.debug("downloadFile() fileHash = " + fileHash);

        if (isNetAndImsAvailable()) {
            String peerUri = MessageTable.adjustNumber(messageUri);
            // The buffer size is increased only when a download request is actually issued.
            addDownloadBufferSize(fileTransferEntry.getFilesize());
            controller.downloadFile(peerUri, fileTransferEntry.getRecordId(), roomUri, acceptName,
                    fileTransferEntry.getGlobalTransId(), fileTransferEntry.getFilesize(),
                    fileTransferEntry.getDuration(), toShareType, fileTransferEntry.getTransferType(),
                    conversationID, contributionId, fileHash);
        }

    }

    /**
     * For non-HTTP transfers no status is written here, only the controller reject. For transfer
     * type 1 the local status 5 is the only action.
     */
    public void rejectFileTransferSession(long recordId, int scifileType) {
        long transferId = MessageTable.getInstance().queryFileTransferId(recordId);
        logger.debug("rejectFileTransferSession recordId = " + recordId + ", result:transferId = " + transferId);
        if (transferId != -1) {
            FileTransferEntry fileEntry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
            if (fileEntry.getTransferType() != 1) {
                if (isNetAndImsAvailable()) {
                    controller.rejectFile(recordId, transferId, scifileType);
                }
            } else {
                MessageTable.getInstance().updateFileTransferStatus(recordId, 5);
                if (fileEntry.getMessageID() > 0) {
                    broadcastFileMessageStatusChange(getFileMessageByEntry(fileEntry), 64);
                }
                logger.debug("rejectFileTransferSession: for File transfer via HTTP, don't need to reject request. recondId:"
                        + recordId + ", transferId = " + transferId);
            }
        }
    }

    /**
     * Does nothing when the record has no transfer id or the network is unavailable.
     */
    public void cancelFileTransferSession(long recordId) {
        long transferId = MessageTable.getInstance().queryFileTransferId(recordId);
        logger.debug("cancelFileTransferSession() Get transfer Id from database: recordId = " + recordId
                + ", result:transferId = " + transferId);
        if (transferId != -1 && isNetAndImsAvailable()) {
            controller.cancelFile(recordId, transferId);
        }
    }

    public void cancelFileTransferSession(long msgId, int chatType) {

        FileTransferEntry fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByMsgId(msgId, chatType);
        if (fileTransferEntry == null) {
            logger.error("cancelFileTransferSession fileTransferEntry is null");
            return;
        }

        logger.debug("cancelFileTransferSession() msgId:" + msgId + ", chatType = " + chatType + ",transferId:"
                + fileTransferEntry.getTransferId());
        if (fileTransferEntry.getTransferId() != -1) {
            // Status 4 is written and broadcast before cancelling. This overload calls the
            // controller without checking the network.
            MessageTable.getInstance().updateFileTransferStatus(fileTransferEntry.getRecordId(), 4);
            if (fileTransferEntry.getMessageID() > 0) {
                broadcastFileMessageStatusChange(getFileMessageByEntry(fileTransferEntry), 64);
            }
            controller.cancelFile(fileTransferEntry.getRecordId(), fileTransferEntry.getTransferId());
        }
    }

    // ******************************************************************/
    // IM FILE TRANSFER CALLBACKS
    // ******************************************************************/

    @Override
    public void onReceivePttFileTransfer(long transferId, String clientId, String messageUri, String fileName,
            int fileType, long fileSize, String filetag, String filehash, String global_trans_id,
            String msgContent, long duration, int compress, String finalFileName, String filenameOnSender,
            boolean autoAccept, int transType) {
        // Handles an incoming voice message. An existing entry with the same global transfer id is
        // looked up first, and checkFileState2 decides whether processing continues. The new
        // record is auto-accepted, and the incoming broadcast is sent afterwards.
        logger.debug("onReceivePttFileTransfer  globalTransId= " + global_trans_id + " filename = " + fileName
                + " pcGlobalMsgId = " + filetag);
        FileTransferEntry entry = null;
        if (!TextUtils.isEmpty(global_trans_id)) {
            entry = MessageTable.getInstance().getFileMessageByGlobalTransId(global_trans_id);
        }
        if (!checkFileState2(entry, transferId, fileType, global_trans_id, null)) {
            return;
        }

        String messageNumber = MessageUtil.getUriUserPart(clientId);
        ChatManager.setContactUri(messageNumber, clientId);

        logger.debug("onReceivePttFileTransfer() bIsaddAfterCompleted:" + addAfterCompleted);

        // addAfterCompleted is passed inverted. With its default of true, the flag passed here is
        // false.
        long recordId = addIncomingFileToDB(transferId, fileName, fileType, filetag, filehash, global_trans_id,
                null, entry, messageNumber, messageUri, "rcs.ptt", "[Voice message]",
                (int) fileSize, !addAfterCompleted, msgContent, duration, compress, finalFileName, filenameOnSender,
                null, autoAccept, transType, null);

        // The status starts at 0, and the accept below then moves it to 1.
        MessageTable.getInstance().updateFileTransferStatus(recordId, 0);
        // A failing accept is only logged, so the incoming message broadcast below is still sent.
        try {
            acceptFileTransferSession(MessageTable.getInstance().getFileTransferEntryByRecordId(recordId), true);
        } catch (Exception e) {
            LogApi.e("IM_FileTransferManager", "accept file transfer exception:" + e.getMessage());
        }
        broadcastMessageIncoming(recordId, false, false, null, null);
    }

}
