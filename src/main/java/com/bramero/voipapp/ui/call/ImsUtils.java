package com.bramero.voipapp.ui.call;

import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.bramero.voipapp.util.URLConstant;
import com.bramero.voipapp.util.UrlConnection;
import com.huawei.rcs.call.CallApi;

import org.json.JSONObject;

/**
 * The app's entry to IMS calling: login state, the monthly free minutes, IP calls, and the floating
 * in-call bar the call screens share.
 */
public class ImsUtils {
    /** The floating in-call bar and the window manager it was added to (null when none shows). */
    public static LinearLayout showDialg;
    public static WindowManager mWindowManager;

    private static String lastPhone;

    /** The conference server used when the app has no server address (ACache "sysUrl") of its own. */
    public static void setServerUrl(String url) {
        URLConstant.HOST1 = url;
    }

    public static void setPostfix(String postfix) {
        URLConstant.postfix = postfix;
    }

    public static void setFreetimePerMonth(int seconds) {
        URLConstant.freetimePerMonth = seconds;
    }

    /**
     * Registers the user on the IMS network through the call SDK; calls and conferences are made as
     * "+86" + phone + postfix.
     */
    public static void loginIms(Context context, String phone) {
        lastPhone = phone;
        CallApi.init(context);
        URLConstant.currentUser = "+86" + phone + URLConstant.postfix;
        URLConstant.isLoginIms = true;
    }

    public static boolean isLoginIms() {
        return URLConstant.isLoginIms;
    }

    public static void logoutIms(Context context) {
        URLConstant.isLoginIms = false;
        URLConstant.currentUser = "";
    }

    public static void registImsUser(Context context) {
        if (lastPhone != null) {
            loginIms(context, lastPhone);
        }
    }

    public static void unregistImsUser(Context context) {
        logoutIms(context);
    }

    /**
     * Asks the server for the seconds the user has called this month, keeps them in
     * URLConstant.duration and tells the app the free minutes left ("com.bramero.voipappDurationUp",
     * extra "rest").
     */
    public static void getDuration(final Context context, final String phone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = UrlConnection.getUrl(context, null, "/logonServlet",
                            "duration&userName=" + phone + "&duration=0");
                    URLConstant.duration = new JSONObject(result).getInt("duration");
                    Intent intent = new Intent("com.bramero.voipappDurationUp");
                    intent.putExtra("rest", String.valueOf((URLConstant.freetimePerMonth - URLConstant.duration) / 60));
                    context.sendBroadcast(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /** Opens the IP call screen calling phone. */
    public static void creatVwtIPCall(Context context, String phone) {
        Intent intent = new Intent(context, VwtCallIPActivity.class);
        intent.putExtra("phone", phone);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** The call SDK's own logs are kept by its native core, which the stand-in has none of. */
    public static void gethrslog() {
    }
}
