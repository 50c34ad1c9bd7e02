/*
 * Finishes a login from a LoginConfig: it writes the current user, number limit and per-user flags
 * to the cache, sets the application's user name and then opens HomeTabHostAcitivity. The context
 * must be an Activity, because it is cast both to read its Intent and to report it to the
 * lifecycle manager.
 */
package com.bramero.vwechat.createcompany.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.createcompany.model.ICorpReserveFieldModel;
import com.bramero.vwechat.createcompany.model.impl.CorpReserveFieldModel;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LoginConfig;
import com.bramero.vwechat.network.view.RequestView;
import com.bramero.vwechat.ui.main.HomeTabHostAcitivity;
import com.rennodor.utils.StringUtils;

public class LoginConfigPresenter implements ILoginConfigPresenter {
    private final Context context;
    private final RequestView requestView;
    private final ACache cache;

    private final ICorpReserveFieldModel corpReserveFieldModel;

    private LoginConfig loginConfig;

    public LoginConfigPresenter(RequestView requestView, Context context) {
        this.context = context;
        this.requestView = requestView;
        this.cache = ACache.get(context);
        this.corpReserveFieldModel = new CorpReserveFieldModel();
    }

    @Override
    public void onConfigLoaded(LoginConfig loginConfig) {
        this.loginConfig = loginConfig;
        // A null config only shows the failure toast and showLoading(); nothing is cached and no
        // screen opens.
        if (loginConfig == null) {
            requestView.showToast2("登陆失败！");
            requestView.showLoading();
            return;
        }
        saveUserSession();

        String isUseGestures = cache.getAsString(this.loginConfig.getInputUser() + "_ISUSEGESTURES");
        Intent intent = new Intent();
        // When the user's gesture flag is unset or "false", it is set to "true" and the current
        // Activity's extras are copied onto the home Intent; once the flag is "true", the home
        // screen starts without them.
        if (StringUtils.isEmpty(isUseGestures) || "false".equals(isUseGestures)) { // 是否为设置过手势密码?
            cache.put(this.loginConfig.getInputUser() + "_ISUSEGESTURES", "true");
            intent.putExtras(((Activity) context).getIntent());
        }
        LoginUtil.saveParam1(false);
        intent.setClass(context, HomeTabHostAcitivity.class);
        context.startActivity(intent);
    }

    /**
     * Overwrites the previous user's session entries, marks <user>.SQLITE as "1" and removes the
     * cached passWord entry.
     */
    void saveUserSession() {
        cache.put("CURRENT_USER", loginConfig.getInputUser());
        cache.put("needCountStr", loginConfig.getNumberLimit());
        cache.put(loginConfig.getInputUser() + ".SQLITE", "1");
        cache.put("userName", loginConfig.getInputUser());
        cache.remove("passWord");
        VWeChatApplication.getInstance().setUserName(loginConfig.getInputUser());
        // Reports the current Activity to the app's lifecycle manager as resumed, once the new
        // user name is in place.
        VWeChatApplication.getInstance().getAppLifecycleManager().onActivityResumed((Activity) context);
    }
}
