/*
 * Shows one chat image full screen inside IMShowImageActivity, choosing among a local file, a
 * cached download, an inline Base64 thumbnail or a remote fetch. showImage picks the path.
 * ImageLoadTask, using HttpURLConnection, and OriginalImageLoadTask, using the Download helper,
 * run off the UI thread and send numbered messages to handler. The handler updates progress,
 * displays the decoded bitmap, reports failure, confirms saves or hides the original-image bar.
 * The fileSize text set by showImage selects the handler's mode: empty means an automatic download
 * with a progress bar, while non-empty means a user-started original download whose percent goes
 * into the bar's text.
 */
package com.bramero.vwechat.ui.im.workCircle.imageWatch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.operate.IMShowImageActivity;
import com.rennodor.android.updownload.Download;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.ImageUtils;
import com.rennodor.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressLint("ViewConstructor") public class CommonIMLayout extends RelativeLayout {
    private RelativeLayout chatLayout;
    private ImageView imageView;
    IMShowImageActivity activity = null;
    /**
     * The currently decoded image. Each load replaces it, and fixRotation and rotateBitmap derive
     * rotated copies from it, so it must be non-null before they run.
     */
    Bitmap bitmap = null;
    private ImageView tempImageView;
    private ProgressBar downloadProgressBar;
    private ProgressBar loadProgressBar;
    private TextView progressText;
    private TextView loadFailText;
    private RelativeLayout originalLayout;
    private RelativeLayout imageContainer;
    private TextView originalInfoText;
    private ImageView cancelView;
    /**
     * Original image size in bytes as text, copied from showImage. Empty means no original-image
     * bar and picks the automatic-download branches in the handler.
     */
    private String fileSize = "";
    private String displaySize = "";
    /**
     * True while an original download started from the bar is running; the bar's click handler
     * uses it to toggle between starting and cancelling.
     */
    private boolean downloading = false;
    /**
     * Download target directory. A file here named after the URL's last path segment is treated by
     * showImage as already downloaded.
     */
    String cacheDir = Constant.filePath() + ".Camera/";
    /**
     * Last positive original-download percent, or -1 before any; restarting the download shows
     * this value first.
     */
    int lastProgress = -1;
    /**
     * Created during construction, so it runs on the looper of the thread that builds the view.
     * The background tasks reach the views only by sending it what codes 1 to 7.
     */
    Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                // For the automatic download, the bar and label use the shared downloadPercent
                // field. For an original download, msg.obj carries the percent shown in the bar
                // text.
                case 1:
                    loadFailText.setVisibility(GONE);
                    if (StringUtils.isEmpty(fileSize)){
                        downloadProgressBar.setProgress(downloadPercent);
                        progressText.setText(downloadPercent + "%");
                    } else {
                        int progress = (Integer)msg.obj;
                        setProgress(progress);
                    }
                    break;
                case 2:
                    //加载原图成功
                    loadProgressBar.setVisibility(GONE);
                    imageView.setVisibility(VISIBLE);
                    loadFailText.setVisibility(GONE);
                    imageContainer.setVisibility(GONE);

                    // After an original download the bar reads completed, and message 7 hides it
                    // two seconds later. Otherwise the bar is hidden at once.
                    if (StringUtils.isEmpty(fileSize)){
                        originalLayout.setVisibility(GONE);
                    } else {
                        cancelView.setVisibility(GONE);
                        originalInfoText.setText(activity.getString(R.string.completed));
                        Message message = handler.obtainMessage(7);
                        handler.sendMessageDelayed(message, 2000);
                    }

                    final String path = msg.obj.toString();
                    final String format;

                    // Both download tasks attach a bundle with a "Format" entry, which is passed
                    // on to saving.
                    if (msg.getData() != null)
                        format = msg.getData().getString("Format");
                    else
                        format = "";

                    // The downloaded file is decoded with the same options and limit as the other
                    // loads, then rotated before display.
                    bitmap = ImageUtils.getBitmap(path, Constant.ImageValue.createRgbOptions(), 1572864L);

                    fixRotation(path);

                    imageView.setImageBitmap(bitmap);
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.finish();
                            activity.overridePendingTransition(R.anim.push_in, R.anim.push_out);
                        }
                    });
                    imageView.setOnLongClickListener(new OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            showSaveDialog(path,format);
                            return true;
                        }
                    });


                    break;
                case 3:
                    //加载失败
                    if (StringUtils.isEmpty(fileSize)){
                        loadProgressBar.setVisibility(GONE);
                    } else {
                        cancelOriginalDownload();
                        Toast.makeText(activity, R.string.original_image_download_failed, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 4:
                    // Rotates the shown image by 90 degrees, keeps the result as the current
                    // bitmap and stores it in ACache under bitmapTemp.
                    bitmap = rotateBitmap(90);
                    cache.put("bitmapTemp", bitmap);
                    break;
                case 5:
                    // msg.obj is the save path. The media-scanner broadcast makes the copied file
                    // visible to media apps.
                    Toast.makeText(activity, activity.getString(R.string.image_saved_to) + msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(new File(msg.obj.toString()));
                    intent.setData(uri);
                    activity.sendBroadcast(intent);
                    break;
                case 6:
                    Toast.makeText(activity, R.string.image_not_exist, Toast.LENGTH_SHORT).show();
                    break;

                case 7: //隐藏“原图”按钮等
                    originalLayout.setVisibility(GONE);

                    break;
            }
        }
    };
    /**
     * Last percent reported by ImageLoadTask, written on the background thread and read by case 1.
     * It only increases, in steps of at least 5.
     */
    private int downloadPercent = 0;
    private ImageLoadTask imageLoadTask = null;
    private OriginalImageLoadTask originalLoadTask = null;
    ACache cache;

    public CommonIMLayout(IMShowImageActivity context) {
        super(context);
        this.activity = context;
        cache = ACache.get(context);
        // Replaces the calling thread's StrictMode policy with one that permits everything, so
        // disk and network calls on that thread trigger no StrictMode penalties.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // Must run before any other method, since every view field is assigned there.
        initViews(context);
    }

    private void saveImage(String path, String format) {
        String fileName = "";
        // The name is the text after the last slash, with an extension added when it has none. For
        // example, "/dir/abc" becomes "abc.jpg" when format is empty, or "abc.png" when format is
        // "png".
        if (path != null && path.length() != 0)
            fileName = path.substring(path.lastIndexOf("/") + 1);

        if (fileName.lastIndexOf(".") == -1) {
            if (StringUtils.isEmpty(format))
                fileName += ".jpg";
            else
                fileName += "." + format;
        }

        if (path != null && !"".equals(path) || new File(path).exists()) {
            String savePath = Constant.picSavePath1;
            new File(savePath).mkdirs();
            try {

                // Copies under the derived name into picSavePath1. An IOException is only printed,
                // and the confirmation below still follows.
                if (new File(path).exists())
                    FileUtils.copyFile(new File(path), new File(savePath, fileName));
            } catch (IOException e) {
                e.printStackTrace();
            }

            Message message = new Message();
            message.what = 5;
            message.obj = Constant.picSavePath1 + fileName;
            handler.sendMessage(message);
        } else {
            // Shows the image-not-found toast.
            handler.sendEmptyMessage(6);
        }
    }

    /**
     * Shows the "view original" bar, labelled with a formatted size when fileSize is set. The
     * bar's click handler starts or cancels OriginalImageLoadTask.
     */
    private void showOriginalButton(final String url, final String format) {
        originalLayout.setVisibility(VISIBLE);
        try {
            if (!StringUtils.isEmpty(fileSize)){
                // fileSize is parsed as a long. Non-numeric text throws, and the catch falls back
                // to the label without a size.
                displaySize = FileUtils.byteCountToDisplaySize(Long.valueOf(fileSize));
                originalInfoText.setText(String.format(activity.getString(R.string.view_original_image_with_size), displaySize));
            } else {
                originalInfoText.setText(activity.getString(R.string.view_original_image));
            }
        } catch (Exception e){
            e.printStackTrace();
            originalInfoText.setText(activity.getString(R.string.view_original_image));
        }

        // The spinner is hidden because the thumbnail is already on screen and loading now waits
        // for a tap.
        loadProgressBar.setVisibility(GONE);

        originalLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same click handler serves as both the start control and the cancel control,
                // depending on the downloading flag.
                if (downloading){
                    cancelOriginalDownload();
                } else {
                    originalLoadTask = new OriginalImageLoadTask(url, format);
                    originalLoadTask.execute();

                    downloading = true;
                    cancelView.setVisibility(VISIBLE);
                    // A restart shows the last positive percent instead of dropping back to 0.
                    if (lastProgress < 0)
                        setProgress(0);
                    else
                        setProgress(lastProgress);
                }
            }
        });
    }

    /** 设置进度
     *
     * @param progress
     */
    private void setProgress(int progress) {
        originalInfoText.setText(progress + "%");
        // Zero is not stored. For example, restarting after 40% shows 40% until new progress
        // arrives.
        if (progress > 0)
            lastProgress = progress;
    }

    /**
     * Rotates the current bitmap by the degree ImageUtils.getRotateDegree reports for the file. It
     * must run after bitmap is assigned and before it is set on the view.
     */
    private void fixRotation(String path) {
        int angle = ImageUtils.getRotateDegree(path);
        Matrix m = new Matrix();
        // Any other angle, including 0, leaves the bitmap unchanged.
        if ((angle == 90) || (angle == 180) || (angle == 270)) {
            m.postRotate(angle);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), m, true);
        }
    }

    /**
     * 初始化界面信息
     */
    private void initViews(Context context) {
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The layout is inflated without a parent, then added filling this view, so the
        // findViewById calls below search it as a child.
        chatLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.work_commonlayout_chat_1, null);
        addView(chatLayout,lp);

        imageView = (ImageView) this.findViewById(R.id.iv_image);
        imageContainer = (RelativeLayout) this.findViewById(R.id.imageView2);
        tempImageView = (ImageView) this.findViewById(R.id.iv_image_temp);
        downloadProgressBar = (ProgressBar) this.findViewById(R.id.pb_download);
        // A maximum of 100 matches the whole-number percents the handler writes.
        downloadProgressBar.setMax(100);
        loadProgressBar = (ProgressBar) findViewById(R.id.load_progressBar);
        progressText = (TextView) findViewById(R.id.tv_progress);
        loadFailText = (TextView) findViewById(R.id.load_fail);
        originalLayout = (RelativeLayout) findViewById(R.id.ll_show_original_drawing);
        originalInfoText = (TextView) findViewById(R.id.tv_original_drawing_info);
        cancelView = (ImageView) findViewById(R.id.iv_cancel_downloading);
    }

    /**
     * Rotates the current bitmap, shows the result and returns it without changing the field; the
     * caller decides whether to keep it.
     */
    private Bitmap rotateBitmap(int rotate) {
        Matrix m = new Matrix();
        m.postRotate(rotate);
        Bitmap bit = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), m, true);
        imageView.setImageBitmap(bit);
        return bit;
    }

    /**
     * path is tried as a local file first and otherwise used as the download URL. smallVersion is
     * either Base64 thumbnail data or a source Glide can load. imageSize decides whether an
     * uncached original waits for a tap.
     */
    public void showImage(final String smallVersion, final String path, final String format, final String imageSize) {
        // Set first, because every handler message from this point branches on it.
        fileSize = imageSize;
        originalLayout.setVisibility(GONE);

        if (new File(path).exists()) {
            loadProgressBar.setVisibility(GONE);
            imageView.setVisibility(VISIBLE);
            imageContainer.setVisibility(GONE);

            bitmap = ImageUtils.getBitmap(path, Constant.ImageValue.createRgbOptions(), 1572864L);

            fixRotation(path);

            imageView.setImageBitmap(bitmap);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                    activity.overridePendingTransition(R.anim.push_in, R.anim.push_out);
                }
            });
            imageView.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    showSaveDialog(path,format);
                    return true;
                }
            });

        } else {
            // A decode failure is logged and leaves data null, which selects the Glide branch.
            byte[] data = null;
            try {
                data = Base64.decode(smallVersion, Base64.NO_WRAP);
            } catch (Exception e) {
                LogFileUtil.getInstance().logException(e);
            }
            if (data == null) {
                imageContainer.setVisibility(VISIBLE);
                // smallVersion is not Base64 here, so Glide loads it directly as the placeholder
                // while the full image downloads automatically, whatever imageSize holds.
                Glide.with(activity).load(smallVersion).placeholder(R.drawable.empty_photo).error(R.drawable.empty_photo).into(tempImageView);
                startImageDownload(path,format);
            } else {
                imageView.setVisibility(GONE);
                imageContainer.setVisibility(VISIBLE);
                // The decoded thumbnail is shown in the temporary view, and tapping it closes the
                // activity.
                bitmap = ImageUtils.getBitmap(data, 0, Constant.ImageValue.createRgbOptions());
                tempImageView.setImageBitmap(bitmap);
                tempImageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.finish();
                        activity.overridePendingTransition(R.anim.push_in, R.anim.push_out);
                    }
                });

                String fileName = "";
                if (path != null && path.length() != 0)
                    fileName = path.substring(path.lastIndexOf("/") + 1);
                // A finished earlier download in cacheDir under the same name is shown directly,
                // with no bar and no network call.
                if (new File(cacheDir + fileName).exists()){
                    loadProgressBar.setVisibility(GONE);
                    imageView.setVisibility(VISIBLE);
                    imageContainer.setVisibility(GONE);
                    originalLayout.setVisibility(GONE);

                    final String realPath =  cacheDir + fileName;
                    bitmap = ImageUtils.getBitmap(cacheDir + fileName, Constant.ImageValue.createRgbOptions(), 1572864L);

                     fixRotation(realPath);

                    imageView.setImageBitmap(bitmap);
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            activity.finish();
                            activity.overridePendingTransition(R.anim.push_in, R.anim.push_out);
                        }
                    });

                    imageView.setOnLongClickListener(new OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                                showSaveDialog(realPath, format);

                            return true;
                        }
                    });
                } else {
                    // With a known size the user must tap to fetch the original; otherwise it
                    // downloads immediately.
                    if (!StringUtils.isEmpty(imageSize)){
                        //显示“原图”按钮
                        showOriginalButton(path, format);
                    } else {
                        startImageDownload(path,format);
                    }
                }

            }

        }
    }

    /**
     * Clears the toggle and cancels the task with interruption. The bar text keeps its last
     * percent, and lastProgress is kept so a restart resumes the display.
     */
    public void cancelOriginalDownload() {
        downloading = false;
        cancelView.setVisibility(GONE);
        if(originalLoadTask != null)
            originalLoadTask.cancel(true);

    }


    /**
     * Creates a new task on each call, since an AsyncTask can execute only once.
     */
    void startImageDownload(String imageUrl, String format){
        imageLoadTask = new ImageLoadTask(imageUrl, format);
        imageLoadTask.execute();
    }

    public void showSaveDialog(final String path, final String format){
        // The dialog entries come from splitting the save_image string on ';'. Saving runs only
        // when the picked entry equals the whole save_image string.
        final String[] items = activity.getString(R.string.save_image).split(";");
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(activity);
        builder.setCancelableOutside(true);
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (items[which].equals(activity.getString(R.string.save_image)))
                    saveImage(path,format);
            }
        });
        builder.create().show();
    }


    /**
     * Downloads url into cacheDir under its last path segment. It reports progress with message 1
     * and finishes with message 2 (path and format bundle) or message 3.
     */
    private class ImageLoadTask extends AsyncTask<Void, Void, Void> {

        String url, format;

        public ImageLoadTask(String url, String format) {
            this.url = url;
            this.format = format;
        }

        @Override
        protected Void doInBackground(Void...  params) {
            // 保存小图至手机
            String fileName = "";
            if (url != null && url.length() != 0)
                fileName = url.substring(url.lastIndexOf("/") + 1);
            File dir = new File(cacheDir);
            // if the directory is not exists to create it
            if (!dir.exists()) {
                dir.mkdirs();
            }
            final String imgPath = cacheDir + fileName;
            File file = new File(cacheDir, fileName);

            try {
                URL myURL = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) myURL.openConnection();
                conn.connect();
                // getContentLength returns -1 when the response gives no length.
                int fileSize = conn.getContentLength();//根据响应获取文件大小
                FileOutputStream fos = new FileOutputStream(file);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                InputStream is = conn.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                byte[] buf = new byte[1024];
                int readed = 0;
                int n = 0;

                while ((n = bis.read(buf)) != -1) {
                    bos.write(buf, 0, n);
                    readed += n;

                    // For example, 5120 of 20480 bytes gives 25, which is sent if it is at least 5
                    // above downloadPercent. With a length of -1 the percent is negative and
                    // nothing is sent.
                    int tempPercent = (int)((double)readed / fileSize * 100);
                    if (tempPercent - downloadPercent >= 5){
                        downloadPercent = tempPercent;

                        Message percentMessage = handler.obtainMessage(1, downloadPercent);
                        handler.sendMessage(percentMessage);
                    }
                }
                // The buffered stream is flushed and closed before the handler is told, so the
                // file is complete when it is decoded.
                bos.flush();
                bos.close();
                fos.flush();
                fos.close();
                is.close();
                bis.close();
                conn.disconnect();

                Message message = new Message();
                message.what = 2;
                message.obj = imgPath;
                Bundle bundle = new Bundle();
                bundle.putString("Format", format);
                message.setData(bundle);
                handler.sendMessage(message);
            } catch (Exception e) {
                Log.e("CommonLayout", e + "图片下载及保存时出现异常！");
                // The partial file is deleted because showImage treats any file under this name in
                // cacheDir as a completed download.
                File file1 = new File(cacheDir, fileName);
                if (file1.exists())
                    file1.delete();
                Message message = new Message();
                message.what = 3;
                handler.sendMessage(message);
            }

            return null;
        }
    }

    /**
     * Fetches the original through the Download helper. Its callbacks map completion, progress and
     * error onto handler messages 2, 1 and 3.
     */
    private class OriginalImageLoadTask extends AsyncTask<Void, Void, Void> {

        String url, format;

        public OriginalImageLoadTask(String url, String format) {
            this.url = url;
            this.format = format;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // With an empty url nothing is sent, so the bar stays in its downloading state until
            // it is tapped again.
            if (url != null && url.length() != 0) {
                String fileName = url.substring(url.lastIndexOf("/") + 1);

                // The helper writes into cacheDir under the URL's last segment plus ".part".
                // onComplete receives the file path that the handler then decodes.
                Download.getInstance().download(url, cacheDir, fileName + ".part", new Download.DownloadCallback() {

                    @Override
                    public void onComplete(String file) {
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = file;
                        Bundle bundle = new Bundle();
                        bundle.putString("Format", format);
                        msg.setData(bundle);
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onProgress(long currentLength, long totalLength) {
                        // For example, 300 of 1200 bytes gives 25, which is sent on every callback
                        // with no threshold.
                        Message msg = handler.obtainMessage(1, (int)((double)currentLength / totalLength * 100));
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onError(int code, String message) {
                        Message msg = new Message();
                        msg.what = 3;
                        handler.sendMessage(msg);
                        // Logs the last percent the bar showed before the error.
                        LogFileUtil.getInstance().writeDefaultLog("开始原图下载 出错：" + lastProgress);
                    }

                });
            }

            return null;
        }
    }
}
