/*
 * Keeps the process-wide state that screens and services share, reached through the static getters
 * once onCreate has stored the instance. onCreate runs the VoIP parent's setup, builds the Volley
 * queue, registers the lifecycle manager and starts the phone-state, notification, DBFlow,
 * card-holder and web-library setup. The encrypted database is opened lazily by getSqliteInstance
 * and dropped by setSqliteInstance, both under the application's lock. Language choices go to
 * their own preferences file and are pushed as a Locale into a context's and the application's
 * resources.
 */
package com.bramero.vwechat;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.LayoutInflater;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bramero.voipapp.VoipApplication;
import com.bramero.vwechat.entity.ReplyInfo;
import com.bramero.vwechat.entity.WorkCircleInfo;
import com.bramero.vwechat.model.CorpModel;
import com.bramero.vwechat.netty.VWTProtocol;
import com.bramero.vwechat.netty.model.CustomPacket;
import com.bramero.vwechat.phonestate.PhoneStateInitializer;
import com.bramero.vwechat.sqlcipher.SqlcipherUtil;
import com.bramero.vwechat.ui.address.weixin.db.DatabaseWeixin;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.ui.im.serverno.model.AppInfo;
import com.bramero.vwechat.ui.im.workCircle.model.WorkModel;
import com.bramero.vwechat.ui.setting.IMDao;
import com.bramero.vwechat.ui.setting.subscribe.util.Item;
import com.bramero.vwechat.ui.theother.NewsInRemindBean;
import com.bramero.vwechat.util.SharePreferenceUtil;
import com.bramero.vwechat.util.URLConnect;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application: the app-wide state the screens and services share, the current enterprise's
 * database, the Volley queue, the language setting. It is the VoIP module's application too (its call
 * screens take getApplicationContext() as a VoipApplication, whose user name and network type it uses).
 */
@NotProguard
public class VWeChatApplication extends VoipApplication {
    /** The JobScheduler id of the mail job. */
    public static final int MailJobCode = 1001;
    /**
     * Its own preferences file, holding only the language choice, apart from the user preferences
     * behind getSpUtil.
     */
    private static final String LANGUAGE_PREFS = "language_settings";

    /**
     * Written in onCreate; all three static getters return it, so they give null if called before
     * the application object is created.
     */
    private static VWeChatApplication instance;

    /** The socket's answers, polled across threads. */
    public static volatile VWTProtocol.Response heartBeat;
    public static volatile CustomPacket allHisMsg;

    /**
     * html5Param and the other plain lists and maps here have no locking, unlike the
     * ConcurrentHashMap and CopyOnWriteArrayList fields, which several threads can read and write
     * at once.
     */
    public final Map<String, String[]> html5Param = new HashMap<>();
    public final ConcurrentHashMap<String, String> avatarMap = new ConcurrentHashMap<>();
    public final Map<String, CorpModel> corpMap = new ConcurrentHashMap<>();
    public final List<WorkModel> byLoginList = new ArrayList<>();
    public final List<Item> byItemList = new ArrayList<>();
    public final List<String> delAPPList = new ArrayList<>();
    public final Map<String, List<AppInfo>> mapPreset = new HashMap<>();
    public final List<CustomPacket> allOfflineMsg = new CopyOnWriteArrayList<>();
    public final List<String> activityidList = new CopyOnWriteArrayList<>();
    /**
     * ConcurrentHashMap takes no null key or value, so putting a null bitmap, state or user entry
     * throws NullPointerException.
     */
    public final Map<String, Bitmap> imagesCache = new ConcurrentHashMap<>();
    public final Map<String, String> msgState = new ConcurrentHashMap<>();
    public final Map<String, Object> userMap = new ConcurrentHashMap<>();
    /** Face name ("[f000]") to its drawable (f000, f001...), in the order the face panel shows them. */
    private final Map<String, Integer> mFaceMap = new LinkedHashMap<>();
    /** Faces on one page of the face panel (the next cell is the delete key). */
    public final int BASICFACE_NUM = 20;
    public WorkCircleInfo cacheInfo;
    public ReplyInfo relyinfo;
    public WeixinInfo wiInfo;
    public org.json.JSONObject workCircleJSONObject;
    public LayoutInflater inflater;
    public boolean isBack;
    public boolean isGoon;
    public boolean isAuto;
    public boolean isUpdateData;

    private final AppLifecycleManager appLifecycleManager = new AppLifecycleManager();
    /**
     * Copy-on-write, so exit can loop over the activities even while removeActivity runs, with no
     * ConcurrentModificationException.
     */
    private final List<Activity> activities = new CopyOnWriteArrayList<>();
    private final Map<String, String> sendInfo = new ConcurrentHashMap<>();
    private final List<String> mShareMsgImgThumbs = new ArrayList<>();
    private final List<String> mShareMsgImgTmps = new ArrayList<>();
    private final List<Integer> workList = new ArrayList<>();
    private RequestQueue requestQueue;
    private SQLiteDatabase sqliteInstance;
    private SharePreferenceUtil spUtil;
    private String installPath;
    private String sessionId;
    private String mCookie;
    private Intent shareIntent;
    private ChatEntity mShareMsg;
    private WeixinInfo currenUser;
    private List<WeixinInfo> winxinInfo;
    private VWTProtocol.Response aboutJson;
    private int gCount;
    private int loginState;
    private boolean goBack;
    private boolean needBack;
    /**
     * Starts true, while every other flag here starts false.
     */
    private boolean needDialog = true;
    private boolean corpAppList;

    @Override
    public void onCreate() {
        // The parent's setup runs first, and instance is stored before the initializers below, so
        // getInstance already returns this inside them.
        super.onCreate();
        instance = this;
        inflater = LayoutInflater.from(this);
        requestQueue = Volley.newRequestQueue(this);
        registerActivityLifecycleCallbacks(appLifecycleManager);
        PhoneStateInitializer.initialize(this);
        com.bramero.vwechat.netty.hanlder.NotifyMessageHandler.getInstance().init(this);
        com.raizlabs.android.dbflow.config.FlowManager.init(this);
        com.bramero.wechat.library_cardholder.model.InterfaceService.setListener(new com.bramero.vwechat.work.cardholder.CardHolderListener(this));
        com.bramero.vwechat.ui.im.webUtils.WebLibraryInit.getInstant();
    }

    public static VWeChatApplication getInstance() {
        return instance;
    }

    public static VWeChatApplication getApplication() {
        return instance;
    }

    public static VWeChatApplication getApp() {
        return instance;
    }

    // ---- language: "follow_system", "zh", "zh-rTW" or "en", kept in SharedPreferences ----

    public static String getSavedLanguage(Context context) {
        // With nothing stored, the default "follow_system" makes applyLanguage take the device's
        // locale.
        return context.getSharedPreferences(LANGUAGE_PREFS, MODE_PRIVATE).getString("language", "follow_system");
    }

    public static void saveLanguage(Context context, String language) {
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // the next getSavedLanguage sees the new value.
        context.getSharedPreferences(LANGUAGE_PREFS, MODE_PRIVATE).edit().putString("language", language).apply();
    }

    public static void applySavedLanguage(Context context) {
        applyLanguage(context, getSavedLanguage(context));
    }

    /** Sets the language of the context's resources (and the application's). */
    @SuppressWarnings("deprecation")
    public static void applyLanguage(Context context, String language) {
        // Only "zh", "zh-rTW" and "en" pick a fixed locale; "follow_system" or any other value
        // takes the locale of Resources.getSystem(), the device setting, not one the app set
        // earlier. For example, "zh-rTW" gives TRADITIONAL_CHINESE, zh_TW.
        Locale locale = "zh".equals(language) ? Locale.SIMPLIFIED_CHINESE
                : "zh-rTW".equals(language) ? Locale.TRADITIONAL_CHINESE
                : "en".equals(language) ? Locale.ENGLISH
                : Resources.getSystem().getConfiguration().locale;
        // Updates both the given context and the application context, so text loaded through
        // either one follows the choice; if the application context is null, it is skipped.
        for (Context c : new Context[]{context, context.getApplicationContext()}) {
            if (c != null) {
                Resources resources = c.getResources();
                Configuration config = resources.getConfiguration();
                config.setLocale(locale);
                resources.updateConfiguration(config, resources.getDisplayMetrics());
            }
        }
    }

    public static String getCurrentLanguageName(Context context) {
        String language = getSavedLanguage(context);
        // Uses the same mapping as applyLanguage, so an unknown stored code is named as following
        // the system.
        return context.getString("zh".equals(language) ? R.string.language_simplified_chinese
                : "zh-rTW".equals(language) ? R.string.language_traditional_chinese
                : "en".equals(language) ? R.string.language_english : R.string.language_follow_system);
    }

    /**
     * Matches this process's pid among the running processes; when that list is null or holds no
     * match, the package name is returned instead.
     */
    public static String getCurProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == android.os.Process.myPid()) {
                    return process.processName;
                }
            }
        }
        return context.getPackageName();
    }

    public static boolean isMethodsCompat(int versionCode) {
        return Build.VERSION.SDK_INT >= versionCode;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // It needs a connected network: one that is still connecting, or no network at all, gives
        // false.
        return info != null && info.isConnected();
    }

    // ---- the elder ("OL") edition: this build is the standard one (the web bridge's flag 59 is off) ----

    public boolean oleFilter(Context context) {
        // Always false in this build, so checkToOle returns every name unchanged.
        return false;
    }

    /** The SharedPreferences name for the edition. */
    public String checkToOle(String name) {
        // With the elder edition on, "prefs" would become "prefs_ole"; here it stays "prefs".
        return oleFilter(this) ? name + "_ole" : name;
    }

    // ---- shared services ----

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /** The current enterprise's database ("vwt_" + login name + "_db"), opened on first use. */
    public synchronized SQLiteDatabase getSqliteInstance() {
        // Also reopens when an earlier handle has been closed, and reads the file name and key
        // anew each time. So after setSqliteInstance, it opens the database of whoever is logged
        // in then.
        if (sqliteInstance == null || !sqliteInstance.isOpen()) {
            // The database name comes from URLConnect, and the key passed to getWritableDatabase
            // comes from SqlcipherUtil.
            sqliteInstance = new DatabaseWeixin(this, URLConnect.getSqliteName(this)).getWritableDatabase(SqlcipherUtil.getKey(this));
        }
        return sqliteInstance;
    }

    public SQLiteDatabase getSqliteInstance(Context context) {
        // The context is ignored; this returns the same shared database.
        return getSqliteInstance();
    }

    /** Drops the open database, so the next getSqliteInstance opens the one of the current login. */
    public synchronized void setSqliteInstance() {
        if (sqliteInstance != null) {
            // Closing the shared object also ends any handle that callers still hold from an
            // earlier getSqliteInstance.
            sqliteInstance.close();
        }
        sqliteInstance = null;
    }

    /** The base folder for the app's files and logs. */
    public String commonDocumentDirPath() {
        return com.bramero.library_tbs.webutil.FileUtils.commonDocumentDirPath();
    }

    public synchronized SharePreferenceUtil getSpUtil() {
        if (spUtil == null) {
            // Built lazily under the application's lock, so concurrent first calls share one
            // instance.
            spUtil = new SharePreferenceUtil(this, Constant.USER_SHAREDPREFERENCES);
        }
        return spUtil;
    }

    public AppLifecycleManager getAppLifecycleManager() {
        return appLifecycleManager;
    }

    public NewsInRemindBean getNewsInRemindBean() {
        return IMDao.getInstance().getRemindSetting();
    }

    public Map<String, Integer> getmFaceMap() {
        // Filled on the first call, under the map's own lock, by probing drawables f000, f001 and
        // onward until getIdentifier returns 0. So the first missing number ends the scan.
        // Locale.ROOT keeps the names ASCII under any default locale. For example, drawables f000
        // to f104 give 105 entries, [f000] to [f104].
        synchronized (mFaceMap) {
            if (mFaceMap.isEmpty()) {
                int id;
                for (int i = 0; (id = getResources().getIdentifier(String.format(Locale.ROOT, "f%03d", i), "drawable", getPackageName())) != 0; i++) {
                    mFaceMap.put(String.format(Locale.ROOT, "[f%03d]", i), id);
                }
            }
        }
        // Returned outside the lock as the live map; once it is filled, nothing here changes it,
        // so readers see a fixed order.
        return mFaceMap;
    }

    public boolean isContactCacheEnabled() {
        return true;
    }

    /** The login name the message lists are kept under. */
    public String getUser_2() {
        return LoginUtil.getLN(this);
    }

    // ---- activities ----

    public void addActivity(Activity activity) {
        // The same activity can be added twice; removeActivity then drops only the first copy.
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /** Finishes every activity added. */
    public void exit() {
        // Loops over a copy-on-write snapshot, so activities that remove themselves while
        // finishing cannot disturb the loop.
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }

    // ---- messages being sent: uuid -> what the send answered ----

    public void addSendInfo(String uuid, String info) {
        // A null uuid or info throws NullPointerException; a repeated uuid replaces the earlier
        // answer.
        sendInfo.put(uuid, info);
    }

    public Map<String, String> getSendInfo() {
        return sendInfo;
    }

    public void removeSendInfo(String uuid) {
        sendInfo.remove(uuid);
    }

    // ---- a message being shared into a chat ----

    public ChatEntity getmShareMsg() {
        return mShareMsg;
    }

    public void setmShareMsg(ChatEntity mShareMsg) {
        this.mShareMsg = mShareMsg;
    }

    public List<String> getmShareMsgImgThumbs() {
        return mShareMsgImgThumbs;
    }

    public List<String> getmShareMsgImgTmps() {
        return mShareMsgImgTmps;
    }

    public void clearmShareMsgImgs() {
        // Empties both lists together, so neither keeps paths from an earlier share.
        mShareMsgImgThumbs.clear();
        mShareMsgImgTmps.clear();
    }

    public Intent getShareIntent() {
        return shareIntent;
    }

    public void setShareIntent(Intent shareIntent) {
        this.shareIntent = shareIntent;
    }

    // ---- plain state ----

    public void setAuto(boolean auto) {
        isAuto = auto;
    }

    public void setUpdateData(boolean updateData) {
        isUpdateData = updateData;
    }

    public String getInstallPath() {
        return installPath;
    }

    public void setInstallPath(String installPath) {
        this.installPath = installPath;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getmCookie() {
        return mCookie;
    }

    public void setmCookie(String mCookie) {
        this.mCookie = mCookie;
    }

    public WeixinInfo getCurrenUser() {
        return currenUser;
    }

    public void setCurrenUser(WeixinInfo currenUser) {
        this.currenUser = currenUser;
    }

    public void setWinxinInfo(List<WeixinInfo> winxinInfo) {
        this.winxinInfo = winxinInfo;
    }

    public VWTProtocol.Response getAboutJson() {
        return aboutJson;
    }

    public void setAboutJson(VWTProtocol.Response aboutJson) {
        this.aboutJson = aboutJson;
    }

    public List<Integer> getWorkList() {
        return workList;
    }

    public int getgCount() {
        return gCount;
    }

    public void setgCount(int gCount) {
        this.gCount = gCount;
    }

    /** 1: logged in on the IM socket. */
    public int getLoginState() {
        return loginState;
    }

    public void setLoginState(int loginState) {
        this.loginState = loginState;
    }

    public boolean isGoBack() {
        return goBack;
    }

    public void setGoBack(boolean goBack) {
        this.goBack = goBack;
    }

    public void setNeedBack(boolean needBack) {
        this.needBack = needBack;
    }

    public boolean isNeedDialog() {
        return needDialog;
    }

    public void setNeedDialog(boolean needDialog) {
        this.needDialog = needDialog;
    }

    public boolean isCorpAppList() {
        return corpAppList;
    }

    public void setCorpAppList(boolean corpAppList) {
        this.corpAppList = corpAppList;
    }
}
