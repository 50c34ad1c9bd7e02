/*
 * Downloads one chat attachment into directories set by the caller and records the result in the
 * entity's reserve1 field. The remote reference comes from showImage for images and video, from
 * audioInfo for type 8, and from content otherwise. context, the three path fields, messageManager
 * and handler are all assigned outside the code shown. handler must be non-null before
 * downloadFile runs, because every outcome sends message 0. Unlike AsyncDownFileLoader, it sets no
 * "sending" status before it starts.
 */
package com.bramero.vwechat.ui.im.operate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.bramero.vwechat.netty.util.LogFileUtil;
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
public class AsyncDownFileLoaderAll {
    Context context;
    /**
     * audioInfo is built by joining path + fileName as strings, while the file itself is created
     * with new File(path, fileName). A directory without a trailing separator therefore records a
     * joined name like "dira.jpg" for a file that sits inside "dir".
     */
    public String videoPath;
    public String voicePath;
    public String cameraPath;
    /**
     * Typed Object; updateEntity persists only when this holds a MessageManager, so if it is
     * unset, status changes are not saved.
     */
    Object messageManager;
    Handler handler;

    void downloadFile(ChatEntity entity, int type) {
        String url;
        if (type == 1 || type == 3) {
            String s = entity.getShowImage().split("#")[0];
            url = URLConnect.createNewFileUrl(s);
        } else {
            if (type == 8) {
                // Type 8 reads its remote reference from audioInfo, which the switch below
                // overwrites with the local path.
                url = URLConnect.createNewFileUrl(entity.getAudioInfo());
            } else {
                url = URLConnect.createNewFileUrl(entity.getContent());
            }
        }
        String fileName = "";
        if (url != null && url.length() != 0) {
            fileName = url.substring(url.lastIndexOf("/") + 1);
        }
        if ("".equals(fileName)) {
            // An empty file name returns without a status change or a handler message.
            return;
        }
        String path = "";
        switch (type) {
            // 图片存储路径
            case 1:
                path = cameraPath;
                entity.setAudioInfo(path + fileName);
                break;
            // 语音存储路径
            case 2:
                path = voicePath;
                entity.setAudioInfo(fileName);
                break;
            // 视频存储路径
            case 3:
                path = videoPath;
                entity.setAudioInfo(path + fileName);
                break;
            // Type 8 files are stored in the camera directory and keep their full path, as images
            // do.
            case 8:
                path = cameraPath;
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
        // An existing file is accepted as complete without checking its length.
        if (!file.exists() && !file.isDirectory()) {
            FileOutputStream fos = null;
            InputStream is = null;
            HttpURLConnection huc = null;
            try {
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
                // fos is unbuffered, so file.length() counts every written byte. A missing
                // Content-Length (-1) cannot be compared, so such downloads are accepted once the
                // stream ends.
                if (total < 0 || file.length() == total) {
                    entity.setReserve1("200");
                    updateEntity(entity);
                    handler.sendEmptyMessage(0);
                } else {
                    if (file.exists()) {
                        file.delete();
                    }
                    entity.setReserve1("download fail");
                    updateEntity(entity);
                    handler.sendEmptyMessage(0);
                }

            } catch (Exception e) {
                // Writes the exception and the URL to the app log file, so failed downloads can be
                // traced afterwards.
                LogFileUtil.getInstance().writeDefaultLog("AsyncDownFileLoaderAll :"+e+"...当前下载地址:"+url);
                Log.e("AsyncDownFileLoaderAll", e + "下载及保存时出现异常！");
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
            Log.e("AsyncDownFileLoaderAll", "文件已存在！");
            entity.setReserve1("200");
            updateEntity(entity);
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * The instanceof check also skips persisting when messageManager is null.
     */
    void updateEntity(ChatEntity entity) {
        if (messageManager instanceof MessageManager) {
            ((MessageManager) messageManager).updateMsg(entity);
        }
    }
}
