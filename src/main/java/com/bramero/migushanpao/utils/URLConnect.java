package com.bramero.migushanpao.utils;

import android.content.Context;
import android.util.Patterns;

import com.bramero.migushanpao.bean.Constant;

public class URLConnect {

    /**
     * Read once at class load; the methods below read the cache again on every call.
     */
    private static String sysUrl = Constant.getWeiXinService.getACacheString("sysUrl");
    private static String newFileUrl = Constant.getWeiXinService.getACacheString("newFileUrl");

    // Paths beginning with "group" or "/group" use the file server base, everything else the system base.
    public static String getNewFileUrl(Context context,String imgUrl) {
        String newUrl = "";
        if(!StringUtil.isEmpty(imgUrl) &&(imgUrl.startsWith("group") || imgUrl.startsWith("/group"))){
            newUrl = Constant.getWeiXinService.getACacheString("newFileUrl");
            if (!newUrl.endsWith("/") && !imgUrl.startsWith("/")) {
                newUrl += "/";
            }
        }else
            newUrl = Constant.getWeiXinService.getACacheString("sysUrl");

        return newUrl;
    }

    public static String getVGPUrl(Context context) {
        String sysUrl = Constant.getWeiXinService.getACacheString("sysUrl");
        // No slash is added here, so sysUrl must already end with "/".
        String vgpUrl = sysUrl + "ncag/";
        return vgpUrl;
    }

    // Relative paths get a base URL prepended; full web URLs are returned unchanged.
    public static String createNewFileUrl(String url){
        // Null or empty input is returned as given.
        if(StringUtil.isNotEmpty(url)
                &&(!Patterns.WEB_URL.matcher(url).matches())){
            url = getNewFileUrl(Constant.application,url)+url;
        }
        return url;
    }

}
