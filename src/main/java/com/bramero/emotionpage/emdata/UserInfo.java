package com.bramero.emotionpage.emdata;

/**
 * Who asks the sticker gateway: filled from the login before each request (BaseIMActivity).
 */
public class UserInfo {
    public static String UserCropId = "";
    public static String UserTel = "";
    public static String UserMemberId = "";
    public static String platform = "";
    public static String client_version = "";
    public static String mobileNetwork = "";

    public static String getTel() {
        return UserTel;
    }
}
