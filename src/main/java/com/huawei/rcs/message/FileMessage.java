/*
 * Models a file-transfer message whose attributes are loaded lazily from the message table. The
 * constructors set size, duration, status, validity and preview fields to -1 or null. A getter
 * that still sees that marker, or an empty name or text, calls init(), which copies values from a
 * freshly queried FileMessage row, or writes zero defaults when no row exists. Setters clamp
 * non-positive sizes and durations to 0 and turn null strings into "". accept, reject, cancel and
 * reSend pick a call into Messaging or the transfer manager from the current status, chat type and
 * service kind. update() refreshes the base state and then calls init() again.
 */
package com.huawei.rcs.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.huawei.rcs.client.ClientApi;
import com.huawei.rcs.common.PeerInfo;
import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.system.SysApi;
import com.huawei.sci.SciLog;

public class FileMessage extends Message {
    /**
     * This value differs from the -1 not-loaded marker, so getFileValidity returns it without
     * calling init().
     */
    public static final long FILE_VALIDITY_OVERTIME = -2;
    public static final int STATE_CODE_SERVER_DISK_FULL = 27;
    /**
     * This equals the -1 marker that getDuration tests, so a new message loads its duration on the
     * first read.
     */
    public static final int FILE_MESSAGE_DURATION_DEFAULT = -1;
    public static final String FILE_MESSAGE_DURATION = "fileDuration";

    /**
     * fileTotalSize, fileCurSize, duration, fileStatus and fileValidity start at -1, and
     * previewFile starts at null; their getters query the database while they still hold that
     * marker.
     */
    private long fileTotalSize;
    private long fileCurSize;
    protected String fileName;
    private String previewFile;
    private int duration;
    private int fileStatus;
    private int readState;
    private int extraStatus;
    private String fileId;
    private long stateCode;
    private long fileValidity; // 文件存在的时间
    private String text;

    protected FileMessage(long keyId, boolean isSender, PeerInfo peer,
            String keyString, String mapKey, int serviceKind, int status) {
        super(keyId, isSender, peer, keyString, mapKey, serviceKind, status);
        fileTotalSize = -1;
        fileCurSize = -1;
        fileName = null;
        previewFile = null;
        duration = FILE_MESSAGE_DURATION_DEFAULT;
        fileStatus = -1;
        readState = -1; // 0 : 未读 1: 已读
        extraStatus = -1;
        fileId = null;
        stateCode = 0;
        fileValidity = -1;
        text = null;
    }

    /**
     * Sets the same defaults as the constructor above, plus fileId; init() never writes fileId, so
     * getFileId returns exactly this value.
     */
    protected FileMessage(long keyId, boolean isSender, PeerInfo peer,
            String keyString, String mapKey, int serviceKind, int status,
            String fileId) {
        super(keyId, isSender, peer, keyString, mapKey, serviceKind, status);
        fileTotalSize = -1;
        fileCurSize = -1;
        fileName = null;
        previewFile = null;
        duration = FILE_MESSAGE_DURATION_DEFAULT;
        fileStatus = -1;
        readState = -1; // 0 : 未读 1: 已读
        extraStatus = -1;
        this.fileId = fileId;
        stateCode = 0;
        fileValidity = -1;
        text = null;
    }

    /**
     * 延迟初始化，从数据库查询文件消息的各项属性
     */
    protected FileMessage init() {
        // Copies fields from a second instance for the same key id and chat type; it reads that
        // object's fields directly, so its own lazy getters and their init() calls are not
        // triggered. The returned object may be null and is passed back to the caller.
        FileMessage fileMessage = MessageTable.getInstance().getFileMessageByMessageId(getKeyId(), getChatType());
        LogApi.d(TAG, "init() keyid:" + getKeyId() + ", fileMessage:" + fileMessage);
        if (fileMessage != null) {
            LogApi.d(TAG, "init() fileMessage.getStatus:" + fileMessage.getStatus());
            setFileCurSize(fileMessage.fileCurSize);
            setFileTotalSize(fileMessage.fileTotalSize);
            setFileName(fileMessage.fileName);
            setFileValidity(fileMessage.fileValidity);
            // Goes through setFileStatus, so the base message status and fileStatus both take the
            // stored value.
            setFileStatus(fileMessage.getStatus());
            setServiceKind(fileMessage.serviceKind);// 更新serviceKind
            setPreViewfile(fileMessage.previewFile);
            setText(fileMessage.text);
            // Duration is copied only for message types 6, 7 and 4; for any other type it keeps
            // its current value.
            if (messageType == 6
                    || messageType == 7
                    || messageType == 4) {
                setDuration(fileMessage.duration);
            }
        } else {
            // With no stored row, the sizes and validity become 0, so their getters stop
            // reloading, but the name becomes "", which getFileName still treats as empty and
            // queries again.
            setFileCurSize(0);
            setFileTotalSize(0);
            setFileValidity(0);
            setFileName(null);
            // The preview is reset to "" only for types 5 and 7; for other types a null
            // previewFile stays null.
            if (messageType == 5
                    || messageType == 7) {
                setPreViewfile(null);
            }
            if (messageType == 6
                    || messageType == 7
                    || messageType == 4) {
                setDuration(0);
            }
        }
        return fileMessage;
    }

    /*
     * serviceKind为0时从数据库重新加载
     */
    @Override
    public int getServiceKind() {
        // A service kind of 0 triggers a reload; init() overwrites it only when a row is found.
        if (serviceKind == 0) {
            init();
        }
        return serviceKind;
    }

    @Override
    protected void setServiceKind(int serviceKind) {
        super.setServiceKind(serviceKind);

    }

    protected void setFileName(String fileName) {
        // Null is stored as "", so callers of the field never see null after this setter.
        this.fileName = fileName == null ? "" : fileName;

    }

    public String getFileName() {
        // Runs a query on every call while the name is null or empty, not only on the first call.
        if (TextUtils.isEmpty(fileName)) {
            init();
        }
        return fileName;
    }

    protected void setText(String text) {
        this.text = text;
    }

    public String getText() {
        // Like getFileName, this queries again each time the text is null or empty.
        if (TextUtils.isEmpty(text)) {
            init();
        }
        return text;
    }

    public String getFileTransId() {
        // Nothing is cached here; every call asks the message table using the key id and chat
        // type.
        return MessageTable.getFileTransferIddMessageId(keyId, chatType);
    }

    @Override
    public int getStatus() {
        // Senders report the base message status; receivers report fileStatus, loading it first if
        // it is still -1.
        if (isSender) {
            return super.getStatus();
        } else {
            if (fileStatus == -1) {
                init();
            }
            return fileStatus;
        }
    }

    /**
     * 保存状态时消息状态和fileStatus都要修改
     */
    protected void setFileStatus(int status) {
        super.setStatus(status);
        fileStatus = status;
    }

    protected void setFileTotalSize(long fileTotalSize) {
        // For example, -5 or 0 becomes 0, so after init() the -1 marker cannot come back through
        // this setter.
        this.fileTotalSize = fileTotalSize <= 0 ? 0 : fileTotalSize;
    }

    public long getFileTotalSize() {
        if (fileTotalSize == -1) {
            init();
        }
        return fileTotalSize;
    }

    protected void setFileCurSize(long fileCurSize) {
        this.fileCurSize = fileCurSize <= 0 ? 0 : fileCurSize;
    }

    public long getFileCurSize() {
        if (fileCurSize == -1) {
            init();
        }
        return fileCurSize;
    }

    protected void setFileValidity(long fileValidity) {
        // Unlike the sizes, validity is stored without clamping, so a stored -1 keeps
        // getFileValidity calling init() on each call.
        this.fileValidity = fileValidity;
    }

    public long getFileValidity() {
        if (fileValidity == -1) {
            init();
        }
        return fileValidity;
    }

    public void accept() {
        // Returns at once; the refresh and the accept call run later on the thread behind
        // ClientApi.mSAHandler.
        ClientApi.mSAHandler.post(new Runnable() {

            @Override
            public void run() {
                // Refreshes from the database first, so the status check below uses the stored
                // state and not a cached one.
                update();
                SciLog.logApi(TAG, "accept keyId : " + getKeyId() + " chatType : " + chatType + " status : " + getStatus());
                SciLog.logQoePrint("FileTransfer_downloadAccept");
                // The accept request is sent only when the refreshed status is neither 32 nor 4.
                if (getStatus() != 32 && getStatus() != 4) {
                    Messaging.getInstance().acceptFileTransfer(keyId, chatType);
                }
            }
        });
    }

    public void reject() {
        FileTransferManager mTransferManager = transferService.getFileTransferManager();

        // The record id is looked up by global message id with a type argument of 1; -1 means no
        // record, and the fallback branch is used.
        long recordId = MessageTable.queryFileRecordIdByGlobalMsgId(getGlobalMsgId(), 1);
        SciLog.logApi(TAG, "reject keyId :" + getKeyId() + " chatType : " + chatType + " recordId : " + recordId);
        if (-1 != recordId) {
            // When a record exists, the session is rejected through the transfer manager and the
            // stored transfer status for that global id is set to 5.
            mTransferManager.rejectFileTransferSession(recordId, getType());
            MessageTable.getInstance().updateFileTransferStatusBymsgId(getGlobalMsgId(), 5);
        } else {
            SciLog.logApi(TAG, "else reject() " + "messageId:" + getKeyId() + ",chatType:" + chatType);
            Messaging.getInstance().rejectFileTransfer(keyId, chatType);// 直接调用底层接口
        }
    }

    public void cancel() {
        update();// 重读一次数据库
        SciLog.logApi(TAG, "cancel keyId:" + getKeyId() + " chatType : " + chatType + " status : " + getStatus());
        // The session is cancelled only when the refreshed status is 32; any other status makes
        // cancel a no-op after the refresh.
        if (getStatus() == 32) {
            Messaging.getInstance().cancelFileTransferSession(keyId, chatType);
        }

    }

    @Override
    public void reSend(Context context) {
        SciLog.logApi(TAG, "reSend keyId : " + getKeyId() + " chatType : " + chatType);
        // A status of 32 ends reSend before any lookup or transfer call.
        if (getStatus() == 32) {
            SciLog.logApi(TAG, "reSend now is progressing, so return.");
            return;
        }
        long messageId = getMsgId();
        getGlobalMsgId();
        Messaging instance = Messaging.getInstance();
        // A non-positive message id or a missing Messaging instance ends the method without
        // sending.
        if (messageId <= 0 || null == instance) {
            return;
        }
        // Chat type 1 sends to the peer number, 2 to a group name found through the thread id, and
        // 3 to the thread's member numbers; any other value sends nothing.
        switch (getChatType()) {
        case 1:
            // Service kinds 6 and 7 use retransferLocationFile; every other kind goes through
            // transferFile with the same arguments.
            if (getServiceKind() == 6
                    || getServiceKind() == 7) {
                instance.retransferLocationFile(getPeer().getNumber(),
                        getFileName(), messageId, getPreviewfile(),
                        getServiceKind(), getDuration());
            } else {
                instance.transferFile(getPeer().getNumber(), getFileName(),
                        messageId, getPreviewfile(), getServiceKind(),
                        getDuration());
            }
            break;
        case 2:
            long groupId = GroupMessageTable.getGroupThreadIdByMsgId(context, messageId);
            String groupName = GroupChatTable.getChatGroupNameByThreadId(context, groupId);
            // Group and mass sends pass the file record id found for this message id, not the
            // message id itself.
            long recordId = MessageTable.queryFileRecordIdByMsgId(Long.toString(messageId),
                    2);
            // When no group name is found for the thread, nothing is sent.
            if (groupName != null) {
                if (getServiceKind() == 6) {
                    instance.retransferGroupLocationFile(groupName, getFileName(),
                            recordId, getPreviewfile(), getDuration());
                } else {
                    instance.transferGroupFile(groupName, getFileName(),
                            recordId, getPreviewfile(), getDuration());
                }
            }
            break;
        case 3:
            long threadId = GroupMessageTable.getGroupThreadIdByMsgId(context, messageId);
            String[] numbers = GroupMessageTable.getGroupMemberNumbers(threadId);
            long mRecordId = MessageTable.queryFileRecordIdByMsgId(Long.toString(messageId),
                    3);
            instance.transferMassFile(threadId, numbers, getFileName(),
                    mRecordId, getPreviewfile(), getDuration());
            break;
        }

    }

    public boolean isRead() {
        if (isSender) {
            return true;
        }
        // The read state is queried only for chat type 1: a stored 0 gives 0, so isRead returns
        // false, and any other value gives 1. For other chat types it stays -1 until setIsRead is
        // called, and isRead returns false.
        if (readState == -1) {
            if (getChatType() == 1) {
                readState = MessageTable.getReadStatusByMsgId(getKeyId()) == 0 ? 0
                        : 1;
            }
        }
        return readState == 1;
    }

    /**
     * 标记消息已读，并设置已读状态
     */
    @Override
    public void read() {
        SciLog.logApi(TAG, "read keyId:" + getKeyId() + " chatType : " + chatType + " status : " + getStatus());
        SciLog.logQoePrint("FileTransfer_displayed");
        super.read();
        // Setting the local flag after super.read() means later isRead calls return true without a
        // database query.
        setIsRead(true);
    }

    /**
     * 只设置已读状态 ，不发送display
     */
    protected void setIsRead(boolean isRead) {
        this.readState = isRead ? 1 : 0;
    }

    public int getDuration() {
        if (duration == -1) {
            init();
        }
        return duration;
    }

    protected void setDuration(int duration) {
        // Non-positive durations are stored as 0, so the -1 marker in getDuration is cleared once
        // any value is set.
        this.duration = duration <= 0 ? 0 : duration;
    }

    protected void setStateCode(long stateCode) {
        this.stateCode = stateCode;
    }

    public long getStateCode() {
        return stateCode;
    }

    public String getPreviewfile() {
        // The preview is reloaded only while the field is null; setPreViewfile stores "" for null,
        // which stops further reloads.
        if (previewFile == null) {
            init();
        }
        return previewFile;
    }


    public String getFileId() {
        return fileId;
    }

    /**
     * 同步加载预览图片，预览文件不存在时图片消息使用原文件
     */
    public Bitmap getPreviewImage() {
        Bitmap retV = null;
        String path = getPreviewfile();
        boolean isFileExist = SysApi.FileUtils.isFileExist(path);
        // Only type 5 falls back to the original file path when the preview path does not exist.
        if (!isFileExist && getType() == 5) {
            path = getFileName();
            isFileExist = SysApi.FileUtils.isFileExist(path);
        }
        // The bitmap is decoded only from an existing file; otherwise null is returned.
        if (true == isFileExist) {
            retV = SysApi.BitmapUtils.createBitMap(MessagingApi.context, path);
        }
        return retV;
    }

    protected void setPreViewfile(String previewFile) {
        this.previewFile = previewFile == null ? "" : previewFile;
    }

    @Override
    public void update() {
        SciLog.logApi(TAG, "update keyId:" + getKeyId() + " chatType : " + chatType + " status : " + getStatus());
        // The base state is refreshed before init(), so the type and key used by init() are
        // current.
        super.update();
        init();
    }

    @Override
    public boolean equals(Object o) {
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    /**
     * 更改预览图片
     *
     * @param filePath : 图片文件路径
     * @return 0 : success 1 : fail
     */
    public int replacePreviewFile(String filePath) {
        SciLog.logApi(TAG, "replacePreviewFile keyId : " + getKeyId() + " chatType : " + getChatType() + " filePath : " + filePath);
        if (TextUtils.isEmpty(filePath)) {
            LogApi.e(TAG, "replacePreviewFile filePath is empty");
            return 1;
        }
        // The in-memory path changes before the database write, and it stays changed even when the
        // write returns a negative result and 1 is returned.
        previewFile = filePath;
        long ret = MessageTable.getInstance().updateThumbPathByMsgId(getKeyId(), filePath, getChatType());
        return ret < 0 ? 1 : 0;

    }

}
