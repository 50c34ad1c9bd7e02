/*
 * Builds a ShanpaoInit with the logged-in user's enterprise, phone, corp and avatar details and
 * this app's package name and version. It also passes a GetWeiXinService callback through which
 * the SDK reads contacts, member details, preferences and cache via this app. Both methods build
 * the same arguments; the second then opens the SDK's step screen. Each callback uses the Context
 * given to the outer method, captured as final, not the Context the SDK passes in.
 */
package com.bramero.vwechat.migushanpao;

import android.content.Context;
import android.content.SharedPreferences;

import com.bramero.migushanpao.GetWeiXinService;
import com.bramero.migushanpao.SPWeixinInfo;
import com.bramero.migushanpao.ShanpaoInit;
import com.bramero.migushanpao.bean.StepLikeShowBean;
import com.bramero.migushanpao.view.impl.StepActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.contact.personaldetail.view.PersonalDetailActivity;
import com.bramero.vwechat.ui.address.weixin.service.WeixinService;

import java.util.List;
import java.util.Map;

/**
 * 初始化咪咕闪跑的请求
 */

public class MGSPInitUtil {
    /**
     * 初始化SDK，不跳转到活动首页
     */
    public static void initShanpao(final Context ctx) {
        //初始化咪咕闪跑请求
        String enterpriseNumber = LoginUtil.getLN(ctx);
        String enterpriseName = LoginUtil.getLNName(ctx);
        String myPhone = LoginUtil.getMemberID(ctx);
        String corpId = LoginUtil.getCorpID();
        // The avatar is looked up with the no-argument getMemberID, not the Context-based call
        // used for myPhone just above.
        String headerUrl = LoginUtil.getUserAvatar(LoginUtil.getMemberID());
        String packageName = ctx.getPackageName();
        String versionName = com.rennodor.utils.AppUtils.getVersionName(ctx);
        // The ShanpaoInit instance is not stored, so only its construction is relied on. It gets
        // the application-wide context, while the callbacks below keep using ctx.
        new ShanpaoInit(VWeChatApplication.getApplication(), enterpriseNumber, enterpriseName,
                myPhone, corpId, headerUrl, packageName, versionName,
                new GetWeiXinService() {
                    @Override
                    public List<StepLikeShowBean> getGroupMemberByPhones(Map<String, String> phonesMap) {
                        // A new WeixinService is created on every call, and the phone map is
                        // passed through unchanged.
                        return new WeixinService().getGroupMemberByPhones(phonesMap);
                    }

                    @Override
                    public SPWeixinInfo getMemberInfoDetail(String corpId, Context context) {
                        // The SDK's context argument is ignored; ctx is used for the lookup
                        // instead.
                        return new WeixinService().getSPMemberInfoDetail(corpId, ctx);
                    }

                    @Override
                    public void startIntoPersonalDetailActivity(Context mContext, String phoneNumber) {
                        // Opens the personal detail screen for the given phone number from ctx;
                        // mContext is not used.
                        PersonalDetailActivity.launchFromContext(ctx, phoneNumber);
                    }

                    @Override
                    public SharedPreferences getSharedPreferences(String fileName, int mode) {
                        // The requested mode is ignored, so every preferences file is opened with
                        // MODE_PRIVATE.
                        return ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
                    }

                    @Override
                    public String getACacheString(String key) {
                        // Returns the string stored under key in the ACache obtained for ctx.
                        return com.bramero.vwechat.netty.util.ACache.get(ctx).getAsString(key);
                    }
                });
    }

    /**
     * 初始化SDK，并跳转闪跑首页
     */
    public static void initShanpaoAndStart(final Context ctx) {
        //初始化咪咕闪跑请求
        String enterpriseNumber = LoginUtil.getLN(ctx);
        String enterpriseName = LoginUtil.getLNName(ctx);
        String myPhone = LoginUtil.getMemberID(ctx);
        String corpId = LoginUtil.getCorpID();
        String headerUrl = LoginUtil.getUserAvatar(LoginUtil.getMemberID());
        String packageName = ctx.getPackageName();
        String versionName = com.rennodor.utils.AppUtils.getVersionName(ctx);
        // Same arguments and callbacks as in initShanpao; a change to one method needs the same
        // change in the other.
        new ShanpaoInit(VWeChatApplication.getApplication(), enterpriseNumber, enterpriseName,
                myPhone, corpId, headerUrl, packageName, versionName,
                new GetWeiXinService() {
                    @Override
                    public List<StepLikeShowBean> getGroupMemberByPhones(Map<String, String> phonesMap) {
                        return new WeixinService().getGroupMemberByPhones(phonesMap);
                    }

                    @Override
                    public SPWeixinInfo getMemberInfoDetail(String corpId, Context context) {
                        return new WeixinService().getSPMemberInfoDetail(corpId, ctx);
                    }

                    @Override
                    public void startIntoPersonalDetailActivity(Context mContext, String phoneNumber) {
                        PersonalDetailActivity.launchFromContext(ctx, phoneNumber);
                    }


                    @Override
                    public SharedPreferences getSharedPreferences(String fileName, int mode) {
                        // As in initShanpao, the mode argument is ignored and MODE_PRIVATE is
                        // always used.
                        return ctx.getSharedPreferences(fileName, Context.MODE_PRIVATE);
                    }

                    @Override
                    public String getACacheString(String key) {
                        // The SDK's step screen is opened only after this constructor returns, so
                        // it starts with the identity data and callbacks already handed over.
                        return com.bramero.vwechat.netty.util.ACache.get(ctx).getAsString(key);
                    }

                });
        //闪跑初始化完成 跳转闪跑首页
        StepActivity.start(ctx);
    }
}
