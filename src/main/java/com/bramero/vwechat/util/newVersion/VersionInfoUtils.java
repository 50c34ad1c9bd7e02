/*
 * Tracks a downloaded update package in the "isSilenceDownload" shared preferences (state, file
 * name, version, update time, silent-download flag and a per-version "nowVersion" flag) and acts
 * on those records. showInstallDialog and installApk read the records to offer and launch
 * installation, and they clear the records when the file on disk is gone. resetIfVersionChanged
 * and cleanUpOldApk clear stale records after a version change or an upgrade. requestFileSize
 * looks up a remote file size on a background thread and delivers the formatted text on the main
 * thread.
 */
package com.bramero.vwechat.util.newVersion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.util.newVersion.upnewversion.GlobalDialogActivity;
import com.rennodor.utils.AppUtils;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VersionInfoUtils {
    public static VersionInfoUtils instance;
    /**
     * One worker thread, so size lookups run one after another in submission order and never on
     * the calling thread.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(1);
    public SharedPreferences prefs;

    /**
     * Created lazily on first call, so the application object must already be available when it
     * runs.
     */
    public static VersionInfoUtils getInstance() {
        if (null == instance) {
            instance = new VersionInfoUtils();
        }
        return instance;
    }

    public VersionInfoUtils() {
        prefs = VWeChatApplication.getApplication().getApplicationContext().getSharedPreferences("isSilenceDownload", Context.MODE_PRIVATE);
    }

    /**
     * 根据版本号判断本地已下载的版本是否是这个版本
     *
     * @param versionName 版本号
     * @return 已下载且版本一致时返回true
     */
    public Boolean isDownloadedVersion(String versionName) {
        // True only when the state record is "downloaded" and the stored version equals
        // versionName exactly; a null versionName gives false.
        if ("downloaded".equals(getState()) && getVersion().equals(versionName))
            return true;
        else
            return false;
    }

    public String getState() {
        return prefs.getString("state", "");
    }

    public String getFileName() {
        return prefs.getString("filename", "");
    }

    public boolean isSilenceDownload() {
        // A missing value (never set) counts as enabled; once set, only the exact string "true"
        // counts as enabled.
        String str = prefs.getString("silenceDownloadNew", "");
        if ("".equals(str))
            return true;
        return "true".equals(str) ? true : false;
    }

    public String getVersion() {
        return prefs.getString("ver", "");
    }

    // 定义回调接口
    interface VersionCallBack {
        public void onResult(String result);
    }
    /**
     * Sizes under 1,048,576 bytes are passed on as the plain byte count with no unit, so an
     * unknown length of -1 arrives as "-1". Larger sizes get one decimal and a unit, e.g.
     * 3,145,728 bytes is 3.0 MiB and gives "3.0M".
     */
    private static void formatSize(long size, final VersionCallBack callBack) {
        if (size < 1024 * 1024)
            callBack.onResult("" + size);
        else {
            NumberFormat nf = new DecimalFormat("#.0");
            String sizeFmt;
            if (size < 1024)
                sizeFmt = nf.format(size) + "B";
            else if (size >= 1024 && size < 1024 * 1024)
                sizeFmt = nf.format((double) size / 1024) + "K";
            else if (size >= 1024 && size < 1024 * 1024 * 1024)
                sizeFmt = nf.format((double) size / (1024 * 1024)) + "M";
            else
                sizeFmt = nf.format((double) size / (1024 * 1024 * 1024)) + "G";
            callBack.onResult(sizeFmt);
        }
    }

    /**
     * Runs on the executor thread, and the result is always posted to uiHandler, so callBack runs
     * on the main thread even when the request throws.
     */
    private static void fetchFormattedSize(final String urlString, final Handler uiHandler, final VersionCallBack callBack) {
        long length = -1;
        HttpURLConnection connection = null;
        try {
            URL mURL = new URL(urlString);
            connection = (HttpURLConnection) mURL.openConnection();
            // Asks for an uncompressed response so that Content-Length describes the raw file
            // rather than a compressed body.
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.connect();
            // getContentLength gives -1 when the server sends no length; any exception also leaves
            // length at -1.
            length = connection.getContentLength();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (connection != null)
                connection.disconnect();
        }
        final long finalLength = length;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                formatSize(finalLength, callBack);
            }
        });
    }

    public void requestFileSize(final String urlString, final VersionCallBack callBack) {
        // A Handler on the main looper is created here so the worker can hand the result back to
        // the UI thread.
        final Handler uiHandler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                fetchFormattedSize(urlString, uiHandler, callBack);
            }
        });
    }

    /**
     * 安装apk，路径为空时使用默认文档目录，文件名为空时从preference中获取之前下载的apk的文件名，
     * 并打开安装页面
     *
     * @param filePath apk所在的路径，不传时，使用默认文档目录
     * @param fileName 文件名，不传时，使用preference中的文件名
     */
    public void installApk(String filePath, String fileName, Context context) {
        // Empty arguments fall back to the common document directory and the stored file name,
        // which is how GlobalDialogActivity calls this.
        if (filePath.equals(""))
            filePath = VWeChatApplication.getInstance().commonDocumentDirPath();
        if (fileName.equals(""))
            fileName = getFileName();
        // A missing file invalidates every download record, so later calls to isDownloadedVersion
        // and showInstallDialog report no download.
        if (!(new File(filePath, fileName)).exists()) {
            setState("");
            setVersion("");
            setFileName("");
            setUpdateTime("");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String path = new File(filePath, fileName).getPath();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(context, "com.bramero.vwechat.fileProvider", new File(filePath, fileName));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O, installing requires the unknown-sources permission for this app;
                // without it the user is first sent to the settings screen.
                boolean b = context.getPackageManager().canRequestPackageInstalls();
                if (!b) {
                    Uri packageURI = Uri.parse("package:" + context.getPackageName());
                    Intent intentt = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    // The path is stored on the application so the activity receiving request code
                    // 9876 can retry the install; context must be an Activity here because of the
                    // cast.
                    VWeChatApplication.getInstance().setInstallPath(path);
                    ((Activity) context).startActivityForResult(intentt, 9876);
                    return;
                }
            }
        } else {
            intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
        }
        try {
            context.startActivity(intent);
            // When called from GlobalDialogActivity, that transparent prompt activity is closed
            // once the installer has started.
            if (context.getClass().getName().contains("GlobalDialogActivity"))
                ((Activity) context).finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Boolean isNowVersion() {
        String versionName = AppUtils.getVersionName(VWeChatApplication.getApplication());
        // Keyed by the running version name and true by default, so the first check after an
        // upgrade sees true until setNowVersion(false) is called.
        return prefs.getBoolean(versionName + "nowVersion", true);
    }

    public void setState(String state) {
        // commit() writes synchronously, so the value is stored before the method returns.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("state", state);
        editor.commit();
    }

    public void setFileName(String filename) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("filename", filename);
        editor.commit();
    }

    /*
    升级之后，清理安装包.apk文件
     */
    public void cleanUpOldApk() {
        // Runs its cleanup once per app version: the per-version flag is cleared before the files
        // are touched, so later calls for the same version do nothing.
        if (isNowVersion()) {
            // While the cached "allow_logging" value is "0", the flag stays true and the cleanup
            // is retried on a later call.
            if (ACache.get().getAsString("allow_logging") != null && ACache.get().getAsString("allow_logging").equals("0"))
                return;
            else
                setNowVersion(false);
            String filename = getFileName();
            if (!filename.isEmpty()) {
                try {
                    String filePath = VWeChatApplication.getInstance().commonDocumentDirPath();
                    File apkFile = new File(filePath, filename);
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }
                } catch (Exception e) {
                    android.util.Log.e("VersionInfoUtils", "Failed to delete APK file: " + e.getMessage());
                }
            }
            // The records are cleared even when no file name was stored or the deletion failed.
            setState("");
            setVersion("");
            setFileName("");
            setUpdateTime("");
        }
    }

    public void setNowVersion(Boolean b) {
        SharedPreferences.Editor editor = prefs.edit();
        String versionName = AppUtils.getVersionName(VWeChatApplication.getApplication());
        editor.putBoolean(versionName + "nowVersion", b);
        editor.commit();
    }

    public void setSilenceDownload(boolean silenceDownload) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("silenceDownloadNew", silenceDownload + "");
        editor.commit();
    }

    public void setVersion(String ver) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ver", ver);
        editor.commit();
    }

    public void setUpdateTime(String updatetime) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("updatetime", updatetime);
        editor.commit();
    }

    /**
     * 已下载的安装包存在时显示安装提示框
     *
     * @param versionName 版本号
     * @param context     上下文
     * @return 显示了提示框时返回true
     */
    public boolean showInstallDialog(String versionName, Context context) {
        String state = getState();
        // Only the "downloaded" state leads to a prompt; any other state returns false at once.
        if ("downloaded".equals(state)) {

            String filePath = VWeChatApplication.getInstance().commonDocumentDirPath();
            String fileName = VersionInfoUtils.getInstance().getFileName();
            // A stale "downloaded" state with no file only resets the state record; version, file
            // name and update time are left as they are.
            if (!(new File(filePath, fileName)).exists()) {
                VersionInfoUtils.getInstance().setState("");
                return false;
            }
            Intent intent = new Intent(context, GlobalDialogActivity.class);
            intent.putExtra("versionName", versionName);
            // Needed because context may not be an Activity, and starting an activity from a
            // non-activity context requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 下载文件
     *
     * @param apkUrl      下载地址
     * @param savePath    保存文件夹
     * @param isDebugapk  为true时显示下载对话框，否则后台下载
     * @param versionName 版本号
     * @param context     上下文
     */
    public void startDownload(String apkUrl, String savePath, Boolean isDebugapk, String versionName, Context context) {
        // Interactive mode shows a DownloadDialog, and background mode builds a DownloadAppTask.
        if (isDebugapk) {
            DownloadDialog downloadDialog = new DownloadDialog(context, apkUrl, savePath, true);
            downloadDialog.setVersionName(versionName);
            downloadDialog.show();
        } else {
            //如果正在下载，则直接返回
            if (DownloadDialog.downloading)
                return;
            DownloadAppTask.showNotification = true;
            DownloadAppTask downloadAppTask = new DownloadAppTask(apkUrl, savePath, context);
            // The task is only constructed and given the version key; no further call is made on
            // it here.
            downloadAppTask.setVersionKey(versionName);
        }
    }

    public void resetIfVersionChanged(String versionName) {
        // Clears all four download records unless the stored download is exactly this version in
        // the "downloaded" state.
        if (!isDownloadedVersion(versionName)) {
            setState("");
            setVersion("");
            setFileName("");
            setUpdateTime("");
        }
    }
}
