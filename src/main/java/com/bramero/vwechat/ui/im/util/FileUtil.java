package com.bramero.vwechat.ui.im.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.rennodor.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.Map;

/**
 * File helpers of the chat screens: names, sizes, icons, MD5, copy, delete, open, picture sides.
 */
public class FileUtil {

    /** The text after the last '.' of a file name ("" when there is none). */
    public static String getSuffix(String fileName) {
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    /** The icon of a file kind (by its suffix). */
    public static int getImageId(String suffix) {
        return FileIconUtils.getIconResId(suffix);
    }

    /** Suffix -> icon of every file kind the pickers know. */
    public static Map fileTypeMap() {
        return FileIconUtils.getIconMap();
    }

    /** A size for people: "512B", "1.5K", "2.25M", "1.1G". */
    public static String dofileLength(long length) {
        DecimalFormat df = new DecimalFormat("#.##");
        if (length < 1024) {
            return length + "B";
        } else if (length < 1024 * 1024) {
            return df.format(length / 1024d) + "K";
        } else if (length < 1024L * 1024 * 1024) {
            return df.format(length / (1024d * 1024)) + "M";
        }
        return df.format(length / (1024d * 1024 * 1024)) + "G";
    }

    /** The MD5 of a file's bytes, 32 lower-case hex digits. */
    public static String fileMD5(String path) throws IOException {
        return FileUtils.encodeFileMD5(path);
    }

    /** Copies a file to the path given. */
    public static void fileChannelCopy(File source, String targetPath) {
        try {
            FileChannel in = new FileInputStream(source).getChannel();
            FileChannel out = new FileOutputStream(targetPath).getChannel();
            try {
                in.transferTo(0, in.size(), out);
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void DeleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                DeleteFile(child);
            }
        }
        file.delete();
    }

    /** Opens a file with the app that shows its kind (through the app's FileProvider). */
    public static void openFile(Context context, File file) {
        FileUtils.openFile(context, file);
    }

    /** The short side of a picture whose long side is scaled to value. */
    public static int finalValue(Bitmap bitmap, double value) {
        int longSide = Math.max(bitmap.getWidth(), bitmap.getHeight());
        int shortSide = Math.min(bitmap.getWidth(), bitmap.getHeight());
        return (int) (value * shortSide / longSide);
    }

    /** The height a picture of imageWidth x imageHeight takes when shown width wide. */
    public static int finalHeight(int width, int imageWidth, int imageHeight) {
        return imageWidth == 0 ? 0 : (int) ((long) width * imageHeight / imageWidth);
    }
}
