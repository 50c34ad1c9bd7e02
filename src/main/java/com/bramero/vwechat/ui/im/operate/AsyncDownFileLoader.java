/*
 * Downloads a chat message's image, voice or video attachment on a background thread and records
 * the outcome in the entity's reserve1 field as "sending", "200" or "download fail". loadFile
 * starts a thread that runs downloadFile. downloadFile builds the URL from the entity, takes the
 * file name from the URL's last path segment, chooses a directory by type and stores the local
 * reference in audioInfo. It then either accepts an existing file or streams the body and checks
 * its length. After each status change it saves the entity through MessageManager and signals the
 * handler, which broadcasts a refresh.
 */
package com.bramero.vwechat.ui.im.operate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.util.URLConnect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("HandlerLeak")
public class AsyncDownFileLoader {

    /**
     * Keeps the context for broadcasts and takes the shared MessageManager instance, which
     * updateEntity uses to persist each status change.
     */
    public AsyncDownFileLoader(Context context) {
        this.context = context;
        this.messageManager = MessageManager.getInstance(context);
    }

    private final String tag = "AsyncDownFileLoader";
    Context context;
    Object messageManager;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the loader; the
     * message content is ignored, and every signal becomes a "DETAIL_REFRESH_BROADCAST" with type
     * 2.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent("DETAIL_REFRESH_BROADCAST");
            intent.putExtra("type", 2);
            context.sendBroadcast(intent);
        }
    };

    /**
     * Each call starts its own thread, so concurrent downloads run in no particular order; flag is
     * not read.
     */
    public void loadFile(final ChatEntity entity, final int type, int flag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadFile(entity, type);
            }
        }).start();
    }

    void downloadFile(ChatEntity entity, int type) {
        // The "sending" status is saved and broadcast before any network work, so listeners can
        // show that the download is in progress.
        entity.setReserve1("sending");
        updateEntity(entity);
        handler.sendEmptyMessage(0);

        String url;
        if (type == 1 || type == 3) {
            // For images and video, showImage holds '#'-separated parts, and only the first is
            // used as the remote path: "a/b.jpg#x" gives "a/b.jpg".
            String s = entity.getShowImage().split("#")[0];
            url = URLConnect.createNewFileUrl(s);
        } else {
            url = URLConnect.createNewFileUrl(entity.getContent());
        }
        String fileName = "";

        if (url != null && url.length() != 0) {
            fileName = url.substring(url.lastIndexOf("/") + 1);
        }
        if ("".equals(fileName)) {
            return;
        }
        String path = "";
        switch (type) {
            // 图片存储路径
            case 1:
                path = Constant.filePath() + ".Camera" + "/" + "temp" + "/";
                // Images and video store the full local path, while voice (type 2) stores only the
                // file name, so voice readers must resolve it against the .voice directory.
                entity.setAudioInfo(path + fileName);
                break;
            // 语音存储路径
            case 2:
                path = Constant.filePath() + ".voice" + "/";
                entity.setAudioInfo(fileName);
                break;
            // 视频存储路径
            case 3:
                path = Constant.filePath() + ".Video" + "/" + "temp" + "/";
                entity.setAudioInfo(path + fileName);
                break;
            default:
                entity.setAudioInfo("");
                break;
        }
        File file = new File(path, fileName);
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        // A file that already exists counts as downloaded, whatever its size.
        if (!file.exists() && !file.isDirectory()) {
            FileOutputStream fos = null;
            InputStream is = null;
            HttpURLConnection huc = null;
            try {
                // The output file is created before the connection opens, so a failed connection
                // leaves an empty file, which the catch block deletes.
                fos = new FileOutputStream(file);
                URL httpUrl = new URL(url);
                huc = (HttpURLConnection) httpUrl.openConnection();
                huc.setConnectTimeout(60000);
                is = huc.getInputStream();
                int total = huc.getContentLength();
                // 读数据
                byte[] buffer = new byte[1024];
                int len;

                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                // fos is unbuffered, so file.length() already counts every written byte. A missing
                // Content-Length (-1) cannot be compared, so such downloads are accepted once the
                // stream ends.
                if (total < 0 || file.length() == total) {
                    entity.setReserve1("200");
                    updateEntity(entity);
                    handler.sendEmptyMessage(0);
                } else {
                    // A short body is deleted so that the next call downloads again instead of
                    // accepting a partial file.
                    if (file.exists()) {
                        file.delete();
                    }
                    entity.setReserve1("download fail");
                    updateEntity(entity);
                    handler.sendEmptyMessage(0);
                }

            } catch (Exception e) {
                // Any exception, such as a bad URL, an I/O error or a non-HTTP connection failing
                // the cast, deletes the partial file and marks the entity failed.
                e.printStackTrace();
                Log.e(tag, e + "下载及保存时出现异常！");
                if (file.exists()) {
                    file.delete();
                }
                entity.setReserve1("download fail");
                updateEntity(entity);
                handler.sendEmptyMessage(0);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (huc != null) {
                    huc.disconnect();
                }
            }
        } else {
            Log.e(tag, "文件已存在！");
            entity.setReserve1("200");
            updateEntity(entity);
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Hands the entity, with its new reserve1 and audioInfo, to MessageManager.updateMsg.
     */
    void updateEntity(ChatEntity entity) {
        // messageManager is typed Object and set to the MessageManager in the constructor, so
        // every status change is persisted.
        if (messageManager instanceof MessageManager) {
            ((MessageManager) messageManager).updateMsg(entity);
        }
    }

}
