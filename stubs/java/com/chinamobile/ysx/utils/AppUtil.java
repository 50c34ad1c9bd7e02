package com.chinamobile.ysx.utils;

import com.chinamobile.ysx.YSXSdk;
import com.chinamobile.ysx.auther.bean.YSXUser;

/**
 * Stand-in for the YSX video meeting SDK: where its parts find the logged-in account.
 */
public class AppUtil {
    private static final AppUtil instance = new AppUtil();

    public static AppUtil getInstance() {
        return instance;
    }

    public YSXUser getYSXUser() {
        return YSXSdk.getInstance().getYSXuser();
    }
}
