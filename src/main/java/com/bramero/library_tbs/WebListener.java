/*
 * Defines the contract through which the library asks the host app to do app-side work. Each
 * request is named by an int code declared here, and the generic methods take that code as type
 * plus string arguments. The method variants differ by what they return (nothing, boolean, int,
 * String, list) and by the context they get: an Activity, WebView, Intent or callback. The
 * implementation dispatches on the code alone.
 */
package com.bramero.library_tbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.bumptech.glide.RequestBuilder;

import java.io.File;
import java.util.List;

/**
@description 基于本地应用资源请求
 */
public interface WebListener {
    /**
     * Interface fields are implicitly public static final and serve as the type argument of the
     * methods below. A new code needs a value not already used here, because requests are told
     * apart by the value alone.
     */
    int Jiangsu_TINGYUN_INIT1 = 195;
    int GET_OA_ACCOUNT = 111;
    int IMAGE_FLAG = 96;
    int IMAGE_CHOICE_MORE = 193;
    /**
     * The "_BACK" codes are their base code with a digit 1 appended, e.g. 193 gives 1931, which
     * keeps them clear of every other code here.
     */
    int IMAGE_CHOICE_MORE_BACK = 1931;
    int ALERT_PERMISSION = 110;
    int AUTO_GLASS = 121;
    int QQ_SHARE_CALLBACK = 120;
    int RN_SELECT = 95;
    int RN_LUYOU = 97;
    int SHARE_VOTE = 119;
    int RN_ADDRESS_SELECT = 118;
    int FILE_CHOICE_MORE = 194;
    /**
     * Same pattern: 194 becomes 1941 for the paired code.
     */
    int FILE_CHOICE_MORE_BACK = 1941;

    int RN_ADAPTER = 112;
    int UPLOAD_IMAGE = 117;
    int OPEN_CUSTOMER_404 = 192;
    int OPEN_CUSTOMER_ERROR = 191;

    int MAX_LOAD_TIME = 190;

    int WEIXINPAY=125;
    int ALIPAY=124;

    int NX_H5_COLLECT = 123;



    int MODEL_OCR = 122;
    int Module_SB_QRCODE = 146;

    int IS_SAFE_APP=196;
    int Module_ImsUtils = 64;

    int Module_MOA_QRCODE = 145;
    int Module_ShowH5Pre = 144;
    int Module_Special_shouldOverrideUrlLoading = 142;
    int Module_Special_onPageFinished = 141;
    int Module_Special_onPageStarted = 143;
    int Module_Special_onLoadResource = 140;
    int Module_Special_Init=139;
    int Module_GO_HTML5_SERVER=138;
    int Module_LOGINOUT=137;
    int Module_VIDEO_MEETING = 136;
    int Module_RN_ROUTER_H5 = 135;
    int Module_DownloadAndOpenFile = 134;
    int Module_XIANGJI = 133;
    int Module_FILE_SELECTOR = 131;
    /**
     * The selector code and its callback code use adjacent values, 131 and 132, so they stay
     * distinct requests.
     */
    int Module_FILE_SELECTOR_CALLBACK = 132;
    int Module_ClearResource = 130;
    int Module_CancelLingXi = 129;
    int Module_StopLingXi = 128;
    int Module_StartLingXi = 127;
    int Module_DownloadOpenFile = 126;

    int Module_GetMemberIdAES = 197;
    int Module_downloadAndPreview = 198;
    /**
     * Paired with Module_choice_Image by the same rule: 199 with a 1 appended gives 1991.
     */
    int Module_choice_Image_back = 1991;
    int Module_choice_Image = 199;
    int Module_Write_log = 200;
    int Module_SHOW_READIND_VOLUME=207;

    int Module_GET_STEPS_SWITCH=203;
    int Module_SET_STEPS_SWITCH=202;
    int Module_INIT_TO_SYSTEM=189;
    int Module_TO_MEMBER_INFO=204;
    int Module_TOP_S_SET=205;
    int Module_TOP_B_SET=206;
    int Module_SET_URL=188;
    int Module_TODAY_STEPS=201;
    /**
     * Codes are not declared in value order, so finding a free value means checking the whole
     * list, not just the neighbouring lines.
     */
    int  Module_IsNetworkConnected=19;
    int Module_Init_LingXiCloud=31;
    int Module_MailBound=32;
    int Module_Init = 10;
    int Module_Record=11;
    int Module_RecordFixedLengthVoice=27;
    int Module_WriteLog=26;
    int Module_OperateLog=18;
    int Module_Init_LocationClient=28;

    int Module_ShowSafety =9;
    int Module_Decode_appId = 13;
    int Module_OpenFile = 22;
    int Module_DecodeAES = 40;
    int Module_DecodeAESNew = 41;
    int Module_EncodeRSA = 42;
    int Module_DecodeRSA = 43;
    int Module_GetAppInfo = 44;
    int Module_WebViewFileSavePath = 20;
    int Module_GetCag = 36;
    int Module_GetAes = 37;
    int Module_GetVersion = 38;
    int Module_EncodeAES = 39;
    int Module_gotoSubOrg = 89;
    int Module_get_News_Label=91;
    int Module_get_ticket=92;
    int Module_Bound139=63;


    int Module_SetReadNum=52;

    int Module_ShareWXCircle=66;
    int Module_TO_STEPLIST=115;
    int Module_ShareWXFriend=65;
    int Module_GetPROFILE_URI=55;

    int Module_UnregisterEventBus=58;
    int Module_RegisterEventBus=57;


    int Module_ShareWBo=67;

    int Module_ServiceSetReadNum=70;

    int Module_H5_GetMailboxBindingInfo=72;
    int Module_H5_GetMeetingRegistration=73;
    int Module_H5_GetInviteInfo=74;
    int Module_H5_BackUserInfo=75;
    int Module_H5_Net_Info=76;
    int Module_H5_BackUserContactInfo=77;
    int Module_GoToParamSet=61;
    int Module_GoToApp_Detail=62;
    int Module_Save_News_Label = 90;
    int Module_ClearHistory = 16;

    int Module_To_People_Detail=78;

    int Module_GetGGInfo=53;
    int Module_GetURL=35;
    int Module_GetDeviceId = 30;
    int Module_Single_Choice_People=80;
    int Module_ScanQRCode = 29;
    int Module_Shared_WorkerMen = 48;
    int Module_GetFilePath = 45;
    int Module_TO_TASK = 105;
    int Module_TO_WORKCIRCLE = 106;

    int Module_Get_GG_Url = 50;
    int Module_Shared_WorkerCircle = 49;
    int Module_set_cookies = 93;
    int Module_share = 83;

    int Module_TO_BGYX = 107;
    int Module_UpdateData = 54;
    int Module_init_session = 94;
    int Module_anhui_distinct = 84;
    int Module_getCurrentCity = 86;
    int Module_get_token = 81;
    int Module_StartRecord = 24;
    int Module_GetPhoneNum = 33;
    int Module_Start_Share = 12;

    int GOTO_FEED_BACK = 100;
    int MODULE_GO_HOME = 212;
    int GOTO_MY_FEED_BACK = 99;

    int H5_BANNER_SHARE = 98;
    int START_RIGHT = 109;

    int MODULE_OPEN_APP=211;
    int Module_selectMembers = 87;
    int Module_StopRecord = 25;

    int Module_GetRootPath = 46;
    int Module_Multiple_Choice_People = 79;

    int Module_GetMemberAvatar = 114;
    int Module_GetMemberName = 113;

    int HAVE_PHONE_POWER = 101;
    int Module_selectSingleMember = 88;
    int Module_Choice_DEPART = 102;

    int Module_SELECT_CORPS = 103;

    int Module_SHARES = 104;

    int Module_Finish_FontSize = 17;
    int Module_invitate_worker = 82;
    int Module_Invitate_QRCode = 85;
    int Module_TO_SIGN = 108;

    int Module_SaveDownloadId=21;
    int Module_Show_LoadingDialog=51;

    int Module_invite_worker_normal=116;
    int Module_ServiceGet139Info = 71;
    int Module_Service_DataUpdate=68;
    int Module_Service_DataUpdateWithoutDialog=69;
    int Module_GetMemberId = 34;

    int Module_UploadVoice=47;
    int Module_OpenImage=14;
    int Module_GetHtml5Param=60;
    int Module_SetmCookie=15;
    int Module_GetmCookie=23;
    int Module_CustomerInfo=56;

@NonNull
 RequestBuilder<Drawable> commonForGlide(int index, String value);
/**
 * These void overloads return nothing to the library, and they differ only in the context passed
 * along: an Intent, nothing, an Activity, or a WebView with its Activity.
 */
void informApp(int type, Intent intent, String... args);
 void informApp(int type, String... args)  ;
 void informApp(int type, Activity activity, String... args);
 void informApp(int type,  WebView webView, Activity activity, String... args);
 /**
  * Results come back through the callback rather than a return value, so the implementation may
  * deliver them later.
  */
 void getAppInfoNeedFlagCallBack(int type, Activity activity, WebFlagCallback callback, String... args);
 /**
  * Unlike its sibling methods, this one takes a whole Intent instead of string arguments.
  */
 void getAppInfoNeedCallBackIntent(int type, Activity activity, WebCallback callback, Intent intent);
 void getAppInfoNeedCallBack(int type, Activity activity, WebCallback callback, String... args);
 /**
  * These getters answer synchronously, and the caller picks the one whose return type matches what
  * the code's implementation produces.
  */
 List<String> getAppInfoList(int type, String... args);
 boolean getAppInfoBoolean(int type, Activity activity, String... args);
 boolean getAppInfoBoolean(int type, String... args);
 int getAppInfoInt(int type, String... args);
 String getAppInfoString(int type, Activity activity, String... args);
 /**
  * This is the only method not keyed by a type code; it turns a File into a Uri using the given
  * Context.
  */
 Uri getFileUri(Context context, File file);


}
