/*
 * Process-wide mutable state plus fixed keys and codes. The ShanpaoInit constructor fills in the
 * user, app and host-service fields, and other code reads them from here. The string fields start
 * as empty strings, so reads made before initialization get "" rather than null, while application
 * and getWeiXinService stay null until then.
 */
package com.bramero.migushanpao.bean;

import android.app.Application;

import com.bramero.migushanpao.GetWeiXinService;

import java.io.File;

/**
 * <p>全局变量</p>
 */
public class Constant {

    public static Application application;
    public static String loginName = "";
    public static String userName = "";
    public static String loginNumber = "";
    public static String corpID = "";
    public static String avatar = "";
    public static String packageName = "";
    public static String versionName = "";

    //JSON返回字段(code,body)
    public static final String JSON_CODE = "response_code";
    public static final String JSON_BODY = "response_body";
    //日志本地存储地址
    public static final String LOG_PATH_NO = "v-crash-log";
    /**
     * With "/" as the separator this evaluates to "/v-crash-log/".
     */
    public static final String LOG_PATH = File.separator + LOG_PATH_NO + File.separator;


    public static final String GET_CAG_KEY = "9012";


    public static String fileUrl = "http://203.0.113.17:11079/";

    //计步器保存文件名
    public static final String TYPE_STEP_COUNTER_HELP = "TYPE_STEP_COUNTER_HELP";
    public static final String FUNCTION_UPLOAD_STEP = "3151";//上传步数
    public static final String FUNCTION_STEP_WEEK = "3153";//本周步数
    public static final String FUNCTION_STEP_CHARTS_PAGE = "3152";//分页查询步数排行榜
    public static final String FUNCTION_STEP_PERSON_INFO = "3154";//个人排名信息
    public static final String FUNCTION_STEP_EDIT_INFO = "3155";//编辑个人基础信息
    public static final String FUNCTION_STEP_LIKE_INFO = "3158";//查看点赞
    public static final String FUNCTION_STEP_UPDATELIKE = "3156";//点赞/取消

    /**
     * Null until ShanpaoInit runs; callers reaching it earlier will get null.
     */
    public static GetWeiXinService getWeiXinService = null;
}
