/*
 * Global settings held as public static fields: the server host, the "_v" suffix that
 * MapUtil.getRealName and SystemUtil.regularPhoneNum strip from numbers, and session state such as
 * the login flag, current user and call duration. Any class can read or overwrite these fields.
 */
package com.bramero.voipapp.util;

public class URLConstant {

    /**
     * 不能实例化类
     */
    private URLConstant() {
    }

    /**
     * host ip
     */
    public static String HOST1 = "http://203.0.113.17:12020";

    public static String postfix = "_v";
    
    /**
     * Evaluates to 3600.
     */
    public static int freetimePerMonth = 60 * 60;
    
    public static boolean isLoginIms = false;
    
    public static String currentUser = "";
    
    public static boolean isAutoCut = false;

    public static int duration = 0;

    /** 1 once an OMP conference was created. */
    public static int OMPCallType = 0;

}
