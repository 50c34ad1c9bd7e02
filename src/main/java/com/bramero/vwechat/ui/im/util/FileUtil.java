package com.bramero.vwechat.ui.im.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Locale;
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
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(path);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    md5.update(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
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

    /** Opens a file with the app that shows its kind. */
    public static void openFile(Context context, File file) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getSuffix(file.getName()).toLowerCase(Locale.ROOT));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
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
