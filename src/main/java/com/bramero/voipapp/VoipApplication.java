/*
 * Holds process-wide state for the VoIP client and starts its RCS SDK modules when the process is
 * created. onCreate fills the user map, installs a crash handler, and initializes the SDK modules
 * in a fixed order. It then sets up the local database, the config service, the DTMF player, and
 * the static instance that getInstance returns. Other code reads shared state through this class:
 * the contact lookup, the current network type and the user-name map. When any thread throws an
 * uncaught exception, the handler appends the stack trace to a dated file on external storage and
 * kills the process after a short delay.
 */
package com.bramero.voipapp;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;

import com.huawei.rcs.RCSApplication;
import com.huawei.rcs.caasomp.CaasOmp;
import com.huawei.rcs.call.CallApi;
import com.huawei.rcs.contact.ContactApi;
import com.huawei.rcs.contact_sync.ContactSyncApi;
import com.huawei.rcs.hme.HmeAudio;
import com.huawei.rcs.meeting.MeetingBaseApi;
import com.huawei.rcs.message.MessagingApi;
import com.huawei.rcs.stg.NatStgHelper;
import com.huawei.rcs.system.SysApi;
import com.huawei.rcs.tls.DefaultTlsHelper;
import com.huawei.rcs.upgrade.UpgradeApi;
import com.bramero.voipapp.db.DataBase;
import com.bramero.voipapp.model.ContactBean;
import com.bramero.voipapp.service.SystemConfigService;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.voipapp.util.DtmfSound;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Application
 */
public class VoipApplication extends RCSApplication {
    /**
     * Set only near the end of onCreate, so getInstance returns null to anything that runs before
     * that point, including anything called from the init steps that precede it.
     */
    static VoipApplication mVoipApp;
    /**
     * Keys are phone numbers; values are strings whose text before the first '#' is the account
     * name that getUserName(String) returns.
     */
    private Map<String, String> map = new HashMap<String, String>();
    private String userName;  // 用来保存RCS当前登录成功的用户

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    private List<ContactBean> contactBeanList = new ArrayList<ContactBean>();// 通讯录集合
    /**
     * Reused result buffer for getContactBeanByNumber: each call clears it and returns this same
     * list, so a result a caller kept from an earlier lookup changes on the next one.
     */
    private List<ContactBean> listSingle = new ArrayList<ContactBean>();// 通讯录集合
    /**
     * 设置sd存储卡路径
     */
    public static final String DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ylcontent/log/";// 路径
    /**
     * Computed once when the class loads, so every crash log written by one process goes to the
     * file named for that day, even if the process runs past midnight.
     */
    public static final String NAME = getCurrentDateString() + ".txt";// 路径
    /**
     * Codes returned by getNetworkType; 0, which has no constant, means no usable network.
     */
    public static final int NETTYPE_WIFI = 0x01;
    public static final int NETTYPE_CMWAP = 0x02;
    public static final int NETTYPE_CMNET = 0x03;
    public SystemConfigService systemConfigService;
    private ACache mCache;
    private DtmfSound dtmfSoundPlay;

    public ACache getmCache() {
        return mCache;
    }

    public void setmCache(ACache mCache) {
        this.mCache = mCache;
    }

    /**
     * Scans contactBeanList in order and keeps at most the first match. Spaces and hyphens are
     * stripped from each stored number but not from phoneNum, so a stored "138-0000 0001" matches
     * "13800000001" while a query of "138 0000 0001" matches nothing. Returns an empty list when
     * nothing matches.
     */
    public List<ContactBean> getContactBeanByNumber(String phoneNum) {
        listSingle.clear();
        if (contactBeanList != null) {
            for (ContactBean bean : contactBeanList) {
                if (bean.getPhoneNum().replace(" ", "").replace("-", "").equals(phoneNum)) {
                    listSingle.add(bean);
                    break;
                }
            }
        } else {
            return null;
        }
        return listSingle;
    }

    public DtmfSound getDtmfHandler() {
        return dtmfSoundPlay;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The user map is filled before any SDK module starts, so lookups made during the steps
        // below already see it.
        initUsers();

        // Register UncaughtException handler
        Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);

        // initialize OMP module
        CaasOmp.init();
        CaasOmp.addPlugin(110);

        // initialize Upgrade module
        UpgradeApi.init(getApplicationContext());

        // initialize STG (second transport gateway: NAT Traversal) configure
        SysApi.loadStg(new NatStgHelper());
        // The NAT traversal and TLS helpers are loaded into SysApi before the messaging and call
        // modules are initialized further down.
        SysApi.loadTls(new DefaultTlsHelper());
        SysApi.setCustomPara(9L, "1");

        HmeAudio.setup(this);

        // initialize instant message module
        MessagingApi.init(getApplicationContext());
        MessagingApi.setConfig(200, 0, "0");
        MessagingApi.openTolistUncompletedMessage();

        // initialize call module
        CallApi.init(getApplicationContext());

        // common global config
        CallApi.setConfig(5, 65535, "2");

        // SIP User-Agent
        CallApi.setConfig(3, 65535, "Example-Voip-Client");

        // initialize contact module
        ContactApi.init(getApplicationContext());

        // initialize meeting module (SDK third party)
        MeetingBaseApi.init(getApplicationContext());

        // contact sync module
        ContactSyncApi.init(getApplicationContext());

        //need to set client current version
        SysApi.setDMVersion("V1.2.88.22");

        // Look for an already running log service
        ActivityManager activityManager = (ActivityManager) getSystemService("activity");
        // Integer.MAX_VALUE asks for every running service with no limit; each entry's class name
        // is compared with the log service's.
        for (ActivityManager.RunningServiceInfo info : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            String classname = info.service.getClassName();
            if ("com.bramero.voipapp.service.huawei.MainService".equals(classname)) {
                // log service is running; nothing more to do
            }
        }

        // data base initialize
        DataBase.init(getApplicationContext());
        // Created after DataBase.init, so it is built once the local database has been set up.
        systemConfigService = new SystemConfigService();
        mVoipApp = this;
        dtmfSoundPlay = new DtmfSound(getApplicationContext());
    }

    /**
     * 获取Application对象
     *
     * @return
     */
    public static VoipApplication getInstance() {
        return mVoipApp;
    }


    /**
     * 获取网络状态
     *
     * @return int 0:无网络 1:wifi网络 2:wap网络 3:net网络
     */
    public int getNetworkType() {
        // Starts at 0 and returns it unchanged when there is no active network, for a mobile
        // network with null or empty extra info, or for any network type other than mobile and
        // Wi-Fi. Mobile extra info equal to "cmnet" in any letter case gives 3, and any other
        // non-empty extra info gives 2; for example "CMNET" yields 3 and "cmwap" yields 2. Wi-Fi
        // gives 1.
        int netType = 0;
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo == null) {
            return netType;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            String extraInfo = networkInfo.getExtraInfo();
            if (extraInfo != null && !extraInfo.isEmpty()) {
                if (extraInfo.toLowerCase().equals("cmnet")) {
                    netType = VoipApplication.NETTYPE_CMNET;
                } else {
                    netType = VoipApplication.NETTYPE_CMWAP;
                }
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = VoipApplication.NETTYPE_WIFI;
        }
        return netType;
    }

    /**
     * Returns "" for an unknown key or an empty entry; otherwise the text before the first '#', so
     * the entry for "13800000001" gives "1000000001". Unlike the no-argument getter, this reads
     * the map, not the userName field.
     */
    public String getUserName(String name) {
        String tempValue = map.get(name);
        if (tempValue == null || "".equals(tempValue)) {
            return "";
        } else
            return tempValue.split("#")[0];
    }

    /**
     * A later put with the same key replaces the earlier value, so each phone number keeps only
     * the last entry given for it.
     */
    private void initUsers() {
        map.put("1000000000", "1000000000#PASSWORD_PLACEHOLDER");
        map.put("1000000000", "1000000000#PASSWORD_PLACEHOLDER");
        map.put("13800000001", "1000000001#PASSWORD_PLACEHOLDER");
        map.put("13800000002", "1000000002#PASSWORD_PLACEHOLDER");
        map.put("13800000003", "1000000003#PASSWORD_PLACEHOLDER");
        map.put("13800000004", "1000000004#PASSWORD_PLACEHOLDER");
        map.put("13800000005", "1000000005#PASSWORD_PLACEHOLDER");
        map.put("13800000006", "1000000006#PASSWORD_PLACEHOLDER");
        // 第二组用户
        map.put("13800000007", "1000000007#PASSWORD_PLACEHOLDER");
        map.put("13800000008", "1000000008#PASSWORD_PLACEHOLDER");
        map.put("13800000009", "1000000009#PASSWORD_PLACEHOLDER");
        map.put("13800000010", "1000000010#PASSWORD_PLACEHOLDER");
    }

    /**
     * uncaughtException处理器(全局捕获异常)；
     */
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            // Renders the full stack trace into a string, appends it to the crash log, then ends
            // the process. Since this handler replaces the default one, the platform's own crash
            // handling is not invoked afterwards.
            String result = null;
            ByteArrayOutputStream outputStream = null;
            PrintStream printStream = null;
            try {
                //捕获错误信息
                outputStream = new ByteArrayOutputStream();
                printStream = new PrintStream(outputStream);
                throwable.printStackTrace(printStream);
                byte[] data = outputStream.toByteArray();
                result = new String(data);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Both streams are closed whether or not capturing the trace threw; by then the
                // trace string has already been built from the buffer.
                try {
                    if (printStream != null)
                        printStream.close();
                    if (outputStream != null)
                        outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            writeErrorLog(result);
            shutwholeApp();
        }
    };

    /**
     * 把错误日志写到本地
     *
     * @param result
     */
    protected void writeErrorLog(String result) {
        // Creates the whole directory path on first use, so the first crash on a device can still
        // be logged.
        File dir = new File(DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File lastLogFile = new File(dir, NAME);
        try {
            // Opened in append mode, so several crashes within one process add to the same file
            // instead of overwriting it. Open and write failures are only printed and not
            // rethrown, so the process kill that follows still runs.
            FileOutputStream fos = new FileOutputStream(lastLogFile, true);
            fos.write(result.getBytes());
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取当前日期字符串yyyy-MM-dd
     */
    private static String getCurrentDateString() {
        // Static because it feeds the static NAME initializer; formats the current date as
        // four-digit year, month and day joined by hyphens, using the device's default locale.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return df.format(new Date());
    }

    private void shutwholeApp() {
        // The kill runs 1500 ms later on the thread that calls this method, not at once.
        try {
            Thread.sleep(1500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Kills this process by its own pid, which stops every thread, including the one that
        // crashed.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
