/*
 * Shows one work-circle post with its replies by reusing the list screen it extends and overriding
 * that screen's hooks. The post key arrives as the "pk_msg" intent extra and is sent with the
 * member ID in a request coded "1409". The JSON answer becomes one WorkCircleInfo carrying image
 * URLs, visible replies and map fields, which is appended to the list the base class passes in.
 * When the server returns neither content nor replies, the screen reports the post as deleted and
 * closes.
 */
package com.bramero.vwechat.ui.im.workCircle;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.entity.ReplyInfo;
import com.bramero.vwechat.entity.WorkCircleInfo;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.URLConnect;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详情页面
 */

public class WorkCircleDetailActivity extends WorkCircleActivity {
    /**
     * Key of the post to show. It stays empty until onCreate reads the "pk_msg" extra, which
     * WorkCircleMsgAdapter sets when a row is tapped.
     */
    String pkMessage = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both fields are assigned before super.onCreate so they already hold their values while
        // the base class's creation code runs.
        activityClassName = this.getClass().getName();
        pkMessage = getIntent().getStringExtra("pk_msg");
        super.onCreate(savedInstanceState);
    }

    /**
     * Besides the footer and refresh, this hides the camera entry, sets the details title and
     * shows a cancel button that only finishes the activity.
     */
    @Override
    protected void onViewsInitialized() {
        // 详情页面无需显示主页脚布局和下拉刷新
        circleListView.removeFooterView(footerView);
        circleListView.disablePullRefresh();
        ((TextView) findViewById(R.id.title)).setText(getString(R.string.details));
        cameraLayout.setVisibility(View.INVISIBLE);
        findViewById(R.id.ll_cancel).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Sends the post key and the logged-in member ID, and returns the raw response string that
     * parseCircleResponse reads.
     */
    @Override
    protected String requestCircleList(int actionCode) {
        HashMap<String, String> infoParam = new HashMap<String, String>();
        infoParam.put("pk_message", pkMessage);
        infoParam.put("userName", LoginUtil.getMemberID());
        return HttpUtil.getInstance().requestNormal(infoParam, "1409");
    }

    /**
     * Expects "response_desc", "response_code" and "response_body"; the body holds an optional
     * "content" object (the post) and an optional "reply" array. When parsing completes, exactly
     * one WorkCircleInfo is appended to list, and a null response adds nothing.
     */
    @Override
    protected void parseCircleResponse(Message msg, String response,
                                       ArrayList list, ArrayList imageList, ArrayList thumbImageList, ArrayList replyList)
            throws JSONException {
        if (response != null) {
            JSONObject responseObject = new JSONObject(response);
            responseDesc = responseObject.getString("response_desc");
            responseCode = responseObject.getString("response_code");

            JSONObject responseBody = new JSONObject(responseObject.getString("response_body"));
            JSONObject content = responseBody.isNull("content") ? null : responseBody.getJSONObject("content");
            JSONArray reply = responseBody.isNull("reply") ? null : responseBody.getJSONArray("reply");

            // Starts as an empty object so the reply loop and setReplyInfoList have a target even
            // when content is missing.
            currentInfo = new WorkCircleInfo();
            if (content != null) {
                currentInfo = JSON.parseObject(content.toString(), currentInfo.getClass());
                if (currentInfo != null) {
                    String imagePath = currentInfo.getImage();
                    ArrayList<String> imageUrls = new ArrayList<String>();
                    ArrayList<String> thumbImageUrls = new ArrayList<String>();
                    // Entries are split by ";" and each is "thumbnail,full"; "t1,f1;t2,f2" gives
                    // thumbs [t1,t2] and full images [f1,f2]. Entries without a comma are skipped,
                    // so both lists stay the same length.
                    if (imagePath != null) {
                        if (imagePath.contains(";")) {
                            String[] imagePaths = imagePath.split(";");
                            if (imagePaths != null && imagePaths.length > 0) {
                                for (int i = 0; i < imagePaths.length; i++) {
                                    if (imagePaths[i].contains(",")) {
                                        String[] thumbPath = imagePaths[i].split(",");
                                        thumbImageUrls.add(URLConnect.createNewFileUrl(thumbPath[0]));
                                        imageUrls.add(URLConnect.createNewFileUrl(thumbPath[1]));
                                    }
                                }
                            }
                        } else {
                            if (imagePath.contains(",")) {
                                String[] imagePaths = imagePath.split(",");
                                if (imagePaths != null && imagePaths.length > 0) {
                                    thumbImageUrls.add(URLConnect.createNewFileUrl(imagePaths[0]));
                                    imageUrls.add(URLConnect.createNewFileUrl(imagePaths[1]));
                                }
                            }
                        }
                    }
                    currentInfo.setThumbImageUrls(thumbImageUrls);
                    currentInfo.setImageUrls(imageUrls);
                }
            }

            // Only replies whose pk_message equals the post's key are used. With sendType "1" the
            // reply is listed, and with "2" its memo and member name go into the post's map
            // fields, so a later type-2 reply overwrites an earlier one. Other types are dropped.
            ArrayList<ReplyInfo> currentReplyList = new ArrayList<ReplyInfo>();
            // 回复
            if (reply != null && reply.length() > 0) {
                JSONObject replyObject;
                int replyNum = reply.length();
                for (int i = 0; i < replyNum; i++) {
                    // optJSONObject gives null for entries that are not objects, and those entries
                    // are skipped instead of failing the parse.
                    replyObject = reply.optJSONObject(i);
                    currentReply = new ReplyInfo();
                    if (replyObject != null) {
                        currentReply = JSON.parseObject(replyObject.toString(), currentReply.getClass());
                        if (currentReply != null) {
                            String replyId = currentReply.getPk_message();
                            String infoId = currentInfo.getPk_message();

                            if (replyId != null && replyId.equals(infoId)) {
                                if ("1".equals(currentReply.getSendType())) {
                                    currentReplyList.add(currentReply);
                                } else if ("2".equals(currentReply.getSendType())) {
                                    currentInfo.setMapPhone(currentReply.getMemo());
                                    currentInfo.setMapResult(currentReply.getMemberName());
                                }
                            }
                        }
                    }
                }
            }
            currentInfo.setReplyInfoList(currentReplyList);
            // The post is added before the deletion check, so the list gets an entry even for a
            // deleted post.
            list.add(currentInfo);

            if (reply == null && content == null) {
                // 如果回复和内容不存在，说明消息已被删除
                onMessageDeleted();
            }
        }
    }

    /**
     * Runs through runOnUiThread so the views can be changed whichever thread the parse ran on; it
     * hides the list, shows a long toast and closes the screen.
     */
    private void onMessageDeleted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                circleListView.setVisibility(View.GONE);
                Context context = WorkCircleDetailActivity.this;
                Toast.makeText(context, context.getString(com.bramero.vwechat.R.string.talk_deleted), Toast.LENGTH_LONG).show();
                finish();
            }
        });
    }
}
