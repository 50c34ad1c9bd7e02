/*
 * Shows a server-provided list of apps and lets the user download an app's package over FTP,
 * install it, open it, and keep a cached record of installed apps. ApplicationSquareAsync fetches
 * the list in the background, along with the FTP host and credentials. It labels each entry
 * download, install or open via updateDownloadStatus and hands a copy of the list to the adapter;
 * onResume starts this load every time the screen returns. A row tap stores selectedPosition,
 * which confirmDownload, DownLoadAsync, openInstaller and launchApp all read to find the chosen
 * entry, so it must be set before any of them runs. Download progress reaches the dialog through
 * progressHandler, and package add/remove broadcasts re-label the selected row.
 */
package com.bramero.vwechat.ui.applicationSequare;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.service.checkUpAddressUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.util.Base64;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.setting.MeApplicationAddActivity;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述：应用广场
 */
public class ApplicationSquareActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
    /**
     * 标题
     */
    private TextView titleView;

    /**
     * 加载
     */
    private RelativeLayout loadLayout;

    /**
     * 重试按钮
     */
    private Button retryButton;

    /**
     * 获取到的所有应用软件
     */
    private ArrayList<ApplicationSquareInfo> allApplications = new ArrayList<ApplicationSquareInfo>();

    /**
     * 显示的应用软件
     */
    private ArrayList<ApplicationSquareInfo> displayList;

    /**
     * 适配器
     */
    private ApplicationSequareAdapter adapter;

    /**
     * listView
     */
    private XListView listView;

    /**
     * 第一次加载
     */
    private Boolean firstLoad = true;

    /**
     * 离线服务器
     */
    private Boolean offline = false;
    public LayoutInflater inflater;

    /**
     * 允许刷新
     */
    private boolean refreshEnabled = true;

    /**
     * 允许加载更多
     */
    private boolean loadMoreEnabled = true;

    /**
     * 页码
     */
    private int pageIndex = 1;

    /**
     * 页尺寸
     */
    private int pageSize = 100000;

    /**
     * 刷新
     */
    private Boolean refreshing = false;

    /**
     * 返回码
     */
    private String resultCode;

    /**
     * 选择的位置
     */
    private int selectedPosition;

    // 包过滤器
    private IntentFilter filter;

    /**
     * Set in onCreate. It supplies the enterprise id sent with the list request and stores the
     * installed-app record under Constant.APPLICATION as ";"-separated entries.
     */
    private ACache cache;

    /**
     * These widgets live inside the download dialog and are looked up again each time
     * showDownloadDialog builds one. progressHandler writes to them, so they stay null until the
     * first download starts.
     */
    private ProgressBar progressBar;
    private TextView percentView, remoteSizeView;
    LoadingDialog loadingDialog;
    /**
     * Kept so the download dialog's cancel listener can stop the running transfer.
     */
    private DownLoadAsync downloadTask;
    private Dialog downloadDialog;
    /**
     * Built in onCreate with the pattern "###.##", which allows at most two decimals: 3.14159 is
     * shown as "3.14" and 5.0 as "5".
     */
    private DecimalFormat sizeFormat;
    /**
     * 更新下载进度
     */
    private Handler progressHandler = new Handler() {
        // The handler is created with the activity on the main thread, so these updates run there
        // even though the FTP client sends them from the download thread.
        @Override
        public void handleMessage(final Message msg) {
            final ContinueFTP.MessageObj obj = (ContinueFTP.MessageObj) msg.obj;
            // The downloaded/total ratio is scaled by 100.0 and cast to int, which drops any
            // fraction; the dialog closes here only when the result is exactly 100.
            final int percent = (int) (obj.downloadedSize / obj.totalSize * 100.0);

            progressBar.setProgress(percent);
            percentView.setText(sizeFormat.format(obj.downloadedSize) + "M/");
            remoteSizeView.setText(sizeFormat.format(obj.totalSize) + "M");
            if (100 == percent) {// 当传输完成时，程序关闭当前显示进度页面
                if (downloadDialog != null) {
                    downloadDialog.dismiss();
                }
            }
        }
    };

    /**
     * Registered in initviewcontrol and unregistered in onDestroy. It does not check which package
     * changed: it only re-labels the row at selectedPosition, the last app tapped, which is the
     * one an install from this screen affects.
     */
    BroadcastReceiver packageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {// 应用安装时，刷新列表状态
                // The bounds check covers a selectedPosition left over from a longer list before a
                // reload shrank it.
                if (displayList != null && selectedPosition < displayList.size()) {
                    ApplicationSquareInfo info = displayList.get(selectedPosition);
                    updateDownloadStatus(info);
                    adapter.setApplicationList(displayList);
                    adapter.notifyDataSetChanged();
                }
            }
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {// 应用删除时，刷新列表状态
                if (displayList != null && selectedPosition < displayList.size()) {
                    ApplicationSquareInfo info = displayList.get(selectedPosition);
                    updateDownloadStatus(info);
                    adapter.setApplicationList(displayList);
                    adapter.notifyDataSetChanged();
                }
            }

        }

    };

    /**
     * Filled from the list response only when its result is "200". DownLoadAsync parses ftpPort
     * with Integer.parseInt, so a download before a successful load throws inside its try block
     * and yields null.
     */
    public String ftpIp = "", ftpPort = "", ftpUsername = "", ftpPassword = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.application_square);
        cache = ACache.get(this);
        initviewcontrol();

        // This must follow initviewcontrol, which assigns the listView and retryButton used here.
        setListener();
        // The list is loaded from onResume, which runs after onCreate, so the formatter exists
        // before any progress message can arrive.
        sizeFormat = new DecimalFormat("###.##");
    }

    @Override
    protected void onDestroy() {
        // Balances the registerReceiver call made from onCreate through initviewcontrol.
        unregisterReceiver(packageReceiver);
        super.onDestroy();
    }

    /**
     * 重写onResume
     */
    @Override
    protected void onResume() {
        // Every resume clears the accumulated entries and reloads, including the first resume
        // after onCreate and returns from the installer or settings screen, so the labels follow
        // the current install state.
        allApplications.clear();
        new ApplicationSquareAsync().execute();

        super.onResume();
    }

    /**
     * 重写返回事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first (non-repeated) back press goes to MeApplicationAddActivity instead of just
        // closing; returning true consumes the key, and any other key returns false for default
        // handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            startActivity(new Intent(this, MeApplicationAddActivity.class));
            finish();
            overridePendingTransition(R.anim.push_in, R.anim.push_out);
            return true;
        }
        return false;
    }

    /**
     * XListView下拉刷新
     */
    @Override
    public void onRefresh() {// 下拉
        // refreshEnabled blocks overlapping pulls until ApplicationSquareAsync.onPostExecute sets
        // it back to true.
        if (refreshEnabled) {
            refreshEnabled = false;
            listView.footerView.show();
            listView.footerView.setEnabled(true);
            // A refresh restarts at page 1, and refreshing=true makes doInBackground clear
            // allApplications before adding the fresh entries.
            pageIndex = 1;
            refreshing = true;// 列表刷新
            try {
                new ApplicationSquareAsync().execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // This stops the header and footer animations at once; the load task keeps running,
            // and its result is applied later in onPostExecute.
            stopXListLoading();
        }
    }

    /**
     * 类描述：加载更多
     */
    @Override
    public void onLoadMore() {// 上拉
        // Same guard pattern as onRefresh; loadMoreEnabled is restored in
        // ApplicationSquareAsync.onPostExecute.
        if (loadMoreEnabled) {
            loadMoreEnabled = false;

            if (listView.footerView.isEnabled()) {
                if (allApplications != null && allApplications.size() > 0) {
                    // With pageSize 100000 a normal list is a single page: 150 entries is less
                    // than 1 × 100000, so this branch only hides the footer and reports that
                    // loading is finished.
                    if (allApplications.size() < pageIndex * pageSize) {
                        listView.footerView.hide();
                        listView.footerView.setEnabled(false);
                        listView.footerView.contentView.setBackgroundResource(android.R.color.transparent);
                        UIHelper.showToastResource(this, R.string.finishLoad);
                    } else {
                        // Otherwise pageIndex becomes the number of pages already held, rounded
                        // up, and is then advanced by one. For example, 200000 entries gives 2,
                        // then 3; 200001 entries gives 3, then 4.
                        if (allApplications.size() % pageSize == 0) {
                            pageIndex = allApplications.size() / pageSize;
                        } else {
                            pageIndex = allApplications.size() / pageSize + 1;
                        }
                        pageIndex++;
                        try {
                            new ApplicationSquareAsync().execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            stopXListLoading();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.retry_btn:
                try {
                    // Retry reruns the list load with whatever paging and refresh state is
                    // current.
                    new ApplicationSquareAsync().execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Finds the views, enables the pull-to-load footer and registers packageReceiver. This runs
     * once per onCreate, so the receiver is registered exactly once per instance.
     */
    public void initviewcontrol() {
        titleView = (TextView) findViewById(R.id.top_one_title_textview);
        titleView.setText(R.string.me_application);

        retryButton = (Button) findViewById(R.id.retry_btn);

        listView = (XListView) findViewById(R.id.listView);
        listView.setPullLoadEnable(true);
        loadLayout = (RelativeLayout) findViewById(R.id.loadLayout);
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: data URI, so the filter needs this scheme to match
        // them.
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 设置监听
     */
    private void setListener() {
        listView.setXListViewListener(this);
        retryButton.setOnClickListener(this);
    }

    /**
     * Without a connection this returns silently. On Wi-Fi the download starts at once; on mobile
     * data the user is asked first, with the network type in the message, and cancelling does
     * nothing. The entry downloaded is the one at selectedPosition.
     */
    public void confirmDownload(int position) {
        if (!NetworkUtils.isConnected(ApplicationSquareActivity.this)) {
            return;
        }
        if (NetworkUtils.isWifi(ApplicationSquareActivity.this)) {
            startDownload();
        } else {
            String nettype = NetworkUtils.getMobileNetworkName(ApplicationSquareActivity.this);
            AlertDialog.Builder dialog = new MyAlertDialog.Builder(this);
            dialog.setTitle("温馨提示");
            dialog.setMessage("您当前网络为" + nettype + "，您确定要下载吗?").setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, final int id) {
                            startDownload();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, final int id) {
                }
            }).show();
        }
    }

    private void startDownload() {
        if (EyouthTools.getInstance().getSdCardPath() == null) {
            UIHelper.showToastResource(ApplicationSquareActivity.this, R.string.sd_null);
            return;
        }
        // The dialog is shown before the task starts so that the progress widgets exist before the
        // first progress message arrives.
        showDownloadDialog();
        downloadTask = new DownLoadAsync();
        downloadTask.execute();
    }

    /**
     * Downloads the selected entry's file by FTP into the ApplicationSquare folder under
     * Constant.myApplicationPath, naming it after the last segment of its ftpUrl. The result is a
     * DownloadStatus, or null when the folder cannot be created or any step throws.
     */
    private class DownLoadAsync extends AsyncTask<Object, Integer, DownloadStatus> {

        @Override
        protected DownloadStatus doInBackground(Object... params) {
            DownloadStatus ds = null;
            try {
                Integer port = Integer.parseInt(ftpPort);
                // progressHandler is passed in so that transfer progress is posted back to the
                // main thread and shown in the dialog.
                ContinueFTP ftpClient = new ContinueFTP(progressHandler);
                ftpClient.connect(ftpIp, port, ftpUsername, ftpPassword);
                String dirPath = Constant.myApplicationPath + "ApplicationSquare";
                File fpath = new File(dirPath);
                if (!fpath.exists() && !fpath.mkdirs()) {
                    return null;
                }

                String applicationName = "";
                String remotePath = "";
                // If there is no valid selection, both the local name and the remote path stay
                // empty strings.
                if (displayList != null && displayList.size() > 0) {
                    if (selectedPosition < displayList.size()) {
                        ApplicationSquareInfo info = displayList.get(selectedPosition);
                        if (info != null) {
                            applicationName = info.getFtpUrl();
                            if (applicationName != null && applicationName.contains("/")) {
                                // Keeps the part after the last "/": "/apps/demo.apk" becomes
                                // "demo.apk", and a value with no "/" is used whole.
                                applicationName = applicationName.substring(applicationName.lastIndexOf("/") + 1);
                            }
                            remotePath = info.getFtpUrl();

                        }
                    }
                }

                File locafile = new File(fpath.getAbsolutePath() + "/" + applicationName);
                String lastPath = locafile.getAbsolutePath();
                // The remote side gets the full ftpUrl, while the local file keeps only its last
                // segment.
                ds = ftpClient.download(remotePath, lastPath);
                ftpClient.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ds;
        }

        @Override
        protected void onPostExecute(DownloadStatus ds) {
            // The dialog closes for every outcome, including a null result, which shows no toast.
            if (downloadDialog != null) {
                downloadDialog.dismiss();
            }
            if (ds != null) {
                if (ds == DownloadStatus.Remote_File_Noexist) {
                    UIHelper.showToastText(ApplicationSquareActivity.this, "远程文件不存在");
                } else if (ds == DownloadStatus.Local_Bigger_Remote) {
                    UIHelper.showToastText(ApplicationSquareActivity.this, "本地已经存在此文件");

                    openInstaller();
                } else if (ds == DownloadStatus.Download_From_Break_Success) {
                    UIHelper.showToastText(ApplicationSquareActivity.this, "断点续传下载成功");
                    if (displayList != null && selectedPosition < displayList.size()) {
                        ApplicationSquareInfo info = displayList.get(selectedPosition);
                        // After a fresh download the file exists but the app is usually not
                        // installed yet, so the row becomes "install". recordInstalledApp then
                        // adds a cache entry before installation happens.
                        ApplicationSquareInfo info1 = updateDownloadStatus(info);
                        adapter.setApplicationList(displayList);
                        adapter.notifyDataSetChanged();
                        if (info1 != null) {
                            String packageName = info1.getFtpUrl();
                            // An entry is recorded only when ftpUrl contains "/". The value passed
                            // as packageName is the file name, and recordInstalledApp resolves it
                            // to the real package name from the archive.
                            if (packageName != null && packageName.contains("/")) {
                                packageName = packageName.substring(packageName.lastIndexOf("/") + 1);
                                recordInstalledApp(packageName, info1.getId());
                            }
                        }
                    }
                    openInstaller();
                } else if (ds == DownloadStatus.Download_From_Break_Failed) {
                    UIHelper.showToastText(ApplicationSquareActivity.this, "断点续传下载失败");
                } else if (ds == DownloadStatus.Download_New_Success) {
                    UIHelper.showToastText(ApplicationSquareActivity.this, "下载成功");
                    if (displayList != null && selectedPosition < displayList.size()) {
                        ApplicationSquareInfo info = displayList.get(selectedPosition);
                        ApplicationSquareInfo info1 = updateDownloadStatus(info);
                        adapter.setApplicationList(displayList);
                        adapter.notifyDataSetChanged();
                        if (info1 != null) {
                            String packageName = info1.getFtpUrl();
                            if (packageName != null && packageName.contains("/")) {
                                packageName = packageName.substring(packageName.lastIndexOf("/") + 1);
                                recordInstalledApp(packageName, info1.getId());
                            }
                        }
                    }
                    openInstaller();
                } else if (ds == DownloadStatus.Download_New_Failed) {
                    UIHelper.showToastText(ApplicationSquareActivity.this, "下载失败");
                }
            }
            super.onPostExecute(ds);
        }

        @Override
        protected void onCancelled() {//取消下载
            // cancel(true) asks AsyncTask to interrupt the background thread. It is reached from
            // the dialog's cancel listener, which calls onCancelled directly.
            cancel(true);
        }
    }

    private void showDownloadDialog() {
        // A new dialog is built for each download, and the fields below are rebound to its
        // widgets.
        downloadDialog = new DownLoadCustomDialog(ApplicationSquareActivity.this, R.style.dialogNeed);

        downloadDialog.show();

        // The widgets are looked up through the decor view only after show(), once the dialog's
        // content exists.
        View root = downloadDialog.getWindow().getDecorView();
        progressBar = (ProgressBar) root.findViewById(R.id.progresssBar_id);
        percentView = (TextView) root.findViewById(R.id.down_percent_value);
        remoteSizeView = (TextView) root.findViewById(R.id.down_remote_value);

        downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (downloadTask != null) {
                    // The application-wide isBack flag is set before the task is cancelled.
                    VWeChatApplication.getInstance().isBack = true;
                    downloadTask.onCancelled();
                }

            }
        });

    }

    /**
     * Labels an entry and returns the same object. The label is "download" when there is no SD
     * card path, the folder cannot be created, the file is missing or a check throws. It is
     * "install" when the archive's package name cannot be read or that package is not installed.
     * It is "open" when the package is installed, and in that case the app is also added to the
     * cached record. The list task calls this on its background thread.
     */
    private ApplicationSquareInfo updateDownloadStatus(ApplicationSquareInfo info) {
        if (EyouthTools.getInstance().getSdCardPath() == null) {
            info.setDownOrWatch(getResources().getString(R.string.downLoad));
        } else {
            String dirPath = Constant.myApplicationPath + "/ApplicationSquare";
            File fpath = new File(dirPath);
            if (!fpath.exists() && !fpath.mkdirs()) {
                info.setDownOrWatch(getResources().getString(R.string.downLoad));
            } else {

                String remotePath = info.getFtpUrl();
                String applicationName = remotePath;
                if (remotePath != null && remotePath.contains("/")) {
                    applicationName = remotePath.substring(remotePath.lastIndexOf("/") + 1);
                }

                File locafile = new File(fpath.getAbsolutePath() + "/" + applicationName);
                if (!locafile.exists()) {
                    info.setDownOrWatch(getResources().getString(R.string.downLoad));
                } else {
                    // The package name is read from the downloaded archive itself, so an install
                    // is detected even when the file name differs from the package name.
                    String packageName = AppUtils.getPackageNameArchive(ApplicationSquareActivity.this, locafile.getPath());
                    try {
                        if (packageName == null) {
                            info.setDownOrWatch(getResources().getString(R.string.install));
                        } else if (AppUtils.isInstalled(ApplicationSquareActivity.this, packageName)) {
                            info.setDownOrWatch(getResources().getString(R.string.watch));
                            StringBuffer sb = null;
                            String temp = cache.getAsString(Constant.APPLICATION);
                            // An existing record gets a ";" separator before the new entry; an
                            // absent or empty one starts fresh, with temp set to "" so the
                            // contains test below works.
                            if (temp != null && (!"".equals(temp))) {
                                sb = new StringBuffer(temp);
                                sb.append(";");
                            } else {
                                sb = new StringBuffer("");
                                temp = "";
                            }
                            // This is a substring test on the whole record, so a package already
                            // listed anywhere is not added again.
                            if (!temp.contains(packageName)) {
                                // The entry format is package, "1", an empty field, name and id,
                                // for example "com.example.app,1,,Demo,7".
                                sb.append(new StringBuffer(packageName).append(",1").append(",").append("," + info.getName()).append("," + info.getId()));
                                cache.put(Constant.APPLICATION, sb.toString());
                            }

                        } else {
                            info.setDownOrWatch(getResources().getString(R.string.install));
                        }
                    } catch (Exception e) {
                        info.setDownOrWatch(getResources().getString(R.string.downLoad));
                    }
                }
            }
        }
        return info;
    }

    private void openInstaller() {
        if (EyouthTools.getInstance().getSdCardPath() == null) {
            UIHelper.showToastResource(ApplicationSquareActivity.this, R.string.sd_null);
            return;
        }

        String dirPath = Constant.myApplicationPath + "/ApplicationSquare";
        File fpath = new File(dirPath);
        if (!fpath.exists() && !fpath.mkdirs()) {
            UIHelper.showToastText(ApplicationSquareActivity.this, "文件不存在");
            return;
        }
        if (displayList != null && selectedPosition < displayList.size()) {
            ApplicationSquareInfo info = displayList.get(selectedPosition);
            String applicationName = "";
            if (info != null) {
                applicationName = info.getFtpUrl();
                if (applicationName != null && applicationName.contains("/")) {
                    applicationName = applicationName.substring(applicationName.lastIndexOf("/") + 1);
                }

            }

            File locafile = new File(fpath.getAbsolutePath() + "/" + applicationName);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            try {

                int i = Build.VERSION.SDK_INT;
                if (i >= 24) { // android 7.0安全性考虑
                    Uri apkUri = FileProvider.getUriForFile(VWeChatApplication.getApplication(), "com.bramero.vwechat.fileProvider", new File(locafile.toString()));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        //先判断是否有安装未知来源应用的权限
                        boolean haveInstallPermission = getPackageManager().canRequestPackageInstalls();
                        // On API 26 and above, without permission to install unknown apps, this
                        // opens the settings page and returns without starting the installer. The
                        // reload in onResume then refreshes the labels when the user comes back.
                        if (!haveInstallPermission) {//没有权限

                            openUnknownSourcesSettings(ApplicationSquareActivity.this);

                            return;

                        }
                    }
                } else{
                    intent.setDataAndType(Uri.parse("file://" + locafile.toString()), "application/vnd.android.package-archive");
                }
                startActivity(intent);
            } catch (Exception e) {
                // Failures such as a missing FileProvider path or no installer activity are only
                // printed.
                e.printStackTrace();
            }
        }
    }

    /*
     * 打开允许安装未知来源应用的设置页
     * */

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void openUnknownSourcesSettings(Context context) {
        Uri selfPackageUri = Uri.parse("package:" + context.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, selfPackageUri);
        // FLAG_ACTIVITY_NEW_TASK lets the settings page start from any Context, not only an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Appends an installed-app entry to the cached record. It is called with the downloaded file
     * name, which is resolved to the package name inside the archive. Nothing is written when
     * there is no SD card path, the archive cannot be read, or the package already appears in the
     * record.
     */
    private void recordInstalledApp(String packageName, String id) {
        if (EyouthTools.getInstance().getSdCardPath() == null) {
            return;
        }
        String dirPath = null;
        String applicationName = null;
        dirPath = Constant.myApplicationPath + "/ApplicationSquare";
        File fpath = new File(dirPath);

        applicationName = packageName;
        File file = new File(fpath.getAbsolutePath() + "/" + applicationName);
        String packageNameAbsolute = AppUtils.getPackageNameArchive(ApplicationSquareActivity.this, file.getPath());
        StringBuffer sb = null;
        String temp = cache.getAsString(Constant.APPLICATION);
        if (temp != null && (!"".equals(temp))) {
            sb = new StringBuffer(temp);
            sb.append(";");
        } else {
            sb = new StringBuffer("");
            temp = "";
        }
        if (packageNameAbsolute != null && !temp.contains(packageNameAbsolute)) {
            // The name field here holds the file name, for example
            // "com.example.app,1,,demo.apk,7", whereas updateDownloadStatus writes the entry's
            // display name.
            sb.append(new StringBuffer(packageNameAbsolute).append(",1").append(",").append("," + applicationName).append("," + id));
            cache.put(Constant.APPLICATION, sb.toString());
        }
    }

    /**
     * Opens the selected app. The downloaded file must still exist, because its archive supplies
     * the package name that is launched.
     */
    private void launchApp() {
        if (EyouthTools.getInstance().getSdCardPath() == null) {
            UIHelper.showToastResource(ApplicationSquareActivity.this, R.string.sd_null);
            return;
        }

        String dirPath = null;
        String applicationName = null;
        dirPath = Constant.myApplicationPath + "ApplicationSquare";
        File fpath = new File(dirPath);
        if (!fpath.exists() && !fpath.mkdirs()) {
            UIHelper.showToastText(ApplicationSquareActivity.this, "文件不存在");
            return;
        }

        if (displayList != null && selectedPosition < displayList.size()) {
            ApplicationSquareInfo info = displayList.get(selectedPosition);
            if (info == null) {
                return;
            }
            applicationName = info.getFtpUrl();
            if (applicationName != null && applicationName.contains("/")) {
                applicationName = applicationName.substring(applicationName.lastIndexOf("/") + 1);
            }

            File file = new File(fpath.getAbsolutePath() + "/" + applicationName);
            if (!file.exists()) {
                UIHelper.showToastText(ApplicationSquareActivity.this, "文件不存在");
                return;
            }
            String packageName = AppUtils.getPackageNameArchive(ApplicationSquareActivity.this, file.getPath());
            if (packageName != null) {
                if (!AppUtils.isInstalled(ApplicationSquareActivity.this, packageName)) {
                    UIHelper.showToastText(ApplicationSquareActivity.this, "此软件还未安装或者已经卸载掉");
                } else {
                    String isFreeLogin = info.getIsFreeLogin();
                    String appId = info.getId();
                    String token = info.getToken();
                    // Free-login value "0" or an empty package name means a plain launch intent
                    // with no extras, passed through checkUpAddressUtil.openApp with "system" and
                    // the entry id.
                    if (StringUtils.isEmpty(packageName) || "0".equals(isFreeLogin))// 不免登
                    {
                        Intent intent = AppUtils.getLaunchIntentForPackage(ApplicationSquareActivity.this, packageName);
                        checkUpAddressUtil.openApp(this, intent, "system", info.getId());
                    } else {
                        // Value "1" means a fresh token is fetched from the SSO server before
                        // launching.
                        if ("1".equals(isFreeLogin))// 先获取token再启动
                        {
                            launchWithToken(packageName, appId);

                        } else// 使用应用自带的token启动
                        {
                            // Any other value launches with the token that came with the list
                            // entry, plus the user's phone number, member id and src "v".
                            Intent intent = AppUtils.getLaunchIntentForPackage(ApplicationSquareActivity.this, packageName);

                            intent.putExtra("FromUserTelNum", LoginUtil.getLN());
                            intent.putExtra("FromUserId", LoginUtil.getMemberID(ApplicationSquareActivity.this));
                            intent.putExtra("token", token);
                            intent.putExtra("src", "v");
                            checkUpAddressUtil.openApp(this, intent, "system", info.getId());
                        }

                    }
                }
            }
        }
    }

    /**
     * Requests an SSO token for the given square id and the member id, then launches the package
     * with the same extras as the stored-token path. The loading dialog is shown before the
     * request and dismissed when the result arrives.
     */
    public void launchWithToken(final String packageName, final String id) {
        // 显示等待框
        loadingDialog = new LoadingDialog(ApplicationSquareActivity.this, R.style.dialogNeed, "请稍候...");
        loadingDialog.show();
        new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                HashMap<String, String> httpMapParams = new HashMap<String, String>();
                String url = ACache.get(ApplicationSquareActivity.this).getAsString("SSOURL");
                httpMapParams.put("squareId", id);//应用广场id
                httpMapParams.put("telNum", LoginUtil.getMemberID());
                // The SSO base URL comes from the cache key "SSOURL"; when it is absent the
                // request is sent to an empty URL.
                String result = URLClientUtil.request(httpMapParams, url == null ? "" : url + "/SSO/SSO/getToken");
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                loadingDialog.dismiss();
                try {
                    // The order still handles null, because "".equals(null) is false and
                    // evaluation then reaches the null test.
                    if ("".equals(result) || result == null) {
                        UIHelper.showToastText(ApplicationSquareActivity.this, "连接异常，请检查网络！");
                        return;
                    }
                    JSONObject object = new JSONObject(result);
                    // Only a "result" of "200" launches the app; other codes show a data error,
                    // and JSON errors fall to the catch block.
                    if (object.getString("result").equals("200")) {
                        Intent intent = AppUtils.getLaunchIntentForPackage(ApplicationSquareActivity.this, packageName);
                        intent.putExtra("FromUserTelNum", LoginUtil.getLN());
                        intent.putExtra("FromUserId", LoginUtil.getMemberID(ApplicationSquareActivity.this));
                        intent.putExtra("token", object.getString("token"));
                        intent.putExtra("src", "v");
                        checkUpAddressUtil.openApp(ApplicationSquareActivity.this, intent, "system", id);
                    } else {
                        UIHelper.showToastText(ApplicationSquareActivity.this, "数据异常，请重试！");
                    }
                } catch (Exception e) {
                    UIHelper.showToastText(ApplicationSquareActivity.this, "连接异常，请重试！");
                }
            }
        }.execute();
    }

    public void onItemClick(int position) {
        // Stored first because the download, install and launch paths all read selectedPosition
        // rather than taking the position as a parameter.
        selectedPosition = position;
        if (displayList != null && position < displayList.size()) {
            ApplicationSquareInfo info = displayList.get(position);
            if (info != null) {
                String category = info.getCategory();
                // Category "1" entries are web apps: their ftpUrl is opened as a link, and
                // failures such as no handling activity are ignored.
                if ("1".equals(category))// web应用，打开浏览器
                {
                    try {
                        Intent outlink = new Intent(Intent.ACTION_VIEW, Uri.parse(info.getFtpUrl()));
                        startActivity(outlink);
                    } catch (Exception e) {

                    }
                } else {
                    // These labels were set by updateDownloadStatus from the same string
                    // resources; a label matching none of them does nothing.
                    if (info.getDownOrWatch().equals(getResources().getString(R.string.downLoad))) {
                        confirmDownload(position);
                    } else if (info.getDownOrWatch().equals(getResources().getString(R.string.watch))) {
                        launchApp();
                    } else if (info.getDownOrWatch().equals(getResources().getString(R.string.install))) {
                        openInstaller();
                    }
                }
            }
        }
    }

    private void stopXListLoading() {

        try {
            listView.stopRefresh();
            listView.stopLoadMore();
            // The refresh time shown is the raw millisecond count as a string.
            listView.setRefreshTime(System.currentTimeMillis() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 填充到适配器
     */
    private void fillToAdapter() {
        // The adapter is created on the first non-empty result and reused afterwards; an empty
        // result leaves any existing adapter untouched.
        if (displayList != null && displayList.size() > 0) {
            if (adapter == null) {
                adapter = new ApplicationSequareAdapter(this, displayList);
                listView.setAdapter(adapter);
            } else {
                adapter.setApplicationList(displayList);
                adapter.notifyDataSetChanged();
            }
            // Fewer entries than pageIndex × pageSize means the last page. At page 1 with pageSize
            // 100000, any list under 100000 ends here, so the footer is hidden.
            if (displayList.size() < pageIndex * pageSize)// 最后一页
            {
                listView.footerView.hide();
                listView.footerView.setEnabled(false);
                listView.footerView.contentView.setBackgroundResource(android.R.color.transparent);
                // No toast on the very first load; firstLoad is cleared at the end of this method.
                if (!firstLoad)
                    UIHelper.showToastResource(this, R.string.finishLoad);
            }
        } else {

            listView.footerView.hide();
            listView.footerView.setEnabled(false);
            listView.footerView.contentView.setBackgroundResource(android.R.color.transparent);
            if (!firstLoad)
                UIHelper.showToastResource(this, R.string.failure);
        }
        firstLoad = false;
    }

    /**
     * Loads one page of the list. On result "200" it also takes the FTP host, port and
     * credentials. It appends the parsed entries to allApplications and publishes a copy as
     * displayList, and onPostExecute then decides between filling the adapter, showing retry or
     * showing a toast.
     */
    class ApplicationSquareAsync extends AsyncTask<Object, Integer, ArrayList<ApplicationSquareInfo>> {

        @Override
        protected void onPreExecute() {
            // The loading layer is shown and the retry button hidden until onPostExecute runs.
            loadLayout.setVisibility(View.VISIBLE);
            retryButton.setVisibility(View.GONE);
            super.onPreExecute();
        }

        @Override
        protected ArrayList<ApplicationSquareInfo> doInBackground(Object... params) {
            ArrayList<ApplicationSquareInfo> list = null;
            try {
                HashMap<String, String> httpMapParams = new HashMap<String, String>();
                httpMapParams.put("pageIndex", String.valueOf(pageIndex));
                httpMapParams.put("pageSize", String.valueOf(pageSize));
                httpMapParams.put("isTop", "0");// 是否是置顶查询，是传1，否传0
                // The enterprise id is taken from the cache key "ENTERPRISE_INFO".
                httpMapParams.put("corpId", cache.getAsString("ENTERPRISE_INFO"));
                String result = URLClientUtil.request(httpMapParams, URLConnect.getUrl(getApplicationContext()) + "/appSquare.do?act=getApplicationList");
                // A body of exactly "offline" is a server signal; the flag is handled and reset in
                // onPostExecute.
                if (result != null && result.equals("offline")) {
                    offline = true;
                    return null;
                }
                if (result != null) {
                    JSONObject json = new JSONObject(result);
                    resultCode = json.getString("result");

                    if (resultCode != null && "200".equals(resultCode.trim().toLowerCase())) {
                        ftpIp = json.getString("ip");
                        ftpPort = json.getString("port");
                        // The username and password arrive Base64-encoded and are decoded into the
                        // fields read by DownLoadAsync.
                        ftpUsername = new String(Base64.decode(json.getString("username")));
                        ftpPassword = new String(Base64.decode(json.getString("password")));

                    }
                    // getJSONArray throws when "appList" is missing, which is caught below and
                    // leaves the return value null.
                    JSONArray applicationList = json.getJSONArray("appList");
                    if (applicationList != null && applicationList.length() > 0) {
                        list = new ArrayList<ApplicationSquareInfo>();
                        // Only a pull-to-refresh clears here. onResume clears allApplications
                        // itself before starting the task, and load-more keeps the earlier
                        // entries.
                        if (refreshing)// 如果是刷新，则清空数据
                            allApplications.clear();
                        int objLength = applicationList.length();

                        for (int i = 0; i < objLength; i++) {
                            JSONObject obj = applicationList.optJSONObject(i);
                            ApplicationSquareInfo applicationSquareInfo = new ApplicationSquareInfo();
                            if (obj != null) {
                                applicationSquareInfo = ParseJSONTools.getInstance().parseObject(obj, ApplicationSquareInfo.class);
                                if (applicationSquareInfo != null) {
                                    // Each label is computed here on the background thread because
                                    // it needs file and package-manager checks.
                                    applicationSquareInfo = updateDownloadStatus(applicationSquareInfo);
                                    list.add(applicationSquareInfo);
                                }
                            }
                        }
                    }
                }
                allApplications.addAll(list);
                // ArrayList.clone is a shallow copy: entries are shared, but the adapter gets a
                // list separate from the accumulating one.
                displayList = (ArrayList<ApplicationSquareInfo>) allApplications.clone();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<ApplicationSquareInfo> result) {
            loadLayout.setVisibility(View.GONE);
            // Offline and no-network results each reset the three state flags before returning,
            // just as the normal path does below.
            if (offline) {
                offline = false;
                refreshing = false;
                refreshEnabled = true;
                loadMoreEnabled = true;
                showOffLineTis(ApplicationSquareActivity.this);
                return;
            }

            if (!detect(ApplicationSquareActivity.this)) {// 判断网络连接状态
                refreshing = false;
                refreshEnabled = true;
                loadMoreEnabled = true;
                return;
            }
            if (resultCode != null && "200".equals(resultCode.trim().toLowerCase())) {
                // Success needs both result "200" and at least one parsed entry on this page.
                if (result != null && result.size() > 0) {

                    fillToAdapter();
                } else if (1 == pageIndex && !refreshing)// 若加载到数据失败且为第一页且为非下拉刷新，显示加载失败页面
                {
                    // A failed first-page load, not a pull-to-refresh, shows the retry button;
                    // other failures only show a toast.
                    retryButton.setVisibility(View.VISIBLE);
                } else {
                    UIHelper.showToastResource(ApplicationSquareActivity.this, R.string.failure);
                }
            } else if (1 == pageIndex && !refreshing)// 若加载到数据失败且为第一页且为非下拉刷新，显示加载失败页面
            {
                retryButton.setVisibility(View.VISIBLE);
            } else {
                UIHelper.showToastResource(ApplicationSquareActivity.this, R.string.failure);
            }

            // Clearing these re-enables pull-to-refresh and load-more for the next gesture.
            refreshing = false;
            refreshEnabled = true;
            loadMoreEnabled = true;
            super.onPostExecute(result);
        }
    }
}
