/*
 * Represents a text message that carries an extended file transfer identified by fileId, with a
 * path, name, size and a status taken from the FILE_TYPE_* codes. accept, reject and cancel
 * forward the peer URI and fileId to Messaging and return 0 or 1. Static helpers split a body of
 * the form "<path> size:<n>" into path and size, derive the name from the path, and start a send
 * after resolving the message id from fileId. setFileTimerTask arms a one-shot check for
 * request-state files; if the stored status is still a request after 20 seconds, the file is
 * marked invalid and a local broadcast is sent through the context given to setContext.
 */
package com.huawei.rcs.message;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.huawei.rcs.common.PeerInfo;
import com.huawei.rcs.log.LogApi;

import java.util.Timer;
import java.util.TimerTask;

public class FileMessageExt extends TextMessage {
    /** 文件类型：请求 */
    public static final int FILE_TYPE_REQUEST = 0;

    /** 文件类型：接受 */
    public static final int FILE_TYPE_ACCEPT = 1;

    /** 文件类型：拒绝 */
    public static final int FILE_TYPE_REJECT = 2;

    /** 文件类型：取消 */
    public static final int FILE_TYPE_CANCEL = 3;

    /** 文件类型：发送成功 */
    public static final int FILE_TYPE_SEND_OK = 4;

    /** 文件类型：发送失败 */
    public static final int FILE_TYPE_SEND_FAILED = 5;

    /** 文件类型：接收成功 */
    public static final int FILE_TYPE_RECV_OK = 6;

    /** 文件类型：接收失败 */
    public static final int FILE_TYPE_RECV_FAILED = 7;

    /** 文件类型：非法文件 */
    public static final int FILE_TYPE_INVALID = 8;

    // 文件ID
    private String fileId;

    // 文件路径
    private String filePath;

    // 文件名称
    private String fileName;

    // 文件大小
    private long fileSize;

    /** 文件状态：{@link #FILE_TYPE_ACCEPT}，{@link #FILE_TYPE_REJECT} etc. */
    private int fileStatus;

    /**
     * A new Timer is created by each scheduling call in setFileTimerTask, and its task cancels it
     * after the single check.
     */
    private Timer fileTimer;

    /**
     * This is shared by all instances; setContext must be called before a broadcast is sent,
     * because broadcastFileDisabled builds the LocalBroadcastManager from it.
     */
    private static Context appContext;

    /** 文件失效 */
    public static final String EVENT_FILE_DISABLED = "EVENT_FILE_DISABLED";

    /** 文件ID */
    public static final String PARAM_FILE_ID = "PARAM_FILE_ID";

    /** 是否发件人 */
    public static final String PARAM_IS_SENDER = "PARAM_IS_SENDER";

    protected static final String logTag = "IM_" + FileMessageExt.class.getSimpleName();

    /**
     * The name is derived from the path at construction, so setFilePath alone does not update
     * fileName.
     */
    protected FileMessageExt(long keyId, boolean isSender, PeerInfo peer,
            String keyString, String mapKey, int serviceKind, int status,
            String filePath, long fileSize, String fileId, int fileStatus) {
        super(keyId, isSender, peer, keyString, mapKey, serviceKind, status);

        this.filePath = filePath;
        this.fileSize = fileSize;
        this.fileId = fileId;
        this.fileStatus = fileStatus;
        this.fileName = getFileNameFromFilePath(filePath);
    }

    /**
     * The file fields keep Java defaults: null strings, size 0 and fileStatus 0, which equals
     * FILE_TYPE_REQUEST.
     */
    protected FileMessageExt(long keyId, boolean isSender, PeerInfo peer,
            String keyString, String mapKey, int serviceKind, int status) {
        super(keyId, isSender, peer, keyString, mapKey, serviceKind, status);
    }

    protected FileMessageExt(Message message, String filePath, long fileSize,
            String fileId, int fileStatus) {
        // Only the key id, sender flag and peer come from the given message; keyString and mapKey
        // are null, and service kind 25 and status 1 are fixed.
        super(message.getKeyId(), message.isSender(), message.getPeer(), null,
                null, 25, 1);

        this.filePath = filePath;
        this.fileSize = fileSize;
        this.fileId = fileId;
        this.fileStatus = fileStatus;
        this.fileName = getFileNameFromFilePath(filePath);
    }

    /**
     * 设置ApplicationContext对象
     *
     * @param context
     *            : ApplicationContext对象
     */
    protected static void setContext(Context context) {
        appContext = context;
    }

    /**
     * 接收文件
     *
     * @return 0 : success 1 : fail
     */
    public int accept() {
        // 判断接收/发送标志位
        if (isSender())
        {
            // Only the receiving side may accept; a sender gets 1 and no request is sent.
            LogApi.e(logTag, "sender is not permit to accept");
            return 1;
        }

        // 条件校验，Messaging实例存在
        Messaging instance = Messaging.getInstance();
        if (instance == null)
        {
            return 1;
        }

        // A return of 0 means the request was handed to Messaging, not that the transfer has
        // finished.
        instance.acceptFileExt(peer.getUri(), null, fileId, null);

        return 0;
    }

    /**
     * 拒绝收文件
     *
     * @return 0 : success 1 : fail
     */
    public int reject() {
        // 判断接收/发送标志位
        if (isSender())
        {
            // As in accept, a sender is refused with 1 before Messaging is consulted.
            LogApi.e(logTag, "sender is not permit to reject");
            return 1;
        }

        // 条件校验，Messaging实例存在
        Messaging instance = Messaging.getInstance();
        if (instance == null)
        {
            return 1;
        }

        instance.rejectFileExt(peer.getUri(), fileId, null);

        return 0;
    }

    /**
     * 取消发送文件
     *
     * @return 0 : success 1 : fail
     */
    public int cancel() {
        // 条件校验，Messaging实例存在
        Messaging instance = Messaging.getInstance();
        if (instance == null)
        {
            return 1;
        }

        // Both sides may cancel: the extended-file cancel is sent first, then the session tied to
        // the message id for this fileId is cancelled.
        instance.cancelFileExt(peer.getUri(), fileId, null);

        long msgId = MessageTable.queryMsgIdByFileId(fileId);

        LogApi.i(logTag, "cancel msgId : " + msgId + " fileId : " + fileId);
        // An exception from the session cancel is only logged, and the method still returns 0
        // because cancelFileExt was already sent.
        try
        {
            instance.cancelFileTransferSession(msgId);
        }
        catch (Exception e)
        {
            LogApi.i(logTag,
                    "cancel cancelFileTransferSession exception msgId : "
                            + msgId);
        }
        return 0;
    }

    /**
     * 获取文件ID
     *
     */
    public String getFileId() {
        return fileId;
    }

    /**
     * 设置文件ID
     *
     */
    protected void setFileId(String fileId) {
        this.fileId = fileId;
    }

    /**
     * 获取文件路径
     *
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * 设置文件路径
     *
     */
    protected void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * 获取文件名称
     *
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * 设置文件名称
     *
     */
    protected void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * 获取文件大小
     *
     */
    public long getFileSize() {
        return fileSize;
    }

    /**
     * 设置文件大小
     *
     */
    protected void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * 获取文件状态
     *
     */
    public int getFileStatus() {
        return fileStatus;
    }

    /**
     * 设置文件状态
     *
     */
    protected void setFileStatus(int fileStatus) {
        this.fileStatus = fileStatus;
    }

    /**
     * 根据文件路径，获取文件名
     *
     */
    protected static String getFileNameFromFilePath(String filePath) {
        // For example, "/sdcard/a/b.jpg" gives "b.jpg", "dir/" gives "", a path with no slash is
        // returned whole, and null or "" is returned unchanged.
        String fileName = filePath;

        if (!TextUtils.isEmpty(filePath))
        {
            int position = filePath.lastIndexOf("/");

            if (position == -1)
            {
                LogApi.e(logTag, "getFileNameFromFilePath fileName not found");
            }
            else
            {
                fileName = filePath.substring(position + 1);
            }
        }

        return fileName;
    }

    /**
     * 发送文件
     *
     */
    protected static int sendFileExt(String number, String filePath,
            String fileId) {
        // Returns 1 unless all three checks pass: Messaging exists, checkShareFileError returns
        // false for the path, and the fileId maps to a non-negative message id.
        int retState = 1;

        Messaging instance = Messaging.getInstance();
        if (instance == null)
        {
            LogApi.e(logTag, "sendFileExt instance is empty");
        }
        else
        {
            // A true result from checkShareFileError stops the send here.
            if (MessagingApi.checkShareFileError(filePath, false))
            {
                LogApi.e(logTag, "sendFileExt filePath is error");
            }
            else
            {
                // 根据fileId，获取msgId
                long msgId = MessageTable.queryMsgIdByFileId(fileId);

                // A negative message id means no stored message matches the fileId, so no transfer
                // is started.
                if (msgId < 0)
                {
                    LogApi.e(logTag, "sendFileExt msgId is error");
                }
                else
                {
                    instance.transferFileExt(number, filePath, msgId, fileId);

                    retState = 0;
                }
            }
        }

        return retState;
    }

    /**
     * 从消息体中获取文件路径
     *
     */
    protected static String getFilePathFromBody(String body) {
        String filePath = null;

        if (TextUtils.isEmpty(body))
        {
            LogApi.e(logTag, "getFilePathFromBody body is empty");
        }
        else
        {
            // The first " size:" marks the end of the path; for "/x/y.png size:2048" it is found
            // at 8, and the path is "/x/y.png".
            int position = body
                    .indexOf(" size:");

            if (-1 == position)
            {
                LogApi.e(logTag, "getFilePathFromBody body is error");
            }
            else
            {
                // A body that starts with " size:" leaves an empty path, and null is returned.
                String fileName = body.substring(0, position);

                if (TextUtils.isEmpty(fileName))
                {
                    LogApi.e(logTag, "getFilePathFromBody filePath is empty");
                }
                else
                {
                    filePath = fileName;
                }
            }
        }

        return filePath;
    }

    /**
     * 从消息体中获取文件大小
     *
     */
    protected static long getFileSizeFromBody(String body) {
        // -1 is returned for every failure: an empty body, a missing marker, an empty path part,
        // or a size that does not parse.
        long fileSize = -1;

        if (TextUtils.isEmpty(body))
        {
            LogApi.e(logTag, "getFileSizeFromBody body is empty");
        }
        else
        {
            int position = body
                    .indexOf(" size:");

            if (-1 == position)
            {
                LogApi.e(logTag, "getFileSizeFromBody body is error");
            }
            else
            {
                String fileName = body.substring(0, position);

                if (TextUtils.isEmpty(fileName))
                {
                    LogApi.e(logTag, "getFileSizeFromBody fileName is empty");
                }
                else
                {
                    // Adding 6 skips the six characters of " size:"; for "/x/y.png size:2048" this
                    // gives substring(14), which is "2048", parsed as 2048.
                    String strFileSize = body
                            .substring(position + 6);

                    if (TextUtils.isEmpty(strFileSize))
                    {
                        LogApi.e(logTag, "getFileSizeFromBody strFileSize is empty");
                    }
                    else
                    {
                        try
                        {
                            // Long.parseLong accepts no surrounding spaces, so "2048 " fails and
                            // the size stays -1.
                            fileSize = Long.parseLong(strFileSize);
                        }
                        catch (NumberFormatException e)
                        {
                            LogApi.e(logTag, "getFileSizeFromBody parseLong");
                        }
                    }
                }
            }
        }

        return fileSize;
    }

    /**
     * 广播：文件失效
     *
     */
    private void broadcastFileDisabled(String fileId, boolean isSender) {
        LogApi.d(logTag, "broadcastFileDisabled fileId : " + fileId
                + " isSender : " + isSender);

        Intent intent = new Intent(EVENT_FILE_DISABLED);
        intent.putExtra(PARAM_FILE_ID, fileId);
        intent.putExtra(PARAM_IS_SENDER, isSender);

        // The event reaches only receivers registered with LocalBroadcastManager in this app
        // process.
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
    }

    /**
     * 设置文件定时任务
     *
     */
    protected void setFileTimerTask() {
        // Only status 0 (FILE_TYPE_REQUEST) arms the timer; any other status is logged and nothing
        // is scheduled.
        if (fileStatus != 0)
        {
            // 判断状态，不是请求状态
            LogApi.i(logTag, "setFileTimerTask fileId : " + fileId
                    + " fileStatus : " + fileStatus);
        }
        else
        {
            LogApi.i(logTag, "setFileTimerTask fileId : " + fileId
                    + " isSender : " + isSender);

            // The task runs once on the Timer's own thread, 20 * 1000 = 20000 milliseconds after
            // scheduling.
            fileTimer = new Timer();

            // 设置延迟20秒
            fileTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // The stored status is read instead of the in-memory field, so an accept,
                    // reject or cancel recorded during the delay is seen.
                    int fileStatusDB = MessageTable.getInstance()
                            .queryFileStatusByFileId(fileId);

                    // Any status other than request means the transfer has moved on, so the timer
                    // is simply closed.
                    if (fileStatusDB != 0)
                    {
                        // 状态不是请求状态，跳过，关闭Timer
                        LogApi.i(logTag, "setFileTimerTask fileId : "
                                + fileId + " fileStatusDB : " + fileStatusDB);
                        fileTimer.cancel();
                    }
                    else
                    {
                        // 判断状态，文件请求状态，修改状态，and 广播状态，close
                        // Task
                        LogApi.i(logTag,
                                "setFileTimerTask broadcastFileDisabled fileId : "
                                        + fileId + " fileStatusDB : "
                                        + fileStatusDB + " isSender : "
                                        + isSender);

                        // The row is marked FILE_TYPE_INVALID before the broadcast, so listeners
                        // that query the table find the new status.
                        MessageTable.getInstance().saveFileStatusByFileId(
                                fileId, FILE_TYPE_INVALID);

                        // 广播：文件失效
                        broadcastFileDisabled(fileId, isSender);

                        // Cancelling after the single run ends the Timer's thread.
                        fileTimer.cancel();
                    }
                }
            }, 20 * 1000);
        }
    }
}
