/*
 * Collects the function codes the client sends to name each server interface, the field names of
 * the response envelope, the success and failure codes and relative H5 page paths, plus helpers
 * for server responses. Encrypted bodies are decrypted with AESUtil and parsed with fastjson.
 * decodeJson takes its key from the caller, while getNeedJson and getJson derive it from the
 * Context and the login name LoginUtil returns, so their output depends on who is logged in.
 * getNeedJson decrypts the response_body text of an already parsed response. getJson decrypts to
 * bytes, gunzips them and binds the JSON to an AddressBookEntry. showTimeStr formats a timestamp
 * for list display.
 */
package com.bramero.vwechat.util;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.ui.address.db.AddressBookEntry;
import com.bramero.vwechat.ui.im.announcement.util.AESUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.zip.GZIPInputStream;

/**此工具用于请求接口时变化的字段，以及与平台沟通定义的一些常量
 */
@NotProguard
public class AllUtil {

    //权限广播 帮助页面专用
    public static final String BROADCAST_PERMISSION="com.bramero.vwechat.permission.JWT_BROADCAST";
    /**
     * Ends with a slash, so whatever callers append becomes the last path segment of the group
     * address.
     */
    public static final String URL_GROUP_ADD="http://group.example/v/g/";
    public static final String FILE_SIGN="com.bramero.vwechat.fileProvider";

    // 获取安卓和ios二维码分享URL
    public static final String QR_CODE_GRP_INVITE_ANDROID = "https://www.invite.example/index.html?info=";
    /**
     * Same prefix as the Android one; both end in info=, so the share payload is appended as the
     * value of that query parameter.
     */
    public static final String QR_CODE_GRP_INVITE_IOS= "https://www.invite.example/index.html?info=";

    public static final String AUTO_LOGIN_APPID ="YOUR_APP_ID";
    public static final String AUTO_LOGIN_APPKEY ="YOUR_APP_KEY";
    //获取登录的方式的接口
    public static final String LOGIN_YIJIANDENGL = "9000";

    //获取c端佳通讯和会议使用的token的接口
    public static final String LOGIN_VWT = "9001";

    //获取上传日志前的验证接口
    public static final String GET_CODE="6030";

    //获取图形验证码的接口
    public static final String GET_YY_CODE="6031";

    //校验手机验证码
    public static final String VERIFY_CODE="6032";

    //设置新密码
    public static final String GG_SETACTIVEPASSWORD="6033";

    //角标接口
    public static final String GG_GETACTIVE="6001";

    //获取验证码
    public static final String GG_GETCODE="6002";

    //获取公告列表
    public static final String GG_LIST="2001";

    //获取公告详情
    public static final String GG_DETAIL="2002";

    //详情已读
    public static final String GG_READNUM="2003";

    //地址本
    public static final String GG_ADDRESSBOOK="5001";

    //地址本企业信息
    public static final String GG_ADDRESSBOOKENTERPRISE="5002";

    //查询1所有
    public static final String GG_ADDRESSBOOKMEMBER="5003";

    /**
     *  网络性能完善信息
     **/
    public final static String GG_NETWORK_PERFECT_INFORMATION = "6034";

    /**
     * 公告栏 获取验证码修改密码
     **/
    public final static String GG_SETPASSWORD = "6036";

    /**
     * 版本升级接口
     */
    public final static String GET_UPDATE_NEW = "1102";

    /**
     * ole版本升级接口
     */
    public final static String GET_UPDATE_NEW_OLE = "1103";

    /**
     * 首页表格信息和经分通接口
     */
    public final static String GET_INIT_APP_LIST="1904";

    /**
     * 点击首页表格跳转公告栏必须接口
     */
    public final static String GG_RESERVE_FIELD_BY_CORPID="6010";

    /**
     * 点击首页表格跳转公告栏必须接口
     */
    public final static String GG_RESERVE_FIELD_BY_CORPID_ALL = "6019";

    //系统参数
    public final static String GG_SYSTEM_PARAMETER = "6011";

    /**
     *  ①通过cropId 域账号(loginName) 查询应用状态（同步）
     */
    public final static String GET_CROPCUSTOMURL_ISUPDATE="2202";

    /**
     *  ②获取IP呼叫账号（同步)
     */
    public final static String GET_CAG_KEY="9012";
    /**
     *  是否更新呼叫账号（异步)
     */
    public final static String GET_IM_INFO="9003";
    /**
     *  刷新IP呼叫账号 9007没有密码呼叫关键字
     */
    public final static String GET_IM_INFO_NO_PWD="9007";



    /**
     * ①通过corpId 域账号(loginName) 获得 标题 名活(companyName)、客服号码(kfphone)、加密监控号码（jkMonitorPhone）、地址（address）。
     */
    public final static String GET_CORPCUSTOMURL="2201";



    /**************************经分通***********************************/

    public final static  String IPCALl_ISREGISTERED="2301";

    public final static  String IPCALl_REGISTER="2302";

    public final static  String IPCALl_DURATION="2303";

    public final static  String IPCALl_ISJIANGSUNUM="2304";

    /**************************经分通***********************************/

    /**修改信息
     *
     */
    public static final String REVISE_PASSWORD="6038";

    /**
     * 修改信息接口6040
     */
    public static final String REVISE_PASSWORD_NEW="6040";




    /******************视频会议****************************************/

    //获取token
    public final static String VIDEO_MEETING_GetToken="13004";
    //获取成员信息
    public final static String VIDEO_MEETING_InviteContacts="13005";

    //通讯录获取被邀请成员信息
    public final static String VIDEO_MEETING_GetContactsList="13006";

    //创建即时会议
    public final static String VIDEO_MEETING_CreateInstantMeeting="13007";

    //会议列表查询
    public final static String VIDEO_MEETING_GetMeetingList="13008";
    //会议列表查询
    public final static String VIDEO_MEETING_GetMeetingDetail="13009";
    //创建预约会议
    public final static String VIDEO_MEETING_CreateReserveMeeting="13010";
    //编辑预约会议
    public final static String VIDEO_MEETING_EditReserveMeeting="13011";
    //删除预约会议
    public final static String VIDEO_MEETING_DeleteReserveMeeting="13012";
    //邀请通讯录联系人/探班
    public final static String VIDEO_MEETING_AddMeetingContacts="13013";
    //获取虚拟id
    public final static String VIDEO_MEETING_GET_VIRTUAL_ID="13015";

    /******************视频会议****************************************/
    /**
     * 获取剩余人员规模
     */
    public final static String QUERY_VOIP_PKG="9014";

    /**
     * 根据es查询节假日（移动考勤）
     */
    public final static String  SIGN= "1301";

    public final static String  GET_INVITE_INFO= "1325";

    /**
     * 签到(移动考勤)
     */
    public final static String  SIGN_INFO= "1302";

    /**
     * 查询打卡次数(移动考勤)
     */
    public final static String  SIGN_COUNT="1308";

    /**
     * IP拨打显示键盘和邀约相应参数
     */
    public final static String  LOGIN_SESSIONID_VWT = "9006";

    /**
     * 获取IP呼叫关键字
     */
    public final static String  IP_CALL_GET = "9011";

    /**
     * 邀约记录列表查询
     */
    public final static String  LOGIN_CODE_VWT = "9005";

    /**
     * 关于V
     */
    public final static String  FUNCTION_ID_ABOUT_V = "9009";

    /**
     * 首页：- 获取首页消息
     */
    public final static String  TOP_APP_LIST = "1001";

    /**
     * 首页：- 设置应用详情状态（已读）
     */
    public final static String  FUNCTION_ID_APP_DETAIL = "1905";


    /** 登录-获取图形验证码 */
    public static final String LOGIN_IMAGE_CODE = "9010";

    /** 个人详情-上传头像 */
    public static final String REPLACING_AVATAR = "1601";
    /** -换头像页面权限检查 */
    public static final String CHANGE_HEAD_IMAGE_RIGHT = "110132";
    /** -快捷方式-通过netTpye集合获取应用接口 */
    public static final String GET_BY_MENU = "1906";
    /** -应用-添加和方式（第一阶段） */
    public static final String GET_BY_MENU_NEW = "1913";
    /** -首页-设置最新应用状态（更新） */
    public static final String FUNCTION_ID_APP_UPDATE_STATE = "1902";
    public static final String FUNCTION_ID_IDENTIFY_IMG_CODE = "6039";
    /** 预约出差-添加  联系人 */
    public static final String GET_ADD_GENERAL_CONTACT = "5007";
    /** 预约出差-普通联系人列表 */
    public static final String GET_GENERAL_CONTACT_LIST = "5006";
    /** 预约出差-删除 联系人 */
    public final static String GET_DELETE_GENERAL_CONTACT = "5008";

    /**
     * 同步服务号(获取uuid)
     */
    public final static String SERVICE_NO_INFO = "8001";

    public final static String CLIENT_LOG_UPLOAD = "6014";

    /** 打赏积分 */
    public final static String CLIENT_OPERATION = "6015";
    /*获取系统敏感词*/
    public final static String CHECK_SENSITIVE_WORD = "120001";

    /**
     * 企业上传证件-修改个人信息（姓名   上传证件时使用）
     */
    public static final String FUNCTION_ID_PERFECT_INFO = "2501";
    /**
     * 企业上传证件-获取企业信息（单纯获取信息用）
     */
    public static final String FUNCTION_ID_GET_CERTIFICATION = "2503";
    /**
     * 企业上传证件-上传证件
     */
    public static final String FUNCTION_ID_UPLOAD_DOCUMENTS = "2502";
    /**
     * 企业上传证件-提交证件（审核）
     */
    public static final String FUNCTION_ID_SUBMIT_CERTIFICATION = "2504";
    /**
     * 邮箱账户列表
     */
    public static final String  GET_MAIL_INFO_LIST = "2101";
    /**
     * 获取邮箱设置信息（邮箱 uid 密码）
     */
    public static final String  GET_MAIL_SETTING_INFO = "2102";
    /**
     * 修改邮件配置
     */
    public static final String  FUNCTION_SUBMIT_EMAIL_CONFIG = "2103";
    /**
     * 微信信息，获取公众号和企业号
     */
    public static final String  FUNCTION_GET_WEIXININFO = "2207";
    /**
     *  成功 失败
     */
    public final static String SUCCESS = "0000";
    /**
     * Pairs with SUCCESS as the two outcome codes; both are strings, so compare them with equals,
     * not ==.
     */
    public final static String FAILURE = "-1001";
    /**
     * 邮箱绑定获取积分
     */
    public static final String  MAIL_BOUND_GET_POINTS = "10000";

    /**
     * 隐私保护html地址 正式
     */
    public final static String HTML_PRIVACY = "/h5/html/agreeMent/personalPrivacy.html";
    /**
     * 隐私保护html地址 线上
     */
    public final static String HTML_PRIVACY_OLE = "/h5/html/agreeMent/personalPrivacyole.html";

    /**
     * 服务协议html地址  正式
     */
    public final static String HTML_AGREEMENT = "/h5/html/agreeMent/index.html";
    /**
     * 服务协议html地址  线上
     */
    public final static String HTML_AGREEMENT_OLE = "/h5/html/agreeMent/indexole.html";
    /**
     * about html地址
     */
    public final static String HTML_ABOUT = "/h5/aboutv/aboutv.html";
    /**
     * 常见问题html地址
     */
    public final static String HTML_CPB = "/h5/html/comProblem/index.html";
    /**
     * 会议倒计时html地址
     */
    public final static String HTML_REMAINING_TIME = "/h5/html/phonemeet/index.html";
    /**
     * 用户帮助和反馈
     */
    public final static String  HTML_HELP_FEEDBACK = "/h5/html/helpBack/index.html";

    /**
     * 新用户帮助和反馈
     */
    public final static String HTML_NEW_HELP = "/h5/html/newhelp/index.html";
    /**
     * 新用户邮箱帮助和反馈
     */
    public final static String HTML_EMAIL_HELP = "/h5/html/mailhelp/index.html";
    /**
     * 注销帐号
     */
    public final static String  HTML_ZHZX = "/h5/html/cancellation/index.html";
    /**
     * Starts with a slash like the other H5 paths, so it is a path on some host rather than a full
     * address.
     */
    public final static String HTML_PRIVATELEGE = "/h5/vPrivilege/VPrivilege.html";

    /**
     * 积分活动
     */
    public final static String HTML_INTEGRAL = "/h5/integral/integralIndex.html";

    /**
     * GG需求
     */
    public final static String HTML_GG = "/h5/html/news/index.html";

    /**
     * 权限弹框（正式）
     */
    public final static String PERMISSION_DIALOG="/h5/html/optimization/optimization.html";

    /**
     * 权限弹框（测试）
     */
    public final static String PERMISSION_DIALOG_OL="/h5/html/optimization/optimization_ol.html";

    //应用目的地
    public static final String FUNCTION_DEST_PRE_APPS = "1911";

    /**
     * 分享二维码
     */
    public static final String QR_CODE_SHARE = "/h5/html/vwtdownload/index.html?info=";

    /**
     * 分享关于页面
     */
    public static final String SHARE_ABOUT = "/h5/invite/share.html";


    public final static String FUNCTION_LOG = "9100";//网络请求响应日志分类查询

    /** 1401  首页：- 获取心愿墙动态列表 **/
    public final static String FUNCTION_ID_WORKCIRCLE_MSGLIST = "1401";

    /** 1402  首页：- 获取个人心愿墙动态列表 **/
    public final static String FUNCTION_ID_PERSONAL_WORKCIRCLE = "1402";

    /** 1403 公告：- 发布公告 **/
    public final static String FUNCTION_ID_WORKCIRCLE_PUBLISH = "1403";

    /** 1405 公告：- 删除我的公告 **/
    public final static String FUNCTION_ID_WORKCIRCLE_DELETE_MY_MESSAGE = "1405";

    /** 1406  首页：- 评论公告 **/
    public final static String FUNCTION_ID_WORKCIRCLE_COMMENT = "1406";

    /** 1407  首页：- 点赞公告 **/
    public final static String FUNCTION_ID_WORKCIRCLE_PRAISE = "1407";

    /** 1408  首页：- 取消点赞 **/
    public final static String FUNCTION_ID_WORKCIRCLE_CANCEL_PRAISE = "1408";

    /** 1409  首页：- 获取一条公告 **/
    public final static String FUNCTION_ID_WORKCIRCLE_MESSAGE_DETAIL = "1409";

    /** 1410  首页：- 删除档案 **/
    public final static String DEL_COMMONT = "1410";

    /** 1411  首页：- 设置公告提醒 **/
    public final static String FUNCTION_ID_WORKCIRCLE_SECRET = "1411";

    /** 3101  飘窗广告列表 **/
    public final static String FUNCTION_ID_BANNERS = "3101";

    /** 3102  飘窗广告已读 **/
    public final static String FUNCTION_ID_BANNER_READ = "3102";

    //应用列表与应用管理
    public static final String FUNCTION_ID_GET_APP_LIST = "1901";
    public static final String FUNCTION_ID_PRE_APP_UPDATE_STATE = "1903";
    public static final String FUNCTION_ID_APP_TABLE = "1908";
    public static final String FUNCTION_ID_APP_MANAGER = "1910";

    //部门与人员管理
    public static final String FUNCTION_ID_ADD_SUB_DEPT = "2601";
    public static final String FUNCTION_ID_EDIT_DEPT = "2602";
    public static final String FUNCTION_ID_DELETE_DEPT = "2603";
    public static final String FUNCTION_ID_ADD_WORKER = "2604";
    public static final String FUNCTION_ID_EDIT_WORKER = "2605";
    public static final String FUNCTION_ID_DELETE_WORKER = "2606";

    //退出企业
    public static final String LOGOUT_ENTERPRISE = "2607";
    public static final String LOGOUT_ENTERPRISE_PEP = "2608";

    //发送任务
    public static final String FUNCTION_ID_TASK_CREATE_SEND_TASK = "1501";
    public static final String FUNCTION_ID_TASK_GET_SEND_TASK_LIST = "1502";
    public static final String FUNCTION_ID_TASK_EDIT_SEND_TASK = "1503";
    public static final String FUNCTION_ID_TASK_END_SEND_TASK = "1504";
    public static final String FUNCTION_ID_TASK_CANCEL_SEND_TASK = "1505";
    public static final String FUNCTION_ID_TASK_SEND_TASK_RECEIPT = "1506";
    public static final String FUNCTION_ID_TASK_SEND_READ_TASK_RECEIPT = "1507";
    public static final String FUNCTION_ID_TASK_GET_SEND_TASK_RECEIPT_LIST = "1508";

    //响应报文字段
    public static final String JSON_BODY = "response_body";
    /**
     * These are the field names of the server's response envelope; getNeedJson reads JSON_BODY to
     * find the encrypted payload.
     */
    public static final String JSON_CODE = "response_code";
    public static final String JSON_MSG = "response_desc";

    //查询验证码发送方式
    public static final String GET_PWD_CODE = "6035";

    //手机解决方案新接口
    public final static String DEL_ACCOUNT = "130501";

    //纠正地址
    public final static String ADDRESS_CORRECTION = "6013";
    
    //解析在域信息
    public static JSONObject decodeJson(String aesKey, String str) {
        // The caller supplies both the key and the ciphertext, unlike getNeedJson, which takes the
        // key from the login and the text from the response envelope; the decrypted string becomes
        // a generic JSONObject.
        String jsonStr = AESUtil.decode(aesKey, str);
        return JSON.parseObject(jsonStr);
    }

    /**
     * Static synchronized, so calls lock on the AllUtil class and run one at a time; the declared
     * exceptions and OutOfMemoryError are not caught here and reach the caller.
     */
    public static synchronized AddressBookEntry getJson(Context context, String str, int from) throws JSONException, NullPointerException, IOException, OutOfMemoryError {
        // The key is looked up from the Context and the current login name, the same way
        // getNeedJson gets it.
        String aesKey = AESUtil.getAesKey(context, LoginUtil.getLN(context));
        // decodea yields raw bytes rather than text, because the decrypted payload is a gzip
        // stream that is fed to GZIPInputStream below.
        byte[] bytes=AESUtil.decodea(aesKey, str);
        ByteArrayOutputStream out = null;
        ByteArrayInputStream in = null;
        GZIPInputStream ungzip = null;
        byte[] zipBytes;
        try {
            out = new ByteArrayOutputStream();
            in = new ByteArrayInputStream(bytes);
            // The GZIPInputStream constructor reads the gzip header at once, so bytes that are not
            // gzip data throw an IOException here, inside the try.
            ungzip = new GZIPInputStream(in);
            // The buffer size only sets how much is read per call; any positive size gives the
            // same output.
            byte[] buffer = new byte[1024];
            int offset;
            // read returns how many bytes it filled, or -1 at the end, and only that count is
            // written because the last chunk is usually partial; for example, 2500 decompressed
            // bytes arrive as 1024, 1024 and 452.
            while ((offset = ungzip.read(buffer)) != -1) {
                out.write(buffer, 0, offset);
            }
            // The array is taken before the finally block closes the streams; toByteArray returns
            // a copy sized to what was written.
            zipBytes = out.toByteArray();
            out.flush();
            ungzip.close();
        } finally {
            if (ungzip != null) {
                ungzip.close();
            }
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
        // fastjson reads the decompressed bytes as UTF-8 JSON and binds them straight onto
        // AddressBookEntry fields.
        return JSON.parseObject(zipBytes, AddressBookEntry.class,Feature.AutoCloseSource);
    }

    /**
     * Expects a response already parsed into a JSONObject whose response_body field holds the
     * encrypted text; that text is decrypted with the login-derived key and parsed again into the
     * inner JSONObject.
     */
    public static JSONObject getNeedJson(Context context,JSONObject object) throws JSONException {
        String jsonStr = AESUtil.decode(AESUtil.getAesKey(context, LoginUtil.getLN(context)), object.getString(JSON_BODY));
        return JSON.parseObject(jsonStr);
    }



    /**
     * Formats a time string for list display: today's times as HH:mm, the previous day as 昨天 and
     * anything else as yyyy-MM-dd. The input is either epoch milliseconds or a yyyy-MM-dd HH:mm:ss
     * string, and the two are told apart by whether the string contains a dash.
     */
    public static String showTimeStr(String time) {
        Calendar calendar = null;
        Calendar calendarNow = Calendar.getInstance();
        // The formatters are built on each call because SimpleDateFormat keeps mutable state and
        // is not thread-safe, so they cannot be shared between threads.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DateFormat df_hours = new SimpleDateFormat("HH:mm");
        DateFormat df_day = new SimpleDateFormat("yyyy-MM-dd");
        calendar = Calendar.getInstance();
        // Starts as the current time; any input that fails to parse below keeps this value and is
        // therefore shown as now.
        Date date = new Date();
        // Null or empty input returns an empty string before any parsing.
        if (time == null || "".equals(time)) {
            return "";
        }
        // A string with no dash is treated as epoch milliseconds; a non-numeric value such as abc
        // falls back to the current time and so prints as today's HH:mm.
        if (time.indexOf("-") < 0) {
            try {
                date.setTime(Long.parseLong(time));
            } catch (NumberFormatException e) {
                date.setTime(System.currentTimeMillis());
            }
        } else {
            try {
                // A dashed string must match the full pattern; a date-only value without the time
                // part throws ParseException, and date stays at now.
                date = df.parse(time);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // From here the parsed instant is split into calendar fields so it can be compared with
        // now.
        calendar.setTime(date);
        int year = calendar.get(Calendar.YEAR);
        int yearNow = calendarNow.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added; both sides get the same shift, so the
        // comparisons below are unaffected.
        int month = calendar.get(Calendar.MONTH) + 1;
        int monthNow = calendarNow.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int dayNow = calendarNow.get(Calendar.DAY_OF_MONTH);
        // Today means the same year, month and day as the device clock, in the default time zone
        // used by both Calendar instances.
        if (year == yearNow && month == monthNow && day == dayNow) { // 当天的消息
            return df_hours.format(date);
        } else if (year == yearNow && month == monthNow && dayNow - day == 1) { // 昨天的消息
            return "昨天";
        } else { // 更早时间
            // Every other case, including other years, prints the date without the time.
            return df_day.format(date);
        }
    }

}
