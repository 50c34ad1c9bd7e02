/*
 * Holds one group-to-contact link (a group name plus a contact URI) and converts it to
 * ContentValues for EabGroupMappingTable. It also has static helpers for time stamps, expiry
 * checks and name formatting. getCurrentTime produces the millisecond strings that isExpired
 * parses. toPinyin and capitalize reshape names.
 */
package com.huawei.rcs.eab;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.text.TextUtils;

import com.huawei.rcs.log.LogApi;
import com.huawei.rcs.utils.PinyinHelper;

@SuppressLint("DefaultLocale")
public class GroupMapping {

    private String mContactUri;
    private String mGroupName;

    /**
     * Parses both dates as epoch milliseconds and returns true when contactDate is later than
     * groupDate by more than a window. The window is one hour (3,600,000 ms) when EabManager's
     * flag is on, otherwise one day (86,400,000 ms). Example with the flag on: groupDate 0 and
     * contactDate 3,600,000 is not expired, but 3,600,001 is. A null argument counts as expired, a
     * contactDate earlier than groupDate never does, and non-numeric text throws
     * NumberFormatException.
     */
    public static boolean isExpired(String groupDate, String contactDate) {
        boolean result = false;

        if (groupDate != null && contactDate != null) {
            long fore = Long.valueOf(groupDate);
            long last = Long.valueOf(contactDate);

            if (EabManager.isFlagEnabled()) {
                result = (last - fore) <= 1000 * 3600;

            } else {
                result = (last - fore) <= 1000 * 3600 * 24;
            }
        }

        return !result;
    }

    @SuppressLint("DefaultLocale")
    public static String toPinyin(String src) {
        if (TextUtils.isEmpty(src)) {
            return src;
        }

        StringBuffer sb = new StringBuffer();
        src = src.replace(" ", "");
        char[] chars = src.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            try {
                String[] pinyins = PinyinHelper.toPinyinStringArray(chars[i]);
                if (null != pinyins) {
                    sb.append(pinyins[0]);
                } else {
                    sb.append(String.valueOf(chars[i]));
                }

            } catch (Exception e) {
                return src;
            }
        }

        src = sb.toString().toLowerCase();
        return src;
    }

    /**
     * Returns null for a null group. Otherwise the keys match the two columns that insertMappings
     * binds.
     */
    protected static ContentValues toContentValues(GroupMapping group) {
        if (group == null) {
            LogApi.i("EAB_EabGroupMapping", "getContentValues group is null.");
            return null;
        }

        ContentValues value = new ContentValues();
        value.put("GroupName", group.mGroupName);
        value.put("ContactUri", group.mContactUri);
        return value;
    }

    protected final void setGroupName(String name) {
        mGroupName = name;
    }

    public final String getGroupName() {
        return mGroupName;
    }

    protected final void setContactUri(String uri) {
        mContactUri = uri;
    }

    /**
     * Subtracting 32 maps ASCII 'a' to 'z' onto 'A' to 'Z'; for example 'b' (98) becomes 'B' (66).
     * Any other first char is left unchanged. An empty string makes cs[0] throw
     * ArrayIndexOutOfBoundsException.
     */
    public static String capitalize(String src) {
        char[] cs = src.toCharArray();
        if (cs[0] >= 'a' && cs[0] <= 'z') {
            cs[0] -= 32;
        }
        src = new String(cs);
        return src;
    }

    public final String getContactUri() {
        return mContactUri;
    }

    public static String getCurrentTime() {
        return String.valueOf(System.currentTimeMillis());
    }
}
