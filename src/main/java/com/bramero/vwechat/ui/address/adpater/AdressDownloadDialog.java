/*
 * Downloads one file over HTTP into saveDir while a dialog shows the progress.
 * DownLoadTask.download reads the response in 1024-byte chunks, writes each chunk to the local
 * file and posts the running byte count to handler as message 1. DownloadHandler runs on its
 * looper's thread and turns these messages into progress-bar and text updates. It turns codes 2 to
 * 5 into a dismiss, or into a failure toast followed by cancelDownload. cancelDownload closes the
 * dialog, notifies listener and sets the cancelled flag that the read loop checks. The runnables
 * and the click listener only forward to download or cancelDownload, so their task or dialog field
 * must be set first.
 */
package com.bramero.vwechat.ui.address.adpater;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class AdressDownloadDialog extends Dialog implements DialogInterface {

    Context context;
    /**
     * Only the text before the first "@@" is used, both as the request address and for the local
     * file name.
     */
    String downloadUrl;
    private Handler handler;
    ProgressBar progressBar;
    TextView progressText;
    TextView percentText;
    PriorityListener listener;
    DownLoadTask task;
    /**
     * Set by cancelDownload and read by the download loop only after a chunk is written, so a
     * blocking read delays the stop.
     */
    private boolean cancelled = false;
    private String saveDir;

    protected AdressDownloadDialog() {
        super(null);
    }

    class DownLoadTask {


        /**
         * The params are not read; the address comes from downloadUrl. This always returns null,
         * so the outcome reaches the UI only through handler codes: 1 progress, 2 end of stream, 3
         * general failure, 4 connection refused, 5 file not found.
         */
        final String download(String... params) {
            HttpURLConnection con = null;
            RandomAccessFile threadfile = null;
            InputStream is = null;
            try {
                URL url = new URL(downloadUrl.split("@@")[0]);
                con = (HttpURLConnection) url.openConnection();
                con.connect();
                // getContentLength returns -1 when the length is unknown. That value becomes the
                // bar's maximum, which the handler's percentage divides by and its completion
                // check compares against.
                int fileSize = con.getContentLength();
                progressBar.setMax(fileSize);
                is = con.getInputStream();
                File dir = new File(saveDir);
                if (!dir.exists()) {
                    // mkdir creates only the last directory level; if a parent is missing, opening
                    // the file below throws FileNotFoundException, reported as code 5.
                    dir.mkdir();
                }

                // The local name is the text after the last '/' of the URL. Mode "rw" writes from
                // offset 0; an existing file of that name is truncated first.
                String url_name = downloadUrl.split("@@")[0].substring(downloadUrl.split("@@")[0].lastIndexOf("/") + 1);
                File realfile = new File(saveDir, url_name);
                threadfile = new RandomAccessFile(realfile, "rw");
                threadfile.setLength(0);

                byte[] bytes = new byte[1024];
                int len = -1;
                int length = 0;
                while (true) {
                    len = is.read(bytes);
                    length += len;
                    Thread.sleep(1);
                    Message msg = new Message();
                    msg.what = 1;
                    // The total is cumulative, e.g. 1024 then 2048 after two full chunks, and the
                    // handler sets it directly as the bar's progress.
                    msg.getData().putInt("size", length);
                    handler.sendMessage(msg);
                    if (len <= 0) {
                        handler.sendEmptyMessage(2);
                        break;
                    }
                    threadfile.write(bytes, 0, len);
                    if (cancelled) {
                        break;
                    }
                    if (stopped) {

                        break;
                    }

                }
                is.close();
                threadfile.close();
                con.disconnect();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(5);
            } catch (ConnectException e) {
                handler.sendEmptyMessage(4);
            } catch (MalformedURLException e) {
                handler.sendEmptyMessage(3);
            } catch (IOException e) {
                handler.sendEmptyMessage(3);
            } catch (InterruptedException e) {
                handler.sendEmptyMessage(3);

            } catch (Exception e) {
                handler.sendEmptyMessage(3);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                        if (threadfile != null) {
                            threadfile.close();
                        }
                        if (con != null) {
                            con.disconnect();
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }

        private volatile boolean stopped;

        /**
         * Called for user cancels and for every failure code, so listener.onCancel also runs after
         * errors and listener must be non-null. cancel and dismiss act on the enclosing dialog.
         */
        final void cancelDownload() {
            cancel();
            dismiss();
            listener.onCancel();
            cancelled = true;
        }

        /**
         * Runs download on whatever thread executes it; urls is passed through but download does
         * not read it.
         */
        static class DownloadRunnable implements Runnable {
            AdressDownloadDialog.DownLoadTask task;
            String[] urls;

            @Override
            public void run() {
                task.download(urls);
            }
        }

        static class CancelRunnable implements Runnable {
            AdressDownloadDialog.DownLoadTask task;

            @Override
            public void run() {
                task.cancelDownload();
            }
        }
    }

    public interface PriorityListener {
        public void onCancel();

        public void onComplete();
    }

    static class CancelClickListener implements View.OnClickListener {

        AdressDownloadDialog dialog;

        @Override
        public void onClick(View view) {
            // Both dialog and its task must be set before a click, or this throws
            // NullPointerException.
            dialog.task.cancelDownload();
        }
    }

    static class DownloadHandler extends Handler {

        AdressDownloadDialog dialog;

        @Override
        public void handleMessage(Message msg) {
            int length=0;
            switch (msg.what) {
            case 1:
                length = msg.getData().getInt("size");
                dialog.progressBar.setProgress(length);
                dialog.progressText.setText(dialog.context.getString(R.string.downloading_text)
                        + dialog.progressBar.getProgress() / 1024 + "k/"
                        + dialog.progressBar.getMax() / 1024 + "k");
                // The float division gives the percentage, e.g. 512000 of 1024000 is 0.5, shown as
                // "50%"; the kilobyte figures above use integer division, so 1536 bytes shows as
                // "1k".
                dialog.percentText.setText(((int)(((float) dialog.progressBar
                        .getProgress() / dialog.progressBar.getMax())*100))+ "%");
                // Completion is detected by progress equal to maximum, not by code 2, which only
                // dismisses the dialog.
                if (dialog.progressBar.getProgress() == dialog.progressBar
                        .getMax()){
                    Toast.makeText(dialog.context, R.string.download_complete, Toast.LENGTH_SHORT).show();
                    dialog.listener.onComplete();
                }
                break;
            case 2:
                dialog.dismiss();
                break;
            case 3:
                Toast.makeText(dialog.context, R.string.download_failed,
                        Toast.LENGTH_SHORT).show();
                // Each failure code shows its own toast, then cancelDownload dismisses the dialog
                // and calls onCancel.
                dialog.task.cancelDownload();
                break;
            case 4:
                Toast.makeText(dialog.context, R.string.download_failed_check_network,
                        Toast.LENGTH_SHORT).show();
                dialog.task.cancelDownload();
                break;

            case 5:
                Toast.makeText(dialog.context, "附件不存在", Toast.LENGTH_SHORT)
                        .show();
                dialog.task.cancelDownload();
                break;

            default:
                break;
            }
        }
    }

}
