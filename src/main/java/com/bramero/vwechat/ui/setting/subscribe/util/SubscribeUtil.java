/*
 * Maintains the subscribed-app list held on the application object, keeping one section header per
 * first letter whose count tracks how many entries sit under it. addItem inserts an entry and then
 * creates or increments its header, and removeItem reverses this, dropping a header when its count
 * reaches zero. Removed IDs are recorded in delAPPList, and type "2" apps also have launch
 * parameters kept in html5Param under their ID. addEnterpriseApp turns a server record into an
 * Item, passes it through addItem and clears any earlier removal mark.
 */
package com.bramero.vwechat.ui.setting.subscribe.util;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.PinYinUtils;
import com.bramero.vwechat.ui.im.serverno.model.EnterpriseApp;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.utils.StringUtils;

import java.util.List;

public class SubscribeUtil {
    /** 添加服务号*/
    public static void addItem(Item item){
        List<Item> list = VWeChatApplication.getInstance().byItemList;
        // An entry whose appID is already listed is ignored, so its header count is not raised
        // twice.
        if(!list.contains(item)){
            VWeChatApplication.getInstance().byItemList.add(item);
            String py = item.getAppNamePY();
            String title = PinYinUtils.getFirstLetter(py);
            // Header keyed by the entry's first pinyin letter; because equality uses appID, it
            // matches an existing header for the same letter.
            Item section = new Item(title,1);
            if(!list.contains(section)){
                VWeChatApplication.getInstance().byItemList.add(section);
            }else{
                // Existing header: with two entries already under the letter, its count goes from
                // 2 to 3.
                int index = list.indexOf(section);
                if(index>=0){
                    Item next = list.get(index);
                    next.setCount(next.getCount()+1);
                }
            }
        }
    }

    /** 删除服务号*/
    public static void removeItem(String appId) {
        List<Item> list = VWeChatApplication.getInstance().byItemList;
        // ID-only key; indexOf finds the listed entry with this appID.
        Item item = new Item(appId);
        int index = list.indexOf(item);
        if(index>=0){
            Item next = list.get(index);
            list.remove(next);
            // Marks the ID as removed; addEnterpriseApp clears the mark if the app is added again.
            VWeChatApplication.getInstance().delAPPList.add(appId);
            if ("2".equals(next.getAppType())){
                VWeChatApplication.getInstance().html5Param.remove(next.getAppID());
            }
            String title = next.getSignLetter();
            // The single-argument constructor sets appID to the letter, matching the header built
            // in addItem.
            Item section = new Item(title);
            index = list.indexOf(section);
            if(index>=0){
                Item sectionInList = list.get(index);
                // Decrement never goes below 0; for example count 1 becomes 0 and the header is
                // removed from the list.
                sectionInList.setCount(sectionInList.getCount()>0?sectionInList.getCount()-1:0);
                if(sectionInList.getCount()==0)list.remove(sectionInList);
            }
        }
    }

    /** 添加企业应用，H5应用同时登记其访问参数*/
    public static void addEnterpriseApp(EnterpriseApp enterpriseApp) {
        String logoUrl = enterpriseApp.getLogo();
        // A logo path that does not contain "http" gets the server base URL prefixed; a null logo
        // stays null.
        if(null != logoUrl && !logoUrl.contains("http")){
            String imgBaseUrl = URLConnect.getUrl(VWeChatApplication.getApplication());
            logoUrl = imgBaseUrl + logoUrl;
        }
        SubscribeUtil.addItem(new Item(enterpriseApp.getName(), enterpriseApp.getId(), enterpriseApp.getType(), logoUrl,enterpriseApp.getFtpUrl()));
        VWeChatApplication.getInstance().delAPPList.remove(enterpriseApp.getId());
        if ("2".equals(enterpriseApp.getType())){
            String url = enterpriseApp.getFtpUrl();
            // Free-login apps get token and user fields appended: "a.html" becomes
            // "a.html?token=…", "a.html?x=1" becomes "a.html?x=1&token=…", and "a.html?" gets no
            // extra separator.
            if("2".equals(enterpriseApp.getIsFreeLogin())){
                if(!url.contains("?")){
                    url += "?";
                }else if(!url.endsWith("?") && !url.endsWith("&")){
                    url += "&";
                }
                url += "token="+enterpriseApp.getToken();
                url += "&FromUserTelNum="+LoginUtil.getLN();
                url += "&FromUserId="+LoginUtil.getMemberID();
                url += "&src=v";
            }
            // Defaults to "0" when the app gives no value.
            String ifNeedsParams = "0";
            if(!StringUtils.isEmpty(enterpriseApp.getIfNeedsParams())){
                ifNeedsParams = enterpriseApp.getIfNeedsParams();
            }
            // Stored by position as url, ifNeedsParams, isFreeLogin, so readers of html5Param
            // depend on this order.
            String[] params = new String[]{url, ifNeedsParams,enterpriseApp.getIsFreeLogin() };
            VWeChatApplication.getInstance().html5Param.put(enterpriseApp.getId(), params);
        }
    }
}
