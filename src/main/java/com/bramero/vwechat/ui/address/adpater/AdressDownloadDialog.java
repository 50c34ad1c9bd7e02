package com.bramero.vwechat.ui.address.adpater;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Progress dialog for one file download. The worker posts codes to handler: 1 progress (bytes in
 * "size"), 2 end of stream, 3 other failure, 4 connection refused, 5 file not found.
 */
public class AdressDownloadDialog extends Dialog implements DialogInterface {

    Context context;
    String downloadUrl;
    private Handler handler;
    ProgressBar progressBar;
    TextView progressText;
    TextView percentText;
    PriorityListener listener;
    DownLoadTask task;
    private boolean cancelled = false;
    private String saveDir;

    protected AdressDownloadDialog() {
        super(null);
    }

    class DownLoadTask {


        final String download(String... params) {
            HttpURLConnection con = null;
            RandomAccessFile threadfile = null;
            InputStream is = null;
            try {
                // Only the text before the first "@@" is used as the URL. Without "@@" the whole
                // string is used.
                URL url = new URL(downloadUrl.split("@@")[0]);
                con = (HttpURLConnection) url.openConnection();
                con.connect();
                // getContentLength returns -1 when the server sends no length, and that value
                // becomes the bar maximum.
                int fileSize = con.getContentLength();
                progressBar.setMax(fileSize);
                is = con.getInputStream();
                File dir = new File(saveDir);
                if (!dir.exists()) {
                    // mkdir creates only the last level, so the parent of saveDir must already
                    // exist.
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
                    // An interrupt during this pause ends up as code 3.
                    Thread.sleep(1);
                    Message msg = new Message();
                    msg.what = 1;
                    msg.getData().putInt("size", length);
                    handler.sendMessage(msg);
                    if (len <= 0) {
                        handler.sendEmptyMessage(2);
                        break;
                    }
                    threadfile.write(bytes, 0, len);
                    // The flag is checked only after a chunk is written, so one more chunk can
                    // land after a cancel.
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
                // Runs on every exit path, but only after the input stream was obtained.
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
         * Used for both user cancel and failures, so listener.onCancel also fires on errors. The
         * flag is raised last, after the UI calls.
         */
        final void cancelDownload() {
            cancel();
            dismiss();
            listener.onCancel();
            cancelled = true;
        }
    }

    /**
     * onCancel comes from cancelDownload. onComplete comes when progress equals the maximum.
     */
    public interface PriorityListener {
        public void onCancel();

        public void onComplete();
    }

}
