/*
 * Shows a grid of apps in three groups: apps listed by the server, installed apps recorded in the
 * cache, and a trailing "add" tile. onCreate prunes and loads the cached apps, registers a package
 * add/remove receiver and starts GetApplicationTask. That task's onPostExecute fills serverApps
 * and creates ApkListAdapter, whose constructor assembles displayItems. Tile taps and long presses
 * set selectedIndex, and the receiver later uses it to update that tile when an install or
 * uninstall finishes. Launching an installed app chooses a plain or token-bearing launch from the
 * html5Param entries that the same task fills.
 */
package com.bramero.vwechat.ui.setting;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.service.checkUpAddressUtil;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.applicationSequare.EyouthTools;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.util.Base64;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.utils.AppUtils;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeApplicationAddActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout leftButton;
    private TextView titleText;
    GridView gridView;
    /**
     * Position in displayItems of the last tapped or long-pressed tile. Install and uninstall
     * broadcasts do not say which tile started them, so packageReceiver assumes they belong to
     * this one.
     */
    private int selectedIndex;
    private IntentFilter packageFilter;
    private ACache cache; // ACache工具
    private final int pageIndex = 1; // 页面索引
    private final int maxPageSize = 100000; // 页面每页显示的最大数量
    /**
     * Order is always serverApps, then customApps, then the "add" tile. So an index below
     * serverApps.size() points at a server app, which packageReceiver relies on.
     */
    private final List displayItems = new ArrayList(); // 用于填充到界面上的应用列表
    private final List customApps = new ArrayList(); // 自定义应用列表
    private final List serverApps = new ArrayList(); // 服务端应用列表
    /**
     * Downloaded installers are looked up here as "<app name>.apk" through apkFileFor.
     */
    private File apkDir;
    /**
     * Display height in pixels; initViews uses it to choose 3 or 4 grid columns.
     */
    int screenHeight = 0;
    private DecimalFormat decimalFormat;
    /**
     * Filled from the server response in GetApplicationTask; username and password stay "" when
     * their Base64 decoding fails.
     */
    String serverIp = "", serverPort = "", username = "", password = "";
    /**
     * Created anew for each launchWithToken call and dismissed when its request returns.
     */
    LoadingDialog loadingDialog;

    /**
     * Apk列表项适配器
     */
    ApkListAdapter adapter;
    LinearLayout rightButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_application_layout);
        // Only its height is read, a few lines below.
        Display display = getWindowManager().getDefaultDisplay();
        // 设定应用软件目录
        apkDir = new File(Constant.myApplicationPath + "ApplicationPreset");
        // 检查应用目录是否存在
        if (!apkDir.exists()) {
            apkDir.mkdirs();
        }
        // Must be set before loadCustomApps, which reads the app records from this cache.
        cache = ACache.get(this);

        // The default display's height in pixels.
        screenHeight = display.getHeight();
        // 设定精度
        decimalFormat = new DecimalFormat("###.##");
        // 加载自定义配置文件中的应用列表
        loadCustomApps();
        //注册应用删除安装广播
        packageFilter = new IntentFilter();
        // Install and uninstall broadcasts carry a "package:<name>" data URI. Without the
        // "package" scheme below, this filter would match none of them.
        packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
        packageFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        packageFilter.addDataScheme("package");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later, the overload taking a flags argument is used for
            // registration.
            registerReceiver(packageReceiver, packageFilter, 4);
        } else {
            registerReceiver(packageReceiver, packageFilter);
        }
        // 获取应用程序列表
        showLoadingDialog();
        // onPostExecute runs on the main thread only after onCreate returns, so gridView is
        // already found by initViews when the adapter is attached.
        new GetApplicationTask().execute();
        // 加载UI
        initViews();
        // 标题处理
        initTitle();
        // 监听
        initListeners();

    }

    @Override
    protected void onDestroy() {
        // 注销广播
        unregisterReceiver(packageReceiver);
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // 将自定义应用加载到界面上来
        displayItems.clear();
        loadCustomApps();
        displayItems.addAll(serverApps);
        displayItems.addAll(customApps);
        Map m = new HashMap();
        m.put("app_name", "add");
        m.put("app_icon", R.drawable.application_add);
        m.put("is_installed", 2);
        m.put("flag", 2);
        displayItems.add(m);
        // adapter is null until GetApplicationTask has finished.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载应用列表
     */
    private void loadCustomApps() {
        // The cached value holds records separated by ";" with fields separated by ",". Field 0 is
        // a package name, field 1 "1" marks a shown record, field 2 is empty, field
        // 3 is a file name under ApplicationSquare, and the last field becomes app_id.
        customApps.clear();
        // Records whose package is neither installed nor backed by a stored file are dropped
        // before parsing, so the loop below sees only surviving records.
        removeMissingApps();
        // Read after the pruning so it reflects what removeMissingApps wrote back.
        String fileValue = cache.getAsString(Constant.APPLICATION);
        if (fileValue == null || "".equals(fileValue)) {
            return;
        }
        String[] appValues = fileValue.split(";");
        String uninstallValue = "";
        // A second cache key holds a string of package names to hide. A record is skipped when its
        // package name appears anywhere in that string as a substring.
        if (cache.getAsString(Constant.APPLICATION + "1") == null) {
            uninstallValue = "";
        } else {
            uninstallValue = cache.getAsString(Constant.APPLICATION + "1");
        }
        for (int i = 0; i < appValues.length; i++) {
            try {
                String aValue = appValues[i];
                String[] values = aValue.split(",");
                // 字段不足的记录从缓存中移除
                if (values.length <= 4) {
                    fileValue = fileValue.replaceAll(aValue, "");
                    fileValue = fileValue.replaceAll(";;", ";");
                    cache.put(Constant.APPLICATION, fileValue);
                } else {
                    Map map = new HashMap();
                    // Only records marked "1" and not hidden are shown, and then only if
                    // getAppInfo finds the package installed.
                    if ("1".equals(values[1]) && !uninstallValue.contains(values[0])) {
                        Map appInfo = getAppInfo(values[0]);// 应用列表
                        if (!appInfo.isEmpty()) {
                            map.put("app_id", values[values.length - 1]);
                            map.put("flag", 1);// 1为系统或者自定义应用列表
                            map.put("is_installed", 2);// 2：已安装
                            map.put("app_icon", appInfo.get("app_icon"));// 应用图标
                            map.put("package_info", values[0]);
                            map.put("app_name", appInfo.get("app_name").toString());
                            customApps.add(map);
                        }
                    }
                }
            } catch (Exception e) {
                continue;
            }
        }
    }

    private void initListeners() {
        leftButton.setOnClickListener(this);
    }

    /**
     * 获取已安装应用的信息，key:<br/>
     * app_name;version_info;package_info;app_icon;is_delete
     *
     * @param packageInfo 包名
     * @return 未安装时返回空的Map
     */
    private Map getAppInfo(String packageInfo) {
        Map map = new HashMap();
        // An empty map means "not installed"; callers use isEmpty() as that test.
        if (AppUtils.isInstalled(this, packageInfo)) {
            map.put("app_name", AppUtils.getAppName(this, packageInfo));
            map.put("version_info", AppUtils.getVersionCode(this, packageInfo));
            map.put("package_info", packageInfo);
            map.put("app_icon", AppUtils.getAppIcon(this, packageInfo));
            map.put("is_delete", false);
        }
        return map;
    }

    private void initTitle() {
        titleText.setText(R.string.me_application);
    }

    /**
     * 初始化视图
     */
    @SuppressWarnings("deprecation")
    private void initViews() {
        leftButton = (LinearLayout) this.findViewById(R.id.a_topbar_left_btn);
        rightButton = (LinearLayout) this.findViewById(R.id.a_topbar_right_btn);
        rightButton.setVisibility(View.INVISIBLE);// 右边按钮暂不可用
        titleText = (TextView) this.findViewById(R.id.a_topbar_title_text);
        gridView = (GridView) findViewById(R.id.gridview);
        // Example: a 1920-pixel-high display gets 4 columns, a 1280-pixel one gets 3.
        if (screenHeight > 1900) {
            gridView.setNumColumns(4);
        } else {
            gridView.setNumColumns(3);
        }
        // A transparent selector removes the default highlight behind tapped tiles.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setGravity(Gravity.CENTER);
    }

    /**
     * 根据应用ID到默认包中查找相应的包名
     *
     * @param appId 应用ID
     * @return 包名，找不到时为null
     */
    public String findPackageByAppId(String appId) {
        // Scans the same ";"/","-separated records that loadCustomApps parses and returns field 0
        // of the matching record.
        String fGroupValue = cache.getAsString(Constant.APPLICATION);
        if (fGroupValue == null || "".equals(fGroupValue)) {
            return null;
        }
        // An empty stored string splits to one empty record, whose last field "" matches only an
        // empty appId.
        String[] fGroupValues = fGroupValue.split(";");
        String fileName = null;
        for (int i = 0; i < fGroupValues.length; i++) {
            String value = fGroupValues[i];
            String[] values = value.split(",");
            // The app id is a record's last field. When several records match, the last one wins.
            if (appId.equals(values[values.length - 1])) {
                fileName = values[0];
            }
        }
        return fileName;
    }

    /**
     * 应用安装、卸载广播
     */
    BroadcastReceiver packageReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // Indexes serverApps directly, so it only acts when the last tapped or long-pressed
            // tile is a server app and the list is shown.
            if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())
                    && adapter != null && selectedIndex < serverApps.size()) {// 监听安装的包名
                Map m = (Map) serverApps.get(selectedIndex);
                m.put("is_installed", 2);
                // getDataString() is "package:<name>", so element 1 of the split is the package
                // name.
                String packageName = intent.getDataString().split(":")[1];
                m.put("package_info", packageName);
                Map appInfo = getAppInfo(packageName);

                // After an install, offers to delete the downloaded installer whose file name
                // matches the installed app's name.
                showDeleteDialog(appInfo.get("app_name").toString(), selectedIndex);
                adapter.notifyDataSetChanged();
            }

            if ("android.intent.action.PACKAGE_REMOVED".equals(intent.getAction())) {// 监听卸载的包名
                // The server maps in displayItems are the same objects as in serverApps, because
                // addAll copies references. So this update also changes serverApps. A downloaded
                // tile whose file is still in apkDir shows 1, otherwise 0.
                if (selectedIndex <= serverApps.size() - 1) {
                    String apkName = ((Map) displayItems.get(selectedIndex)).get("app_name").toString();
                    File file = apkFileFor(apkName);
                    if (file != null && file.exists()) {
                        ((Map) displayItems.get(selectedIndex)).put("is_installed", 1);//卸载后只是显示为未安装，而不是去掉
                    } else {
                        ((Map) displayItems.get(selectedIndex)).put("is_installed", 0);
                    }
                } else {
                    // The removed package's record is dropped, the local apps reloaded and the
                    // list rebuilt with the "add" tile last.
                    if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                        removeApp(intent.getDataString().split(":")[1]);
                    }
                    loadCustomApps();
                    displayItems.clear();
                    displayItems.addAll(serverApps);
                    displayItems.addAll(customApps);
                    Map m = new HashMap();
                    m.put("app_name", "add");
                    m.put("app_icon", R.drawable.application_add);
                    m.put("is_installed", 2);
                    m.put("flag", 2);
                    displayItems.add(m);
                }

                // Runs for both branches so the grid redraws the changed or rebuilt list.
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Asks before deleting the installer file named after apkName. Confirming goes through
     * apkFileFor, which yields null for names that resolve outside apkDir, so only files inside it
     * are deleted.
     */
    public void showDeleteDialog(String apkName, int selectedIndex) {

        AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
        final String app_name = apkName;

        builder.setTitle(getString(R.string.friendly_reminder));
        builder.setMessage(getString(R.string.delete_file_prompt, apkName))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        File file = apkFileFor(app_name);
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                        Toast.makeText(MeApplicationAddActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    /**
     * Rebuilds the stored string, keeping every record whose field 0 differs from packageName,
     * joined by ";". Example: removing "a" from "a,1;b,1;a,0" stores "b,1", so every duplicate
     * goes.
     */
    public void removeApp(String packageName) {// 从自定义文件中删除应用
        String fileValue = cache.getAsString(Constant.APPLICATION);
        if (fileValue == null || "".equals(fileValue)) {
            return;
        }
        String[] appValues = fileValue.split(";");
        String newValue = "";
        for (int i = 0; i < appValues.length; i++) {
            String aValue = appValues[i];
            String[] values = aValue.split(",");
            if (!packageName.equals(values[0])) {
                if ("".equals(newValue))
                    newValue += appValues[i];
                else
                    newValue += ";" + appValues[i];
            }
        }
        // Written back even when nothing matched. If every record matched, "" is stored, and
        // loadCustomApps then returns early.
        cache.put(Constant.APPLICATION, newValue);

    }

    /**
     * 移除缺失包
     */
    public void removeMissingApps() {
        String fileValue = cache.getAsString(Constant.APPLICATION);
        if (fileValue == null || "".equals(fileValue)) {
            return;
        }
        String[] appValues = fileValue.split(";");
        for (int i = 0; i < appValues.length; i++) {
            String[] values = appValues[i].split(",");
            // getAppInfo runs before the length check, so both branches below share the installed
            // test.
            Map map = getAppInfo(values[0]);
            // A record with at least four fields survives, even if not installed, while the file
            // named in field 3 exists under ApplicationSquare. A shorter record survives only
            // while its package is installed.
            if (values.length > 3) {
                if (map.isEmpty()) {// 是空的话，那就是要么是系统默认的，要么是缺失包
                    if (!hasApkFile(values[3])) {
                        removeApp(values[0]);
                    }
                }
            } else {
                if (map.isEmpty()) {
                    removeApp(values[0]);
                }
            }
        }
    }

    private File apkFileFor(String apkName) {
        // Example: "Mail" resolves to apkDir/Mail.apk and is returned. A name such as "../x"
        // resolves outside apkDir, so the prefix test fails and null comes back. A failed
        // canonical-path lookup also gives null.
        File file = new File(apkDir.getAbsoluteFile(), apkName + ".apk");
        try {
            String base = apkDir.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(base)) {
                return file;
            }
        } catch (IOException e) {
        }
        return null;
    }

    private Boolean hasApkFile(String filePath) {
        // Without an SD card path, no file counts as present, so removeMissingApps drops
        // uninstalled records that have a stored file name.
        if (EyouthTools.getInstance().getSdCardPath() != null) {
            String path = Constant.myApplicationPath + "/ApplicationSquare";
            File nextFolder = new File(path);
            File dstFile = new File(nextFolder.getAbsolutePath() + "/" + filePath);
            return dstFile.exists();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Only the left top-bar button is given this listener, in initListeners.
        switch (v.getId()) {
            case R.id.a_topbar_left_btn:
                MeApplicationAddActivity.this.finish();
                break;
        }
    }

    /**
     * 应用列表异步获取类
     */
    class GetApplicationTask extends AsyncTask<Void, Integer, String> {
        @Override
        protected String doInBackground(Void... params) {
            // Asks for a single page large enough to hold every app, filtered by isTop and the
            // company id stored under "ENTERPRISE_INFO".
            Map<String, String> m = new HashMap();
            m.put("pageIndex", String.valueOf(1));
            m.put("pageSize", String.valueOf(100000));
            m.put("isTop", "1");
            m.put("corpId", cache.getAsString("ENTERPRISE_INFO"));
            String res = URLClientUtil.request(m, URLConnect.getUrl(MeApplicationAddActivity.this
                    .getApplicationContext()) + "appSquare.do?act=getApplicationList");
            return res;
        }

        @Override
        protected void onPostExecute(String res) {
            super.onPostExecute(res);
            dismissLoadingDialog();
            // The "offline" reply is checked before the detect call and the null test below.
            if (res != null && res.equals("offline")) {
                showOffLineTis(MeApplicationAddActivity.this);
                return;
            }

            // When detect returns false the method stops here, so no adapter is created.
            if (!detect(MeApplicationAddActivity.this)) {
                return;
            }
            if (null == res) {
                Toast.makeText(MeApplicationAddActivity.this, "请求数据失败", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject rootData = new JSONObject(res);
                serverIp = rootData.getString("ip");
                serverPort = rootData.getString("port");
                // A malformed Base64 value leaves both credentials at their earlier values and
                // lets parsing go on.
                try {
                    username = new String(Base64.decode(rootData.getString("username")));
                    password = new String(Base64.decode(rootData.getString("password")));
                } catch (IllegalArgumentException e) {
                }
                // is_installed per app: 2 if the downloaded file's package is installed or a
                // cached record carries this app id; 1 if the file exists but its package is not
                // installed; 0 if there is neither file nor record.
                JSONArray appList = rootData.getJSONArray("appList");
                for (int i = 0; i < appList.length(); i++) {
                    JSONObject ai = appList.getJSONObject(i);
                    Map map = new HashMap();
                    map.put("app_id", ai.getString("id"));// 应用id
                    map.put("app_name", ai.getString("name"));// 应用名称
                    map.put("app_icon", ai.getString("logo"));// 应用图标
                    map.put("ftpUrl", ai.getString("ftpUrl"));
                    map.put("isFreeLogin", ai.getString("isFreeLogin"));// 应用是否免登
                    map.put("token", ai.getString("token"));// 免登令牌
                    map.put("flag", 0);// 0代表的是非系统列表
                    String apkName = ai.getString("name");
                    File apkFile = apkFileFor(apkName);
                    if (apkFile != null && apkFile.exists()) {
                        // The package name is read from the installer file itself, not from the
                        // server data.
                        String packageName = AppUtils.getPackageNameArchive(MeApplicationAddActivity.this, apkFile.getPath());
                        Map appInfo = getAppInfo(packageName);
                        if (appInfo.isEmpty()) {
                            map.put("is_installed", 1);// 1是未安装
                        } else {
                            map.put("is_installed", 2);// 2：已安装
                            map.put("package_info", appInfo.get("package_info"));// 应用安装包package
                        }
                    } else {
                        // With no downloaded file, a cached record with this app id counts as
                        // installed without asking the package manager.
                        String packageName = findPackageByAppId(ai.getString("id"));
                        if (packageName != null) {
                            map.put("is_installed", 2);// 2：已安装
                            map.put("package_info", packageName);// 应用安装包package
                        } else {
                            map.put("is_installed", 0);// 0：未安装
                        }
                    }
                    serverApps.add(map);
                }

                // Every app id here maps to {isFreeLogin, token} in the shared html5Param map,
                // which launchApp reads to choose how to start the app.
                JSONArray allArr = rootData.getJSONArray("allApk");
                for (int i = 0; i < allArr.length(); i++) {
                    JSONObject objParam = allArr.optJSONObject(i);
                    String appId = objParam.getString("id");
                    String isFreeLogin = objParam.getString("isFreeLogin");
                    String token = objParam.getString("token");
                    String[] params = {isFreeLogin, token};
                    VWeChatApplication.getInstance().html5Param.put(appId, params);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Creating the adapter rebuilds displayItems from the current serverApps and
            // customApps.
            adapter = new ApkListAdapter(MeApplicationAddActivity.this);
            gridView.setAdapter(adapter);
        }
    }

    /**
     * Apk列表项适配器
     */
    class ApkListAdapter extends BaseAdapter {
        /**
         * 填充器
         */
        private LayoutInflater inflater = null;
        Context context;

        /**
         * Builds displayItems as a side effect, so a new adapter always starts from the current
         * server and custom lists plus the "add" tile.
         */
        public ApkListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            displayItems.clear();
            displayItems.addAll(serverApps);
            displayItems.addAll(customApps);
            Map m = new HashMap();
            m.put("app_name", "add");
            m.put("app_icon", R.drawable.application_add);
            m.put("is_installed", 2);
            m.put("flag", 2);
            displayItems.add(m);
        }

        @Override
        public int getCount() {
            return displayItems.size();
        }

        /**
         * Returns no item; the tile listeners read displayItems directly by the position stored in
         * the icon's tag.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ChatHolder holder;
            // Recycled views keep their holder in the tag, so findViewById runs once per created
            // view.
            if (convertView == null) {
                holder = new ChatHolder();
                convertView = inflater.inflate(R.layout.me_application_gridviw_item, null);
                holder.iconView = (ImageView) convertView.findViewById(R.id.iv_function_choice);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_function_choice);
                holder.tagText = (TextView) convertView.findViewById(R.id.tv_take_up);
                holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_function_delete);
                convertView.setTag(holder);
            } else {
                holder = (ChatHolder) convertView.getTag();
            }
            // Stored here because a recycled view is reused at other positions; the listeners read
            // the tag at click time.
            holder.iconView.setTag(position);
            Map map = (Map) displayItems.get(position);
            //动态设置某个元素的宽或高
            int height = BitmapFactory.decodeResource(getResources(), R.drawable.app_panel_shade_pressed1).getHeight();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(height, //设置宽度
                    height //设置高度
            );
            holder.iconView.setLayoutParams(lp);
            holder.deleteIcon.setVisibility(View.GONE);
            // flag 0 is a server app: default background, with its logo loaded by Glide when a
            // logo name is present. flag 1 is a local app drawn with its installed icon. 3 and 4
            // get fixed icons. Anything else, including 2, is the "add" tile, whose name is
            // hidden.
            if ("0".equals(map.get("flag").toString())) {//非系统非自定义应用用这个，flag为0
                holder.tagText.setVisibility(View.GONE);
                holder.nameText.setText(String.valueOf(map.get("app_name")));
                holder.iconView.setBackgroundResource(R.drawable.application_default_icon);
                String imageName = map.get("app_icon").toString();
                if (StringUtils.isNotEmpty(imageName)) {
                    String url = URLConnect.createNewFileUrl(imageName);
                    Glide.with(getApplicationContext()).load(url).into(holder.iconView);
                }
            } else if ("1".equals(map.get("flag").toString())) {//系统和自定义应用用这个，flag为1
                holder.tagText.setVisibility(View.GONE);
                holder.nameText.setText(String.valueOf(map.get("app_name")));
                holder.iconView.setBackgroundDrawable((Drawable) map.get("app_icon"));
            } else if ("3".equals(map.get("flag").toString())) {
                holder.tagText.setVisibility(View.GONE);
                holder.nameText.setText(String.valueOf(map.get("app_name")));
                holder.iconView.setBackgroundResource(R.drawable.application_grouplogin_icon);
            } else if ("4".equals(map.get("flag").toString())) {
                holder.tagText.setVisibility(View.GONE);
                holder.nameText.setText(String.valueOf(map.get("app_name")));
                holder.iconView.setBackgroundResource(R.drawable.qly);
            } else {//带加号图片，应用中心，flag为2
                holder.tagText.setVisibility(View.VISIBLE);
                holder.nameText.setVisibility(View.GONE);
                holder.iconView.setBackgroundResource(R.drawable.application_add);// 图标
            }

            holder.iconView.setOnClickListener(new View.OnClickListener() {// 点击效果
                @Override
                public void onClick(View v) {
                    int position = (Integer) v.getTag();
                    selectedIndex = (Integer) v.getTag();
                    HashMap map = (HashMap) displayItems.get(position);
                    // An item whose category is "1" opens its ftpUrl as a URI instead of the
                    // action for its flag.
                    if ("1".equals(map.get("category"))) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(map.get("ftpUrl").toString())));
                        return;
                    }

                    if ("0".equals(map.get("flag").toString())) {
                        UIHelper.showToast(MeApplicationAddActivity.this, "应用详情功能暂不可用");
                    } else if ("1".equals(map.get("flag").toString())) {
                        // Installed local apps are started through launchApp with their package
                        // and app id.
                        launchApp(((Map) displayItems.get(selectedIndex)).get("package_info").toString(), ((Map) displayItems.get(selectedIndex)).get("app_id").toString());
                    } else if ("3".equals(map.get("flag").toString())) {
                        // flags 3 and 4 open fixed web pages through the system's view handler.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://portal.example/group/lightapp/lightAppLogin.html")));
                    } else if ("4".equals(map.get("flag").toString())) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://203.0.113.10:10002/LiveVideoServer/html/select.html")));
                    } else {
                        UIHelper.showToast(MeApplicationAddActivity.this, "应用市场功能暂不可用");
                    }
                }
            });

            holder.iconView.setOnLongClickListener(new View.OnLongClickListener() {// 长按卸载
                @Override
                public boolean onLongClick(View v) {
                    Integer position = (Integer) v.getTag();
                    selectedIndex = (Integer) v.getTag();
                    HashMap map = (HashMap) displayItems.get(position);

                    // Installed tiles get an uninstall prompt. The "add" tile also has
                    // is_installed 2, so it is excluded by name, and flag 3 tiles are excluded.
                    if (!"add".equals(map.get("app_name")) && !"3".equals(map.get("flag").toString())) {
                        if ("2".equals(map.get("is_installed").toString())) {
                            // The outcome comes back through packageReceiver's PACKAGE_REMOVED
                            // branch, which uses the selectedIndex just set.
                            uninstallApp(map.get("package_info").toString());
                            return true;
                        }
                    }

                    // Otherwise returning false leaves the press unconsumed, so the tap action
                    // also runs when the finger lifts.
                    return false;
                }
            });
            return convertView;
        }

        /**
         * 应用列表项
         */
        private class ChatHolder {
            private ImageView iconView; // 图标Icon
            private TextView nameText; // 名称
            private TextView tagText; // 标签
            private ImageView deleteIcon;

        }

    }

    /**
     * Fetches a login token for appId from the single sign-on address stored under "SSOURL", then
     * launches packagePath with the caller's phone number, member id and that token as extras.
     */
    public void launchWithToken(final String packagePath, final String appId) {
        loadingDialog = new LoadingDialog(MeApplicationAddActivity.this, R.style.dialogNeed, "请稍候...");
        loadingDialog.show();

        new AsyncTask<Void, Integer, String>() {
            @Override
            protected String doInBackground(Void... params) {
                Map<String, String> m = new HashMap();
                String ssoUrl = ACache.get(MeApplicationAddActivity.this).getAsString("SSOURL");
                m.put("squareId", appId);// 应用id
                m.put("telNum", LoginUtil.getLN());
                // Without a stored sign-on address the request goes to "", which normally yields
                // the empty or null reply handled below.
                String getUrl = ssoUrl == null ? "" : ssoUrl + "/SSO/SSO/getToken";
                String res = URLClientUtil.request(m, getUrl);
                return res;
            }

            @Override
            protected void onPostExecute(String res) {
                loadingDialog.dismiss();
                try {
                    if ("".equals(res) || res == null) {
                        UIHelper.showToast(MeApplicationAddActivity.this, "连接异常，请检查网络！");
                        return;
                    }
                    JSONObject jot = new JSONObject(res);
                    // Only a result of "200" launches. Any other result shows a retry message, and
                    // any exception, including a missing launch intent, falls to the catch.
                    if (jot.getString("result").equals("200")) {
                        Intent intent = AppUtils.getLaunchIntentForPackage(MeApplicationAddActivity.this, packagePath);
                        intent.putExtra("FromUserTelNum", LoginUtil.getLN());
                        intent.putExtra("FromUserId", LoginUtil.getMemberID(MeApplicationAddActivity.this));
                        intent.putExtra("token", jot.getString("token"));
                        intent.putExtra("src", "v");
                        checkUpAddressUtil.openApp(MeApplicationAddActivity.this, intent, "system", appId);
                    } else {
                        UIHelper.showToast(MeApplicationAddActivity.this, "数据异常，请重试！");
                    }

                } catch (Exception e) {
                    UIHelper.showToast(MeApplicationAddActivity.this, "连接异常，请重试！");
                }

            }
        }.execute();
    }

    /**
     * Needs an SD card and the ApplicationSquare directory, created on demand. The first
     * html5Param value decides the path: "0" is a plain launch, "1" fetches a fresh token through
     * launchWithToken, and any other value adds the stored token from the server list.
     */
    private void launchApp(final String appPackage, final String appId) {
        // 检查SD卡是否有效
        if (EyouthTools.getInstance().getSdCardPath() == null) {
            UIHelper.showToastResource(this, R.string.sd_null);
        } else {
            String path = Constant.myApplicationPath + "ApplicationSquare";
            File nextFolder = new File(path);
            // 目录不存在，新建目录
            if (!nextFolder.exists()) {
                if (!nextFolder.mkdirs()) {
                    UIHelper.showToast(this, "文件不存在");
                    return;
                }
            }
            // Entries come from the "allApk" array parsed in GetApplicationTask. An app with no
            // entry falls to the plain launch at the end.
            String[] params = VWeChatApplication.getInstance().html5Param.get(appId);
            if (params != null && params.length > 0) {
                if ("0".equals(params[0])) {
                    checkUpAddressUtil.openApp(this, AppUtils.getLaunchIntentForPackage(MeApplicationAddActivity.this, appPackage), "system", appId);
                } else if ("1".equals(params[0])) {
                    launchWithToken(appPackage, appId);
                } else {
                    Intent intent = AppUtils.getLaunchIntentForPackage(MeApplicationAddActivity.this, appPackage);
                    // The extras are added only when a token element exists; otherwise the intent
                    // launches without them.
                    if (params.length > 1) {
                        intent.putExtra("FromUserTelNum", LoginUtil.getLN());
                        intent.putExtra("FromUserId", LoginUtil.getMemberID(MeApplicationAddActivity.this));
                        intent.putExtra("token", params[1]);
                        intent.putExtra("src", "v");
                    }
                    checkUpAddressUtil.openApp(MeApplicationAddActivity.this, intent, "system", appId);
                }
            } else {
                checkUpAddressUtil.openApp(MeApplicationAddActivity.this, AppUtils.getLaunchIntentForPackage(MeApplicationAddActivity.this, appPackage), "system", appId);
            }

        }

    }

    /**
     * Asks the system to uninstall the package. The result arrives as a PACKAGE_REMOVED broadcast,
     * not as a return value.
     */
    public void uninstallApp(String packageName) {
        Uri packageURI = Uri.parse("package:" + packageName);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        startActivity(uninstallIntent);
    }

    /**
     * Shows the "download unavailable" message.
     */
    final void showDownloadUnavailable(int position) {
        UIHelper.showToast(this, getString(R.string.download_function_unavailable));
    }

    /**
     * Dialog-button handler for a download request. With no network it does nothing; on Wi-Fi it
     * shows the unavailable message at once; on mobile data it first asks for confirmation, naming
     * the network. activity must be assigned before a button is pressed, since onClick uses it.
     */
    static class DownloadNetworkCheckListener implements DialogInterface.OnClickListener {
        int position;
        MeApplicationAddActivity activity;


        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (!NetworkUtils.isConnected(activity)) {
                return;
            }
            if (NetworkUtils.isWifi(activity)) {
                activity.showDownloadUnavailable(position);
                return;
            } else {
                // The mobile network name fills the placeholder in the confirmation prompt.
                String cmccType = NetworkUtils.getMobileNetworkName(activity);
                AlertDialog.Builder builder = new MyAlertDialog.Builder(activity);
                builder.setTitle(activity.getString(R.string.friendly_reminder));
                builder.setMessage(activity.getString(R.string.current_network_download_prompt, cmccType)).setCancelable(false)
                        .setPositiveButton(activity.getString(R.string.confirm), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.showDownloadUnavailable(position);
                            }
                        })
                        .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
            }
        }
    }
}
