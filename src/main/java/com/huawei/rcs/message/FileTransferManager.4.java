package com.huawei.rcs.message;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.FileTransUtils;
import com.huawei.rcs.utils.MessageUtil;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciCfg;
import com.huawei.sci.SciIm;
import com.huawei.sci.SciLog;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives file, vCard and location transfer events, stores them through MessageTable, accepts or
 * rejects sessions, and reports status and progress to registered listeners and as local
 * broadcasts.
 */
public class FileTransferManager implements FileTransferApi {
    /**
     * Shared by all instances; every accepted and progress callback walks this list.
     */
    private static final List<FileTransferListener> listeners = new ArrayList<>();

    /**
     * Group progress updates are skipped while this is null.
     */
    private static ChatGroupCache groupSender = null;

    /**
     * When true, non-icon incoming files are announced on completion instead of on arrival.
     */
    private static boolean addAfterCompleted = true;

    /**
     * When true, non-icon vCards are announced only on completion, ahead of the addAfterCompleted
     * rule.
     */
    private static boolean bAutoAcceptGroupVcard = false;

    private static final String baseStorePath = SysApi.DEFAULT_FILE_STORED_LOCATION;

    private static String cachedSenderUri;

    private String asUriPath = "./IM/RCS/AS_URI";

    private Context context;

    private ChatGroupHandler controller = null;

    private Logger logger = Logger.getLogger("IM_FileTransferManager");

    private boolean mIsAutoAccept = false;

    private boolean mbVcardNotToAnaylyze = false;

    /**
     * Only the part after the last dot counts, compared case-insensitively: "a.b.VCF" is a vCard,
     * while "vcf" and "a.vcf.txt" are not. Null or empty names return false.
     */
    public static boolean checkIsVcard(String fileName) {
        String fileExt = null;
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        int dotIndex = fileName.lastIndexOf(".");
        if (dotIndex != -1) {
            fileExt = fileName.substring(fileName.lastIndexOf("."));
        }
        if (".vcf".equalsIgnoreCase(fileExt)) {
            return true;
        }
        return false;
    }

    public boolean isVcardNotToAnaylyze() {
        return this.mbVcardNotToAnaylyze;
    }

    /**
     * Handles an incoming .vcf transfer. An empty globalTransId means no existing record is looked
     * up.
     */
    public void onReceiveVcardTransfer(long transferId, String contact, String displayName, String filename, int filesize,
            String pcGlobalMsgId, String pcMsgExtra, String globalTransId, String pcTextInImage, String fileDownloadUrl,
            long fileValidity, int transferType, String pcInfo1, String pcInfo2, boolean spamMark, int serviceKind) {
        FileTransferEntry entry;
        this.logger.debug("onReceiveVcardTransfer  globalTransId= " + globalTransId + " filename = " + filename
                + " pcGlobalMsgId = " + pcGlobalMsgId + " serviceKind = " + serviceKind);
        if (TextUtils.isEmpty(globalTransId)) {
            entry = null;
        } else {
            entry = MessageTable.getInstance().getFileMessageByGlobalTransId(globalTransId);
        }
        if (checkFileState2(entry, transferId, filesize, globalTransId, pcTextInImage)) {
            String localNumber = MessageUtil.getUriUserPart(contact);
            ChatManager.setContactUri(localNumber, contact);
            boolean isNeedAddToSMS = true;
            boolean isIconMode;
            if (TextUtils.isEmpty(pcTextInImage)) {
                isIconMode = false;
                pcTextInImage = "";
            } else {
                isIconMode = true;
            }
            // With adding deferred to completion and no text in the image, the record is kept out
            // of the message list for now, and the session is accepted at once below.
            if (addAfterCompleted && !isIconMode) {
                isNeedAddToSMS = false;
            }
            long recordId = addIncomingFileToDB(transferId, filename, filesize, pcGlobalMsgId, pcMsgExtra, globalTransId, pcTextInImage,
                    entry, localNumber, displayName, "rcs.vcard", "[vCard]", 0, isNeedAddToSMS, fileDownloadUrl, fileValidity,
                    transferType, pcInfo1, pcInfo2, null, spamMark, serviceKind, null);
            this.logger.debug("onReceiveVcardTransfer recordId = " + recordId + " transferId = " + transferId + ",bIsaddAfterCompleted = "
                    + addAfterCompleted + ",isNeedAddToSMS:" + isNeedAddToSMS);
            // Icon-mode transfers are not accepted here and wait for the user. An accept failure
            // is only logged, so the incoming broadcast below still runs.
            if (!isIconMode) {
                try {
                    acceptFileTransferSession(MessageTable.getInstance().getFileTransferEntryByRecordId(recordId), true);
                } catch (Exception e) {
                    LogApi.e("IM_FileTransferManager", "accept file transfer exception:" + e.getMessage());
                }
            }
            // haveComplete is false here, so under the rules in broadcastVcardMessageIncoming the
            // user hears of the vCard now only in icon mode, or when adding is not deferred and
            // group vCard auto-accept is off.
            broadcastVcardMessageIncoming(recordId, false, isIconMode, false);
        }
    }

    @Override
    public void onReceiveLocationTransfer(long transferId, String contact, String displayName, String filename, int filesize,
            String pcGlobalMsgId, String pcMsgExtra, String globalTransId, String pcTextInImage, String fileDownloadUrl,
            long fileValidity, int transferType, String pcInfo1, String pcInfo2, boolean spamMark, int serviceKind) {
        FileTransferEntry entry;
        this.logger.debug("onReceiveLocationTransfer  globalTransId= " + globalTransId + " filename = " + filename + " pcGlobalMsgId = "
                + pcGlobalMsgId);
        if (TextUtils.isEmpty(globalTransId)) {
            entry = null;
        } else {
            entry = MessageTable.getInstance().getFileMessageByGlobalTransId(globalTransId);
        }
        if (checkFileState2(entry, transferId, filesize, globalTransId, pcTextInImage)) {
            String localNumber = MessageUtil.getUriUserPart(contact);
            ChatManager.setContactUri(localNumber, contact);
            boolean bIsaddAfterCompleted = true;
            boolean isIconMode;
            if (TextUtils.isEmpty(pcTextInImage)) {
                isIconMode = false;
                pcTextInImage = "";
            } else {
                isIconMode = true;
            }
            if (!addAfterCompleted || isIconMode) {
                bIsaddAfterCompleted = false;
            }
            // The flag passed equals !addAfterCompleted || isIconMode. The content type "rcs.im"
            // makes the accepted and progress handlers skip their broadcasts for location records,
            // and the service kind is always 6 whatever the caller passed.
            long recordId = addIncomingFileToDB(transferId, filename, filesize, pcGlobalMsgId, pcMsgExtra, globalTransId, pcTextInImage, entry,
                    localNumber, displayName, "rcs.im", "[Location]", 0, !bIsaddAfterCompleted || isIconMode, fileDownloadUrl, fileValidity,
                    transferType, pcInfo1, pcInfo2, null, spamMark, 6, null);
            this.logger.debug("onReceiveLocationTransfer recordId = " + recordId + " transferId = " + transferId + ",bIsaddAfterCompleted = "
                    + addAfterCompleted + ",isIconMode = " + isIconMode);
            // Only non-icon location transfers are accepted automatically; this method sends no
            // incoming broadcast.
            if (!isIconMode) {
                try {
                    acceptFileTransferSession(MessageTable.getInstance().getFileTransferEntryByRecordId(recordId), true);
                } catch (Exception e) {
                    LogApi.e("IM_FileTransferManager", "accept file transfer exception:" + e.getMessage());
                }
            }
        }
    }

    @Override
    public void onReceiveFileTransfer(long transferId, String contact, String displayName, String filename, int filesize,
            String pcGlobalMsgId, String pcMsgExtra, String globalTransId, String pcTextInImage, String fileDownloadUrl,
            long fileValidity, int transferType, String pcInfo1, String pcInfo2, boolean spamMark, String fileId,
            int serviceKind, long fileType) {
        this.logger.debug("onReceiveFileTransfer  globalTransId= " + globalTransId + " filename = " + filename + " pcGlobalMsgId = "
                + pcGlobalMsgId + " fileDownloadUrl =" + fileDownloadUrl + " transferType =" + transferType + " pcFileId : " + fileId
                + " serviceKind = " + serviceKind);
        // Dispatch order matters: a file id routes to the extended path before the vCard check, so
        // a .vcf carrying a file id is never handled as a vCard.
        if (!TextUtils.isEmpty(fileId)) {
            // Transfers carrying a file id are handled as extended transfers
            receiveFileExtTransfer(transferId, contact, displayName, filename, filesize, pcGlobalMsgId, pcMsgExtra, globalTransId,
                    pcTextInImage, fileDownloadUrl, fileValidity, transferType, pcInfo1, pcInfo2, spamMark, fileId);
        } else if (!isVcardNotToAnaylyze() && checkIsVcard(filename)) {
            onReceiveVcardTransfer(transferId, contact, displayName, filename, filesize, pcGlobalMsgId, pcMsgExtra, globalTransId,
                    pcTextInImage, fileDownloadUrl, fileValidity, transferType, pcInfo1, pcInfo2, spamMark, serviceKind);
        } else {
            FileTransferEntry entry = null;
            if (!TextUtils.isEmpty(globalTransId)) {
                entry = MessageTable.getInstance().getFileMessageByGlobalTransId(globalTransId);
            }
            if (checkFileState2(entry, transferId, filesize, globalTransId, pcTextInImage)) {
                String contentType = "rcs.file";
                if (SciCfg.getSdkVersion() != 0) {
                    this.mIsAutoAccept = isAutoAcceptEnabled(this.context);
                    if ("image/*".equals(FileTransUtils.getFileType(filename))) {
                        contentType = "rcs.image";
                    }
                }
                String localNumber = MessageUtil.getUriUserPart(contact);
                ChatManager.setContactUri(localNumber, contact);
                boolean isIconMode = true;
                // pcTextInImage is set to "" here, so a null does not reach the database call
                // below.
                if (TextUtils.isEmpty(pcTextInImage)) {
                    isIconMode = false;
                    pcTextInImage = "";
                }
                // The SDK setting read here is the one isNeedAddToSMS uses.
                this.mIsAutoAccept = SciIm.imShareIsAutoAccept();
                // The transfer is shown to the user at arrival instead of being accepted here when
                // adding is not deferred to completion, auto-accept is off, or text is shown in
                // the image. Transfer type 1 always takes this path.
                boolean isNeedAddToSMS = !addAfterCompleted || !this.mIsAutoAccept || isIconMode;
                this.logger.debug("onReceiveFileTransfer  mIsAutoAccept:" + this.mIsAutoAccept + ", bIsaddAfterCompleted:" + addAfterCompleted
                        + ", isIconMode:" + isIconMode);
                if (transferType == 1) {
                    isNeedAddToSMS = true;
                }
                long recordId = addIncomingFileToDB(transferId, filename, filesize, pcGlobalMsgId, pcMsgExtra, globalTransId, pcTextInImage,
                        entry, localNumber, displayName, contentType, "[File]", (int) fileType, isNeedAddToSMS, fileDownloadUrl, fileValidity,
                        transferType, pcInfo1, pcInfo2, null, spamMark, serviceKind, null);
                this.logger.debug("onReceiveFileTransfer recordId = " + recordId + " transferId = " + transferId + ",isNeedAddToSMS = "
                        + isNeedAddToSMS + " fileDownloadUrl = " + fileDownloadUrl + ",fileValidity = " + fileValidity + " transferType = "
                        + transferType);
                // Exactly one of the two happens: either the user is notified and acceptance is
                // left to them, or the session is accepted here with no incoming broadcast from
                // this method.
                if (isNeedAddToSMS) {
                    broadcastFileMessageIncoming(recordId, false, null);
                } else {
                    try {
                        acceptFileTransferSession(MessageTable.getInstance().getFileTransferEntryByRecordId(recordId), true);
                    } catch (Exception e) {
                        LogApi.e("IM_FileTransferManager", "accept file transfer exception:" + e.getMessage());
                    }
                }
            }
        }
    }

    private void receiveFileExtTransfer(long transferId, String contact, String displayName, String filename, int filesize,
            String pcGlobalMsgId, String pcMsgExtra, String globalTransId, String pcTextInImage, String fileDownloadUrl,
            long fileValidity, int transferType, String pcInfo1, String pcInfo2, boolean spamMark, String pcFileId) {
        FileTransferEntry entry;
        if (checkFileState2(TextUtils.isEmpty(globalTransId) ? null
                : MessageTable.getInstance().getFileMessageByGlobalTransId(globalTransId), transferId, filesize, globalTransId,
                pcTextInImage)) {
            String localNumber = MessageUtil.getUriUserPart(contact);
            ChatManager.setContactUri(localNumber, contact);
            boolean bAccpetFile = true;
            // Both checks run even after the first fails: the referenced message must exist
            // (non-negative id) and its file must still be in status 1, otherwise the transfer is
            // rejected.
            long msgId = MessageTable.queryMsgIdByFileId(pcFileId);
            if (msgId < 0) {
                LogApi.e("IM_FileTransferManager", "fileExtIncoming pcFileId is not exist, just reject it");
                bAccpetFile = false;
            }
            int iOldFileStatus = MessageTable.getInstance().queryFileStatusByFileId(pcFileId);
            if (1 != iOldFileStatus) {
                LogApi.e("IM_FileTransferManager", "fileExtIncoming iOldFileStatus is not accept, just reject it");
                bAccpetFile = false;
            }
            if (!bAccpetFile) {
                // The reject is only sent when network and IMS are up; otherwise the transfer gets
                // no answer from here.
                if (isNetAndImsAvailable()) {
                    this.controller.rejectTransfer(-1L, transferId, 3);
                }
            } else {
                long recordId = addIncomingFileToDBExt(transferId, filename, filesize, pcGlobalMsgId, pcMsgExtra, globalTransId, pcTextInImage,
                        null, localNumber, displayName, "rcs.file", "[File]", 0, false, fileDownloadUrl, fileValidity, transferType, pcInfo1,
                        pcInfo2, null, spamMark, pcFileId, msgId);
                LogApi.i("IM_FileTransferManager", "fileExtIncoming recordId = " + recordId + " transferId = " + transferId
                        + " fileDownloadUrl = " + fileDownloadUrl + ",fileValidity = " + fileValidity + " transferType = " + transferType);
                String instanceId = null;
                try {
                    entry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
                    instanceId = acceptFileTransferSessionExt(entry, true);
                } catch (Exception e) {
                    LogApi.e("IM_FileTransferManager", "fileExtIncoming get Exception" + e.getMessage());
                }
                // The instance id is saved with the size appended, so "X" with filesize 2048 gives
                // "X size:2048". An empty id, or an exception during accept, leaves the stored
                // value untouched.
                if (!TextUtils.isEmpty(instanceId)) {
                    instanceId = instanceId + " size:" + filesize;
                    MessageTable.getInstance().saveInstanceIdByMsgId(msgId, instanceId);
                }
            }
        }
    }

    @Override
    public void onFileTransferAccepted(long recordId, long transferId) {
        FileTransferEntry entry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
        if (entry == null) {
            this.logger.debug("onFileTransferAccepted Error recordId = " + recordId + " transferId = " + transferId);
            // Fallback lookup by transfer id; the status update and broadcast below still use the
            // given recordId.
            entry = MessageTable.getInstance().getFileTransferEntryByTransferId(transferId);
            if (entry == null) {
                this.logger.debug("onFileTransferAccepted getFileTransferEntryByTransferId Error ");
                return;
            }
        }
        boolean ret = MessageTable.getInstance().updateFileTransferStatus(recordId, 1);
        // Listeners are notified before the entry is marked accepted and before the status
        // broadcast.
        for (FileTransferListener l : listeners) {
            l.onFileTransferAccepted(recordId);
        }
        this.logger.debug("Update file transfer status to ACCEPTED: _id=" + recordId + ", transferId=" + transferId + ", result=" + ret);
        markFileTransferStatus(entry, 1);
        String type = entry.getFiletype();
        // Location records ("rcs.im") get no status broadcast.
        if (!type.equals("rcs.im")) {
            FileMessage fileMessage = MessageTable.getInstance().getFileMessageByRecordId(recordId);
            broadcastFileMessageStatusChange(fileMessage, 32);
        }
    }

    private void broadcastFileMessageStatusChange(FileMessage fileMessage, int status) {
        if (fileMessage == null) {
            SciLog.logNty("IM_FileTransferManager", "broadCastMessageStatusChangeEvent() failed fileMessage == null");
            return;
        }
        SciLog.logNty("IM_FileTransferManager", "EVENT_MESSAGE_STATUS_CHANGED broadCastMessageStatusChangeEvent  msgId : "
                + fileMessage.getKeyId() + " msgType : " + fileMessage.getType() + " status:" + status + " stateCode:" + fileMessage.getStateCode()
                + " chatType:" + fileMessage.getChatType());
        // The passed message object is changed in place before it is broadcast.
        fileMessage.setStatus(status);
        String fileId = fileMessage.getFileId();
        if (!TextUtils.isEmpty(fileId)) {
            LogApi.i("IM_FileTransferManager", " broadCastMessageStatusChangeEvent fileId : " + fileId);
            // Only messages with a file id keep an extended status. A result of 8 means the status
            // has no mapping, and nothing is stored. The broadcast is sent either way.
            int stateCode = getFileMsgExtStatus(status, fileMessage.isSender());
            if (8 != stateCode) {
                MessageTable.getInstance().saveFileStatusByFileId(fileId, stateCode);
            }
        }
        Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_STATUS_CHANGED");
        intent.putExtra("message", fileMessage);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    /**
     * Maps a message status to an extended file status: 4 gives 6, 16 gives 4, 64 gives 5 for the
     * sender and 7 for the receiver, and anything else gives 8.
     */
    private int getFileMsgExtStatus(int status, boolean isSend) {
        int stateCode = 8;
        switch (status) {
            case 4:
                stateCode = 6;
                break;
            case 16:
                stateCode = 4;
                break;
            case 64:
                if (isSend) {
                    stateCode = 5;
                    break;
                } else {
                    stateCode = 7;
                    break;
                }
        }
        LogApi.i("IM_FileTransferManager", "getFileMsgExtStatus status : " + status + " isSend : " + isSend + " fileStatus : " + stateCode);
        return stateCode;
    }

    private void broadcastTextMessageStatusChange(Message textMessage, int status) {
        if (textMessage == null) {
            SciLog.logNty("IM_FileTransferManager", "broadCastTextMessageStatusChangeEvent() failed fileMessage == null");
            return;
        }
        SciLog.logNty("IM_FileTransferManager", "EVENT_MESSAGE_STATUS_CHANGED broadCastTextMessageStatusChangeEvent msgId : "
                + textMessage.getKeyId() + " msgType : " + textMessage.getType() + " tatus " + status);
        textMessage.setStatus(status);
        Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_STATUS_CHANGED");
        intent.putExtra("message", textMessage);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    /**
     * message must not be null; this helper does not check it.
     */
    private void broadcastMessageIncomingStatus(Message message, int status) {
        SciLog.logNty("IM_FileTransferManager", "EVENT_MESSAGE_INCOMING status : " + status);
        message.setStatus(status);
        Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_INCOMING");
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    private void broadcastFileMessageIncoming(long recordId, boolean isAutoAccept, String pcTextInImage) {
        FileMessage fileMessage = MessageTable.getInstance().getFileMessageByRecordId(recordId);
        if (fileMessage == null) {
            this.logger.error("broadCastMessageIncomingEvent failed to getFileMessageByRecordId = " + recordId);
        } else if (!fileMessage.sentBySelf) {
            SciLog.logNty("IM_FileTransferManager",
                    "EVENT_MESSAGE_INCOMING isAutoAccept:" + isAutoAccept + " recordId = " + recordId + ", messgeid:" + fileMessage.getKeyId()
                            + ",msgType:" + fileMessage.getType() + ",msgDuration:" + fileMessage.getDuration() + ", pcTextInImage:"
                            + pcTextInImage);
            Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_INCOMING");
            intent.putExtra("message", fileMessage);
            intent.putExtra("autoaccept", isAutoAccept);
            intent.putExtra("textInImage", pcTextInImage);
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
        }
    }

    private void broadcastMessageIncoming(long recordId, boolean haveComplete, boolean isIconMode, String pcTextInImage, ChatGroupEntry entry) {
        LogApi.d("IM_FileTransferManager", "broadCastMessageIncomingEvent,  recordId : " + recordId + " haveComplete : " + haveComplete
                + " isIconMode : " + isIconMode + " bIsaddAfterCompleted : " + addAfterCompleted + " textInImage : " + pcTextInImage);
        FileMessage fileMessage = MessageTable.getInstance().getFileMessageByRecordId(recordId);
        if (fileMessage == null) {
            LogApi.e("IM_FileTransferManager", "broadCastMessageIncomingEvent, failed to getFileMessageByRecordId recordId : " + recordId);
            return;
        }
        LogApi.i("IM_FileTransferManager",
                "broadCastMessageIncomingEvent,  msgType : " + fileMessage.getType() + " chatType : " + fileMessage.getChatType());
        // Type 8 messages follow the vCard rules, with chat type 2 marking a group; the sentBySelf
        // check for them is done there.
        if (fileMessage.getType() == 8) {
            boolean isGroupMsg;
            if (fileMessage.getChatType() == 2) {
                isGroupMsg = true;
            } else {
                isGroupMsg = false;
            }
            broadcastVcardMessageIncoming(recordId, haveComplete, isIconMode, isGroupMsg);
        } else if (fileMessage.sentBySelf) {
            LogApi.i("IM_FileTransferManager", "broadCastMessageIncomingEvent, the message is sent by self");
        } else if (isNeedToNotify(isIconMode, haveComplete)) {
            // group_id stays null when no group entry is given.
            String groupId = null;
            if (entry != null) {
                groupId = entry.getName();
            }
            SciLog.logNty("IM_FileTransferManager", "EVENT_MESSAGE_INCOMING,  keyId : " + fileMessage.getKeyId() + " msgType : "
                    + fileMessage.getType() + " msgDuration : " + fileMessage.getDuration() + " groupId : " + groupId + " msgStatus : "
                    + fileMessage.getStatus());
            Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_INCOMING");
            intent.putExtra("message", fileMessage);
            intent.putExtra("autoaccept", false);
            intent.putExtra("textInImage", pcTextInImage);
            intent.putExtra("group_id", groupId);
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
        }
    }

    /**
     * Decides when a non-vCard incoming file is announced. In icon mode, or when adding is not
     * deferred, it is announced only before completion; otherwise only on completion. If called
     * both at arrival and on completion, a transfer is announced exactly once.
     */
    private boolean isNeedToNotify(boolean isIconMode, boolean haveComplete) {
        boolean needBroadcast = false;
        if (isIconMode) {
            if (!haveComplete) {
                needBroadcast = true;
            }
        } else if (!addAfterCompleted) {
            if (!haveComplete) {
                needBroadcast = true;
            }
        } else if (haveComplete) {
            needBroadcast = true;
        }
        LogApi.i("IM_FileTransferManager", "isNeedToNotify, needBroadcast : " + needBroadcast);
        return needBroadcast;
    }

    private void broadcastVcardMessageIncoming(long recordId, boolean haveComplete, boolean isIconMode, boolean isGroupMsg) {
        boolean needBroadcast = true;
        LogApi.i("IM_FileTransferManager", "broadCastVcardMessageIncomingEvent " + " haveComplete:" + haveComplete + ", isIconMode : "
                + isIconMode + " , bIsaddAfterCompleted:" + addAfterCompleted + " bAutoAcceptGroupVcard : " + bAutoAcceptGroupVcard
                + " isGroupMsg : " + isGroupMsg);
        FileMessage fileMessage = MessageTable.getInstance().getFileMessageByRecordId(recordId);
        if (fileMessage == null) {
            this.logger.error("broadCastMessageIncomingEvent failed to getFileMessageByRecordId = " + recordId);
            return;
        }
        // Group vCard auto-accept takes precedence over addAfterCompleted: with it set, non-icon
        // vCards are announced only on completion.
        if (isIconMode) {
            if (haveComplete) {
                needBroadcast = false;
            }
        } else if (bAutoAcceptGroupVcard) {
            needBroadcast = haveComplete;
        } else if (!addAfterCompleted) {
            if (haveComplete) {
                needBroadcast = false;
            }
        } else {
            needBroadcast = haveComplete;
        }
        if (needBroadcast && !fileMessage.sentBySelf) {
            SciLog.logNty("IM_FileTransferManager", "EVENT_MESSAGE_INCOMING keyId : " + fileMessage.getKeyId() + " msgType : "
                    + fileMessage.getType() + " duration :" + fileMessage.getDuration());
            Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_INCOMING");
            intent.putExtra("message", fileMessage);
            intent.putExtra("autoaccept", false);
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
        }
    }

    /**
     * Progress for location records ("rcs.im") is not broadcast.
     */
    private void broadcastMessageProgress(long recordId, int total, int complete, int stateCode) {
        FileTransferEntry entry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
        if (entry == null) {
            this.logger.debug("onFileTransferAccepted Error recordId = " + recordId);
            return;
        }
        String type = entry.getFiletype();
        if (!type.equals("rcs.im")) {
            FileMessage fileMessage = MessageTable.getInstance().getFileMessageByRecordId(recordId);
            if (fileMessage == null) {
                SciLog.logNty("IM_FileTransferManager", "broaCastMessageProcessEvent() failed to getFileMessageByRecordId = " + recordId);
                return;
            }
            // For group transfers, every report up to two bytes short of the total drops the
            // transfer from the group cache and sets status 4 there. With total 100 this happens
            // up to complete 98 but not at 99. Nothing happens while no group sender is set.
            if (entry.getType() == 2 && complete < total - 1) {
                this.logger.debug("broaCastMessageProcessEvent() entry.getGlobalTransId()=" + entry.getGlobalTransId() + " entry.getChatType()="
                        + entry.getChatType());
                if (groupSender != null) {
                    ChatGroupCache.removeTransfer(entry.getGlobalTransId());
                    groupSender.updateTransferStatus(entry.getGlobalTransId(), 4, entry.getChatType());
                }
            }
            SciLog.logNty("IM_FileTransferManager", "EVENT_MESSAGE_PROGRESS_CHANGED broaCastMessageProcessEvent  recordId : " + recordId
                    + " msgId:" + fileMessage.getKeyId() + " totalSize : " + total + " transferredSize : " + complete);
            fileMessage.setFileCurSize(complete);
            fileMessage.setFileTotalSize(total);
            fileMessage.setStatus(stateCode);
            Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_PROGRESS_CHANGED");
            intent.putExtra("message", fileMessage);
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
        }
    }

    /**
     * The row is written with status 2 first, then listeners are told, then a 32 progress
     * broadcast goes out.
     */
    private void notifyFileTransferProgress(long recordId, long transferId, int complete, int totalSize) {
        MessageTable.getInstance().updateFileTransferProgress(recordId, 2, complete, totalSize);
        for (FileTransferListener l : listeners) {
            l.onUpdateFileTransferProgress(recordId, complete, totalSize);
        }
        broadcastMessageProgress(recordId, totalSize, complete, 32);
    }

    @Override
    public void onUpdateFileTransferProgress(long recordId, long transferId, int Complete, int total) {
        this.logger.info("onUpdateFileTransferProgress broascast transferredSize = " + Complete + " totalSize = " + total);
        // The record id may have no row; the transfer id is tried next, and the event is dropped
        // if both miss.
        FileTransferEntry entry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
        if (entry == null) {
            this.logger.debug("onUpdateFileTransferProgress Error recordId = " + recordId + " transferId = " + transferId);
            entry = MessageTable.getInstance().getFileTransferEntryByTransferId(transferId);
            if (entry == null) {
                this.logger.debug("onUpdateFileTransferProgress() getFileTransferEntryByTransferId Error ");
                return;
            }
        }
        this.logger.info("onUpdateFileTransferProgress entry.getStatus = " + entry.getStatus());
        // Statuses 4, 7, 3 and 6 are treated as final. A progress report arriving after one of
        // them neither writes the database nor broadcasts, so it cannot move a finished or
        // cancelled transfer back into progress.
        if (4 == entry.getStatus() || 7 == entry.getStatus() || 3 == entry.getStatus() || 6 == entry.getStatus()) {
            this.logger.debug("onUpdateFileTransferProgress() " + "entry.getStatus == canceled or failed or completed no refresh db");
        } else if (Complete + 1 == total) {
            this.logger.info("onUpdateFileTransferProgress broascast STATUS_SEND_LAST recordId = " + recordId);
            MessageTable.getInstance().updateFileTransferProgress(recordId, 10, Complete, total);
            broadcastMessageProgress(recordId, total, Complete, 128);
        } else {
            notifyFileTransferProgress(recordId, transferId, Complete, total);
        }
    }
}
