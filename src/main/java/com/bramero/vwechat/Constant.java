/*
 * Holds app-wide constants: preference keys, login result codes, relative server request paths,
 * timeouts, save directories, bitmap decode options, and the notification-sound list and map.
 * Per-user directories come from filePath. The static final paths call filePath only once, when
 * Constant or ImageValue is first initialized, so they keep the member id current at that moment.
 * ringMap and soundList are shared mutable statics, filled minimally by ensureRingMapInitialized
 * or fully by getInitRing.
 */
package com.bramero.vwechat;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@NotProguard
public class Constant {

    
    public static class IntentKey {
    }

    public static final String LOG_PATH = File.separator + "app_log" + File.separator;

    public static String APPLICATION = "application";

    /**
     * Example: with document directory /docs and member id 42 this gives /docs/app/42/. With no
     * member id the empty string is used, giving /docs/app//.
     */
    public static String filePath() {
        String savePath = VWeChatApplication.getInstance().commonDocumentDirPath() + "/app/";
        String memberId = LoginUtil.getMemberID();
        if (memberId == null) {
            memberId = "";
        }
        savePath = savePath + memberId + File.separator;
        return savePath;
    }

    /**
     * Builds the same path for a given member id instead of the logged-in one.
     */
    public static String filePath(String memberId) {
        String savePath = VWeChatApplication.getInstance().commonDocumentDirPath() + "/app/";
        if (memberId == null) {
            memberId = "";
        }
        savePath = savePath + memberId + File.separator;
        return savePath;
    }

    /**
     * Evaluated once during Constant's static initialization, so a later login does not change it.
     */
    public static final String myApplicationPath = filePath() + "V_WeChat_App/";


    public static class ImageValue {


        /**
         * 拍照图片保存路径
         */
        public static final String cameraPath = filePath() + ".Camera/";

        /** Pictures the app makes itself (map snapshots) go with the camera's. */
        public static final String IMAGE_DIR = cameraPath;

        /**
         * RGB_565 解码参数
         */
        public static BitmapFactory.Options createRgbOptions() {
            // RGB_565 stores each pixel in 2 bytes instead of the 4 of ARGB_8888 and drops alpha,
            // halving decoded memory.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            return options;
        }

        /**
         * RGB_565 解码参数，尺寸减半
         */
        public static BitmapFactory.Options createHalfSizeOptions() {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            // An inSampleSize of 2 halves each dimension, e.g. 2000x1500 decodes to 1000x750, a
            // quarter of the pixels. Combined with RGB_565 this needs one eighth of the memory of
            // a full-size ARGB_8888 decode.
            options.inSampleSize = 2;
            return options;
        }

    }

    public static final String LOG_PATH_NO = "app_log";
    /**
     * Five minutes in milliseconds: 5 × 60 × 1000 = 300000.
     */
    public static final long GESTURES_TIME = 5 * 60 * 1000;
    public static final String MEMBERID = "MEMBERID";
    public static final String USER_SHAREDPREFERENCES = "vwechat";
    public static final String FIRST_SHAREDPREFERENCES = "first";
    public static final String CONNECT_NAME = "netty_server";
    public static final String USER_DEVICE_TYPE = "clientType";
    public static final String USERNAME = "username";
    public static final String LOGIN_SET = "eim_login_set";
    public static final String BOOT_SETTING = "boot_setting";
    public static final String USER_ACCOUNT = "userName";

    public static final String VALIDATE_ACCOUNT = "validateAccount";

    public static final String INVITE_UN_READ = "_invite_un_read_";//会议邀请未读个数

    public static final String SHARE_PREFE_TOP_CHAT = "topChatId";

    public static final String SHARE_PREFE_CHAT_BACKGROUND = "chatBackground";

    public static final String SHARE_PREFE_CHAT_BACKGROUND_TYPE = "chatBackgroundType";

    public static final String USER_PASSWORD = "passWord";

    public static final String MEETING_STATUTE = "meeting_statute";

    public final static String LOGIN_BROAD = LoginActivity.class.getName();
    public static final int LOGIN_SECCESS = 0;
    public static final int LOGIN_ERROR_ACCOUNT_PASS = 3;
    public static final int SERVER_UNAVAILABLE = 4;
    public static final int LOGIN_ERROR = 5;
    public static final String CAG_ROOT_URL = "cag";
    /**
     * Remains null until ensureRingMapInitialized or getInitRing runs.
     */
    public static List<String> soundList;
    public static final String SILENCE_DOWNLOAD_SETTING = "isSilenceDownload";
    // 提醒时间
    public static final String REMINDFIVE = "5min", REMINDTHIRTY = "30min", REMINDSIXTY = "60min";
    // 现在支持的语音
    public static HashMap<String, String> ringMap = null;
    /**
     * Serves as both key and value in ringMap and as the first soundList entry.
     */
    public static String SOUND_DEFAULT = "跟随系统";
    //选择企业
    public static final String ENTERPRISE_INFO = "ENTERPRISE_INFO";
    //报表URL
    public static String BUSINESSLIST_URL = "customerManagerServlet?act=queryBusinessInfo";
    //写反馈URL
    public static String REQUESTION_SEND_URL = "customerFeedBackList.do?act=sendQuest";
    //反馈列表URL
    public static String REQUESTION_LIST_URL = "customerFeedBackList.do?act=questList";
    //客户经理信息URL
    public static String CUSTOMERINFO_URL = "customerManagerServlet?act=queryCustomerInfo";
    //给客户经理留言URL
    public static String CUSTOMERMANAGER_SEND_URL = "customerManagerServlet?act=sendMessage";
    // XMPP server defaults of the older openfire login (the host of the server stand-in)
    public static final String OPENFIRE_SERVER = "127.0.0.1";
    public static final int OPENFIRE_PORT = 5222;
    //netty默认等待30s
    public static final long NETTY_WAIT = 30000;

    public static String MEETING_COUNT = "meeting_";

    public static String TASK_IS_SOUND = "is_sound_";


    public static String COMING_WITH_NOTIFICATION = "Coming_with_notification";

    public static String COMING_WITH_NOTIFICATION_TYPE = "Coming_with_notification_type";
    public static int COMING_WITH_NOTIFICATION_TYPE_MSG = 1;

    /**
     * Creates each collection only if it is null, holding just SOUND_DEFAULT; collections already
     * filled by getInitRing are left alone.
     */
    public static void ensureRingMapInitialized() {
        if (Constant.ringMap == null) {
            Constant.ringMap = new HashMap<String, String>();
            Constant.ringMap.put(Constant.SOUND_DEFAULT, Constant.SOUND_DEFAULT);
        }
        if (Constant.soundList == null) {
            Constant.soundList = new ArrayList<String>();
            Constant.soundList.add(Constant.SOUND_DEFAULT);
        }
    }

    /**
     * Replaces both collections before loading, so earlier contents are discarded.
     */
    public static void getInitRing() {
        Constant.ringMap = new HashMap<>();
        Constant.soundList = new ArrayList<>();

        VWTUtils.loadNotificationSounds(soundList, ringMap);

        Constant.ringMap.put(Constant.SOUND_DEFAULT, Constant.SOUND_DEFAULT);
        // Inserting at index 0 after loading puts the default first in the list.
        Constant.soundList.add(0, Constant.SOUND_DEFAULT);
    }

    /**
     * Like myApplicationPath, this is fixed at class initialization under the member folder.
     */
    public final static String webViewFileSavePath = filePath() + "WebViewFile/";

    public final static String picSavePath = filePath() + "PICTURE/";

    /**
     * Not per member: this sits directly under the common document directory.
     */
    public final static String picSavePath1 = VWeChatApplication.getInstance().commonDocumentDirPath() + "/PICTURE/";

    public static int personCount = 100;//会议预约总人数

}
