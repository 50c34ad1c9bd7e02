/*
 * Coordinates outgoing and incoming file transfers for one-to-one, group and mass chats. Outgoing
 * calls write a message row and a file-transfer row into MessageTable, then hand the send to
 * ChatGroupHandler only while both the network and IMS are up. Incoming callbacks first screen
 * each transfer through checkFileState2, store it with addIncomingFileToDB or
 * addIncomingGroupFileToDB, and then accept it, announce it or wait for the user. Progress,
 * completion, failure, cancel, reject and terminate callbacks update the stored status and mirror
 * it onto the message row with markFileTransferStatus. They also notify the static listener list
 * and send local broadcasts. Per-type completion work runs on background threads and reports back
 * through statusHandler.
 */
package com.huawei.rcs.message;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.FileTransUtils;
import com.huawei.rcs.utils.MessageUtil;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciCfg;
import com.huawei.sci.SciIm;
import com.huawei.sci.SciLog;
import com.huawei.sci.SciShare;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import com.huawei.rcs.common.PeerInfo;
import com.huawei.rcs.login.LoginApi;
import com.huawei.sci.SciPartp;
import java.io.IOException;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements the FileTransferApi callbacks. The package-private constructor registers the instance
 * with the shared ChatGroupHandler. Several fields (listeners, groupSender, addAfterCompleted,
 * downloadBufferSize) are static, so their values are shared by every instance and every thread
 * that touches them.
 */
public class FileTransferManager implements FileTransferApi {
    
	private Logger logger;
	
    /**
     * Fallback thumbnail path for videos. setDefaultVideoImage sets it only for a file that
     * exists. getVideoImageAndDuration returns it when no frame could be taken from the video.
     */
    private static String cachedSenderUri;

    /**
     * The shared ChatGroupHandler through which every network-side send, accept, reject, cancel
     * and download request is issued.
     */
    private ChatGroupHandler controller;

    /**
     * Set by registerActiveGroup and cleared by removeActiveGroup. addGroupPartpLstMember compares
     * it with a group's name to decide the active flag on the member messages it adds.
     */
    private String activeGroupName;

    /**
     * Device-management configuration key passed to SciCfg.getDmParam for the mass-send focus URI.
     * When the key yields null or an empty string, a fixed SIP URI is used instead.
     */
    private String asUriPath;

    /**
     * Separator placed between a body label and the local path in stored message bodies. For
     * example, "[File]" with "/sdcard/a.txt" becomes "[File] file:/sdcard/a.txt". The building
     * code writes the same literal inline.
     */
    public static final String SMS_TEXT_FILE_PRE = " file:/";
    
    /**
     * Placeholder body labels, one per file kind. The same literals are used inline by the send
     * and receive paths when a message row is built.
     */
    public static final String SMS_TEXT_VCARD = "[vCard]";
    
    public static final String SMS_TEXT_PTT = "[Voice message]";
    
    public static final String SMS_TEXT_LOCATION = "[Location]";
    
    public static final String SMS_TEXT_VIDEO = "[Video]";
    
    public static final String SMS_TEXT_FILE = "[File]";
    
    public static final String SMS_TEXT_IMAGE = "[Image]";
    
    private Context context;
    
    /**
     * Extension that checkIsVcard compares, ignoring case, against the part of a file name from
     * its last dot onward.
     */
    public static final String VCARD_SUFFIX_NAME = ".vcf";
    
    /**
     * When true, .vcf files are handled as generic files. onReceiveFileTransfer and
     * onReceiveGroupFileTransfer then skip the vCard branch.
     */
    private boolean vcardAnalysisDisabled;
    
    /**
     * Overwritten from SciIm.imShareIsAutoAccept in the constructor, in onReceiveFileTransfer and
     * in addIncomingGroupFileToDB. The completion worker in handleFileTransferCompleted reads
     * whatever value the most recent of these writes left.
     */
    private boolean autoAccept;
    
    /**
     * Decides in onReceiveImageFileTransfer whether an incoming image is accepted at once or only
     * announced so the user can decide.
     */
    private boolean imageShareAutoAccept;
    
    private boolean isReadReportEnabled;
    
    private boolean enabled;
    
    private boolean isTransferInProgress;
    /**
     * Maps a global message id to the SIP instance of its incoming transfer. addIncomingFileToDB
     * fills it and removes the entry at once when the message row is created on arrival. Otherwise
     * dealSingleFileTransferCompleted drains it when the row is created after completion.
     */
    private HashMap<String, String> instanceIdByMsgId;
    /**
     * Resend cache, null until attachResendManager runs. Every use in the class checks it for null
     * first, so resend bookkeeping is simply skipped before attachment.
     */
    private static ChatGroupCache groupSender = null;
    /**
     * When true, incoming one-to-one messages normally get their message row and their
     * announcement on completion rather than on arrival. A thumbnail or an auto-accept setting can
     * still move both to arrival. Being static, the value is shared by all instances.
     */
    private static boolean addAfterCompleted = true;
    /**
     * Used only when a vCard is announced and when a group vCard (type 107) is stored. When set,
     * group vCards reach the onReceiveIncomingGroupTransfer listeners even if the other
     * auto-accept flags are off.
     */
    private static boolean autoAcceptGroupVcard = false;
    private static boolean transferFlag = false;
    /**
     * Root of the RECEIVE_* folders. isInsideStoreFolder also uses it as the folder that accepted
     * file names must lie under.
     */
    private static final String baseStorePath = SysApi.DEFAULT_FILE_STORED_LOCATION;
    /**
     * Running byte total of incoming downloads. downloadFile2 adds each size before the download
     * request. Completion and failure of a receiving-side (type 1) entry subtract it again, and
     * nothing keeps the total from going below zero.
     */
    private static long downloadBufferSize = 0L;
    /**
     * Static and shared by all instances. addListener does not filter duplicates, so a listener
     * added twice is called twice for each event.
     */
    private static final List<FileTransferListener> listeners = new ArrayList<FileTransferListener>();
    
    public static final String PARAM_MESSAGE_TYPE = "messagetype";
    public static final String PARAM_RECORD_ID = "recordid";
    /**
     * Per-type receive folders under baseStorePath. getAcceptFilePath2 uses them only when
     * CFG_FILE_STORE_PATH is not configured.
     */
    public static final String RECEIVE_IMAGE_STORE_PATH = baseStorePath + "/receivedImage/";
    public static final String RECEIVE_PTT_STORE_PATH = baseStorePath + "/receivedPtt/";
    public static final String RECEIVE_FILE_STORE_PATH = baseStorePath + "/receivedFile/";
    public static final String RECEIVE_VCARD_STORE_PATH = baseStorePath + "/receivedVcard/";
    public static final String RECEIVE_VIDEO_STORE_PATH = baseStorePath + "/receivedVideo/";
    
    /**
     * Completion workers post two kinds of messages here: what 2 reports that a transfer ended,
     * and what 1 requests an incoming-message announcement. Listener callbacks and broadcasts
     * therefore run on the handler's thread, not on the worker.
     */
    private Handler statusHandler;
    
    {
        // Instance initializer; it runs before the constructor body, so the logger and the maps
        // already exist when the constructor logs and registers.
        this.logger = Logger.getLogger("IM_FileTransferManager");
        this.controller = null;
        this.activeGroupName = null;
        this.asUriPath = "./IM/RCS/AS_URI";
        this.vcardAnalysisDisabled = false;
        this.autoAccept = false;
        this.imageShareAutoAccept = true;
        this.isReadReportEnabled = true;
        this.enabled = true;
        this.isTransferInProgress = false;
        this.instanceIdByMsgId = new HashMap<String, String>();
        // The Handler built without a Looper argument binds to the looper of the thread that
        // constructs the manager, so that thread must have one.
        this.statusHandler = new Handler() {
            @Override
            public void handleMessage(final android.os.Message msg) {
                switch (msg.what) {
                    // Sent as obtainMessage(2, entry.getType(), arg2, recordId). Listeners are
                    // told first. When arg2 is 5, which only the location worker posts, the text
                    // message is updated through updateMessageTransferStatus. Otherwise the file
                    // message is broadcast with status 4 when arg1 is 1 (a receiving-side entry)
                    // and 16 for any other type.
                    case 2: {
                        final long recordId = (long)msg.obj;
                        final int result = msg.arg1;
                        final int filetransferStatus = msg.arg2;
                        for (final FileTransferListener listener : FileTransferManager.listeners) {
                            listener.onFileTransferCompleted(recordId);
                        }
                        if (filetransferStatus == 5) {
                            FileTransferManager.this.updateMessageTransferStatus(recordId, result);
                            break;
                        }
                        final FileMessage message = MessageTable.getInstance().getFileMessageByRecordId(recordId);
                        // The local named result actually carries entry.getType(). For example, a
                        // downloaded image (type 1) is broadcast with status 4, and a sent image
                        // (type 2) with status 16.
                        if (1 == result) {
                            FileTransferManager.this.broadcastFileMessageStatusChange(message, 4);
                            break;
                        }
                        FileTransferManager.this.broadcastFileMessageStatusChange(message, 16);
                        break;
                    }
                    // Sent as obtainMessage(1, flag, 0, recordId). The flag becomes the isIconMode
                    // argument of broadcastMessageIncoming, with haveComplete true. For example,
                    // the image worker posts 1 when a thumbnail already existed, so
                    // isNeedToNotify(true, true) returns false and no second announcement is sent.
                    case 1: {
                        final long recordId = (long)msg.obj;
                        final int chatType = msg.arg1;
                        final boolean fileTransferEntry = chatType == 1;
                        FileTransferManager.this.broadcastMessageIncoming(recordId, true, fileTransferEntry, null, null);
                        break;
                    }
                }
            }
        };

    }
    /**
     * Callback handed to the resend manager by attachResendManager. msgType 7, 9 and 17 resend a
     * single, group or mass file, as the log texts name them. 4, 15 and 2 handle send failures
     * reported by the manager, with obj then carrying the global transfer id string.
     */
    TransferStatusCallback transferStatusCallback = new TransferStatusCallback() {
        @Override
        public void onStatus(int msgType, long transferId, long reserveId, Object obj) {
            FileTransferEntry fileTransferEntry;

            switch (msgType) {
                case 7: {
                    fileTransferEntry = (FileTransferEntry) obj;
                    if (fileTransferEntry == null) {
                        logger.debug( "CMD_SINGLE_RESEND_FILE null == fileTransferEntry");
                        break;
                    }

                    // A single-chat resend is issued only when Messaging reports no support for
                    // the private IM extension. In the other case only the log line below runs.
                    if (!Messaging.getInstance().getIsSuptPrvImExt()) {
                        transferFile(fileTransferEntry.getRecordId(), fileTransferEntry.getPeerUri(), fileTransferEntry.getFileName(), fileTransferEntry.getCompressPath(), fileTransferEntry.getDuration(), fileTransferEntry.getFiletype(), fileTransferEntry.getServiceKind(), null,  0);
                    }

                    logger.debug( "CMD_SINGLE_RESEND_FILE reSendFileMsg PeerUri=" + fileTransferEntry.getPeerUri() +
                            ",Filename=" + fileTransferEntry.getFileName() + ",RecordId=" + fileTransferEntry.getRecordId() + ",Filetype=" +
                            fileTransferEntry.getFiletype() + ",Duration=" + fileTransferEntry.getDuration() + ",CompressPath=" + fileTransferEntry.getCompressPath() +
                            ",ServiceKind=" + fileTransferEntry.getServiceKind());
                    break;
                }
                case 9: {
                    fileTransferEntry = (FileTransferEntry) obj;
                    if (fileTransferEntry == null) {
                        logger.debug( "CMD_GROUP_RESEND_FILE null == fileTransferEntry");
                        break;
                    }

                    // The group row is looked up by the entry's thread id, and the stored file
                    // type string is mapped to the numeric type (for example "rcs.ptt" to 1)
                    // before the null check.
                    ChatGroupEntry chatGroupEntry = MessageTable.getInstance().getChatGroupEntryByThreadId(fileTransferEntry.getThreadId());
                    int sciFileType = FileTransferManager.this.getSaShareTypeByFiletype(fileTransferEntry.getFiletype());
                    if (chatGroupEntry == null) {
                        logger.debug( "CMD_GROUP_RESEND_FILE null == entry");
                        break;
                    }

                    // The arguments map by position onto transferGroupFileByEntry's parameters.
                    // The file name lands in cmd, the duration in fileSize, the global transfer id
                    // in fileHash and the compress path in chatUri.
                    FileTransferManager.this.transferGroupFileByEntry(chatGroupEntry, fileTransferEntry.getRecordId(), fileTransferEntry.getFileName(), sciFileType, fileTransferEntry.getDuration(), fileTransferEntry.getGlobalTransId(), fileTransferEntry.getCompressPath(), fileTransferEntry.getContributionId(), fileTransferEntry.getReplyToContId());
                    logger.debug( "reSendGroupFile groupthreadid=" + fileTransferEntry.getThreadId() + ",Filename=" + fileTransferEntry.getFileName() + ",globaltransferid=" + fileTransferEntry.getGlobalTransId() + ",RecordId=" + fileTransferEntry.getRecordId() + ",SciFileType=" + sciFileType + ",Duration=" + fileTransferEntry.getDuration() + ",CompressPath=" + fileTransferEntry.getCompressPath());
                    break;
                }
                case 17: {
                    fileTransferEntry = (FileTransferEntry) obj;
                    if (fileTransferEntry == null) {
                        logger.debug( "CMD_MASS_RESEND_FILE null == fileTransferEntry");
                        break;
                    }

                    ChatGroupEntry chatGroupEntry = MessageTable.getInstance().getChatGroupEntryByThreadId(fileTransferEntry.getThreadId());
                    int sciFileType = FileTransferManager.this.getSaShareTypeByFiletype(fileTransferEntry.getFiletype());
                    if (chatGroupEntry == null) {
                        logger.debug( "CMD_MASS_RESEND_FILE null == entry");
                        break;
                    }

                    // Same positional mapping as the group resend, but sent as a mass file to the
                    // group's member numbers.
                    FileTransferManager.this.transferMassFileByEntry(chatGroupEntry, fileTransferEntry.getRecordId(), fileTransferEntry.getFileName(), sciFileType, fileTransferEntry.getDuration(), fileTransferEntry.getGlobalTransId(), fileTransferEntry.getCompressPath(), fileTransferEntry.getContributionId(), fileTransferEntry.getReplyToContId());
                    logger.debug( "reSendGroupFile groupthreadid=" + fileTransferEntry.getThreadId() + ",Filename=" + fileTransferEntry.getFileName() + ",globaltransferid=" + fileTransferEntry.getGlobalTransId() + ",RecordId=" + fileTransferEntry.getRecordId() + ",SciFileType=" + sciFileType + ",Duration=" + fileTransferEntry.getDuration() + ",CompressPath=" + fileTransferEntry.getCompressPath());
                    break;
                }
                // A failure report: status 7 is stored in both the file row and the message row,
                // and the change is broadcast with 64. Text-type entries (rcs.im) broadcast a text
                // message change, and all other entries broadcast a file message change.
                case 4:
                case 15: {
                    logger.debug( "STATUS_FILE_SEND_FAIL globalTransId =" + (String) obj);
                    fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByGlobalTransId((String) obj);
                    if (fileTransferEntry != null) {
                        int oldStatus = fileTransferEntry.getStatus();
                        // Only entries still in status 1 or 2 have a live session to cancel. The
                        // cancel is skipped while offline, since it would go through the network
                        // stack.
                        if (isNetAndImsAvailable() && (2 == oldStatus || 1 == oldStatus)) {
                            SciShare.cancel(fileTransferEntry.getTransferId());
                        }

                        FileTransferManager.this.markFileTransferStatus(fileTransferEntry, 7);
                        MessageTable.getInstance().updateFileTransferStatus(fileTransferEntry.getRecordId(), 7);
                        if (TextUtils.equals(fileTransferEntry.getFiletype(), "rcs.im")) {
                            logger.debug( "STATUS_FILE_SEND_FAIL broadCastTextMessageStatusChangeEvent");
                            Message entry = MessageTable.getInstance().getMessageByMessageId(fileTransferEntry.getMessageID(), fileTransferEntry.getChatType());
                            if (entry instanceof TextMessage) {
                                TextMessage tm = (TextMessage) entry;
                                FileTransferManager.this.broadcastTextMessageStatusChange(tm, 64);
                            }
                        } else {
                            FileMessage fileMessage = FileTransferManager.this.getFileMessageByEntry(fileTransferEntry);
                            FileTransferManager.this.broadcastFileMessageStatusChange(fileMessage, 64);
                        }

                        logger.debug( "STATUS_FILE_SEND_FAIL recordId = " + fileTransferEntry.getRecordId() + ", transferId =" + fileTransferEntry.getTransferId() + ", chatType =" + fileTransferEntry.getChatType());
                    }
                    break;
                }
                // Status 3 becomes 11, broadcast with 9. Status 0 to 2, status 3 being handled
                // above, and status 10 become 7, broadcast with 64. Any other status above 3
                // leaves the entry untouched. For example, an entry at 6 is skipped, while one at
                // 10 is set to 7.
                case 2: {
                    logger.debug( "STATUS_SINGLE_FILE_SEND_FAIL globalTransId =" + (String) obj);
                    fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByGlobalTransId((String) obj);
                    if (fileTransferEntry != null) {
                        int newStatus;
                        int messageStatus;
                        if (3 == fileTransferEntry.getStatus()) {
                            newStatus = 11;
                            messageStatus = 9;
                        } else {
                            // The break leaves the switch, not just the if, so nothing below runs
                            // for such entries.
                            if (fileTransferEntry.getStatus() > 3 && fileTransferEntry.getStatus() != 10) {
                                break;
                            }

                            newStatus = 7;
                            messageStatus = 64;
                        }

                        // markFileTransferStatus with 11 marks a sending-side one-to-one message
                        // undelivered. For group chats it has no case for 11 and changes nothing.
                        FileTransferManager.this.markFileTransferStatus(fileTransferEntry, newStatus);
                        MessageTable.getInstance().updateFileTransferStatus(fileTransferEntry.getRecordId(), newStatus);
                        if (TextUtils.equals(fileTransferEntry.getFiletype(), "rcs.im")) {
                            logger.debug( "STATUS_FILE_SEND_FAIL broadCastTextMessageStatusChangeEvent");
                            Message entry = MessageTable.getInstance().getMessageByMessageId(fileTransferEntry.getMessageID(), fileTransferEntry.getChatType());
                            if (entry instanceof TextMessage) {
                                TextMessage tm = (TextMessage) entry;
                                FileTransferManager.this.broadcastTextMessageStatusChange(tm, messageStatus);
                            }
                        } else {
                            FileMessage fileMessage = FileTransferManager.this.getFileMessageByEntry(fileTransferEntry);
                            FileTransferManager.this.broadcastFileMessageStatusChange(fileMessage, messageStatus);
                        }

                        logger.debug( "STATUS_SINGLE_FILE_SEND_FAIL recordId = " + fileTransferEntry.getRecordId() + ", transferId =" + fileTransferEntry.getTransferId());
                    }
                    break;
                }
            }

        }
    };
    
    /**
     * Package-private; the instance registers itself with the singleton handler and caches the
     * SDK's auto-accept setting for later decisions.
     */
    FileTransferManager() {
        logger.info("FileTransfer Manager is loaded.");
        
        controller = ChatGroupHandler.getInstance();

        controller.register(this);
        this.autoAccept = SciIm.imShareIsAutoAccept();
        logger.info("FileTransfer Manager mIsAutoAccept = " + this.autoAccept);
    }
    
    /**
     * Reads the "autoaccept" boolean from the private "setting_config" preferences. It returns
     * false when context is null or the key is absent.
     */
    private boolean getFileAutoAccept(final Context context) {
        boolean autoAccept = false;
        if (context != null) {
            final SharedPreferences sharedPreferences = context.getSharedPreferences("setting_config", Context.MODE_PRIVATE);
            autoAccept = sharedPreferences.getBoolean("autoaccept", false);
            logger.info("getFileAutoAccept autoAccept = " + autoAccept);
        }
        return autoAccept;
    }
    
    /**
     * Static setter, so the change applies to every instance and to every incoming transfer
     * handled after it.
     */
    public static void setbIsaddAfterCompleted(boolean param) {
        addAfterCompleted = param;
    }
    
    /**
     * Turns vCard detection for incoming files off or on for this instance.
     */
    public void setVcardIsNotToAnalysis(boolean param) {
        vcardAnalysisDisabled = param;
    }

    /**
     * Static setter read by broadcastVcardMessageIncoming and addIncomingGroupFileToDB.
     */
    protected static void setIsAutoAcceptGroupVcard(final boolean param) {
        autoAcceptGroupVcard = param;
    }
    
    /**
     * Must be called before any broadcast, network check or attachResendManager, since all of
     * these use this context.
     */
    public void setContext(final Context context) {
        this.context = context;
    }
    
    
    /**
     * Replaces the static resend cache for all instances, initialises it with the current context
     * and routes its resend and failure events into transferStatusCallback. Call it after
     * setContext.
     */
    public void attachResendManager() {
        groupSender = ResendManagerProvider.getResendManager();
        groupSender.init(context);
        groupSender.setCallback(transferStatusCallback);
        
    }
    
    /**
     * listeners is a final, initialised list, so the add always runs; the same listener added
     * twice is stored twice.
     */
    public void addListener(final FileTransferListener listener) {
        if (FileTransferManager.listeners != null) {
            FileTransferManager.listeners.add(listener);
        }
    }
    
    /**
     * Removes one occurrence only; a listener added twice stays registered once.
     */
    public void removeListener(final FileTransferListener listener) {
        if (FileTransferManager.listeners.contains(listener)) {
            FileTransferManager.listeners.remove(listener);
        }
    }
    
    /**
     * Maps the type string to the share type used by the controller, for example "rcs.video" to 6,
     * and resets the stored status to 0. The send is only issued when online. An offline call
     * leaves the row at status 0 with no transfer started.
     */
    public void transferFile(final long recordId, final String to, final String fileName, final String previewUrl, final int duration, final String filetype, final int chatType, final String attchedMsgContent, final int batchTransferStatus) {
        final int transferMode = getSciShareTypeBySaShareTypeString(filetype);
        
        MessageTable.getInstance().updateFileTransferStatus(recordId, 0);
        if(isNetAndImsAvailable()) {
        	controller.transferFile(recordId, to, fileName, previewUrl, duration, transferMode, chatType, attchedMsgContent, batchTransferStatus);
        }
    }
    
    /**
     * Same as transferFile for the extended path, without a type mapping. The row is reset to 0
     * even when offline and no send is issued.
     */
    public void transferFileExt(final long recordId, final String to, final String fileName, final String previewUrl, final String globalTransId) {
        MessageTable.getInstance().updateFileTransferStatus(recordId, 0);
        if(isNetAndImsAvailable()) {
        	controller.transferFileExt(recordId, to, fileName, previewUrl, globalTransId);
        }
    }
    
    /**
     * A positive threadId is treated as the id of an existing outgoing message to resend, through
     * its attached file entry. Otherwise a new conversation, message row and file row are created.
     * Returns the file record id, or -1 when a resend target has no file entry.
     */
    public long transferFile(final String to, final String fileName, final long[] msgArray, final long threadId, final String filetype, final String messageBody, final int duration, final String attchedMsgContent, final String thumbnailFilePath, final String globalTransId, final int chatType, final String textInImage, final int batchCompressFlag) {
        final File file = new File(fileName);
        long recordId = -1L;
        String msgContent;
        // Text-type sends (rcs.im, such as locations) store the attached content as the message
        // body. All others store the label and path: "[Video]" with "/sdcard/v.mp4" gives "[Video]
        // file:/sdcard/v.mp4".
        if (filetype.equals("rcs.im")) {
            msgContent = attchedMsgContent;
        }else {
            msgContent = messageBody + " file:/" + fileName;
        }
        LogApi.d("IM_FileTransferManager", "transferFile, file : " + fileName + " contact : " + to + " msgId : " + threadId + " textInImage : " + textInImage);
        if (threadId > 0L) {
            // A null entry leaves recordId at -1 and nothing is sent or broadcast.
            final FileTransferEntry fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByAttachedMessageId(threadId, 1);
            if (fileTransferEntry == null) {
                LogApi.d("IM_FileTransferManager", "transferFile fileTransferEntry is null");
            }
            else {
                // The resend path marks the message sending, refreshes its date, resets the file
                // row found by message id to 0 and tells the UI. File types get status 32 through
                // broadcastFileMessageStatusChange. Text types get the raw stored message in a
                // status-changed broadcast.
                MessageTable.markOutgoingTextMessageStatusAsSending(threadId);
				MessageTable.getInstance().updateSmsDate(threadId, System.currentTimeMillis());
                final FileMessage fileMessage = getFileMessageByEntry(fileTransferEntry);
                final long recordIdByMsgId = MessageTable.queryFileRecordIdByMsgId(Long.toString(threadId), 1);
                MessageTable.getInstance().updateFileTransferStatus(recordIdByMsgId, 0);
                if (!"rcs.im".equals(filetype)) {
                    this.broadcastFileMessageStatusChange(fileMessage, 32);
                }
                else {
                    SciLog.logNty("IM_FileTransferManager", "EVENT_MESSAGE_STATUS_CHANGED transferFile msgId : " + threadId);
                    final Message message = MessageTable.getInstance().getMessageByMessageId(threadId, 1);
                    final Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_STATUS_CHANGED");
                    intent.putExtra("message", message);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
                if (FileTransferManager.groupSender != null) {
                    FileTransferManager.groupSender.updateStatus(fileTransferEntry.getGlobalTransId(), 4, 1);
                }
                // The resend reuses the compress path and duration stored in the entry, not the
                // caller's values. textInImage travels in the attchedMsgContent position and
                // batchCompressFlag in batchTransferStatus.
                this.transferFile(fileTransferEntry.getRecordId(), to, fileName, fileTransferEntry.getCompressPath(), fileTransferEntry.getDuration(), filetype, chatType, textInImage, batchCompressFlag);
                recordId = fileTransferEntry.getRecordId();
            }
        }
        else {
            // hold back db change broadcasts while the entries are written
            MessagingApi.isDbChangeBroadcastEnabled = false;
            
            String storedFiletype;
            if (SciCfg.getSdkVersion() != 0 && "image/*".equals(FileTransUtils.getFileType(fileName))) {
                storedFiletype = "rcs.image";
            } else {
                storedFiletype = filetype;
            }
            
            final long orCreateThreadId = MessageTable.getInstance().getOrCreateThreadId(to);

            // Makes sure the one-to-one conversation exists and has a conversation id, generating
            // one when the row is missing or its id is empty.
            boolean existConv = MessageTable.getInstance().checkChatConversationByThreadId(orCreateThreadId, false);
            this.logger.debug("transferFile from db thread_id:" + orCreateThreadId + " existConv = " + existConv);
            String convId;
            if (!existConv) {
                convId = SciIm.imGenerateGlobalGrpId();
                MessageTable.getInstance().addSingleChatConversation(orCreateThreadId, convId, to, null, System.currentTimeMillis(), 0, null,null);
            } else  {
                convId = MessageTable.getInstance().getChatConversationIdByThreadId(orCreateThreadId);
                if(TextUtils.isEmpty(convId)) {
                    convId = SciIm.imGenerateGlobalGrpId();
                    MessageTable.getInstance().updateSingleChatConversationId(orCreateThreadId, convId);
                }
            }
            
            // A fresh id used as the contribution id of both the message row and the file row, so
            // the two can be matched later.
            String contId = SciIm.imGenerateGlobalGrpId();
            LogApi.d("IM_FileTransferManager", "transferFile convId = " + convId + " contId = " + contId);
            
            // The new message id is also written into msgArray[0] for the caller, so msgArray must
            // have at least one element.
            final long addOutgoingFileTransferAttachedTextMessage = (msgArray[0] = MessageTable.getInstance().addOutgoingFileTransferAttachedTextMessage(orCreateThreadId, to, msgContent, storedFiletype, contId, null, null,  chatType));
            // File.length() is 0 for a file that does not exist, so a missing file is stored with
            // size 0 rather than failing here.
            final long length = file.length();
            recordId = MessageTable.getInstance().addFileTransferEntry(orCreateThreadId, addOutgoingFileTransferAttachedTextMessage, to, null, 2, fileName, thumbnailFilePath, storedFiletype, length, attchedMsgContent, duration, 0L, null, SysApi.TimeUtils.getGreenWichTime(System.currentTimeMillis()), globalTransId, 1, null, 0L, 2, contId,null, null, null, false, chatType,textInImage);
            // Re-enabled before the single broadcastDbChanged, so observers see the message and
            // file rows together.
            MessagingApi.isDbChangeBroadcastEnabled = true;
            
            MessagingApi.broadcastDbChanged();
            if (FileTransferManager.groupSender != null) {
                FileTransferManager.groupSender.updateStatus(globalTransId, 4, 1);
            }
            // The thumbnail path goes in the previewUrl position of the low-level send.
            this.transferFile(recordId, to, fileName, thumbnailFilePath, duration, filetype, chatType, textInImage, batchCompressFlag);
        }
        return recordId;
    }
    
    /**
     * Extended send: always inserts a new row, with no resend branch. The threadId argument is
     * stored as the row's second value, and the low-level ext send follows.
     */
    public long transferFileExt(final String to, final String fileName, final long threadId, final String filetype, final String globalTransId, final String thumbnailFilePath, final String previewUrl) {
        final File file = new File(fileName);
        LogApi.d("IM_FileTransferManager", "transferFileExt filePath:" + fileName + ", contact:" + to + ", msgId:" + threadId);
        MessagingApi.isDbChangeBroadcastEnabled = false;
        final long orCreateThreadId = MessageTable.getInstance().getOrCreateThreadId(to);
        long length = file.length();
        final long addFileTransferEntryExt = MessageTable.getInstance().addFileTransferEntryExt(orCreateThreadId, threadId, to, null, 2, fileName, null, filetype, length, null, 0, 0L, null, SysApi.TimeUtils.getGreenWichTime(System.currentTimeMillis()), globalTransId, 1, null, 0L, 2, null, null, null, null, false, thumbnailFilePath);
        MessagingApi.isDbChangeBroadcastEnabled = true;
        MessagingApi.broadcastDbChanged();
        if (FileTransferManager.groupSender != null) {
            FileTransferManager.groupSender.updateStatus(globalTransId, 4, 1);
        }
        this.transferFileExt(addFileTransferEntryExt, to, fileName, thumbnailFilePath, previewUrl);
        return addFileTransferEntryExt;
    }
    
    /**
     * Generic file send; attchedMessageBody is passed in the thumbnail position and a fresh global
     * transfer id is generated for each call.
     */
    public long transferGenericFile(final String to, final String fileName, final long[] msgArray, final long msgId, final String attchedMessageBody, final int chatType, final int duration) {
        return transferFile(to, fileName, msgArray, msgId, "rcs.file", "[File]", duration, null, attchedMessageBody, SciShare.genGlobalTransferId(), chatType, null,  0);
    }
    
    /**
     * Location resend as a text-type transfer. Because the attached content argument is null, a
     * newly created message row gets a null body.
     */
    public long retransferLocationFile(final String to, final String fileName, final long[] msgArray, final long msgId, final String attchedMessageBody, final int chatType, final int duration) {
        return transferFile(to, fileName, msgArray, msgId, "rcs.im", "[Location]", duration, null, attchedMessageBody, SciShare.genGlobalTransferId(), chatType, null,  0);
    }
    
    /**
     * Extended generic send; attchedMessageBody travels as the thumbnail path and a newly
     * generated extended message id as the preview URL.
     */
    public long transferGenericFileExt(final String to, final String fileName, final long msgId, final String attchedMessageBody) {
        return transferFileExt(to, fileName, msgId, "rcs.file", SciShare.genGlobalTransferId(), attchedMessageBody, SciIm.imGenerateGlobalMsgIdExt());
    }
    
    /**
     * Returns -1 without touching the database when the file cannot be read as a vCard. The parsed
     * card's text is stored as the attached content, and chat type 0 is always used.
     */
    public long transferVcardFile(final String to, final String fileName, final long[] msgArray, final long msgId, final String previewImage) {
        final VCardEntry readVCard = MessageUtil.readVCard(fileName);
        this.logger.debug("transferVcardFile() vCardEntry = " + readVCard+ ",file:" + fileName + ",previewImage:" + previewImage);
        if (readVCard == null) {
            return -1L;
        }
        final String genGlobalTransferId = SciShare.genGlobalTransferId();
        return transferFile(to, fileName, msgArray, msgId, "rcs.vcard", "[vCard]", 0, readVCard.toString(), previewImage, genGlobalTransferId, 0, null, 0);
    }
    
    /**
     * Duration and a thumbnail are only computed for new sends (msgId <= 0). A resend reuses the
     * values stored in the entry inside transferFile. An empty file name returns -1.
     */
    public long transferVideoFile(final String to, final String fileName, final long[] msgArray, final long msgId, final String previewImage, final int chatType, final int batchCompressFlag) {
        this.logger.debug("transferVideoFile() msgId = " + msgId+ ",file:" + fileName);
        if (TextUtils.isEmpty(fileName)) {
            return -1L;
        }
        int duration = 0;
        String thumbnailFilePath = previewImage;
        if (msgId <= 0L) {
            // For example, a 12,400 ms video yields a duration of 12, and the generated thumbnail
            // is used only when the caller passed none.
            final Object[] videoImageAndDuration = getVideoImageAndDuration(context, fileName);
            duration = (int)videoImageAndDuration[1];
            if (TextUtils.isEmpty(previewImage)) {
                thumbnailFilePath = (String)videoImageAndDuration[0];
            }
        }
        this.logger.debug("transferVideoFile() duration = " + duration+ ",file:" + fileName + ",previewImage:" + thumbnailFilePath);
        return transferFile(to, fileName, msgArray, msgId, "rcs.video", "[Video]", duration, null, thumbnailFilePath, SciShare.genGlobalTransferId(), chatType, null,  batchCompressFlag);
    }
    
    /**
     * Parses the location JSON, writes the location file for the transfer and sends it as a
     * text-type transfer whose body is the JSON string itself.
     */
    public long transferLocationFile(final String to, final String location, final String fileName, final long[] msgArray, final long msgId, final int chatType) {
        String longitude = null;
        String msgBody = null;
        String latitude = null;
        String accuracy = null;
        this.logger.debug("transferLocationFile() msgId = " + msgId+ ",file:" + fileName);

        try
        {
            JSONObject object = JSONObjectInstrumentation.init(location);
            // getString throws when "longitude" is absent. The catch then leaves body, latitude
            // and accuracy null, and those nulls are still passed to saveRcsLocFile.
            longitude = object.getString("longitude");
            if (TextUtils.isEmpty(longitude)) {
                LogApi.e("transferMassFile", "longitude is null");
            }
            // Missing optional keys fall back to "" for body and latitude and to "0" for accuracy.
            msgBody = object.optString("body", "");
            latitude = object.optString("latitude", "");
            accuracy = object.optString("accuracy", "0");
            LogApi.d("IM_FileTransferManager", "transferLocationFile longitude:" + longitude + ",latitude:" + latitude + ",accuracy:" + accuracy);
        }catch (JSONException e) {
            LogApi.e("transferLocationFile", "longitude is null");
        }
        String globalTransId = SciShare.genGlobalTransferId();
        SciShare.saveRcsLocFile(msgBody, longitude, latitude, accuracy, fileName, globalTransId);
        long recordId = transferFile(to, fileName, msgArray, msgId, "rcs.im", "[Location]", 0, location, null, globalTransId, chatType, null, 0);
        return recordId;
    }
    
    /**
     * Only an existing file is remembered; a missing path leaves the previous fallback in place.
     */
    public static void setDefaultVideoImage(final String fileName) {
        if (SysApi.FileUtils.isFileExist(fileName)) {
            FileTransferManager.cachedSenderUri = fileName;
        }
    }


    /**
     * Returns {thumbnail path String, duration Integer in whole seconds}. The duration is read
     * from the metadata in milliseconds and divided by 1000, so "12400" becomes 12. Any exception
     * is logged, and the defaults "" and 0 are returned for whatever was not reached.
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
            String durationStr = mediaMetaData.extractMetadata(9);
            LogApi.d("IM_FileTransferManager", "getVideoImageAndDuration() durationStr:" + durationStr);
            duration = Integer.parseInt(durationStr) / 1000;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                // Taking a frame requires an API level above Gingerbread. On older devices
                // previewImage stays null and the cached fallback path is used.
                previewImage = mediaMetaData.getFrameAtTime(1, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                LogApi.d("IM_FileTransferManager", "getVideoImageAndDuration() getFrameAtTime:" + previewImage);
            }
            if (previewImage == null) {
                compress_image = cachedSenderUri;
            } else {
                compress_image = SysApi.BitmapUtils.createBitMapCompressFile(context, previewImage, filePath);
            }
            mediaMetaData.release();
            // A null result, an empty result or a result equal to the video's own path is returned
            // as "".
            if (compress_image == null || TextUtils.isEmpty(compress_image) || compress_image.equals(filePath)) {
                compress_image = "";
            }
        } catch (Exception e) {
            LogApi.e("IM_FileTransferManager", "getVideoImageAndDuration() SDK_INT:" + Build.VERSION.SDK_INT + ", file:" + filePath + ", error:" + e.getMessage());
        }
        LogApi.d("IM_FileTransferManager", "getVideoImageAndDuration() previewImage:" + previewImage + ",duration:" + duration + ",compress_image:" + compress_image);

        return new Object[]{compress_image, duration};
    }

    /**
     * For a new send with no thumbnail, unless previewFlag is 4, a compressed copy is made to
     * serve as one. previewFlag travels in the chatType position, appId as textInImage and
     * extraFlag as the batch flag.
     */
    public long transferImageFile(String contact, String file, long[] recordIdForNotification, long thumb_recordId, String thumb,
            int previewFlag, String appId, int extraFlag) {
        if (thumb_recordId <= 0 && TextUtils.isEmpty(thumb) && previewFlag != 4) {
            thumb = SysApi.BitmapUtils.createBitMapCompressFile(context, file);
        }
        logger.debug("transferImageFile() previewImage = " + thumb + ",file:" + file + ",msgId:" + thumb_recordId);
        return transferFile(contact, file, recordIdForNotification, thumb_recordId, "rcs.image", "[Image]", 0, null, thumb, SciShare.genGlobalTransferId(), previewFlag, appId, extraFlag);
    }

    /**
     * Voice messages carry no thumbnail; previewFlag goes in the chatType position.
     */
    public long transferPttFile(String contact, String file, long[] recordIdForNotification, int duration, long msgId, int previewFlag) {
        logger.debug("transferPttFile() duration = " + duration + ",file:" + file);
        return transferFile(contact, file, recordIdForNotification, msgId, "rcs.ptt", "[Voice message]", duration, null, null, SciShare.genGlobalTransferId(), previewFlag, null, 0);
    }

    /**
     * Records a share as an already failed outgoing message without sending anything. Both rows
     * are written, then the message is marked failed and the file row set to status 7. Returns the
     * file record id.
     */
    public long transferShareFileAsFailed(String contact, String file, int duration, int dataType, String appId) {
        File file1 = new File(file);
        String fileName = "";
        logger.debug("transferShareFileAsFailed file = " + file + " shareType = " + dataType + " description =  contact = " + contact);
        String text;
        // dataType picks the label: 4 file, 5 image, 6 voice, 7 video, 8 vCard. Any other value
        // uses an empty label, so "/a.bin" becomes " file:/a.bin".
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

        // Makes sure the one-to-one conversation exists and has a conversation id before the
        // message row is added.
        long thread_id = MessageTable.getInstance().getOrCreateThreadId(contact);
        boolean hasConversation = MessageTable.getInstance().checkChatConversationByThreadId(thread_id, false);
        logger.debug("transferShareFileAsFailed from db thread_id:" + thread_id + " existConv = " + hasConversation);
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

        // A fresh id, passed in the same position as contId in transferFile, ties the message and
        // file rows together.
        String conversation_id = SciIm.imGenerateGlobalGrpId();
        long msgId = MessageTable.getInstance().addOutgoingFileTransferAttachedTextMessage(thread_id, contact, text, MessageTable.mapMessageTypeToService(dataType), conversation_id, null, null, 0);

        long lenth = file1.length();
        String vCardString = null;
        // Only vCards (dataType 8) store the card text as attached content; a card that cannot be
        // read stores null.
        switch (dataType) {
            case 8:
                VCardEntry vCardEntry = MessageUtil.readVCard(file);
                if (vCardEntry != null) {
                    vCardString = vCardEntry.toString();
                }
                break;
        }
        // appId is stored in the thumbnail position of the file row.
        long record_id = MessageTable.getInstance().addFileTransferEntry(thread_id, msgId, contact, null, 2, file, appId, MessageTable.mapMessageTypeToService(dataType), lenth, vCardString, duration, 0L, null, null, null, 1, null, 0L, 2, conversation_id, null, null, null,
                false, 0, null);
        MessagingApi.dbChangeNotifyEnabled = true;
        MessagingApi.broadcastDbChanged();
        logger.debug("transferShareFileAsFailed record_id = " + record_id + " message_id = " + msgId + " thread_id = " + thread_id);
        MessageTable.getInstance().markOutgoingTextMessageStatusAsFailure(msgId);
        MessageTable.getInstance().updateFileTransferStatus(record_id, 7);
        return record_id;
    }

    /**
     * Location send to a group found by name; returns 0 when the group is unknown. The rows are
     * written first with the location JSON as their body. Then the location file is saved, the
     * transfer registered for resend, the group shown in the chat list and the send issued. The
     * recordId argument is only logged.
     */
    public long transferGroupLocationFile(String groupName, String file, int con_type, int fileType, long recordId,
            long[] recordIdForNotification, String appId, String subject, String appContent, String location, int extraFlag) {
        LogApi.d("IM_FileTransferManager", "transferGroupFile groupName:" + groupName + ", file:" + file + ", fileDbId:" + recordId + ",");
        long recordId_result = 0;
        ChatGroupEntry chatGroupEntry = MessageTable.getInstance().getChatGroupEntryByGroupName(groupName);
        if (chatGroupEntry == null) {
            return recordId_result;
        }
        String fileInfoId = SciShare.genGlobalTransferId();
        // By position, fileType becomes the duration, the location JSON becomes cmd (body and
        // content for type 5), the new id the file hash, and subject and appContent the two
        // contribution ids.
        long recordIdInDb = addTransferGroupFileToDb2(chatGroupEntry, file, con_type, fileType, recordIdForNotification, location, fileInfoId, subject, appContent, null);
        String longitude = null;
        String localInfo = null;
        String latitude = null;
        String accuracy = null;
        try {
            // A missing "longitude" key throws here, and the catch leaves every parsed field null.
            JSONObject object = JSONObjectInstrumentation.init(location);
            longitude = object.getString("longitude");
            if (TextUtils.isEmpty(longitude)) {
                LogApi.e("transferGroupLocationFile", "longitude is null");
            }

            localInfo = object.optString("body", "");
            latitude = object.optString("latitude", "");
            accuracy = object.optString("accuracy", "0");

            LogApi.d("IM_FileTransferManager", "transferGroupLocationFile longitude:" + longitude + ",latitude:" + latitude + ",accuracy:" + accuracy);
        } catch (JSONException e) {
            LogApi.e("transferGroupLocationFile", "longitude is null");
        }
        SciShare.saveRcsLocFile(localInfo, longitude, latitude, accuracy, file, fileInfoId);
        if (groupSender != null) {
            groupSender.registerTransfer(fileInfoId, 4, 2);
        }
        long threadId = chatGroupEntry.getThreadId();
        MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId, 1);
        // By position, con_type is the file type, fileType the duration, appId the chatUri value
        // and subject and appContent the contribution ids. The call returns 0 when the group has
        // no chat URI.
        recordId_result = transferGroupFileByEntry(chatGroupEntry, recordIdInDb, file, con_type, fileType, fileInfoId, appId,
                subject, appContent);
        return recordId_result;
    }

    /**
     * Group send. A positive recordId resends that entry: the statuses are reset, the UI told and
     * the stored duration and global id reused. Otherwise new rows are inserted. Returns the
     * record id, or 0 when the group or the entry is not found.
     */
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
        if (recordId > 0) {
            FileTransferEntry fileEntry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
            if (fileEntry == null) {
                logger.debug("transferGroupFile Error fileDbId = " + recordId + " groupName = " + groupName);
                return 0;
            }
            LogApi.d("IM_FileTransferManager", "transferGroupFile fileEntry.file:" + fileEntry.getFileName());
            MessageTable.getInstance().markGroupMessageStatus(fileEntry.getMessageID(), 0);
            FileMessage fileMessage = getFileMessageByEntry(fileEntry);
            long recordId_org = MessageTable.queryFileRecordIdByMsgId(Long.toString(fileEntry.getMessageID()),
                    2);
            MessageTable.getInstance().updateFileTransferStatus(recordId_org, 0);
            // The fresh message date is only written when the file message could be loaded.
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
            // fileType is overwritten with the stored duration because it is passed in the
            // duration position of transferGroupFileByEntry below.
            fileType = fileEntry.getDuration();
            fileInfoId = fileEntry.getGlobalTransId();
            // The caller gets the existing message id back through recordIdForNotification[0], as
            // it does for new rows.
            recordIdForNotification[0] = fileEntry.getMessageID();
        } else {
            fileInfoId = SciShare.genGlobalTransferId();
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
     * Mass send: fileInfoId is used as the thread id of the mass group. A conversation id
     * generated here is only used for this send and is not stored. Returns 0 when the group or the
     * resent entry is missing, otherwise the record id, even when offline.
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
        if (TextUtils.isEmpty(groupId)) {
            groupId = SciIm.imGenerateGlobalGrpId();
        }

        String rc_uri = SciCfg.getDmParam(asUriPath);
        if (rc_uri == null || rc_uri.equals("")) {
            rc_uri = "sip:msg.psi.operator.example";
        }
        String fileInfoIdtest = "";
        // A positive recordId resends the stored entry, reusing its duration and global id;
        // otherwise new rows are created.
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
            // By position, subject is stored as the file row's thumbnail path (appId), and
            // fallback and body become the mass message's subject and body.
            recordId = addTransferMassFileToDb(fileInfoId, null, filePath, con_type, duration, notificationRecordId,
                    subject, fileInfoIdtest, fallback, body);
        }

        // The resend cache is told about the transfer with chat type 3, the value
        // markFileTransferStatus groups with group chats.
        if (groupSender != null) {
            groupSender.registerTransfer(fileInfoIdtest, 4, 3);
        }

        int ft_con_type = getSciShareTypeBySaShareType(con_type);
        if (isNetAndImsAvailable()) {
            controller.sendMassFile(recordId, rc_uri, myAllAddress, filePath, duration,
                    fileInfoIdtest, subject, ft_con_type, groupId, fallback, body);
        }
        return recordId;
    }

    /**
     * Always creates new rows; the recordId argument is overwritten. The location JSON becomes the
     * message body, and the location file is written before the send.
     */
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
        String fileInfoIdTest = SciShare.genGlobalTransferId();
        recordId = addTransferMassFileToDb(fileInfoId, location, file, conType, duration, notificationRecordId, subject,
                fileInfoIdTest, appContent, appId);
        String latitude = null;
        String longitude = null;
        String accuracy = null;
        String localInfo = null;
        try {

            JSONObject object = JSONObjectInstrumentation.init(location);
            // The variable named latitude receives the JSON longitude and the one named longitude
            // the JSON latitude. saveRcsLocFile therefore still receives longitude then latitude,
            // the same order as transferLocationFile.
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
     * Writes a mass message and its file row. conType picks label, type and message type: 0
     * image/102, 1 voice/104, 2 vCard/106, 4 video/110, 5 location as text/4, anything else
     * file/100. Returns the file record id and stores the message id in notificationRecordId[0].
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
                body2 = "rcs.im";
                serviceGroupType = 4;
                break;
        }
        MessagingApi.dbChangeNotifyEnabled = false;

        // A location JSON, when given, is the body. Otherwise the body is label plus path, for
        // example conType 4 and "/v.mp4" give "[Video] file:/v.mp4".
        if (localInfo != null) {
            descAndPath = localInfo;
        } else {
            descAndPath = body1 + " " + descAndPath + filePath;
        }
        long msgId = MessageTable.getInstance().addAttachMassMessage(fileInfoId, serviceGroupType, descAndPath, subject, body, null);
        notificationRecordId[0] = msgId;

        // The local named fileType holds the file length in bytes.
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
     * Resets an existing group file to status 0 and its message to sending, refreshes its date,
     * tells the UI and re-registers it for resend, without issuing a send. Returns recordId, or 0
     * when the id is not positive or has no entry.
     */
    public long resetTransferGroupFileToDb(String groupName, long recordId, long[] recordIdForNotification, int con_type) {
        LogApi.d("IM_FileTransferManager", "resetTransferGroupFileToDb groupName:" + groupName + ",fileDbId:" + recordId);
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
        // Location messages (con_type 5) are announced with a status-changed broadcast carrying
        // the stored message, and other types with file status 32.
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
     * Prepares a group location transfer without sending it. It saves the location file, registers
     * the transfer for resend and inserts the rows. Returns the record id, or 0 for an unknown
     * group.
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
            // As in transferMassLocationFile, the variable names hold each other's coordinate, and
            // saveRcsLocFile still gets longitude then latitude.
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
        SciShare.saveRcsLocFile(localInfo, latitude, longitude, accuracy, file, fileInfoId);
        if (groupSender != null) {
            groupSender.registerTransfer(fileInfoId, 4, 2);
        }

        // By position, the location JSON becomes cmd, appId the selected contribution id,
        // appContent the contribution id and gmsContent the conversation id.
        recordId = addTransferGroupFileToDb2(chatGroupEntry, file, con_type, duration, recordIdForNotification, location, fileInfoId, appId, appContent, gmsContent);
        return recordId;
    }

    /**
     * Prepares a group file transfer without sending it. The transfer is registered for resend
     * before the rows are written. The subject argument lands in cmd, so it is used as the
     * thumbnail path, or as the body for location (type 5) transfers.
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

    /**
     * Inserts a group message and its file row and returns the file record id, or -1 for a null
     * group. scifileType selects the label, type and message type as in addTransferMassFileToDb.
     * For location (5) cmd is both body and stored content, while for every other type cmd is the
     * thumbnail path. The group message id is written into recordId[0].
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
                // A vCard that cannot be read is still inserted, just without stored card text.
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

        // 6 for location rows, matching the service kind 6 that addIncomingGroupFileToDB stores
        // for incoming group locations; 0 otherwise.
        int fileType = groupMessageType == 4 ? 6 : 0;
        // add the transfer item into db
        long transferID = MessageTable.getInstance().addFileTransferEntry(groupThreadId, recordId[0], "", null,
                2, filePath, compressPath, type, new File(filePath).length(),
                fileContent, fileSize, 0L, null, SysApi.TimeUtils.getGreenWichTime(System.currentTimeMillis()),
                fileHash, 2, null, 0L, 0, selectContributionId, contributionId,
                conversationId, null, false, fileType, null);
        MessagingApi.broadcastEnabled = true;
        MessagingApi.broadcastDbChanged();

        return transferID;
    }

    /**
     * Records a group file as failed without sending. The rows are inserted with fresh ids, then
     * the message is set to 4 and the file row to 7. Returns 0 for an unknown group or when the
     * insert yields no positive id.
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

    /**
     * Marks the group message identified by recordId as failed and, when isTransfer is set, asks
     * for the running transfer to be cancelled.
     */
    public void exitGroupFileTransfer(String filePath, long transferId, int scifileType, long recordId,
            boolean isTransfer) {
        MessageTable.getInstance().markSendingGroupMessageStatusAsFailed(recordId);

        if (isTransfer) {
            cancelFileTransferSession(transferId);
        }
    }

    /**
     * Sends a stored group file entry. The subject used is the server subject when one is stored
     * for the thread, else the local subject. With no chat URI, every sending message in the group
     * is marked failed and 0 is returned. Otherwise the row is reset to 0, the send is issued when
     * online and transferID is returned.
     */
    private long transferGroupFileByEntry(ChatGroupEntry groupEntry, long transferID, String cmd, int scifileType,
            int fileSize, String fileHash, String chatUri, String selectedContributionId, String contributionId) {

        long groupThreadId = groupEntry.getThreadId();
        String roomUri = groupEntry.getGlobalGroupId();
        String roomName = groupEntry.getChatUri();
        String subject = null;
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
            // Member URIs of the group are collected into an array; with no members the array
            // stays null and null is passed on.
            List<GroupMember2> to = MessageTable.getInstance().getGroupMemberListByThreadId(groupThreadId, 0);
            if (to.size() > 0) {
                userUris = new String[to.size()];
                int i = 0;
                for (GroupMember2 item : to) {
                    userUris[i++] = item.getUri();
                }
            }
            // The numeric file type is mapped to the controller's share type, for example 4
            // (video) to 6.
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
     * Sends a stored entry as a mass file to the member numbers of the group thread. It falls back
     * to a fixed SIP URI when the focus URI is not configured, and returns transferID.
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
     * Maps a stored type string to the numeric file type: image 0, ptt 1, vCard 2, file 3, video
     * 4, text (im) 5. Unknown and null strings give 3.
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
     * Maps the numeric file type to the controller's share type: 0 to 0, 1 to 2, 4 to 6, 5 to 7.
     * Every other value, including vCard 2 and file 3, gives 1. Chained with
     * getSaShareTypeByFiletype, "rcs.video" becomes 4 then 6, as
     * getSciShareTypeBySaShareTypeString gives directly.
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
     * String form of the same mapping; unknown and null strings give 1, like vCard and generic
     * files.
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
     * Builds the local path for a received file. Only null or bare names (no '/' or '\') are
     * rewritten; a name that contains a separator is returned unchanged. For example, "a:b?.jpg"
     * with type 0 and no configured folder becomes RECEIVE_IMAGE_STORE_PATH + "a-b-.jpg".
     * existThenRenameFile then adjusts the path when the file already exists.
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
                for (String illegalChar : illegalChars) {
                    newFileName = newFileName.replace(illegalChar, "-");
                }
            }

            // A configured storage folder, already ending in a separator, takes precedence over
            // the per-type default folders.
            String path = getCfgFileStorePath();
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
     * Returns the part after the last '/' or '\', so "/x/y/z.png" gives "z.png". A name with no
     * separator has index -1, so the whole name is returned.
     */
    private String getBareFileName(String fileName) {
        int index = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        return fileName.substring(index + 1);
    }

    /**
     * True when the canonical path lies under the base folder or the configured folder. The
     * trailing separator is added so that "/store2/x" does not count as lying under "/store".
     * Resolving ".." segments through getCanonicalPath means "/store/../x" is judged by where it
     * really points. An IOException yields false.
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

    /**
     * Manual accept by message id. It passes isAutoAccept false, so an entry with a thumbnail goes
     * through downloadFile2.
     */
    public void acceptFileTransfer(long msgId, int chatType) {
        FileTransferEntry entry = MessageTable.getInstance().getFileTransferEntryByMsgId(msgId, chatType);
        acceptFileTransferSession(entry, false);
    }

    public void rejectFileTransfer(long msgId, int chatType) {
        FileTransferEntry entry = MessageTable.getInstance().getFileTransferEntryByMsgId(msgId, chatType);
        rejectFileTransferSession(entry, false);
    }

    /**
     * Accept by record id with isAutoAccept true, so non-HTTP entries go to controller.acceptFile.
     */
    public void acceptFileTransferSession(long recordId) {
        FileTransferEntry fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
        acceptFileTransferSession(fileTransferEntry, true);
    }

    /**
     * Accepts an incoming entry. A transferId of -1 does nothing, and offline marks the file
     * failed. Otherwise a storage name is chosen and the name and status 1 are stored and mirrored
     * to the message. The download then starts in one of two ways. HTTP transfers (type 1), and
     * manual accepts of entries with a thumbnail, use downloadFile2. All other entries use
     * controller.acceptFile.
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

            MessageTable.getInstance().updateFileTransferStatus(fileTransferEntry.getRecordId(), 1);
            markFileTransferStatus(fileTransferEntry, 1);
            // Location entries (type 5) and entries without a message row get no status-32
            // broadcast.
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
                String fileUrl = fileTransferEntry.getFileDownloadUrl();
                LogApi.i("IM_FileTransferManager",
                        "acceptFileTransferSession download http file, fileUrl : " + fileUrl);
                if (!TextUtils.isEmpty(fileUrl)) {
                    // The download URL replaces the global transfer id on this entry object, which
                    // downloadFile2 passes on as the identifier to fetch.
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
     * Variant for extended transfers that returns the accepted path, or null on early exit. A name
     * is rewritten unless it both contains baseStorePath and lies inside the storage folders. The
     * message row is not updated through markFileTransferStatus, and HTTP downloads keep the
     * stored global id.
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

    /**
     * Rejects an incoming entry. The row is set to 5. When a message exists, the UI also gets 64
     * and the message row is marked. HTTP transfers (type 1) are only rejected locally. Other
     * transfers are also rejected through the controller when online.
     */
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

        MessageTable.getInstance().updateFileTransferStatus(fileTransferEntry.getRecordId(), 5);
        if (fileTransferEntry.getMessageID() > 0) {
            broadcastFileMessageStatusChange(getFileMessageByEntry(fileTransferEntry), 64);
            logger.debug("rejectFileTransferSession: set group_message table status failed");
            markFileTransferStatus(fileTransferEntry, 5);
            fileTransferEntry.setStatus(5);
        }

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
     * Starts a download. Group entries (chat type 2) use the group's room URI, chat URI and
     * conversation id, and a group that cannot be found leaves them null. Other chats use the peer
     * URI and the thread's conversation id. The file size is added to the buffer total only when
     * the request is actually issued.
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
            addDownloadBufferSize(fileTransferEntry.getFilesize());
            controller.downloadFile(peerUri, fileTransferEntry.getRecordId(), roomUri, acceptName,
                    fileTransferEntry.getGlobalTransId(), fileTransferEntry.getFilesize(),
                    fileTransferEntry.getDuration(), toShareType, fileTransferEntry.getTransferType(),
                    conversationID, contributionId, fileHash);
        }

    }

    /**
     * Reject by record id. Non-HTTP transfers are only rejected through the controller, with local
     * status left to the rejection callback. HTTP transfers are only marked 5 locally, with a 64
     * broadcast when a message exists.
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
     * Only asks the controller to cancel when the transfer id is known and the device is online;
     * the stored status changes later in onFileTransferCanceled.
     */
    public void cancelFileTransferSession(long recordId) {
        long transferId = MessageTable.getInstance().queryFileTransferId(recordId);
        logger.debug("cancelFileTransferSession() Get transfer Id from database: recordId = " + recordId
                + ", result:transferId = " + transferId);
        if (transferId != -1 && isNetAndImsAvailable()) {
            controller.cancelFile(recordId, transferId);
        }
    }

    /**
     * Cancel by message id. The row is set to 4 and the UI gets 64 before the controller is asked
     * to cancel.
     */
    public void cancelFileTransferSession(long msgId, int chatType) {

        FileTransferEntry fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByMsgId(msgId, chatType);
        if (fileTransferEntry == null) {
            logger.error("cancelFileTransferSession fileTransferEntry is null");
            return;
        }

        logger.debug("cancelFileTransferSession() msgId:" + msgId + ", chatType = " + chatType + ",transferId:"
                + fileTransferEntry.getTransferId());
        if (fileTransferEntry.getTransferId() != -1) {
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
        // Voice messages are always accepted automatically. The message row is created now only
        // when addAfterCompleted is false. The row is reset to 0 before the accept, and an
        // exception from the accept is logged without stopping the announcement below.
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

        long recordId = addIncomingFileToDB(transferId, fileName, fileType, filetag, filehash, global_trans_id,
                null, entry, messageNumber, messageUri, "rcs.ptt", "[Voice message]",
                (int) fileSize, !addAfterCompleted, msgContent, duration, compress, finalFileName, filenameOnSender,
                null, autoAccept, transType, null);

        MessageTable.getInstance().updateFileTransferStatus(recordId, 0);
        try {
            acceptFileTransferSession(MessageTable.getInstance().getFileTransferEntryByRecordId(recordId), true);
        } catch (Exception e) {
            LogApi.e("IM_FileTransferManager", "accept file transfer exception:" + e.getMessage());
        }
        // isNeedToNotify(false, false) is true only while addAfterCompleted is false, so the
        // arrival announcement is sent only when the row was created now.
        broadcastMessageIncoming(recordId, false, false, null, null);
    }

    /**
     * Examples: "Card.VCF" gives true, "a.vcf.txt" gives false, and a name with no dot gives
     * false, because fileExt stays null.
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
        return this.vcardAnalysisDisabled;
    }

    /**
     * The pcTextInImage value doubles as the preview marker, and a non-empty value means icon
     * mode. The message row is created on arrival unless addAfterCompleted is set and there is no
     * preview. Cards without a preview are accepted at once. The arrival announcement follows the
     * rules in broadcastVcardMessageIncoming.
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
            if (addAfterCompleted && !isIconMode) {
                isNeedAddToSMS = false;
            }
            long recordId = addIncomingFileToDB(transferId, filename, filesize, pcGlobalMsgId, pcMsgExtra, globalTransId, pcTextInImage,
                    entry, localNumber, displayName, "rcs.vcard", "[vCard]", 0, isNeedAddToSMS, fileDownloadUrl, fileValidity,
                    transferType, pcInfo1, pcInfo2, null, spamMark, serviceKind, null);
            this.logger.debug("onReceiveVcardTransfer recordId = " + recordId + " transferId = " + transferId + ",bIsaddAfterCompleted = "
                    + addAfterCompleted + ",isNeedAddToSMS:" + isNeedAddToSMS);
            if (!isIconMode) {
                try {
                    acceptFileTransferSession(MessageTable.getInstance().getFileTransferEntryByRecordId(recordId), true);
                } catch (Exception e) {
                    LogApi.e("IM_FileTransferManager", "accept file transfer exception:" + e.getMessage());
                }
            }
            broadcastVcardMessageIncoming(recordId, false, isIconMode, false);
        }
    }

    /**
     * Locations are stored as text-type transfers with service kind 6. The message row is created
     * on arrival when addAfterCompleted is false or a preview exists. Otherwise
     * handleLocationTransferCompleted creates it on completion. Entries without a preview are
     * accepted at once, and no announcement is sent here.
     */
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
            long recordId = addIncomingFileToDB(transferId, filename, filesize, pcGlobalMsgId, pcMsgExtra, globalTransId, pcTextInImage, entry,
                    localNumber, displayName, "rcs.im", "[Location]", 0, !bIsaddAfterCompleted || isIconMode, fileDownloadUrl, fileValidity,
                    transferType, pcInfo1, pcInfo2, null, spamMark, 6, null);
            this.logger.debug("onReceiveLocationTransfer recordId = " + recordId + " transferId = " + transferId + ",bIsaddAfterCompleted = "
                    + addAfterCompleted + ",isIconMode = " + isIconMode);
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
                    this.autoAccept = getFileAutoAccept(this.context);
                    if ("image/*".equals(FileTransUtils.getFileType(filename))) {
                        contentType = "rcs.image";
                    }
                }
                String localNumber = MessageUtil.getUriUserPart(contact);
                ChatManager.setContactUri(localNumber, contact);
                boolean isIconMode = true;
                if (TextUtils.isEmpty(pcTextInImage)) {
                    isIconMode = false;
                    pcTextInImage = "";
                }
                this.autoAccept = SciIm.imShareIsAutoAccept();
                // The row is created on arrival when addAfterCompleted is off, auto-accept is off
                // or a preview exists, and always for HTTP transfers. For example, with both flags
                // on, no preview and transferType 0, the value is false. The file is then accepted
                // at once and its row created on completion, while a true value only announces it
                // for the user to accept.
                boolean isNeedAddToSMS = !addAfterCompleted || !this.autoAccept || isIconMode;
                this.logger.debug("onReceiveFileTransfer  autoAccept:" + this.autoAccept + ", bIsaddAfterCompleted:" + addAfterCompleted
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

    /**
     * An extended transfer is tied by pcFileId to an existing message. It is rejected through the
     * controller when that message is missing or its stored file status is not 1. Otherwise a row
     * linked to that message is inserted and accepted. The accepted path plus the size, for
     * example "/store/receivedFile/a.bin size:2048", is then saved under the message as its
     * instance id.
     */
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
                if (!TextUtils.isEmpty(instanceId)) {
                    instanceId = instanceId + " size:" + filesize;
                    MessageTable.getInstance().saveInstanceIdByMsgId(msgId, instanceId);
                }
            }
        }
    }

    /**
     * Falls back to a lookup by transfer id when the record id is unknown. It sets status 1, tells
     * listeners, mirrors the status to the message row and broadcasts 32 for non-text entries.
     */
    @Override
    public void onFileTransferAccepted(long recordId, long transferId) {
        FileTransferEntry entry = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId);
        if (entry == null) {
            this.logger.debug("onFileTransferAccepted Error recordId = " + recordId + " transferId = " + transferId);
            entry = MessageTable.getInstance().getFileTransferEntryByTransferId(transferId);
            if (entry == null) {
                this.logger.debug("onFileTransferAccepted getFileTransferEntryByTransferId Error ");
                return;
            }
        }
        boolean ret = MessageTable.getInstance().updateFileTransferStatus(recordId, 1);
        for (FileTransferListener l : listeners) {
            l.onFileTransferAccepted(recordId);
        }
        this.logger.debug("Update file transfer status to ACCEPTED: _id=" + recordId + ", transferId=" + transferId + ", result=" + ret);
        markFileTransferStatus(entry, 1);
        String type = entry.getFiletype();
        if (!type.equals("rcs.im")) {
            FileMessage fileMessage = MessageTable.getInstance().getFileMessageByRecordId(recordId);
            broadcastFileMessageStatusChange(fileMessage, 32);
        }
    }

    /**
     * Null messages are only logged. The status is set on the message object before it is
     * broadcast. When the message has a file id, the mapped extended state is also saved unless
     * the mapping gives 8. For example, 64 on a sent message saves 5, while 32 maps to 8 and saves
     * nothing.
     */
    private void broadcastFileMessageStatusChange(FileMessage fileMessage, int status) {
        if (fileMessage == null) {
            SciLog.logNty("IM_FileTransferManager", "broadCastMessageStatusChangeEvent() failed fileMessage == null");
            return;
        }
        SciLog.logNty("IM_FileTransferManager", "EVENT_MESSAGE_STATUS_CHANGED broadCastMessageStatusChangeEvent  msgId : "
                + fileMessage.getKeyId() + " msgType : " + fileMessage.getType() + " status:" + status + " stateCode:" + fileMessage.getStateCode()
                + " chatType:" + fileMessage.getChatType());
        fileMessage.setStatus(status);
        String fileId = fileMessage.getFileId();
        if (!TextUtils.isEmpty(fileId)) {
            LogApi.i("IM_FileTransferManager", " broadCastMessageStatusChangeEvent fileId : " + fileId);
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
     * Maps a broadcast status to an extended file state: 4 to 6, 16 to 4, 64 to 5 for the sender
     * and 7 for the receiver. Every other status gives 8, which the caller treats as nothing to
     * save.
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

    /**
     * Null messages are only logged; otherwise the status is written onto the object before it is
     * broadcast.
     */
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
     * Sets the status on the message and sends it in an incoming-message broadcast; the message
     * must not be null.
     */
    private void broadcastMessageIncomingStatus(Message message, int status) {
        SciLog.logNty("IM_FileTransferManager", "EVENT_MESSAGE_INCOMING status : " + status);
        message.setStatus(status);
        Intent intent = new Intent("com.huawei.rcs.message.EVENT_MESSAGE_INCOMING");
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    /**
     * Announces an incoming file with its auto-accept flag and text-in-image extra. Messages
     * flagged as sent by self, and record ids with no message, are not announced.
     */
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

    /**
     * Announces an incoming file. Type 8 messages go through the vCard rules, with the group flag
     * taken from chat type 2. Messages sent by self are dropped. All others are broadcast only
     * when isNeedToNotify agrees, with the group's name as group_id when a group entry is given.
     */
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
     * Picks whether a call on arrival (haveComplete false) or on completion (true) announces. In
     * icon mode, or with addAfterCompleted off, it is the arrival. Otherwise it is the completion.
     * For example, without icon mode and with addAfterCompleted on, arrival gives false and
     * completion gives true.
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

    /**
     * vCard announcement rules. With a preview, announce on arrival. With autoAcceptGroupVcard
     * set, announce on completion, for group and one-to-one cards alike. With addAfterCompleted
     * off, announce on arrival, and otherwise on completion. Self-sent messages are never
     * announced.
     */
    private void broadcastVcardMessageIncoming(long recordId, boolean haveComplete, boolean isIconMode, boolean isGroupMsg) {
        boolean needBroadcast = true;
        LogApi.i("IM_FileTransferManager", "broadCastVcardMessageIncomingEvent " + " haveComplete:" + haveComplete + ", isIconMode : "
                + isIconMode + " , bIsaddAfterCompleted:" + addAfterCompleted + " autoAcceptGroupVcard : " + autoAcceptGroupVcard
                + " isGroupMsg : " + isGroupMsg);
        FileMessage fileMessage = MessageTable.getInstance().getFileMessageByRecordId(recordId);
        if (fileMessage == null) {
            this.logger.error("broadCastMessageIncomingEvent failed to getFileMessageByRecordId = " + recordId);
            return;
        }
        if (isIconMode) {
            if (haveComplete) {
                needBroadcast = false;
            }
        } else if (autoAcceptGroupVcard) {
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
     * Broadcasts progress for non-text entries, setting current size, total size and status on the
     * message object. For a sending-side entry (type 2) with complete below total - 1 (for example
     * 50 of 100), the transfer is dropped from the resend cache and its resend status updated
     * first.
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
     * Stores the progress with status 2, notifies listeners and broadcasts the progress with
     * status 32.
     */
    private void notifyFileTransferProgress(long recordId, long transferId, int complete, int totalSize) {
        MessageTable.getInstance().updateFileTransferProgress(recordId, 2, complete, totalSize);
        for (FileTransferListener l : listeners) {
            l.onUpdateFileTransferProgress(recordId, complete, totalSize);
        }
        broadcastMessageProgress(recordId, totalSize, complete, 32);
    }

    /**
     * Progress for rows already at 3, 4, 6 or 7 (the statuses written by the completed, canceled,
     * terminated and failed handlers) is ignored. When Complete + 1 equals total, for example 999
     * of 1000, the row gets status 10 and the broadcast carries 128, with no listener call. All
     * other progress goes through notifyFileTransferProgress.
     */
    @Override
    public void onUpdateFileTransferProgress(long recordId, long transferId, int Complete, int total) {
        this.logger.info("onUpdateFileTransferProgress broascast transferredSize = " + Complete + " totalSize = " + total);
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
    /**
     * When true, completed one-to-one transfers stay in the resend cache, while failures remove
     * their transfer group from it if the cache is not empty.
     */
    private static boolean ftSupportUndelivered = false;
    private String savedValue = null;

    @Override
    public void onFileTransferCompleted(final long recordId, long transferId) {

        processFileTransferCompleted(recordId, transferId);

    }

    /**
     * Marks the row completed (3), keeping its progress. The transfer is dropped from the resend
     * cache for group, mass, and one-to-one chats when undelivered support is off. The status is
     * mirrored, and the buffer total is reduced for receiving-side entries. Non-text entries are
     * analysed, and the per-type handler is chosen by the stored type string, with unknown types
     * handled as generic files.
     */
    private void processFileTransferCompleted(final long recordId, long transferId) {
        MessageTable table = MessageTable.getInstance();
        FileTransferEntry entry = table.getFileTransferEntryByRecordId(
                recordId);
        if (entry == null) {
            LogApi.i("IM_FileTransferManager", "onFileTransferCompleted_r Error recordId = "
                            + recordId + " transferId = " + transferId);
        } else {
            boolean result = table.updateFileTransferStatus(
                    recordId, 3,
                    entry.getProgress(), 0L);
            int chatType = entry.getChatType();
            if (null != groupSender) {
                if (chatType == 2
                        || chatType == 3
                        || (chatType == 1
                                && !ftSupportUndelivered)) {
                    ChatGroupCache.removeTransferGroup(entry.getGlobalTransId());
                }
            }
            String fullFilename = entry.getFileName();
            String filetype = entry.getFiletype();
            LogApi.i("IM_FileTransferManager", "onFileTransferCompleted_r fullFilename = "
                            + fullFilename + " filetype = " + filetype);
            markFileTransferStatus(entry, 3);
            LogApi.i("IM_FileTransferManager", "onFileTransferCompleted_r type : "
                            + entry.getType() + " fileName : " + entry.getFileName());
            if (1 == entry.getType()) {
                removeDownloadBufferSize(entry.getFilesize());
            }

            if (!filetype.equals("rcs.im")) {
                MessagingApi.ananlysis(recordId, false);
            }

            if ("rcs.image".equals(filetype)) {
                handleImageTransferCompleted(entry);
            } else if ("rcs.video".equals(filetype)) {
                handleVideoTransferCompleted(entry);
            } else if ("rcs.vcard".equals(filetype)) {
                handleVCardTransferCompleted(entry);
            } else if ("rcs.im".equals(filetype)) {
                this.handleLocationTransferCompleted(entry);
            } else if ("rcs.ptt".equals(filetype)) {
                this.handleVoiceTransferCompleted(recordId, entry);
            } else {
                this.handleFileTransferCompleted(recordId, entry);
            }

            LogApi.i("IM_FileTransferManager", "onFileTransferCompleted_r type:"
                            + entry.getType() + ",recordId:" + recordId + ",transferId:"
                            + transferId + ", result:" + result);
        }
    }

    /**
     * 按会话类型广播传输完成后的消息状态
     *
     * @param recordId
     *            record id
     * @param type
     *            transfer entry type
     */
    private void broadcastCompletedMessageStatus(long recordId, int type) {
        int chatType = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId).getChatType();
        Message message = MessageTable.getInstance()
                .getFileMessageToTextMessageByRecordId(recordId);
        logger.debug("onFileTransferCompleted() type:" + (message instanceof TextMessage)
                + ", chattype = " + chatType + ", type = " + type);
        // One-to-one and group chats update the text message with 4 for receiving-side entries
        // (type 1), which must load as TextMessage, and broadcast 16 otherwise. Mass chats (3)
        // always broadcast 16, and other chat types do nothing.
        if (chatType == 1) {
            if (1 == type) {
                updateTextMessageStatus((TextMessage) message, 4);
            } else {
                broadcastTextMessageStatusChange(message, 16);
            }
        }
        if (chatType == 3) {
            broadcastTextMessageStatusChange(message, 16);
        }
        if (chatType == 2) {
            if (1 == type) {
                updateTextMessageStatus((TextMessage) message, 4);
            } else {
                broadcastTextMessageStatusChange(message, 16);
            }
        }
    }

    /**
     * @param recordId
     *            record id
     * @param entry
     *            transfer entry
     */
    private void handleVoiceTransferCompleted(final long recordId, final FileTransferEntry entry) {
        new Thread() {
            @Override
            public void run() {
                String strGlobalMsgId = entry.getGlobalMsgId();
                long uid = MessageTable.getInstance().queryUIDByGlobalMsgId(strGlobalMsgId);
                int fileTransferType = entry.getTransferType();
                LogApi.i("IM_FileTransferManager", "onVoiceTransferCompleted fileTransferType : "
                        + fileTransferType + " globalMsgId : " + strGlobalMsgId + " uid : " + uid);

                boolean bIsaddAfterCompleted = addAfterCompleted;

                // 如果fileTransferType为接收且uid > 0,语音消息不需要再写数据库
                if (1 == fileTransferType && uid > 0) {
                    bIsaddAfterCompleted = false;
                }

                if (1 == entry.getChatType()) {
                    if (1 == entry.getType()
                            || 3 == entry.getType()) {
                        dealSingleFileTransferCompleted(entry, bIsaddAfterCompleted,
                                "[Voice message]", null);

                    }
                }
                statusHandler.obtainMessage(2, entry.getType(), 0, Long.valueOf(recordId))
                        .sendToTarget();
                statusHandler.obtainMessage(1, 0, 0, Long.valueOf(recordId)).sendToTarget();
            }
        }.start();
    }

    /**
     * @param entry
     *            transfer entry
     */
    private void handleVCardTransferCompleted(final FileTransferEntry entry) {
        Runnable fileTransferCompletedRunnable = new Runnable() {
            @Override
            public void run() {

                int result = 0;
                boolean isSupIconMode = false;
                if (!TextUtils.isEmpty(entry.getCompressPath()) &&
                        SysApi.FileUtils.isFileExist(entry.getCompressPath())) {
                    isSupIconMode = true;
                }
                result = isSupIconMode ? 1 : 0;
                if (1 == entry.getType()
                        || 3 == entry.getType()) {
                    // 从分享文件中，读取出名片
                    VCardEntry vcardEntry = MessageUtil.readVCard(
                            entry.getFileName());

                    LogApi.d("IM_FileTransferManager", "onVCardTransferCompleted vCardEntry:" + vcardEntry
                            + ", chatType:" + entry.getChatType());

                    if (null == vcardEntry) {
                        return;
                    }
                    // The row is created after completion only when addAfterCompleted is set and
                    // there is no thumbnail. For example, both conditions met on a receiving-side
                    // card with no existing uid give a new message row carrying the card text.
                    boolean bIsaddAfterCompleted = addAfterCompleted && (result == 0) ? true : false;

                    String strGlobalMsgId = entry.getGlobalMsgId();
                    long uid = MessageTable.getInstance().queryUIDByGlobalMsgId(strGlobalMsgId);
                    int fileTransferType = entry.getTransferType();
                    LogApi.i("IM_FileTransferManager", "onVCardTransferCompleted fileTransferType : "
                            + fileTransferType + " globalMsgId : " + strGlobalMsgId + " uid : "
                            + uid);

                    // 如果fileTransferType为接收且uid > 0,名片消息不需要再写数据库
                    if (1 == fileTransferType && uid > 0) {
                        bIsaddAfterCompleted = false;
                    }

                    if (2 == entry.getChatType()) {
                        MessageTable table = MessageTable.getInstance();
                        table.updateFileMsgIdAndFileContent(
                                entry.getRecordId(), entry.getMessageID(),
                                vcardEntry.toString(), entry.getChatType());
                    } else {// 普通消息

                        dealSingleFileTransferCompleted(entry, bIsaddAfterCompleted, "[vCard]",
                                vcardEntry.toString());
                    }

                }
                statusHandler.obtainMessage(2, entry.getType(), 0, Long.valueOf(entry.getRecordId()))
                        .sendToTarget();
                statusHandler.obtainMessage(1, result, 0, Long.valueOf(entry.getRecordId()))
                        .sendToTarget();
            }
        };
        ExecutorService singleFileTransferCompletedScheduler = Executors
                .newSingleThreadExecutor();
        singleFileTransferCompletedScheduler.submit(fileTransferCompletedRunnable);
    }

    /**
     * 处理位置共享
     *
     * @param entry
     *            transfer entry
     */
    private void handleLocationTransferCompleted(final FileTransferEntry entry) {
        Runnable fileTransferCompletedRunnable = new Runnable() {
            @Override
            public void run() {
                if (1 == entry.getType()) {
                    String[] address = new String[1];
                    String[] latitude = new String[1];
                    String[] longitude = new String[1];
                    String[] price = new String[1];

                    LogApi.d("IM_FileTransferManager", "onLocationTransferCompleted FileName:"
                            + entry.getFileName());
                    SciShare.readRcsLocFile(address, longitude,
                            latitude, price, entry.getFileName());

                    LogApi.d("IM_FileTransferManager", "onLocationTransferCompleted longitude:" + longitude[0]);
                    String body = Conversation
                            .getTextLocationJson(address[0],
                                    longitude[0], latitude[0],
                                    price[0]);
                    LogApi.d("IM_FileTransferManager", "onLocationTransferCompleted body:" + body);

                    if (null == body) {
                        return;
                    }

                    if (2 == entry.getChatType()) {
                        MessageTable table = MessageTable.getInstance();
                        table.updateFileMsgIdAndFileContent(
                                entry.getRecordId(), entry.getMessageID(),
                                body, entry.getChatType());

                        LogApi.d("IM_FileTransferManager", "onLocationTransferCompleted body:"
                                + body + ", result:"
                                + MessageTable.getInstance().updateGroupMessageBodyWithLocationInfo(
                                        entry.getMessageID(), body));

                    } else {// 普通消息
                        dealSingleFileTransferCompleted(entry, true,
                                "[Location]", body);
                    }
                }

                // arg2 5 makes the handler call updateMessageTransferStatus instead of a file
                // broadcast. arg1 1 in the incoming request means isNeedToNotify(true, true)
                // returns false, so no file announcement follows.
                statusHandler.obtainMessage(2, entry.getType(),
                        5,
                        Long.valueOf(entry.getRecordId()))
                        .sendToTarget();
                statusHandler.obtainMessage(1, 1, 0, Long.valueOf(entry.getRecordId()))
                        .sendToTarget();

            }
        };

        ExecutorService singleFileTransferCompletedScheduler =
                Executors.newSingleThreadExecutor();

        singleFileTransferCompletedScheduler.submit(fileTransferCompletedRunnable);

    }

    /**
     * 处理普通文件的文件传输完成
     * 
     * @param recordId
     *            record id
     * @param entry
     *            transfer entry
     */
    private void handleFileTransferCompleted(final long recordId,
            final FileTransferEntry entry) {

        new Thread() {
            @Override
            public void run() {
                boolean isSupIconMode = false;
                if (!TextUtils.isEmpty(entry.getCompressPath())
                        && SysApi.FileUtils.isFileExist(entry.getCompressPath())) {
                    isSupIconMode = true;
                }

                LogApi.i("IM_FileTransferManager", "onFileTransferCompleted fileCompressPath : "
                        + entry.getCompressPath() + " bIsaddAfterCompleted : "
                        + addAfterCompleted + " mFileAutoAccept : " + autoAccept
                        + " transferType : " + entry.getTransferType());

                boolean isNeedAddSmsDB = false;

                if ((1 == entry.getTransferType()
                        && ChatManager.Config.isEnabled(
                                "CFG_IS_SUPT_MULTI_DEV"))) {
                    LogApi.i("IM_FileTransferManager", "onFileTransferCompleted SDK support Multi-Dev, "
                            + "file transfer via http should not add a message");
                } else {
                    if ((addAfterCompleted && autoAccept) && isSupIconMode == false) {
                        isNeedAddSmsDB = true;
                    }
                }

                if (1 == entry.getChatType()) {
                    if (1 == entry.getType()) {
                        dealSingleFileTransferCompleted(entry, isNeedAddSmsDB, "[File]", null);
                    }
                }
                logger.debug("onFileTransferCompleted() isNeedAddSmsDB = " + isNeedAddSmsDB);

                // 准备刷新消息显示
                statusHandler.obtainMessage(2, entry.getType(), 0, Long.valueOf(recordId))
                        .sendToTarget();
                if (isNeedAddSmsDB == true) {
                    statusHandler.obtainMessage(1, 0, 0, Long.valueOf(recordId)).sendToTarget();
                }

            }
        }.start();

    }

    /**
     * One-to-one entries only. Text-type entries use fileUserInfo as the body, and others use
     * label plus path. With isNeedAddToSms, a message row is inserted, the file row is linked to
     * it with the content, and any pending instance id is moved from the map onto it. Otherwise
     * the existing message body is rewritten and the content is stored when given.
     */
    private void dealSingleFileTransferCompleted(FileTransferEntry entry,
            boolean isNeedAddToSms, String body, String fileUserInfo) {
        String AppBody;

        if (entry.getFiletype().equals("rcs.im")) {
            AppBody = fileUserInfo;
        } else {
            AppBody = body + " file:/" + entry.getFileName();
        }

        if (1 == entry.getChatType()) {
            LogApi.d("IM_FileTransferManager", "dealSingleFileTransferCompleted isNeedAddToSms:"
                    + isNeedAddToSms + ", file:" + entry.getFileName());

            if (isNeedAddToSms) {
                MessagingApi.dbChangeNotifyEnabled = false;

                long msgId = MessageTable.getInstance().addIncomingFileTransferAttachedTextMessage(
                        entry.getThreadId(), entry.getPeerUri(), AppBody,
                        entry.getFiletype(), entry.getGlobalMsgId(), entry.getGlobalDate(),
                        entry.getContributionId(), entry.getReplyToContId(),
                        entry.getReplyTo(), entry.getNeedDisplay(), entry.getServiceKind());

                MessageTable table = MessageTable.getInstance();
                table.updateFileMsgIdAndFileContent(
                        entry.getRecordId(), msgId,
                        fileUserInfo, 1);

                String instanceId = instanceIdByMsgId.remove(entry.getGlobalMsgId());
                if (!TextUtils.isEmpty(instanceId)) {
                    MessageTable.getInstance().saveInstanceIdByMsgId(msgId, instanceId);
                }

                MessagingApi.dbChangeNotifyEnabled = true;

                MessagingApi.broadcastDbChanged();
            } else {
                MessageTable.getInstance().updateSmsBody(
                        entry.getMessageID(), AppBody);

                long msgId = entry.getMessageID();
                if (!TextUtils.isEmpty(fileUserInfo)) {
                    MessageTable.getInstance().updateFileMsgIdAndFileContent(
                            entry.getRecordId(), msgId,
                            fileUserInfo, 1);
                }

            }
        }

    }

    /**
     * Runs on a new single-thread executor. A receiving-side video without an existing thumbnail
     * gets one generated from the file and stored, and result stays 0. A one-to-one video then
     * adds its message row when addAfterCompleted is set and result is 0. Sending-side videos post
     * result 1.
     */
    private void handleVideoTransferCompleted(final FileTransferEntry entry) {
        Runnable fileTransferCompletedRunnable = new Runnable() {
            @Override
            public void run() {

                int result = 0;
                boolean isSupIconMode = false;
                if (!TextUtils.isEmpty(entry.getCompressPath()) &&
                        SysApi.FileUtils.isFileExist(entry.getCompressPath())) {
                    isSupIconMode = true;
                }
                result = isSupIconMode ? 1 : 0;
                if (1 == entry.getType()) {
                    if (!isSupIconMode) { // 不支持缩略图
                        Object[] objs = getVideoImageAndDuration(context, entry.getFileName());

                        // 缩略图
                        String videoThumbnail = "";
                        if (objs[0] != null) {
                            videoThumbnail = (String) objs[0];
                        }

                        MessageTable table = MessageTable.getInstance();
                        table.updateTransferCompressedFilename(
                                entry.getRecordId(), videoThumbnail);
                        result = 0;
                    }

                    if (1 == entry.getChatType()) {
                        dealSingleFileTransferCompleted(entry,
                                addAfterCompleted ? (result == 0) : false, "[Video]", null);
                    }

                } else {
                    result = 1;
                }

                statusHandler.obtainMessage(2, entry.getType(), 0, Long.valueOf(entry.getRecordId()))
                        .sendToTarget();
                statusHandler.obtainMessage(1, result, 0, Long.valueOf(entry.getRecordId()))
                        .sendToTarget();
            }
        };
        ExecutorService singleFileTransferCompletedScheduler = Executors
                .newSingleThreadExecutor();
        singleFileTransferCompletedScheduler.submit(fileTransferCompletedRunnable);
    }

    /**
     * 处理图片传输完成
     *
     * @param entry
     *            transfer entry
     */
    private void handleImageTransferCompleted(final FileTransferEntry entry) {
        Runnable fileTransferCompletedRunnable = new Runnable() {
            @Override
            public void run() {
                boolean isSupIconMode = false;
                if (1 == entry.getType()) {

                    if (!TextUtils.isEmpty(entry.getCompressPath()) &&
                            SysApi.FileUtils.isFileExist(entry.getCompressPath())) {
                        isSupIconMode = true;
                    } else {
                        String path = SysApi.BitmapUtils.createBitMapCompressFile(
                                context, entry.getFileName());
                        MessageTable
                                .getInstance().updateTransferCompressedFilename(
                                        entry.getRecordId(), path);
                        isSupIconMode = false;
                    }

                    logger.debug("onImageTransferCompleted() isSupIconMode:"
                            + isSupIconMode + ",entry.getCompressPath():" + entry.getCompressPath()
                            + ",file:" + entry.getFileName());

                    // QoE日志（下载ok）
                    SciLog.logQoePrint("ImageShare_downloadOK");
                    dealSingleFileTransferCompleted(
                            entry, addAfterCompleted ? (isSupIconMode != true) : false,
                            "[Image]", null);

                } else {
                    // QoE日志（发送ok）
                    SciLog.logQoePrint("ImageShare_sendOK");
                    isSupIconMode = true;
                }

                statusHandler.obtainMessage(2, entry.getType(), 0, Long.valueOf(entry.getRecordId()))
                        .sendToTarget();
                statusHandler.obtainMessage(1, isSupIconMode == true ? 1 : 0, 0,
                        Long.valueOf(entry.getRecordId())).sendToTarget();
            }
        };

        ExecutorService singleFileTransferCompletedScheduler = Executors
                .newSingleThreadExecutor();
        singleFileTransferCompletedScheduler.submit(fileTransferCompletedRunnable);

    }

    /**
     * Stores the downloaded thumbnail path against the global message id.
     */
    @Override
    public void onHttpThumbDownloadOk(String globalMsgId, String thumbPath) {
        LogApi.i("IM_FileTransferManager", "onHttpThumbDownloadOk globalMsgId : " + globalMsgId
                + " thumbPath : " + thumbPath);
        // http图片缩略图下载完成
        MessageTable.updateThumbPath(globalMsgId, thumbPath);
    }

    /**
     * Falls back to a lookup by transfer id. The transfer is dropped from the resend cache, and
     * status 5 is stored, mirrored and set on the entry before listeners are told. Text-type
     * entries broadcast 64 as a text change, and others as a file change carrying the state code.
     */
    @Override
    public void onFileTransferRejected(final long recordId, final long transferId,
            long stateCode) {
        MessageTable table = MessageTable.getInstance();
        FileTransferEntry entry = table.getFileTransferEntryByRecordId(recordId);

        if (null == entry) {
            logger.debug("onFileTransferRejected Error recordId = "
                            + recordId + " transferId = " + transferId);
            entry = table.getFileTransferEntryByTransferId(transferId);
            if (null == entry) {
                logger.debug("onFileTransferRejected() getFileTransferEntryByTransferId Error ");
                return;
            }
        }

        if (null != groupSender) {
            ChatGroupCache.removeTransferGroup(entry.getGlobalTransId());
        }

        long _id = entry.getRecordId();
        boolean result = table.updateFileTransferStatus(_id,
                5);
        markFileTransferStatus(entry, 5);
        entry.setStatus(5);
        for (FileTransferListener listener : listeners) {
            listener.onFileTransferRejected(_id);
        }
        logger.debug(
                "onFileTransferRejected Update file transfer status to REJECTED: _id="
                        + _id + ", transferId=" + transferId + ", result=" +
                        result);
        String fileType = entry.getFiletype();

        if (fileType.equals("rcs.im")) {

            Message baseMessage = MessageTable.getInstance().getFileMessageToTextMessageByRecordId(
                    _id);
            broadcastTextMessageStatusChange(baseMessage, 64);
        } else {

            FileMessage msg = MessageTable.getInstance().getFileMessageByRecordId(_id);
            if (null != msg) {
                msg.setStateCode(stateCode);
            }
            broadcastFileMessageStatusChange(msg,
                    64);
        }

    }

    /**
     * Entries already completed (3) are left as they are. For an outgoing (type 2) entry whose
     * group awaits creation, or whose send the resend cache still wants, the row goes back to 0
     * and nothing is announced. Otherwise the row is set to 7, mirrored and announced as failed,
     * listeners are told and non-text entries are analysed.
     */
    @Override
    public void onFileTransferFailed(final long recordId, final long transferId, long stateCode) {
        MessageTable table = MessageTable.getInstance();
        FileTransferEntry entry = table.getFileTransferEntryByRecordId(recordId);
        if (null == entry) {
            logger.debug("onFileTransferFailed() getFileTransferEntryByRecordId Error recordId = "
                            + recordId + " transferId = " + transferId + " stateCode = "
                            + stateCode);
            entry = table.getFileTransferEntryByTransferId(transferId);
            if (null == entry) {
                logger.debug("onFileTransferFailed() getFileTransferEntryByTransferId Error ");
                return;
            }
        }

        if (ftSupportUndelivered && !ChatGroupCache.isCacheEmpty()) {
            if (null != groupSender) {
                ChatGroupCache.removeTransferGroup(entry.getGlobalTransId());
            }
        }

        logger.debug("sa_ShareSendFailed:globalmsgId = "
                + entry.getGlobalMsgId() + " globalTranfId = "
                + entry.getGlobalTransId() + " filename = "
                + entry.getFileName());

        if (3 == entry.getStatus()) {
            logger.debug("onFileTransferFailed() already completed recordId = "
                            + recordId + " transferId = " + transferId);
        } else {
            logger.debug("onFileTransferFailed() getFileTransferEntryByTransferId ok");
            long _id = entry.getRecordId();
            boolean bRet = false;
            boolean bNeedCreate = false;
            // For group and mass chats, bNeedCreate reflects a cache entry for the thread and bRet
            // the cache's send decision. One-to-one chats only ask for the send decision.
            if (2 == entry.getChatType()
                    || 3 == entry.getChatType()) {
                bNeedCreate = ChatGroupCache.getGroupCache().get(entry.getThreadId()) != null;
                bRet = ChatGroupCache.checkNeedSend(
                        entry.getGlobalTransId(),
                        entry.getType(), entry.getChatType());
            }

            if (1 == entry.getChatType()) {
                bRet = ChatGroupCache.checkNeedSend(
                        entry.getGlobalTransId(),
                        entry.getType(), entry.getChatType());
            }

            logger.debug("onFileTransferFailed: threadId  " + entry.getThreadId()
                            + " bNeedCreate = " + bNeedCreate + " bNeedSend = " + bRet);
            boolean result;
            if ((entry.getType() == 2)
                    && (bNeedCreate == true || bRet == true)) {
                result = table.updateFileTransferStatus(_id, 0);

            } else {

                result = table.updateFileTransferStatus(_id,
                        7);

                String fullFilename = entry.getFileName();
                String filetype = entry.getFiletype();
                this.logger.debug(" onFileTransferFailed fullFilename = "
                        + fullFilename + " filetype = " + filetype);
                // A 404 state code sets the file validity to -2 and persists only that column.
                if (stateCode == 404L) {
                    entry.setFileValidity(-2L);
                    FileTransferTable.updateFileTransfer(
                            context.getContentResolver(),
                            entry, new String[] { "file_validity" });
                }
                entry.setStatus(7);
                markFileTransferStatus(entry, 7);
                LogApi.i("IM_FileTransferManager", "onFileTransferFailed type : " + entry.getType()
                        + " fileName : " + entry.getFileName());
                if (1 == entry.getType()) {
                    removeDownloadBufferSize(entry.getFilesize());
                }
                for (FileTransferListener listener : listeners) {
                    listener.onFileTransferFailed(_id);
                }

                entry.setStateCode(stateCode);

                int broadCastStatus = broadcastFileTransferStatus(entry);

                if (!filetype.equals("rcs.im")) {
                    MessagingApi.ananlysis(_id, false);
                }

                this.logger.debug("onFileTransferFailed() Update file transfer status to FAILED: _id="
                                + _id
                                + ", transferId="
                                + transferId
                                + ", result="
                                + result
                                + ",broadCastStatus:"
                                + broadCastStatus);
            }

        }
    }

    /**
     * Falls back to a lookup by transfer id. The transfer is dropped from the resend cache, and
     * status 4 is stored, mirrored and set before listeners are told. The failure broadcasts
     * follow, and non-text entries are analysed with the canceled flag true.
     */
    @Override
    public void onFileTransferCanceled(final long recordId, final long transferId) {
        MessageTable table = MessageTable.getInstance();
        FileTransferEntry entry = table.getFileTransferEntryByRecordId(recordId);

        if (null == entry) {
            logger.debug("onFileTransferCanceled Error recordId = "
                            + recordId + " transferId = " + transferId);
            entry = table.getFileTransferEntryByTransferId(transferId);
            if (null == entry) {
                logger.debug("onFileTransferCanceled() getFileTransferEntryByTransferId Error ");
                return;
            }
        }
        long _id = entry.getRecordId();
        boolean result = table.updateFileTransferStatus(_id,
                4);
        String fileType = entry.getFiletype();
        if (null != groupSender) {
            ChatGroupCache.removeTransferGroup(entry.getGlobalTransId());
        }
        markFileTransferStatus(entry, 4);
        entry.setStatus(4);
        for (FileTransferListener listener : listeners) {

            listener.onFileTransferCanceled(_id);
        }

        int broadCastStatus = broadcastFileTransferStatus(entry);

        if (!fileType.equals("rcs.im")) {
            MessagingApi.ananlysis(_id, true);
        }

        logger.debug("onFileTransferCanceled() Update file transfer status to CANCELED: _id=" +
                _id +
                ", transferId=" +
                transferId +
                ", result=" +
                result +
                ",broadCastStatus:" +
                broadCastStatus);

    }

    /**
     * Always sends the 64 status change, as a text change for text-type entries and as a file
     * change carrying the error code for others. It then sends a failed-option broadcast with the
     * peer URI, and returns 64.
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
     * Looks up the message by record id, then by transfer id; returns null for a null entry or
     * when both lookups fail.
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
    
    /**
     * Falls back to a lookup by transfer id. A sending-side entry (type 2) of a group awaiting
     * creation, or with a pending send, is left unchanged. Otherwise status 6 is stored, mirrored
     * and set, listeners are told and the failure broadcasts are sent.
     */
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
        recordId = fileEntry.getRecordId();

        boolean bNeedCreate = false;
        boolean bNeedSend = false;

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

        if ((2 == fileEntry.getType())
                && (bNeedCreate || bNeedSend)) {
            return;
        }

        // Update status of file transfer to "canceled" in database
        boolean result = MessageTable.getInstance().updateFileTransferStatus(
                recordId, 6);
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

    /**
     * Builds an entry holding only the record id and global transfer id, and updates just that
     * column. Returns true when at least one row changed.
     */
    @Override
    public boolean saveFileGlobalTransferId(long recordId,
            String pcGlobalTransId) {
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

    /**
     * Returns the record id stored for the global transfer id, not a message id.
     */
    @Override
    public long queryFileMsgId(String pcGlobalTransId) {
        long result = MessageTable.getInstance().queryFileTransferRecordId(pcGlobalTransId);
        logger.debug("queryFileMsgId: pcGlobalTransId=" + pcGlobalTransId + ", return: msgId = "+result);
        return result;
    }

    /**
     * Returns 0 when the record id is unknown, otherwise the row count reported by
     * saveFileGlobalMsgId.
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
     * Mirrors a file status onto the message row; returns false for a null entry or message id -1
     * (no row), true otherwise even when nothing applies. Type 2 entries use the outgoing markers
     * and type 1 the incoming ones. Group and mass chats map 0-2 to 0 or 5, 3 to 1 or 6 and 4-7 to
     * failed or 4. One-to-one chats map 0-2 to sending or receiving, 3 to sent or 6, 4-7 to
     * failure or 64 and 11 to undelivered.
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
     * Stores the group name that isActiveGroup compares against.
     */
    public void registerActiveGroup(String threadId) {
        activeGroupName = threadId;
    }

    /**
     * Clears the active group whatever argument is passed.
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
     * Adds each participant other than the owner as a member and posts one create or member-enter
     * message listing them. Returns false only when the list is empty. For example, with owner A
     * and participants A, B and C, members B and C are added and listed as "B,C". Each role is
     * parsed from partpInfo[3], so a non-numeric value throws.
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
            role = Integer.parseInt(partpInfo[3]);

            role = ChatMemberTable.convertMTCPartpRoleToSAPartpRole((int) role);
            if (!SysApi.PhoneUtils.compareUri(ownerUri, strUri)) {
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

        // An empty global group id returns null at once, and every caller then drops the transfer.
        if (TextUtils.isEmpty(pcGlobalGrpId)) {
            LogApi.e("IM_FileTransferManager", "getGlobalGroupEntry pcGlobalGrpId is empty");
            return null;
        }

        // Query group conversation entry with the same global group id
        ChatGroupEntry entry = MessageTable.getInstance().getChatGroupEntryGlobalGroupId(pcGlobalGrpId);

        // The lookup order is the global group id, then the conversation id, then, for public
        // groups only, the chat URI, and finally a new entry is created.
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
            // An existing group with no stored server subject takes the incoming subject.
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
                if (null != entry) {

                    LogApi.i("IM_FileTransferManager",
                            "getGlobalGroupEntry has found a GroupConversation"
                                    + " with the same chatUri");
                    return entry;
                }
            }
            // Generate group name
            String pcGroupName = MessageTable.getInstance().generateGroupName();

            // A new group gets a generated name, a new session id and a conversation id, generated
            // when none was supplied. resetGroupThreadId then sets the thread id to the row's own
            // id, and its failure returns null.
            String dwGlobalSessionId = SciIm.imGenerateGlobalGrpId();

            if (TextUtils.isEmpty(conversationId)) {
                conversationId = SciIm.imGenerateGlobalGrpId();
            }
            long threadId = MessageTable.getInstance().addIncomingChatGroupEntry(0,
                    0, pcGroupName, pcGlobalGrpId, pcChatUri, pcSubject,
                    System.currentTimeMillis(), conversationId, dwGlobalSessionId, null, isPublic);

            boolean ret = MessageTable.getInstance().resetGroupThreadId(threadId, threadId);

            if (!ret) {
                LogApi.i("IM_FileTransferManager", "getGlobalGroupEntry fail to set threadid:"+threadId);
                return null;
            }

            ChatGroupEntry content = MessageTable.getInstance()
                    .getChatGroupEntryByThreadId(threadId);

            if (null == content) {
                LogApi.i("IM_FileTransferManager", "getGlobalGroupEntry: canot get entry");
                return null;
            }

            // A new non-public group is recreated through the controller with the stored ids, so
            // the chat can be rejoined.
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

            // A creation message is always added: through the participant list when one is given
            // and not empty, otherwise with an empty member list.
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
    /**
     * Screens the transfer, finds or creates the group, and stores the file as a vCard (107/2) or
     * generic file (101/3). .vcf names count as vCards unless vcardAnalysisDisabled is set. The
     * group is then shown in the chat list and a sender's display name change is reported to
     * listeners. vCards are announced through the vCard rules, and other files on arrival through
     * isNeedToNotify(true, false).
     */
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
        if(vcardAnalysisDisabled){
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

        // By position, subtype becomes the stored message type and type the category handed to
        // listeners.
        long recordId = addIncomingGroupFileToDB(fileEntry, dwTransferId, pcFromUri,
                pcFileName, dwFileSize, pcFileUrl, pcFileUri, pcGlobalTransId,
                pcPreviewUri, content, isPreview, extension, subtype, type,
                fileTxt, (int)fileDuration, pcMimeType, dwDispFlag, fileFlag,contributionId, scGroupId,null);
        long threadId = content.getThreadId();
        MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId, 1);

        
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
    


    /**
     * Stored as a text-type location (type 1, category 5). addIncomingGroupFileToDB therefore
     * gives it service kind 6 and always notifies the listeners. No incoming broadcast is sent
     * here.
     */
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

        addIncomingGroupFileToDB(fileEntry,dwTransferId, pcFromUri,
                pcFileName, dwFileSize, pcFileUrl, pcFileUri, pcGlobalTransId,
                null, content, false, "rcs.im", 1, 
                5,
                "[Location]", 0, pcMimeType, dwDispFlag, fileFlag,contributionId, scGroupId, null);

        long threadId = content.getThreadId();
        MessageTable.getInstance().updateChatGroupIsDispInChatList(threadId, 1);
    }

    /**
     * Stored as message type 105, category 1. Announced on arrival only when addAfterCompleted is
     * off, because isIconMode and haveComplete are both false.
     */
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
     * Screens an incoming transfer. A known entry with status 3 or 5 is rejected. One at 0 to 2
     * keeps running, with the new transfer id saved on it. A known positive record with a preview
     * source is a repeat and is ignored. Otherwise the file must fit the free space on the SD
     * card, or on the system partition when the card reports 0. For example, a 5 MB file with 4 MB
     * free is rejected.
     */
    private boolean checkFileState2(FileTransferEntry fileEntry, long dwTransferId,
            int lFileSize, String pcGlobalTransferId,String source) {
    	if(null!=fileEntry && (3==fileEntry.getStatus()||5==fileEntry.getStatus())){
    		LogApi.d("IM_FileTransferManager", "checkFileState reject filename= " +fileEntry.getFileName() +" globalTransId = "+pcGlobalTransferId + " status ="+fileEntry.getStatus());
    		if(isNetAndImsAvailable()){
    		 controller.rejectFileTransfer(-1, dwTransferId, 3);
    		}
    		return false;
    	}
    	if(null!=fileEntry && (0==fileEntry.getStatus() || 1==fileEntry.getStatus() || 2==fileEntry.getStatus())){
    		LogApi.d("IM_FileTransferManager", "checkFileState ignore filename= " +fileEntry.getFileName() +" globalTransId = "+pcGlobalTransferId + " status ="+fileEntry.getStatus());
    		MessageTable.getInstance().saveFileTransferId(fileEntry.getRecordId(), dwTransferId);
    		return false;
    	}
    	if(null!= fileEntry && fileEntry.getRecordId() > 0 &&
					     !TextUtils.isEmpty(source)){//reject share preview duplicated
    		LogApi.d("IM_FileTransferManager","checkFileState repeat preview share");
    		return false;
    	}
        long sdCardSpace = SysApi.FileUtils.getAvailableSizeOfSDCard();
        if (0 == sdCardSpace) {
            sdCardSpace = SysApi.FileUtils.getSystemAvailableSpace();
            logger.debug("checkFileState() has no sdcard, use data/data catalogue");

        }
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
    private static final String TAG = "IM_FileTransferManager";
    
    /**
     * Screens the image, then stores it. The message row is created on arrival when a thumbnail
     * exists or addAfterCompleted is off, and otherwise only when image auto-accept is off. With
     * auto-accept off, the image is just announced for the user. With it on, an image without a
     * thumbnail is accepted first and then announced under isNeedToNotify. A failed accept returns
     * before the announcement.
     */
    @Override
    public void onReceiveImageFileTransfer(long taskHandle, String pcSender, String pcSubject, String pcFileName, int fileSize, String pcGlobalMsgId, String pcGlobalGrpId, String pcGlobalTransId, String pcPreviewName, String textJson, long duration, int orientation, String cpmConversationId, String cpmContributionId, boolean isEncrypted, int serviceKind, String senderUris) {
        LogApi.d("IM_FileTransferManager", new StringBuilder().append("onReceiveImageFileTransfer transferId :").append(taskHandle).append(" senderUri : ").append(pcSender).append(" filename : ").append(pcFileName).append(" previewImage :").append(pcPreviewName).append(" pcGlobalMsgId : ").append(pcGlobalMsgId).append(" globalTransId : ").append(pcGlobalTransId).append(" serviceKind : ").append(serviceKind).append(" textInImage : ").append(senderUris).toString());
        
        FileTransferEntry entry = null;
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
     * Stores an incoming one-to-one file. The SIP instance is kept under the global message id
     * until a message row exists. When mustAddToSms is set, the message row is inserted now and
     * the instance saved on it; otherwise messageId stays -1, which markFileTransferStatus treats
     * as no row. A known earlier entry is deleted for resume and its file name reused. The file
     * hash is fetched only when a preview is present. Returns the file record id.
     */
    private long addIncomingFileToDB(long transferId, String filename, int fileSize, String msgId, String sendTime, String gloabTransId, String previewImage, FileTransferEntry fileEntry, String contactUri, String displayName, String contentType, String body, int durationTimeMs, boolean mustAddToSms, String senderUris, long unRead, int records, String orientation, String cpmContributionId, String offset, boolean serviceType, int instanceId, String pageNum) {
        long threadId = MessageTable.getInstance().getOrCreateThreadId(contactUri);
        String instance_id = SciShare.getSipInstance(transferId);
        this.instanceIdByMsgId.put(msgId, instance_id);
        long messageId = -1L;
        
        LogApi.d("IM_FileTransferManager", new StringBuilder().append("addIncomingFileToDB isNeedAddToSms:").append(mustAddToSms).append(",file:").append(filename).toString());
        if (mustAddToSms) {
            // suppress DB change broadcasts while the rows are inserted
            MessagingApi.dbChangedBroadcastEnabled = false;
            messageId = MessageTable.getInstance().addIncomingFileTransferAttachedTextMessage(threadId, contactUri, body, contentType, msgId, sendTime, orientation, cpmContributionId, offset, serviceType, instanceId);
            if (!TextUtils.isEmpty(instance_id)) {
                MessageTable.getInstance().saveInstanceIdByMsgId(messageId, instance_id);
                this.instanceIdByMsgId.remove(msgId);
            }
        }
        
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
        // The broadcast flag was only turned off when mustAddToSms was set, so it is restored and
        // the change broadcast only in that case.
        if (mustAddToSms) {
            MessagingApi.dbChangedBroadcastEnabled = true;
            MessagingApi.broadcastDbChanged();
        }
        
        // With the IM backup flag set, copies of the message, conversation and file share are also
        // written to the temporary backup tables.
        if (true == SciIm.getIMBackUpFlag()) {
            long time = System.currentTimeMillis();
            long backUpDbThreadId = MessageTable.getInstance().getOrCreateThreadId(contactUri);
            MessageBody body2 = MessageTable.fillMessageEntry(0L, backUpDbThreadId, contactUri, time, 4, Integer.valueOf(1), body, msgId, orientation, false, contentType, cpmContributionId, offset, serviceType, instanceId);
            body2.setGlobalDate(sendTime);
            long dbId = MessageTable.addTempSingleIM(body2);
            SciLog.d("IM_FileTransferManager", new StringBuilder().append("insert backup db:").append(dbId).append(" threadId:").append(backUpDbThreadId).toString());
            body2.setId(dbId);
            MessageTable.addTempSingleMsgExt(body2);
            
            MessageTable.addTempSingleChat(MessageTable.fillSingleChatEntryValues(backUpDbThreadId, MessageTable.getInstance().getChatConversationIdByThreadId(backUpDbThreadId), contactUri, time, null, 0));
            MessageTable.addTempFileShare(MessageTable.fillFileTransferEntryValues(dbId, backUpDbThreadId, Integer.valueOf(1), filename, previewImage, FileTransUtils.getFileType(filename), fileSize, null, 0, 0L, 2, displayName, contactUri, msgId, sendTime, gloabTransId, 1, senderUris, unRead, records, orientation, cpmContributionId, offset, null, serviceType, null, instanceId));
        }
        
        return fileRecordId;
    }
    
    /**
     * Extended variant: no message row is created and no broadcast sent. extId, the id of the
     * existing message, is stored as the file row's message id.
     */
    private long addIncomingFileToDBExt(long transferId, String filename, int fileSize, String msgId, String sendTime, String gloabTransId, String previewImage, FileTransferEntry fileEntry, String contactUri, String displayName, String contentType, String body, int durationTimeMs, boolean mustAddToSms, String senderUris, long unRead, int records, String orientation, String cpmContributionId, String offset, boolean serviceType, String contributionId, long extId) {
        long threadId = MessageTable.getInstance().getOrCreateThreadId(contactUri);
        String instance_id = SciShare.getSipInstance(transferId);
        this.instanceIdByMsgId.put(msgId, instance_id);
        
        long fileRecordId = MessageTable.getInstance().addFileTransferEntryExt(threadId, extId, contactUri, displayName, 1, filename, previewImage, contentType, fileSize, null, durationTimeMs, transferId, msgId, sendTime, gloabTransId, 1, senderUris, unRead, records, orientation, cpmContributionId, offset, null, serviceType, contributionId);
        return fileRecordId;
    }
    
    /**
     * Screens the video. On API level Froyo or lower, the transfer is handed back to the
     * controller with -1 and 3 instead of being stored. Otherwise the message row is created on
     * arrival when addAfterCompleted is off or a thumbnail exists. A video without a thumbnail is
     * accepted when video auto-accept is on, and the arrival is then announced under
     * isNeedToNotify.
     */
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
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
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
            
            long recordId = addIncomingFileToDB(taskHandle, pcFileName, fileSize, pcGlobalMsgId, pcGlobalGrpId, pcGlobalTransId, previewFile, entry, contactUri, pcSubject, "rcs.video", "[Video]", (int)duration, !addAfterCompleted || existThumbnail, textJson, creationTime, orientation, cpmConversationId, cpmContributionId, null, isEncrypted, serviceKind, null);
            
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
    
    /**
     * By position, pcSender is the group chat URI and groupTime the participant list id passed to
     * getGlobalGroupEntry. The video is stored as type 111, category 4, and announced under
     * isNeedToNotify with the thumbnail as icon mode.
     */
    @Override
    public void onReceiveGroupVideoTransfer(long taskHandle, String pcGlobalGrpId, String pcSender, String pcSubject, String pcFileName, String senderUri, String filename, long fileSize, long duration, String pcGlobalMsgId, String globalDate, String pcGlobalTransId, long groupTime, String pcPreviewName, String textJson, long creationTime, int orientation, String cpmConversationId, String cpmContributionId, String offset, String serviceKind) {
        this.logger.debug("onReceiveGroupVideoTransfer() transferId:" + taskHandle + ",pcGlobalGrpId:" + pcGlobalGrpId + ",filename:" + filename + ",previewImage:" + pcPreviewName + ",pcSubject:" + pcSubject + ",globalTransId:" + pcGlobalTransId + ",convId = " + cpmConversationId + ",contId = " + cpmContributionId);
        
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
        
        long recordId = addIncomingGroupFileToDB(entry, taskHandle, senderUri, filename, fileSize, pcGlobalMsgId, globalDate, pcGlobalTransId, previewFile, chatGroup, existThumbnail, "rcs.video", 111, 4, "[Video]", (int)duration, textJson, creationTime, orientation, cpmContributionId, offset, null);
        
        long groupId = chatGroup.getThreadId();
        MessageTable.getInstance().updateChatGroupIsDispInChatList(groupId, 1);
        broadcastMessageIncoming(recordId, false, existThumbnail, null, chatGroup);
    }
    
    /**
     * Same flow as the group video callback, storing type 103, category 0.
     */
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
     * Stores an incoming group file. Unlike the one-to-one path, the group message row is always
     * inserted on arrival. A known earlier entry is deleted for resume. Location rows (type 1) get
     * service kind 6 and always reach the listeners. Other rows reach them when the row is an
     * auto-accepted group vCard, or when group auto-accept or the SDK auto-accept is on. The group
     * flag defaults to true, so listeners are notified by default. Backup copies are written when
     * the backup flag is set.
     */
    private long addIncomingGroupFileToDB(FileTransferEntry fileEntry, long transferId, String sender, String filename, long fileSize, String msgId, String globalDate, String pcGlobalTransId, String pcPreviewName, ChatGroupEntry groupEntry, boolean existThumbnail, String contentType, int type, int categroy, String body, int durationTimeMs, String textJson, long creationTime, int orientation, String cpmConversationId, String cpmContributionId, String offset) {
        long sendTime = System.currentTimeMillis();
        long groupId = groupEntry.getThreadId();
        LogApi.d("IM_FileTransferManager", new StringBuilder().append("addIncomingGroupFileToDB thread_id:").append(groupId).append(",recordId:").append(0L).append(", fileName:").append(filename).append(",pcGlobalTransId:").append(pcGlobalTransId).toString());
        
        // suppress DB change broadcasts while the rows are inserted
        MessagingApi.dbChangedBroadcastEnabled = false;
        long messageId = MessageTable.getInstance().addIncomingAttachGroupMessage(groupEntry, type, sender, body, msgId, sendTime, false, existThumbnail, globalDate, cpmConversationId, cpmContributionId, offset, 0);
        LogApi.d("IM_FileTransferManager", "addIncomingGroupFileToDB thread_id:" + groupId + " fileEntry = " + fileEntry);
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
            this.autoAccept = SciIm.imShareIsAutoAccept();
            this.logger.info("addIncomingGroupFileToDB autoAccept = " + this.autoAccept + " isAutoAcceptGroupVcard : " + isVcard);
            // Listeners receive the record id, message id, sender, name, category and preview, and
            // are expected to start the accept.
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
            
            // Members are copied into the temporary table only once per backup chat.
            if (!MessageTable.chatMemberIsExistInTmpTable(chatId)) {
                while (it.hasNext()) {
                    GroupMember2 tmp = (GroupMember2)it.next();
                    if (tmp == null) {
                        return 0L;
                    }
                    MessageTable.addTmpChatMember(MessageTable.fillChatMemberEntry(chatId, 0L, null, tmp.getMemberUri(), 0, 0));
                }
                
            }
            
            if (!TextUtils.isEmpty(filename)) {
                SciLog.d("IM_FileTransferManager", new StringBuilder().append("backup message group fileName:").append(filename).append(" prevImage:").append(pcPreviewName).toString());
                MessageTable.addTempFileShare(MessageTable.fillFileTransferEntryValues(groupMsgId, chatId, Integer.valueOf(1), filename, pcPreviewName, FileTransUtils.getFileType(filename), fileSize, body, durationTimeMs, transferId, 3, null, sender, msgId, globalDate, pcGlobalTransId, 2, textJson, creationTime, orientation, cpmConversationId, cpmContributionId, offset, null, false, null, serviceType));
            }
        }
        return recordId;
    }
    
    /**
     * Exposed only through its getter and setter.
     */
    private boolean mSupGroupLocationViaFt = false;
    
    public boolean getIsSupGroupLocationViaFt() {
        this.logger.debug("get getIsSupGroupLocationViaFt mSupGroupLocationViaFt = " + this.mSupGroupLocationViaFt);
        return this.mSupGroupLocationViaFt;
    }
    
    public void setIsSupGroupLocationViaFt(boolean isSupport) {
        this.mSupGroupLocationViaFt = isSupport;
    }
    /**
     * Read by onReceiveVideoFileTransfer to decide whether a video without a thumbnail is accepted
     * at once.
     */
    private boolean mVideoShareAutoAccept = true;
    
    public boolean getImageShareAutoAccept() {
        this.logger.debug("get ImageShareAutoAccept imageShareAutoAccept = " + this.imageShareAutoAccept);
        return this.imageShareAutoAccept;
    }
    
    public boolean getVideoShareAutoAccept() {
        this.logger.debug("get VideoShareAutoAccept mVideoShareAutoAccept = " + this.mVideoShareAutoAccept);
        return this.mVideoShareAutoAccept;
    }
    
    public void setImageShareAutoAccept(boolean isAutoAccept) {
        this.imageShareAutoAccept = isAutoAccept;
    }
    
    public void setVideoShareAutoAccept(boolean isAutoAccept) {
        this.mVideoShareAutoAccept = isAutoAccept;
    }
    
    /**
     * Read by addIncomingGroupFileToDB; with its default true, group files reach the listeners
     * whatever the SDK auto-accept setting.
     */
    private boolean mGroupFileAutoAccept = true;
    
    public boolean getGroupFileAutoAccept() {
        this.logger.debug("get GroupFileAutoAccept GroupFileAutoAccept = " + this.mGroupFileAutoAccept);
        return this.mGroupFileAutoAccept;
    }
    
    public void setGroupFileAutoAccept(boolean isAutoAccept) {
        this.mGroupFileAutoAccept = isAutoAccept;
    }
    
    /**
     * True only when the network is available and IMS is connected. Each call logs, and most send,
     * accept and reject paths call it before touching the controller.
     */
    private boolean isNetAndImsAvailable() {
        boolean imsStatus = (SysApi.NetUtils.isNetworkAvailable(this.context)) && (LoginApi.isImsConnected());
        this.logger.debug("getNetAndImsStatus imsStatus = " + imsStatus);
        return imsStatus;
    }
    
    /**
     * Sets the row to 7, mirrors it to the message and sends the failure broadcasts; listeners are
     * not told. An unknown record id is only logged.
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
     * Returns the configured storage folder ending in a separator, creating it when missing, or
     * null when none is configured. The separator matches the path's style: "C:\data" gives
     * "C:\data\", "/sdcard/rcs" gives "/sdcard/rcs/", and "files" gives "files/".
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
     * The megabyte figure in the log uses integer division, so 3,500,000 bytes shows as 3 MB.
     */
    protected static void addDownloadBufferSize(long size) {
        downloadBufferSize += size;
        LogApi.i("IM_FileTransferManager", new StringBuilder().append("addDownloadBufferSize fileSize : ").append(size).append(" mDownloadBufferSize : ").append(downloadBufferSize).append(" buffer size : ").append(downloadBufferSize / 1024L / 1024L).append(" MB").toString());
    }
    
    /**
     * Subtracts without a lower bound, so a size removed twice drives the total below zero.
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
