/*
 * Shows the download of one URL: a background task fetches the file over HTTP into a directory,
 * copying it in 1 KB chunks, and posts numbered messages to a handler that updates the dialog's
 * views. The handler is built in a field initializer, so it is bound to the looper of the thread
 * that constructs the dialog. The dialog and its task share the cancelled flag: onCancelled sets
 * it, and the copy loop stops at its next check. The task reads its dialog field and the dialog's
 * downloadUrl and progressBar, so these must be non-null before it executes.
 */
package com.bramero.vwechat.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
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
import java.net.URLEncoder;

public class DownloadDialog extends Dialog implements DialogInterface{

    Context context;
    ProgressBar progressBar;
    TextView dialogTitleView;
    TextView dialogStatusView;
    /**
     * Written by DownLoadTask.onCancelled and read once per chunk by the copy loop, so a cancel
     * takes effect only after the chunk being written.
     */
    private boolean cancelled;
    private Handler handler = new DownloadProgressHandler(this);
    DownLoadTask downloadTask;
    String downloadUrl;

    private String savePath;

    /**
     * savePath is a directory; the file inside it is named after the last segment of downloadUrl.
     */
    protected DownloadDialog(Context context, String savePath) {
        super(context);
        this.context = context;
        this.savePath = savePath;
    }

    /**
     * Its return value is always null; the outcome reaches the UI only through handler codes 1 to
     * 5.
     */
    class DownLoadTask extends AsyncTask<String, Integer, String> {
        DownloadDialog dialog;
        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            RandomAccessFile output = null;
            HttpURLConnection connection = null;
            try {
                // encode fileName to allow with special characters. eg. 你好.ueu
                String fileName = dialog.downloadUrl.substring(0, dialog.downloadUrl.lastIndexOf("/")) + "/" +
                        URLEncoder.encode(dialog.downloadUrl.substring(dialog.downloadUrl.lastIndexOf("/") + 1), "UTF-8").replace("+", "%20");

                // Only the last path segment is encoded. A URL ending "/a b.txt" is requested as
                // "/a%20b.txt", and the file is saved as "a b.txt".
                URL url = new URL(fileName);
                connection = (HttpURLConnection)url.openConnection();
                connection.connect();
                // Content-Length in bytes, or -1 when the server sends none; as the bar's maximum
                // it makes progress count in bytes.
                int fileLength = connection.getContentLength();

                dialog.progressBar.setMax(fileLength);
                input = connection.getInputStream();
                File file = new File(dialog.savePath);
                // mkdir creates only the last directory level, so the parent of savePath must
                // already exist.
                if(!file.exists()){
                    file.mkdir();
                }
                int index = dialog.downloadUrl.lastIndexOf("/");
                // The saved name is the raw, unencoded segment, unlike the one sent in the
                // request.
                String stringFileName = dialog.downloadUrl.substring(index + 1);
                File f = new File(dialog.savePath, stringFileName);
                output = new RandomAccessFile(f, "rw");
                // Truncates any earlier file of the same name, so no bytes from a longer previous
                // download remain after the new data.
                output.setLength(0);

                byte data[] = new byte[1024];
                int total = 0;
                // Each pass reads up to 1024 bytes and posts the running total as code 1; read
                // returns -1 at end of stream, which posts code 2 and leaves the loop.
                do {
                    int count = input.read(data);
                    total += count;
                    // This sleep is also the only call here that can throw InterruptedException.
                    Thread.sleep(1);
                    Message msg = new Message();
                    // progress update
                    msg.what = 1;
                    // getData creates the Message's bundle on first use, so the handler reads the
                    // same "size" value back from the message.
                    Bundle bundle = msg.getData();
                    bundle.putInt("size", total);
                    dialog.handler.sendMessage(msg);
                    if(count <= 0){
                        // download finished
                        dialog.handler.sendEmptyMessage(2);
                        break;
                    }
                    output.write(data, 0, count);
                } while (!dialog.cancelled);
                input.close();
                output.close();
                connection.disconnect();
            } catch (FileNotFoundException e){
                dialog.handler.sendEmptyMessage(5);

            } catch (ConnectException e) {
                dialog.handler.sendEmptyMessage(4);
            } catch (MalformedURLException e) {
                dialog.handler.sendEmptyMessage(3);
            } catch (IOException e) {
                dialog.handler.sendEmptyMessage(3);
            } catch (InterruptedException e) {
                dialog.handler.sendEmptyMessage(3);
            } catch (Exception e){
                dialog.handler.sendEmptyMessage(3);
            } finally {
                try {
                    if (input != null) {
                        input.close();
                        if (output != null) {
                            output.close();
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                } catch (IOException ignored) {
                    ignored.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Called directly by the cancel listener and the handler, not through AsyncTask.cancel, so
         * it only raises the shared flag that the running doInBackground checks.
         */
        @Override
        protected void onCancelled() {
            dialog.cancelled = true;
            super.onCancelled();
        }
    }


    public interface PriorityListener {
    }
}
