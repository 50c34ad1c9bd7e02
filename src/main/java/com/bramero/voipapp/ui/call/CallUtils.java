package com.bramero.voipapp.ui.call;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bramero.voipapp.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the conference call screen, shows the free-minutes warnings, and holds what the call
 * screens show of the other side: the IP call peer and the members' heads.
 */
public class CallUtils {
    private static final Map<String, Bitmap> abmps = new HashMap<String, Bitmap>();
    private static String ipCallName;
    private static String ipCallDep;
    private static String ipCallDepext;
    private static Bitmap ipCallBmp;

    /**
     * Opens the call screen on the conference just created (MeetingOL.minfor1) as caller; lxr is
     * the picker that adds members during the call.
     */
    public static void call(Context context, Class lxr, String caller) {
        Intent intent = new Intent(context, CallDailActivity.class);
        intent.putExtra("phone", caller);
        intent.putExtra("meetingCaller", caller);
        if (lxr != null) {
            intent.putExtra("classLianxiren", lxr);
        }
        intent.putExtra("meetingInfo", MeetingOL.minfor1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void warningZero(Context context) {
        warningTxt(context, "本月免费通话时长已用完，");
    }

    public static void warningTxt(Context context, String text) {
        View layout = LayoutInflater.from(context).inflate(R.layout.my_alert_dialog_warningtime, null);
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        ((TextView) layout.findViewById(R.id.warncontent)).setText(text + "\n\n    请联系管理员。");
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        layout.findViewById(R.id.pok).setOnClickListener(close);
        layout.findViewById(R.id.pcancel).setOnClickListener(close);
        dialog.setView(layout, 0, 0, 0, 0);
        dialog.show();
    }

    public static void addIPCallInfo(String name, String dep, String depext) {
        ipCallName = name;
        ipCallDep = dep;
        ipCallDepext = depext;
    }

    public static void clearIPCallInfo() {
        ipCallName = null;
        ipCallDep = null;
        ipCallDepext = null;
        ipCallBmp = null;
    }

    public static String getIPCallname() {
        return ipCallName;
    }

    public static String getIPCalldep() {
        return ipCallDep;
    }

    public static String getIPCalldepext() {
        return ipCallDepext;
    }

    public static Bitmap getIPCallbmp() {
        return ipCallBmp;
    }

    public static void setIPCallbmp(Bitmap bmp) {
        ipCallBmp = bmp;
    }

    /** The head drawn for a member's number, or null. */
    public static Bitmap getabmps(String number) {
        return abmps.get(number);
    }

    public static void setabmps(String number, Bitmap bmp) {
        abmps.put(number, bmp);
    }
}
