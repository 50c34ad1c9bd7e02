/*
 * Keeps the current user's likes on ranking entries in an on-disk ACache. The like list is stored
 * as one JSON array under the login name plus a fixed suffix. Each liked phone number also gets
 * its own flag entry. Saving appends a timestamped record and sets the flag, removal deletes both,
 * and getoneLikeInfo reads the flag. Every method re-reads the cache, so nothing is held in
 * memory.
 */
package com.bramero.migushanpao.model;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.bramero.migushanpao.bean.Constant;
import com.bramero.migushanpao.bean.StepLikeSendBean;
import com.bramero.migushanpao.bean.StepRankingBean;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.migushanpao.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StepRankBeanManage {
    private final String TAG = "StepRankingBeanLIST";

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile StepRankBeanManage instance = null;

    public StepRankBeanManage() {
    }

    public static StepRankBeanManage getInstance() {
        if (instance == null) {
            synchronized (StepRankBeanManage.class) {
                if (instance == null) {
                    instance = new StepRankBeanManage();
                }
            }
        }
        return instance;
    }

    private Context getCtx() {
        return Constant.application;
    }

    /**
     * Prefixing with the login name keeps each user's list separate.
     */
    private String getKey() {
        return Constant.loginName+TAG;
    }

    /**
     * The stored list is parsed into a fresh ArrayList, the new record (liked phone number, user
     * id, timestamp) is appended, the flag is set, and the whole list is written back as JSON.
     */
    public void saveLikedStepbean(StepRankingBean bean) {
        ACache mCache = ACache.get(getCtx());
        String jsons = mCache.getAsString(getKey());
        List<StepLikeSendBean> list = new ArrayList<>();
        if (!StringUtil.isEmpty(jsons)) {
            List<StepLikeSendBean> listTmp = JSON.parseArray(jsons, StepLikeSendBean.class);
            if (listTmp != null) {
                list.addAll(listTmp);
            }
        }

        int index = list.indexOf(bean);
        if (index > -1) {
            list.remove(index);
        }

        StepLikeSendBean stepLikeSendBean = new StepLikeSendBean();
        stepLikeSendBean.setLikeTelNum(bean.getTelNum());
        stepLikeSendBean.setUserId(bean.getUserId());
        stepLikeSendBean.setLikeTime(getFormatDate());
        list.add(stepLikeSendBean);

        savaoneLikeInfo(stepLikeSendBean);
        mCache.put(getKey(), JSON.toJSONString(list));
    }

    /**
     * The flag is always cleared. The record is removed through StepLikeSendBean's equals, matched
     * against a bean holding only the phone number, and the list is rewritten only when stored
     * text parsed to a non-null list.
     */
    public void removeLikedStepbean(StepRankingBean bean) {
        ACache mCache = ACache.get(getCtx());
        String jsons = mCache.getAsString(getKey());

        StepLikeSendBean stepLikeSendBean = new StepLikeSendBean();
        stepLikeSendBean.setLikeTelNum(bean.getTelNum());
        mCache.remove(bean.getTelNum() + "_LikeState");

        List<StepLikeSendBean> list = new ArrayList<>();
        if (!StringUtil.isEmpty(jsons)) {
            List<StepLikeSendBean> listTmp = JSON.parseArray(jsons, StepLikeSendBean.class);
            if (listTmp != null) {
                list.addAll(listTmp);
                list.remove(stepLikeSendBean);
                mCache.put(getKey(), JSON.toJSONString(list));
            }

        }
    }

    /**
     * Returns an empty list when nothing is stored.
     */
    public List<StepLikeSendBean> getAllStepbean() {
        ACache mCache = ACache.get(getCtx());
        String jsons = mCache.getAsString(getKey());

        List<StepLikeSendBean> list = new ArrayList<>();
        if (!StringUtil.isEmpty(jsons)) {
            List<StepLikeSendBean> listTmp = JSON.parseArray(jsons, StepLikeSendBean.class);
            if (listTmp != null) {
                list.addAll(listTmp);
            }

        }
        return list;
    }

    /**
     * Clears every flag named in the stored list before dropping the list itself.
     */
    public void removeAllStepbean() {
        ACache mCache = ACache.get(getCtx());
        String jsons = mCache.getAsString(getKey());

        List<StepLikeSendBean> list = new ArrayList<>();
        if (!StringUtil.isEmpty(jsons)) {
            List<StepLikeSendBean> listTmp = JSON.parseArray(jsons, StepLikeSendBean.class);
            if (listTmp != null) {
                list.addAll(listTmp);
            }

            for (StepLikeSendBean bean : listTmp) {
                mCache.remove(bean.getLikeTelNum() + "_LikeState");
            }

        }
        mCache.remove(getKey());
    }

    private void savaoneLikeInfo(StepLikeSendBean stepLikeBean) {
        ACache mCache = ACache.get(getCtx());
        mCache.put(stepLikeBean.getLikeTelNum() + "_LikeState", "ture");
    }

    /**
     * True only when the flag holds exactly the marker that savaoneLikeInfo writes; a missing
     * entry gives false.
     */
    public boolean getoneLikeInfo(String bean) {
        ACache mCache = ACache.get(getCtx());
        String string = mCache.getAsString(bean + "_LikeState");
        if (!StringUtil.isEmpty(string)) {
            if (string.equals("ture")) {
                return true;
            }
        }
        return false;
    }

    public String getFormatDate() {
        Date currentTime = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(currentTime);
        return dateString;
    }

}
