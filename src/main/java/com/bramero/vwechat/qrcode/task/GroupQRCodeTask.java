/*
 * Shows a scannable QR code for a chat group. The constructor shows a loading indicator and asks
 * the group service for a join token for the current member. It encodes "groupId/token" in Base64
 * after a fixed link prefix and renders that link as a 500×500 bitmap in the given ImageView. On a
 * request error it hides the indicator and shows a toast.
 */
package com.bramero.vwechat.qrcode.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Base64;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.netty.operate.GroupOp;
import com.bramero.vwechat.network.view.RequestView;
import com.rennodor.libzxing.zxing.encoding.EncodingUtils;
import com.rennodor.utils.StringUtils;

public class GroupQRCodeTask {

    public static final String CLASS_NAME = GroupQRCodeTask.class.getName();

    public GroupQRCodeTask(final String groupId, final ImageView imageView, Activity activity, final RequestView requestView){

        requestView.showLoading();
        // Integer.valueOf throws NumberFormatException for a non-numeric ID, and the exception
        // propagates out of the constructor before any request is sent.
        int groupID = Integer.valueOf(groupId);
        GroupOp.getInstance(activity).setMemberRole(groupID, LoginUtil.getMemberID(), new GroupOp.ResultCallback() {
            @Override
            public void onSuccess(String response, long taskId) {
                if (StringUtils.isNotEmpty(response)){

                    JSONObject jsonObject = JSON.parseObject(response);
                    String token = jsonObject.getString("token");
                    String taskIde = jsonObject.getString("taskId");

                    // A reply whose taskId is not the requested group ID is ignored. Example:
                    // group "12" with token "abc" gives the payload "12/abc", which
                    // QRCodeDecodeTask splits back at the first "/".
                    if (imageView != null && groupId.equals(taskIde)){
                        /**
                         * 把groupID + "/" + token 做Base64
                         */

                        final Bitmap bitmap = EncodingUtils.createQRCode("http://qr.example/v/g/"+ Base64.encodeToString((groupId + "/" + token).getBytes(),Base64.NO_WRAP), 500, 500,null);
                        // post runs the update on the view's UI thread, which is where ImageView
                        // may be changed.
                        imageView.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                                requestView.hideLoading();
                            }
                        });

                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                requestView.hideLoading();
                // Code 1 means a network failure and code 2 a timeout. Any other code gets the
                // generic creation-failed toast.
                if (errorCode == 1){
                    requestView.showToast2("网络连接错误！");
                }else if (errorCode == 2){
                    requestView.showToast2("请求超时！");
                }else {
                    requestView.showToast2("群二维码创建失败！");
                }
            }
        });
    }
}
