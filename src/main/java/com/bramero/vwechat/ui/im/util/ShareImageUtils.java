/*
 * Turns a shared VWTImageObject into a local image file path. Raw image data is written to a new
 * PNG file, an existing local path is reused, and a URL is downloaded and saved as a PNG. Only the
 * first non-null source, in that order, is used, and null is returned when nothing usable is
 * found.
 */
package com.bramero.vwechat.ui.im.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.sdk.message.VWTImageObject;
import com.rennodor.utils.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public class ShareImageUtils {
    public static String resolveImagePath(VWTImageObject imageObject) {
        String filePath = null;
        if (imageObject.imageData != null) {
            // imageData takes precedence over imagePath and imageUrl
            Bitmap bitmap = ImageUtils.getBitmap(imageObject.imageData, 0);

            // save to cache directory
            File file = new File(Constant.ImageValue.cameraPath,
                    System.currentTimeMillis() + ".PNG");
            // The file is named by the current time in milliseconds inside the camera folder.
            ImageUtils.save(bitmap, file, Bitmap.CompressFormat.PNG);
            filePath = file.getPath();
        } else {

            // A path that no longer exists yields null; the URL is not tried as a fallback in that
            // case.
            if (imageObject.imagePath != null) {
                // use imagePath
                if (new File(imageObject.imagePath).exists()) {
                    filePath = imageObject.imagePath;
                } else {
                    filePath = null;
                }
            } else if (imageObject.imageUrl != null) {
                // use imageUrl
                filePath = downloadImage(imageObject.imageUrl);
            }
        }
        return filePath;
    }

    /**
     * Opens a network stream on the calling thread, so this must not run on the Android main
     * thread.
     */
    private static String downloadImage(String url) {
        try {
            // decodeStream returns null for data that is not an image, and that null bitmap is
            // passed to save unchecked.
            Bitmap bitmap = BitmapFactory.decodeStream(new URL(url).openStream());
            File file = new File(Constant.ImageValue.cameraPath,
                    System.currentTimeMillis() + ".PNG");
            ImageUtils.save(bitmap, file, Bitmap.CompressFormat.PNG);
            return file.getPath();
        } catch (IOException exception) {
            exception.printStackTrace();
            return null;
        }
    }
}
