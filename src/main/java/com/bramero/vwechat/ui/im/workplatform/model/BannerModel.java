/*
 * Keeps the banner list in memory, backed by a SharedPreferences copy of the last server response,
 * and refreshes it from the network. initBeeners loads and sorts the cached JSON and notifies the
 * loaded listener at once. It then starts a background request, whose Listener replaces the list,
 * rewrites the cache and calls the listeners on the main thread. A single shared instance holds
 * the list and the listeners, so each initBeeners call replaces the listeners registered before
 * it.
 */
package com.bramero.vwechat.ui.im.workplatform.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.network.listener.IRequestListener;
import com.bramero.vwechat.network.task.ResponseUtils;
import com.bramero.vwechat.ui.im.workplatform.dao.BannerBean;
import com.bramero.vwechat.util.HttpUtil;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerModel {

    /**
     * Preference key for the raw advertisingList JSON text. It is written on each non-empty
     * successful refresh and parsed on the next initBeeners.
     */
    private final String KEY_BANNER = "banner_key";

    public static BannerModel getInstance() {
        return BannerModelHolder.bannerModel;
    }

    /**
     * The holder class is initialized on the first getInstance call, so the instance is created
     * lazily and JVM class initialization ensures it is created once.
     */
    private static class BannerModelHolder {
        static final BannerModel bannerModel = new BannerModel();
    }

    private List<BannerBean> bannerBeens;

    private OnBannerLoadedListener onBannerLoadedListener;
    private OnNetworkCompleteListener onNetworkCompleteListener;


    private SharedPreferences getSharedPreferences(){
        Context context = VWeChatApplication.getApplication();
        return context.getSharedPreferences(VWeChatApplication.getInstance().checkToOle(getClass().getName()),
                Context.MODE_PRIVATE);
    }

    /**
     * 获取Banner
     */
    private void refreshBanner(){
        // The request runs off the calling thread. Its response string goes to a fresh Listener,
        // whose callbacks decide what reaches the UI.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> postParams = new HashMap<>();
                postParams.put("userId", LoginUtil.getMemberID());
                String anwser = HttpUtil.getInstance().requestAES(postParams, "3101");
                ResponseUtils.dispatch(new Listener(), anwser);
            }
        }).start();
    }


    /**
     * 做简单的排序
     */
    private void sort() {
        if (bannerBeens != null && ! bannerBeens.isEmpty()) {
            // Sorts the shared list in place, ascending by getBannerSort(), so it runs after every
            // assignment of bannerBeens from JSON.
            Collections.sort(bannerBeens, new Comparator<BannerBean>() {
                @Override
                public int compare(BannerBean bannerBeen, BannerBean t1) {
                    return bannerBeen.getBannerSort().compareTo(t1.getBannerSort());
                }
            });
        }
    }

    /**
     * 获取指定类型的Banner列表
     */
    /** The banners of the work bench (banner type 1). */
    public List<BannerBean> getBannerBeens() {
        return getBannerBeens(1);
    }

    public List<BannerBean> getBannerBeens(long bannerType) {
        if (bannerBeens == null)
            bannerBeens = new ArrayList<>();

        // An empty list gets one default BannerBean, which stays in the shared list until a parse
        // replaces it. It appears in the result only if its default type equals bannerType.
        if (bannerBeens.isEmpty())
            bannerBeens.add(new BannerBean());

        // A new list is returned, so callers can add or remove entries without changing the shared
        // list, although the BannerBean objects themselves are shared.
        List<BannerBean> temps = new ArrayList<>();

        for (BannerBean bannerBeen : bannerBeens) {
            if (bannerBeen.getBannerType() == bannerType) {
                temps.add(bannerBeen);
            }
        }

        return temps;
    }

    public void initBeeners(OnBannerLoadedListener onBannerLoadedListener){
        initBeeners(onBannerLoadedListener,null);
    }

    /**
     * 上报Banner已读
     * @param bannerBean
     */
    public void read(final BannerBean bannerBean){
        // The id is read on the calling thread, so bannerBean must not be null. The response to
        // request "3102" is ignored.
        final String id = bannerBean.getBannerId();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> postParams = new HashMap<>();
                postParams.put("userId", LoginUtil.getMemberID());
                postParams.put("bannerId", id);
                HttpUtil.getInstance().requestAES(postParams, "3102");
            }
        }).start();
    }

    private BannerModel() {
    }

    public void initBeeners(OnBannerLoadedListener onBannerLoadedListener, OnNetworkCompleteListener onNetworkCompleteListener){
        this.onBannerLoadedListener = onBannerLoadedListener;
        this.onNetworkCompleteListener = onNetworkCompleteListener;

        String banner = getSharedPreferences().getString(KEY_BANNER, null);
        if (banner != null) {
            bannerBeens = JSON.parseArray(banner, BannerBean.class);
            sort();
        }
        // This first callback fires synchronously on the caller's thread with the cached data,
        // which may be none, before the network refresh starts.
        if (onBannerLoadedListener != null)
            onBannerLoadedListener.onBannerLoaded();
        refreshBanner();
    }

    public void initBeeners(){
        initBeeners(null);
    }

    private class Listener implements IRequestListener{

        @Override
        public void onFailed(Object object) {
            if (onNetworkCompleteListener != null)
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onNetworkCompleteListener.onNetworkComplete();
                    }
                });
        }

        @Override
        public void onSuccess(Object object) {
            JSONObject jsonObject = (JSONObject)object;
            String advertisingList = jsonObject.getString("advertisingList");
            // An empty or missing advertisingList keeps the current list and cache, but both
            // listeners below are still notified.
            if (StringUtils.isNotEmpty(advertisingList)) {
                bannerBeens = JSON.parseArray(advertisingList, BannerBean.class);
                sort();
                getSharedPreferences().edit().putString(KEY_BANNER, advertisingList).apply();
            }

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (onBannerLoadedListener != null)
                        onBannerLoadedListener.onBannerLoaded();
                    if (onNetworkCompleteListener != null)
                        onNetworkCompleteListener.onNetworkComplete();
                }
            });
        }
    }

    public interface OnBannerLoadedListener {
        void onBannerLoaded();
    }

    public interface OnNetworkCompleteListener {
        void onNetworkComplete();
    }
}
