/*
 * Sends an app-favorite entity on its own thread, after stamping it with the logged-in member's
 * ID.
 */
package com.bramero.vwechat.network.task;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.entity.AppManageEntity;
import com.bramero.vwechat.util.HttpUtil;

/**
 * 应用收藏接口
 */
public class AppManageTast extends Thread {

    private AppManageEntity entity;

    public AppManageTast(AppManageEntity entity) {
        this.entity = entity;
    }

    @Override
    public void run() {
        super.run();
        //走加密流程
        entity.setUserId(LoginUtil.getMemberID());
        // The user ID is set just before this call, so it goes out with the entity under API code
        // 1910.
        HttpUtil.getInstance().requestAES(entity, "1910");
    }

}
