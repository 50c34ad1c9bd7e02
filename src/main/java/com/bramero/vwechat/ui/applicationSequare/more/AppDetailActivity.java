/*
 * Shows the detail page of one application-square entry and drives its download, install and
 * launch. onCreate reads the entry's id, name, preset flag, status and FTP settings from the
 * starting intent, then fetches the detail JSON in a background task, and statusHandler switches
 * between the loading, retry and content layouts. The shared appInfo object holds the fetched
 * fields and a downOrWatch state. refreshStatus derives that state from the local APK file and the
 * installed packages, and updateButtons turns it into button text. Clicks go through
 * onDownloadButton to confirmDownload, openInstaller or launchApp; DownLoadAsync fetches the APK
 * over FTP and reports progress through progressHandler.
 */
package com.bramero.vwechat.ui.applicationSequare.more;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.service.checkUpAddressUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.applicationSequare.ApplicationSquareInfo;
import com.bramero.vwechat.ui.applicationSequare.ContinueFTP;
import com.bramero.vwechat.ui.applicationSequare.DownloadStatus;
import com.bramero.vwechat.ui.applicationSequare.EyouthTools;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * State lives in plain fields shared by the listeners, the async tasks, the handlers and the
 * package receiver. The background parts read appId, appInfo, isPreset and the FTP fields; results
 * are written back from the onPostExecute callbacks and the handlers on the main thread.
 */
public class AppDetailActivity extends BaseActivity {

    TextView detailTitle;
    LinearLayout btnEdit;
    ImageView ivAppIcon;
    TextView tvAppName;
    TextView tvAppSize;
    TextView tvAppVersion;
    Button downLoadButton;
    TextView tvDesMore;
    ImageView ivMenuType;
    GridView gvDesApp;
    ScrollView svAllScrollview;
    LinearLayout llAppMore;
    Button btnDownApp;


    private ProgressBar progressBar;


    /** 首次加载的界面 */
    LinearLayout llFirstLoad;

    /** 加载动画 */
    private ImageView ivWelcomeLoading;
    AnimationDrawable loadingAnimation;
    /** 重试按钮 */
    Button retryBtn;

    /** 第一次加载时展示的图片 */
    LinearLayout llShowAnani;
    /** 内容展示 */
    LinearLayout llContent;
    /** 底部展示 */
    LinearLayout llBottom;


    /**
     * Opened in onCreate. refreshStatus and recordInstalledApp keep the downloaded-app list under
     * Constant.APPLICATION, and the receiver keeps preset package names under Constant.APPLICATION
     * + "1".
     */
    private ACache aCache;

    /**
     * Screenshot paths parsed from appInfo's infoImages string by showDetail. ImageLoaderAdapter
     * reads this list for both its count and each cell, so it is filled before the adapter is set.
     */
    List<String> infoImages = new ArrayList<String>();
    /**
     * Single entry object used by every step. Its downOrWatch field carries the button state, and
     * it is reassigned from refreshStatus, which hands back the same object it was given.
     */
    ApplicationSquareInfo appInfo = new ApplicationSquareInfo();
    String tempString = "";

    /**
     * Latest download task, kept so the back key, a tap on the progress bar and the cancel text
     * can abort it. It stays null until startDownload first runs.
     */
    private DownLoadAsync downLoadAsync;

    /**
     * Built in onCreate to pass only package added and removed broadcasts to packageReceiver.
     */
    private IntentFilter intentFilter;

    // 负责刷新当前程序安装情况
    BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Preset entries append the new package name to a semicolon-separated list, e.g.
            // "a.pkg" becomes "a.pkg;b.pkg". A name the stored string already contains is not
            // appended again, and an empty list is started with the bare name.
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                if(isPreset){
                    String sLocalApp = aCache.getAsString(Constant.APPLICATION + "1") == null?"":
                            aCache.getAsString(Constant.APPLICATION + "1");
                    // The broadcast data is a package: URI, so its scheme-specific part is the
                    // bare package name.
                    String pkgName=intent.getData().getSchemeSpecificPart();
                    if(sLocalApp.length()>0){
                        if(!sLocalApp.contains(pkgName)){
                            aCache.put(Constant.APPLICATION + "1", sLocalApp + ";" + pkgName);
                        }
                    }else{
                        aCache.put(Constant.APPLICATION + "1", pkgName);
                    }
                }
                // Both the add and remove branches recompute the state from the local APK and the
                // installed packages, so installing or uninstalling outside this page still
                // updates the buttons.
                appInfo = refreshStatus(appInfo);
            }

            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                appInfo = refreshStatus(appInfo);
            }
            // Runs for every broadcast the filter lets through, so the buttons are redrawn after
            // either action.
            updateButtons(appInfo.getDownOrWatch());
        }
    };


    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.app_detail_info);
        aCache = ACache.get(this);
        intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry package: URIs, so the filter needs this data scheme to match
        // any of them.
        intentFilter.addDataScheme("package");
        registerReceiver(packageReceiver, intentFilter);
        // Order matters here: setListeners and loadDetail both use the views found by initViews,
        // and loadDetail also needs appId read from the intent there.
        initViews();
        setListeners();
        loadDetail();
        svAllScrollview.smoothScrollTo(0, 20);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the destroyed activity no longer receives
        // package broadcasts.
        unregisterReceiver(packageReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press is handled, so holding the key does not repeat it.
        // A running download is aborted before the page closes, and returning true consumes the
        // event. Other keys return false and are left unhandled here.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (downLoadAsync !=null ) {
                downLoadAsync.onCancelled();
            }
            this.finish();
            this.overridePendingTransition(R.anim.push_in, R.anim.push_out);
            return true;
        }
        return false;
    }

    /**
     *  加载应用详情
     * */
    private void loadDetail(){
        // Resets the page to the loading state with its animation, hiding retry, content and the
        // bottom bar. The retry button calls back into this method, so each attempt starts from
        // here.
        llFirstLoad.setVisibility(View.VISIBLE);
        llShowAnani.setVisibility(View.VISIBLE);
        retryBtn.setVisibility(View.GONE);
        llContent.setVisibility(View.GONE);
        llBottom.setVisibility(View.GONE);
        loadingAnimation.start();

        AsyncTask<Void, String, String> task = new AsyncTask<Void, String, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Returns one of three values: the raw JSON when its result field is "200", the
                // literal "offline" passed through from URLClientUtil, or "error". "error" covers
                // an empty or null reply, any other result code, and any exception, including a
                // JSON parse failure.
                String response = "error";
                try {
                    HashMap<String, String> reqParams = new HashMap<>();
                    reqParams.put("id",appId);
                    // The detail request goes to the base URL from URLConnect, with the entry id
                    // sent as the only parameter.
                    String str=URLConnect.getUrl(getApplicationContext())+"/appSquare.do?act=getApplicationInfo";
                    response = URLClientUtil.request(reqParams,str);
                    if("".equals(response)||response==null){
                        response = "error";
                    }else{
                        if(response.equals("offline")){//离线
                            return response;
                        }
                        JSONObject responseObject = new JSONObject(response);
                        String result = responseObject.getString("result");
                        if(result==null||"".equals(result)||!"200".equals(result)){
                            response = "error";
                        }
                    }

                } catch (Exception e) {
                    response = "error";
                }
                return response;
            }
            @Override
            protected void onPostExecute(String result) {
                // Failures are split by detect. When it returns false, message 4 shows only the
                // retry layout. Otherwise message 2 shows the same layout plus a connection toast.
                if(result==null|| "error".equals(result)){
                    if(!detect(AppDetailActivity.this)){
                        statusHandler.sendEmptyMessage(4);
                    }else{
                        statusHandler.sendEmptyMessage(2);
                    }
                }else{
                    if(result.equals("offline")){//离线
                        statusHandler.sendEmptyMessage(3);
                        return;
                    }else {
                        // The content layout is shown before parsing. If parsing throws, the
                        // exception is dropped and the fields set so far stay in appInfo.
                        statusHandler.sendEmptyMessage(1);

                        try {
                            JSONObject object = new JSONObject(result);
                            appInfo.setId(StringUtils.defaultIfEmpty(object.getString("id")));
                            appInfo.setName(StringUtils.defaultIfEmpty(object.getString("name")));
                            // Category is always set to "0" after a load. The click handlers and
                            // updateButtons therefore treat a loaded entry as a downloadable
                            // package, not as a link opened with ACTION_VIEW.
                            appInfo.setCategory("0");
                            appInfo.setDescription(StringUtils.defaultIfEmpty(object.getString("description")));
                            appInfo.setLogo(StringUtils.defaultIfEmpty(object.getString("logo")));
                            appInfo.setFtpUrl(StringUtils.defaultIfEmpty(object.getString("ftpUrl")));
                            appInfo.setVersion(StringUtils.defaultIfEmpty(object.getString("version")));
                            appInfo.setSize(StringUtils.defaultIfEmpty(object.getString("size")));
                            appInfo.setInfoImages(StringUtils.defaultIfEmpty(object.getString("infoImages")));
                            appInfo.setIsFreeLogin(StringUtils.defaultIfEmpty(object.getString("isFreeLogin")));
                            appInfo.setToken(StringUtils.defaultIfEmpty(object.getString("token")));
                            // The status is computed only after ftpUrl is set, because the APK
                            // file name is taken from it.
                            appInfo = refreshStatus(appInfo);
                            // showDetail runs inside this try, so a NumberFormatException from the
                            // size parse ends the display steps silently.
                            showDetail();
                        }catch (Exception e){}
                    }

                }
            }
        };
        task.execute();
    }

    /**
     * Message codes come only from loadDetail's onPostExecute. Code 1 shows the content and bottom
     * bar. Codes 2, 3 and 4 all show the first-load layout with the retry button and hide the
     * animation. Codes 2 and 3 add different toasts.
     */
    private Handler statusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3: {
                    llFirstLoad.setVisibility(View.VISIBLE);
                    retryBtn.setVisibility(View.VISIBLE);
                    llShowAnani.setVisibility(View.GONE);
                    llContent.setVisibility(View.GONE);
                    llBottom.setVisibility(View.GONE);
                    Toast.makeText(AppDetailActivity.this, "离线模式无法使用此功能，请恢复网络后重新登录！", Toast.LENGTH_SHORT)
                            .show();
                }
                break;
                case 2:
                    llFirstLoad.setVisibility(View.VISIBLE);
                    retryBtn.setVisibility(View.VISIBLE);
                    llShowAnani.setVisibility(View.GONE);
                    llContent.setVisibility(View.GONE);
                    llBottom.setVisibility(View.GONE);
                    Toast.makeText(AppDetailActivity.this, "连接异常,获取数据失败", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 4: {
                    llFirstLoad.setVisibility(View.VISIBLE);
                    retryBtn.setVisibility(View.VISIBLE);
                    llShowAnani.setVisibility(View.GONE);
                    llContent.setVisibility(View.GONE);
                    llBottom.setVisibility(View.GONE);
                }
                break;

                case 1:
                    llFirstLoad.setVisibility(View.GONE);
                    llContent.setVisibility(View.VISIBLE);
                    llBottom.setVisibility(View.VISIBLE);
                    break;
            }

        }
    };

    private void showDetail(){
        // An empty version falls back to the placeholder text. A size of "0" also falls back to
        // it; any other size is parsed as a byte count, so a non-numeric size throws here.
        tvAppVersion.setText("".equals(appInfo.getVersion()) ? "暂无" : appInfo.getVersion());

        String appSize = ("0".equals(appInfo.getSize())) ? "暂无" : FileUtils.byteCountToDisplaySize(Long.parseLong(appInfo.getSize()));
        tvAppSize.setText(appSize);

        String desc = !"".equals(appInfo.getDescription()) ? appInfo.getDescription() : "暂无";
        tvDesMore.setText(desc);

        // Splits the semicolon-separated list and skips empty pieces, e.g. "a.png;;b.png" adds
        // a.png and b.png. Entries are appended to whatever the list already holds.
        for (int i = 0; i < appInfo.getInfoImages().split(";").length; i++){
            if(!StringUtils.isEmpty(appInfo.getInfoImages().split(";")[i])){
                infoImages.add(appInfo.getInfoImages().split(";")[i]);
            }

        }
        ImageLoaderAdapter adapter = new ImageLoaderAdapter(AppDetailActivity.this);
        gvDesApp.setAdapter(adapter);
        int count = infoImages.size();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        float density = metrics.density;
        // The grid is made one row of count columns and sized to fit them. Width is (190 - 2) *
        // count dp scaled by density, e.g. 3 images at density 2.0 give 188 * 3 * 2 = 1128 px.
        // Each column is 180 * 2 = 360 px, and the spacing of 10 is in raw pixels.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams((int)((190 - 2) * count * density), LinearLayout.LayoutParams.MATCH_PARENT);
        gvDesApp.setLayoutParams(linearParams);
        gvDesApp.setColumnWidth((int) (180 * density));
        gvDesApp.setHorizontalSpacing(10);
        gvDesApp.setStretchMode(GridView.NO_STRETCH);
        gvDesApp.setNumColumns(count);
        gvDesApp.setFocusable(false);

        String icon = appInfo.getLogo();
        // The default icon is set first so a missing logo still shows an image. Logo paths go
        // through createNewFileUrl before Glide loads them.
        ivAppIcon.setImageResource(R.drawable.application_default_icon);
        if(StringUtils.isNotEmpty(icon)){
            icon=URLConnect.createNewFileUrl(icon);
            Glide.with(getApplicationContext()).load(icon).into(ivAppIcon);
        }
        updateButtons(appInfo.getDownOrWatch());
    }

    /**
     * 0 means the description is collapsed to 3 lines and 1 means it is expanded to 100. The more
     * row toggles between them.
     */
    int descState = 0;

    /**
     * Sent as the id parameter of the detail request; read from the app_id intent extra in
     * initViews.
     */
    private String appId = null;
    /**
     * FTP connection settings read from intent extras. ftpPort must parse as an int, or
     * DownLoadAsync catches the failure and returns null.
     */
    String ftpIp = "";
    String ftpPort = "";
    String ftpUser = "";
    String ftpPwd = "";
    /**
     * Read from the app_type extra. It selects the ApplicationPreset folder instead of
     * ApplicationSquare for every APK path, and turns on the preset list update in the receiver.
     */
    boolean isPreset = false;
    private void setListeners() {

        btnEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes the page with the same transition the back key uses.
                AppDetailActivity.this.finish();
                AppDetailActivity.this.overridePendingTransition(R.anim.push_in,
                        R.anim.push_out);
            }
        });

        // 切换详情状态
        llAppMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow icon is swapped with the line limit, so it points up while expanded
                // and down while collapsed.
                if (descState == 0) {
                    ivMenuType.setBackgroundResource(R.drawable.ic_menu_up);
                    tvDesMore.setMaxLines(100);
                    descState = 1;
                } else {
                    ivMenuType.setBackgroundResource(R.drawable.ic_menu_down);
                    tvDesMore.setMaxLines(3);
                    descState = 0;
                }
            }
        });

        // 底部栏处理
        downLoadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Branches on the current button text, not on appInfo. The cancel text aborts the
                // download and restores the download button. Any other text, download included,
                // goes through onDownloadButton, which chooses by downOrWatch. Entries whose
                // category is not "0" open ftpUrl with ACTION_VIEW, and a missing handler or bad
                // URI is ignored.
                final String btnText = downLoadButton.getText().toString();

                if ("0".equals(appInfo.getCategory())) {
                    if ("下载".equals(btnText)) {
                        onDownloadButton();
                    } else if ("取消".equals(btnText)) {
                        btnDownApp.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        cancelDownload();
                        downLoadButton.setText("下载");
                    }else {
                        onDownloadButton();
                    }
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appInfo.getFtpUrl())));
                    } catch (Exception e) {
                    }
                }
            }

        });
        btnDownApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same branching as downLoadButton, except that the download text first switches
                // to the progress layout and sets the cancel text before onDownloadButton runs.
                // startDownload later sets the same state again.
                final String btnText = downLoadButton.getText().toString();
                if ("0".equals(appInfo.getCategory())) {
                    if ("下载".equals(btnText)) {
                        btnDownApp.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                        downLoadButton.setText("取消");
                        onDownloadButton();
                    } else if ("取消".equals(btnText)) {
                        btnDownApp.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        cancelDownload();
                        downLoadButton.setText("下载");
                    } else {
                        onDownloadButton();
                    }
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appInfo.getFtpUrl())));
                    } catch (Exception e) {
                    }
                }
            }
        });

        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the progress bar cancels just as the cancel text does, then restores
                // the download button.
                btnDownApp.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                cancelDownload();
                downLoadButton.setText("下载");
            }
        });

        // 重试按钮
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry simply reruns the whole load, including the loading layout and animation.
                loadDetail();
            }
        });
    }

    private void initViews() {
        detailTitle = (TextView) findViewById(R.id.detail_title);
        btnEdit = (LinearLayout) findViewById(R.id.btn_edit);
        ivAppIcon = (ImageView) findViewById(R.id.iv_app_icon);
        tvAppName = (TextView) findViewById(R.id.tv_app_name);
        // app_name fills both the title and the name view before any detail is fetched.
        String appName = getIntent().getStringExtra("app_name");
        isPreset = getIntent().getBooleanExtra("app_type",false);
        detailTitle.setText(appName);
        tvAppName.setText(appName);
        appId = getIntent().getStringExtra("app_id");


        ftpIp = getIntent().getStringExtra("FTP_INFO_IP");
        ftpPort = getIntent().getStringExtra("FTP_INFO_PORT");
        ftpUser = getIntent().getStringExtra("FTP_INFO_USER");
        ftpPwd = getIntent().getStringExtra("FTP_INFO_PWD");
        tvAppSize = (TextView) findViewById(R.id.tv_app_size);
        tvAppVersion = (TextView) findViewById(R.id.tv_app_version);
        downLoadButton = (Button) findViewById(R.id.downLoadButton);
        tvDesMore = (TextView) findViewById(R.id.tv_des_more);
        ivMenuType = (ImageView) findViewById(R.id.iv_menu_type);
        gvDesApp = (GridView) findViewById(R.id.gv_des_app);
        svAllScrollview = (ScrollView) findViewById(R.id.sv_all_scrollview);
        llAppMore = (LinearLayout) findViewById(R.id.ll_app_more);
        btnDownApp = (Button) findViewById(R.id.btn_down_app);
        progressBar = (ProgressBar) findViewById(R.id.pb_download);

        // The status passed by the caller drives the buttons until refreshStatus replaces it.
        // updateButtons uses progressBar, btnDownApp and downLoadButton, so this call must stay
        // after those views are found.
        String status = getIntent().getStringExtra("app_status");
        appInfo.setDownOrWatch(status);
        updateButtons(status);

        llFirstLoad = (LinearLayout) findViewById(R.id.ll_first_load);
        ivWelcomeLoading = (ImageView) findViewById(R.id.welcomeLoading);
        // The loading image's background must be an AnimationDrawable, or this cast throws;
        // loadDetail starts the animation.
        loadingAnimation = (AnimationDrawable) ivWelcomeLoading.getBackground();
        llShowAnani = (LinearLayout) findViewById(R.id.ll_show_anani);
        retryBtn = (Button) findViewById(R.id.retry_btn);
        llContent = (LinearLayout) findViewById(R.id.ll_content);
        llBottom =(LinearLayout) findViewById(R.id.ll_bottom);


    }


    /**
     * GridView的适配器
     * */
    class ImageLoaderAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;

        public ImageLoaderAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Follows infoImages, so showDetail fills the list before it sets the adapter.
         */
        @Override
        public int getCount() {
            return infoImages.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Holds the cell's ImageView so recycled cells skip findViewById.
         */
        private class ChatHolder {
            private ImageView imageView;
        }

        @Override
        public View getView(int position, View view, ViewGroup group) {
            ChatHolder holder = null;
            // New cells are inflated and tagged with a holder; recycled cells get theirs back from
            // the tag.
            if (view == null) {
                holder = new ChatHolder();
                view = inflater.inflate(R.layout.app_detail_info_item, null);
                holder.imageView = (ImageView) view.findViewById(R.id.image);
                view.setTag(holder);
            } else {
                holder = (ChatHolder) view.getTag();
            }
            String url = infoImages.get(position);
            // The placeholder is set before loading, so a recycled cell does not show its previous
            // image while Glide loads or when the URL is empty.
            holder.imageView.setImageResource(R.drawable.empty_photo);
            if(StringUtils.isNotEmpty(url)){
                url=URLConnect.createNewFileUrl(url);
                Glide.with(getApplicationContext()).load(url).into(holder.imageView);
            }
            return view;
        }

    }

    /** 根据状态拼应用按钮 */
    void updateButtons(String state){
        // Always resets to the layout without the progress bar first. Category "1" shows the watch
        // text regardless of state. Otherwise the state is compared with the download, watch and
        // install strings, and any other value, null included, leaves the texts unchanged.
        progressBar.setVisibility(View.GONE);
        btnDownApp.setVisibility(View.VISIBLE);
        if ("1".equals(appInfo.getCategory())) {
            downLoadButton.setText(R.string.watch);
            btnDownApp.setText(R.string.watch);
        } else{
            if (getResources().getString(R.string.downLoad).equals(state)) {
                downLoadButton.setText(R.string.downLoad);
                btnDownApp.setText(R.string.downLoad);
            } else if(getResources().getString(R.string.watch).equals(state)){
                downLoadButton.setText(R.string.watch);
                btnDownApp.setText(R.string.watch);
            } else if(getResources().getString(R.string.install).equals(state)){
                downLoadButton.setText(R.string.install);
                btnDownApp.setText(R.string.install);
            }
        }
    }

    public void onDownloadButton(){

        // Dispatches on downOrWatch: the download state asks for confirmation, watch launches the
        // app and install opens the installer. A state matching none of the three does nothing.
        if (appInfo != null) { // 如果包信息存在
            if (appInfo.getDownOrWatch().equals(
                    getResources().getString(R.string.downLoad))) {
                confirmDownload();
            } else if (appInfo.getDownOrWatch().equals(
                    getResources().getString(R.string.watch))) {
                launchApp();
            } else if (appInfo.getDownOrWatch().equals(getResources().getString(R.string.install))) {
                openInstaller();
            }

        }

    }

    /**
     * 确认后下载：WiFi下直接下载，移动网络下先提示
     */
    public void confirmDownload() {
        // With no connection it returns without any message. On Wi-Fi it downloads at once.
        // Otherwise a non-cancelable dialog naming the mobile network asks first, and only its
        // positive button starts the download.
        if (!NetworkUtils.isConnected(this)) {
            return;
        }
        if (NetworkUtils.isWifi(this)) {
            startDownload();
        } else {
            final String network = NetworkUtils.getMobileNetworkName(this);
            new MyAlertDialog.Builder(this).setTitle("温馨提示").setMessage("您当前网络为" + network + "，您确定要下载吗?").setCancelable(false)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startDownload();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).show();
        }
    }

    /**开启下载线程*/
    private void startDownload(){
        // Without an SD card directory only a toast is shown. Otherwise the progress layout and
        // cancel text are set before a new DownLoadAsync starts, and the new task replaces the
        // stored reference.
        if (EyouthTools.getInstance().getSdCardDir() == null) {
            UIHelper.showToastRes(AppDetailActivity.this, R.string.sd_null);
        }else{
            btnDownApp.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            downLoadButton.setText("取消");

            /* 开启异步线程下载 */
            downLoadAsync = new DownLoadAsync();
            downLoadAsync.execute();
        }
    }

    /**打开应用安装界面*/
    private void openInstaller(){

        if (EyouthTools.getInstance().getSdCardDir() == null) {
            UIHelper.showToastRes(AppDetailActivity.this, R.string.sd_null);
        }else{
            // 打开文件
            String basePath = isPreset?Constant.myApplicationPath + "ApplicationPreset" :Constant.myApplicationPath + "ApplicationSquare";
            File destDir = new File(basePath);
            if (!destDir.exists()) {
                // If mkdirs fails the folder cannot be used, so the install is abandoned with a
                // toast.
                if (!destDir.mkdirs()) {
                    UIHelper.showToast(AppDetailActivity.this, "文件不存在");
                    return;
                }
            }
            // 获取apk文件名
            String apkName = "";
            if(appInfo!=null) {
                apkName = appInfo.getFtpUrl();
                if (apkName != null && apkName.contains("/")) {
                    apkName = apkName.substring(apkName.lastIndexOf("/") + 1);
                }
            }

            File destApkFile = new File(destDir.getAbsolutePath() + "/" + apkName);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri fileUri = FileProvider.getUriForFile(VWeChatApplication.getApplication(), "com.bramero.vwechat.fileProvider", new File(destApkFile.toString()));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // From API 26, if this app may not request installs, the user is sent to
                        // the unknown-sources setting and the call ends there. The install must
                        // then be started again.
                        if (!getPackageManager().canRequestPackageInstalls()) {
                            openUnknownSourceSettings(AppDetailActivity.this);
                            return;
                        }
                    }
                } else {
                    intent.setDataAndType(Uri.parse("file://" + destApkFile.toString()), "application/vnd.android.package-archive");
                }
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends an entry for the downloaded APK to the Constant.APPLICATION list unless its package
     * name already appears there. Entries are separated by semicolons and built as
     * pkgName,1,,appName,appId, e.g. com.demo,1,,demo.apk,42. The package name is read from the
     * APK archive; if it cannot be read, nothing is recorded.
     */
    private void recordInstalledApp( String appName, String appId){
        if (EyouthTools.getInstance().getSdCardDir() != null) {
            String basePath = isPreset?Constant.myApplicationPath + "ApplicationPreset" :Constant.myApplicationPath + "ApplicationSquare";
            File destDir = new File(basePath);
            File destApkFile = new File(destDir.getAbsolutePath() + "/" + appName);
            StringBuffer strbuf;
            String sLocalApp = aCache.getAsString(Constant.APPLICATION);
            if (sLocalApp != null && !"".equals(sLocalApp)) {
                strbuf = new StringBuffer(sLocalApp);
                strbuf.append(";");
            } else {
                strbuf = new StringBuffer("");
                sLocalApp = "";
            }
            String pkgName = AppUtils.getPackageNameArchive(
                    AppDetailActivity.this, destApkFile.getPath());
            if(pkgName != null && !sLocalApp.contains(pkgName)){
                strbuf = strbuf
                        .append(new StringBuffer(pkgName).append(",1")
                                .append(",").append("," + appName)
                                .append("," + appId)
                                .toString());
                aCache.put(Constant.APPLICATION, strbuf.toString());
            }
        }
    }

    @RequiresApi
    private void openUnknownSourceSettings(Context activity) {
        // Targets the per-app unknown-sources screen for this package. NEW_TASK is added because
        // the context parameter need not be an activity.
        Uri packageUri = Uri.parse("package:" + activity.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**启动应用*/
    private void launchApp(){
        // Unlike openInstaller, this requires the APK file to exist, because the package to launch
        // is read from the archive. A package that is not installed only gives a toast.
        if (EyouthTools.getInstance().getSdCardDir() == null) {
            UIHelper.showToastRes(AppDetailActivity.this, R.string.sd_null);
        }else{
            // 打开文件
            String basePath = isPreset ?Constant.myApplicationPath + "ApplicationPreset" :Constant.myApplicationPath + "ApplicationSquare";
            File destDir = new File(basePath);
            if (!destDir.exists()) {
                if (!destDir.mkdirs()) {
                    UIHelper.showToast(AppDetailActivity.this, "文件不存在");
                    return;
                }
            }
            // 获取APK文件名
            File destApkFile;
            String apkName = "";
            if(appInfo!=null){
                apkName = appInfo.getFtpUrl();
                if (apkName != null && apkName.contains("/")) {
                    apkName = apkName.substring(apkName.lastIndexOf("/") + 1);
                }
                destApkFile = new File(destDir.getAbsolutePath() + "/" + apkName);
                if(!destApkFile.exists()){
                    UIHelper.showToast(AppDetailActivity.this, "文件不存在");
                    return;
                }
                String sPkg = AppUtils.getPackageNameArchive(AppDetailActivity.this,destApkFile.getPath());
                if(sPkg!=null) {
                    if (!AppUtils.isInstalled(AppDetailActivity.this, sPkg)) {
                        UIHelper.showToast(AppDetailActivity.this, "此软件还未安装或者已经卸载掉");
                    } else {
                        try {
                            String isFreeLogin = appInfo.getIsFreeLogin();
                            String sqId = appInfo.getId();
                            String token = appInfo.getToken();
                            // isFreeLogin picks how the app starts. "0" opens it plainly through
                            // checkUpAddressUtil. "1" fetches a fresh token with ssoLaunch first.
                            // Any other value launches it with the login extras and the token
                            // stored from the detail reply.
                            if (StringUtils.isEmpty(sPkg)||"0".equals(isFreeLogin)){
                                checkUpAddressUtil.openApp(this,AppUtils.getLaunchIntentForPackage(this, sPkg) , "system",sqId);
                            }else if("1".equals(isFreeLogin)){
                                ssoLaunch(sPkg,sqId);
                            }else {
                                // 启动app
                                Intent intent = AppUtils
                                        .getLaunchIntentForPackage(this, sPkg);
                                intent.putExtra("FromUserTelNum", LoginUtil.getLN());
                                intent.putExtra("FromUserId", LoginUtil.getMemberID(this));
                                intent.putExtra("token", token);
                                intent.putExtra("src", "v");
                                checkUpAddressUtil.openApp(this, intent, "system",sqId);
                            }
                        }catch (Exception e){}

                    }
                }
            }

        }
    }


    /**
     * Downloads the entry's APK with ContinueFTP into the same path refreshStatus checks, so a
     * finished download moves the state to install. It returns null on failure, including a folder
     * that cannot be made or an ftpPort that is not a number.
     */
    private class DownLoadAsync extends AsyncTask<Object, Integer, DownloadStatus> {

        /**
         * progressHandler is an outer field declared further down. These tasks are only created
         * from startDownload, after the activity is constructed, so the handler is already set.
         */
        ContinueFTP continueFtp = new ContinueFTP(progressHandler);

        @Override
        protected DownloadStatus doInBackground(Object... params) {
            try {

                // 根据URL定位本地文件
                String basePath = isPreset?Constant.myApplicationPath + "ApplicationPreset" :Constant.myApplicationPath + "ApplicationSquare";
                File destDir = new File(basePath);
                if (!destDir.exists()) {
                    if (!destDir.mkdirs()) {
                        return null;
                    }
                }
                // 获取apk文件名
                String apkName = "";
                String url = "";
                if(appInfo!=null){
                    apkName = appInfo.getFtpUrl();
                    if (apkName != null && apkName.contains("/")) {
                        apkName = apkName.substring(apkName.lastIndexOf("/") + 1);
                    }
                    url = appInfo.getFtpUrl();
                }


                File destApkFile = new File(destDir.getAbsolutePath() + "/" + apkName);

                // Connects with the settings from the intent, then downloads the full ftpUrl as
                // the remote path into the local file.
                continueFtp.connect(ftpIp, Integer.parseInt(ftpPort), ftpUser, ftpPwd);
                return continueFtp.download(url, destApkFile.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(DownloadStatus result) {
            // Each status maps to a toast. Local_Bigger_Remote and both success statuses lead on
            // to the installer. The two success statuses first refresh the state and record the
            // APK, but only when ftpUrl contains a slash.
            if (result != null) {
                if (result == DownloadStatus.Remote_File_Noexist) {
                    UIHelper.showToast(AppDetailActivity.this, "远程文件不存在");
                } else if (result == DownloadStatus.Local_Bigger_Remote) {
                    UIHelper.showToast(AppDetailActivity.this, "本地已经存在此文件");
                    openInstaller();
                } else if (result == DownloadStatus.Download_From_Break_Success) {
                    UIHelper.showToast(AppDetailActivity.this, "断点续传下载成功");
                    appInfo = refreshStatus(appInfo);
                    if(appInfo!=null){
                        String apkName = appInfo.getFtpUrl();
                        if (apkName != null && apkName.contains("/")) {
                            apkName = apkName.substring(apkName.lastIndexOf("/") + 1);
                            recordInstalledApp(apkName, appInfo.getId());
                        }

                    }
                    openInstaller();
                } else if (result == DownloadStatus.Download_From_Break_Failed) {
                    UIHelper.showToast(AppDetailActivity.this, "断点续传下载失败");
                } else if (result == DownloadStatus.Download_New_Success) {
                    UIHelper.showToast(AppDetailActivity.this, "下载成功");
                    appInfo = refreshStatus(appInfo);
                    if(appInfo!=null){
                        String apkName = appInfo.getFtpUrl();
                        if (apkName != null && apkName.contains("/")) {
                            apkName = apkName.substring(apkName.lastIndexOf("/") + 1);
                            recordInstalledApp(apkName, appInfo.getId());
                        }

                    }
                    openInstaller();
                } else if (result == DownloadStatus.Download_New_Failed) {
                    UIHelper.showToast(AppDetailActivity.this, "下载失败");
                }

            }

            // Runs for every result, null included, so the buttons leave the progress layout once
            // the task ends.
            updateButtons(appInfo.getDownOrWatch());
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            try {
                continueFtp.abort();
            } catch (IOException e) {}
            progressBar.setProgress(0);
            this.cancel(true);
        }
    }

    /**
     * Receives MessageObj progress from ContinueFTP on the main thread and turns downloadedSize
     * over totalSize into the bar's percentage.
     */
    private Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {

            ContinueFTP.MessageObj mobj = (ContinueFTP.MessageObj) msg.obj;
            int progress = (int) (((mobj.downloadedSize / mobj.totalSize) * 100.0));
            progressBar.setProgress(progress);

        };
    };


    /** 判断包是否存在，计算包的状态 */
    private ApplicationSquareInfo refreshStatus(ApplicationSquareInfo appInfo) {

        // Derives downOrWatch from the local APK and the installed packages. No SD directory, a
        // folder that cannot be made, a missing file or any exception give download. An unreadable
        // archive or a package that is not installed give install. An installed package gives
        // watch and records the entry.
        if(EyouthTools.getInstance().getSdCardDir() == null){
            appInfo.setDownOrWatch(getResources().getString(R.string.downLoad));
        } else {
            // 确保目标文件夹存在
            String basePath = isPreset?Constant.myApplicationPath + "ApplicationPreset" :Constant.myApplicationPath + "ApplicationSquare";
            File destDir = new File(basePath);
            if (!destDir.exists()) {
                if (!destDir.mkdirs()) {
                    appInfo.setDownOrWatch(getResources()
                            .getString(R.string.downLoad));
                    return appInfo;
                }
            }
            // 获取apk文件名
            String apkName = appInfo.getFtpUrl();
            if (apkName != null && apkName.contains("/")) {
                apkName = apkName.substring(apkName.lastIndexOf("/") + 1);
            }
            File destApkFile = new File(destDir.getAbsolutePath() + "/" + apkName);

            if (!destApkFile.exists()) {
                appInfo.setDownOrWatch(getResources().getString(R.string.downLoad));
                return appInfo;
            }

            String pkgName = AppUtils.getPackageNameArchive(this,
                    destApkFile.getPath());
            try {
                // A file whose package name cannot be read still counts as install, so the
                // installer is offered instead of a new download.
                if (pkgName == null) {

                    appInfo.setDownOrWatch(getResources().getString(R.string.install));

                } else if (AppUtils.isInstalled(this, pkgName)) {
                    appInfo.setDownOrWatch(getResources().getString(R.string.watch));
                    String sLocalApp = aCache.getAsString(Constant.APPLICATION);
                    StringBuffer strbuf;
                    if (sLocalApp != null && !"".equals(sLocalApp)) {
                        strbuf = new StringBuffer(sLocalApp);
                        strbuf.append(";");
                    } else {
                        strbuf = new StringBuffer("");
                        sLocalApp = "";
                    }
                    // Uses the same entry format as recordInstalledApp, but with the entry name in
                    // place of the APK file name.
                    if(!sLocalApp.contains(pkgName)){
                        strbuf = strbuf
                                .append(new StringBuffer(pkgName).append(",1")
                                        .append(",").append("," + appInfo.getName())
                                        .append("," + appInfo.getId())
                                        .toString());
                        aCache.put(Constant.APPLICATION, strbuf.toString());
                    }
                } else {
                    appInfo.setDownOrWatch(getResources().getString(R.string.install));
                }
            } catch (Exception e) {
                appInfo.setDownOrWatch(getResources().getString(R.string.downLoad));
            }

        }
        return appInfo;
    }

    void cancelDownload() {
        // Clears the application-wide isGoon flag before aborting the task. With no task started,
        // only the flag changes.
        VWeChatApplication.getInstance().isGoon = false;
        if (downLoadAsync != null) {
            downLoadAsync.onCancelled();
        }

    }

    /**
     * Shown by ssoLaunch while it waits for a token, and dismissed in its onPostExecute.
     */
    LoadingDialog dialog;                                           // 加载dialog
    /** SSO联合登录：获取token后启动应用 */
    public void ssoLaunch(final String pkg, final String sqId) {
        // Requests a token from the SSO service whose base URL is cached under SSOURL, sending
        // squareId and the member id as telNum. With no cached URL, the request target is an empty
        // string.
        dialog = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
        dialog.show();

        AsyncTask<Void, Integer, String> task = new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                HashMap<String, String> reqParams = new HashMap<>();
                String url = ACache.get(AppDetailActivity.this).getAsString("SSOURL");
                reqParams.put("squareId", sqId);
                reqParams.put("telNum", LoginUtil.getMemberID());

                String json = URLClientUtil.request(reqParams,
                        url == null ? "" : url + "/SSO/SSO/getToken");
                return json;
            }

            @Override
            protected void onPostExecute(String result) {

                // Dismisses only while the activity is still alive; a failed dismiss is logged and
                // ignored.
                if (!isFinishing()) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // An empty or null reply means a connection problem. Result "200" launches the
                    // package with the returned token and the login extras. Other codes and JSON
                    // errors give toasts.
                    if ("".equals(result) || result == null) {
                        UIHelper.showToast(AppDetailActivity.this, "连接异常，请检查网络！");
                    } else {
                        JSONObject respObj = new JSONObject(result);
                        if (respObj.getString("result").equals("200")) {
                            Intent intent = AppUtils.getLaunchIntentForPackage(
                                    AppDetailActivity.this, pkg);
                            intent.putExtra("FromUserTelNum", LoginUtil.getLN());
                            intent.putExtra("FromUserId", LoginUtil
                                    .getMemberID(AppDetailActivity.this));
                            intent.putExtra("token", respObj.getString("token"));
                            intent.putExtra("src", "v");
                            checkUpAddressUtil.openApp(AppDetailActivity.this, intent, "system",sqId);

                        } else {
                            UIHelper.showToast(AppDetailActivity.this, "数据异常，请重试！");
                        }
                    }

                } catch (Exception e) {
                    UIHelper.showToast(AppDetailActivity.this, "连接异常，请重试！");
                }

            }

        };

        task.execute();

    }

}
