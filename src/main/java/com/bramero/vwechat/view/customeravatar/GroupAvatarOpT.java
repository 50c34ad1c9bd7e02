/*
 * Builds group avatars like the in-memory version but caches each composite on disk, as a PNG
 * named after the group id in a GROUP_AVATAR folder. loadAvatarInto runs on an eight-thread pool.
 * It collects placeholder heads for up to five ids, then reads the saved PNG, or composes and
 * saves one from the placeholders, and reports it. It then fetches each member's real avatar
 * through CommonGlide, recomposes, overwrites the PNG and reports again. ResultCallback is invoked
 * on the pool thread, so the callback has to move any view work to the UI thread itself.
 */
package com.bramero.vwechat.view.customeravatar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.widget.ImageView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.common.glide.CommonGlide;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * TODO 保存 bitmap，保存地址如何管理？多个相同的头像，可以合并使用一张图片吗？
 */
public class GroupAvatarOpT {

    private final Context appContext;
    ExecutorService executor = Executors.newFixedThreadPool(8);//启动8个线程
    private static volatile GroupAvatarOpT instance;

    private GroupAvatarOpT(Context context) {
        this.appContext = context.getApplicationContext();

    }


    /**
     * Receives the ImageView that was passed to loadAvatarInto together with the composite. It is
     * called up to twice per load, from a background thread.
     */
    public interface ResultCallback {
        /**设置头像返回*/
        void onResult(ImageView imageView, Bitmap bitmap);

    }


    /**
     * Returns null when no file exists yet for this id or it fails to decode.
     */
    private Bitmap loadCachedBitmap(String id) {
        Bitmap bitmap = null;
        String avatarDir = getAvatarDir(appContext);
        String pathName = avatarDir + id + ".png";
        bitmap = decodeFile(pathName);
        return bitmap;
    }


    public static GroupAvatarOpT getInstance(Context context) {
        if (instance == null) {
            synchronized (GroupAvatarOpT.class) {
                if (instance == null) {
                    instance = new GroupAvatarOpT(context);
                }
            }
        }
        return instance;
    }

    /**
     * A zero width or height, such as from an ImageView not yet laid out, sets width to 170,
     * giving a 170x170 avatar. Height never affects the size, and each call overwrites the file
     * for this id.
     */
    public Bitmap createAndSaveAvatar(ArrayList bitmaps, int width, int height, String id) {
        if (width == 0 || height == 0){
            width = 170;
        }
        // 按宽度生成正方形头像
        Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        JoinBitmaps.join(canvas, width, bitmaps, 0.15F);
        saveBitmap(bitmap, id);
        return bitmap;
    }

    /**
     * A missing file gives null. Otherwise at most 1 MiB is read in a single read and those bytes
     * are decoded. An empty file makes read return -1, the decode throws, and the catch leaves
     * null.
     */
    public Bitmap decodeFile(String path) {      // 根据路径读取图片，返回bitmap用于显示
        Bitmap bitmap = null;
        File file = new File(path);
        if (!file.exists())
            return null;
        int BUFFER_SIZE = 1024 * 1024;
        byte[] buffer = new byte[BUFFER_SIZE];
        int len = 0;
        try (FileInputStream input = new FileInputStream(path)) {
            len = input.read(buffer, 0, BUFFER_SIZE);
            bitmap = BitmapFactory.decodeByteArray(buffer, 0, len);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /*
    *获取头像路径
     * */
    public String getAvatarDir(Context context) {
        String cachePath;
        // The external app files dir is used when storage is mounted or built in.
        // getExternalFilesDir can return null, and the exception that follows falls back to the
        // internal files dir.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            // 外部存储 可获得
            try {
                cachePath = context.getExternalFilesDir(null).getPath();
            } catch (Exception e) {
                cachePath = context.getFilesDir().getPath();
            }
        } else {
            // 获取不到
            cachePath = context.getFilesDir().getPath();
        }
        // The path ends with a separator so callers just append id + ".png"; the folder is created
        // on first use.
        cachePath = cachePath + File.separator + "GROUP_AVATAR" + File.separator;
        File cacheDir = new File(cachePath);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cachePath;
    }

    /*
    * bitmap 存入sd卡
     * */
    public void saveBitmap(Bitmap bitmap,String id) {
        // Uses the same path rule as loadCachedBitmap, so a saved file is exactly what the next
        // load reads back.
        String avatarDir = getAvatarDir(appContext);
        String pathName = avatarDir + id + ".png";

        File file = new File(pathName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality argument 100 has no effect; an existing file for
            // this id is replaced.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * idGroup暂时只支持最多5个ID
     */
    public void loadAvatarInto(final ImageView imageView,
                                final String id, final String idGroup, final ResultCallback resultCallback){//自定义回调接口
        // Without a callback nothing is loaded or saved.
        if (resultCallback == null){
            return;
        }
        executor.submit(new Runnable() {//新建线程池工作
            @Override
            public void run() {
                //获取userIDGroup中的id，储存split出来的List到bitmaps中
                ArrayList<Bitmap> bitmaps = new ArrayList<>();
                // Only the first five ids are used.
                int offset = idGroup.split(",").length <= 5 ? idGroup.split(",").length : 5;
                for (int i = 0; i < offset; i++) {
                    String userId = idGroup.split(",")[i];
                    if (StringUtils.isNotEmpty(userId)) {
                        bitmaps.add(DefaultHeadUtil.getInstance().getHeadBitmap(userId));//先历遍一遍截取到内存的头像信息，后期网络加载
                    }
                }
                // A PNG saved by an earlier run already holds the real avatars, so the first
                // callback usually shows them.
                Bitmap bitmapS = loadCachedBitmap(id);//原则上这里应该有bitmap返回，若没有（第一次运行），做存储并返回计算好的Bitmap
                if (bitmapS == null) {
                    // The ImageView size is read off the UI thread; before layout it is 0, so the
                    // 170 default applies.
                    bitmapS = createAndSaveAvatar(bitmaps, imageView.getWidth(), imageView.getHeight(), id);
                }

                resultCallback.onResult(imageView, bitmapS);//接口，创建bitmap完成返回

                Bitmap bitmapCircle = null;
                if (bitmaps.size() > 0) {
                    bitmapCircle = bitmaps.get(0);
                    // Tile request divisor is 3 for four or more heads, otherwise 2; a 300x300
                    // placeholder with two members asks for 150x150.
                    int divx = bitmaps.size() >= 4 ? 3 : 2;
                    for (int i = 0; i < offset; i++) {//offset： id的个数（最多5个）
                        String userId = idGroup.split(",")[i];
                        if (StringUtils.isNotEmpty(userId)) {//判斷字符串不为Null或无字符
                            String imageUrl = URLConnect.createNewFileUrl(LoginUtil.getUserAvatar(userId));
                            Bitmap userBitmap = null;
                            try {
                                // Blocking fetch on the pool thread; a failure leaves the
                                // placeholder in place.
                                userBitmap = CommonGlide.getDefault().loadBitmap(imageUrl, bitmapCircle.getWidth() / divx, bitmapCircle.getHeight() / divx);
                            } catch (InterruptedException | ExecutionException e) {
                            }
                            if (userBitmap != null) {
                                try {
                                    // Swaps slot i; the catch skips ids whose index falls outside
                                    // the list.
                                    bitmaps.remove(i);
                                    bitmaps.add(i, userBitmap);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                    // Composed once after all fetches and saved over the file, so the next load's
                    // file read returns this image.
                    bitmapS = createAndSaveAvatar(bitmaps, imageView.getWidth(), imageView.getHeight(), id);

                    resultCallback.onResult(imageView, bitmapS);

                }
            }
        });
    }

    public void loadAvatar(ImageView imageView, String id, String idGroup, ResultCallback resultCallback) {
        loadAvatarInto(imageView, id, idGroup, resultCallback);
    }
}
