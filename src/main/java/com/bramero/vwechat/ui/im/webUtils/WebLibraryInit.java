/*
 * Connects a web-view library to the app: a WebListener registered with WebInterfaceService
 * answers numbered requests from web pages. It handles them by opening screens, checking
 * permissions, returning app values, or running network calls whose results go back through
 * WebCallback or WebFlagCallback. getInstant builds one shared instance and registers the listener
 * once, after which all requests pass through the flag switches of VwtWebInterfaceListener.
 * Recording needs flag 11 first, which creates the recorder and a listener that files each
 * recording path in localRecords under an id later read by flags 45 and 47. Network helpers run on
 * a fresh single-thread executor and answer on the main looper.
 */
package com.bramero.vwechat.ui.im.webUtils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.RequestBuilder;
import com.bramero.library_tbs.WebCallback;
import com.bramero.library_tbs.WebFlagCallback;
import com.bramero.library_tbs.WebInterfaceService;
import com.bramero.library_tbs.WebListener;
import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.common.glide.CommonGlide;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.task.RequestFactor;
import com.bramero.vwechat.service.checkUpAddressUtil;
import com.bramero.vwechat.ui.ActivityManager;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.common.CommonReq;
import com.bramero.vwechat.ui.dialog.AudioRecordController;
import com.bramero.vwechat.ui.dialog.IRecordLisener;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.MessageByShareActivity;
import com.bramero.vwechat.ui.im.ShowWebImageActivity;
import com.bramero.vwechat.ui.im.announcement.util.AESUtil;
import com.bramero.vwechat.ui.im.announcement.util.GGUtil;
import com.bramero.vwechat.ui.im.announcement.util.RSAUtil;
import com.bramero.vwechat.ui.im.file.FileSelectActivity;
import com.bramero.vwechat.ui.im.model.IMServiceNoUtil;
import com.bramero.vwechat.ui.im.serverno.ParameterSettingActivity;
import com.bramero.vwechat.ui.im.util.ThumbnailUtils;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.im.workCircle.PostTalkByShareActivity;
import com.bramero.vwechat.ui.im.workplatform.db.SNManage;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.bramero.vwechat.ui.setting.ShareInfoActivity;
import com.bramero.vwechat.ui.setting.subscribe.VerifyPhoneNum139Activity;
import com.bramero.vwechat.util.DeviceUtil;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.PhoneRightsUtils;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.util.VoipUseUtil;
import com.bramero.vwechat.util.fontsize.FontSizeCacheUtil;
import com.bramero.vwechat.util.image.MD5;
import com.bramero.vwechat.work.detail.view.AppDetailActivity;
import com.rennodor.component.album.Album;
import com.rennodor.component.alertwindow.FloatUtil;
import com.rennodor.component.alertwindow.view.FloatWindowManager;
import com.rennodor.libzxing.zxing.activity.CaptureActivity;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.ImageUtils;
import com.rennodor.utils.NetworkUtils;
import com.rennodor.utils.StringUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class WebLibraryInit {
    /**
     * Shared instance, set lazily by getInstant; it stays null until the first call, so code
     * reading the field directly instead of calling getInstant can see null.
     */
    public static WebLibraryInit instant = null;
    /**
     * 最大录音时长，单位：秒
     */
    private static final int MAX_AUDIO_TIME = 60;

    /**
     * Fallback length in seconds that flag 27 uses when the page asks for zero or a negative
     * duration.
     */
    private static final int DEFAULT_AUDIO_TIME = 30;

    /**
     * Created only in setRecord (flag 11), while flags 24, 25 and 27 use it, so a page must
     * request flag 11 on this instance before starting or stopping a recording.
     */
    private AudioRecordController audioRecordController;

    /**
     * Maps the generated local id of each finished recording to its file path. The record listener
     * fills it, flag 45 reads it to return a path, and uploadFile (flag 47) reads it to find the
     * file to send.
     */
    private final Map<String, String> localRecords = new HashMap<>();

    /**
     * Receives the path returned by stopRecord in flag 25; replaced on every setRecord call.
     */
    private IRecordLisener lisener;

    /**
     * Last share processor handed out by shareProcessorFor, kept so repeated shares from the same
     * activity and callback reuse one registered WeChat API object.
     */
    private ShareProcessor shareProcessor = null;

    /**
     * Loading dialog shared by logout (flag 137), getCustomerInfo, get139Info and getGGDetail.
     * Each of them overwrites it, so the dismiss in a result handler acts on whichever dialog was
     * assigned last.
     */
    LoadingDialog dlg;
    /**
     * Filled by get139Info on a "200" result and sent back to the page as "isAdd:bindingNum:url";
     * isAdd is set to false there and nothing in this class sets it back to true.
     */
    boolean isAdd = true;
    String bindingNum = "";
    /**
     * Disk cache handle, reassigned from ACache.get(activity) by flag 10 and by the two requests
     * that read their base address from the cache.
     */
    ACache mcache;

    /**
     * The listener the web library calls back into. Each overload switches on an integer flag and
     * ignores flags it does not list, falling back to "", false, null or 0 depending on its return
     * type, or doing nothing for void overloads.
     */
    private class VwtWebInterfaceListener implements WebListener {
        @Override
        public void informApp(int informFlag, WebView webView, Activity activity, String... s) {

        }

        @Override
        public void informApp(int informFlag, Intent intent, String... content) {

        }

        /**
         * Flags without an activity: 21 stores content[0], parsed as a long, through the app's
         * shared-preference helper, and a non-numeric value throws NumberFormatException. 15
         * stores content[0] as the application cookie that getAppInfoString flag 23 returns, and
         * 64 releases VoIP.
         */
        @Override
        public void informApp(int informFlag, String... content) {
            switch (informFlag) {
                case 21:
                    VWeChatApplication.getInstance().getSpUtil().setLongValue(Long.valueOf(content[0]));
                    break;
                case 15:
                    VWeChatApplication.getInstance().setmCookie(content[0]);
                    break;
                case 64:
                    VoipUseUtil.releaseVoip();
                default:
                    break;
            }
        }

        /**
         * Activity-bound requests. Several branches check a runtime permission first; when it is
         * missing they only request it with code 666 and return, so the action is not carried out
         * on that call and the page has to ask again after the grant. content must hold as many
         * entries as the branch reads, or indexing throws ArrayIndexOutOfBoundsException.
         */
        @Override
        public void informApp(int informFlag, Activity activity, String... content) {
            switch (informFlag) {
                case 134:
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 666);
                        return;
                    }
                    String tmpurl = content[0];
                    HttpUtil.getInstance().downloadFile(content[0], activity, content[1]);
                    break;
                case 138:
                    // Looks the service number up in SNManage; a null result means it is not known
                    // locally, so the user is asked to refresh instead of anything opening.
                    CollectionAppDTO app1 = SNManage.getInstance().getSNInfo(content[0]);
                    if (app1 == null) {
                        UIHelper.showToast(activity, activity.getString(R.string.app_not_exist_refresh));
                        return;
                    }
                    SNManage.getInstance().openHTML5(activity, app1);
                    break;
                case 10:
                    // Sets font size level 1 and keeps the ACache handle in mcache.
                    FontSizeCacheUtil.setFontSize(activity, 1);
                    mcache = ACache.get(activity);
                    break;
                case 211:
                    String appNo = content[0];
                    CollectionAppDTO app = SNManage.getInstance().getSNInfo(appNo);
                    if (app == null) {
                        // The toast goes through runOnUiThread so it appears on the main thread
                        // whatever thread delivered the flag; flag 138 toasts directly instead.
                        activity.runOnUiThread(() -> {
                            UIHelper.showToast(activity, activity.getString(R.string.app_info_not_found));
                        });

                    } else {
                        SNManage.getInstance().openHTML5(activity, app);
                    }
                    break;
                case 212:
                    activity.startActivity(new Intent(activity, HomeTabHostAcitivity.class));
                    break;
                case 12:
                    Intent shareInfoIntent = new Intent(activity, ShareInfoActivity.class);
                    activity.startActivity(shareInfoIntent);
                    break;
                case 137:
                    // 退出登录
                    try {
                        // Dialog creation has its own try so a failure to show it does not stop
                        // the logout below.
                        dlg = new LoadingDialog(activity, R.style.dialogNeed, "正在退出...");
                        dlg.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Logout runs on a new thread in this order: broadcast the
                    // notification-manager action, log out, start LoginActivity with isQuite set
                    // to true, finish every tracked activity, dismiss the dialog, then finish this
                    // activity with the push transition.
                    new Thread(() -> {
                        activity.sendBroadcast(new Intent("IMCHATSERVICE_NOTIFICATION_MANAGER"));
                        LoginUtil.logout("no");
                        Intent loginIntent = new Intent(activity, LoginActivity.class);
                        loginIntent.putExtra("isQuite", true);
                        activity.startActivity(loginIntent);
                        ActivityManager.finishAllActivity();
                        try {
                            // The dismiss sits inside a try so an exception from the dialog does
                            // not keep the activity from finishing.
                            if (dlg.isShowing()) {
                                dlg.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        activity.finish();
                        activity.overridePendingTransition(R.anim.push_in, R.anim.push_out);
                    }).start();
                    break;

                case 14:
                    // Camera permission is required before the image viewer opens. content[0] is
                    // passed through as image_urls, and content[1] must be an integer string, e.g.
                    // "2", for the start position.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 666);
                        return;
                    }
                    Intent intent = new Intent();
                    intent.putExtra("image_urls", content[0]);
                    intent.putExtra("position", Integer.valueOf(content[1]));
                    intent.setClass(activity, ShowWebImageActivity.class);
                    activity.startActivity(intent);
                    break;


                case 110:
                    // Static helpers shared with other callers: 110 checks or requests the
                    // floating-window permission, and 109 opens the autostart or app-details
                    // settings screen.
                    WebLibraryInit.suspensionWindow(activity);
                    break;
                case 109:
                    WebLibraryInit.jumpStartInterface(activity);
                    break;
                case 32:

                    // Shows a non-cancelable notice that the e-mail function has been removed; its
                    // only button dismisses it.
                    MyAlertDialog.Builder builder = new MyAlertDialog.Builder(activity);
                     builder.setTitle(activity.getString(R.string.warm_tips));
                     builder.setMessage(activity.getString(R.string.email_function_removed));
                     builder.setCancelable(false).setPositiveButton(activity.getString(R.string.confirm), new DialogInterface.OnClickListener() {

                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                     dialog.dismiss();
                     }
                     });
                     builder.create().show();
                    break;
                case 24:
                    // checkMicrophonePermission runs first, then the explicit RECORD_AUDIO check
                    // decides: without the grant nothing is recorded on this call. Otherwise
                    // recording runs for at most MAX_AUDIO_TIME seconds.
                    PhoneRightsUtils.checkMicrophonePermission(activity);
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 666);
                        return;
                    }

                    audioRecordController.startTimedRecord(activity, MAX_AUDIO_TIME);
                    break;
                case 26:
                    LogFileUtil.getInstance().writeHtmlLog(content[0]);
                    break;
                case 27:
                    // Clamps the requested seconds: "90" becomes 60, "0" or "-5" becomes
                    // DEFAULT_AUDIO_TIME (30), and "45" stays 45. A non-numeric value throws
                    // NumberFormatException from Integer.valueOf.
                    int duration = Integer.valueOf(content[0]);
                    if (duration > MAX_AUDIO_TIME) {
                        duration = MAX_AUDIO_TIME;
                    } else if (duration <= 0) {
                        duration = DEFAULT_AUDIO_TIME;
                    }
                    audioRecordController.startTimedRecord(activity, duration);
                    break;
                case 48:
                    // Opens the in-app message share screen as a text SEND intent with shareType
                    // 1. content[0], [1] and [2] become the url, title and file extras, so all
                    // three must be supplied. Flag 49 builds the same extras for the post screen
                    // and adds isShareByWebView.
                    Intent messageShareIntent = new Intent(activity, MessageByShareActivity.class);
                    messageShareIntent.setType("text");
                    messageShareIntent.setAction("android.intent.action.SEND"); //设置Action
                    messageShareIntent.putExtra("shareType", 1);
                    messageShareIntent.putExtra("url", content[0]);
                    messageShareIntent.putExtra("title", content[1]);
                    messageShareIntent.putExtra("file", content[2]);
                    activity.startActivity(messageShareIntent);
                    break;
                case 29:
                    // Starts the QR scanner for a result with request code 0; flag 145 uses the
                    // same code but adds the isOtherFunc, abID and cbFuncName extras.
                    activity.startActivityForResult(new Intent(activity, CaptureActivity.class), 0);
                    break;
                case 22:
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 666);
                        return;
                    }
                    // content[0] is a local file path; a missing file only shows a toast.
                    File file = new File(content[0]);
                    if (file.exists()) {
                        FileUtils.openFile(activity, file);
                    } else {
                        Toast.makeText(activity, "文件不存在", Toast.LENGTH_SHORT).show();
                    }

                    break;
                case 25:
                    // Stops the recorder and hands its returned path to the listener from
                    // setRecord, which stores it in localRecords and sends the new id to the page.
                    lisener.onSuccess(audioRecordController.stopRecord());
                    break;
                case 17:
                    // 恢复缓存的字体大小
                    FontSizeCacheUtil.setFontSize(activity, FontSizeCacheUtil.getFontSize());
                    break;

                // content[1] is run through IMServiceNoUtil.decode before reporting while
                // content[0] goes as is; the member id, "H5" and "1" are fixed leading arguments.
                case 18:
                    // 上报H5访问地址
                    checkUpAddressUtil.reportAsync(LoginUtil.getMemberID(activity), "H5", "1", content[0], IMServiceNoUtil.decode(content[1]));
                    break;

                case 193:
                    // Storage permission is checked against HomeTabHostAcitivity.instance rather
                    // than the calling activity. When it is granted, the album picker opens with
                    // request code 1931, at most 9 images, 4 columns, no camera and no image
                    // processing. 1931 is also the flag that getAppInfoNeedCallBackIntent handles
                    // for album results.
                    if ((PhoneRightsUtils.checkStoragePermissionWithDialog(HomeTabHostAcitivity.instance))) {
                        Album.startAlbum(activity, 1931
                                , 9 // 指定选择数量。
                                , 4       // 指定Item列数。
                                , activity.getResources().getColor(R.color.color_5da8de) // 指定标题的背景颜色。
                                , activity.getResources().getColor(R.color.color_5da8de) // 指定统计图标、确定按钮、已完成文字的颜色。
                                , Album.IOSTYPE
                                , activity.getString(R.string.confirm)
                                , false  // 指定是否显示拍照。
                                , false  // 指定是否对图片进行处理
                        );
                    }
                    break;
                case 194:
                    // Same storage check as flag 193; content[0] is the JSON that fileSelect
                    // reads.
                    if ((PhoneRightsUtils.checkStoragePermissionWithDialog(HomeTabHostAcitivity.instance))) {
                        fileSelect(activity, content[0]);
                    }
                    break;
                case 61:
                    Intent intent2 = new Intent();
                    intent2.setClass(activity, ParameterSettingActivity.class);
                    // content[0] and content[1] go straight into app_id and app_name; flag 62
                    // below decodes its id with IMServiceNoUtil.decode first.
                    intent2.putExtra("app_id", content[0]).putExtra("app_name", content[1]);
                    activity.startActivity(intent2);
                    break;
                case 49:
                    Intent postShareIntent = new Intent(activity, PostTalkByShareActivity.class);
                    postShareIntent.setType("text");
                    postShareIntent.setAction("android.intent.action.SEND"); //设置Action
                    postShareIntent.putExtra("shareType", 1);
                    postShareIntent.putExtra("url", content[0]);
                    postShareIntent.putExtra("title", content[1]);
                    postShareIntent.putExtra("file", content[2]);
                    postShareIntent.putExtra("isShareByWebView", true);
                    activity.startActivity(postShareIntent);
                    break;

                case 62:
                    Intent intent3 = new Intent();
                    intent3.setClass(activity, AppDetailActivity.class);
                    intent3.putExtra("flag", "1");
                    intent3.putExtra("appId", IMServiceNoUtil.decode(content[0]));
                    intent3.putExtra("app_name", content[1]);
                    activity.startActivity(intent3);
                    break;
                case 63:
                    Intent intent5 = new Intent();
                    intent5.setClass(activity, VerifyPhoneNum139Activity.class);
                    // Boolean.valueOf gives true only for "true" in any letter case, so any other
                    // text, including null, passes false as operIsAdd.
                    intent5.putExtra("operIsAdd", Boolean.valueOf(content[0]));
                    intent5.putExtra("bindingNum", content[1]);
                    activity.startActivity(intent5);
                    break;
                case 145:
                    Intent intent4 = new Intent(activity, CaptureActivity.class);
                    intent4.putExtra("isOtherFunc", true);
                    intent4.putExtra("abID", content[0]); // img id
                    intent4.putExtra("cbFuncName", content[1]); // callback 方法名称
                    activity.startActivityForResult(intent4, 0);
                    break;
                case 189:
                    // Only the exact value "1" opens the wireless settings; String.valueOf turns a
                    // null entry into "null", which does nothing.
                    if("1".equals(String.valueOf(content[0]))){
                        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Synchronous string answers for the page; unlisted flags fall through to the final return
         * of "".
         */
        @Override
        public String getAppInfoString(int informFlag, Activity activity, String... content) {
            StringBuilder sb = null;
            switch (informFlag) {
                case 20:
                    return Constant.webViewFileSavePath;
                case 13:
                    return IMServiceNoUtil.decode(content[0]);
                case 33:
                    return LoginUtil.getLN(activity);
                case 34:
                    return LoginUtil.getMemberID(activity);
                case 188:
                    return content[0];
                case 30:
                    return DeviceUtil.getDeviceUuid(activity);
                case 111:
                    try {
                        // Reads the cached oaAccountList JSON array and returns the accountArr of
                        // the entry whose userId matches the logged-in member, with brackets and
                        // quotes stripped: ["a1","b2"] becomes a1,b2. No match returns "", and any
                        // exception while parsing or matching also yields "".
                        String oaAccountList = ACache.get(activity).getAsString("oaAccountList");
                        JSONArray jsonArray = JSON.parseArray(oaAccountList);
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject object = (JSONObject) jsonArray.get(i);
                            String userId = object.getString("userId");
                            if (userId.equals(LoginUtil.getMemberID())) {
                                String accountArr = object.getString("accountArr");
                                return accountArr.replace("[", "").replace("]", "").replaceAll("\"", "");
                            }
                        }

                    } catch (Exception e) {
                        return "";
                    }
                    return "";
                case 35:
                    return URLConnect.getUrl(activity);
                case 36:
                    return URLConnect.getVGPUrl(activity);
                case 50:
                    // Appends the id in content[0] and the member id to the news page URL with
                    // "&", e.g. <base>&id=42&userid=<member>.
                    return URLConnect.createHtmlUrl("/h5/html/news/index.html") + "&id=" + content[0] + "&userid=" + LoginUtil.getMemberID();

                case 37:
                    // 37 returns the AES key derived for the logged-in number; 39 passes
                    // content[0] and content[1] to AESUtil.encode, and 40 and 41 pass them to
                    // AESUtil.decode.
                    return AESUtil.getAesKey(activity, LoginUtil.getLN(activity));
                case 39:
                    return AESUtil.encode(content[0], content[1]);
                case 40:
                case 41:
                    return AESUtil.decode(content[0], content[1]);
                case 23:
                    return VWeChatApplication.getInstance().getmCookie();
                case 75:
                    // The JSON text is built by hand, parsed and serialised again, so the page
                    // receives an object such as {"telnum":"<number>","userid":"<id>"}.
                    sb = new StringBuilder();
                    sb.append("{\"telnum\":\"");
                    sb.append(LoginUtil.getLN());
                    sb.append("\",\"userid\":\"");
                    sb.append(LoginUtil.getMemberID());
                    sb.append("\"}");
                    return String.valueOf(JSON.parseObject(sb.toString()));
                case 42:
                    try {
                        // 42 and 43 use the public key string from resources for RSA encryption
                        // and decryption; any failure returns null rather than "", so the page has
                        // to handle both.
                        return RSAUtil.encryptPublicKey(content[0], VWeChatApplication.getApplication().getResources().getString(R.string.publickey));

                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                case 43:
                    try {
                        return RSAUtil.decryptPublicKey(content[0], VWeChatApplication.getApplication().getResources().getString(R.string.publickey));

                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                case 44:
                    PackageManager pm = activity.getPackageManager();
                    try {
                        // Returns the installed versionName, or "" if the package lookup throws.
                        PackageInfo pi = pm.getPackageInfo(activity.getPackageName(), 0);
                        return pi.versionName;
                    } catch (Exception e) {
                        return "";
                    }
                case 45:
                    // Returns the file path stored for a recording id from setRecord, or null when
                    // the id is unknown.
                    return localRecords.get(content[0]);
                case 46:
                    return Constant.filePath()+"WebViewPhoto/";
                case 55:
                    return "linkclick://com.bramero.vwechat_message_private_url";
                case 72:
                    sb = new StringBuilder();
                    // Same hand-built, reparsed JSON as flag 75, with a fixed ifBinding of "0" and
                    // an empty mailboxBinding in front.
                    sb.append("{\"ifBinding\":\"0\",\"mailboxBinding\":\"\",\"telnum\":\"");
                    sb.append(LoginUtil.getLN());
                    sb.append("\",\"userid\":\"");
                    sb.append(LoginUtil.getMemberID());
                    sb.append("\"}");
                    return String.valueOf(JSON.parseObject(sb.toString()));
                case 76:
                    return NetworkUtils.getNetworkName(activity);
                case 77:
                    return new WeixinService().getInfoByUserID(content[0]);

                case 73:
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("{\"ifRegistered\":\"");
                    // ifRegistered is 1 or 0 from CommonReq.isRegistDHHY on an instance obtained
                    // with a null context; telnum and userid follow as in flag 75.
                    stringBuilder.append(CommonReq.getInstance(null).isRegistDHHY() ? 1 : 0);
                    stringBuilder.append("\",\"telnum\":\"");
                    stringBuilder.append(LoginUtil.getLN());
                    stringBuilder.append("\",\"userid\":\"");
                    stringBuilder.append(LoginUtil.getMemberID());
                    stringBuilder.append("\"}");
                    return String.valueOf(JSON.parseObject(stringBuilder.toString()));
            }
            return "";
        }

        /**
         * Results that arrive as an Intent. Each branch turns the selected files into base64 data
         * URIs and passes them to webCallback as a JSON array string.
         */
        @Override
        public void getAppInfoNeedCallBackIntent(int informFlag, Activity activity, WebCallback webCallback, Intent intent) {
            Intent intent1 = null;
            switch (informFlag) {

                case 1931:
                    intent1 = intent;
                    // A null intent returns without calling webCallback.
                    if (intent1 == null) {
                        return;
                    }
                    String data1;
                    List<String> stringList = new ArrayList<>();
                    List<String> result = com.rennodor.component.album.Album.parseResult(intent1);
                    // The loop sleeps 10 ms before each path after the first. Any path that is not
                    // an image or no longer exists shows a toast and returns from the whole
                    // method, so webCallback is not called and images already encoded are dropped.
                    for (int a = 0; a < result.size(); a++) {
                        if (a != 0) {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException ignored) {

                            }
                        }

                        if (!FileUtils.isImage(result.get(a))) {
                            UIHelper.showToast(activity, "请选择图片文件");
                            return;
                        }

                        if (!new File(result.get(a)).exists()) {
                            UIHelper.showToast(activity, "选择的文件不存在");
                            return;
                        }
                        if (result.get(a) != null) {
                            // Each image goes through ThumbnailUtils.createThumbnail with 320 and
                            // 10 * 1024 as arguments. The thumbnail bytes are base64-encoded
                            // without line breaks, and the MIME type is read from the original
                            // file, giving entries like data:image/jpeg;base64,<bytes>.
                            String tmpPath = ThumbnailUtils.createThumbnail(result.get(a), 320, 10 * 1024L);
                            data1 = Base64.encodeToString(FileUtils.readFileToBytes(new File(tmpPath)), Base64.NO_WRAP);
                            data1 = "data:" + getImgMimeType(new File(result.get(a))) + ";base64," + data1;
                            stringList.add(data1);

                        }
                    }
                    webCallback.willWork(JSON.toJSONString(stringList));
                    break;
                case 1941:
                    List<String> stringList1 = new ArrayList<>();
                    String data2;
                    // Entries in CHOICE_LIST have the form path#size. A size of 0, e.g.
                    // "/x/a.pdf#0", shows a toast and is skipped without ending the loop, and a
                    // missing or empty list sends "[]".
                    if (intent != null && intent.getStringArrayListExtra("CHOICE_LIST") != null && intent.getStringArrayListExtra("CHOICE_LIST").size() > 0) {
                        List<String> stringList2 = intent.getStringArrayListExtra("CHOICE_LIST");
                        for (int b = 0; b < stringList2.size(); b++) {
                            if (Integer.parseInt(stringList2.get(b).split("#")[1]) == 0) {
                                Toast.makeText(activity, "不能选择空文件，请重新选择", Toast.LENGTH_SHORT).show();
                                continue;
                            }
                            String s = stringList2.get(b).split("#")[0];
                            String filename = new File(s).getName();
                            // The lower-cased suffix from FileUtils.getSuffix becomes the subtype
                            // after application/, except that a suffix of "ofd" is sent as
                            // application/octet-stream.
                            String temp = FileUtils.getSuffix(filename).toLowerCase();
                            data2 = Base64.encodeToString(FileUtils.readFileToBytes(new File(s)), Base64.NO_WRAP);
                            if (temp.equals("ofd")) {
                                stringList1.add("data:application/octet-stream" + ";base64," + data2);
                            } else {
                                stringList1.add("data:application/" + temp + ";base64," + data2);
                            }
                        }
                    }
                    webCallback.willWork(JSON.toJSONString(stringList1));
                    break;


            }

        }

        /**
         * Requests whose answer, if any, comes through webCallback from the helper each branch
         * calls.
         */
        @Override
        public void getAppInfoNeedCallBack(int informFlag, Activity activity, WebCallback webCallback, String... content) {

            switch (informFlag) {
                case 9:
                    showSafetyDialog(activity, webCallback);
                    break;
                case 11:
                    setRecord(activity, webCallback);
                    break;
                case 65:
                    //微信分享消息
                    shareProcessorFor(activity, webCallback).shareViaWx(0);
                    break;
                case 66:
                    //微信分享朋友圈
                    shareProcessorFor(activity, webCallback).shareViaWx(1);
                    break;
                case 68:
                    // LogUpLoadingUtil is constructed with a different flag combination for each
                    // of 68, 69 and 54, and the new object is not kept.
                    new LogUpLoadingUtil(activity,true,true,false);
                    break;
                case 69:
                    new LogUpLoadingUtil(activity,false,true,false);
                    break;
                case 70:
                    serviceSetLastReadNum(activity, content[0], content[1], webCallback);
                    break;
                case 104:
                    // content[0] must be a JSON object with type, imgUrl, clickUrl, title and
                    // desStr. imgUrl passes through StringUtils.defaultIfEmpty before toShare
                    // decides whether to download an image.
                    JSONObject jsonObject = (JSONObject) JSON.parse(content[0]);
                    String type = jsonObject.getString("type");
                    String imgUrl = StringUtils.defaultIfEmpty(jsonObject.getString("imgUrl"));
                    String clickUrl = jsonObject.getString("clickUrl");
                    String title = jsonObject.getString("title");
                    String desStr = jsonObject.getString("desStr");
                    toShare(type, title, desStr, imgUrl, clickUrl, activity, webCallback);
                    break;
                case 28:
                    PhoneRightsUtils.checkLocationPermission(activity);
                    break;
                case 47:
                    // content[0] is the upload file type and content[1] the recording id that
                    // uploadFile looks up in localRecords.
                    uploadFile(activity,webCallback,content[0],content[1]);
                    break;
                case 52:
                    setReadNum(activity, content[0],webCallback);
                    break;
                case 54:
                    Boolean b = true;
                    new LogUpLoadingUtil(activity,b,false,false);
                    break;
                case 74:

                    GetInviteInfo(webCallback, content[0],content[1]);
                    break;
                case 127:
                    getLingXiInfo(1, activity,webCallback);
                    break;
                case 128:
                    getLingXiInfo(2, activity,webCallback);
                    break;
                case 129:
                    getLingXiInfo(3, activity,webCallback);
                    break;
                case 31:
                    setLingXiCloud(activity,webCallback);
                    break;
            }
        }

        /**
         * Requests answered through WebFlagCallback with a numeric status plus a string; each
         * helper defines its own status codes.
         */
        @Override
        public void getAppInfoNeedFlagCallBack(int informFlag, Activity activity, WebFlagCallback webFlagCallback, String... content) {
            switch (informFlag) {
                case 56:
                    getCustomerInfo(activity, webFlagCallback);
                    break;
                case 53:
                    getGGDetail(activity, webFlagCallback, content[0]);
                    break;
                case 71:
                    get139Info(activity, webFlagCallback);
                    break;
            }
        }

        @Override
        public List<String> getAppInfoList(int informFlag, String... content) {
            List<String> list = null;
            switch (informFlag) {
                case 60:
                    // Returns the app ids registered under content[0] in the application's
                    // html5Param map as a fixed-size list, or null for an unknown key or any other
                    // flag.
                    String appIds[] = VWeChatApplication.getInstance().html5Param.get(content[0]);
                    if (appIds != null)
                        list = Arrays.asList(appIds);
                    break;
            }
            return list;
        }

        @Override
        public boolean getAppInfoBoolean(int informFlag, Activity activity, String... content) {
            boolean isTrue = false;
            switch (informFlag) {
                // Camera permission is checked first and storage only after it passes; true is
                // returned only when both pass.
                case 133:
                    if (!PhoneRightsUtils.ensureCameraPermission(activity)) {
                        return false;
                    }
                    if (!PhoneRightsUtils.checkStoragePermissionWithDialog(activity)) {
                        return false;
                    }
                    isTrue = true;
                    break;
            }
            return isTrue;
        }

        @Override
        public boolean getAppInfoBoolean(int informFlag, String... content) {
            // 19 reports current connectivity, 192 is always true, and every other flag is false.
            switch (informFlag) {
                case 19:
                    return NetworkUtils.isConnected(VWeChatApplication.getApplication());
                case 192:
                    return true;

            }
            return false;
        }
        @Override
        public int getAppInfoInt(int informFlag, String... content) {
            // Every flag returns 0.
            return 0;
        }

        @Override
        @NonNull
        public RequestBuilder<Drawable> commonForGlide(int functionPosition, String url) {

            // Only position 1 uses loadImage with false as its second argument; every other value,
            // including 0, uses the fade-in loader.
            if (functionPosition == 1) {
                return CommonGlide.getDefault().loadImage(url, false);
            } else {
                return CommonGlide.getDefault().loadWithFade(url);
            }

        }


        @Override
        public Uri getFileUri(Context context, File file) {
            // The authority string must equal that of a FileProvider declared in the manifest,
            // otherwise getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(context, "com.bramero.vwechat.fileProvider", file);
            return uri;
        }
    }

    private void getLingXiInfo(int callFuncCode, Activity activity, WebCallback webCallback) {
    }

    private void setLingXiCloud(Activity activity, WebCallback webCallback) {
    }

    /**
     * Returns true when online; when offline it shows a toast and returns false, and the result
     * handlers below check it before reporting.
     */
    public boolean detect(Activity activity) {
        if (!NetworkUtils.isConnected(activity)) {
            Toast.makeText(activity, activity.getString(R.string.network_unavailable_retry), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Reads the VIC base address from the cache, posts msisdn and a fixed name to
     * /VIC/vhall/getVhall on a new single-thread executor, and handles the reply on the main
     * looper. Statuses are 1 for an empty reply, 2 with the url when result is "200", and 3 for
     * any other result or a parse failure.
     */
    private void getCustomerInfo(Activity activity, WebFlagCallback webFlagCallback){
        dlg = new LoadingDialog(activity, R.style.dialogNeed, activity.getString(R.string.please_wait));
        dlg.show();
        Executors.newSingleThreadExecutor().execute(() -> {
            Map<String, String> param = new HashMap<>();
            mcache = ACache.get(activity);
            String vicUrl = mcache.getAsString("VICURL");
            param.put("msisdn",LoginUtil.getLN());
            param.put("name", "meter");
            // When no VICURL is cached, the post target is "" rather than a bare path.
            String res = URLClientUtil.$_post(param, vicUrl == null ? "" : vicUrl + "/VIC/vhall/getVhall");
            new Handler(Looper.getMainLooper()).post(() -> {
                dlg.dismiss();
                try {
                    // The connectivity check runs after the request has finished; when offline it
                    // toasts and returns without calling webFlagCallback.
                    if (!detect(activity)) {
                        return;
                    }
                    // The "".equals test comes first, so a null reply also takes this branch
                    // without throwing.
                    if ("".equals(res) || res == null) {
                        UIHelper.showToast(activity, activity.getString(R.string.network_error_check_connection));
                        webFlagCallback.willWork(1, "");
                    } else {
                        org.json.JSONObject jsonObject = new org.json.JSONObject(res);
                        String result = jsonObject.getString("result");
                        if (result.equals("200")) {
                            String url = jsonObject.getString("url");
                            webFlagCallback.willWork(2, url);
                        }else {
                            webFlagCallback.willWork(3,"");
                        }
                    }
                } catch (Exception e) {
                    webFlagCallback.willWork(3,"");
                }
            });
        });
    }

    /**
     * Same shape as getCustomerInfo but posts vwtTel to VFCURL + /VFC/mail/useMail. Status 2
     * carries "isAdd:bindingNum:url", e.g. "false:<Mobile_No>:<url>". Result "0" shows a binding
     * prompt instead of answering directly, and other results or failures give 5 with a retry
     * message.
     */
    private void get139Info(Activity activity,WebFlagCallback webFlagCallback) {
        dlg = new LoadingDialog(activity, R.style.dialogNeed, activity.getString(R.string.please_wait));
        dlg.show();
        Executors.newSingleThreadExecutor().execute(() -> {
            Map<String, String> param = new HashMap<>();
            mcache = ACache.get(activity);
            String vfcUrl = mcache.getAsString("VFCURL");
            param.put("vwtTel",LoginUtil.getLN());
            String res = URLClientUtil.$_post(param, vfcUrl == null ? "" : vfcUrl + "/VFC/mail/useMail");
            new Handler(Looper.getMainLooper()).post(() -> {
                dlg.dismiss();
                try {
                    if (!detect(activity)) {
                        return;
                    }
                    if ("".equals(res) || res == null) {
                        UIHelper.showToast(activity, activity.getString(R.string.network_error_check_connection));
                        webFlagCallback.willWork(1, "");
                    } else {
                        JSONObject jsonObject = JSON.parseObject(res);
                        String result = jsonObject.getString("result");
                        if (result.equals("200")) {
                            isAdd = false;
                            try {
                                bindingNum = jsonObject.getString("Mobile_No");
                            } catch (Exception e) {
                                bindingNum = "";
                            }
                            String url = jsonObject.getString("url");
                            webFlagCallback.willWork(2,isAdd+":"+bindingNum+":"+url);
                        }else if (result.equals("0")) {
                            // The answer for result "0" is left to the two button listeners, which
                            // receive a VerifyPhonePrompt holding this instance, the callback and
                            // the activity.
                            AlertDialog.Builder builder = new MyAlertDialog.Builder(activity);
                            VerifyPhonePrompt prompt = new VerifyPhonePrompt(WebLibraryInit.this, webFlagCallback, activity);
                            builder.setMessage(activity.getString(R.string.email_not_bound)).setCancelable(false)
                                    .setPositiveButton(activity.getString(R.string.confirm), new WebLibraryInitConfirmListener(prompt))
                                    .setNegativeButton(activity.getString(R.string.back), new WebLibraryInitCancelListener(prompt));

                            builder.create().show();
                        }else {
                            webFlagCallback.willWork(5,activity.getString(R.string.connection_error_retry));
                        }
                    }
                } catch (Exception e) {
                    webFlagCallback.willWork(5,activity.getString(R.string.connection_error_retry));
                }
            });
        });
    }


    /** The 139-mail binding prompt: what its two buttons report to and where they open the binding page from. */
    static class VerifyPhonePrompt {
        /**
         * Set once by the constructor when get139Info builds the prompt.
         */
        final WebLibraryInit init;
        final WebFlagCallback callback;
        final Activity activity;

        VerifyPhonePrompt(WebLibraryInit init, WebFlagCallback callback, Activity activity) {
            this.init = init;
            this.callback = callback;
            this.activity = activity;
        }
    }

    /**
     * Decodes only the image header (inJustDecodeBounds), so no pixels are allocated. It returns
     * the decoder's MIME type, e.g. "image/png", or null when the file cannot be decoded as an
     * image.
     */
    public String getImgMimeType(File file) {
        BitmapFactory.Options bfoOptions = new BitmapFactory.Options();
        bfoOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bfoOptions);
        String extension = bfoOptions.outMimeType;
        return extension;
    }

    /**
     * Sends request "1325" with the user's number, the member id and the given time range. Success
     * and failure data both go to webCallback unchanged, so the page has to tell them apart from
     * the content.
     */
    private void GetInviteInfo(WebCallback webCallback, String startTime, String endTime) {
        Map<String, String> param = new HashMap<>();
        param.put("telnum", LoginUtil.getLN());
        param.put("userid", LoginUtil.getMemberID());
        param.put("startTime", startTime);
        param.put("endTime", endTime);
        RequestFactor.sendRequest(new IRequestListener() {
            @Override
            public void onSuccess(Object data) {
                webCallback.willWork(data);
            }

            @Override
            public void onFailed(Object data) {
                webCallback.willWork(data);
            }
        }, param, "1325");
    }


    /**
     * Opens the file picker for a result with request code 1941 and at most 5 files. json must
     * hold a fileType array, e.g. {"fileType":["pdf","docx"]}, whose entries become the FILE_TYPE
     * filter; an empty array leaves that extra unset. 1941 is also the flag
     * getAppInfoNeedCallBackIntent uses for CHOICE_LIST results.
     */
    private void fileSelect(Activity activity, String json){
        JSONObject jsonObject = JSON.parseObject(json);
        Intent intent1 = new Intent(activity, FileSelectActivity.class);
        // 最多选择5个
        intent1.putExtra("MAX_COUNT", 5);
        List<String> fileType = JSON.parseArray(jsonObject.getString("fileType"),String.class);
        if(fileType.size()> 0){
            intent1.putExtra("FILE_TYPE", fileType.toArray(new String[]{}));
        }
        intent1.putExtra("RESULT_CODE", 1941);
        intent1.putExtra("BUTTON_STR", activity.getString(R.string.confirm));
        activity.startActivityForResult(intent1, 1941);
    }




    /**
     * Loads announcement detail with request "2002" in the background and answers on the main
     * looper. Statuses are 1 for an empty reply, 2 with a local HTML path when the written file is
     * found, and 3 with the raw announcementInfo otherwise. 4 carries response_desc on a
     * non-"0000" code or a retry message on any exception. If the device is offline after the
     * request, there is no answer.
     */
    private void getGGDetail(Activity activity, WebFlagCallback webFlagCallback , String id) {

        dlg = new LoadingDialog(activity, R.style.dialogNeed, activity.getString(R.string.please_wait));
        dlg.show();
        Executors.newSingleThreadExecutor().execute(() -> {
            Map<String, String> param = new HashMap<>();
            param.put("id", id);
            String res = HttpUtil.getInstance().requestAES(param, "2002");
            new Handler(Looper.getMainLooper()).post(() -> {
                dlg.dismiss();
                try {
                    if (!detect(activity)) {
                        return;
                    }
                    if ("".equals(res) || res == null) {
                        UIHelper.showToast(activity, activity.getString(R.string.network_error_check_connection));
                        webFlagCallback.willWork(1, "");
                    } else {
                        JSONObject jsonObject = JSON.parseObject(res);
                        String code = jsonObject.getString("response_code");
                        if (code.equals("0000")) {
                            JSONObject body = JSON.parseObject(jsonObject.getString("response_body"));
                            String announcementInfo = body.getString("announcementInfo");
                            GGUtil.writeHTML("", announcementInfo);
                            File file = new File("file:///mnt/sdcard/app/.HTML_INFO/" + "");
                            if (file.exists()) {
                                webFlagCallback.willWork(2, "file:///mnt/sdcard/app/.HTML_INFO/" + "");
                            } else {
                                webFlagCallback.willWork(3, announcementInfo);
                            }

                        } else {
                            webFlagCallback.willWork(4, jsonObject.getString("response_desc"));
                        }

                    }
                } catch (Exception e) {
                    webFlagCallback.willWork(4, activity.getString(R.string.connection_error_retry));
                }
            });
        });
    }

    /**
     * Blocks the calling thread for the whole download; returns null on IOException or when the
     * stream is not a decodable image.
     */
    public static Bitmap getBitMBitmap(String urlpath) {
        Bitmap map = null;
        try {
            URL url = new URL(urlpath);
            URLConnection conn = url.openConnection();
            conn.connect();
            InputStream in;
            in = conn.getInputStream();
            map = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * 将Bitmap压缩到指定大小以内
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap, int maxLength) {
        // First tries lossless PNG; only if that exceeds maxLength does the loop switch to JPEG,
        // stepping quality 100, 90, … 10 and then 9, 8, … 1. If the bytes are still over the limit
        // at quality 1, options reaches 0, the loop ends, and those bytes are returned anyway, so
        // the result can exceed maxLength.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        int options = 100;
        while (baos.toByteArray().length > maxLength && options != 0) {
            baos.reset();// 重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
            if (options > 10) {
                options -= 10;// 每次都减少10
            } else {
                options--;// 每次减少1
            }
        }
        return baos.toByteArray();
    }


    /**
     * Wraps the WeChat SDK for one activity and callback. The constructor registers the app and
     * hooks this object in as the SDK event handler, the shareVia methods send requests, and
     * onResp turns the response code into a message for the page.
     */
    private class ShareProcessor implements IWXAPIEventHandler {


        private final Activity activity;
        private IWXAPI wxApi;
        private TextView txt_title;
        private LinearLayout ll_more;
        private ImageView share_qr_code;
        private ImageView share_weixin1;
        private ImageView share_weixin2;
        private ImageView share_sendmsg;
        private LinearLayout ll_cancel;
        private ImageView share_copy;
        public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
        public static final String REDIRECT_URL = "http://www.sina.com";

        public static final String SCOPE =
                "email,direct_messages_read,direct_messages_write,"
                        + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                        + "follow_app_official_microblog," + "invitation_write";

        /**
         * Default description and title built from the app name resource; shareViaWx uses
         * TITLE_STR as the chat title and DES_STR as the timeline title.
         */
        public final String DES_STR = VWeChatApplication.getApplication().getString(R.string.app_name) + "，办公更高效，信息更安全！一起来" + VWeChatApplication.getApplication().getString(R.string.app_name) + "体验吧！";
        public final String TITLE_STR = "1分钟了解" + VWeChatApplication.getApplication().getString(R.string.app_name) + "移动智能办公";

        /**
         * Base share URL set in init; shareViaWx appends "1" for a chat or "2" for the timeline.
         */
        String url = "";
        private final WebCallback callback;

        private ShareProcessor(Activity activity, WebCallback callback) {
            this.activity = activity;
            this.callback = callback;
            init();
        }

        @Override
        public void onReq(BaseReq baseReq) {
        }

        @Override
        public void onResp(BaseResp baseResp) {
            // Only success, user cancel and auth denied produce a message; any other code leaves
            // the page without an answer.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    callback.willWork("分享成功");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    callback.willWork("取消分享");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    callback.willWork("分享被拒绝");
                    break;
                default:
                    break;
            }
        }

        /**
         * Order: fetch the share URL, send log interface "11", create the API with the configured
         * app id, let it handle the activity's current intent with this handler, then register the
         * app id.
         */
        private void init() {
            url = URLConnect.getShareUrl(activity);


            CommonReq.getInstance(activity).reqLogIntf("11");

            wxApi = WXAPIFactory.createWXAPI(activity, activity.getResources().getString(R.string.WX_APP_ID), false);
            wxApi.handleIntent(activity.getIntent(), this);
            wxApi.registerApp(activity.getResources().getString(R.string.WX_APP_ID));

        }

        // 通过微信 分享内容
        private void shareViaWx(int scene) { // 0：微信好友，1：朋友圈
            if (wxApi.isWXAppInstalled()) {
                String newUrl = scene == 0 ? (url + "1") : (url + "2");
                WXWebpageObject wxWebpageObject = new WXWebpageObject();
                wxWebpageObject.webpageUrl = newUrl;

                WXMediaMessage wxMediaMessage = new WXMediaMessage(wxWebpageObject);
                wxMediaMessage.description = DES_STR;
                wxMediaMessage.title = scene == 0 ? TITLE_STR : DES_STR;

                // The thumbnail is always the bundled icon_v drawable.
                Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_v);
                wxMediaMessage.setThumbImage(bmp);

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds serves as the transaction id of the request.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = wxMediaMessage;
                req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                wxApi.sendReq(req);
            } else {
                callback.willWork( activity.getString(R.string.please_install_wechat));
            }
        }
        /**
         * Like shareViaWx but with caller-supplied texts, link and thumbnail; a null pImg falls
         * back to icon_v, and on the timeline content replaces title as the message title.
         */
        private void shareViaWxTE(int scene, String title, String content, String pageUrl, Bitmap pImg) {
            if (wxApi.isWXAppInstalled()) {
                WXWebpageObject wxWebpageObject = new WXWebpageObject();
                wxWebpageObject.webpageUrl = pageUrl;
                WXMediaMessage wxMediaMessage = new WXMediaMessage(wxWebpageObject);
                wxMediaMessage.description = content;
                wxMediaMessage.title = scene == 0 ? title : content;
                Bitmap bitmap = pImg != null ? pImg : BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon_v);
                wxMediaMessage.setThumbImage(bitmap);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = wxMediaMessage;
                req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                wxApi.sendReq(req);
            } else {
                callback.willWork( activity.getString(R.string.please_install_wechat));
            }
        }

        // 通过微信 分享图片
        public void shareViaWxPicture(int scene, Bitmap bitmap) {
            if (wxApi.isWXAppInstalled()) {
                WXImageObject imageObject = new WXImageObject(bitmap);
                WXMediaMessage wxMediaMessage = new WXMediaMessage();
                wxMediaMessage.mediaObject = imageObject;
                // The thumbnail bytes are limited through bitmap2Bytes to 32 KB (32768 bytes),
                // while the full bitmap goes into the image object.
                int maxLength = 1024 * 32;
                byte buffer[] = bitmap2Bytes(bitmap, maxLength);
                wxMediaMessage.thumbData = buffer;

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = wxMediaMessage;
                req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                wxApi.sendReq(req);
            } else {
                callback.willWork( activity.getString(R.string.please_install_wechat));
            }
        }
    }

    /**
     * Uploads a recording in the background: filePath is a local id from setRecord resolved
     * through localRecords, and the file is posted with "video" and fileType as the last two
     * arguments. Only a non-null reply reaches the page, as "javascript:onUploadVoiceSuc('<url>')"
     * on the main thread. An unknown id, a null fileType or a null reply produces no callback.
     */
    private void uploadFile(Activity activity, WebCallback callback1,String fileType, String filePath) {
        Executors.newSingleThreadExecutor().execute(() -> {
            Map<String, String> param = new HashMap<>();
            String path = localRecords.get(filePath);
            String http = null;
            if(fileType!=null&& path!=null) {
                 http = URLClientUtil.postFile(param, path, "video", fileType);
            }
            if (http != null) {
                String uploadedUrl = http;
                new Handler(Looper.getMainLooper()).post(() -> {
                    callback1.willWork("javascript:onUploadVoiceSuc('" + uploadedUrl + "')");
                });
            }
        });

    }

    /**
     * Asks the user about the site's security issue; confirm answers "true" and cancel answers
     * "false", and setCancelable(false) keeps the back key from closing the dialog without a
     * choice.
     */
    private void showSafetyDialog(Activity activity, WebCallback webCallback) {
        AlertDialog.Builder builder = new MyAlertDialog.Builder(activity);
        builder.setMessage(activity.getString(R.string.website_security_issue)).setCancelable(false).setPositiveButton(activity.getString(R.string.confirm), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                webCallback.willWork("true");
            }
        }).setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                webCallback.willWork("false");
            }
        });
        builder.create().show();
    }


    /**
     * Id for a recording: the MD5 of the current time in milliseconds, via the app's MD5 helper.
     */
    private String getLocalID() {
        return MD5.Md5("" + System.currentTimeMillis());
    }

    /**
     * The new listener stores each non-null path under a fresh local id and sends that id to the
     * page on the UI thread; a null path sends nothing. A new AudioRecordController, tagged with
     * the current member id, replaces any previous one, so calling this again drops the earlier
     * recorder.
     */
    private void setRecord(final Activity activity, final WebCallback webCallback) {
        this.lisener = new IRecordLisener() {
            @Override
            public void onSuccess(String audioPath) {
                if (audioPath != null) {
                    final String loaclId = getLocalID();
                    localRecords.put(loaclId, audioPath);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webCallback.willWork(loaclId);
                        }
                    });
                }
            }

            public void onFail(String tip) {

            }
        };
        this.audioRecordController = new AudioRecordController();
        this.audioRecordController.setFileTag(getCurrentUser(""));
        this.audioRecordController.setListener(this.lisener);
    }

    /**
     * Fetches the read count with request "2003" and always answers from the finally block: "阅读人数
     * " plus announcementRecord on code "0000", otherwise a retry message. Because a return inside
     * the try still runs finally, an offline device answers with "".
     */
    private void setReadNum(Activity activity, String id,WebCallback callback){
        Executors.newSingleThreadExecutor().execute(() -> {
            Map<String, String> param = new HashMap<>();
            param.put("id", id);
            String res = HttpUtil.getInstance().requestAES(param, "2003");
            new Handler(Looper.getMainLooper()).post(() -> {
                String readNum = "";
                try {
                    if (!detect(activity)) {
                        return;
                    }
                    if ("".equals(res) || res == null) {
                        readNum = activity.getString(R.string.connection_error_retry);
                    } else {
                        JSONObject jsonObject = JSON.parseObject(res);
                        String code = jsonObject.getString("response_code");
                        if (code.equals("0000")) {
                            JSONObject body = JSON.parseObject(jsonObject.getString("response_body"));
                            readNum = "阅读人数 " + body.getString("announcementRecord");
                        } else {
                            readNum = activity.getString(R.string.connection_error_retry);
                        }
                    }
                } catch (Exception e) {
                    readNum = activity.getString(R.string.connection_error_retry);
                } finally {
                    callback.willWork(readNum);
                }
            });
        });
    }

    /**
     * Like setReadNum but for a service account's latest item, with request "8001"; an empty
     * lastId does nothing and never answers. corpID comes from the activity's req_type extra:
     * "customer" gives "-2", "system" gives "-1", "corp" gives the user's corp id, and anything
     * else gives "".
     */
    protected void serviceSetLastReadNum(Activity activity, String id, String lastId,WebCallback callback) {
        if(!StringUtils.isEmpty(lastId)) {
            Executors.newSingleThreadExecutor().execute(() -> {
                Map<String, String> param = new HashMap<>();
                param.put("serviceID", IMServiceNoUtil.decode(id));
                param.put("newsID", lastId);
                String request = activity.getIntent().getStringExtra("req_type");
                param.put("corpID",request.equals("customer") ? "-2":(request.equals("system") ? "-1":request.equals("corp")? LoginUtil.getCorpID():""));

                String res = HttpUtil.getInstance().requestAES(param, "8001");
                new Handler(Looper.getMainLooper()).post(() -> {
                    String lastReadNum = "";
                    try {
                        if (!detect(activity)) {
                            return;
                        }
                        if ("".equals(res) || res == null) {
                            lastReadNum = activity.getString(R.string.connection_error_retry);
                        } else {
                            JSONObject jsonObject = JSON.parseObject(res);
                            String code = jsonObject.getString("response_code");
                            if (code.equals("0000")) {
                                JSONObject body = JSON.parseObject(jsonObject.getString("response_body"));
                                lastReadNum = "阅读人数 " + body.getString("graphicRecord");
                                Log.i("readNum",lastReadNum);
                            } else {
                                lastReadNum = activity.getString(R.string.connection_error_retry);
                            }
                        }
                    } catch (Exception e) {
                        lastReadNum = activity.getString(R.string.connection_error_retry);
                    } finally {
                        callback.willWork(lastReadNum);
                    }
                });
            });
        }
    }

    /**
     * The share processor is kept and reused only while it belongs to the same activity and
     * callback; otherwise a new one replaces it.
     */
    private ShareProcessor shareProcessorFor(Activity activity, WebCallback callback) {
        // The comparison is by reference, so a different but equivalent callback object creates a
        // new processor and runs its init again.
        if (shareProcessor == null || shareProcessor.activity != activity || shareProcessor.callback != callback) {
            shareProcessor = new ShareProcessor(activity, callback);
        }
        return shareProcessor;
    }

    /**
     * type must be an integer string; 0 and 1 share through WeChat to a chat or the timeline, and
     * 2 and 3 open the in-app message or post share screens with the saved path as the file extra.
     * A non-empty imgUrl is fetched on this thread and saved as
     * <picSavePath1>/<imgUrl.hashCode()>.jpg, e.g. "-1045.jpg". An empty one leaves localId "" and
     * the bitmap null, which falls back to the icon.
     */
    private void toShare(String type, String title,String content,String imgUrl,String clickUrl,Activity activity,WebCallback callback){
        int type1 = Integer.parseInt(type);
        String localId = StringUtils.isEmpty(imgUrl) ? "" :Constant.picSavePath1 + File.separator + imgUrl.hashCode()+".jpg";
        Bitmap bitmap = null;
        if(!StringUtils.isEmpty(imgUrl)){
            bitmap = getBitMBitmap(imgUrl);
            ImageUtils.save(bitmap,localId, Bitmap.CompressFormat.JPEG);
        }
        switch (type1){
            case 0:
                shareProcessorFor(activity, callback).shareViaWxTE(0, title, content, clickUrl, bitmap);
                break;
            case 1:
                shareProcessorFor(activity, callback).shareViaWxTE(1, title, content, clickUrl, bitmap);
                break;
            case 2:
                Intent intent = new Intent(activity, MessageByShareActivity.class);
                intent.setType("text");
                intent.setAction("android.intent.action.SEND"); //设置Action
                intent.putExtra("shareType", 1);
                intent.putExtra("url", clickUrl);
                intent.putExtra("content", content);
                intent.putExtra("title",title );
                intent.putExtra("file", localId);
                activity.startActivity(intent);
                break;
            case 3:
                Intent shareIntent = new Intent(activity, PostTalkByShareActivity.class);
                shareIntent.setType("text");
                shareIntent.setAction("android.intent.action.SEND"); //设置Action
                shareIntent.putExtra("shareType", 1);
                shareIntent.putExtra("url",clickUrl);
                shareIntent.putExtra("content", content);
                shareIntent.putExtra("title", title);
                shareIntent.putExtra("file",localId);
                shareIntent.putExtra("isShareByWebView", true);
                activity.startActivity(shareIntent);
                break;
        }

    }

    /**
     * With the floating-window permission already granted, it shows a confirmation toast on the UI
     * thread; otherwise it starts the permission request through FloatWindowManager without a
     * preliminary dialog.
     */
    public static void suspensionWindow(Activity activity){
        //判断设备是否拥有该 权限 返回true表示拥有 false表示没有 权限
        if(FloatUtil.setContext(activity).commonROMPermissionCheck()){
            activity.runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    Toast.makeText(activity, "悬浮窗设置已开启", Toast.LENGTH_SHORT).show();}});

        } else { //不拥有 申请弹窗
            //申请悬浮窗权限
            FloatWindowManager.getInstance().applyPermissionNoDialog(activity);
        }
    }

    /**
     * Registers a new listener object with WebInterfaceService; getInstant calls this once, when
     * it creates the instance.
     */
    public void setInit() {
        WebInterfaceService.setListener(new VwtWebInterfaceListener());
    }


    /**
     * Returns str unless it is empty, in which case it returns the logged-in member id; setRecord
     * passes "" to get the member id.
     */
    public String getCurrentUser(String str) {
        return StringUtils.isEmpty(str)?LoginUtil.getMemberID()  : str;
    }

    /**
     * Creates the instance and registers its listener only on the first call; later calls return
     * the same object without registering again.
     */
    @SuppressLint("HardwareIds")
    public static WebLibraryInit getInstant() {
        if (instant == null) {
            instant = new WebLibraryInit();
            instant.setInit();
            Map<String, String> param = new HashMap<>();

            System.out.println("使用系统WebView替代X5内核");
        }
        return instant;
    }
    public static String getMobileType() {
        // Build.MANUFACTURER as the device reports it; the comparisons in jumpStartInterfaceDetail
        // are exact and case-sensitive.
        return Build.MANUFACTURER;//手机制造商
    }




    public static void jumpStartInterface(Activity activity) {
        jumpStartInterfaceDetail(activity);
    }

    /**
     * Opens a vendor screen for autostart or permission management when the manufacturer string
     * matches one of five exact values, and otherwise the system app-details page for this
     * package. If starting it throws, for example because a vendor screen is absent on the device,
     * the error is logged and the general settings screen opens instead.
     */
    public static void jumpStartInterfaceDetail(Context context) {
        Intent intent = new Intent() ;
        try {
            ComponentName componentName = null;
            // NEW_TASK lets the start succeed from a non-Activity Context, which this method
            // accepts.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if(getMobileType().equals("Xiaomi")){ //小米手机
                componentName = new ComponentName("com.miui.securitycenter",
                        "com.miui.permcenter.autostart.AutoStartManagementActivity");
            } else if (getMobileType().equals("samsung")) {
                componentName = new ComponentName("com.samsung.android.sm_cn",
                        "com.samsung.android.sm.ui.ram.AutoRunActivity");
            } else if (getMobileType().equals("HUAWEI")) {
                componentName = ComponentName.unflattenFromString(
                        "com.huawei.systemmanager/.appcontrol.activity.StartupAppControlActivity");
            } else if (getMobileType().equals("vivo")) {
                componentName = ComponentName.unflattenFromString(
                        "com.vivo.permissionmanager/.activity.PurviewTabActivity");
            } else if (getMobileType().equals("OPPO")) {
                componentName = ComponentName.unflattenFromString(
                        "com.coloros.safecenter/com.coloros.privacypermissionsentry.PermissionTopActivity");
            } else {  //其他手机
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
            }
            // In the fallback branch componentName stays null, so the intent resolves by its
            // action and package data instead of an explicit component.
            intent.setComponent(componentName);
            context.startActivity(intent);
        }catch (Exception e){ //抛出异常就直接打开设置页面
            LogFileUtil.getInstance().writeDefaultLog("jumpStartInterface:"+e);
            context.startActivity(new Intent(Settings.ACTION_SETTINGS ));

        }
    }
}
