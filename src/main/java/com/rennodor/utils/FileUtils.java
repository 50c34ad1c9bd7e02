package com.rennodor.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * File helpers: commons-io's, plus names and types by suffix, an MD5 of a file and opening a file in
 * another app (through the app's FileProvider, authority "<package>.fileProvider").
 */
public class FileUtils extends org.apache.commons.io.FileUtils {
    private static final List<String> IMAGES = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> VIDEOS = Arrays.asList("mp4", "3gp", "avi", "mov", "mkv", "wmv", "flv", "rmvb", "m4v");

    /** The file's bytes, or null when it can't be read. */
    public static byte[] readFileToBytes(File file) {
        return getBytesFromFile(file);
    }

    /** The file's bytes, or null when it can't be read. */
    public static byte[] getBytesFromFile(File file) {
        try {
            return readFileToByteArray(file);
        } catch (IOException e) {
            return null;
        }
    }

    public static String getFileSize(long size) {
        return byteCountToDisplaySize(size);
    }

    /** The suffix without the dot ("" when there is none). */
    public static String getSuffix(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 || dot < name.lastIndexOf('/') ? "" : name.substring(dot + 1);
    }

    /** The suffix with its dot (".jpg"; "" when there is none). */
    public static String getFileFormat(String name) {
        String suffix = getSuffix(name);
        return suffix.isEmpty() ? "" : "." + suffix;
    }

    /** The name without its suffix. */
    public static String getFileNosSuffix(String name) {
        String suffix = getFileFormat(name);
        return name.substring(0, name.length() - suffix.length());
    }

    public static boolean isImage(String path) {
        return IMAGES.contains(getSuffix(path).toLowerCase());
    }

    public static boolean isVideo(String path) {
        return VIDEOS.contains(getSuffix(path).toLowerCase());
    }

    /** The MD5 of the file's content, in hex; "" when it can't be read. */
    public static String encodeFileMD5(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            return DigestUtils.md5Hex(in);
        }
    }

    public static void openFile(Context context, File file) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getSuffix(file.getName()).toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file),
                type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
