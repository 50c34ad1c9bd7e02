/*
 * Prepares images for sending and sharing. Each one is decoded, optionally shrunk and rotated,
 * re-encoded, and written to a temp folder under Constant.filePath(), and the written path is
 * returned. savePic reads a local file's rotation, shrinks the image when the file is over 10 KB,
 * and lowers JPEG quality until the result is near 10 KB. The other entry points decode a byte
 * array or a URL, or choose between a share object's data, path and URL. They save as PNG, or as
 * JPEG under a size limit that the caller gives.
 */
package com.bramero.vwechat.ui.im.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.sdk.message.VWTImageObject;
import com.rennodor.utils.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public class Image_Util_temp {
    /**
     * All saved files share this folder. saveBitmap(Bitmap, String, int) deletes any older file
     * with the same name before writing.
     */
    private static String dir = Constant.filePath() + ".Camera/temp";
    /**
     * The size threshold in KB, used both to decide whether to downsample in getImage and as the
     * target size in the degree-based saveBitmap.
     */
    private static int limit = 10;

    /**
     * 根据sdcard中图片的路径来获得图片
     *
     * @param srcPath
     * @return
     */
    private static Bitmap getImage(String srcPath) {

        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 判断图片大小
        // 文件大于limit(10kb)才用压缩
        if (new File(srcPath).length() > limit * 1024) {
            // 开始读入图片，此时把options.inJustDecodeBounds 设回true了
            newOpts.inJustDecodeBounds = true;
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);// 此时返回bm为空
            newOpts.inJustDecodeBounds = false;
            newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
            newOpts.inPurgeable = true;// 同时设置才会有效
            newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收

            // The sample factor is the longer side divided by 320, rounded down. For example,
            // 1280x960 gives be = 4, so the image is decoded at about 320x240. Images under 320 on
            // the long side keep be = 1.
            int be = 1;
            int width = newOpts.outWidth;
            int height = newOpts.outHeight;
            float myWidth = 320f;
            float myHeight = 320f;
            if (width >= height && width >= myWidth) {
                be = (int) (width / myWidth);
            } else if (width < height && height >= myHeight) {
                be = (int) (height / myHeight);
            }
            if (be <= 0)
                be = 1;
            newOpts.inSampleSize = be;
            // 读取
            bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
            return compressImage(bitmap, 320);// 再按比例缩放
        } else {
            newOpts.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
            return bitmap;

        }
    }

    /**
     * 按比例缩放图片，长边缩放为value
     *
     * @param bitmap
     * @param value
     * @return
     */
    private static Bitmap compressImage(Bitmap bitmap, double value) {
        int wTmp = 0, hTmp = 0;

        // The long side becomes value. FileUtil.finalValue supplies the other side.
        if (bitmap.getWidth() >= bitmap.getHeight()) {
            wTmp = (int) value;
            hTmp = FileUtil.finalValue(bitmap, value);
        } else if (bitmap.getWidth() < bitmap.getHeight()) {
            wTmp = FileUtil.finalValue(bitmap, value);
            hTmp = (int) value;

        } else {
            wTmp = bitmap.getWidth();
            hTmp = bitmap.getHeight();
        }

        Bitmap bmp = Bitmap.createScaledBitmap(bitmap, wTmp, hTmp, true);

        return bmp;
    }

    // 將圖片保存
    public static String saveBitmap(Bitmap bitmap, String FileName, int degree) {
        Matrix matrix = new Matrix();
        // The rotation from the file's EXIF data is applied before compressing, so the saved JPEG
        // is upright.
        matrix.postRotate(degree);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 设置位图的压缩格式，质量为100%，并放入字节数组输出流中
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // 循环判断如果压缩后图片是否大于limit(10kb)，大于继续压缩
        while (baos.toByteArray().length / 1024 > limit && options > 0) {
            // 重置baos即让下一次写入的时候从新写入覆盖
            baos.reset();
            // 每次都减少10
            options -= 10;
            // 这里压缩options%，把压缩后的数据存放到中
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        // The rotated copy is recycled after encoding. The bytes held in baos are what get
        // written.
        bitmap.recycle();
        File f = new File(dir + "/", FileName);
        File dirFile = new File(dir + "/");
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        if (f.exists()) {
            f.delete();
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(f);
            out.write(baos.toByteArray());
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dir + "/" + FileName;
    }

    /**
     * This takes the name between the last '/' and the first '.' after it, and adds ".JPEG". For
     * example, "/sdcard/DCIM/photo.jpg" becomes "photo.JPEG".
     */
    private static String pathToFileName(String FilePath) {
        int lenth = FilePath.length();
        int index = lenth - 1;
        int begin_index = 0;
        int end_index = 0;
        for (; index > 0; index--) {
            if ('/' == FilePath.charAt(index)) {
                begin_index = ++index;
                break;
            }
        }
        for (; index < lenth; index++) {
            if ('.' == FilePath.charAt(index)) {
                end_index = index;
                break;
            }
        }
        String file_name = FilePath.substring(begin_index, end_index);
        return file_name + ".JPEG";
    }

    /**
     * 保存图片的旋转和压缩
     *
     * @param srcPath 图片的路径
     * @return
     */
    public static String savePic(String srcPath) {
        File file = new File(srcPath);
        int degree = ImageUtils.readPictureDegree(file.getAbsolutePath());
        return saveBitmap(getImage(srcPath), pathToFileName(srcPath), degree);
    }

    /**
     * 读取网络获取Bitmap文件并保存
     *
     * @param url
     * @return
     */
    public static String saveBitmapFromUrl(String url) {
        // It returns null when the stream does not decode to a bitmap, or when the URL is
        // malformed or unreadable; otherwise it saves the image as PNG.
        Bitmap bmp;
        try {
            bmp = BitmapFactory.decodeStream(new URL(url).openStream());
            if (bmp == null) {
                return null;
            }
            return saveBitmap(bmp);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 通过流获取bitmap并保存
     *
     * @param bs
     * @return
     */
    public static String saveBitmapFromStream(byte[] bs) {
        Bitmap bmp = BitmapFactory.decodeByteArray(bs, 0, bs.length);
        if (bmp == null) {
            return null;
        }
        return saveBitmap(bmp);
    }

    /**
     * 获取分享的图片路径
     *
     * @param mediaObject
     * @return
     */
    public static String getShareImg(VWTImageObject mediaObject) {
        // Sources are tried in this order: data, then path, then URL. A set imagePath whose file
        // is missing returns null without trying imageUrl.
        if (mediaObject.imageData != null) {
            return Image_Util_temp.saveBitmapFromStream(mediaObject.imageData);
        } else if (mediaObject.imagePath != null) {
            File file = new File(mediaObject.imagePath);
            if (file.exists()) {
                return mediaObject.imagePath;
            }
        } else if (mediaObject.imageUrl != null) {
            return Image_Util_temp.saveBitmapFromUrl(mediaObject.imageUrl);
        }
        return null;
    }

    // 將圖片保存（png格式，如頭像）
    public static String saveBitmap(Bitmap bitmap) {
        // PNG is lossless, so the 100 is not used to reduce size. The file name is the current
        // time in milliseconds.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 设置位图的压缩格式，质量为100%，并放入字节数组输出流中
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

        File f = new File(dir + "/", System.currentTimeMillis() + ".PNG");
        File dirFile = new File(dir + "/");
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            out.write(baos.toByteArray());
            out.flush();
            out.close();
            return f.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 保存图片限定大小
     *
     * @param bitmap
     * @param limitSize 限制大小，单位kb
     * @return
     */
    public static String saveBitmap(Bitmap bitmap, int limitSize) {
        // Quality starts at 70 and drops by 5 after each pass while the size in whole KB exceeds
        // limitSize. The last pass is at quality 0. Null is returned if writing fails.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 设置位图的压缩格式，质量为70%，并放入字节数组输出流中
        int options = 70;
        bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
        // 循环判断如果压缩后图片是否大于limitSize，大于继续压缩
        while (baos.toByteArray().length / 1024 > limitSize && options >= 0) {
            // 重置baos即让下一次写入的时候从新写入覆盖
            baos.reset();
            // 这里压缩options%，把压缩后的数据存放到中
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            // 每次都减少5
            options -= 5;
        }

        File f = new File(dir + "/", System.currentTimeMillis() + ".jpg");
        File dirFile = new File(dir + "/");
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            out.write(baos.toByteArray());
            out.flush();
            out.close();
            return f.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
