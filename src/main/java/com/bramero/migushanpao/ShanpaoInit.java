package com.bramero.migushanpao;

import android.app.Application;

import com.bramero.migushanpao.bean.Constant;
import com.bramero.migushanpao.model.StepCounterModel;

/**
 * <p>SDK 启动入口</p>
 */
public class ShanpaoInit {

    /**
     * 初始化SDK
     * @param applicationContext 业务Application对象
     * @param loginName 登录名
     * @param username 用户名
     * @param phone 手机号
     * @param domian 企业号
     * @param avatarUrl 头像
     * @param packageName 包名
     * @param versionName 版本名
     * @param getWeiXinService 宿主提供的服务
     */
    public ShanpaoInit(Application applicationContext, String loginName, String username, String phone,
                       String domian, String avatarUrl, String packageName, String versionName, GetWeiXinService getWeiXinService) {
        //全局变量赋值
        Constant.application = applicationContext;
        // Each construction overwrites these static globals, so the latest call wins.
        Constant.loginName = loginName;
        Constant.userName = username;
        Constant.loginNumber = phone;
        Constant.corpID = domian;
        Constant.avatar = avatarUrl;
        Constant.packageName = packageName;
        Constant.versionName = versionName;
        // All globals are set before start() runs, so anything it reads from Constant already
        // holds these values.
        Constant.getWeiXinService = getWeiXinService;

        //启动步数调用
        StepCounterModel.getInstance().start();
    }
}
