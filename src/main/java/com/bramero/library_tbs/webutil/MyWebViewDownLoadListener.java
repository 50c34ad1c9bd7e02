/*
 * Handles file downloads started from a web page: onDownloadStart works out a local file name,
 * reports a file of that name already in the download directory to the app listener with value 22,
 * and otherwise asks the user before handing the URL to the system DownloadManager. Both
 * constructors choose the directory from app value 20 and register DownloadBroadcastReceiver. When
 * a download finishes, that receiver looks it up and passes its id and local path back through the
 * same listener. The flag isGoBackNo on the host BaseBrowserActivity is raised at download start
 * and lowered on cancel, on an existing file, with no directory, or on completion.
 */
package com.bramero.library_tbs.webutil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.webkit.DownloadListener;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bramero.library_tbs.R;
import com.bramero.library_tbs.WebInterfaceService;
import com.bramero.library_tbs.view.BaseBrowserActivity;

import java.io.File;
import java.net.URLDecoder;

public class MyWebViewDownLoadListener implements DownloadListener {

    /**
     * 文件夹
     */
    private File directoryFile;

    /**
     * Serves as the Context for dialogs, system services and receiver registration, and is cast to
     * BaseBrowserActivity to set isGoBackNo.
     */
    private Activity mContext;

    private DownloadBroadcastReceiver receiver;

    /**
     * When true, createFileName puts an underscore and the millisecond clock before the extension,
     * so each call yields a different name.
     */
    private boolean changeName = false;

    private String createFileName(String url, String contentDisposition) {
        // 获取文件名
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        String fileName = null;
        try {
            int nameIndex = contentDisposition.indexOf("filename=");
            if (nameIndex >= 0) {
                fileName = contentDisposition.substring(nameIndex + 9);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (WebStringUtils.isEmpty(fileName)) {
            fileName = path.substring(path.lastIndexOf("/") + 1);
        }
        // Quotes are stripped before the dot search, so a quoted name still ends with its real
        // extension rather than a quote.
        fileName = fileName.replace("\"", "");
        // A name without a dot keeps its whole text and gets no extension.
        int dotIndex = fileName.lastIndexOf(".");
        String fileType = dotIndex >= 0 ? fileName.substring(dotIndex) : "";
        fileName = dotIndex >= 0 ? fileName.substring(0, fileName.indexOf(".")) : fileName;
        if (changeName) {
            // URLDecoder.decode turns percent escapes and plus signs in the base name back into
            // characters before sanitizing, e.g. my%20file becomes "my file".
            return toLocalFileName(URLDecoder.decode(fileName) + "_" + System.currentTimeMillis() + fileType);
        } else {
            return toLocalFileName(URLDecoder.decode(fileName) + fileType);
        }
    }

    /**
     * Keeps the name a single path segment. Slashes and backslashes become underscores, including
     * ones produced by decoding %2F, and a bare "." or ".." becomes "_" or "__". Example: "../x"
     * becomes ".._x".
     */
    private static String toLocalFileName(String name) {
        String result = name.replace('/', '_').replace('\\', '_');
        if (".".equals(result) || "..".equals(result)) {
            result = result.replace('.', '_');
        }
        return result;
    }

    public void onDestroy() {
        if (mContext != null && receiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(receiver);
        }
    }

    /**
     * Records the URL on the host activity before anything else. The casts throw
     * ClassCastException if the Activity given to the constructor is not a BaseBrowserActivity.
     */
    @Override
    public void onDownloadStart(String lastUrlDownload, String userAgent, String contentDisposition,
                                String mimetype, long contentLength) {
        // 记录下载地址，文件已存在时直接通知应用
        ((BaseBrowserActivity) mContext).lastUrlDownload = lastUrlDownload;
        ((BaseBrowserActivity) mContext).isGoBackNo = true;
        String fileName = createFileName(lastUrlDownload, contentDisposition);
        // Nothing can be saved without a directory, so the flag raised above is lowered again and
        // the download is dropped silently.
        if (directoryFile == null) {
            ((BaseBrowserActivity) mContext).isGoBackNo = false;
            return;
        }
        File fileTemp = new File(directoryFile.getAbsolutePath() + File.separator + fileName);

        if (fileTemp.exists()) {
            WebInterfaceService.getListener().informApp(22, mContext, directoryFile.getAbsolutePath()
                    + File.separator + fileName);

            ((BaseBrowserActivity) mContext).isGoBackNo = false;
        } else {
            // 提示用户是否下载文件
            showDialog(lastUrlDownload, userAgent, contentDisposition, mimetype, contentLength);
        }
    }

    /**
     * The dialog is not cancelable, so it closes only through its two buttons. Only the negative
     * button lowers isGoBackNo; after a confirmed download, the receiver lowers it when the
     * download completes.
     */
    public void showDialog(final String url, final String userAgent, final String contentDisposition,
                           final String mimetype, final long contentLength) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.open_prompt).setCancelable(false).setMessage(R.string.confirm_open_content)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    @SuppressLint("NewApi")
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        Uri uri = Uri.parse(url);
                        DownloadManager dm = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
                        DownloadManager.Request request = new DownloadManager.Request(uri);
                        request.setMimeType(mimetype);
                        request.setDescription(mContext.getString(R.string.download_data));
                        // 设置下载的路径
                        String fileName = createFileName(url, contentDisposition);
                        // The file name is recomputed from the same URL and header, and the
                        // download target is given as a file URI inside directoryFile.
                        request.setDestinationUri(Uri.fromFile(new File(directoryFile.getAbsolutePath()
                                + File.separator + fileName)));
                        request.setTitle(mContext.getString(R.string.download_data));
                        // Sends the app's value 23 as the Cookie header, because DownloadManager
                        // does not use the WebView's cookies. Only a download from the app's own
                        // server (the host of value 35) gets it; a link to another host gets none.
                        String appUrl = WebInterfaceService.getListener().getAppInfoString(35, mContext);
                        if (appUrl != null && uri.getHost() != null && uri.getHost().equalsIgnoreCase(Uri.parse(appUrl).getHost())) {
                            request.addRequestHeader(
                                    "Cookie",
                                    WebInterfaceService.getListener().getAppInfoString(23, mContext));
                        }
                        // VISIBILITY_VISIBLE shows a system notification while the download is in
                        // progress.
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                        // Exceptions from enqueue are printed and not rethrown, and the toast
                        // below is shown either way.
                        try {
                            dm.enqueue(request);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(mContext, R.string.start_downloading, Toast.LENGTH_SHORT).show();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((BaseBrowserActivity) mContext).isGoBackNo = false;
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Sets the directory only on Android 12 (API 31) and later, or when write-storage permission
     * is held, and creates the folder if it is missing. The completion receiver is then registered
     * on the Activity. The three-argument registerReceiver with RECEIVER_NOT_EXPORTED exists only
     * from API 33, hence the version split.
     */
    public MyWebViewDownLoadListener(Activity mContext) {
        this.mContext = mContext;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            directoryFile = new File(WebInterfaceService.getListener().getAppInfoString(
                    20, mContext));
            if (!directoryFile.exists()) {
                directoryFile.mkdirs();
            }
        }

        // With this false, names pass through unchanged apart from decoding and sanitizing.
        changeName = false;

        receiver = new DownloadBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // 注册广播
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }

    }

    /**
     * 下载完成广播
     */
    class DownloadBroadcastReceiver extends BroadcastReceiver {
        /**
         * Reacts only to ACTION_DOWNLOAD_COMPLETE. If DownloadManager has a row for the id, the id
         * is reported as a string under value 21, and a successful download also has its local
         * path reported under value 22. If no row is found, the id is removed from
         * DownloadManager.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadManager dm = (DownloadManager) mContext.getSystemService(mContext.DOWNLOAD_SERVICE);
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                try {
                    ((BaseBrowserActivity) mContext).isGoBackNo = false;
                } catch (ClassCastException e) {
                    // 如果不是在BaseBrowserActivity中使用DownloadListener,则报错
                }
                // Falls back to id 0 when the extra is absent.
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadId);
                Cursor c = dm.query(query);
                if (c != null && c.moveToFirst()) {
                    // 通知原生下载完成
                    WebInterfaceService.getListener().informApp(21, downloadId + "");
                    // Value 21 was already sent for any download that was found, whatever its
                    // status; only STATUS_SUCCESSFUL goes on to report a path.
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (DownloadManager.STATUS_SUCCESSFUL == status) {
                        String path = null;
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            String uriString = c.getString(c
                                    .getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            if (uriString != null) {
                                Uri uri = Uri.parse(uriString);
                                path = uri.getPath();
                            }
                        } else {
                            path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                        }

                        WebInterfaceService.getListener().informApp(
                                22, mContext, path);
                    }
                } else {
                    try {
                        dm.remove(downloadId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Must receive the Context the constructor registered on; Android throws
     * IllegalArgumentException for a receiver that is not registered there.
     */
    public void unregisterReceiver(Context context) {
        context.unregisterReceiver(receiver);
    }

    /**
     * Performs the same setup as the one-argument constructor, but lets the caller choose
     * changeName, which createFileName reads on every call.
     */
    public MyWebViewDownLoadListener(Activity mContext, boolean changeName) {
        this.mContext = mContext;
        this.changeName = changeName;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(mContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            directoryFile = new File(WebInterfaceService.getListener().getAppInfoString(
                    20, mContext));
            if (!directoryFile.exists()) {
                directoryFile.mkdirs();
            }
        }

        receiver = new DownloadBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // 注册广播
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(receiver, filter);
        }
    }
}
