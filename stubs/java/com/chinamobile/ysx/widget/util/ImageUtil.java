package com.chinamobile.ysx.widget.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

/**
 * Stand-in for the YSX video meeting SDK: its image helpers.
 */
public class ImageUtil {
    /**
     * Decodes the image, sampled down by powers of two until it has at most area pixels; null when
     * it can't be read.
     */
    public static Bitmap translateImageAsSmallBitmapInArea(Context context, Uri uri, int area, boolean unused) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, opts);
            in.close();
            int sample = 1;
            while ((long) (opts.outWidth / sample) * (opts.outHeight / sample) > area) {
                sample *= 2;
            }
            opts = new BitmapFactory.Options();
            opts.inSampleSize = sample;
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
