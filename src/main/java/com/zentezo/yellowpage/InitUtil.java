/*
 * Exposes two entry points. initSdk hands the Application to App and then initializes App.
 * startMainActivity fills the static StytleConfig settings, such as title colors, text and start
 * tab, and then launches MainActivity. The title size divides 18 by the system font scale, so at
 * fontScale 1.3 it becomes (int)13.85 = 13.
 */
package com.zentezo.yellowpage;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;

import com.zentezo.yellowpage.config.StytleConfig;
import com.zentezo.yellowpage.main.App;
import com.zentezo.yellowpage.main.MainActivity;

public class InitUtil {

    /**
     * 进行SDK需要的初始化工作
     */
    public static void initSdk(Application application) {
        App.setApplication(application);
        App.initialize();
    }

    /**
     * 启动企业黄页入口页
     */
    public static void  startMainActivity(Context context){
        //设置底部标签无数字提示
        StytleConfig.setHideTabNumber(true);
        //标题栏背景色设置
        StytleConfig.setTitleBackgroundColor(Color.parseColor("#5da8de"));
        //标题栏文本颜色
        StytleConfig.setTitleTextColor(Color.WHITE);
        //标题栏文本内容设置
        StytleConfig.setTitleText("企业黄页");
        DisplayMetrics dm = new DisplayMetrics();
        //标题栏文字大小设置
        StytleConfig.setTitleTextSize((int)(18.0F/context.getResources().getConfiguration().fontScale));
        //设置直接启动后的TabId, 0表示首页
        StytleConfig.setStartTabId(0);
        //是否使用直接启动方式
        StytleConfig.setDirectStart(true);
        // The settings are all written before this point so that they are in place by the time
        // MainActivity starts.
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }
}
