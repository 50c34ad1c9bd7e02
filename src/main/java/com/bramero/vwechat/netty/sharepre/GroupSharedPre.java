/*
 * Stores one long per group in a private preferences file named by checkToOle applied to
 * GroupInfoHandler's class name. Each key is LoginUtil.getLN() + "_group_" + groupId, so the same
 * groupId under a different getLN() value is a separate entry.
 */
package com.bramero.vwechat.netty.sharepre;

import android.content.Context;
import android.content.SharedPreferences;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.hanlder.GroupInfoHandler;

@NotProguard
public class GroupSharedPre {
	private final SharedPreferences sharedPre;

	public GroupSharedPre(Context ctx) {
		sharedPre = ctx.getSharedPreferences(VWeChatApplication.getInstance().checkToOle(GroupInfoHandler.class.getName()), Context.MODE_PRIVATE);
	}

	public long getGroup(String groupId){
		// Returns 0 when nothing is stored for this getLN() value and group.
		return sharedPre.getLong(LoginUtil.getLN()+"_group_"+groupId, 0l);
	}
	
	public void removeGroup(String groupId){
		SharedPreferences.Editor e = sharedPre.edit();
		e.remove(LoginUtil.getLN()+"_group_"+groupId);
		e.commit();
	}
	
	/**
	 * clear() wipes every key in the file, including entries written under other getLN() values.
	 */
	public void removeSharedPre() {
    	SharedPreferences.Editor editor = sharedPre.edit();
        editor.clear();
        editor.commit();
    }
    
    public void saveGroup(String groupId,long lastTime) {
    	SharedPreferences.Editor e = sharedPre.edit();
    	e.putLong(LoginUtil.getLN()+"_group_"+groupId, lastTime);
    	e.commit();
    }
}
