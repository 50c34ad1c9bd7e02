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

public class FileTransferManager implements FileTransferApi {
    
	private Logger logger;
	
    private static String cachedSenderUri;

    private ChatGroupHandler controller;

    private String activeGroupName;

    private String asUriPath;

    public static final String SMS_TEXT_FILE_PRE = " file:/";
    
    public static final String SMS_TEXT_VCARD = "[vCard]";
    
    public static final String SMS_TEXT_PTT = "[Voice message]";
    
    public static final String SMS_TEXT_LOCATION = "[Location]";
    
    public static final String SMS_TEXT_VIDEO = "[Video]";
    
    public static final String SMS_TEXT_FILE = "[File]";
    
    public static final String SMS_TEXT_IMAGE = "[Image]";
    
    private Context context;
    
    public static final String VCARD_SUFFIX_NAME = ".vcf";
    
    private boolean vcardAnalysisDisabled;
    
    private boolean autoAccept;
    
    private boolean imageShareAutoAccept;
    
    private boolean isReadReportEnabled;
    
    private boolean enabled;
    
    private boolean isTransferInProgress;
    private HashMap<String, String> instanceIdByMsgId;
    private static ChatGroupCache groupSender = null;
    private static boolean addAfterCompleted = true;
    private static boolean autoAcceptGroupVcard = false;
    private static boolean transferFlag = false;
    private static final String baseStorePath = SysApi.DEFAULT_FILE_STORED_LOCATION;
    private static long downloadBufferSize = 0L;
    private static final List<FileTransferListener> listeners = new ArrayList<FileTransferListener>();
    
    public static final String PARAM_MESSAGE_TYPE = "messagetype";
    public static final String PARAM_RECORD_ID = "recordid";
    public static final String RECEIVE_IMAGE_STORE_PATH = baseStorePath + "/receivedImage/";
    public static final String RECEIVE_PTT_STORE_PATH = baseStorePath + "/receivedPtt/";
    public static final String RECEIVE_FILE_STORE_PATH = baseStorePath + "/receivedFile/";
    public static final String RECEIVE_VCARD_STORE_PATH = baseStorePath + "/receivedVcard/";
    public static final String RECEIVE_VIDEO_STORE_PATH = baseStorePath + "/receivedVideo/";
    
    private Handler statusHandler;
    
    {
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
        // A Handler built without a Looper binds to the Looper of the thread that constructs this
        // manager, so that thread must already have one. Every message below is handled on that
        // thread.
        this.statusHandler = new Handler() {
            @Override
            public void handleMessage(final android.os.Message msg) {
                // what 2 reports a finished transfer and what 1 reports an incoming message. Any
                // other code is ignored.
                switch (msg.what) {
                    case 2: {
                        // obj must hold a boxed Long. Anything else fails the cast, and null fails
                        // the unboxing.
                        final long recordId = (long)msg.obj;
                        final int result = msg.arg1;
                        final int filetransferStatus = msg.arg2;
                        // Listeners are notified here on the handler thread, so they should be
                        // added and removed on that same thread. The list is a plain ArrayList
                        // iterated while this loop runs.
                        for (final FileTransferListener listener : FileTransferManager.listeners) {
                            listener.onFileTransferCompleted(recordId);
                        }
                        // Listeners are always notified first. Status 5 then only updates the
                        // stored transfer status and sends no message broadcast.
                        if (filetransferStatus == 5) {
                            FileTransferManager.this.updateMessageTransferStatus(recordId, result);
                            break;
                        }
                        final FileMessage message = MessageTable.getInstance().getFileMessageByRecordId(recordId);
                        // A result of 1 broadcasts status 4. Every other result, including 0,
                        // broadcasts 16.
                        if (1 == result) {
                            FileTransferManager.this.broadcastFileMessageStatusChange(message, 4);
                            break;
                        }
                        FileTransferManager.this.broadcastFileMessageStatusChange(message, 16);
                        break;
                    }
                    case 1: {
                        final long recordId = (long)msg.obj;
                        final int chatType = msg.arg1;
                        // Only chatType 1 sets the flag. Every other value passes false.
                        final boolean fileTransferEntry = chatType == 1;
                        FileTransferManager.this.broadcastMessageIncoming(recordId, true, fileTransferEntry, null, null);
                        break;
                    }
                }
            }
        };

    }
    /**
     * Runs resend commands 7, 9 and 17 from the resend manager, and the send-failure reports 4, 15
     * and 2. For the failures, obj is the global transfer id, not an entry.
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

                    // When the private IM extension is supported, the single resend only logs and
                    // sends nothing. The compress path goes in as the preview URL and the service
                    // kind as the chat type.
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

                    // Group and mass resends need the group entry for the thread. Without it
                    // nothing is sent.
                    ChatGroupEntry chatGroupEntry = MessageTable.getInstance().getChatGroupEntryByThreadId(fileTransferEntry.getThreadId());
                    int sciFileType = FileTransferManager.this.getSaShareTypeByFiletype(fileTransferEntry.getFiletype());
                    if (chatGroupEntry == null) {
                        logger.debug( "CMD_GROUP_RESEND_FILE null == entry");
                        break;
                    }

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

                    FileTransferManager.this.transferMassFileByEntry(chatGroupEntry, fileTransferEntry.getRecordId(), fileTransferEntry.getFileName(), sciFileType, fileTransferEntry.getDuration(), fileTransferEntry.getGlobalTransId(), fileTransferEntry.getCompressPath(), fileTransferEntry.getContributionId(), fileTransferEntry.getReplyToContId());
                    logger.debug( "reSendGroupFile groupthreadid=" + fileTransferEntry.getThreadId() + ",Filename=" + fileTransferEntry.getFileName() + ",globaltransferid=" + fileTransferEntry.getGlobalTransId() + ",RecordId=" + fileTransferEntry.getRecordId() + ",SciFileType=" + sciFileType + ",Duration=" + fileTransferEntry.getDuration() + ",CompressPath=" + fileTransferEntry.getCompressPath());
                    break;
                }
                case 4:
                case 15: {
                    logger.debug( "STATUS_FILE_SEND_FAIL globalTransId =" + (String) obj);
                    fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByGlobalTransId((String) obj);
                    if (fileTransferEntry != null) {
                        int oldStatus = fileTransferEntry.getStatus();
                        // The live share is cancelled only when it is still in status 1 or 2 and
                        // the network and IMS are up. The entry is marked failed (7) in both
                        // cases.
                        if (isNetAndImsAvailable() && (2 == oldStatus || 1 == oldStatus)) {
                            SciShare.cancel(fileTransferEntry.getTransferId());
                        }

                        FileTransferManager.this.markFileTransferStatus(fileTransferEntry, 7);
                        MessageTable.getInstance().updateFileTransferStatus(fileTransferEntry.getRecordId(), 7);
                        // "rcs.im" transfers carry text, as location messages do, so their failure
                        // is reported on the text message. All other types report it on the file
                        // message.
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
                case 2: {
                    logger.debug( "STATUS_SINGLE_FILE_SEND_FAIL globalTransId =" + (String) obj);
                    fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByGlobalTransId((String) obj);
                    if (fileTransferEntry != null) {
                        int newStatus;
                        int messageStatus;
                        // Status 3 moves to 11 and broadcasts 9. Statuses 0 to 2 and 10 move to 7
                        // and broadcast 64.
                        if (3 == fileTransferEntry.getStatus()) {
                            newStatus = 11;
                            messageStatus = 9;
                        } else {
                            // Any other status above 3 leaves the switch right away. The entry is
                            // not updated and nothing is broadcast.
                            if (fileTransferEntry.getStatus() > 3 && fileTransferEntry.getStatus() != 10) {
                                break;
                            }

                            newStatus = 7;
                            messageStatus = 64;
                        }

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
     * Registers with the shared ChatGroupHandler. The auto-accept flag is read once here from
     * SciIm.
     */
    FileTransferManager() {
        logger.info("FileTransfer Manager is loaded.");
        
        controller = ChatGroupHandler.getInstance();

        controller.register(this);
        this.autoAccept = SciIm.imShareIsAutoAccept();
        logger.info("FileTransfer Manager mIsAutoAccept = " + this.autoAccept);
    }
    
    /**
     * Returns false when the context is null or the "autoaccept" key is missing from the private
     * "setting_config" preferences.
     */
    private boolean getFileAutoAccept(final Context context) {
        boolean autoAccept = false;
        if (context != null) {
            final SharedPreferences sharedPreferences = context.getSharedPreferences("setting_config", 0);
            autoAccept = sharedPreferences.getBoolean("autoaccept", false);
            logger.info("getFileAutoAccept autoAccept = " + autoAccept);
        }
        return autoAccept;
    }
    
    public static void setbIsaddAfterCompleted(boolean param) {
        addAfterCompleted = param;
    }
    
    public void setVcardIsNotToAnalysis(boolean param) {
        vcardAnalysisDisabled = param;
    }

    protected static void setIsAutoAcceptGroupVcard(final boolean param) {
        autoAcceptGroupVcard = param;
    }
    
    public void setContext(final Context context) {
        this.context = context;
    }
    
    
    /**
     * setContext must run first, because the context is handed to init. groupSender is static, so
     * the last call replaces the resend manager for every instance.
     */
    public void attachResendManager() {
        groupSender = ResendManagerProvider.getResendManager();
        groupSender.init(context);
        groupSender.setCallback(transferStatusCallback);
        
    }
    
    /**
     * Duplicates are kept, so a listener added twice is notified twice.
     */
    public void addListener(final FileTransferListener listener) {
        if (FileTransferManager.listeners != null) {
            FileTransferManager.listeners.add(listener);
        }
    }
    
    /**
     * Removes only the first occurrence of the listener.
     */
    public void removeListener(final FileTransferListener listener) {
        if (FileTransferManager.listeners.contains(listener)) {
            FileTransferManager.listeners.remove(listener);
        }
    }
    
    /**
     * The stored status is reset to 0 before the network check. When the network or IMS is down,
     * nothing is sent and the record stays at 0.
     */
    public void transferFile(final long recordId, final String to, final String fileName, final String previewUrl, final int duration, final String filetype, final int chatType, final String attchedMsgContent, final int batchTransferStatus) {
        final int transferMode = getSciShareTypeBySaShareTypeString(filetype);
        
        MessageTable.getInstance().updateFileTransferStatus(recordId, 0);
        if(isNetAndImsAvailable()) {
        	controller.transferFile(recordId, to, fileName, previewUrl, duration, transferMode, chatType, attchedMsgContent, batchTransferStatus);
        }
    }
    
    public void transferFileExt(final long recordId, final String to, final String fileName, final String previewUrl, final String globalTransId) {
        MessageTable.getInstance().updateFileTransferStatus(recordId, 0);
        if(isNetAndImsAvailable()) {
        	controller.transferFileExt(recordId, to, fileName, previewUrl, globalTransId);
        }
    }
    
    /**
     * A positive threadId is treated as an existing attached message and resent. Zero or less
     * creates new thread, message and transfer rows. The id of the new attached message is written
     * to msgArray[0], so the array needs at least one slot then.
     */
    public long transferFile(final String to, final String fileName, final long[] msgArray, final long threadId, final String filetype, final String messageBody, final int duration, final String attchedMsgContent, final String thumbnailFilePath, final String globalTransId, final int chatType, final String textInImage, final int batchCompressFlag) {
        final File file = new File(fileName);
        long recordId = -1L;
        String msgContent;
        if (filetype.equals("rcs.im")) {
            msgContent = attchedMsgContent;
        }else {
            msgContent = messageBody + " file:/" + fileName;
        }
        LogApi.d("IM_FileTransferManager", "transferFile, file : " + fileName + " contact : " + to + " msgId : " + threadId + " textInImage : " + textInImage);
        if (threadId > 0L) {
            final FileTransferEntry fileTransferEntry = MessageTable.getInstance().getFileTransferEntryByAttachedMessageId(threadId, 1);
            // When no entry is attached to that message, nothing is changed and -1 is returned.
            if (fileTransferEntry == null) {
                LogApi.d("IM_FileTransferManager", "transferFile fileTransferEntry is null");
            }
            else {
                MessageTable.markOutgoingTextMessageStatusAsSending(threadId);
				MessageTable.getInstance().updateSmsDate(threadId, System.currentTimeMillis());
                final FileMessage fileMessage = getFileMessageByEntry(fileTransferEntry);
                final long recordIdByMsgId = MessageTable.queryFileRecordIdByMsgId(Long.toString(threadId), 1);
                MessageTable.getInstance().updateFileTransferStatus(recordIdByMsgId, 0);
                // File messages broadcast status 32. "rcs.im" messages send the generic
                // status-changed intent with the reloaded message.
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
                // The resend uses the stored compress path and duration, not the arguments.
                this.transferFile(fileTransferEntry.getRecordId(), to, fileName, fileTransferEntry.getCompressPath(), fileTransferEntry.getDuration(), filetype, chatType, textInImage, batchCompressFlag);
                recordId = fileTransferEntry.getRecordId();
            }
        }
        else {
            // hold back db change broadcasts while the entries are written
            MessagingApi.isDbChangeBroadcastEnabled = false;
            
            String storedFiletype;
            // When the SDK version is nonzero, a file detected as an image is stored as
            // "rcs.image". It is still sent with the filetype given by the caller.
            if (SciCfg.getSdkVersion() != 0 && "image/*".equals(FileTransUtils.getFileType(fileName))) {
                storedFiletype = "rcs.image";
            } else {
                storedFiletype = filetype;
            }
            
            final long orCreateThreadId = MessageTable.getInstance().getOrCreateThreadId(to);

            boolean existConv = MessageTable.getInstance().checkChatConversationByThreadId(orCreateThreadId, false);
            this.logger.debug("transferFile from db thread_id:" + orCreateThreadId + " existConv = " + existConv);
            String convId;
            // A conversation id is generated when the conversation is missing, or when it exists
            // with an empty id.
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
            
            // Each outgoing message gets a fresh contribution id, separate from the conversation
            // id.
            String contId = SciIm.imGenerateGlobalGrpId();
            LogApi.d("IM_FileTransferManager", "transferFile convId = " + convId + " contId = " + contId);
            
            final long addOutgoingFileTransferAttachedTextMessage = (msgArray[0] = MessageTable.getInstance().addOutgoingFileTransferAttachedTextMessage(orCreateThreadId, to, msgContent, storedFiletype, contId, null, null,  chatType));
            // File.length() gives 0 for a missing file, so the entry records size 0 instead of
            // failing.
            final long length = file.length();
            recordId = MessageTable.getInstance().addFileTransferEntry(orCreateThreadId, addOutgoingFileTransferAttachedTextMessage, to, null, 2, fileName, thumbnailFilePath, storedFiletype, length, attchedMsgContent, duration, 0L, null, SysApi.TimeUtils.getGreenWichTime(System.currentTimeMillis()), globalTransId, 1, null, 0L, 2, contId,null, null, null, false, chatType,textInImage);
            // Broadcasts come back on only after both rows are written. Then one change broadcast
            // covers them all.
            MessagingApi.isDbChangeBroadcastEnabled = true;
            
            MessagingApi.broadcastDbChanged();
            if (FileTransferManager.groupSender != null) {
                FileTransferManager.groupSender.updateStatus(globalTransId, 4, 1);
            }
            // The thumbnail path is passed as the preview URL.
            this.transferFile(recordId, to, fileName, thumbnailFilePath, duration, filetype, chatType, textInImage, batchCompressFlag);
        }
        return recordId;
    }
    
    /**
     * threadId is stored as the attached message id without any lookup. The DB-change broadcast is
     * paused around the single insert.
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
    
    public long transferGenericFile(final String to, final String fileName, final long[] msgArray, final long msgId, final String attchedMessageBody, final int chatType, final int duration) {
        // attchedMessageBody is passed in the thumbnail path slot, and msgId decides between
        // resend and new send.
        return transferFile(to, fileName, msgArray, msgId, "rcs.file", "[File]", duration, null, attchedMessageBody, SciShare.genGlobalTransferId(), chatType, null,  0);
    }
    
    /**
     * The attached content is null. A new send therefore stores null as the text, because "rcs.im"
     * uses that content directly.
     */
    public long retransferLocationFile(final String to, final String fileName, final long[] msgArray, final long msgId, final String attchedMessageBody, final int chatType, final int duration) {
        return transferFile(to, fileName, msgArray, msgId, "rcs.im", "[Location]", duration, null, attchedMessageBody, SciShare.genGlobalTransferId(), chatType, null,  0);
    }
    
    public long transferGenericFileExt(final String to, final String fileName, final long msgId, final String attchedMessageBody) {
        // attchedMessageBody becomes the thumbnail path. A freshly generated extended message id
        // is used as the preview URL.
        return transferFileExt(to, fileName, msgId, "rcs.file", SciShare.genGlobalTransferId(), attchedMessageBody, SciIm.imGenerateGlobalMsgIdExt());
    }
    
    public long transferVcardFile(final String to, final String fileName, final long[] msgArray, final long msgId, final String s3) {
        final VCardEntry readVCard = MessageUtil.readVCard(fileName);
        this.logger.debug("transferVcardFile() vCardEntry = " + readVCard+ ",file:" + fileName + ",previewImage:" + s3);
        // An unreadable vCard returns -1 before anything is written. The card's text becomes the
        // attached content, and the chat type is always 0.
        if (readVCard == null) {
            return -1L;
        }
        final String genGlobalTransferId = SciShare.genGlobalTransferId();
        return transferFile(to, fileName, msgArray, msgId, "rcs.vcard", "[vCard]", 0, readVCard.toString(), s3, genGlobalTransferId, 0, null, 0);
    }
    
    public long transferVideoFile(final String to, final String fileName, final long[] msgArray, final long msgId, final String s2, final int chatType, final int batchCompressFlag) {
        this.logger.debug("transferVideoFile() msgId = " + msgId+ ",file:" + fileName);
        if (TextUtils.isEmpty(fileName)) {
            return -1L;
        }
        int n = 0;
        String s3 = s2;
        // Preview and duration are extracted only for new sends. A resend takes them from the
        // stored entry. Index 0 holds the preview path and index 1 the duration.
        if (msgId <= 0L) {
            final Object[] videoImageAndDuration = getVideoImageAndDuration(context, fileName);
            n = (int)videoImageAndDuration[1];
            // A preview passed by the caller takes precedence over the extracted one.
            if (TextUtils.isEmpty(s2)) {
                s3 = (String)videoImageAndDuration[0];
            }
        }
        this.logger.debug("transferVideoFile() duration = " + n+ ",file:" + fileName + ",previewImage:" + s3);
        return transferFile(to, fileName, msgArray, msgId, "rcs.video", "[Video]", n, null, s3, SciShare.genGlobalTransferId(), chatType, null,  batchCompressFlag);
    }
    
    public long transferLocationFile(final String paramString1, final String paramString2, final String paramString3, final long[] paramArrayOfLong, final long paramLong, final int paramInt) {
        String longitude = null;
        String msgBody = null;
        String latitude = null;
        String accuracy = null;
        this.logger.debug("transferLocationFile() msgId = " + paramLong+ ",file:" + paramString3);

        // longitude is required. When it is missing or the JSON is invalid, the exception leaves
        // every field after the failure point null. The file is still saved and sent with those
        // nulls.
        try
        {
            JSONObject localJSONObject = JSONObjectInstrumentation.init(paramString2);
            longitude = localJSONObject.getString("longitude");
            if (TextUtils.isEmpty(longitude)) {
                LogApi.e("transferMassFile", "longitude is null");
            }
            // body and latitude default to "", and accuracy defaults to "0".
            msgBody = localJSONObject.optString("body", "");
            latitude = localJSONObject.optString("latitude", "");
            accuracy = localJSONObject.optString("accuracy", "0");
            LogApi.d("IM_FileTransferManager", "transferLocationFile longitude:" + longitude + ",latitude:" + latitude + ",accuracy:" + accuracy);
        }catch (JSONException localJSONException2) {
            LogApi.e("transferLocationFile", "longitude is null");
        }
        String globalTransId = SciShare.genGlobalTransferId();
        SciShare.saveRcsLocFile(msgBody, longitude, latitude, accuracy, paramString3, globalTransId);
        // The whole JSON string is the attached content. Because the type is "rcs.im", it is also
        // the stored message text.
        long recordId = transferFile(paramString1, paramString3, paramArrayOfLong, paramLong, "rcs.im", "[Location]", 0, paramString2, null, globalTransId, paramInt, null, 0);
        return recordId;
    }
    
    public static void setDefaultVideoImage(final String fileName) {
        // A path that does not exist is ignored, and the earlier value is kept.
        if (SysApi.FileUtils.isFileExist(fileName)) {
            FileTransferManager.cachedSenderUri = fileName;
        }
    }
    
}
