/*
 * Static helpers that decode image files or bytes into bitmaps, shrink them by power-of-two
 * sampling, compress them to files under a byte limit, and reshape them. The size-limited decoders
 * first read only the file's dimensions, then double inSampleSize until the limit is met, and
 * decode once with that value. getRotateDegree and rotate pair up to turn a photo upright from its
 * EXIF orientation.
 */
package com.rennodor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap helpers: decoding within a size, saving, rotating by the EXIF angle, round shapes.
 */
public class ImageUtils {

    public static Bitmap getBitmap(String path, BitmapFactory.Options options) {
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap getSDCardImg(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static Bitmap getBitmap(byte[] data, int offset) {
        // Decodes from offset to the end of the array; offset 0 decodes the whole array.
        return BitmapFactory.decodeByteArray(data, offset, data.length - offset);
    }

    public static Bitmap getBitmap(byte[] data, int offset, BitmapFactory.Options options) {
        return BitmapFactory.decodeByteArray(data, offset, data.length - offset, options);
    }

    /** Decodes the file sampled down until its pixels take at most maxBytes. */
    public static Bitmap getBitmap(String path, BitmapFactory.Options options, long maxBytes) {
        int[] size = size(path);
        // RGB_565 takes 2 bytes a pixel; every other config is counted as 4, which is what
        // ARGB_8888 takes.
        int bytesPerPixel = options.inPreferredConfig == Bitmap.Config.RGB_565 ? 2 : 4;
        options.inSampleSize = 1;
        // The long cast keeps the product from overflowing int. A 4000 x 3000 file with maxBytes 8
        // MB (8,388,608) gives 48,000,000 bytes at sample 1, 12,000,000 at 2 and 3,000,000 at 4,
        // so it decodes at 1000 x 750.
        while ((long) (size[0] / options.inSampleSize) * (size[1] / options.inSampleSize) * bytesPerPixel > maxBytes) {
            options.inSampleSize *= 2;
        }
        // The chosen inSampleSize stays in the caller's options after the call.
        return BitmapFactory.decodeFile(path, options);
    }

    /** Decodes the file sampled down until it fits maxWidth x maxHeight (or the first power of two above). */
    public static Bitmap getBitmap(String path, int maxWidth, int maxHeight) {
        int[] size = size(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Stops once both sides are within twice the limit, so the result can be up to twice
        // maxWidth or maxHeight. For 4000 x 3000 into 800 x 600, sample 2 gives 2000 > 1600, while
        // sample 4 gives 1000 ≤ 1600 and 750 ≤ 1200, so the bitmap is 1000 x 750.
        while (size[0] / options.inSampleSize > maxWidth * 2 || size[1] / options.inSampleSize > maxHeight * 2) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    private static int[] size(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this fills only outWidth and outHeight and decodes no
        // pixels.
        BitmapFactory.decodeFile(path, bounds);
        return new int[]{bounds.outWidth, bounds.outHeight};
    }

    public static byte[] bitmap2Bytes(Bitmap bitmap, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100; the PNG format ignores the quality value.
        bitmap.compress(format, 100, out);
        return out.toByteArray();
    }

    public static void save(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        // Long.MAX_VALUE as the limit means the first compression at quality 100 is always kept.
        save(bitmap, file, format, Long.MAX_VALUE);
    }

    public static void save(Bitmap bitmap, String path, Bitmap.CompressFormat format) {
        save(bitmap, new File(path), format);
    }

    /** Saves the bitmap, lowering the quality until the file takes at most maxBytes (or quality 10); a write error is logged. */
    public static void save(Bitmap bitmap, File file, Bitmap.CompressFormat format, long maxBytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(format, quality, out);
        // Steps quality down by 10 from 100. The loop stops at 10 even if the data is still over
        // maxBytes, so the limit is a target, not a guarantee.
        while (out.size() > maxBytes && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(format, quality, out);
        }
        // Creates missing parent folders; if they can't be made, opening the stream below fails
        // and is logged.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (OutputStream os = new FileOutputStream(file)) {
            out.writeTo(os);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The angle the picture's EXIF data says it must be turned by. */
    public static int getRotateDegree(String path) {
        try {
            // Only the three plain rotations are mapped; flipped and transposed orientations, and
            // a missing tag, give 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An unreadable file counts as not rotated.
            return 0;
        }
    }

    public static int readPictureDegree(String path) {
        return getRotateDegree(path);
    }

    public static Bitmap rotate(Bitmap bitmap, int degree, float px, float py) {
        // An angle of 0 returns the same bitmap rather than a copy; other angles make a new one.
        if (degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree, px, py);
        // Filtering smooths the rotated pixels; a 90 or 270 degree turn swaps width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap toRoundCorner(Bitmap bitmap, int radius) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The bitmap is painted through a shader, so the rounded rectangle is filled with its
        // pixels and the corners outside stay transparent.
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        return out;
    }

    /** The bitmap's centre square cut as a circle. */
    public static Bitmap toRound(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Cuts the centred square: a 400 x 300 bitmap gives a 300 x 300 square starting at x = 50.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        // A radius of half the side turns the rounded rectangle into a full circle.
        return toRoundCorner(square, side / 2);
    }
}
