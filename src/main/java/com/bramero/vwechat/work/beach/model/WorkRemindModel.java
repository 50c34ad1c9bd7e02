/*
 * Keeps per-member remind flags as booleans in one shared SharedPreferences file, each key being
 * the member id followed by an app id. On a member's first hasRedDot call, initRemindFlags copies
 * three older flags from the preferences named after WorkMainActivity into keys 1, 2 and 3.
 * hasRedDot reports whether any of keys 1 to 7 is set, while the other methods read, set or clear
 * a single key.
 */
package com.bramero.vwechat.work.beach.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.im.model.IMServiceNoUtil;
import com.bramero.vwechat.ui.im.work.WorkMainActivity;

public class WorkRemindModel {


    //初始化标识
    private static void initRemindFlags() {
        String memberId = LoginUtil.getMemberID();
        SharedPreferences preferences = getRemindPreferences();
        // The member id plus "init" marks that the copy has run; it is written first, on its own
        // editor, so later calls skip the block.
        if (!preferences.getBoolean(memberId + "init", false)) {//如果没有初始化，则执行初始化数据转化
            getRemindPreferences().edit().putBoolean(memberId + "init", true).apply();

            // The older flags live in a file named by WorkMainActivity's class name, not passed
            // through checkToOle, under member-prefixed showTag keys.
            preferences = VWeChatApplication.getApplication()
                    .getSharedPreferences(WorkMainActivity.class.getName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = getRemindPreferences().edit();

            boolean hasRedPoint = false;
            boolean showRed = preferences.getBoolean(memberId + "showTag1001", false);
            if (showRed) {
                // memberId + 1 is string concatenation, so for member "42" this writes key "421";
                // showTag1004 maps to 2 and showTag1002 to 3.
                editor.putBoolean(memberId + 1, true);
                hasRedPoint = true;
            }

            boolean showRedTrain = preferences.getBoolean(memberId + "showTag1004", false);
            if (showRedTrain) {
                editor.putBoolean(memberId + 2, true);
                hasRedPoint = true;
            }

            boolean showRedCompany = preferences.getBoolean(memberId + "showTag1002", false);
            if (showRedCompany) {
                editor.putBoolean(memberId + 3, true);
                hasRedPoint = true;
            }

            if (hasRedPoint) {
                // A summary flag, written only when at least one older flag was copied.
                editor.putBoolean(memberId + "remind", true);//是否有小红点
            }
            editor.apply();
        }
    }


    public static boolean hasRedDot() {
        // The copy must run first so a member's older flags count toward the result.
        WorkRemindModel.initRemindFlags();
        SharedPreferences preferences = getRemindPreferences();
        String memberId = LoginUtil.getMemberID();
        // Checks keys 1 through 7 and returns at the first one set to true.
        for (int i = 1; i < 8; i++) {
            if (preferences.getBoolean(memberId + String.valueOf(i), false)) {
                LogFileUtil.getInstance().logRedPoint("工作台下方小红点 true");
                return true;
            }
        }
        LogFileUtil.getInstance().logRedPoint("工作台下方小红点 false");
        return false;
    }


    public static boolean isRemindRead(String id) {
        try {
            // An id that fails to decode is looked up as given.
            id = IMServiceNoUtil.decode(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An absent key reads as false.
        return getRemindPreferences().getBoolean(LoginUtil.getMemberID() + id, false);
    }

    private static SharedPreferences getRemindPreferences() {
        // One file serves all members; keys are kept apart by the member-id prefix.
        String name = VWeChatApplication.getInstance().checkToOle(WorkRemindModel.class.getName());
        return VWeChatApplication.getApplication()
                .getSharedPreferences(name, Context.MODE_PRIVATE);
    }


    public static void setRemindRead(String id) {
        // Stores under the id exactly as passed, with no decode step.
        getRemindPreferences().edit().putBoolean(LoginUtil.getMemberID() + id, true).apply();
    }

    public static void clearRemindRead(String id) {
        try {
            id = IMServiceNoUtil.decode(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Writes false rather than removing the key, which reads the same as an absent key.
        getRemindPreferences().edit().putBoolean(LoginUtil.getMemberID() + id, false).apply();
    }


}
