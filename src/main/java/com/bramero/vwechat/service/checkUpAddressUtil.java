package com.bramero.vwechat.service;

import android.content.Context;

import com.bramero.vwechat.VWeChatApplication;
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
}
