/*
 * Decodes image files into Bitmaps and keeps them in a static in-memory map keyed by path, sub-key
 * and the file's last-modified time, so a file rewritten on disk no longer matches its old entry.
 * Every decodeFile overload ends in the five-argument version. That version checks the cache
 * first. On a miss it decodes either at full size, raising the sample size after each
 * OutOfMemoryError, or scaled to a view size through ImageUtil, and then stores the result.
 * Lookups drop entries whose bitmap has been recycled.
 */
package com.chinamobile.ysx.widget.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.chinamobile.ysx.utils.StringUtil;

import java.io.File;
import java.util.HashMap;

public class MyBitmapFactory {
    private static final String TAG = "MyBitmapFactory";

    /**
     * Entries leave this map only when getCachedBitmap finds their bitmap recycled.
     */
    private static HashMap<Key, Bitmap> cachedMap = new HashMap<Key, Bitmap>();

    static class Key {
        String path;

        String subKey;

        long timestamp = 0;

        public Key(String path, String subKey, long timestamp) {
            super();
            this.path = path;
            this.subKey = subKey;
            this.timestamp = timestamp;
        }

        private static Key flyWeightInstance = new Key(null, null, 0);

        /**
         * Reuses one shared Key for lookups and overwrites its fields on every call, so it must
         * never be stored as a map key; cacheBitmap always inserts a fresh Key instead.
         */
        static Key getFlyweightInstance(String path, String subKey, long timestamp) {
            flyWeightInstance.path = path;
            flyWeightInstance.subKey = subKey;
            flyWeightInstance.timestamp = timestamp;
            return flyWeightInstance;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this)
                return true;
            if (!(o instanceof Key))
                return false;
            Key other = (Key) o;
            return StringUtil.isSameString(path, other.path) && StringUtil.isSameString(subKey, other.subKey)
                    && timestamp == other.timestamp;
        }

        @Override
        public int hashCode() {
            // Equal keys always share a timestamp, so hashing on it alone stays consistent with
            // equals; keys with the same modification time fall into the same bucket.
            return (int) (timestamp);
        }
    }

    public static void cacheBitmap(String path, String subKey, Bitmap bitmap, long timestamp) {
        // A key needs at least a path or a subKey, and null bitmaps are not stored.
        if ((path == null && subKey == null) || bitmap == null)
            return;
        cachedMap.put(new Key(path, subKey, timestamp), bitmap);
    }

    public static Bitmap decodeFile(Context context, String path) {
        return decodeFile(context, path, false);
    }

    public static Bitmap getCachedBitmap(String path, String subKey, long timestamp) {
        if (path == null && subKey == null)
            return null;
        Bitmap bm = cachedMap.get(Key.getFlyweightInstance(path, subKey, timestamp));
        if (bm != null && bm.isRecycled()) {
            cachedMap.remove(Key.getFlyweightInstance(path, subKey, timestamp));
            bm = null;
        }

        return bm;
    }

    public static Bitmap decodeFile(Context context, String path, int viewSize) {
        return decodeFile(context, path, viewSize, false);
    }

    public static Bitmap decodeFile(Context context, String path, boolean cacheOnly) {
        // A viewSize of -1 selects the full-size decode branch.
        return decodeFile(context, path, -1, cacheOnly);
    }

    public static Bitmap decodeFile(Context context, String path, int viewSize, boolean cacheOnly) {
        return decodeFile(context, path, viewSize, true, cacheOnly);
    }

    public static Bitmap decodeFile(Context context, String path, int viewSize, boolean cacheEnabled,
            boolean cacheOnly) {
        if (StringUtil.isEmptyOrNull(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }

        Bitmap bitmap = null;
        // The modification time becomes part of the cache key, so a cached bitmap is reused only
        // while the file is unchanged.
        long timestamp = file.lastModified();
        if (cacheEnabled) {
            bitmap = getCachedBitmap(path, null, timestamp);
        }
        // with the cache enabled, cacheOnly returns only what is already cached
        if (bitmap == null && (!cacheEnabled || !cacheOnly)) {
            if (viewSize <= 0) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = 1;
                try {
                    while (true) {
                        try {
                            // 试读取源图像，猜测合适的采样率
                            bitmap = BitmapFactory.decodeFile(path, opts);
                            break;
                        } catch (OutOfMemoryError e) {
                            // The sample size rises by one per failure, and BitmapFactory rounds
                            // it down to a power of two, so 3 decodes like 2; after 32 the method
                            // gives up.
                            opts.inSampleSize++;
                            if (opts.inSampleSize > 32)
                                return null;
                        }
                    }
                } catch (Exception e) {
                    return null;
                }
            } else {
                bitmap = ImageUtil.translateImageAsSmallBitmapInArea(context, Uri.fromFile(file), viewSize, false);
            }

            // Only successful decodes are cached, always under a null subKey.
            if (bitmap != null && cacheEnabled) {
                cacheBitmap(path, null, bitmap, timestamp);
            }
        }

        return bitmap;
    }

}
