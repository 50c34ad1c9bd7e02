/*
 * Transition screen that decides where the user goes next. A one-shot timer task looks up the
 * last-used enterprise, or failing that the earliest activated one, stores its short name, and
 * posts message 1 to a main-looper handler. The handler opens the home tab screen if LoginUtil
 * reports a worked user. Otherwise it clears the login info, opens the login screen, calls
 * ActivityManager.finishActivities and finishes this screen. The back key is swallowed so the user
 * cannot leave during the transition.
 */
package com.bramero.vwechat.ui.theother;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.entity.EnterpriseInfo;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.ActivityManager;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.rennodor.utils.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户本地逻辑 根据有无登录界面跳转页面
 *
 */
public class EnterpriseCutscenesActivity extends BaseActivity {
    /**
     * Short name of the enterprise chosen in the timer task; it stays null when neither enterprise
     * lookup returns one.
     */
    private String shortName;//企业简称
    private LinearLayout shortNameLayout;
    private TextView shortNameMain;
    private TextView shortNameSub;
    /**
     * The handler is bound to the main looper, so the navigation it starts runs on the UI thread
     * even though message 1 comes from the Timer thread. Other message codes are ignored.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                if (LoginUtil.isWorkedUser(EnterpriseCutscenesActivity.this)) {//走主页面
                    Intent intent = new Intent(EnterpriseCutscenesActivity.this, HomeTabHostAcitivity.class);
                    intent.putExtra("isHasNew", LoginUtil.getParam1());
                    intent.putExtra("isLogin", false);
                    // The "path" extra is forwarded only when it equals "address"; the isNotBlank
                    // check first keeps equals from being called on a missing extra.
                    if (StringUtils.isNotBlank(getIntent().getStringExtra("path")) && getIntent().getStringExtra("path").equals("address")) {
                        intent.putExtra("path", "address");
                    }
                    startActivity(intent);
                    finish();
                    LogFileUtil.getInstance().writeOnCreateMessageLog("EnterpriseCutscenesActivity CLOSE  TO   HOMETAB");
                } else {//走登录
                    // Stored login info is removed before the login screen starts, so the next
                    // launch does not take the home branch with stale data.
                    LoginUtil.removeLoginInfo();
                    startActivity(new Intent(EnterpriseCutscenesActivity.this, LoginActivity.class));
                    ActivityManager.finishActivities();
                    finish();
                }
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enterprise_cutscenes);
        LogFileUtil.getInstance().writeOnCreateMessageLog("EnterpriseCutscenesActivity ONCREATE");
        TitleBar bar = new TitleBar();
        bar.setStatusBarColor(this, R.color.welcome);
        initViews();
        LogFileUtil.getInstance().writeOnCreateMessageLog("EnterpriseCutscenesActivity END");
    }

    private void initViews() {
        shortNameLayout = (LinearLayout) findViewById(R.id.shortName_layout);
        shortNameMain = (TextView) findViewById(R.id.shortName_main);
        shortNameSub = (TextView) findViewById(R.id.shortName_sub);

        // The timer runs the lookup once, about 1 ms later, off the main thread. If the lookup
        // throws, the exception is printed and message 1 is never sent, so no navigation happens.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    EnterpriseInfo lastEnterpriseInfo = LoginUtil.getLastEnterprise();
                    if (lastEnterpriseInfo == null) {//没有登录企业进入最早加入的企业
                        EnterpriseInfo earliestActivationInfo = LoginUtil.getEarliestActivationEnterprise();
                        if (earliestActivationInfo != null) {
                            shortName = earliestActivationInfo.getShortName();
                        }
                    } else {
                        shortName = lastEnterpriseInfo.getShortName();
                    }
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super keeps the default back handling from finishing
        // this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
