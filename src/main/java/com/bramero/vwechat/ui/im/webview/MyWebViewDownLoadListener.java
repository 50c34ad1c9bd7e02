/*
 * Handles downloads started in a WebView by saving them under downloadDir with a name derived from
 * the URL, so a repeat of the same URL opens the stored file instead of downloading again. A new
 * download is confirmed in a dialog and then queued with the system DownloadManager, aimed at the
 * same path the existence check used. The inner receiver handles completed downloads: it looks up
 * the id, records it and opens the file on success, or removes the download when no row is found.
 * Both context and downloadDir must be set before the first download.
 */
package com.bramero.vwechat.ui.im.webview;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.webkit.DownloadListener;
import android.widget.Toast;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;

public class MyWebViewDownLoadListener implements DownloadListener {

    private Context context;
    private File downloadDir;

    @Override
    public void onDownloadStart(final String url, final String userAgent, String contentDisposition,
                                final String mimeType, final long contentLength) {
        // The same URL always gives the same name, so this path matches the one a confirmed
        // download writes to.
        String fileName = buildFileName(url, contentDisposition);

        File file = new File(downloadDir.getAbsolutePath() + File.separator + fileName);
        if (file.exists()) {
            FileUtils.openFile(context, file);
        } else {
            showDownloadDialog(url, userAgent, contentDisposition, mimeType, contentLength);
        }
    }

    /**
     * Only the extension of the server or URL name survives; the result is url.hashCode() plus
     * that extension, and a negative hash gives a leading minus sign. Example: a disposition of
     * attachment; filename="a.pdf" yields "a.pdf" once the quotes are stripped, so the name is the
     * hash followed by .pdf.
     */
    private String buildFileName(String url, String contentDisposition) {
        String filenameFromUri = Uri.parse(url).getPath();

        String fileName = null;
        // A null contentDisposition throws here and is caught, so the name falls back to the URL
        // path.
        try {
            int start = contentDisposition.indexOf("filename=");
            if (start >= 0) {
                fileName = contentDisposition.substring(start + 9);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (StringUtils.isEmpty(fileName)) {
            // Takes the last path segment: a path of /files/report.doc gives report.doc.
            fileName = filenameFromUri.substring(filenameFromUri.lastIndexOf("/") + 1);
        }

        fileName = fileName.replace("\"", "");
        // The last dot decides the extension, so a.tar.gz keeps .gz and a name without a dot keeps
        // none.
        int idx = fileName.lastIndexOf(".");
        String ext = idx >= 0 ? fileName.substring(idx) : "";

        fileName = url.hashCode() + ext;
        return fileName;
    }

    public void showDownloadDialog(final String url, final String userAgent, String contentDisposition,
                                   final String mimeType, final long contentLength) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.open_prompt).setMessage(R.string.confirm_open_content)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Uri uri = Uri.parse(url);
                        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Request request = new DownloadManager.Request(uri);
                        request.setMimeType(mimeType);
                        request.setDescription(context.getString(R.string.download_data));

                        // Recomputed from the same inputs, so the destination equals the path
                        // onDownloadStart checked.
                        String fileName = buildFileName(url, contentDisposition);

                        request.setDestinationUri(Uri.fromFile(new File(downloadDir.getAbsolutePath() + File.separator + fileName)));
                        request.setTitle(context.getString(R.string.download_data));
                        // DownloadManager makes its own request, so the app's cookie is added
                        // explicitly, only for a download from the app's own server (sysUrl's host).
                        String appUrl = URLConnect.getUrl(context);
                        // Hosts are compared ignoring case; a URL without a host, or a missing
                        // server URL, gets no cookie.
                        if (appUrl != null && uri.getHost() != null && uri.getHost().equalsIgnoreCase(Uri.parse(appUrl).getHost())) {
                            request.addRequestHeader("Cookie", VWeChatApplication.getInstance().getmCookie());
                        }
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_ONLY_COMPLETION);
                        // A failed enqueue is only logged; the start toast below still shows.
                        try {
                            dm.enqueue(request);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Toast.makeText(context, R.string.start_downloading, Toast.LENGTH_SHORT).show();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Uses the outer listener's context for DownloadManager and for opening files, not the context
     * passed to onReceive.
     */
    class DownloadBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadManager dm = (DownloadManager) MyWebViewDownLoadListener.this.context.getSystemService(Context.DOWNLOAD_SERVICE);
            String action = intent.getAction();

            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                // An intent without the id extra queries id 0.
                long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downId);
                Cursor c = dm.query(query);


                if (c != null && c.moveToFirst()) {
                    // The id is stored whenever a row is found, whatever its status.
                    VWeChatApplication.getInstance().getSpUtil().putDownloadId(downId);
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (DownloadManager.STATUS_SUCCESSFUL == status) {
                        String filename = null;
                        // Above API 23 the local path is taken from the COLUMN_LOCAL_URI value;
                        // older releases read COLUMN_LOCAL_FILENAME directly.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            if (uriString != null) {
                                filename = Uri.parse(uriString).getPath();
                            }
                        } else {
                            filename = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                        }

                        FileUtils.openFile(MyWebViewDownLoadListener.this.context, new File(filename));
                    }
                } else {
                    try {

                        dm.remove(downId);//移除手机上面的下载线程
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }
}
