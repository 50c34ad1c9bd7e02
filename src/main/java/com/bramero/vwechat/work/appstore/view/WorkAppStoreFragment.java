/*
 * Shows one label's app list, where the label is the "lableId" fragment argument, with
 * pull-to-refresh and load-more at the bottom, acting as the view for a WorkAppStorePresenterImpl.
 * The fragment asks the presenter to load REFRESH or LOAD_MORE pages, and the presenter answers
 * through WorkAppStoreView callbacks such as onAppsLoaded, setNoMore and clearApps. Loaded apps
 * build up in one ordered set that hideLoading pushes into the adapter. Changes to an app's attend
 * state can arrive as a detail-screen result, an EventBus AppStoreEvent or an updateAttend call,
 * and all of them go through updateAttendState. The arguments must contain "lableId", and
 * onActivityCreated must run before any list or presenter use.
 */
package com.bramero.vwechat.work.appstore.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.network.task.AppManageReceive;
import com.bramero.vwechat.network.task.IDataChanged;
import com.bramero.vwechat.ui.applicationSequare.EyouthTools;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workplatform.adapter.ChannelsAdapter;
import com.bramero.vwechat.ui.im.workplatform.db.SNManage;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.im.workplatform.model.SquareInfoDTO;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.work.appstore.bean.AppStoreEvent;
import com.bramero.vwechat.work.appstore.presenter.WorkAppStorePresenter;
import com.bramero.vwechat.work.appstore.presenter.WorkAppStorePresenterImpl;
import com.bramero.vwechat.work.detail.view.AppDetailActivity;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.text.DecimalFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class WorkAppStoreFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, WorkAppStoreView {

    private ListView newsListView;
    TextView emptyView;
    private View footerView;
    private TextView footerMoreText;
    private ProgressBar footerProgress;
    private ChannelsAdapter adapter;
    /**
     * When true, bottom detection stops asking for more pages; setNoMore sets it and always forces
     * it to true for label 3.
     */
    protected boolean noMore = false;
    /**
     * Insertion order matches load order, and an app equal to one already held is not added again;
     * clearApps is the only thing that empties it.
     */
    private final Set<SquareInfoDTO> apps = new LinkedHashSet<>();
    /**
     * The four FTP values come from the most recent onAppsLoaded and are forwarded to the detail
     * screen for type 1 apps only.
     */
    private String ftpIp;
    private String ftpPort;
    private String ftpPassword;
    private String ftpUser;
    /**
     * Set when a type 1 app's button is tapped; startDownload downloads whatever this holds, which
     * starts out as an empty SquareInfoDTO.
     */
    private SquareInfoDTO selectedApp = new SquareInfoDTO();
    private LoadingDialog loadingDialog;
    /**
     * Stops requests from overlapping; onRefresh and showLoadMore set it, and onAppsLoaded clears
     * it.
     */
    private boolean loading = false;
    private DecimalFormat decimalFormat;
    // 下拉刷新控件
    private SwipeRefreshLayout swipeRefreshLayout;
    private View rootView;
    private AppManageReceive appManageReceive;
    /**
     * Records the adapter position of the most recent button tap.
     */
    int clickedPosition = 0;

    WorkAppStorePresenter presenter;

    /**
     * Set through setPendingRefresh; onResume uses it once to redraw the adapter and then clears
     * it.
     */
    private boolean pendingRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) { //此方法只调用一次
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onEventMainThread gets AppStoreEvents
        // for the whole life of the fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_appstore, container, false);
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 创建presenter
        presenter = new WorkAppStorePresenterImpl(getArguments().getInt("lableId"), this);
        initView();
        decimalFormat = new DecimalFormat("###.##");
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // Shown during toggleAttend and dismissed by hideLoading.
        loadingDialog = new LoadingDialog(getActivity(), R.style.dialogNeed, "正在努力加载.....", "", true);
        rootView = getView();

        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefresh);
        // 设置下拉刷新的按钮的颜色
        swipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.color_5da8de));
        // 设置刷新进度圈显示的位置
        swipeRefreshLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        // 设置下拉刷新监听
        swipeRefreshLayout.setOnRefreshListener(this);
        // Starts the first REFRESH load; onRefresh uses swipeRefreshLayout, so this call must
        // follow the lookup above.
        onRefresh();
        newsListView = rootView.findViewById(R.id.lv_head_news);
        footerView = getActivity().getLayoutInflater().inflate(R.layout.listview_footer1, null);
        footerMoreText = footerView.findViewById(R.id.listview_foot_more);
        footerProgress = footerView.findViewById(R.id.listview_foot_progress);
        // The footer is added before setAdapter below; its visibility also tells isAtListBottom
        // that a page is already being loaded.
        newsListView.addFooterView(footerView);
        emptyView = rootView.findViewById(R.id.empty);
        newsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // When scrolling stops at the last row, the footer spinner is shown and
                        // the next page is requested, unless a load is already running.
                        if (isAtListBottom(newsListView, view)) {
                            // 如果已经在加载中，就不再重复请求
                            if (loading) break;
                            showLoadMore();
                            presenter.load(WorkAppStorePresenter.LoadType.LOAD_MORE);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        adapter = new ChannelsAdapter(getActivity());

        // 列表项点击由适配器的监听处理
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }

        });
        adapter.setItemClickListener(new ChannelsAdapter.OnItemClick() {

            @Override
            public void onItemClick(int position) {
                // Ignores positions that are no longer inside the adapter's current item count.
                if (adapter.getCount() > position) {
                    VWeChatApplication.getInstance().exit();
                    SquareInfoDTO app = adapter.getItem(position);
                    Intent intent = new Intent(getActivity(), AppDetailActivity.class);
                    intent.putExtra("appId", app.getId());
                    intent.putExtra("app_name", app.getName());
                    // Only type 1 apps carry the stored FTP connection values, plus their own FTP
                    // URL and package name.
                    if (app.getType() == 1) {
                        intent.putExtra("FTP_INFO_IP", ftpIp);
                        intent.putExtra("FTP_INFO_PORT", ftpPort);
                        intent.putExtra("FTP_INFO_USER", ftpUser);
                        intent.putExtra("FTP_INFO_PWD", ftpPassword);
                        intent.putExtra("FtpUrl", app.getFtpUrl());
                        intent.putExtra("PackageName", app.getPackageName());
                    }
                    // Copies the app into a CollectionAppDTO by writing it to JSON and reading it
                    // back, so fields with matching names carry over; the copy reaches the detail
                    // screen through a static setter, not the intent.
                    CollectionAppDTO currentApp = JSON.parseObject(JSON.toJSONString(app), CollectionAppDTO.class);
                    AppDetailActivity.setCurrentApp(currentApp);
                    // Request code 1 is matched in onActivityResult, which applies the attend
                    // state the detail screen returns.
                    startActivityForResult(intent, 1);
                }
            }

        });
        adapter.setBtnClickListener(new ChannelsAdapter.OnBtnClick() {
            @Override
            public void onBtnClick(int position) {
                // The tap is handled in one of three ways: a type 1 app is installed; otherwise,
                // if isAttend is not 1 (for example 0), attend is toggled behind the loading
                // dialog; if isAttend is already 1, the app is opened.
                clickedPosition = position;
                SquareInfoDTO squareInfo = adapter.getItem(position);
                CollectionAppDTO app = JSON.parseObject(JSON.toJSONString(squareInfo), CollectionAppDTO.class);

                // 类型为1的应用,这里进行下载
                if (squareInfo.getType() == 1) {
                    // 保存当前需要下载的app
                    selectedApp = squareInfo;
                    // 刷新界面
                    adapter.notifyDataSetChanged();
                    // 下载
                    presenter.install(squareInfo);
                }
                // 其他应用按收藏状态处理
                else if (app.getIsAttend() != 1) {
                    loadingDialog.show();
                    presenter.toggleAttend(app);
                } else {
                    presenter.open(app);
                }

            }
        });

        // 控制显示逻辑
        Bundle arguments = getArguments();
        adapter.setDisplayMode(arguments.getInt("lableId"));
        newsListView.setAdapter(adapter);
        // The footer starts hidden, which lets the first bottom-of-list check ask for more.
        footerProgress.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
    }

    /**
     * Returns true only when the last visible position is the final row (the count includes the
     * footer), the footer is hidden and noMore is false; for example, 20 apps plus the footer give
     * a count of 21, so this passes once position 20 is visible. On success it also moves the
     * selection to the end.
     */
    private boolean isAtListBottom(ListView view, AbsListView absListView) {
        if (view == null || absListView == null) {
            return false;
        }
        if (view.getLastVisiblePosition() == (view.getCount() - 1)
                && footerView.getVisibility() != View.VISIBLE && !noMore) {
            view.setSelection(absListView.getCount());
            return true;
        }
        return false;
    }

    /**
     * 更新应用的收藏状态并刷新列表
     */
    private void updateAttendState(String appId, int isAttend) {
        // An empty id, or an isAttend of -1 (the default used in onActivityResult), changes
        // nothing, but hideLoading below still runs.
        if (StringUtils.isNotEmpty(appId) && isAttend != -1) {
            SquareInfoDTO app = null;
            // Only the first app with a matching id gets the new flag.
            for (SquareInfoDTO onlineApp : apps) {
                if (appId.equals(onlineApp.getId())) {
                    onlineApp.setIsAttend(isAttend);
                    app = onlineApp;
                    break;
                }
            }

            // On label 3, an app whose flag is now not 1 is removed from the list; an id that is
            // not in the list causes a full refresh whatever its flag is.
            if (3 == getArguments().getInt("lableId")) {
                if (app == null || app.getIsAttend() != 1) {
                    if (app != null) {
                        apps.remove(app);
                    } else {
                        onRefresh();
                    }
                }
            }
        }
        // Runs on every path, which dismisses the loading dialog and pushes the current set to the
        // adapter.
        hideLoading();

    }

    /**
     * Resets every loading indicator; hiding the footer also lets bottom detection fire again.
     */
    private void hideLoading() {
        loadingDialog.dismiss();
        swipeRefreshLayout.setRefreshing(false);
        footerView.setVisibility(View.GONE);
        footerProgress.setVisibility(View.GONE);
        adapter.updateItems(apps);
    }

    /**
     * 显示加载更多
     */
    private void showLoadMore() {
        footerMoreText.setText(R.string.load_ing);
        footerProgress.setVisibility(View.VISIBLE);
        footerView.setVisibility(View.VISIBLE);
        // Stays true until onAppsLoaded clears it, which blocks further load-more requests.
        loading = true;
    }

    /**
     * 刷新
     */
    private void refresh() {
        Activity activity = getActivity();
        // Does nothing if the fragment is detached or its activity is finishing; otherwise
        // runOnUiThread lets onAppsLoaded be called from any thread.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        });

    }

    /**
     * Created without a Looper argument, so it uses the Looper of the thread that builds the
     * fragment; message 0 shows the empty view when no apps are held, and messages 1 and 2 redraw
     * the list.
     */
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (apps.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    break;
                case 1:
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    adapter.notifyDataSetChanged();
                    break;
            }

        }
    };

    public Handler getHandler() {
        return uiHandler;
    }

    @Override
    public void clearApps() {
        apps.clear();
    }

    @Override
    public void openInBrowser(CollectionAppDTO app) {
        if (getContext() != null) {
            // Always opens the same download page, whichever app is passed in.
            String url = "https://downloads.example/downloads.html?appType=apkPer";
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.parse(url);
            intent.setData(uri);

            // The chooser is shown only if some installed activity can handle the VIEW intent; if
            // none can, a toast is shown.
            if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                intent.resolveActivity(getContext().getPackageManager());
                Intent chooser = Intent.createChooser(intent, getString(R.string.please_select_browser));
                getContext().startActivity(chooser);
            } else {
                Toast.makeText(getContext(), getString(R.string.no_browser_available), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void setAppManageReceive(AppManageReceive appManageReceive) {
        this.appManageReceive = appManageReceive;

    }

    @Override
    public void attendApp(final SquareInfoDTO app) {
        // Does nothing until setAppManageReceive has supplied a receiver; after addApp reports a
        // change, the posted event carries the app's current isAttend back to every subscriber,
        // including this fragment.
        if (appManageReceive != null) {
            appManageReceive.addApp(app, new IDataChanged() {
                @Override
                public void onDataChanged() {
                    // 发送事件修改收藏状态
                    AppStoreEvent event = new AppStoreEvent(app.getId(), app.getIsAttend());
                    EventBus.getDefault().post(event);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void checkNetworkAndDownload() {
        // With no connection this returns without any message; on Wi-Fi the download starts at
        // once; on other networks a dialog that cannot be dismissed names the mobile network and
        // asks for confirmation, and choosing cancel does nothing.
        if (!NetworkUtils.isConnected(getContext())) {
            return;
        }
        if (NetworkUtils.isWifi(getContext())) {
            startDownload();
        } else {
            String currentNetwork = NetworkUtils.getMobileNetworkName(getContext());
            AlertDialog.Builder dialog = new MyAlertDialog.Builder(getActivity());
            dialog.setTitle(getString(R.string.friendly_reminder));
            dialog.setMessage(getString(R.string.current_network_download_prompt, currentNetwork));
            dialog.setCancelable(false);
            dialog.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startDownload();
                }
            });
            dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            dialog.show();
        }
    }

    private void startDownload() {
        // A null SD card path only shows a toast; otherwise selectedApp is handed to the
        // presenter.
        if (EyouthTools.getInstance().getSdCardPath() == null) {
            UIHelper.showToastResource(getActivity(), R.string.sd_null);
        } else {
            presenter.download(selectedApp);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // A RESULT_OK reply is expected to carry an Intent; a missing isAttend extra
                    // becomes -1, which updateAttendState ignores.
                    String appId = data.getStringExtra("appId");
                    int isAttend = data.getIntExtra("isAttend", -1);
                    updateAttendState(appId, isAttend);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        // 正在加载且刷新控件不存在时直接返回
        if (loading && swipeRefreshLayout == null) {
            return;
        }
        swipeRefreshLayout.setRefreshing(true);
        loading = true;
        presenter.load(WorkAppStorePresenter.LoadType.REFRESH);
    }

    @Subscribe
    @NotProguard
    public void onEventMainThread(AppStoreEvent event) {
        // 更新收藏状态
        if (event != null) {
            updateAttendState(event.getAppId(), event.getAttend());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 有待刷新的标识时刷新列表
        if (pendingRefresh) {
            adapter.notifyDataSetChanged();
        }
        // 将需要刷新的标识(pending refresh)置为false
        setPendingRefresh(false);
    }

    /**
     * 返回宿主Activity
     */
    @Override
    public Activity getHostActivity() {
        return this.getActivity();
    }

    /**
     * 设置是否已没有更多数据可加载
     *
     * @param noMore 是否没有更多
     */
    @Override
    public void setNoMore(boolean noMore) {
        // 此方法是控制是否可以加载下一页，如果没有更多的数据了，就应该设置noMore为true
        // lableId为3的页面不加载下一页，直接赋值为true
        if (getArguments().getInt("lableId") == 3) {
            this.noMore = true;
        } else {
            this.noMore = noMore;
        }
    }

    /**
     * 数据加载完成
     *
     * @param applications 加载到的应用
     */
    @Override
    public void onAppsLoaded(List applications, String ftpPassword, String ftpUser, String ftpPort, String ftpIp) {

        // The FTP values are stored before the attached check, so they are kept even when the rest
        // of the method returns early.
        this.ftpPassword = ftpPassword;
        this.ftpUser = ftpUser;
        this.ftpPort = ftpPort;
        this.ftpIp = ftpIp;

        if (getActivity() == null) return;
        SNManage snManage = SNManage.getInstance();
        ((WorkAppStoreActivity) getActivity()).installedApps = snManage.getAppAvilible(getActivity());

        if (applications != null) {
            // Appends to the set without clearing it, and the raw List's elements are expected to
            // be SquareInfoDTO; clearing for a refresh is left to the presenter through clearApps.
            apps.addAll(applications);
        }

        // hideLoading is queued on the UI thread, and message 0 updates the empty view from the
        // new set size.
        refresh();
        uiHandler.sendEmptyMessage(0);
        this.loading = false;
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 设置是否有未被刷新的消息
     */
    @Override
    public void setPendingRefresh(boolean flag) {
        pendingRefresh = flag;
    }

    @Override
    public void updateAttend(String appId, int isAttend) {
        updateAttendState(appId, isAttend);
    }
}
