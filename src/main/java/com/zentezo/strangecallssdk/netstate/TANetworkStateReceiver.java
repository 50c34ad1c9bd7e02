/*
 * Reacts to connectivity broadcasts by storing, in static fields, whether a network is up and what
 * type it is, then telling each registered observer. After that it tries a background sync. The
 * sync resubmits marks still stored as unsubmitted, runs a one-time registration and uploads the
 * hit log, all on StrangeCallsManager.executor. A static canSync flag is cleared when a sync
 * starts and set back by a Handler ten seconds later, so a burst of broadcasts in that window
 * starts only one sync.
 */
package com.zentezo.strangecallssdk.netstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.zentezo.strangecallssdk.StrangeCallsManager;
import com.zentezo.strangecallssdk.bean.MarkNumber;
import com.zentezo.strangecallssdk.controller.MarkNumberController;
import com.zentezo.strangecallssdk.controller.RegisterController;
import com.zentezo.strangecallssdk.controller.UserActionController;
import com.zentezo.strangecallssdk.db.dao.MarkNumberDao;
import com.zentezo.strangecallssdk.utils.FileLogUtils;
import com.zentezo.strangecallssdk.utils.StrangeCallsSdkSetting;
import com.zentezo.strangecallssdk.utils.StrangeLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听网络状态变化的广播接收者
 */
public class TANetworkStateReceiver extends BroadcastReceiver {

    /**
     * Holds the receiver instance that most recently got a non-null broadcast action.
     */
    private static BroadcastReceiver sharedReceiver;
    private static TANetWorkUtil.netType currentNetType;
    /**
     * Stays false until the first matching connectivity broadcast reports a network; read through
     * getConnected.
     */
    private static Boolean connected = false;
    /**
     * Shared by all instances: true means a new sync may start; syncMarkNumbers clears it and a
     * delayed task sets it back.
     */
    private static Boolean canSync = true;


    /**
     * Static list shared by every instance; notifyObservers skips null entries.
     */
    private static ArrayList<TANetChangeObserver> observers = new ArrayList<TANetChangeObserver>();
    private static String tag = TANetworkStateReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        TANetworkStateReceiver.sharedReceiver = this;
        // Accepts the system action and a custom "ta."-prefixed one, case-insensitively; other
        // actions skip the state update and observer calls but still reach the sync below.
        if (intent.getAction().equalsIgnoreCase("android.net.conn.CONNECTIVITY_CHANGE") || intent
                .getAction().equalsIgnoreCase("ta.android.net.conn.CONNECTIVITY_CHANGE")) {
            if (!TANetWorkUtil.isNetworkAvailable(context)) {
                connected = false;
            } else {
                // Updated only while a network is available, so after a loss it keeps the last
                // type; notifyObservers reads it only when connected.
                currentNetType = TANetWorkUtil.getNetworkType(context);
                connected = true;
            }

            this.notifyObservers();
        }
        // Any failure while starting the sync is printed and swallowed so it cannot escape
        // onReceive.
        try {
            syncMarkNumbers(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void syncMarkNumbers(final Context context) {
        // Availability is checked again here, apart from the connected field, because a sync can
        // also start on actions that skipped the state update.
        if (TANetWorkUtil.isNetworkAvailable(context) && canSync) {
            canSync = false;
            // Handler() binds to the calling thread's Looper; the reset runs on that thread after
            // 1000 * 10 = 10,000 ms.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    canSync = true;
                }
            }, 1000 * 10);

            StrangeCallsManager.executor.execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        MarkNumberDao markNumberDao = new MarkNumberDao(context);
                        // Only marks whose submitMark returns true are switched to submitted; the
                        // others keep their status and are retried on a later sync.
                        List<MarkNumber> markNumberList = markNumberDao.queryByStatus(MarkNumber.STATUS_UNSUBMITTED);
                        for (int i = 0; i < markNumberList.size(); i++) {
                            MarkNumber markNumber = markNumberList.get(i);
                            String number = markNumber.number;
                            String titt = markNumber.title;
                            MarkNumberController controller = new MarkNumberController(context);
                            if (controller.submitMark(number, titt)) {
                                markNumberDao.updateStatus(number, MarkNumber.STATUS_SUBMITTED);
                            }
                        }
                        // Registration and log upload run after the mark loop inside the same try,
                        // so an exception while submitting skips both until the next sync.
                        registerOnce(context);
                        uploadUseLogs(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * The "register_gen" flag is stored only after register() succeeds, so a failed registration
     * is tried again on each later sync.
     */
    protected void registerOnce(Context context) {

        StrangeCallsSdkSetting mSettings = new StrangeCallsSdkSetting(context);
        boolean flag = mSettings.getBoolean("register_gen", false);
        if (!flag) {

            RegisterController controller = new RegisterController(context);
            if (controller.register()) {
                mSettings.putBoolean2("register_gen", true);
            }
        }
    }

    protected void uploadUseLogs(Context context) {

        // readLog returns null when the file is missing or unreadable, and then nothing is
        // uploaded.
        ArrayList<String> arrayList = FileLogUtils.readLog(context, FileLogUtils.hitLogFileName);
        if (arrayList != null) {
            int size = arrayList.size();
            // Lines are joined with "^|&" and nothing follows the last one: ["a","b","c"] becomes
            // "a^|&b^|&c". An empty file gives an empty list, which builds an empty string.
            if (size != 1) {
                StringBuilder contents = new StringBuilder();
                for (int i = 0; i < size; i++) {
                    if (i == size - 1) {
                        contents.append(arrayList.get(i));
                    } else {
                        contents.append(arrayList.get(i)).append("^|&");
                    }
                }

                uploadLog(context, contents.toString());

            } else {
                uploadLog(context, arrayList.get(0));
            }
        }

    }

    private void uploadLog(Context context, String contents) {

        // The hit log is deleted only when uploadAllData reports success; otherwise its lines stay
        // for the next sync.
        boolean uploaded = new UserActionController(context).uploadAllData(contents);
        StrangeLog.info("打印全部：", contents);
        if (uploaded) {
            FileLogUtils.deleteLog(context, FileLogUtils.hitLogFileName);
            StrangeLog.info("打印全部：", "上传成功");
        }
    }


    /**
     * Returns the last recorded state, which is false before any matching broadcast arrives.
     */
    public static Boolean getConnected() {
        return connected;
    }

    /**
     * 通知网络状态改变了,有改变就通知, notify the observers update
     */
    private void notifyObservers() {
        // Each non-null observer gets exactly one callback: onNetworkChanged with the stored type
        // when connected, otherwise onNetworkUnavailable.
        for (int i = 0; i < observers.size(); i++) {
            TANetChangeObserver observer = observers.get(i);
            if (observer != null) {
                if (getConnected()) {
                    observer.onNetworkChanged(currentNetType);
                } else {
                    observer.onNetworkUnavailable();
                }
            }
        }
    }

}
