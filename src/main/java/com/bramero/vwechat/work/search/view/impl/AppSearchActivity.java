/*
 * Screen for searching work apps and acting on the results. The activity is the SearchHistoryView
 * of historyPresenter and receives the query through showQuery or saved entries through
 * showHistory. A non-empty query goes through WorkAppSearchPresenterImpl to the model, and the
 * results land in showResults together with FTP connection details. One ListView switches between
 * historyAdapter and the result adapter, which is given appList. Tapping a row opens
 * AppDetailActivity, while its button opens, installs or downloads the app, or follows it through
 * GetAppAttendTask, whose outcome is posted on EventBus and comes back to onEventMainThread.
 */
package com.bramero.vwechat.work.search.view.impl;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.common.OnItemClick;
import com.bramero.vwechat.common.search.CommonSearchLayout;
import com.bramero.vwechat.common.search.SearchHistoryListAdpter;
import com.bramero.vwechat.common.search.SearchHistoryView;
import com.bramero.vwechat.common.search.SearchWithHistoryPresenter;
import com.bramero.vwechat.common.search.SearchWithHistoryPresenterImpl;
import com.bramero.vwechat.common.search.TextViewHighLightUtil;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workplatform.adapter.AppSearchListAdapter;
import com.bramero.vwechat.ui.im.workplatform.db.SNManage;
import com.bramero.vwechat.ui.im.workplatform.model.AppDTO;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.im.workplatform.model.WorksEventBus;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.work.appstore.bean.AppStoreEvent;
import com.bramero.vwechat.work.detail.view.AppDetailActivity;
import com.bramero.vwechat.work.search.presenter.WorkAppSearchPresenter;
import com.bramero.vwechat.work.search.presenter.impl.WorkAppSearchPresenterImpl;
import com.bramero.vwechat.work.search.view.WorkAppSearchView;
import com.bramero.vwechat.work.until.WorkApputils;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppSearchActivity extends BaseActivity implements WorkAppSearchView,
        SearchHistoryView {
    private ListView listView;
    /**
     * Passed to AppSearchListAdapter by reference; doSearch, showResults, updateAttendState and
     * refreshAppItem change it in place and then refresh the adapter, and the click handlers index
     * into it by row position.
     */
    private final ArrayList<CollectionAppDTO> appList = new ArrayList<CollectionAppDTO>();

    private EditText searchInput;
    private LinearLayout backLayout;
    private AppSearchListAdapter adapter;
    private DecimalFormat decimalFormat;

    /**
     * Filled with the FTP URL and package name of an app that has no local APK, just before
     * confirmMobileDownload runs.
     */
    private final CollectionAppDTO pendingApp = new CollectionAppDTO();

    /**
     * FTP details from the latest non-empty search; they start empty and are forwarded to
     * AppDetailActivity for type 1 apps only.
     */
    private String ftpIp = "";
    private String ftpPort = "";
    private String ftpUsername = "";
    private String ftpPassword = "";

    protected ACache cache;
    private LoadingDialog loadingDialog;

    private WorkAppSearchPresenter presenter;
    /**
     * 16 is the plain search mode; 32, passed by launchSearchForAttend, starts voice input as the
     * screen opens.
     */
    private int searchMode = 16;

    /**
     * Created at field initialization with this activity as its view, so it exists before onCreate
     * calls start on it.
     */
    private final SearchWithHistoryPresenter historyPresenter =
            new SearchWithHistoryPresenterImpl(this, "search_history_work_app");

    private CommonSearchLayout searchLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_search);

        // A missing extra falls back to 16, the plain search mode.
        searchMode = getIntent().getIntExtra("SEARCHMODE", 16);

        // initViews runs first, so the list, the adapters and the presenter exist before
        // historyPresenter.start can call back into this view.
        initViews();
        historyPresenter.start();

        decimalFormat = new DecimalFormat("###.##");
        cache = ACache.get(this);
        // Registered here and unregistered in onDestroy, so AppStoreEvents reach this screen only
        // while it exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * @param event
     */
    @Subscribe
    @NotProguard
    public void onEventMainThread(AppStoreEvent event) {
        // Receives AppStoreEvents, including the one GetAppAttendTask posts after each follow
        // request, and copies the app's new attend state into the list.
        if (null != event) {
            updateAttendState(event.getAppId(), event.getAttend());
        }
    }

    /**
     * 更新关注状态
     *
     * @param attend
     * @param appId
     */
    private void updateAttendState(String appId, int attend) {
        // An empty id or an attend value of -1 skips the update; otherwise only the first row with
        // a matching id changes. The adapter is refreshed in either case.
        if (StringUtils.isNotEmpty(appId) && attend != -1) {
            for (AppDTO app : appList) {
                if (appId.equals(app.getId())) {
                    app.setIsAttend(attend);
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 初始化布局
     */
    private void initViews() {
        this.searchLayout = (CommonSearchLayout) findViewById(R.id.search_layout);
        searchLayout.requestFocus();
        searchLayout.setSearchListener(this.historyPresenter);
        searchLayout.setSearchAction(1);

        loadingDialog = new LoadingDialog(this, R.style.dialogNeed, getString(R.string.loading), "", true);

        this.listView = (ListView) findViewById(R.id.lv_search_app);

        searchInput = (EditText) findViewById(R.id.edt_search);
        // The EditText stays hidden because getQuery reads the text from searchLayout; the back
        // button still clears it and uses its window token to hide the keyboard.
        searchInput.setVisibility(android.view.View.GONE);
        backLayout = (LinearLayout) findViewById(R.id.ll_topimback);

        backLayout.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
                hideKeyboard(searchInput);
                finish();
            }
        });

        adapter = new AppSearchListAdapter(this, appList);

        adapter.setItemClickListener(new AppSearchListAdapter.OnItemClick() {
            @Override
            public void onItemClick(int index) {
                // Asks historyPresenter to record the current search before the detail screen
                // opens.
                historyPresenter.record();

                // Row positions map straight onto appList, since the adapter was given this list.
                final CollectionAppDTO app = appList.get(index);
                VWeChatApplication.getInstance().exit();

                Intent intent = new Intent(AppSearchActivity.this, AppDetailActivity.class);
                intent.putExtra("appId", app.getId());
                intent.putExtra("app_name", app.getName());

                // Only type 1 apps get the FTP details, the download URL and the package name;
                // other types open the detail screen with the id and name alone.
                if (app.getType() == 1) {
                    intent.putExtra("FTP_INFO_IP", ftpIp);
                    intent.putExtra("FTP_INFO_PORT", ftpPort);
                    intent.putExtra("FTP_INFO_USER", ftpUsername);
                    intent.putExtra("FTP_INFO_PWD", ftpPassword);

                    intent.putExtra("FtpUrl", app.getFtpUrl());
                    intent.putExtra("PackageName", app.getPackageName());
                }

                // The app object is handed over through a static setter, in addition to the id
                // extra, before startActivity.
                AppDetailActivity.setCurrentApp(app);
                startActivity(intent);
            }
        });

        adapter.setBtnClickListener(new AppSearchListAdapter.OnBtnClick() {
            @Override
            public void onBtnClick(int index) {
                // A deep copy made by a JSON round trip. GetAppAttendTask toggles the copy's
                // attend flag, and the visible row changes only afterwards, through refreshAppItem
                // by id, once the server has answered "0000".
                CollectionAppDTO appCopy = JSON.parseObject(JSON.toJSONString(appList.get(index)), CollectionAppDTO.class);
                CollectionAppDTO app = appList.get(index);
                if (app.getType() == 1) {
                    // For an installed type 1 app, openApp reaches its installed branch and hands
                    // the app to SNManage.watch.
                    if (AppUtils.isInstalled(AppSearchActivity.this, app.getPackageName())) {
                        // 打开应用
                        presenter.openApp(app, ctx);
                    } else {
                        // A non-null path is treated as an APK already on the device and is
                        // installed; null leads to a download instead.
                        String apkPath = WorkApputils.getInstance().getApkPath(app);
                        if (apkPath != null) {
                            Uri uri;
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            try {

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    uri = FileProvider.getUriForFile(
                                            VWeChatApplication.getApplication(),
                                            "com.bramero.vwechat.fileProvider",
                                            new File(WorkApputils.getInstance().getApkPath(app)));
                                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    install.setDataAndType(uri, "application/vnd.android.package-archive");

                                    // From Android 8 (O), the app also needs the user's permission
                                    // to install packages. Without it, the settings page opens and
                                    // the tap ends here, so the user must press the button again
                                    // after granting.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        boolean b = ctx.getPackageManager().canRequestPackageInstalls();
                                        if (!b) {
                                            openUnknownSourcesSettings(ctx);
                                            return;
                                        }
                                    }
                                } else {
                                    install.setDataAndType(Uri.parse("file://"
                                            + WorkApputils.getInstance().getApkPath(app)), "application/vnd.android.package-archive");
                                }
                                ctx.startActivity(install);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Apps whose name contains this text are downloaded through the
                            // browser instead of the mobile-network prompt.
                            if (app.getName().contains("和对讲")) {
                                openBrowserForDownload();
                                return;
                            }
                            pendingApp.setFtpUrl(app.getFtpUrl());
                            pendingApp.setPackageName(app.getPackageName());
                            confirmMobileDownload();
                        }
                    }
                } else if (app.getType() == 2) {
                    // For types 2 and 3, a followed app (attend 1) opens at once; otherwise a
                    // follow request starts with the copy, and the app does not open in the same
                    // tap. Types outside 1 to 3 do nothing.
                    if (app.getIsAttend() == 1) {
                        presenter.openApp(app, ctx);
                    } else {
                        new GetAppAttendTask(appCopy).executeOnExecutor(HomeTabHostAcitivity.ioExecutor);
                    }

                } else if (app.getType() == 3) {
                    if (app.getIsAttend() == 1) {
                        presenter.openApp(app, ctx);
                    } else {
                        new GetAppAttendTask(appCopy).executeOnExecutor(HomeTabHostAcitivity.ioExecutor);
                    }
                }
            }
        });
        // The highlighter shares highlightUtil, whose pattern showQuery sets for each query; the
        // field is declared lower down but is initialized before onCreate runs.
        adapter.setHighlighter(highlightUtil);
        listView.setAdapter(adapter);

        // With searchMode 32, voice input opens right after the presenter exists.
        presenter = new WorkAppSearchPresenterImpl(this);
        if (this.searchMode == 32) {
            searchLayout.onVoiceRequested();
        }

        // The empty message only triggers handleMessage, which shows the keyboard for searchLayout
        // 500 ms after setup.
        handler.sendMessageDelayed(new Message(), 500);
    }

    /**
     * Created without a Looper argument during field initialization on the main thread, so
     * handleMessage runs on the main thread and may touch views.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            showKeyboard(searchLayout);
        }
    };

    class GetAppAttendTask extends AsyncTask<String, Integer, String> {

        /**
         * Always the JSON copy made in the button handler, never the row object in appList.
         */
        CollectionAppDTO app;

        public GetAppAttendTask(CollectionAppDTO t) {
            app = t;
        }

        @Override
        protected String doInBackground(String... params) {
            HashMap<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("userId", LoginUtil.getMemberID());
            // The value toggles: "0" when the app is already followed, "1" otherwise. This screen
            // starts the task only for apps that are not followed, so from here it sends "1".
            paramMap.put("optType", app.getIsAttend() == 1 ? "0" : "1");
            paramMap.put("appId", app.getId());
            if (app.getPreset() == 1) {
                return HttpUtil.getInstance().requestAES(paramMap, "1902");
            } else {
                return HttpUtil.getInstance().requestAES(paramMap, "1902");
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // A null or malformed result ends in the catch, which only logs: there is no toast
                // and no event, and the loading dialog is left as it is.
                com.alibaba.fastjson.JSONObject jsonObj = JSON.parseObject(result);

                String responseCode = jsonObj.getString("response_code");
                // "0000" is the only success code; any other code leaves the copy unchanged and
                // shows a failure toast.
                if (TextUtils.equals("0000", responseCode)) {
                    Toast.makeText(ctx, R.string.operation_successful, Toast.LENGTH_SHORT).show();
                    hideLoading();
                    // Branches on the state before the change: a followed app becomes unfollowed
                    // and is removed through SNManage, while an unfollowed one becomes followed
                    // and is saved.
                    if (app.getIsAttend() == 1) {
                        app.setIsAttend(0);
                        if (app.getType() == 3) {
                            cache.remove(app.getId());
                        }
                        SNManage.getInstance().removeSNObject(app);
                    } else {
                        app.setIsAttend(1);
                        if (app.getType() == 3) {
                            // For type 3, the menu arrives as squareMenuInfo inside the string
                            // response_body; it is cached under the id plus "_SN" and set on the
                            // copy before SNManage saves it.
                            String responseBody = jsonObj.getString("response_body");
                            String menu = JSON.parseObject(responseBody)
                                    .getString("squareMenuInfo");
                            cache.put(app.getId() + "_SN", menu);
                            app.setSquareMenuVos(menu);
                        }
                        SNManage.getInstance().savaSNObject(app);
                    }
                    // Copies the new state from the copy onto the matching rows in appList.
                    refreshAppItem(app);
                } else {
                    Toast.makeText(ctx, R.string.operation_failed, Toast.LENGTH_SHORT).show();
                }
                // Both events are posted on a failure code too, and then the AppStoreEvent carries
                // the unchanged attend value; onEventMainThread on this screen receives it and
                // sets the row again.
                EventBus.getDefault().post(new WorksEventBus());
                EventBus.getDefault().post(new AppStoreEvent(app.getId(), app.getIsAttend()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据 id 刷新 item 的关注状态
     *
     * @param app
     */
    private void refreshAppItem(CollectionAppDTO app) {
        // Unlike updateAttendState, this does not stop at the first match: every row with the same
        // id is updated.
        for (AppDTO model : appList) {
            if (model.getId().equals(app.getId())) {
                model.setIsAttend(app.getIsAttend());
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void doSearch(String query) {
        // The old results are cleared before the request and the list is given them, as showHistory
        // may have switched it. If the new search finds nothing, showResults returns early and the
        // list stays empty.
        appList.clear();
        listView.setAdapter(adapter);
        this.presenter.searchApps(query);
    }

    /**
     * 下载前提醒用户
     */
    public void confirmMobileDownload() {
        // Without any connection the method returns quietly, with neither a dialog nor a toast.
        if (!NetworkUtils.isConnected(this)) {
            return;
        }

        // On Wi-Fi the unavailable toast shows at once. On a mobile network a dialog that cannot
        // be dismissed by tapping outside names the network and asks first: confirming leads to
        // the same toast, while Cancel only closes the dialog.
        if (NetworkUtils.isWifi(this)) {
            showDownloadUnavailable();
            return;
        } else {
            String currentNetwork = NetworkUtils.getMobileNetworkName(this);
            AlertDialog.Builder dialog = new MyAlertDialog.Builder(this);
            dialog.setTitle(getString(R.string.friendly_reminder));
            String message = String.format(getString(R.string.current_network_download_confirm), currentNetwork);
            dialog.setMessage(message).setCancelable(false)
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showDownloadUnavailable();
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .show();
        }
    }

    private void showDownloadUnavailable() {
        UIHelper.showToastResource(AppSearchActivity.this, R.string.download_unavailable);
    }

    /**
     * 使用设备上的浏览器进行下载
     */
    public void openBrowserForDownload() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse("https://download.example/downloads.html?appType=apkPer"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // If no activity can handle the VIEW intent, a toast asks the user to get a browser
        // instead of letting startActivity throw.
        if (intent.resolveActivity(getPackageManager()) != null) {
            intent.resolveActivity(getPackageManager());
            startActivity(Intent.createChooser(intent, getString(R.string.choose_browser)));
        } else {
            Toast.makeText(AppSearchActivity.this, R.string.please_download_browser, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 显示软键盘
     *
     * @param searchEditText
     */
    private void showKeyboard(final View searchEditText) {
        searchEditText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) searchEditText.getContext().getSystemService(INPUT_METHOD_SERVICE);
        // toggleSoftInput toggles, so a call while the keyboard is already showing hides it;
        // SHOW_FORCED keeps it open until it is hidden explicitly.
        inputManager.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 隐藏软键盘
     *
     * @param view
     */
    private void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard only while the input method manager reports an active view.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    private void openUnknownSourcesSettings(Context ctx) {

        // The package: URI scopes the unknown-sources settings page to this app, and NEW_TASK lets
        // a context that is not an activity start it.
        Uri uri = Uri.parse("package:" + ctx.getPackageName());
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    public static void launchSearch(Context ctx) {
        Intent intent = new Intent(ctx, AppSearchActivity.class);
        // 16 opens the plain search; launchSearchForAttend passes 32 so that voice input starts on
        // open.
        intent.putExtra("SEARCHMODE", 16);
        ctx.startActivity(intent);
    }

    public static void launchSearchForAttend(Context ctx) {
        Intent intent = new Intent(ctx, AppSearchActivity.class);
        intent.putExtra("SEARCHMODE", 32);
        ctx.startActivity(intent);
    }

    private final SearchHistoryListAdpter historyAdapter =
            new SearchHistoryListAdpter(new OnItemClick() {
                @Override
                public void onItemClick2(Object data) {
                    // A tapped history entry only fills the search field with its text.
                    searchLayout.setText(((CharSequence) data));
                }
            });

    private final TextViewHighLightUtil highlightUtil = new TextViewHighLightUtil();

    @Override
    public void showLoading() {
        // Switches to the UI thread because the model calls onStart on whichever thread called
        // searchApps.
        AppSearchActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.show();
            }
        });
    }

    @Override
    public void showResults(List list, String ftpPassword, String ftpUsername, String ftpIp, String ftpPort) {
        // An empty result shows a toast and returns, leaving appList as doSearch cleared it and
        // keeping the FTP fields from the previous search.
        if (list.size() == 0) {
            Toast.makeText(VWeChatApplication.getApplication(), R.string.no_results, Toast.LENGTH_SHORT).show();
            return;
        }
        appList.clear();
        appList.addAll(list);
        // Setting the adapter again switches the list back from history, where showHistory may
        // have left it.
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        this.ftpPassword = ftpPassword;
        this.ftpUsername = ftpUsername;
        this.ftpIp = ftpIp;
        this.ftpPort = ftpPort;
    }

    @Override
    public void hideLoading() {
        AppSearchActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checking isShowing makes repeated or early calls do nothing.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void clear() {
    }

    @Override
    public void showQuery(String query) {
        // The highlight pattern is set before the branch, so it also follows an empty query.
        this.highlightUtil.setPattern(query);
        // An empty query ends and restarts historyPresenter instead of searching; any other query
        // is trimmed and searched.
        if (StringUtils.isEmpty(query)) {
            this.historyPresenter.end();
            this.historyPresenter.start();
        } else {
            doSearch(query.trim());
        }
    }

    @Override
    public String getQuery() {
        return this.searchLayout.getText().toString();
    }

    @Override
    public void showHistory(List history) {
        this.historyAdapter.setItems(history);
        // History rows are drawn without dividers.
        this.listView.setDividerHeight(0);
        this.listView.setAdapter(this.historyAdapter);
    }
}
