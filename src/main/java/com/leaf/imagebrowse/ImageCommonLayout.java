/*
 * Shows one page of the image viewer: a RelativeLayout holding a thumbnail view, a zoomable view
 * and a progress bar, and loading an image into them. setViewData can first show a thumbnail
 * through Glide, then loads the full image either by decoding an inline Base64 PNG data URI or
 * through Glide. Once the image is ready it swaps the thumbnail for the zoomable view; on failure
 * it shows a placeholder. Tapping closes the surrounding popup, or finishes the Activity. With
 * type 2, a long press offers to save the image, which is written to a temporary file in
 * picSavePath and renamed into place once complete. The constructor binds the child views before
 * setViewData can use them, and it relaxes StrictMode for the whole calling thread.
 */
package com.leaf.imagebrowse;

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
import android.os.AsyncTask;
import android.os.Environment;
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("ViewConstructor")
public class ImageCommonLayout extends RelativeLayout {

    // 保存图片路径
    public static final String picSavePath = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/DCIM/Camera/";
    private RelativeLayout mContainer,image_container;
    /**
     * Shows the thumbnail while the full image loads; hidden once the full image arrives.
     */
    private ImageView temp_image;
    private ZoomImageView iv_image;
    private ProgressBar load_progressBar;

    /**
     * Cast to Activity in the tap handlers, so it must be an Activity whenever the popup is null
     * or not showing.
     */
    Context context;

    public ImageCommonLayout(Context context) {
        super(context);
        this.context = context;
        // 允许在主线程进行网络及磁盘操作
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // The thread policy applies to the whole calling thread, not just this view, and stays in
        // force after construction.
        StrictMode.setThreadPolicy(policy);
        initLayout(context);
    }


    private void initLayout(Context context) {

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);

        // Inflated with no parent, then added with explicit MATCH_PARENT params, because inflating
        // without a parent drops the root's own layout params.
        this.mContainer = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.image_commonlayout, null);
        this.addView(mContainer, lp);

        iv_image = (ZoomImageView) mContainer.findViewById(R.id.zoom_image);
        temp_image = mContainer.findViewById(R.id.temp_image);
        load_progressBar = mContainer.findViewById(R.id.load_progressBar);
        image_container = mContainer.findViewById(R.id.image_container);
    }


    /**
     * Saves the given URL or data URI to picSavePath on an AsyncTask, writing to "<name>.tmp"
     * first and renaming only after the write finishes, so a failed save never leaves a partial
     * file under the final name.
     */
    void loadImageFromUrl(final String imageUrl) {
        AsyncTask<Void, Void, Void> loadImageTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                String fileName = "";
                // A data URI is given a timestamped ".png" name whatever image type its header
                // declares.
                if (imageUrl != null && imageUrl.startsWith("data:")) {
                    // A data URI has no path segment to name the file after.
                    fileName = "IMG_" + System.currentTimeMillis() + ".png";
                } else if (imageUrl != null && imageUrl.length() != 0) {
                    // For other URLs the last path segment is the name: ".../img/a.jpg" is saved
                    // as "a.jpg". A null URL leaves the name empty, and the startsWith call in the
                    // try then throws, so the catch reports failure.
                    fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
                }

                File savePicFolder = new File(picSavePath);
                if (!savePicFolder.exists()) {
                    savePicFolder.mkdirs();
                }
                String filePath = picSavePath + fileName;
                File imagefile = new File(picSavePath, fileName);
                // The temp name keeps the final name plus ".tmp", so the temp file and the final
                // file sit in the same folder and the rename stays within that folder.
                File tempFile = new File(picSavePath, fileName + ".tmp");
                try {
                    if (imageUrl.startsWith("data:")) {
                        // Data URIs carry the Base64 image after the comma and are written directly.
                        FileOutputStream dataOutput = new FileOutputStream(tempFile);
                        // Decodes everything after the first comma: for
                        // "data:image/jpeg;base64,XYZ" only "XYZ" is decoded. Invalid Base64
                        // throws and is handled by the catch.
                        dataOutput.write(Base64.decode(imageUrl.substring(imageUrl.indexOf(",") + 1), Base64.DEFAULT));
                        dataOutput.flush();
                        dataOutput.close();
                    } else {
                        URL url = new URL(imageUrl);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.connect();

                        FileOutputStream fileOutput = new FileOutputStream(tempFile);
                        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutput);
                        InputStream inputStream = urlConnection.getInputStream();
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                        byte[] buffer = new byte[1024];
                        int length = -1;
                        // Copies in 1024-byte chunks until read returns -1, writing only the bytes
                        // read each time.
                        while ((length = bufferedInputStream.read(buffer)) != -1) {
                            bufferedOutputStream.write(buffer, 0, length);
                        }
                        bufferedOutputStream.flush();
                        bufferedOutputStream.close();
                        fileOutput.flush();
                        fileOutput.close();
                        inputStream.close();
                        bufferedInputStream.close();
                        urlConnection.disconnect();
                    }
                    // renameTo reports failure by returning false rather than throwing, so the
                    // throw sends it to the catch, which removes the temp file and shows the
                    // failure toast.
                    if (!tempFile.renameTo(imagefile)) {
                        throw new IOException("rename failed");
                    }

                    CommonUtils.showToast(context,"图片已保存到" + filePath);
                    // Asks the media scanner to index the saved file so gallery apps can list it.
                    context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.fromFile(new File(filePath))));
                } catch (Exception e) {
                    Log.e("CommonLayout", e.toString() + "图片下载及保存时出现异常！");
                    // Only the temp file can be partial, so only it is removed; a file already at
                    // the final name is left alone.
                    if (tempFile.exists()) {
                        tempFile.delete();
                    }
                    CommonUtils.showToast(context,"图片保存失败");
                }
                return null;
            }
        };
        loadImageTask.execute();
    }


    //保存图片
    public void saveImg(final String filePath) {
        String content = "保存图片";
        // Splitting gives a one-entry array with no cancel item, so the dialog is closed by
        // touching outside it, which setCanceledOnTouchOutside allows.
        final String[] options = content.split(";");

        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context);
        builder.setCanceledOnTouchOutside(true);
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (options[which].equals("保存图片")) {
                    loadImageFromUrl(filePath);
                }
            }
        });
        builder.create().show();
    }


    /**
     * view填充数据
     *
     * @param popupWindow 点击View事件，finish页面
     * @param type        = 2 ，H5图片是为了判断，长按事件保存图片
     */
    public void setViewData(String tempUrl, final String oriUrl, final PopupWindow popupWindow, final int type) {

        //加载缩略图
        if (!tempUrl.isEmpty()) {
            // tempUrl must be non-null because isEmpty is called on it. When it is given, the
            // thumbnail shows and the zoom view stays hidden until the full image is ready.
            temp_image.setVisibility(VISIBLE);
            iv_image.setVisibility(GONE);
            Glide.with(context)
                    .load(tempUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(temp_image);
        }
        // Only PNG Base64 data URIs are decoded here; any other string, including other data URIs,
        // goes to Glide.
        if (oriUrl !=null && oriUrl.startsWith("data:image/png;base64")) {
            Bitmap bitmap = null;
            // Strips the header including its comma, leaving only the Base64 payload.
            String imgData = oriUrl.replace("data:image/png;base64,","");
            try {
                byte[] bitmapArray;
                bitmapArray = Base64.decode(imgData, Base64.DEFAULT);
                // decodeByteArray returns null for bytes it cannot decode, and a Base64 error is
                // caught below, so both cases end with bitmap null and take the failure branch.
                bitmap =
                        BitmapFactory.decodeByteArray(bitmapArray, 0,
                                bitmapArray.length);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                load_progressBar.setVisibility(GONE);
                // The zoom view is hidden only when a thumbnail was shown, so the swap happens in
                // that case alone.
                if (iv_image.getVisibility()==GONE){
                    temp_image.setVisibility(GONE);
                    iv_image.setVisibility(VISIBLE);
                }
                iv_image.setImageBitmap(bitmap);
            }else {
                load_progressBar.setVisibility(GONE);
                // For type 2, a failed load shows a toast and makes a tap anywhere on the
                // container close the viewer, since the zoom view may not cover it.
                if (type==2){
                    CommonUtils.showToast(context,"图片加载失败");
                    image_container.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (popupWindow != null && popupWindow.isShowing()){
                                popupWindow.dismiss();
                            }else {
                                ((Activity) context).finish();
                            }
                        }
                    });
                }
                // The placeholder is shown on failure for every type.
                iv_image.setImageResource(R.mipmap.empty_photo);
            }
        }else {
            // Both callbacks return false, so Glide still does its own handling afterwards: on
            // failure it sets the error drawable, and when ready it sets the drawable into
            // iv_image.
            RequestListener<Drawable> requestListener = new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    load_progressBar.setVisibility(GONE);
                    if (type==2){
                        CommonUtils.showToast(context,"图片加载失败");
                        image_container.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (popupWindow != null && popupWindow.isShowing()){
                                    popupWindow.dismiss();
                                }else {
                                    ((Activity) context).finish();
                                }
                            }
                        });
                    }
                    iv_image.setImageResource(R.mipmap.empty_photo);
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Mirrors the data-URI success path: hides the progress bar and swaps the
                    // thumbnail out for the zoom view.
                    load_progressBar.setVisibility(GONE);
                    if (iv_image.getVisibility()==GONE){
                        temp_image.setVisibility(GONE);
                        iv_image.setVisibility(VISIBLE);
                    }
                    iv_image.setImageDrawable(resource);
                    return false;
                }
            };

            // fitCenter scales the image to fit inside the zoom view; the listener runs before
            // Glide's default handling of each result.
            Glide.with(context)
                    .load(oriUrl)
                    .error(R.mipmap.empty_photo)
                    .fitCenter()
                    .listener(requestListener)
                    .into(iv_image);


        }
        //点击关闭
        iv_image.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the popup if it is showing; otherwise the page is assumed to be hosted by
                // an Activity, which is finished.
                if (popupWindow != null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                }else {
                    ((Activity) context).finish();
                }
            }
        });

        // Returning true consumes the long press, so the tap listener does not also fire and close
        // the viewer.
        if (type==2){  //长按事件保存图片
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
