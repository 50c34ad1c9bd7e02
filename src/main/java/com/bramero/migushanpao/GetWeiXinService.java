/*
 * Callbacks the host app supplies to the SDK; ShanpaoInit stores the implementation in
 * Constant.getWeiXinService for the rest of the code to reach.
 */
package com.bramero.migushanpao;

import android.content.Context;
import android.content.SharedPreferences;

import com.bramero.migushanpao.bean.StepLikeShowBean;

import java.util.List;
import java.util.Map;

public interface GetWeiXinService {
	/**
	 * 显示点赞排名界面按逻辑
	 */
	List<StepLikeShowBean> getGroupMemberByPhones(Map<String, String> list);
	SharedPreferences getSharedPreferences(String name, int mode);
	void startIntoPersonalDetailActivity(Context ctx, String userid);
	
	
	SPWeixinInfo getMemberInfoDetail(String memberid, Context mComtext);
	/**
	 * Takes a cache key, such as Constant.GET_CAG_KEY, and returns the host's cached string for
	 * it.
	 */
	String getACacheString(String KEY_CAG);
}
