/*
 * Stores per-member red-dot flags for workbench entries in a private SharedPreferences file named
 * after WorkMainActivity, keyed as member id + "showTag" + entry type. markWork, the type list
 * taken from the application, drives the bulk steps: removeWorkMark clears the current member's
 * flags and checkIsShow reports whether any is set.
 */
package com.bramero.vwechat.ui.im.workCircle.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.ui.im.work.WorkMainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 存取工作台条目的红点标记
 * 
 */
public class WorkSharedPreferences {

	private SharedPreferences sharedPre;
	
	List<Integer> markWork = new ArrayList<Integer>();
	
	Context ctx ;
	public WorkSharedPreferences(Context ctx) {
		this.sharedPre = ctx.getSharedPreferences(
				WorkMainActivity.class.getName(), ctx.MODE_PRIVATE);
		markWork = VWeChatApplication.getInstance().getWorkList();
		
		this.ctx = ctx;

	}

	public void saveTag(String toID, boolean param,int type) {
		SharedPreferences.Editor editor = sharedPre.edit();// 获取编辑器
		// Key format must match getTag, e.g. toID "42" and type 1003 give "42showTag1003"; commit
		// writes synchronously.
		editor.putBoolean(toID + "showTag" + type, param);
		editor.commit();// 提交修改
	}
	
	
	/**
	 * Clears only types listed in markWork, using the member id at call time.
	 */
	public void removeWorkMark(){
		SharedPreferences.Editor editor = sharedPre.edit();//获取编辑器
		for (int i = 0; i < markWork.size(); i++) {
			editor.remove(LoginUtil.getMemberID(ctx) + "showTag" + String.valueOf(markWork.get(i)));
		}
		
		editor.commit();//提交修改 
	}
	
	/**
	 * 获取是否开启
	 * 
	 * @param toID
	 * @return
	 */
	public boolean getTag(String toID,int type) {
		// Returns false for a key never saved.
		return sharedPre.getBoolean(toID + "showTag" + type, false);
	}
	
	/**
	 *Gridview条目入口的红点
	 * @param toID
	 * @return
	 */
	public boolean checkIsShow(String toID) {
		// Stops at the first set flag; an empty markWork yields false.
		boolean reuslt = false;
		for (int i = 0; i < markWork.size(); i++) {
			boolean showTag = getTag(toID,markWork.get(i));
			if (showTag) {
				reuslt = true;
				break;
			}
		}
		
		return reuslt;
		
	}
	
	
	
}
