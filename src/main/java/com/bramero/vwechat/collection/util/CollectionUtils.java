/*
 * Builds CollectionItem records for files, images, links and notes, and inserts each one into the
 * local favourites database on its own new thread, so callers return before the write. File and
 * image entries are skipped silently when the path is empty or no file exists there. A file entry
 * takes its type code from its lowercased file extension.
 */
package com.bramero.vwechat.collection.util;

import android.content.Context;
import android.text.TextUtils;

import com.bramero.vwechat.collection.db.CollectionDBHelper;
import com.bramero.vwechat.collection.model.CollectionItem;

import java.io.File;

/**
 * 收藏功能工具类
 */
public class CollectionUtils {

    /**
     * 收藏文件到数据库
     */
    public static void collectFile(Context context, String filePath, String sourceName) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }

        CollectionItem item = new CollectionItem();
        item.setFilePath(filePath);
        item.setTitle(file.getName());
        item.setContent(sourceName);

        // 设置类型
        String nameLower = file.getName().toLowerCase();
        // The name is lowercased first, so "PHOTO.JPG" counts as an image and uses its own path as
        // the thumbnail.
        if (isImageFile(nameLower)) {
            item.setType(4); // 图片类型
            item.setThumbnailPath(filePath);
        } else if (isVideoFile(nameLower)) {
            item.setType(5); // 视频类型
        } else {
            // Any other extension, or none at all, is stored as type 3.
            item.setType(3); // 文件类型
        }

        // 保存到收藏
        saveAsync(context, item);
    }

    /**
     * 收藏图片到数据库
     */
    public static void collectImage(Context context, String filePath, String sourceName) {
        // Unlike collectFile, this stores type 4 without checking the extension.
        if (TextUtils.isEmpty(filePath)) return;

        File file = new File(filePath);
        if (!file.exists()) return;

        CollectionItem item = new CollectionItem();
        item.setType(4); // 图片类型
        item.setTitle(file.getName());
        item.setFilePath(filePath);
        item.setThumbnailPath(filePath); // 使用原图作为缩略图
        item.setContent(sourceName);

        saveAsync(context, item);
    }

    /**
     * 收藏网页链接
     */
    public static void collectLink(Context context, String title, String url, String sourceName) {
        // Title and url are stored as given, without checks.
        CollectionItem item = new CollectionItem();
        item.setType(2); // 链接类型
        item.setTitle(title);
        item.setUrl(url);
        item.setContent(sourceName);

        saveAsync(context, item);
    }

    /**
     * 收藏笔记
     */
    public static void collectNote(Context context, String title, String content, String tags) {
        CollectionItem item = new CollectionItem();
        item.setType(1); // 笔记类型
        item.setTitle(title);
        item.setContent(content);
        item.setTags(tags);

        saveAsync(context, item);
    }

    /**
     * 判断是否是图片文件
     */
    private static boolean isImageFile(String filename) {
        return filename.endsWith(".jpg") || filename.endsWith(".jpeg") ||
               filename.endsWith(".png") || filename.endsWith(".gif") ||
               filename.endsWith(".bmp") || filename.endsWith(".webp");
    }

    /**
     * 判断是否是视频文件
     */
    private static boolean isVideoFile(String filename) {
        return filename.endsWith(".mp4") || filename.endsWith(".avi") ||
               filename.endsWith(".mov") || filename.endsWith(".wmv") ||
               filename.endsWith(".flv") || filename.endsWith(".mkv") ||
               filename.endsWith(".3gp") || filename.endsWith(".webm");
    }

    /**
     * 异步保存收藏项
     */
    private static void saveAsync(Context context, CollectionItem item) {
        // A new thread per save means two saves can finish in either order.
        new Thread(() -> {
            saveItem(context, item);
        }).start();
    }

    /**
     * 保存收藏项到数据库
     */
    private static void saveItem(Context context, CollectionItem item) {
        // Errors are only printed, so the caller never learns of a failure. No clientId or
        // timestamps are set here; performIncrementalSync fills in any that are empty or zero
        // before upload.
        try {
            CollectionDBHelper dbHelper = CollectionDBHelper.getInstance(context);
            dbHelper.insertItem(item);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
