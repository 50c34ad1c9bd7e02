package com.bramero.vwechat.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.address.weixin.adpter.AddressPartSharedPre;
import com.bramero.vwechat.ui.address.weixin.adpter.AddressSharedPre;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;

public class checkUpAddressUtil {

    /**
     * 通讯录更新后重建由通讯录得出的缓存：各部门人数、部门全路径
     */
    public static void resetAddressCache(String corpId) {
        Context context = VWeChatApplication.getApplication();
        WeixinService service = new WeixinService();
        new AddressSharedPre(context).saveOrgPersons(service.countORGPerson(corpId));
        new AddressPartSharedPre(context).saveAllPartInfo(service.getAllDepartInfo());
    }

    /**
     * Usage reporting (who used which app or service account, and how): a plain stand-in for the
     * reporting service that records each report in the app's log, off the caller's thread.
     */
    public static void reportAsync(final String memberId, final String name, final String type, final String appId, final String serviceId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogFileUtil.getInstance().writeModuleLog(memberId + "|" + name + "|" + type + "|" + appId + "|" + serviceId, "report");
            }
        }).start();
    }

    /**
     * Opens an app (type "system": an installed package or app screen, "corp": a company app) and
     * reports the use. A null intent (the package is not installed) opens nothing.
     */
    public static void openApp(Context context, Intent intent, String type, String appId) {
        if (intent == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        reportAsync(LoginUtil.getMemberID(), type, "1", appId, "");
    }
}
