/*
 * Sends the text read from a scanned QR code to the screen that matches it. The constructor tries
 * the formats in order: first a group link (a prefix followed by Base64 of "groupId/token"), then
 * a portal link whose "info" value is Base64 JSON handled by handleScanContent, then any web URL,
 * which opens in the in-app browser. If none matches, it shows a scan-failed toast. Group codes
 * either open an existing local chat through openGroupChat or join through joinGroupByTask.
 * Personal codes open a local or server-fetched profile, and enterprise group codes go through
 * requestGroupJoin. Every helper starts screens and toasts on the shared activity and RequestView
 * fields.
 */
package com.bramero.vwechat.qrcode.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Patterns;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.library_tbs.view.UnifiedBrowserActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.contact.chatgroup.bean.GroupBean;
import com.bramero.vwechat.contact.db.GroupDataBase;
import com.bramero.vwechat.contact.personaldetail.view.PersonalDetailActivity;
import com.bramero.vwechat.contact.personaldetail.view.QrPersonDetailActivity;
import com.bramero.vwechat.createcompany.bean.HttpResponse;
import com.bramero.vwechat.netty.model.TaskGroup;
import com.bramero.vwechat.netty.operate.GroupOp;
import com.bramero.vwechat.netty.util.ChatManager;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.netty.RequestNetty;
import com.bramero.vwechat.network.view.RequestView;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.im.model.ChatListInfo;
import com.bramero.vwechat.ui.im.model.IMGroupUtil;
import com.bramero.vwechat.ui.setting.qrcode.ScanQrTipActivity;
import com.bramero.vwechat.util.HttpUtil;
import com.rennodor.utils.StringUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class QRCodeDecodeTask {

    private final Timer timer = new Timer();

    Activity activity;

    RequestView requestView;



    public QRCodeDecodeTask(String result, Activity activity, RequestView requestView){

        // These fields are set before any parsing because every helper below reads them.
        this.activity = activity;
        this.requestView = requestView;

        try {
            // The part after the prefix is decoded as Base64 with NO_WRAP, which matches how
            // GroupQRCodeTask encodes it.
            if (StringUtils.isNotEmpty(result) && result.startsWith("http://qr.example/v/g/")){
                String taskIdAndToken = result.replace("http://qr.example/v/g/", "");
                byte[] decode = Base64.decode(taskIdAndToken, Base64.NO_WRAP);
                String decodeTaskId_Token = new String(decode);
                // indexOf > 0 requires at least one character before the first "/". A payload that
                // starts with "/" or has no "/" falls through to the later checks.
                if (StringUtils.isNotEmpty(decodeTaskId_Token) && decodeTaskId_Token.indexOf("/") > 0){

                    // Example: "12/abc" splits at index 2 into group "12" and token "abc". A token
                    // that itself contains "/" keeps everything after the first slash.
                    int index = decodeTaskId_Token.indexOf("/");
                    String groupID = decodeTaskId_Token.substring(0, index);
                    String token = decodeTaskId_Token.substring(index + 1);
                    if (StringUtils.isNotEmpty(groupID) && StringUtils.isNotEmpty(token)){
                        ChatListInfo chatListInfo =  MessageManager.getInstance(activity).getListInfoByListId(groupID, LoginUtil.getMemberID());
                        try {
                            // A chat-list row for this group and user means the chat already
                            // exists locally, so it opens directly instead of joining again.
                            if (chatListInfo != null && groupID.equals(chatListInfo.getListID())){
                                openGroupChat(groupID);
                            }else {
                                joinGroupByTask(groupID, token);
                            }
                            return;
                        }catch (NumberFormatException E){
                            E.printStackTrace();
                        }
                    }
                }
            }

            // Portal links carry Base64 JSON after "info=". When handleScanContent returns false,
            // the text still reaches the web-URL fallback below.
            if (!StringUtils.isEmpty(result) && (result.indexOf("/h5/html/vwtdownload/index.html?info=") > 0 || result.startsWith("https://www.portal.example/index.html?info=") || result.startsWith("https://www.portal.example/index.html?info="))){
                if (handleScanContent(result,activity)){
                    return;
                }
            }
        }catch (Exception E){
            E.printStackTrace();
        }
        // Text that matches Android's WEB_URL pattern opens in UnifiedBrowserActivity with an
        // empty app name. Anything else shows the scan-failed toast.
        boolean matches = Patterns.WEB_URL.matcher(result).matches();
        if (matches){
            Intent intent = new Intent(activity, UnifiedBrowserActivity.class);
            intent.putExtra("app_name", "");
            intent.putExtra("url", result);
            activity.startActivity(intent);
            return;
        }else {
            if (requestView != null){
                requestView.showToast2("二维码扫描失败,请再次扫描");
            }
            return;
        }
    }

    /**
     * 申请加入任务
     */
    private boolean requestGroupJoin(final String token, String corpIdQR,final long taskId, final String groupId){
        // A code from another enterprise is refused locally with a tip screen and false, and no
        // request is sent. Otherwise the request is sent and true is returned at once, before the
        // server replies.
        if (!LoginUtil.getCorpID().equals(corpIdQR)){//非同一个企业
            Intent intent = new Intent(activity, ScanQrTipActivity.class);
            intent.putExtra("scan_qr_tip","您不是同一个企业,没有权限加入");
            activity.startActivity(intent);
            return false;
        }
        RequestNetty.requestGroupQrCode(taskId, groupId, corpIdQR, LoginUtil.getMemberID(), token, new IRequestListener() {
            @Override
            public void onSuccess(Object o) {
                o.toString();
                // runOnUiThread puts the toast on the activity's UI thread, whichever thread
                // delivers the callback.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity,"申请已提交,请等待群主审核通过",Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onFailed(Object o) {

                // The failure object is read as an error code in numeric string form.
                final String code = o.toString();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // -3013 means a request is already pending, so it shows the same message
                        // as a fresh submission.
                        if (Integer.parseInt(code) == -3013){//已申请提交
                            Toast.makeText(activity,"申请已提交,请等待群主审核通过",Toast.LENGTH_LONG).show();
                        }else if (Integer.parseInt(code) == -3014) {
                            // -3014 means the user is already a member. The group is read from the
                            // local group table by taskId, and its chat-list row is inserted or
                            // refreshed. The chat then opens with the encoded group ID and type
                            // "3".
                            GroupBean groupBean = GroupDataBase.getGroup(LoginUtil.getMemberID(),taskId+"");
                            //不存在会话 那就创建个出来
                            ChatListInfo chatListInfo =  MessageManager.getInstance().getListInfoByListId(groupBean.getGroupId(), LoginUtil.getMemberID());
                            if(chatListInfo == null){
                                MessageManager.getInstance().insertGroupChatList(groupBean);
                            }else {
                                MessageManager.getInstance().updateGroupChatList(groupBean);
                            }
                            Intent intent = new Intent(activity, MsgDetailActivity.class);
                            intent.putExtra("taskId", IMGroupUtil.encodeGroupId(groupBean.getGroupId()));
                            intent.putExtra("taskName",groupBean.getGroupName());
                            intent.putExtra("type",String.valueOf(3));
                            activity.startActivity(intent);
                        }else {
                            // Every other code shows RespErrCodeTool's text on the tip screen; for
                            // example, -3002 gives the expired-code message.
                            Intent intent = new Intent(activity, ScanQrTipActivity.class);
                            intent.putExtra("scan_qr_tip",RespErrCodeTool.toErrorMessage(Integer.parseInt(code)));
                            activity.startActivity(intent);
                        }
                    }
                });
            }
        });
        return true;
    }

    /**
     * 处理扫描后的内容
     */
    private boolean handleScanContent(String result,Activity activity){
        // Everything after the first "=" in the text is the Base64 payload, so "=" padding inside
        // the value is kept. It is decoded with default flags and then parsed as JSON.
        int index = result.indexOf("=");
        try {
        String rawData = result.substring(index + 1);
            byte[] decode = Base64.decode(rawData, 0);
            String qrContent = new String(decode);
            JSONObject jsonObject = JSON.parseObject(qrContent);

            // The JSON "userId" field fills groupId. It is a member ID for type "0" and a group ID
            // for type "1".
            String groupId = jsonObject.getString("userId");
            String corpIdQR = jsonObject.getString("corpId");
            jsonObject.getString("sourceType");
            String type = jsonObject.getString("type");

            // A missing type returns false, so the caller falls back to URL handling.
            if (StringUtils.isEmpty(type)){
                return false;
            }
            if (type.equals("0")){//个人二维码
                // If the member is not known locally with both an ID and a name,
                // openPersonalDetail sends the raw payload to the server. Otherwise the local
                // detail screen opens with qrFlag set.
                if (!StringUtils.isEmpty(groupId)){
                    WeixinInfo weixinInfo = new WeixinService().getMemberInfoDetail(groupId,VWeChatApplication.getApplication());
                    if (weixinInfo == null || StringUtils.isEmpty(weixinInfo.getId()) || StringUtils.isEmpty(weixinInfo.getMemberName())){
                        openPersonalDetail(rawData,groupId,corpIdQR);
                    }else {
                        Intent intent = new Intent(VWeChatApplication.getApplication(), PersonalDetailActivity.class);
                        intent.putExtra("memberId", groupId);
                        intent.putExtra("qrFlag", true);
                        activity.startActivity(intent);
                    }
                    return true;
                }else {
                    return false;
                }
            }else if (type.equals("1")){//群二维码
                // This branch returns true even when requestGroupJoin refuses another enterprise,
                // because that case has already shown its tip screen. A missing "taskId" makes
                // unboxing the Long throw, and the outer catch then returns false.
                String token = jsonObject.getString("token");
                String corpId = jsonObject.getString("corpId");
                long taskId =jsonObject.getLong("taskId");
                requestGroupJoin(token, corpId, taskId, groupId);
                return true;
            }else if (type.equals("2")){//普通群二维码


                // The ordinary group code follows the same open-or-join rule as the group link in
                // the constructor, keyed by the JSON taskId. A non-numeric taskId returns false.
                String taskId = jsonObject.getString("taskId");
                String token = jsonObject.getString("token");
                if (StringUtils.isNotEmpty(taskId) && StringUtils.isNotEmpty(token)){
                    ChatListInfo chatListInfo =  MessageManager.getInstance(activity).getListInfoByListId(taskId, LoginUtil.getMemberID());
                    try {
                        if (chatListInfo != null && taskId.equals(chatListInfo.getListID())){
                            openGroupChat(taskId);
                        }else {
                            joinGroupByTask(taskId, token);
                        }
                        return true;
                    }catch (NumberFormatException E){
                        E.printStackTrace();
                        return false;
                    }

                }
                return false;
            }else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 打开用户详情页
     */
    private void openPersonalDetail(final String info, final String memberId, final String corpId) {
        requestView.hideLoading();
        // The lookup runs on a new single-thread executor. The result is posted back through a
        // main-looper Handler, so the activity and toast start on the UI thread.
        final Executor threadPool = Executors.newSingleThreadExecutor();
        final Handler handler = new Handler(Looper.getMainLooper());

        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                HashMap paramsMap = new HashMap<>();
                paramsMap.put("info", info);
                // The raw Base64 info string is sent unchanged to service "2207" through
                // requestAES.
                final String responseJson = HttpUtil.getInstance().requestAES(paramsMap, "2207");

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        requestView.showLoading();

                        if (StringUtils.isNotEmpty(responseJson)) {
                            HttpResponse httpResponse = JSON.parseObject(responseJson, HttpResponse.class);
                            // Only response code "0000" counts as success, and the body is passed
                            // on unparsed as the weixinInfo extra. An empty response or any other
                            // code ends in the load-failed toast.
                            if ("0000".equals(httpResponse.getResponseCode())) {
                                Intent intent = new Intent(VWeChatApplication.getApplication(),QrPersonDetailActivity.class);
                                intent.putExtra("weixinInfo", httpResponse.getResponseBody());
                                intent.putExtra("memberId",memberId);
                                intent.putExtra("cropId",corpId);
                                activity.startActivity(intent);
                                return;
                            }
                        }
                        Toast.makeText(activity, "该用户信息加载失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * 打开群聊天
     */
    private void openGroupChat(String taskId){
        Intent intent = new Intent(activity, MsgDetailActivity.class);
        // CLEAR_TOP closes any activities above an existing MsgDetailActivity in the task, so that
        // chat comes forward instead of being stacked again.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("taskId", taskId);
        intent.putExtra("taskName", "");
        intent.putExtra("taskPhone", "");
        intent.putExtra("type", "2");
        activity.startActivity(intent);
    }

    /**
     * Long.valueOf throws NumberFormatException for a non-numeric ID, and both callers catch it.
     * On success the method stores a chat-list row for the group, announces the join to the other
     * members and opens the chat. On failure it shows a toast.
     */
    private void  joinGroupByTask(final String taskId, String token){
        requestView.hideLoading();
        long id = Long.valueOf(taskId);
        GroupOp.getInstance(activity).joinGroup(id, LoginUtil.getMemberID(), token, new GroupOp.ResultCallback() {
            @Override
            public void onSuccess(String response, long taskId) {
                requestView.showLoading();

                String memberID = LoginUtil.getMemberID();
                // The reply is parsed as a TaskGroup. Its taskId becomes the chat-list ID, and the
                // row gets type "2", the same type openGroupChat passes.
                TaskGroup taskGroup = JSON.parseObject(response, TaskGroup.class);
                String id = String.valueOf(taskGroup.getTaskId());
                ChatListInfo chatListInfo = new ChatListInfo();
                chatListInfo.setListID(id);
                chatListInfo.setLoginNum(memberID);
                chatListInfo.setSenderId(taskGroup.getTaskName());
                chatListInfo.setSenderName(taskGroup.getTaskName());
                chatListInfo.setReserve1(taskGroup.getTaskMembers());
                chatListInfo.setReserve2(taskGroup.getCreateUserTel());
                chatListInfo.setIsDel("false");
                chatListInfo.setType("2");
                chatListInfo.setIsType("1");
                chatListInfo.setIsRead("0");
                MessageManager.getInstance(activity).saveListInfos(chatListInfo);

                // This removes the joining member from the list. Example with member "7": "5,7,9"
                // becomes "5,7,9,", then ",5,7,9,", then ",5,9,", then "5,9,", and finally "5,9".
                // The surrounding commas let a first or last ID match as well.
                String taskMembers = taskGroup.getTaskMembers();

                if (!taskMembers.endsWith(",")){
                    taskMembers += ",";
                }
                taskMembers = ("," + taskMembers).replace("," + memberID + ",", ",").substring(1);
                if (taskMembers.endsWith(",")) {
                    taskMembers = taskMembers.substring(0, taskMembers.length() - 1);
                }
                ChatManager chatManager = new ChatManager(activity);
                // Here taskId is the callback's long parameter, which shadows the method's String
                // argument.
                chatManager.sendGroupEventMessage(0, taskGroup.getTaskId() + "", LoginUtil.getMemberID(), taskMembers, taskId + "", memberID);

                openGroupChat(id);

            }

            @Override
            public void onError(int errorCode, String message) {

                requestView.showLoading();
                // Codes 1 and 2 get fixed network and timeout texts. Other codes show the server's
                // message.
                if (errorCode == 1){
                    requestView.showToast2("网络连接错误！");
                }else if (errorCode == 2){
                    requestView.showToast2("请求超时！");
                }else {
                    requestView.showToast2(message);
                }

            }
        });
    }
}
