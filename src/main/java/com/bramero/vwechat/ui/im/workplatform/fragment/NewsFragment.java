/*
 * Shows one page-loaded, pull-to-refresh list of square apps for a label id, and lets the user
 * open, download or follow each one. GetAppListTask fetches pages on a worker thread into the
 * shared squareInfoList, and RefreshListView then pushes that set to ChannelsAdapter on the UI
 * thread. isRunning keeps list loads one at a time, and isEnd stops scroll loading after a short
 * page. For type 1 apps that are not installed, the app held in `app` and the FTP settings from
 * the last list response drive DownLoadAsync and then install. Follow and unfollow go through
 * GetAppAttendTask, and the detail screen's result comes back through onActivityResult; both end
 * in refreshData.
 */
package com.bramero.vwechat.ui.im.workplatform.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.migushanpao.utils.StringUtil;
import com.bramero.vwechat.network.task.AppManageReceive;
import com.bramero.vwechat.network.task.IDataChanged;
import com.bramero.vwechat.ui.applicationSequare.ContinueFTP;
import com.bramero.vwechat.ui.applicationSequare.DownLoadCustomDialog;
import com.bramero.vwechat.ui.applicationSequare.DownloadStatus;
import com.bramero.vwechat.ui.applicationSequare.EyouthTools;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.announcement.util.AESUtil;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workplatform.AppDetailActivity;
import com.bramero.vwechat.ui.im.workplatform.WorksMainActivity;
import com.bramero.vwechat.ui.im.workplatform.adapter.ChannelsAdapter;
import com.bramero.vwechat.ui.im.workplatform.db.SNManage;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.im.workplatform.model.SquareInfoDTO;
import com.bramero.vwechat.ui.im.workplatform.model.WorksEventBus;
import com.bramero.vwechat.ui.im.workplatform.util.ApkUtil;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.util.AllUtil;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.migushanpao.network.utils.NetworkUtil;
import com.bramero.vwechat.util.UIHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class NewsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private DecimalFormat mFormat;
    private View mView;
    private LoadingDialog mLoadingDialog;
    private SwipeRefreshLayout swipeRefresh;
    private ListView lv_head_news;
    private ChannelsAdapter mainAdapter;
    private View lvComment_footer;
    private TextView lvComment_foot_more;
    private ProgressBar lvComment_foot_progress;
    /**
     * Page number of the next or current list request; a pull refresh resets it to 1, and each
     * scroll load pre-increments it.
     */
    private int mPageIndex = 1;
    /**
     * Expected page length; a response with any other count, such as 4 items, marks the list as
     * ended.
     */
    private int mPageSize = 6;
    TextView emptyView;
    /**
     * Set when the last page arrived short or failed; it blocks scroll loading until a page-1 task
     * clears it.
     */
    protected boolean isEnd = false;
    /**
     * Insertion-ordered store of every loaded item; whether a repeated item is dropped depends on
     * SquareInfoDTO's equality.
     */
    private Set<SquareInfoDTO> squareInfoList = new LinkedHashSet<SquareInfoDTO>();
    protected ACache mACache;
    private static final int APP_DETAIL = 1;
    /**
     * Position of the last action-button tap.
     */
    int pos = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        mFormat = new DecimalFormat("###.##");
        mACache = ACache.get(getActivity());
    }

    /**
     * Optional receiver told about each app whose download starts; when it is null, downloads go
     * ahead without it.
     */
    private AppManageReceive appManageReceive;

    public void setAppManageReceive(AppManageReceive appManageReceive) {
        this.appManageReceive = appManageReceive;
    }

    private void initView() {
        mLoadingDialog = new LoadingDialog(getActivity(), R.style.dialogNeed, "正在努力加载.....", "", true);
        mView = getView();
        swipeRefresh = (SwipeRefreshLayout) mView.findViewById(R.id.swipeRefresh);
        // Spinner colour comes from the status bar colour, and the offset turns 24dp into pixels
        // for this screen's density.
        swipeRefresh.setColorSchemeColors(getResources().getColor(R.color.status_bar));
        swipeRefresh.setProgressViewOffset(false, 0,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        swipeRefresh.setOnRefreshListener(this);
        // The first load starts here, before the adapter exists; its result reaches the list only
        // through runOnUiThread, which queues behind the rest of initView, so the adapter is set
        // by then.
        onRefresh();
        lv_head_news = (ListView) mView.findViewById(R.id.lv_head_news);

        // 上拉加载
        lvComment_footer = getActivity().getLayoutInflater().inflate(R.layout.listview_footer1, null);
        lvComment_foot_more = (TextView) lvComment_footer
                .findViewById(R.id.listview_foot_more);
        lvComment_foot_progress = (ProgressBar) lvComment_footer
                .findViewById(R.id.listview_foot_progress);
        // The footer is added before setAdapter, which older Android versions require.
        lv_head_news.addFooterView(lvComment_footer);
        emptyView = (TextView) mView.findViewById(R.id.empty);
        lv_head_news.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // Loads the next page only when the list rests at its end and no load is
                        // running; the footer is shown here, which also keeps isAllowLoadingMore
                        // false until RefreshListView hides it again.
                        if (isAllowLoadingMore(lv_head_news, view) && !isRunning) {
                            lvComment_foot_more.setText(R.string.load_ing);
                            lvComment_foot_progress.setVisibility(View.VISIBLE);
                            lvComment_footer.setVisibility(View.VISIBLE);
                            new GetAppListTask(++mPageIndex).start();
                        }
                        break;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        mainAdapter = new ChannelsAdapter(getActivity());
        lv_head_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

            }
        });
        mainAdapter.setItemClickListener(new ChannelsAdapter.OnItemClick() {
            @Override
            public void onItemClick(int postion) {
                // Guards against a stale position from a list that shrank since the tap.
                if (mainAdapter.getCount() > postion) {
                    VWeChatApplication.getInstance().exit();
                    SquareInfoDTO squareInfoDTO = mainAdapter.getItem(postion);
                    Intent intent = new Intent(getActivity(), AppDetailActivity.class);
                    intent.putExtra("appId", squareInfoDTO.getId());
                    intent.putExtra("app_name", squareInfoDTO.getName());

                    // Only type 1 apps carry the FTP server settings and package name, which are
                    // the values from the most recent list response.
                    if (squareInfoDTO.getType() == 1) {
                        intent.putExtra("FTP_INFO_IP", FTP_INFO_IP);
                        intent.putExtra("FTP_INFO_PORT", FTP_INFO_PORT);
                        intent.putExtra("FTP_INFO_USER", FTP_INFO_USER);
                        intent.putExtra("FTP_INFO_PWD", FTP_INFO_PWD);
                        intent.putExtra("FtpUrl", squareInfoDTO.getFtpUrl());
                        intent.putExtra("PackageName", squareInfoDTO.getPackageName());
                    }
                    startActivityForResult(intent, APP_DETAIL);

                }
            }
        });
        mainAdapter.setBtnClickListener(new ChannelsAdapter.OnBtnClick() {
            @Override
            public void onBtnClick(int postion) {
                pos = postion;
                SquareInfoDTO squareInfoDTO = mainAdapter.getItem(postion);
                // The JSON round trip copies matching properties into a separate CollectionAppDTO,
                // so changes to infp do not touch the list item.
                CollectionAppDTO infp = JSON.parseObject(JSON.toJSONString(squareInfoDTO), CollectionAppDTO.class);
                if (squareInfoDTO.getType() == 1) {
                    // An installed type 1 app is handed to SNManage; otherwise it is stored in
                    // `app`, which DownLoadAsync and install read for its FTP path.
                    if (ApkUtil.isAvilible(getActivity(), squareInfoDTO.getPackageName())) {
                        SNManage.getInstance().watch(getActivity(), infp);
                    } else {
                        app = squareInfoDTO;
                        if (appManageReceive != null) {
                            appManageReceive.addApp(app, new IDataChanged() {
                                @Override
                                public void onDataChanged() {
                                    mainAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                        download();
                    }
                } else {
                    // Every other type toggles follow state on the shared executor, with the
                    // loader covering the request.
                    mLoadingDialog.show();
                    new GetAppAttendTask(infp).executeOnExecutor(HomeTabHostAcitivity.executorService);
                }
            }
        });
        lv_head_news.setAdapter(mainAdapter);
        lvComment_foot_progress.setVisibility(View.GONE);
        lvComment_footer.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == APP_DETAIL && resultCode == Activity.RESULT_OK) {
            String appId = data.getStringExtra("appId");
            // -1 means the detail screen reported no follow state, so refreshData leaves the items
            // unchanged.
            int attend = data.getIntExtra("isAttend", -1);
            refreshData(appId, attend);
        }
    }

    /**
     * Sets the follow state on the first item whose id matches, then always redraws the list, even
     * when appId is empty or attend is -1.
     */
    private void refreshData(String appId, int attend) {
        if (StringUtil.isNotEmpty(appId)) {
            if (attend != -1) {
                Iterator<SquareInfoDTO> iterator = squareInfoList.iterator();
                while (iterator.hasNext()) {
                    SquareInfoDTO squareInfoDTO = iterator.next();
                    if (appId.equals(squareInfoDTO.getId())) {
                        squareInfoDTO.setIsAttend(attend);
                        break;
                    }
                }
            }
        }
        RefreshListView();
    }

    /**
     * Ends every loading indicator and hides the footer, which lets scroll loading fire again,
     * before pushing the whole set to the adapter.
     */
    private void RefreshListView() {
        mLoadingDialog.dismiss();
        swipeRefresh.setRefreshing(false);
        lvComment_footer.setVisibility(View.GONE);
        lvComment_foot_progress.setVisibility(View.GONE);
        mainAdapter.updateItems(squareInfoList);
    }

    /**
     * True only when the last visible row is the final one (the footer is counted), no load is
     * showing in the footer, and the list is not ended; in that case it also jumps the selection
     * to the end.
     */
    private boolean isAllowLoadingMore(ListView lv, AbsListView view) {
        if (lv != null && view != null) {
            boolean scrollEnd = false;
            if (lv.getLastVisiblePosition() == lv.getCount() - 1
                    && lvComment_footer.getVisibility() != View.VISIBLE
                    && !isEnd) {
                scrollEnd = true;
                lv.setSelection(view.getCount());
            }
            return scrollEnd;
        }
        return false;
    }

    /**
     * Loads one page on its own thread; index 1 replaces the list and higher pages append to it.
     */
    class GetAppListTask extends Thread {
        int index = 0;

        GetAppListTask(int index) {
            this.index = index;
            // A fresh first page can load more again, so the end flag is cleared.
            if (index == 1)
                isEnd = false;
        }

        @Override
        public void run() {
            super.run();
            // The guard is checked again here because the callers test isRunning on the UI thread
            // before this thread starts.
            if (!isRunning) {
                isRunning = true;
                HashMap<String, String> param = new HashMap<>();
                param.put("userId", LoginUtil.getMemberID());
                String _Index = String.valueOf(index);
                // Index 0 is sent as page 1.
                if (index == 0)
                    _Index = "1";
                param.put("pageIndex", _Index);
                param.put("pageSize", "" + mPageSize);
                param.put("appType", "Android");
                // The label id comes from the fragment arguments, which must hold "lableId".
                param.put("appLabelId", "" + getArguments().getInt("lableId"));
                String content = HttpUtil.getInstance().requestAES(
                        param, "1901");
                try {
                    org.json.JSONObject body = new org.json.JSONObject(content);
                    String response_body = body.getString("response_body");
                    // response_body arrives AES-encoded; the key comes from AESUtil using
                    // LoginUtil.getLN, and the decoded JSON carries squareInfoList plus the FTP
                    // settings.
                    String aeskey = AESUtil.getAesKey(getActivity(), LoginUtil.getLN(getActivity()));
                    String decodeAppInfoList = AESUtil.decode(aeskey, response_body.toString());
                    org.json.JSONObject squareInfos = new org.json.JSONObject(decodeAppInfoList);
                    List<SquareInfoDTO> squareInfoDTOs = JSON.parseArray(squareInfos.getString("squareInfoList"), SquareInfoDTO.class);
                    ((WorksMainActivity) getActivity()).appList = SNManage.getInstance().getAppAvilible(getActivity());
                    if (squareInfoDTOs != null && !squareInfoDTOs.isEmpty()) {
                        // Page 1 clears old items only when it brings new ones, so an empty first
                        // page keeps the previous list.
                        if (index == 1)
                            squareInfoList.clear();
                        squareInfoList.addAll(squareInfoDTOs);
                    }
                    if (squareInfoDTOs == null || squareInfoDTOs.size() != mPageSize) {
                        isEnd = true;
                    }
                    // The FTP settings are overwritten on each successful page and are what
                    // downloads and detail intents use.
                    FTP_INFO_PWD = squareInfos.getString("ftpPassword");
                    FTP_INFO_USER = squareInfos.getString("ftpUsername");
                    FTP_INFO_PORT = squareInfos.getString("ftpPort");
                    FTP_INFO_IP = squareInfos.getString("ftpIp");
                } catch (Exception e) {
                    // Any parse or network failure ends paging until the next pull refresh.
                    isEnd = true;
                    e.printStackTrace();
                } finally {
                    // Message 0 toggles the empty view on the handler's thread, and refresh then
                    // posts the list update to the UI thread.
                    mHandler.sendEmptyMessage(0);
                }
                refresh();
                isRunning = false;
            }
        }

    }

    @Override
    public void onRefresh() {
        if (!isRunning) {
            swipeRefresh.setRefreshing(true);
            mPageIndex = 1;
            new GetAppListTask(mPageIndex).start();
        }
    }

    /**
     * Skipped when the fragment has no activity or the activity is finishing, so a load that
     * returns late does not touch the views.
     */
    private void refresh() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RefreshListView();
                }
            });
        }
    }

    /**
     * Built with no looper argument, so it runs messages on the thread that created the fragment;
     * what 0 shows the empty view for an empty list, and what 1 and 2 redraw the adapter.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (squareInfoList.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                case 2:
                    mainAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }


    };

    /**
     * The app chosen for download; DownLoadAsync and install both derive its file name from its
     * FTP path.
     */
    private SquareInfoDTO app = new SquareInfoDTO();

    /**
     * Network type 1 downloads at once, and types 2 and 3 ask first, naming the mobile generation;
     * any other type, or types 2 and 3 with no available active network, does nothing.
     */
    public void download() {
        int type = VWeChatApplication.getInstance().getNetworkType();
        if (type == 1) {
            downFile();
            return;
        }
        if (type == 2 || type == 3) {
            AlertDialog.Builder builder = new MyAlertDialog.Builder(getActivity());
            builder.setTitle("温馨提示");
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            String netName = "";
            if (info != null && info.isAvailable()) {
                int netWork = NetworkUtil.getNetGeneration(getActivity());
                switch (netWork) {
                    case NetworkUtil.NETTYPE_NO:
                        netName = "none";
                        break;
                    case NetworkUtil.NETTYPE_2G:
                        netName = "2G网络";
                        break;
                    case NetworkUtil.NETTYPE_3G:
                        netName = "3G网络";
                        break;
                    case NetworkUtil.NETTYPE_4G:
                        netName = "4G网络";
                        break;
                    case NetworkUtil.NETTYPE_UNKOWN:
                        netName = "unknown";
                        break;
                }
                builder.setMessage("您当前网络为" + netName + "，您确定要下载吗?")
                        .setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        downFile();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).show();
            }
        }
    }

    /**
     * Stops with a toast when EyouthTools reports no SD path; otherwise the progress dialog is
     * created before the task starts, because the progress handler writes into its views.
     */
    private void downFile() {
        String SDPath = EyouthTools.getInstance().getSDPath();
        if (SDPath == null) {
            UIHelper.ToastMessage(getActivity(), R.string.sd_null);
        } else {
            showProgress();
            downLoadAsync = new DownLoadAsync();
            downLoadAsync.execute();
        }
    }

    /**
     * Exposes mHandler so other code can post the redraw messages 1 and 2.
     */
    public Handler getHandler() {
        return mHandler;
    }

    private DownLoadAsync downLoadAsync;

    private class DownLoadAsync extends
            AsyncTask<Object, Integer, DownloadStatus> {
        /**
         * ContinueFTP gets the progress handler, which reads every message's obj as a
         * ContinueFTP.MessageObj.
         */
        ContinueFTP myFtp = new ContinueFTP(handler);

        @Override
        protected DownloadStatus doInBackground(Object... params) {
            DownloadStatus status = null;
            try {
                // An empty or non-numeric port throws here, and the catch returns a null status.
                Integer ftpPort = Integer.parseInt(FTP_INFO_PORT);
                myFtp.connect(FTP_INFO_IP, ftpPort, FTP_INFO_USER,
                        FTP_INFO_PWD);
                String local = Constant.myApplicationPath + "ApplicationPreset";
                File localFile = new File(local);
                if (localFile.exists() || localFile.mkdirs()) {
                    String name = "";
                    String fileUrl = "";
                    if (app != null) {
                        name = app.getFtpUrl();
                        // The local file name is the last path segment, so "apps/demo.apk" is
                        // saved as "demo.apk" in the ApplicationPreset folder.
                        if (name != null && name.contains("/")) {
                            name = name.substring(name.lastIndexOf("/") + 1);
                        }
                        fileUrl = app.getFtpUrl();
                    }
                    File localNameFile = new File(localFile.getAbsolutePath()
                            + "/" + name);
                    Log.d("wang", "download fileUrl = " + fileUrl);
                    Log.d("wang", "localNameFile getAbsolutePath = "
                            + localNameFile.getAbsolutePath());
                    status = myFtp.download(fileUrl,
                            localNameFile.getAbsolutePath());
                    myFtp.disconnect();
                } else {
                    // A folder that cannot be created yields null, and onPostExecute then shows
                    // nothing.
                    status = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return status;
        }

        @Override
        protected void onPostExecute(DownloadStatus result) {
            if (downLoadDialog != null) {
                downLoadDialog.dismiss();
            }
            // A null status shows nothing; of the other outcomes, only a missing remote file and a
            // failed new download end without calling install.
            if (result != null) {
                if (result == DownloadStatus.Remote_File_Noexist) {
                    UIHelper.ToastMessage(getActivity(),
                            "远程文件不存在");
                } else if (result == DownloadStatus.Local_Bigger_Remote) {
                    UIHelper.ToastMessage(getActivity(),
                            "本地已经存在此文件");
                    install();
                } else if (result == DownloadStatus.Download_From_Break_Success) {
                    UIHelper.ToastMessage(getActivity(),
                            "断点续传下载成功");
                    install();
                } else if (result == DownloadStatus.Download_From_Break_Failed) {
                    UIHelper.ToastMessage(getActivity(),
                            "断点续传下载失败");
                    install();
                } else if (result == DownloadStatus.Download_New_Success) {
                    UIHelper.ToastMessage(getActivity(), "下载成功");
                    install();
                } else if (result == DownloadStatus.Download_New_Failed) {
                    UIHelper.ToastMessage(getActivity(), "下载失败");
                }
            }
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            try {
                myFtp.disconnect();
            } catch (IOException e) {
            }
            cancel(true);
        }
    }

    /**
     * Rebuilds the same path that doInBackground wrote to, so both name derivations must stay in
     * step; it does not check that the file exists before starting the installer.
     */
    private void install() {
        String sd = EyouthTools.getInstance().getSDPath();
        if (sd == null) {
            UIHelper.ToastMessage(getActivity(), R.string.sd_null);
        } else {
            String local = Constant.myApplicationPath
                    + "ApplicationPreset";
            File localFile = new File(local);
            if (localFile.exists() || localFile.mkdirs()) {
                String name = "";
                if (app != null) {
                    name = app.getFtpUrl();
                    if (name != null && name.contains("/")) {
                        name = name.substring(name.lastIndexOf("/") + 1);
                    }
                }
                File localNameFile = new File(localFile.getAbsolutePath() + "/"
                        + name);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                try {
                    // From Android 7 a file:// address handed to the installer throws; the app's
                    // file provider gives it a content address.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        intent.setDataAndType(
                                FileProvider.getUriForFile(getActivity(), "com.bramero.vwechat.fileProvider", localNameFile),
                                "application/vnd.android.package-archive");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        intent.setDataAndType(
                                Uri.parse("file://" + localNameFile.toString()),
                                "application/vnd.android.package-archive");
                    }
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Reached only when the ApplicationPreset folder can neither be found nor created.
                UIHelper.ToastMessage(getActivity(), "文件不存在");
            }
        }
    }

    private TextView progressTextView;
    private TextView remoteTextView;
    private Dialog downLoadDialog;
    /**
     * The four FTP settings stay empty until a list page succeeds; the port is parsed as an
     * integer only when a download starts.
     */
    String FTP_INFO_IP = "";
    String FTP_INFO_PORT = "";
    String FTP_INFO_USER = "";
    String FTP_INFO_PWD = "";
    private ProgressBar progressBar;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ContinueFTP.MessageObj obj = (ContinueFTP.MessageObj) msg.obj;
            // Progress is downloadedSize divided by totalSize, times 100, truncated to an int; the
            // dialog closes once it reaches exactly 100.
            int process = (int) ((obj.downloadedSize / obj.totalSize) * 100.0);
            progressBar.setProgress(process);
            // mFormat keeps at most two decimals, so 3.14159 shows as "3.14M/".
            progressTextView.setText(mFormat.format(obj.downloadedSize) + "M/");
            remoteTextView.setText(mFormat.format(obj.totalSize) + "M");
            if (100 == process) {
                if (downLoadDialog != null)
                    downLoadDialog.dismiss();
            }
        }
    };

    private void showProgress() {
        downLoadDialog = new DownLoadCustomDialog(getActivity(),
                R.style.dialogNeed);
        downLoadDialog.show();
        // The views are looked up after show so the dialog's content is in place.
        View view = downLoadDialog.getWindow().getDecorView();
        progressBar = (ProgressBar) view.findViewById(R.id.progresssBar_id);
        progressTextView = (TextView) view.findViewById(R.id.down_percent_value);
        remoteTextView = (TextView) view.findViewById(R.id.down_remote_value);
        downLoadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (downLoadAsync != null) {
                    // Cancelling sets the application's isBack flag before stopping the running
                    // download.
                    VWeChatApplication.getInstance().isBack = true;
                    downLoadAsync.onCancelled();
                }
            }
        });
    }

    /**
     * Set and cleared only inside GetAppListTask.run, and read by onRefresh and the scroll
     * listener to skip overlapping loads.
     */
    private boolean isRunning = false;

    /**
     * Toggles whether the user follows an app and keeps the local store, the cache and the list in
     * step with the server's answer.
     */
    class GetAppAttendTask extends AsyncTask<String, Integer, String> {
        CollectionAppDTO info;

        public GetAppAttendTask(CollectionAppDTO info) {
            this.info = info;
        }

        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> param = new HashMap<>();
            param.put("userId", LoginUtil.getMemberID());
            // optType "0" is sent when the app is currently followed and "1" otherwise, so one
            // request flips the state.
            param.put("optType", info.getIsAttend() == 1 ? "0" : "1");
            param.put("appId", info.getId());
            String content;
            // Preset apps use request code "1903", all others "1902".
            if (info.getPreset() == 1) {
                content = HttpUtil.getInstance().requestAES(
                        param, "1903");
            } else {
                content = HttpUtil.getInstance().requestAES(
                        param, "1902");
            }
            return content;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                JSONObject response = JSON.parseObject(result);
                String response_code = response.getString("response_code");
                // Only response code "0000" counts as success; then the copy in info is flipped
                // and saved to or removed from SNManage.
                if (TextUtils.equals("0000", response_code)) {
                    Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_SHORT).show();
                    if (info.getIsAttend() == 1) {
                        info.setIsAttend(0);
                        if (info.getType() == 3)
                            mACache.remove(info.getId());
                        SNManage.getInstance().removeSNObject(info);
                    } else {
                        info.setIsAttend(1);
                        if (info.getType() == 3) {
                            // For a type 3 app that is being followed, the menu info from the
                            // response is cached and stored on the copy before it is saved.
                            String menuInfo = AllUtil.getNeedJson(getActivity(), response).getString("squareMenuInfo");
                            mACache.put(info.getId() + "_SN", menuInfo);
                            info.setSquareMenuVos(menuInfo);
                        }
                        SNManage.getInstance().savaSNObject(info);
                    }
                    // info is a copy, so the list item has to be updated by id; RefreshListView
                    // also closes the loader.
                    refreshData(info.getId(), info.getIsAttend());
                } else {
                    mLoadingDialog.dismiss();
                    Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
                }
                // Posted after both success and a failure code so listeners reload, but not when
                // parsing throws.
                EventBus.getDefault().post(new WorksEventBus());
            } catch (Exception ex) {
                ex.printStackTrace();
                mLoadingDialog.dismiss();
                Toast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
