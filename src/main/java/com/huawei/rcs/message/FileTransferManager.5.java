package com.huawei.rcs.message;

import android.content.Context;
import android.text.TextUtils;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.utils.MessageUtil;
import com.huawei.rcs.utils.logger.Logger;
import com.huawei.sci.SciLog;
import com.huawei.sci.SciShare;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * File transfer manager<br>
 * <br>
 */
public class FileTransferManager implements FileTransferApi {
    private static boolean addAfterCompleted;
    private static final List<FileTransferListener> listeners;
    private static String cachedSenderUri;
    private static final String DEFAULT_FILE_STORED_LOCATION = SysApi.DEFAULT_FILE_STORED_LOCATION;
    private static long downloadBufferSize = 0L;
    private static ChatGroupCache groupSender = null;
    private static boolean ftSupportUndelivered = false;
    private Context context;
    private String asUriPath = "./IM/RCS/AS_URI";
    private Logger logger = Logger.getLogger("IM_FileTransferManager");
    private String savedValue = null;
    private boolean autoAccept = false;
    private boolean enabled = true;
    private HashMap<String, String> instanceIdByMsgId = new HashMap<>();

    static {
        // The listener list is static, so every instance notifies the same set.
        listeners = new ArrayList<FileTransferListener>();
        // Completed incoming transfers add a message row by default unless a handler clears its
        // local copy of this flag.
        addAfterCompleted = true;
    }

    @Override
    public void onFileTransferCompleted(final long recordId, long transferId) {

        processFileTransferCompleted(recordId, transferId);

    }

    /**
     * Marks the record completed (status 3) before dispatching to the per-type handlers, which run
     * on other threads, so they and any late onFileTransferFailed call see status 3;
     * onFileTransferFailed ignores entries already at 3.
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
                // Group and type-3 chats always leave the transfer-group cache here. Type-1 chats
                // leave it only when ftSupportUndelivered is false; otherwise only
                // onFileTransferFailed removes them, when the cache is not empty.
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
            // Only type-1 entries give their file size back to the download buffer count; the same
            // rule applies on failure.
            if (1 == entry.getType()) {
                removeDownloadBufferSize(entry.getFilesize());
            }

            // "rcs.im" entries carry location data and go to handleLocationTransferCompleted;
            // every other file type is passed to ananlysis with false here.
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
        // chatType 1 and 2 behave the same: type 1 updates the text message to status 4, other
        // types broadcast 16. chatType 3 always broadcasts 16.
        int chatType = MessageTable.getInstance().getFileTransferEntryByRecordId(recordId).getChatType();
        Message message = MessageTable.getInstance()
                .getFileMessageToTextMessageByRecordId(recordId);
        logger.debug("onFileTransferCompleted() type:" + (message instanceof TextMessage)
                + ", chattype = " + chatType + ", type = " + type);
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
        // Voice and plain-file completions each get a fresh thread. Image, video, vCard and
        // location each get a new single-thread executor, so completions of different records run
        // in no fixed order.
        new Thread() {
            @Override
            public void run() {
                String strGlobalMsgId = entry.getGlobalMsgId();
                long uid = MessageTable.getInstance().queryUIDByGlobalMsgId(strGlobalMsgId);
                int fileTransferType = entry.getTransferType();
                LogApi.i("IM_FileTransferManager", "onVoiceTransferCompleted fileTransferType : "
                        + fileTransferType + " globalMsgId : " + strGlobalMsgId + " uid : " + uid);

                // Starts from the global flag. A received voice message that already has a uid
                // keeps its existing row instead of getting a second one.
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
                // Message 2 carries the entry type and message 1 the thumbnail flag, both keyed by
                // record id. Voice always sends flag 0.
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
                // result is 1 when a compressed file already exists on disk. It is sent as the
                // flag of message 1 and, when 1, stops a new message row from being added.
                result = isSupIconMode ? 1 : 0;
                if (1 == entry.getType()
                        || 3 == entry.getType()) {
                    // 从分享文件中，读取出名片
                    VCardEntry vcardEntry = MessageUtil.readVCard(
                            entry.getFileName());

                    LogApi.d("IM_FileTransferManager", "onVCardTransferCompleted vCardEntry:" + vcardEntry
                            + ", chatType:" + entry.getChatType());

                    // An unreadable vCard ends the task before any status message is sent for this
                    // record.
                    if (null == vcardEntry) {
                        return;
                    }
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

                    // Group vCards only update the stored file content and message id; other chat
                    // types go through dealSingleFileTransferCompleted.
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
                // Only type-1 entries parse the location file. Other types skip straight to the
                // status messages, which still report flag 1.
                if (1 == entry.getType()) {
                    String[] address = new String[1];
                    String[] latitude = new String[1];
                    String[] longitude = new String[1];
                    String[] price = new String[1];

                    LogApi.d("IM_FileTransferManager", "onLocationTransferCompleted FileName:"
                            + entry.getFileName());
                    // readRcsLocFile fills the one-element arrays as out-parameters; index 0 holds
                    // each value.
                    SciShare.readRcsLocFile(address, longitude,
                            latitude, price, entry.getFileName());

                    LogApi.d("IM_FileTransferManager", "onLocationTransferCompleted longitude:" + longitude[0]);
                    String body = Conversation
                            .getTextLocationJson(address[0],
                                    longitude[0], latitude[0],
                                    price[0]);
                    LogApi.d("IM_FileTransferManager", "onLocationTransferCompleted body:" + body);

                    // A null body ends the task before the status messages are sent.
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
                        // Location rows are always added after completion, regardless of
                        // addAfterCompleted and uid.
                        dealSingleFileTransferCompleted(entry, true,
                                "[Location]", body);
                    }
                }

                // Unlike the other handlers, message 2 for a location carries 5 in its second
                // argument.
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

                // With multi-device support enabled, a type-1 transfer adds no message row here,
                // as the log line states.
                if ((1 == entry.getTransferType()
                        && ChatManager.Config.isEnabled(
                                "CFG_IS_SUPT_MULTI_DEV"))) {
                    LogApi.i("IM_FileTransferManager", "onFileTransferCompleted SDK support Multi-Dev, "
                            + "file transfer via http should not add a message");
                } else {
                    // Otherwise a row is added only when both global flags are set and no
                    // compressed file exists yet.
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
                // Message 1 is sent only when a row was added; message 2 is always sent.
                if (isNeedAddSmsDB == true) {
                    statusHandler.obtainMessage(1, 0, 0, Long.valueOf(recordId)).sendToTarget();
                }

            }
        }.start();

    }

    /**
     * Only chatType 1 is acted on; other chat types return without touching the database.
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
                // Notifications are held off while the new row is inserted and linked to the
                // transfer record, so listeners get one broadcastDbChanged after all three writes
                // instead of one per write.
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

                // remove() consumes the mapping, so an instance id is attached to at most one
                // inserted message.
                String instanceId = instanceIdByMsgId.remove(entry.getGlobalMsgId());
                if (!TextUtils.isEmpty(instanceId)) {
                    MessageTable.getInstance().saveInstanceIdByMsgId(msgId, instanceId);
                }

                MessagingApi.dbChangeNotifyEnabled = true;

                MessagingApi.broadcastDbChanged();
            } else {
                // When no new row is added, the existing message keeps its id and only its body is
                // rewritten. File content is updated only when fileUserInfo is non-empty.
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
                    // Without a stored compressed file, a thumbnail is taken from the video
                    // itself. If none is produced, an empty name is stored, and result stays 0 so
                    // a row may still be added.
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
                    // Entries of any type other than 1 always report flag 1 and never touch the
                    // message table here.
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
                        // Incoming images without a compressed file get one built now and saved on
                        // the record. isSupIconMode stays false, so a row may be added when
                        // addAfterCompleted is set.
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
                    // Sent images always report flag 1.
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

    @Override
    public void onHttpThumbDownloadOk(String globalMsgId, String thumbPath) {
        LogApi.i("IM_FileTransferManager", "onHttpThumbDownloadOk globalMsgId : " + globalMsgId
                + " thumbPath : " + thumbPath);
        // http图片缩略图下载完成
        MessageTable.updateThumbPath(globalMsgId, thumbPath);
    }

    @Override
    public void onFileTransferRejected(final long recordId, final long transferId,
            long stateCode) {
        MessageTable table = MessageTable.getInstance();
        FileTransferEntry entry = table.getFileTransferEntryByRecordId(recordId);

        // Falls back to lookup by transferId when the record id is unknown. From then on _id,
        // taken from the entry found, is used instead of the recordId argument.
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
        // The in-memory entry is set to 5 as well as the table, so listeners and later reads of
        // this object agree with the stored status.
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

        // Location entries are reported as text messages and other types as file messages, both
        // with status 64. Only file messages carry the state code.
        if (fileType.equals("rcs.im")) {

            Message baseMessage = MessageTable.getInstance().getFileMessageToTextMessageByRecordId(
                    _id);
            broadcastTextMessageStatusChange(baseMessage, 64);
        } else {

            FileMessage msg = MessageTable.getInstance().getFileMessageByRecordId(_id);
            msg.setStateCode(stateCode);
            broadcastFileMessageStatusChange(msg,
                    64);
        }

    }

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

        // A transfer already completed is left unchanged, so a late failure cannot overwrite
        // status 3.
        if (3 == entry.getStatus()) {
            logger.debug("onFileTransferFailed() already completed recordId = "
                            + recordId + " transferId = " + transferId);
        } else {
            logger.debug("onFileTransferFailed() getFileTransferEntryByTransferId ok");
            long _id = entry.getRecordId();
            boolean bRet = false;
            boolean bNeedCreate = false;
            // For group and type-3 chats, bNeedCreate is true when the thread is still in the
            // group cache. checkNeedSend decides for every chat type.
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
            // A type-2 entry that still has to be created or sent is reset to status 0 instead of
            // failing. No listener is called and nothing is broadcast in that case.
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
                // A 404 state code marks the file's validity as -2 and writes only the
                // file_validity column back.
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

                // The state code is set on the entry before broadcastFileTransferStatus reads it.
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
            // Cancellation passes true to ananlysis, where completion and failure pass false.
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
}
