/*
 * Carries a phone number's mark as public mutable fields with no behaviour or checks, so any field
 * may be null; the constants give int type codes and string codes.
 */
package com.zentezo.strangecallssdk.bean;

/**
 * 描述：号码标记信息（本地标记、云端查询结果、缓存）
 */
public class MarkNumber {
    /**
     * 标记类型：准确标记、本地、云端
     */
    public static final int TYPE_ACCURATE = 1;
    public static final int TYPE_LOCAL = 2;
    public static final int TYPE_CLOUD = 3;

    public static final String FLAG_ACCURATE = "1";

    /**
     * 标记的提交状态
     */
    public static final String STATUS_UNSUBMITTED = "0";
    /**
     * These two and FLAG_ACCURATE are strings, so compare them with equals rather than ==.
     */
    public static final String STATUS_SUBMITTED = "1";

    public static final String SOURCE_LOCAL = "local";

    public String phone;
    public String mark;
    public String time;
    public String flag;
    public int type;

    public String number;
    public String tag;
    public String source;
    public int count;
    public String logo;
    public String status;
    public String markTime;
    public String title;

    public String phoneNum;
    public String markContent;
    public String contactName;
}
