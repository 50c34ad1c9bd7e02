/*
 * Looks up contact details in a delimited string: entries are split on "@" and fields on "#". Each
 * lookup builds a HashMap from one field to another, then does a single get. The string comes
 * either from the caller or from the ACache entry "test_key". The detail lookups return "" when
 * nothing matches. getRealName instead queries VoipApplication for contacts matching a normalised
 * number, and keeps the last hit in two static fields.
 */
package com.bramero.voipapp.util;

import android.content.Context;

import com.bramero.voipapp.VoipApplication;
import com.bramero.voipapp.model.ContactBean;
import com.bramero.vwechat.netty.util.ACache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapUtil {

    /**
     * A single-entry cache shared by all getRealName calls: the last raw number that resolved and
     * its name.
     */
    private static String cacheNum="";
    private static String cacheName="";

    // 条目以"@"分隔，字段以"#"分隔；以第三个字段为键
    public static String getSDeatils(String detailsList, String phoneMask) {

        if(detailsList==null||"".equals(detailsList)){
            return "";
        }
        Map<String, String> detailsMap = new HashMap<>();
        String[] entries = detailsList.split("@");

        for(String entry : entries){
            // Each entry needs at least three fields. For "A#111#m1@B#222#m2" and phoneMask "m2",
            // the map holds m1→"A#111" and m2→"B#222", so "B#222" is returned. A later entry with
            // the same third field overwrites an earlier one.
            detailsMap.put(entry.split("#")[2], entry.split("#")[0] + "#" + entry.split("#")[1]);
        }

        if(detailsMap.get(phoneMask)!=null&&!"".equals(detailsMap.get(phoneMask))){
            return detailsMap.get(phoneMask);
        }

        return "";
    }

    public static String getSDeatilsName(Context context, String phoneMask) {

        String detailsList = ACache.get(context).getAsString("test_key");
        if(detailsList==null||"".equals(detailsList)){
            return "";
        }
        Map<String, String> detailsMap = new HashMap<>();
        String[] entries = detailsList.split("@");

        for (String entry : entries) {//获取到name标记
        // Entries with fewer than three fields are skipped here, whereas the other variants index
        // field 2 directly.
        if (entry.split("#").length>2) {
            detailsMap.put(entry.split("#")[2], entry.split("#")[0]);
            }
        }

        if (detailsMap.get(phoneMask) != null && !"".equals(detailsMap.get(phoneMask))) {
            return detailsMap.get(phoneMask);
        }

        return "";
    }

    public static String getSDeatilsName(String detailsList,  String phoneMask) {
        if(detailsList==null||"".equals(detailsList)){
            return "";
        }
        Map<String, String> detailsMap = new HashMap<>();
        String[] entries = detailsList.split("@");

        for (String entry : entries) {
            // Same map as getSDeatils, but keyed by the third field to the first field only.
            // "A#111#m1@B#222#m2" with "m1" gives "A".
            detailsMap.put(entry.split("#")[2], entry.split("#")[0]);
        }

        if (detailsMap.get(phoneMask) != null && !"".equals(detailsMap.get(phoneMask))) {
            return detailsMap.get(phoneMask);
        }
        return "";
    }

    public static String getSDeatilsPhone(Context context, String phone) {

        String detailsList = ACache.get(context).getAsString("test_key");
        if(detailsList==null||"".equals(detailsList)){
            return "";
        }
        Map<String, String> detailsMap = new HashMap<>();
        String[] entries = detailsList.split("@");

        for (String entry : entries) {
            // The mapping runs in the opposite direction here: first field → third field, so a
            // number is looked up to get its mask.
            detailsMap.put(entry.split("#")[0], entry.split("#")[2]);
        }

        // The plus sign is escaped for the regex, and every "+86" is removed, not only a leading
        // one.
        String replace = phone.replaceAll("\\+86", "");//去掉+86
        if (detailsMap.get(replace) != null && !"".equals(detailsMap.get(replace))) {
            return detailsMap.get(replace);
        }

        return "";
    }

    public static String getRealName(String phoneNumber,Context context) {
        String name="";
        // A hit compares the raw, unstripped number, so "+86…" and its stripped form are cached
        // separately.
        if (phoneNumber.equals(cacheNum)){//缓存数据，提高效率
            name=cacheName;
        }else {
            // "+86" and URLConstant.postfix are removed before the contact lookup. For example,
            // "+86123_v" is looked up as "123".
            String number = phoneNumber.replace("+86", "").replace(URLConstant.postfix, "");
            List<ContactBean> contactBeansAdd = ((VoipApplication) context.getApplicationContext()).getContactBeanByNumber(number);
            if(contactBeansAdd != null&&!contactBeansAdd.isEmpty()){
                // The first matching contact wins. The cache changes only on a hit, so a number
                // without a contact is looked up again on every call.
                name=contactBeansAdd.get(0).getDisplayName();
                cacheNum=phoneNumber;
                cacheName=name;
            }
        }
        return name;
    }

}
