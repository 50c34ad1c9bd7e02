/*
 * Loads bitmaps by URL through a memory cache, a disk cache and a background download. loadImage
 * first asks getCachedBitmap, which checks the LruCache and then a file in the cache directory,
 * both keyed by the decimal string of url.hashCode(). On a miss, a pooled task runs
 * downloadBitmap, posts the result to the listener through a Handler, then stores it on disk and
 * in memory. Downloads are subsampled so the pixel count stays near maxBytes. The pool is created
 * lazily, and shutdown discards it so a later load builds a new one.
 */
package com.bramero.vwechat.ui.setting.subscribe.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import androidx.collection.LruCache;

import com.bramero.vwechat.VWeChatApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageDownLoader {
    private final int reqWidth;
    private final int reqHeight;
    private final int maxBytes;
    /**
     * Bounded by bytes rather than entry count, because the constructor's sizeOf returns each
     * bitmap's row bytes times its height; the limit is one eighth of the VM heap limit.
     */
    private final LruCache cache;
    private ExecutorService executor = null;

    /**
     * Returns a decode subsampling factor, where -1 disables either bound. lowerBound is the
     * smallest factor that brings w*h under maxSize pixels; upperBound is the largest that keeps
     * both sides at least minSize. For example, a 1920x1080 image with maxSize 384000 and minSize
     * -1 gives ceil(sqrt(2073600/384000)) = ceil(2.32) = 3.
     */
    private int computeSampleSize(BitmapFactory.Options options, int minSize, int maxSize) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lowerBound = maxSize == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxSize));
        int upperBound = minSize == -1 ? 128 : (int) Math.min(Math.floor(w / minSize), Math.floor(h / minSize));
        // When the two limits conflict, the pixel limit wins.
        if (upperBound < lowerBound) {
            return lowerBound;
        } else if ((maxSize == -1) && (minSize == -1)) {
            return 1;
        } else if (minSize == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * Rounds up to a power of two for factors up to 8, so 3 becomes 4 and a 1920x1080 image
     * decodes at 480x270; larger factors round up to a multiple of 8, so 10 becomes 16.
     */
    private int getPowerOfTwoSampleSize(BitmapFactory.Options options, int minSize, int maxSize) {
        int roundedSize;
        int initialSize = computeSampleSize(options, minSize, maxSize);
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * Reads in 2048-byte chunks. On an IOException it returns null, so a cut-short stream is
     * never handed on as complete.
     */
    private byte[] readStream(InputStream inStream) {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024 * 2];
        int len;
        try {
            while ((len = inStream.read(buffer, 0, 2048)) != -1) {
                bo.write(buffer, 0, len);
                bo.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return bo.toByteArray();
    }

    private String getCacheDirPath() {
        return VWeChatApplication.getInstance().commonDocumentDirPath() + "/imageloader/Cache";
    }

    public ImageDownLoader(Context ctx) {
        reqWidth = 480;
        reqHeight = 800;
        maxBytes = 480 * 800;
        int maxMemory = (int) Runtime.getRuntime().maxMemory() / 8;
        cache = new LruCache<String, Bitmap>(maxMemory) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    /**
     * Null bitmaps are skipped, so a failed download or decode never takes a cache entry.
     */
    public void putMemoryCache(String url, Bitmap bmp) {
        if (bmp != null)
            cache.put(url, bmp);
    }


    public interface onImageLoaderListener {
        public void onImageLoaded(Bitmap bitmap, String url);
    }

    public interface onImageLoaderListenerNext {
    }

    /**
     * shutdownNow interrupts running downloads, and clearing the field lets getExecutor build a
     * fresh pool.
     */
    public synchronized void shutdown() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /**
     * 先从内存或本地缓存取图片，未命中时在后台下载，下载结果通过listener回调
     *
     * @param url      图片url
     * @param listener 下载完成的回调
     * @return 缓存中的图片，未命中时返回null
     */
    public Bitmap loadImage(final String url, final onImageLoaderListener listener) {
        Bitmap b = getCachedBitmap(url);
        if (b != null) {
            return b;
        }
        // A no-argument Handler binds to the Looper of the thread calling loadImage, so the
        // listener runs on that thread; it receives null when the download failed.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Bitmap bmp = (Bitmap) msg.obj;
                listener.onImageLoaded(bmp, url);
            }
        };
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = downloadBitmap(url);
                Message msg = handler.obtainMessage();
                msg.obj = bmp;
                // The listener is notified before the disk write and memory insert.
                handler.sendMessage(msg);
                try {
                    saveBitmapToDisk("" + url.hashCode(), bmp);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                putMemoryCache("" + url.hashCode(), bmp);
            }
        });
        return null;
    }


    /**
     * RGB_565 uses two bytes per pixel and no alpha, so disk hits lose transparency.
     */
    public Bitmap loadCachedBitmap(String fileName) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(getCacheDirPath() + File.separator
                + fileName, options);
    }

    public Bitmap downloadBitmap(String url) {
        BitmapFactory.Options options = null;
        Bitmap image = null;
        try {
            byte[] image_data = readStream(new URL(url).openStream());
            if (image_data == null)
                return null;
            options = new BitmapFactory.Options();
            // The bounds-only pass fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(image_data, 0, image_data.length, options);
            options.inSampleSize = getPowerOfTwoSampleSize(options, -1, maxBytes);
            options.inJustDecodeBounds = false;
            image = BitmapFactory.decodeByteArray(image_data, 0, image_data.length, options);
            return image;
        } catch (Exception e) {
            e.printStackTrace();
            return image;
        }
    }

    public Bitmap getMemoryBitmap(String url) {
        return (Bitmap) cache.get(url);
    }

    public long getFileSize(String filename) {
        File f = new File(getCacheDirPath() + File.separator
                + filename);
        return f.length();
    }

    /**
     * A fixed pool of three threads, so at most three downloads run at once.
     */
    public ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (ExecutorService.class) {
                if (executor == null) {
                    executor = Executors.newFixedThreadPool(3);
                }
            }
        }
        return executor;
    }

    public boolean isCachedOnDisk(String filename) {
        File f = new File(getCacheDirPath() + File.separator + filename);
        return f.exists();
    }

    public void saveBitmapToDisk(String filename, Bitmap bitmap)
            throws IOException {
        if (bitmap == null)
            return;
        String cacheDir = getCacheDirPath();
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(cacheDir + File.separator + filename);
        file.createNewFile();
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.flush();
        out.close();
    }

    /**
     * A memory hit returns directly. A missing or zero-length file counts as a miss. A disk hit is
     * decoded and promoted into memory.
     */
    public Bitmap getCachedBitmap(String url) {
        String filename = "" + url.hashCode();
        if (getMemoryBitmap(filename) != null)
            return getMemoryBitmap(filename);
        if (!isCachedOnDisk(filename) || (getFileSize(filename) == 0)) {
            return null;
        }
        Bitmap bitmap = loadCachedBitmap(filename);
        putMemoryCache(filename, bitmap);
        return bitmap;
    }
}
