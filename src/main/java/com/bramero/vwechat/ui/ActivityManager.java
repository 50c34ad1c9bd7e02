/*
 * Keeps a process-wide static list of Activity instances that callers add and remove, and can
 * finish all of them at once. The copy-on-write list lets finishActivities iterate over a snapshot
 * while activities remove themselves; an exception ends the loop and is logged.
 */
package com.bramero.vwechat.ui;

import android.app.Activity;

import com.bramero.vwechat.netty.util.LogFileUtil;

import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityManager {

    /**
     * Raw-typed, hence the cast when finishing; finishActivities itself removes nothing, so
     * entries stay until removeActivity or clearActivities runs.
     */
    public static CopyOnWriteArrayList activities = new CopyOnWriteArrayList();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void clearActivities() {
        activities.clear();
    }

    public static void finishActivities() {
        try {
            for (Object activity : activities) {
                ((Activity) activity).finish();
            }
        } catch (Exception e) {
            LogFileUtil.getInstance().logException(e);
        }
    }

    // ---- the same under the names their callers use ----

    public static void finishAll() {
        finishActivities();
    }

    public static void finishAllActivity() {
        finishActivities();
    }

    public static void finishAllActivities() {
        finishActivities();
    }

    public static void remove(Activity activity) {
        removeActivity(activity);
    }
}
