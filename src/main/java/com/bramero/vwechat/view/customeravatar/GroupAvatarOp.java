/*
 * Builds a square group avatar from up to five member ids and keeps the results in two in-memory
 * LRU caches, keyed by the logged-in member id plus a group id. loadGroupAvatar runs on an
 * eight-thread pool. It first composes and shows placeholders from DefaultHeadUtil, or the cached
 * list from an earlier run, then fetches each member's real avatar through CommonGlide, swaps it
 * into the list and recomposes. Finally it stores the composite and the list and shows the result
 * again. Each ImageView update is posted to the view so it runs on the UI thread.
 */
package com.bramero.vwechat.view.customeravatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;

import androidx.collection.LruCache;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.common.glide.CommonGlide;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 内存缓存版。
 * 分为list表和生成的头像两个缓存表，有id控制
 */
public class GroupAvatarOp {

    /**
     * The application context is kept so the singleton does not hold on to an Activity.
     */
    private final Context appContext;
    /**
     * Stores the per-member bitmaps behind each composite; sizeOf sums Bitmap.getByteCount, so the
     * limit is counted in bytes.
     */
    private final LruCache<String, ArrayList<Bitmap>> bitmapListCache;
    private final LruCache<String, Bitmap> bitmapCache;
    /**
     * Each loadGroupAvatar call is one task; up to eight groups load at once and the rest wait in
     * the queue.
     */
    ExecutorService executor = Executors.newFixedThreadPool(8);//设置8个线程的io
    /**
     * volatile, so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile GroupAvatarOp instance;

    private GroupAvatarOp(Context context) {
        this.appContext = context.getApplicationContext();
        // Each cache gets maxMemory / 8 bytes; for example, a 256 MB heap limit gives 32 MB per
        // cache and 64 MB in total.
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        //占8分之一空间作为头像bitmap的缓存
        int cacheSize = maxMemory / 8;
        //缓存bitmaplist
        bitmapListCache = new LruCache<String, ArrayList<Bitmap>>(cacheSize){
            @Override
            protected int sizeOf(String key, ArrayList<Bitmap> value) {
                int size = 0;
                for (Bitmap bitmap : value) {
                    size += bitmap.getByteCount();
                }
                return size;
            }
        };
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount();
            }
        };
    }

    /**
     * Only the first call's context is used; once instance exists, later contexts are ignored.
     */
    public static GroupAvatarOp getInstance(Context context) {
        if (instance == null) {
            synchronized (GroupAvatarOp.class) {
                if (instance == null) {
                    instance = new GroupAvatarOp(context);
                }
            }
        }
        return instance;
    }

    /**
     * The output is 100x100 pixels whatever the ImageView size; how the tiles are laid out is left
     * to JoinBitmaps.join.
     */
    public Bitmap createGroupAvatar(ArrayList bitmaps) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        JoinBitmaps.join(canvas, 100, bitmaps, 0.15F);
        return bitmap;
    }

    public ArrayList getCachedList(String id) {
        // The member id prefix keeps one logged-in member's cached avatars apart from another's.
        return bitmapListCache.get(LoginUtil.getMemberID() + id);
    }

    public Bitmap getCachedBitmap(String id) {
        return bitmapCache.get(LoginUtil.getMemberID() + id);
    }

    /**
     * idGroup暂时只支持最多5个ID
     */
    public void loadGroupAvatar(final int width, final int height,
                                final String idGroup, final ImageView imageView, final String id) {
        executor.submit(new Runnable() {//新建线程池工作
            @Override
            public void run() {
                ArrayList<Bitmap> bitmaps = new ArrayList<>();
                // offset caps the ids used at five, so ids after the fifth are ignored.
                int offset = idGroup.split(",").length <= 5 ? idGroup.split(",").length : 5;
                for (int i = 0; i < offset; i++) {
                    String userId = idGroup.split(",")[i];
                    if (StringUtils.isNotEmpty(userId)) {
                        // Placeholder heads are added only for non-empty ids, so the list can be
                        // shorter than offset.
                        bitmaps.add(DefaultHeadUtil.getInstance().getHeadBitmap(userId));//先历遍一遍截取到内存的头像信息，后期网络加载
                    }
                }
                Bitmap bitmapS;
                // When both caches hold an entry for this id, the first image shown is built from
                // the real avatars loaded earlier instead of placeholders.
                if (getCachedBitmap(id) != null && getCachedList(id) != null) {
                    bitmapS = createGroupAvatar(getCachedList(id));
                } else {
                    bitmapS = createGroupAvatar(bitmaps);
                }
                showBitmap(imageView, bitmapS);
                if (bitmaps.size() > 0) {
                    Bitmap bitmap = bitmaps.get(0);
                    // Tile size request is the first placeholder's size divided by 3 for four or
                    // more bitmaps, otherwise by 2. For example, a 300x300 placeholder with four
                    // members asks for 100x100.
                    int divx = bitmaps.size() >= 4 ? 3 : 2;
                    for (int i = 0; i < offset; i++) {
                        String userId = idGroup.split(",")[i];
                        if (StringUtils.isNotEmpty(userId)) {//判斷字符串不为Null或无字符
                            String imageUrl = URLConnect.createNewFileUrl(LoginUtil.getUserAvatar(userId));
                            Bitmap userBitmap = null;
                            try {
                                // This is a blocking load on the pool thread; an interruption or
                                // failure leaves userBitmap null and the placeholder stays in
                                // place.
                                userBitmap = CommonGlide.getDefault().loadBitmap(imageUrl, bitmap.getWidth() / divx, bitmap.getHeight() / divx);
                            } catch (InterruptedException | ExecutionException e) {
                            }
                            if (userBitmap != null) {
                                try {
                                    // Replaces slot i in place; the catch swallows an index error
                                    // so one miss does not stop the remaining ids.
                                    bitmaps.remove(i);
                                    bitmaps.add(i, userBitmap);
                                } catch (Exception e) {
                                }
                            }
                            // The composite is rebuilt after each member, but only the final one
                            // is cached and shown.
                            bitmapS = createGroupAvatar(bitmaps);
                        }
                    }
                    // The composite and its list are cached only when at least one id was non-empty.
                    bitmapCache.put(LoginUtil.getMemberID() + id, bitmapS);
                    // The same list object goes into the cache, so the next run's first composite
                    // at the cache check reuses these real avatars.
                    bitmapListCache.put(LoginUtil.getMemberID() + id, bitmaps);
                    showBitmap(imageView, bitmapS);
                }
            }
        });
    }

    /**
     * View.post queues the call on the UI thread, since loadGroupAvatar runs on a pool thread.
     */
    private void showBitmap(final ImageView imageView, final Bitmap bitmap) {
        imageView.post(new Runnable() {
            @Override
            public void run() {
                imageView.setImageBitmap(bitmap);
            }
        });
    }

    /**
     * Passes all arguments straight through to loadGroupAvatar.
     */
    public void displayAvatar(int width, int height, String idGroup, ImageView imageView, String id) {
        loadGroupAvatar(width, height, idGroup, imageView, id);
    }
}
