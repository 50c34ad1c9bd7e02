/*
 * Shows the work-circle posts of one person, identified by the personalNum extra, as a subclass of
 * WorkCircleActivity. onCreate resolves the person's display name into lastRequestId before the
 * superclass starts. requestCircleList builds the paged query sent with request code 1402.
 * loadUserInfo and onViewsInitialized adjust the header: name, avatar, title, a hidden camera
 * entry and a back button.
 */
package com.bramero.vwechat.ui.im.workCircle;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.config.FusionCode;
import com.bramero.vwechat.entity.WorkCircleInfo;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.HashMap;

/**
 * Description:个人工作圈
 */
public class PersonalWorkCircleActivity extends WorkCircleActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These fields are set before super.onCreate, so they already hold this person's values
        // while the superclass's creation runs; an empty name lookup falls back to a fixed
        // placeholder.
        activityClassName = getClass().getName();
        userPhoneNumber = getIntent().getStringExtra("personalNum");
        WeixinService service = new WeixinService();
        lastRequestId = service.getWeixinMenberNameByID(userPhoneNumber, this);
        if (StringUtils.isEmpty(lastRequestId)) {
            lastRequestId = "未知";
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * 获取工作圈消息
     *
     * @param action 2：刷新  3：加载更多  其他：首次加载
     */
    @Override
    protected String requestCircleList(int action) {
        // Pages hold 10 items. The first item's sendtime goes out as lastTime. identId is the
        // first item's pk_message on refresh, the last item's on load more and empty otherwise,
        // and it is left out entirely when the list is empty. Example: with 10 items and action 3,
        // refreshFlag is 2, pageIndex keeps its current value and identId comes from item 9.
        HashMap<String, String> param = new HashMap<String, String>();
        FusionCode.getInstance();
        param.put("pageSize", 10 + "");
        param.put("pageIndex", pageIndex + "");
        param.put("userName", LoginUtil.getMemberID());//当前登录的用户
        param.put("senderPhoneNumber", userPhoneNumber);
        if (action == 2) {
            // A refresh restarts at page 1, overriding the value set above.
            param.put("pageIndex", "1");
            refreshFlag = "1";
        } else if (action == 3) {
            refreshFlag = "2";
        } else {
            refreshFlag = "0";
        }
        WorkCircleInfo info = null;
        String lastTime = "";
        if (circleList != null && circleList.size() > 0) {
            info = circleList.get(0);
            if (info != null) {
                lastTime = info.getSendtime();
            }
        }
        String identId;
        if (circleList != null && circleList.size() > 0) {
            if ("1".equals(refreshFlag)) {
                info = circleList.get(0);
                identId = info.getPk_message();
                param.put("identId", identId);
            } else if (("2").equals(refreshFlag)) {
                info = circleList.get(circleList.size() - 1);
                identId = info.getPk_message();
                param.put("identId", identId);
            } else {
                identId = "";
                param.put("identId", identId);
            }
        }
        param.put("refreshFlag", refreshFlag);
        param.put("lastTime", lastTime);
        param.put("corpId", LoginUtil.getCorpID());
        System.currentTimeMillis();
        // The raw response string goes back to the caller unparsed.
        String result = HttpUtil.getInstance().requestNormal(param, "1402");
        return result;
    }

    @Override
    protected void loadUserInfo() {
        userNameText.setText(lastRequestId);
        // The default head is drawn first and is replaced only when a stored avatar value exists.
        DefaultHeadUtil.getInstance().showHead(userPhoneNumber, headPhotoView);

        String icon = LoginUtil.getUserAvatar(userPhoneNumber);
        if (StringUtils.isNotEmpty(icon)) {
            HeadIconLoader.getInstance().loadHead(icon, headPhotoView);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
    }

    @Override
    protected void onViewsInitialized() {
        ((TextView) findViewById(R.id.title)).setText(R.string.work_circle);
        // INVISIBLE hides the camera entry but keeps its space in the layout.
        cameraLayout.setVisibility(View.INVISIBLE);
        findViewById(R.id.ll_cancel).setVisibility(View.VISIBLE);
        findViewById(R.id.ll_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
