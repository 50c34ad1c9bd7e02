/*
 * Starts multi-party OMP conference calls and sends close, mute, unmute and hang-up requests for
 * them through UserService. Each request runs in an AsyncTask: the network call happens in
 * doInBackground, and the result comes back as a map holding a status code that onPostExecute
 * turns into toasts, logs or further steps on the main thread. The createMeetingOmp entry points
 * first check used time against the monthly free time. insertNetDetect then checks the network
 * type and either creates the meeting at once, refuses, or asks the user to confirm before
 * continuing. Creating a meeting first closes the meeting whose ids were saved in the "demo"
 * preferences, and on success saves the new meeting's id and token there so the next creation can
 * close it. The static alertDialog field holds whichever dialog is currently shown.
 */
package com.bramero.voipapp.ui.call;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.voipapp.R;
import com.bramero.voipapp.model.meeting.MeetingInfo;
import com.bramero.voipapp.service.UserService;
import com.bramero.voipapp.util.EProgressDialog;
import com.bramero.voipapp.util.NetTypeUtil;
import com.bramero.voipapp.util.RestStatus;
import com.bramero.voipapp.util.URLConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static, so all callers share the two list and meeting fields and the single
 * dialog slot.
 */
public class MeetingOL {

    /**
     * Assigned in the background thread of createMeetingOmpConf once meetingOmpConf returns
     * without throwing, whatever status the server reported.
     */
    static MeetingInfo minfor1 = null;
    /**
     * Refilled by the five-argument createMeetingOmp, which clears it first, so it holds only the
     * picks from the most recent call.
     */
    static ArrayList<String> PPPPickedList = new ArrayList<String>();

    /**
     * OMP建立会议室
     */

    public static void createMeetingOmpConf(final Context context, final Class lxr, final String caller, final String sendNamesFinal) {
        //关闭之前的会议室-每次创建新会议时。
        preCloseMinfo(context);

        // The user name is the caller number with +86 in front and URLConstant.postfix after it;
        // for example, caller 123 becomes +86123 followed by the postfix. preCloseMinfo has
        // already queued the close of the previously saved meeting before this request is built.
        MeetingInfo m = new MeetingInfo();
        m.setUserName("+86" + caller + URLConstant.postfix);

        m.setMeetingPersons(sendNamesFinal);
        m.setMeetingStartDate("0");//立即建立

        m.setMeetingTitle("多方通话");

        String meetingPersons = m.getMeetingPersons();
        //实例化自定义的进度条dialog
        final EProgressDialog dialog = new EProgressDialog(context);
        // Because the dialog is cancelable, the user can dismiss it with back, but the task keeps
        // running and onPostExecute still runs and calls cancel on the dialog.
        dialog.setCancelable(true);
        dialog.setMessage("会议发起中...");
        // onPreExecute and onPostExecute run on the main thread, so the dialog and toasts are safe
        // to touch there, while doInBackground does the blocking network call.
        new AsyncTask<Void, Void, Map<Integer, String>>() {
            protected void onPreExecute() {
                //显示进度条
                dialog.show();
            }

            @Override
            protected Map<Integer, String> doInBackground(Void... params) {
                Map<Integer, String> res = null;
                // Any exception is turned into an empty map, which onPostExecute cannot find a
                // status code in, so it falls through to the generic failure toast.
                try {
                    UserService userService = new UserService(context);
                    res = userService.meetingOmpConf(m);
                    minfor1 = m;
                    //返回结果
                } catch (Exception e) {
                    //返回空结果
                    res = new HashMap<Integer, String>();

                }
                return res;
            }

            // 结果
            protected void onPostExecute(Map<Integer, String> result) {
                //关闭进度条
                dialog.cancel();
                // The status arrives as a string and is parsed to an int. Status codes not listed
                // in the switch show nothing at all.
                if (result.get(RestStatus.STATUS_CODE) != null) {
                    String sta = result.get(RestStatus.STATUS_CODE);
                    int statusCode = Integer.valueOf(sta);
                    switch (statusCode) {
                        case 100:
                            // Status 100 is the only success path. It toasts, places the call
                            // through CallUtils, then persists the new meeting so a later creation
                            // can close it.
                            Toast.makeText(context, "创建多方通话会议成功",
                                    Toast.LENGTH_SHORT).show();
                            //通知已经建立
                            CallUtils.call(context, lxr, caller);
                            //保存新会议室信息
                            String MeetingIds = result.get("meetingId");
                            String MeetingConfToken = result.get("confToken");
                            // This new local MeetingInfo shadows the request object. It carries
                            // only the id and token, because those are all that setMeetingInfo
                            // stores and all that preCloseMinfo later needs.
                            MeetingInfo m = new MeetingInfo();
                            m.setMeetingIds(MeetingIds);
                            m.setConfToken(MeetingConfToken);

                            setMeetingInfo(context, m);
                            // Records in the shared URLConstant state that the last conference
                            // creation succeeded.
                            URLConstant.OMPCallType = 1;
                            break;
                        // The literal 000 is octal zero, so this case matches a status string of
                        // "0".
                        case 000:
                            Toast.makeText(context, "超过多方通话与会人数限制，请联系管理员",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case 404:
                            Toast.makeText(context, "没有找到多方视频会议服务器",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case 401:
                            Toast.makeText(context, "查询所有会议过程中，未授权",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case 201:
                            Toast.makeText(context, "身份验证失败,请重试..",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case 101:
                            Toast.makeText(context, "对端设备用户不在线",
                                    Toast.LENGTH_SHORT).show();
                            break;
                        case 112:
                            Toast.makeText(context, "对端设备用户在忙",
                                    Toast.LENGTH_SHORT).show();
                            break;
                    }
                } else {
                    // Reached when the map has no status code, which includes the empty map
                    // produced by an exception in doInBackground.
                    Toast.makeText(context, "请求失败 ", Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Writes the flag with commit, which writes synchronously, and mirrors it into
     * URLConstant.isAutoCut so in-memory readers see the same value as the stored one.
     */
    private static void setAutoCut(Context context, boolean isAutoCut) {
        SharedPreferences sp = context.getSharedPreferences("demo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("omp_autocut_flag", isAutoCut);// 保存自动静音记录
        editor.commit();
        URLConstant.isAutoCut = isAutoCut;
    }

    /**
     * Reads only the stored flag, defaulting to false when it was never saved, and leaves
     * URLConstant.isAutoCut untouched.
     */
    public static boolean getAutoCut(Context context) {
        SharedPreferences sp = context.getSharedPreferences("demo", Context.MODE_PRIVATE);
        boolean isAutoCut = sp.getBoolean("omp_autocut_flag", false);// 查找自动静音记录
        return isAutoCut;
    }

    /**
     * A single slot shared by the agreement dialog and both network dialogs. Each button handler
     * dismisses the dialog and sets this back to null, and showing a new dialog overwrites
     * whatever reference was here.
     */
    private static AlertDialog alertDialog;//当前显示的弹框

    /**
     * Shows the conference agreement dialog, where OK works only while checkBox1 is checked.
     * Confirming stores omp_protocol_flag as true and then continues into the four-argument
     * insertNetDetect.
     */
    public static void preOMPconferenceAgreement(final Context ctx, final Class lxr, final String caller, final String sendNamesFinal) {

        // The layout is inflated with no parent because the dialog receives it later through
        // setView.
        final View layout = LayoutInflater.from(ctx).inflate(R.layout.my_alert_dialog_confprotocol, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        final CheckBox checkBox1 = (CheckBox) layout.findViewById(R.id.checkBox1);
        final CheckBox checkBox2 = (CheckBox) layout.findViewById(R.id.checkBox2);
        final TextView cancel = (TextView) layout.findViewById(R.id.pcancel);
        final TextView ok = (TextView) layout.findViewById(R.id.pok);
        checkBox1
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Checking the box swaps its icon and gives OK an active colour scheme and
                        // clickability. Unchecking restores the grey, non-clickable state, so the
                        // button's look always matches whether it can be used.
                        if (isChecked) {// 勾选协议后允许确认
                            checkBox1
                                    .setButtonDrawable(R.drawable.check_remember);// 点击按钮后改变状态
                            ok.setClickable(true);
                            ok.setBackgroundColor(Color.parseColor("#4271e2"));
                            ok.setTextColor(Color.parseColor("#ffffff"));
                        } else {
                            checkBox1
                                    .setButtonDrawable(R.drawable.check_unremember);
                            ok.setClickable(false);
                            ok.setBackgroundColor(Color.parseColor("#e6e6e6"));
                            ok.setTextColor(Color.parseColor("#666666"));
                        }
                    }
                });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog. No flag is saved and no call is started.
                alertDialog.dismiss();
                alertDialog = null;
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 记录已同意协议，进入OMP会议通话
                SharedPreferences sp = ctx.getSharedPreferences("demo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // commit writes the agreement flag synchronously before the dialog closes and the
                // call flow continues.
                editor.putBoolean("omp_protocol_flag", true);
                editor.commit();
                // The slot is cleared before insertNetDetect runs, because insertNetDetect may
                // store a new network dialog in alertDialog.
                alertDialog.dismiss();
                alertDialog = null;
                insertNetDetect(ctx, lxr, caller, sendNamesFinal);
            }
        });

        //设置初始状态
        ok.setClickable(false);
        // The setClickable(false) just above runs after ok's listener was set, because
        // View.setOnClickListener makes a view clickable again. If the order were reversed, OK
        // would work before the agreement is checked.
        alertDialog = builder.create();
        // Zero spacing lets the custom layout fill the dialog. Making it non-cancelable means back
        // or an outside tap cannot close it, so it closes only through the two buttons that also
        // clear alertDialog.
        alertDialog.setView(layout, 0, 0, 0, 0);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    /**
     * Copies pickedList into the shared PPPPickedList, then blocks the call when used time has
     * reached the monthly free time. For example, with duration 100 and freetimePerMonth 100 the
     * user gets warningZero and nothing else happens, while with duration 99 the flow goes on to
     * network detection.
     */
    public static void createMeetingOmp(final Context context, final Class lxr, final String caller, final String sendNamesFinal, ArrayList<String> pickedList) {
        PPPPickedList.clear();

        for (int i = 0; i < pickedList.size(); i++) {
            PPPPickedList.add(pickedList.get(i));
        }
        //判断用户余额？
        if (URLConstant.duration >= URLConstant.freetimePerMonth) {
            CallUtils.warningZero(context);
            return;
        } else {
            boolean omp_protocol_flag = context.
                    getSharedPreferences("demo", Context.MODE_PRIVATE).getBoolean("omp_protocol_flag", false);

            //直接进入新建多方通话界面
            insertNetDetect(context, lxr, caller, sendNamesFinal);
        }
    }

    /**
     * Same time check and network flow as the five-argument form, but it leaves PPPPickedList
     * unchanged.
     */
    public static void createMeetingOmp(final Context context, final Class lxr, final String caller, final String sendNamesFinal) {
        //判断用户余额？
        if (URLConstant.duration >= URLConstant.freetimePerMonth) {
            CallUtils.warningZero(context);
            return;
        } else {
            boolean omp_protocol_flag = context.
                    getSharedPreferences("demo", Context.MODE_PRIVATE).getBoolean("omp_protocol_flag", false);

            //直接进入新建多方通话界面
            insertNetDetect(context, lxr, caller, sendNamesFinal);
        }
    }

    /**
     * Without a participant list, this variant goes through network detection to the agreement
     * activity instead of creating the meeting directly.
     */
    public static void createMeetingOmp(final Context context, final Class lxr, final String caller) {
        //判断用户余额？
        if (URLConstant.duration >= URLConstant.freetimePerMonth) {
            CallUtils.warningZero(context);
            return;
        } else {
            insertNetDetect(context, lxr, caller);
        }
    }

    /**
     * Opens ConfprotocolActivity with the caller under "meetingCaller". The contact class is added
     * under "classLianxiren" only when it is non-null, so the receiving activity must allow that
     * extra to be absent.
     */
    public static void newprotocol(final Context ctx, final Class lxr, final String caller) {
        Intent confInivte = null;
        confInivte = new Intent(ctx, ConfprotocolActivity.class);
        confInivte.putExtra("meetingCaller", caller);
        if (lxr != null) {
            confInivte.putExtra("classLianxiren", lxr);
        }
        ctx.startActivity(confInivte);

    }

    /**
     * Closes the previously saved meeting before a new one is created. It shows no dialog or toast
     * for any outcome, and an exception becomes an empty map that changes nothing.
     */
    public static void closeMeetingOmpPre(final Context context, final MeetingInfo m) {
        new AsyncTask<Void, Void, Map<Integer, String>>() {

            @Override
            protected Map<Integer, String> doInBackground(Void... params) {
                Map<Integer, String> res = null;
                try {
                    UserService us = new UserService(context);
                    // Both close methods send the same closeMeetingOmp request with the given
                    // MeetingInfo, which carries the saved meeting ids and conference token.
                    res = us.closeMeetingOmp(m);
                } catch (Exception e) {
                    //返回空结果
                    res = new HashMap<Integer, String>();
                }
                return res;
            }

            @Override
            protected void onPostExecute(Map<Integer, String> result) {
                String msg = null;
                if (result.get(RestStatus.STATUS_CODE) != null) {
                    int statusCode = Integer.valueOf(result.get(RestStatus.STATUS_CODE));
                    switch (statusCode) {
                        case 901:
                            msg = "查询所有会议";
                            break;
                        // Status 100 means the old meeting was closed, and it leaves msg null.
                        case 100:
                            //主动关闭了当前会议室。查询所有会议-待关闭会议
                            break;
                        case 101:
                            msg = "待关闭会议已经关闭了";
                            break;
                        case 201:
                            msg = "身份验证失败,请重试...";
                            break;
                        case 401:
                            msg = "查询所有会议过程中，未授权";
                            break;
                        case 404:
                            msg = "没有找到多方视频会议服务器";
                            break;
                        case 500:
                            msg = "视频会议服务器内部错误，请联系管理员";
                            break;
                        case 502:
                            msg = "上一次会议与本次发起时间间隔太短，请稍后再试";
                            break;
                    }//end switch
                }//end if
            }

        }.execute();//end async main
    }

    /**
     * Closes the current meeting with the same request as closeMeetingOmpPre. It differs only in
     * the text chosen for status 100, and likewise shows no toast.
     */
    public static void closeMeetingOmp(final Context ctx, final MeetingInfo m) {
        new AsyncTask<Void, Void, Map<Integer, String>>() {

            @Override
            protected Map<Integer, String> doInBackground(Void... params) {
                Map<Integer, String> res = null;
                try {
                    UserService us = new UserService(ctx);
                    res = us.closeMeetingOmp(m);
                } catch (Exception e) {
                    //返回空结果
                    res = new HashMap<Integer, String>();
                }
                return res;
            }

            @Override
            protected void onPostExecute(Map<Integer, String> result) {
                String msg = null;
                if (result.get(RestStatus.STATUS_CODE) != null) {
                    int statusCode = Integer.valueOf(result.get(RestStatus.STATUS_CODE));
                    switch (statusCode) {
                        case 901:
                            msg = "查询所有会议";
                            break;
                        case 100:
                            //主动关闭了当前会议室。
                            msg = "当前多方视频会议已经关闭";
                            break;
                        case 101:
                            msg = "待关闭会议已经关闭了";
                            break;
                        case 201:
                            msg = "身份验证失败,请重试...";
                            break;
                        case 401:
                            msg = "查询所有会议过程中，未授权";
                            break;
                        case 404:
                            msg = "没有找到多方视频会议服务器";
                            break;
                        case 500:
                            msg = "视频会议服务器内部错误，请联系管理员";
                            break;
                        case 502:
                            msg = "上一次会议与本次发起时间间隔太短，请稍后再试";
                            break;

                    }
                }
            }

        }.execute();
    }

    /**
     * Stores the id and token under omp_meetingIds and omp_confToken with a synchronous commit.
     * Under SharedPreferences rules a null value removes the key, so a response without a
     * meetingId leaves nothing saved and the next preCloseMinfo skips the close.
     */
    static void setMeetingInfo(Context context, MeetingInfo m) {
        SharedPreferences sp = context.getSharedPreferences("demo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("omp_meetingIds", m.getMeetingIds());
        editor.putString("omp_confToken", m.getConfToken());

        editor.commit();
    }

    /**
     * Always returns a non-null MeetingInfo. When no meeting was ever saved, both fields come back
     * as the empty string, which is the marker preCloseMinfo checks for.
     */
    private static MeetingInfo getMeetingInfo(Context context) {
        MeetingInfo m = null;
        SharedPreferences sp = context.getSharedPreferences("demo", Context.MODE_PRIVATE);
        boolean isAutoCut = sp.getBoolean("omp_autocut_flag", false);// 查找自动静音记录

        String MeetingIds = sp.getString("omp_meetingIds", "");
        String MeetingConfToken = sp.getString("omp_confToken", "");
        m = new MeetingInfo();
        m.setMeetingIds(MeetingIds);
        m.setConfToken(MeetingConfToken);
        return m;
    }


    /**
     * 关闭之前的旧会议室，在发起新会议之前
     */
    private static void preCloseMinfo(Context context) {
        //上次的会议室
        MeetingInfo oldMinfo = getMeetingInfo(context);
        // An empty id means no earlier meeting is on record, so no close request is sent.
        if (!oldMinfo.getMeetingIds().equals("")) {
            //关闭会议室
            closeMeetingOmpPre(context, oldMinfo);
        }
    }

    /**
     * Asks NetTypeUtil for the network type up to twice. A result of 1 creates the meeting with no
     * prompt, 0 shows a notice that no network exists and stops, and any other value shows the
     * mobile-data warning and creates the meeting only after the user presses continue.
     */
    private static void insertNetDetect(final Context ctx, final Class lxr, final String caller, final String sendNamesFinal) {
        if (NetTypeUtil.getNetworkTypeMeeting(ctx) == 1) {
            createMeetingOmpConf(ctx, lxr, caller, sendNamesFinal);
        } else if (NetTypeUtil.getNetworkTypeMeeting(ctx) == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle("网络检测：");
            builder.setMessage("未检测到任何网络，无法进行voip通话！请开启网络。");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    // Dismissing here and setting the field to null keeps the shared slot empty
                    // once the user has acknowledged the notice.
                    alertDialog.dismiss();
                    alertDialog = null;
                }
            });

            alertDialog = builder.create();
            alertDialog.show();

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle("网络检测：");
            builder.setMessage("您当前是运营商网络，会产生流量费用，请确认是否继续？");
            builder.setPositiveButton("继续通话", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                    alertDialog = null;
                    // The meeting is created only after the slot is cleared. The creation path
                    // shows its own progress dialog and does not use alertDialog.
                    createMeetingOmpConf(ctx, lxr, caller, sendNamesFinal);
                }
            });

            builder.setNegativeButton("取消通话", new DialogInterface.OnClickListener() {


                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                    alertDialog = null;
                }
            });

            alertDialog = builder.create();
            alertDialog.show();
        }

    }

    /**
     * Uses the same three-way network check as the four-argument form, but continues to the
     * agreement activity through newprotocol instead of creating a meeting.
     */
    private static void insertNetDetect(final Context ctx, final Class lxr, final String caller) {
        if (NetTypeUtil.getNetworkTypeMeeting(ctx) == 1) {
            newprotocol(ctx, lxr, caller);
        } else if (NetTypeUtil.getNetworkTypeMeeting(ctx) == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle("网络检测：");
            builder.setMessage("未检测到任何网络，无法进行voip通话！请开启网络。");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                    alertDialog = null;
                }
            });

            alertDialog = builder.create();
            alertDialog.show();

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle("网络检测：");
            builder.setMessage("您当前是运营商网络，会产生流量费用，请确认是否继续？");
            builder.setPositiveButton("继续通话", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                    alertDialog = null;
                    // The agreement activity opens only after the user accepts the mobile-data
                    // warning, and the dialog slot is cleared first.
                    newprotocol(ctx, lxr, caller);
                }
            });

            builder.setNegativeButton("取消通话", new DialogInterface.OnClickListener() {


                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alertDialog.dismiss();
                    alertDialog = null;
                }
            });

            alertDialog = builder.create();
            alertDialog.show();
        }

    }

    //OMP-静音
    public static void meetingOmpMutefun(final Context cxt, final MeetingInfo m, final String setMuteTo) {
        // Sends a mute request carrying setMuteTo. Toasts appear only for statuses 100 and 102;
        // 901 is only logged, and the error codes set a message that is never displayed.
        new AsyncTask<Void, Void, Map<Integer, String>>() {

            @Override
            protected Map<Integer, String> doInBackground(Void... params) {
                Map<Integer, String> res = null;
                try {
                    UserService us = new UserService(cxt);
                    res = us.meetingOmpMutefun(m, setMuteTo);
                } catch (Exception e) {
                    //返回空结果
                    res = new HashMap<Integer, String>();
                }
                return res;
            }

            @Override
            protected void onPostExecute(Map<Integer, String> res) {
                String msg = null;
                if (res.get(RestStatus.STATUS_CODE) != null) {
                    int statusCode = Integer.valueOf(res.get(RestStatus.STATUS_CODE));
                    switch (statusCode) {
                        case 901:
                            Log.e("ONLINE: 901 meetingConfMute:", "meetingConfMute@ 需要鉴权");
                            break;
                        case 100:
                            // Both values come straight from the response map. A missing key is
                            // joined into the message as the text "null" rather than causing a
                            // failure.
                            String action = res.get("SetMute");
                            String mutedInMemo = res.get("mutedInMemo");
                            msg = "静音：" + action + ";会场有人在发言：" + mutedInMemo;
                            Toast.makeText(cxt, msg,
                                    Toast.LENGTH_SHORT).show();
                            Log.e("ONLINE:meetingOmp/conf/mute/ " + statusCode, "meetingConfMute: SUCCESS");
                            break;
                        case 102:
                            // Status 102 reuses the action variable declared in the 100 case,
                            // since both cases share one switch scope.
                            action = res.get("SetMute");
                            msg = "当前加入会议成功！静音：" + action + ";";
                            Toast.makeText(cxt, msg,
                                    Toast.LENGTH_SHORT).show();
                            Log.e("ONLINE:meetingOmp/conf/mute/ " + statusCode, "meetingConfMute@ 会议已关闭！");
                            break;
                        case 403:
                            msg = "403 无操作权限";
                            break;
                        case 404:
                            msg = "404 图形会议没有找到";
                            break;
                        case 601:
                            msg = "会议状态错误";
                            break;
                        case 611:
                            msg = "会场状态错误";
                            break;
                    }//end switch
                }//end if
            }//end fun

        }.execute();//end run

    }//end fun

    //OMP-取消静音
    public static void meetingOmpUnMutefun(final Context cxt, final MeetingInfo m, final String setMuteTo) {
        // Mirrors the mute method but calls meetingOmpUnMutefun, and its status 100 message
        // reports unmute success. Toasts again appear only for 100 and 102.
        new AsyncTask<Void, Void, Map<Integer, String>>() {

            @Override
            protected Map<Integer, String> doInBackground(Void... params) {

                Map<Integer, String> res = null;
                try {
                    UserService us = new UserService(cxt);
                    res = us.meetingOmpUnMutefun(m, setMuteTo);//1 代表取消静音
                } catch (Exception e) {
                    //返回空结果
                    res = new HashMap<Integer, String>();
                }
                return res;
            }

            @Override
            protected void onPostExecute(Map<Integer, String> res) {
                String msg = null;
                if (res.get(RestStatus.STATUS_CODE) != null) {
                    int statusCode = Integer.valueOf(res.get(RestStatus.STATUS_CODE));
                    switch (statusCode) {
                        case 901:
                            Log.e("ONLINE: 901 meetingConfMute:", "meetingConfMute@ 需要鉴权");
                            break;
                        case 100:
                            String action = res.get("SetMute");
                            String mutedInMemo = res.get("mutedInMemo");
                            msg = "v-取消静音：" + action + ";当前取消静音成功！";
                            Toast.makeText(cxt, msg,
                                    Toast.LENGTH_SHORT).show();
                            Log.e("ONLINE:meetingOmp/conf/mute/ " + statusCode, "meetingConfMute: SUCCESS");
                            break;
                        case 102:
                            action = res.get("SetMute");
                            msg = "当前加入会议成功！静音：" + action + ";";
                            Toast.makeText(cxt, msg,
                                    Toast.LENGTH_SHORT).show();
                            Log.e("ONLINE:meetingOmp/conf/mute/ " + statusCode, "meetingConfMute@ 会议已关闭！");
                            break;
                        case 403:
                            msg = "403 无操作权限";
                            break;
                        case 404:
                            msg = "404 图形会议没有找到";
                            break;
                        case 601:
                            msg = "会议状态错误";
                            break;
                        case 611:
                            msg = "会场状态错误";
                            break;
                    }//end switch
                }//end if
            }//end fun

        }.execute();//end run

    }//end fun

    //OMP-挂断
    public static void meetingOmpHangupfun(final Context cxt, final MeetingInfo m, final String action) {
        // Sends a hang-up request with the given action. Unlike the mute methods, it shows a
        // single toast after the switch, so every listed status except 901 produces a message,
        // while 901 and unlisted codes produce none.
        new AsyncTask<Void, Void, Map<Integer, String>>() {

            @Override
            protected Map<Integer, String> doInBackground(Void... params) {

                Map<Integer, String> res = null;
                try {
                    UserService us = new UserService(cxt);
                    res = us.meetingOmpHangupfun(m, action);
                } catch (Exception e) {
                    //返回空结果
                    res = new HashMap<Integer, String>();
                }
                return res;
            }

            @Override
            protected void onPostExecute(Map<Integer, String> res) {
                String msg = null;
                if (res.get(RestStatus.STATUS_CODE) != null) {
                    int statusCode = Integer.valueOf(res.get(RestStatus.STATUS_CODE));
                    switch (statusCode) {
                        case 901:
                            Log.e("ONLINE: 901 meetingConfMute:", "meetingConfMute@ 需要鉴权");
                            break;
                        case 100:
                            String mutedInMemo = res.get("mutedInMemo");
                            // For hang-up, the server returns the affected party under "Kick", and
                            // it is shown together with mutedInMemo.
                            String action = res.get("Kick");
                            msg = "挂断-modify状态已经成功！" + action + ":" + mutedInMemo;
                            break;
                        case 101:
                            msg = "挂断-MCU modify状态 会议已经结束！";
                            break;
                        case 102:
                            action = res.get("Kick");
                            msg = "挂断-当前加入会议成功！" + action;
                            break;
                        case 403:
                            msg = "403 权限禁止";
                            break;
                        case 404:
                            msg = "404 图形会议未找到/company未找到/version版本未找到";
                            break;

                        case 601:
                            msg = "601 会议状态错误";
                            break;
                        case 611:
                            msg = "611 会场状态错误";
                            break;
                        // As in creation, the literal 000 is octal zero and matches a status
                        // string of "0".
                        case 000:
                            msg = "000 deny forbidden";
                            break;

                    }//end switch
                    // msg remains null for 901 and for unlisted codes, which is the only thing
                    // that suppresses the toast.
                    if (msg != null) {
                        Toast.makeText(cxt, msg,
                                Toast.LENGTH_SHORT).show();
                    }
                }//endif
            }//end fun

        }.execute();//end run

    }//end fun

}
