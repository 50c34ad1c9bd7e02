/*
 * One full-screen image page for the pager, built by inflating a layout that holds a zoomable
 * image, a placeholder image, a progress bar and a container. setViewData first shows an optional
 * placeholder through Glide. It then loads the original image, either by decoding an inline base64
 * PNG or through Glide with a listener, and swaps the placeholder for the zoom view once the image
 * is ready. Tapping the image closes the host popup or Activity. In mode 2 a failed load also
 * makes the container close on tap, and a long press offers saving, which writes the image to the
 * shared save directory on a background thread.
 */
package com.bramero.library_tbs.imagebrowse;

import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bramero.library_tbs.R;
import com.bramero.library_tbs.webutil.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

@SuppressLint("ViewConstructor")
public class ImageCommonLayout extends RelativeLayout {

    Context context;
    private RelativeLayout mContainer;
    private ZoomImageView iv_image;
    private ImageView temp_image;
    private RelativeLayout image_container;
    private ProgressBar load_progressBar;
    /**
     * Computed once at class load; the trailing slash lets callers append a file name directly.
     */
    public static final String picSavePath = FileUtils.commonDocumentDirPath() + "/DCIM/Camera/";//保存路径为公共目录下的DCIM/Camera

    public ImageCommonLayout(Context context) {
        super(context);
        this.context = context;
        // Relaxes StrictMode for the constructing thread, so disk or network calls on that thread
        // are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        initLayout(context);
    }

    private void initLayout(Context context) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // Inflated without a parent, so explicit MATCH_PARENT params are given when adding it.
        mContainer = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.image_commonlayout, null);
        addView(mContainer, params);
        iv_image = mContainer.findViewById(R.id.zoom_image);
        temp_image = mContainer.findViewById(R.id.temp_image);
        load_progressBar = mContainer.findViewById(R.id.load_progressBar);
        image_container = mContainer.findViewById(R.id.image_container);
    }

    /**
     * 下载图片并保存到相册目录
     */
    @SuppressLint("LongLogTag")
    void loadImageFromUrl(String imageUrl) {
        // Each call makes a new single-thread executor for the I/O; results are posted to the main
        // thread for the toast and the media scan broadcast.
        Executor executor = Executors.newSingleThreadExecutor();
        Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String fileName;
                // A null URL passes this check but throws at the data: test below and ends in the
                // catch block.
                if (imageUrl == null || imageUrl.length() == 0) {
                    fileName = "";
                } else if (imageUrl.startsWith("data:")) {
                    // A data URI has no path segment to name the file after.
                    fileName = "IMG_" + System.currentTimeMillis() + ".png";
                } else {
                    fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
                }
                File fileDir = new File(picSavePath);
                if (!fileDir.exists()) {  //判断文件目录是否存在
                    fileDir.mkdirs();
                }
                final String imagePath = picSavePath + fileName;
                File file = new File(picSavePath, fileName);
                // Writing to "<name>.tmp" and renaming only after a full write means the final
                // name never holds a partial image.
                File tempFile = new File(picSavePath, fileName + ".tmp");

                try {
                    if (imageUrl.startsWith("data:")) {
                        // Data URIs carry the Base64 image after the comma and are written directly.
                        FileOutputStream dataFos = new FileOutputStream(tempFile);
                        // Everything after the first comma is decoded; bad Base64 throws and takes
                        // the failure path.
                        dataFos.write(Base64.decode(imageUrl.substring(imageUrl.indexOf(",") + 1), Base64.DEFAULT));
                        dataFos.flush();
                        dataFos.close();
                    } else {
                        HttpURLConnection con = (HttpURLConnection) new URL(imageUrl).openConnection();
                        con.connect();
                        FileOutputStream fos = new FileOutputStream(tempFile);
                        BufferedOutputStream bos = new BufferedOutputStream(fos);

                        InputStream inputStream = con.getInputStream();
                        BufferedInputStream bis = new BufferedInputStream(inputStream);
                        byte[] b = new byte[1024];
                        int len;
                        // Copies the response in 1 KB chunks until read returns -1.
                        while ((len = bis.read(b)) != -1) {
                            bos.write(b, 0, len);
                        }

                        bos.flush();
                        bos.close();
                        fos.flush();
                        fos.close();
                        inputStream.close();
                        bis.close();
                        con.disconnect();
                    }
                    // renameTo reports failure by returning false, so that result is turned into
                    // an exception to reach the cleanup below.
                    if (!tempFile.renameTo(file)) {
                        throw new IOException("rename failed");
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.showToast(context, "图片已保存到" + imagePath);
                            // The scan broadcast lets gallery apps index the saved file.
                            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                    Uri.fromFile(new File(imagePath))));
                        }
                    });
                } catch (Exception e) {
                    Log.e("CommonLayout", e.toString() + "图片下载及保存时出现异常！");
                    // Only the temporary file is removed, so an image already at the final name is
                    // left alone.
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtils.showToast(context, "图片保存失败");
                        }
                    });
                }
            }
        });
    }

    public void saveImg(String filePath) {
        // There is a single option; touching outside the dialog cancels it, in place of a cancel
        // entry.
        final String[] svs = "保存图片".split(";");
        MyAlertDialog.Builder dialog = new MyAlertDialog.Builder(context);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setItems(svs, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (svs[which].equals("保存图片")) {
                    loadImageFromUrl(filePath);
                }
            }
        });
        dialog.create().show();
    }

    /**
     * @param tempUrl
     * @param oriUrl
     * @param popupWindow
     * @param type        为 2 时加载图片失败会提示错误，并可点击关闭，且长按可保存图片
     */
    @SuppressLint("CheckResult")
    public void setViewData(String tempUrl, String oriUrl, PopupWindow popupWindow, int type) {
        // tempUrl must not be null, since isEmpty is called on it; ImageBrowse passes "" to skip
        // the placeholder. With a placeholder, the zoom view stays hidden until the original
        // arrives.
        if (!tempUrl.isEmpty()) {
            temp_image.setVisibility(VISIBLE);
            iv_image.setVisibility(GONE);
            Glide.with(context).load(tempUrl).into(temp_image);
        }
        // Only PNG data URIs are decoded here; other data URIs and all other URLs go through
        // Glide.
        if (oriUrl != null && oriUrl.startsWith("data:image/png;base64")) {
            // Strips the prefix and its comma, leaving only the Base64 payload.
            String base = oriUrl.replace("data:image/png;base64,", "");
            Bitmap bitmap = null;
            try {
                byte[] bitmapArray;
                bitmapArray = Base64.decode(base, Base64.DEFAULT);
                // decodeByteArray returns null for bytes that are not an image, and bad Base64
                // throws into the catch, so both cases end in the failure branch.
                bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                load_progressBar.setVisibility(GONE);
                // The views are swapped only when the placeholder was shown, that is, when tempUrl
                // was non-empty.
                if (iv_image.getVisibility() == GONE) {
                    temp_image.setVisibility(GONE);
                    iv_image.setVisibility(VISIBLE);
                }
                iv_image.setImageBitmap(bitmap);
            } else {
                load_progressBar.setVisibility(GONE);
                // In mode 2 a failed image gets a toast and makes the whole container close the
                // viewer on tap.
                if (type == 2) {
                    CommonUtils.showToast(context, "图片加载失败");
                    image_container.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Outside a showing popup the host is finished instead, which requires
                            // the context to be an Activity.
                            if (popupWindow != null && popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            } else {
                                ((Activity) context).finish();
                            }
                        }
                    });
                }
                iv_image.setImageResource(R.drawable.empty_photo);
            }

        } else {
            // Glide shows empty_photo on error; both listener methods return false, so Glide still
            // sets the result on iv_image itself as well.
            Glide.with(context)
                    .load(oriUrl)
                    .error(R.drawable.empty_photo)
                    .fitCenter()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            load_progressBar.setVisibility(GONE);
                            if (type == 2) {
                                CommonUtils.showToast(context, "图片加载失败");
                                image_container.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (popupWindow != null && popupWindow.isShowing()) {
                                            popupWindow.dismiss();
                                        } else {
                                            ((Activity) context).finish();
                                        }
                                    }
                                });
                            }
                            iv_image.setImageResource(R.drawable.empty_photo);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            load_progressBar.setVisibility(GONE);
                            // Same swap as the inline path, hiding the placeholder once the
                            // original is ready.
                            if (iv_image.getVisibility() == GONE) {
                                temp_image.setVisibility(GONE);
                                iv_image.setVisibility(VISIBLE);
                            }
                            iv_image.setImageDrawable(resource);
                            return false;
                        }
                    }).into(iv_image);
        }

        // A tap on the image always closes the viewer, in either mode.
        iv_image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    ((Activity) (context)).finish();
                }
            }
        });
        // Long-press saving exists only in mode 2; returning true consumes the press, so no tap
        // fires as well.
        if (type == 2) {
            iv_image.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    saveImg(oriUrl);
                    return true;
                }
            });
        }

    }
}
