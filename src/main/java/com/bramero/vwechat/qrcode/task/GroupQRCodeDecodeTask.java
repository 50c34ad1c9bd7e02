/*
 * Handles one scanned QR code entirely inside the constructor. A code with the group prefix is
 * Base64-decoded into a "taskId/user" pair. If a local chat list entry already exists for that id,
 * the group chat screen opens. Otherwise a join request goes out, and on success the group is
 * saved locally, a group event message is sent and the chat opens. Codes that do not complete this
 * path open in the in-app web view when they match a web URL, or are shown as a toast.
 */
package com.bramero.vwechat.qrcode.task;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.util.Patterns;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.netty.model.TaskGroup;
import com.bramero.vwechat.netty.operate.GroupOp;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.migushanpao.utils.StringUtil;
import com.bramero.vwechat.network.view.INetworkView;
import com.bramero.vwechat.ui.im.IMDetailActivity;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.workCircle.MyWebViewActivity;

import java.util.Timer;

public class GroupQRCodeDecodeTask {
    /**
     * Holds this class's fully qualified name.
     */
    public static final String QRCODE_REQUEST_DECODE_RECEIVER = GroupQRCodeDecodeTask.class.getName();
    private Timer timer = new Timer();
    Activity activity;
    INetworkView networkView;

    /**
     * 解析
     */
    public GroupQRCodeDecodeTask(String qrcode, Activity activity, INetworkView networkView) {
        this.activity = activity;
        this.networkView = networkView;
        try {
            String taskInfo;
            String taskId;
            String user;
            // Strips the fixed prefix and decodes the rest as Base64; for example, a decoded
            // "42/u7" gives taskId "42" and user "u7".
            if (StringUtil.isNotEmpty(qrcode) && qrcode.startsWith("http://groups.example/v/g/")) {
                byte[] base64 = qrcode.replace("http://groups.example/v/g/", "").getBytes();
                byte[] base = Base64.decode(base64, Base64.NO_WRAP);
                taskInfo = new String(base);
                // indexOf > 0 requires a non-empty part before the first slash; everything after
                // that first slash, including any further slashes, becomes the user.
                if (StringUtil.isNotEmpty(taskInfo) && taskInfo.indexOf("/") > 0) {
                    int index = taskInfo.indexOf("/");
                    taskId = taskInfo.substring(0, index);
                    user = taskInfo.substring(index + 1);
                    if (StringUtil.isNotEmpty(taskId) && StringUtil.isNotEmpty(user)) {
                        ChatListInfo listInfo = MessageManager.getInstance(activity).getListInfoByListId(taskId, LoginUtil.getMemberID());
                        // Comparing the id guards against a returned entry for a different list;
                        // only a matching stored entry skips the join request.
                        if (listInfo != null && taskId.equals(listInfo.getListID())) {
                            openGroupTask(taskId);
                        } else {
                            sendGroupTask(taskId, user);
                        }
                        // Returning here skips the URL and toast fallback, which only codes that
                        // fail the format checks, or throw while being handled, reach.
                        return;
                    }
                }
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fallback: a web URL opens in MyWebViewActivity with an empty app name; anything else is
        // shown as a toast when a view is present.
        if (Patterns.WEB_URL.matcher(qrcode).matches()) {
            Intent intent = new Intent(activity, MyWebViewActivity.class);
            intent.putExtra("app_name", "");
            intent.putExtra("url", qrcode);
            activity.startActivity(intent);
        } else {
            if (networkView != null) {
                networkView.toast(qrcode);
            }
        }
    }

    /**
     * 发送申请加入群组请求
     */
    private void sendGroupTask(final String taskId, String un) {
        // Shows the loading indicator before the join call; both callback branches dismiss it
        // first.
        networkView.loading(null);
        long taskID = Long.valueOf(taskId);
        GroupOp.getInstance(activity).joinGroup(taskID, LoginUtil.getMemberID(), un, new GroupOp.ResultCallback() {
            @Override
            public void onSuccess(String message, long serverTime) {
                networkView.cancelLoading();
                String user = LoginUtil.getMemberID();
                // The reply message is parsed as TaskGroup JSON, and the server's task id, not the
                // scanned one, keys the saved entry and the opened chat.
                TaskGroup taskGroup = JSON.parseObject(message, TaskGroup.class);
                String taskId = String.valueOf(taskGroup.getTaskId());
                ChatListInfo info = new ChatListInfo();
                info.setListID(taskId);
                info.setLoginNum(user);
                info.setSenderId(taskGroup.getTaskName());
                info.setSenderName(taskGroup.getTaskName());
                info.setReserve1(taskGroup.getTaskMembers());//群组用户，以逗号（,）分开
                info.setReserve2(taskGroup.getCreateUserTel());
                info.setIsDel("false");
                info.setType("2");
                info.setIsType("1");
                info.setIsRead("0");
                //保存聊天记录到数据库中
                MessageManager.getInstance(activity).saveListInfos(info);
                // Removes the current user from the comma-separated member list before notifying.
                // For "a,b,c" and user "b", appending a comma gives "a,b,c,", removing "b," gives
                // "a,c,", and trimming the trailing comma gives "a,c".
                String users = taskGroup.getTaskMembers();
                if (!users.endsWith(",")) {
                    users += ",";
                }
                users = users.replace(user + ",", "");
                if (users.endsWith(",")) {
                    users = users.substring(0, users.length() - 1);
                }
                ChatManager chatManager = new ChatManager(activity);
                // The serverTime from the join reply is passed as text to the group event message.
                chatManager.sendGroupEventMessage(0, taskGroup.getTaskId() + "", LoginUtil.getMemberID(), users, serverTime + "", user);
                openGroupTask(taskId);
            }

            @Override
            public void onError(int status, String result) {
                networkView.cancelLoading();
                if (status == 1) {//网络异常
                    networkView.toast("网络连接错误！");
                } else if (status == 2) {
                    networkView.toast("请求超时！");
                } else {
                    networkView.toast(result);
                }
            }
        });
    }

    /**
     * 打开聊天群组界面
     */
    private void openGroupTask(String taskId) {
        Intent mIntent = new Intent(activity, IMDetailActivity.class);
        // CLEAR_TOP closes any activities above an existing chat screen in the task rather than
        // stacking another copy on top.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // 设置聊天人名 id
        mIntent.putExtra("taskId", taskId);
        mIntent.putExtra("taskName", "");
        mIntent.putExtra("taskPhone", "");
        // The same type value is stored on the list entry saved after joining.
        mIntent.putExtra("type", "2");
        activity.startActivity(mIntent);
    }
}
