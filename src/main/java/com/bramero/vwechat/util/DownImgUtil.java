package com.bramero.vwechat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.bramero.vwechat.netty.util.ACache;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Images are decoded on a cached thread pool, stored in ACache under the caller's URL, and applied
 * to views on the main thread. Nothing is cached or shown when decoding fails.
 */
public class DownImgUtil {
    // 用于后台网络任务的线程池
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    // 主线程的 Handler，用于更新 UI
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 从网络下载图片，并设置到目标 View 相关的 ImageView 上。
     *
     * @param context   上下文
     * @param targetView 目标 View
     * @param id        目标 View 中 ImageView 的 ID
     * @param urlOrPath 图片的 URL 或者本地路径
     */
    public static void loadImageIntoView(Context context, View targetView, int id, String urlOrPath) {
        ACache mCache = ACache.get(context, true);

        // 提交后台任务，加载图片并设置到 UI
        executor.execute(() -> fetchAndSetBitmap(urlOrPath, mCache, targetView, id));
    }

    /**
     * 直接从网络下载图片，并设置到指定的 ImageView 上。
     *
     * @param context   上下文
     * @param imageView 目标 ImageView
     * @param urlOrPath 图片的 URL 或者本地路径
     */
    public static void loadImageIntoImageView(Context context, ImageView imageView, String urlOrPath) {
        ACache mCache = ACache.get(context, true);

        // 提交后台任务，加载图片并设置到 UI
        executor.execute(() -> fetchAndApplyBitmap(urlOrPath, mCache, imageView));
    }

    /**
     * 从网络或本地路径解码并下载图片，并缩放到指定的目标宽度。
     *
     * @param url          图片 URL 或本地路径
     * @param reqiredWidth 目标图片宽度
     * @return 处理后的 Bitmap 对象，如果失败则返回 null
     */
    public static Bitmap decodeSampledBitmap(String url, int reqiredWidth) {
        // Any string without "http" is rewritten through URLConnect.createNewFileUrl. "https" URLs
        // contain "http" and pass unchanged. Only the local variable is reassigned, so the cache
        // key stays the caller's original string.
        if (!url.contains("http")) {
            url = URLConnect.createNewFileUrl(url);
        }
        Bitmap myBityBitmap = null;
        InputStream in = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels. This means the URL
        // is opened and fetched twice.
        options.inJustDecodeBounds = true;
        try {
            in = new URL(url).openStream();
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int s = calculateInSampleSize(options.outWidth, reqiredWidth);
            // Fresh options clear inJustDecodeBounds and the out fields from the bounds pass.
            options = new BitmapFactory.Options();
            options.inSampleSize = s;
            options.inJustDecodeBounds = false;
            in = new URL(url).openStream();
            myBityBitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // Ignore close error
                }
            }
        }
        return myBityBitmap;
    }

    /**
     * 将 Bitmap 设置到 View 中的指定 ID 的 ImageView 上。
     *
     * @param targetView 目标 View
     * @param id         目标 ImageView 的 ID
     * @param bitmap     要设置的 Bitmap
     */
    private static void setBitmapToViewById(View targetView, int id, Bitmap bitmap) {
        if (targetView != null) {
            ImageView imageView = (ImageView) targetView.findViewById(id);
            if (imageView != null) {
                // FIT_XY stretches to the view bounds without keeping the aspect ratio.
                // applyBitmap does not set a scale type.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * 后台任务：下载图片，缓存到 ACache，并在 UI 线程中设置图片。
     *
     * @param url        图片 URL
     * @param mCache     缓存管理对象
     * @param targetView 目标 View
     * @param id         目标 ImageView 的 ID
     */
    private static void fetchAndSetBitmap(String url, ACache mCache, View targetView, int id) {
        Bitmap bitmap = decodeSampledBitmap(url, 600);
        if (bitmap != null) {
            // Cached only after a successful decode, keyed by the URL as passed in.
            mCache.put(url, bitmap);

            // 使用主线程 Handler 更新 UI
            mainHandler.post(() -> setBitmapToViewById(targetView, id, bitmap));
        }
    }

    /**
     * 将 Bitmap 设置到指定的 ImageView 上。
     *
     * @param imageView 目标 ImageView
     * @param bitmap    要设置的 Bitmap
     */
    private static void applyBitmap(ImageView imageView, Bitmap bitmap) {
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * 后台任务：下载图片，缓存到 ACache，并在 UI 线程中设置图片。
     *
     * @param url        图片 URL
     * @param mCache     缓存管理对象
     * @param imageView  目标 ImageView
     */
    private static void fetchAndApplyBitmap(String url, ACache mCache, ImageView imageView) {
        Bitmap bitmap = decodeSampledBitmap(url, 600);
        if (bitmap != null) {
            mCache.put(url, bitmap);

            // 使用主线程 Handler 更新 UI
            mainHandler.post(() -> applyBitmap(imageView, bitmap));
        }
    }

    /**
     * 计算图片的缩放因子。
     *
     * @param size  图片的实际宽度
     * @param sizes 目标宽度
     * @return 缩放因子
     */
    private static int calculateInSampleSize(int size, int sizes) {
        // Halves the width until it drops below 600, growing the factor by 2 per step. Example:
        // 2500 gives 1250 (s=2), then 625 (s=4), then 312 (s=6), so the result is 6. BitmapFactory
        // rounds inSampleSize down to a power of two, so 4 is used and the bitmap is 625 px wide.
        // A width under 600, or an unknown width of -1, gives 1. At most 10 steps run, so the
        // result is never above 20.
        int s = 1;
        int mySize = size;
        for (int i = 1; i <= 10; i++) {
            if (mySize < 600) {
                break;
            }
            mySize = mySize / 2;
            s = i * 2;
        }
        return s;
    }

    // ---- the same loads under the names their callers use ----

    public static void loadImage(Context context, View targetView, int id, String urlOrPath) {
        loadImageIntoView(context, targetView, id, urlOrPath);
    }

    public static void downloadToImageView(Context context, ImageView imageView, String urlOrPath) {
        loadImageIntoImageView(context, imageView, urlOrPath);
    }

    /** The older form: new DownImgUtil(context, view, imageViewId).execute(url). */
    private Context context;
    private View targetView;
    private int id;

    public DownImgUtil(Context context, View targetView, int id) {
        this.context = context;
        this.targetView = targetView;
        this.id = id;
    }

    public void execute(String urlOrPath) {
        loadImageIntoView(context, targetView, id, urlOrPath);
    }
}
