/*
 * Keeps two login flags in a private preferences file named by checkToOle applied to
 * LoginHandler's class name. FIRST_LOGIN defaults to true until saveFirstLogin stores false, and
 * LOGIN_STATE defaults to false until saveLoginState stores true. The remove methods bring each
 * flag back to its default.
 */
package com.bramero.vwechat.netty.sharepre;

import android.content.Context;
import android.content.SharedPreferences;

import com.bramero.vwechat.NotProguard;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.hanlder.LoginHandler;

@NotProguard
public class LoginSharedPre {
	private SharedPreferences sharedPre;
	/** 是否第一次登陆 */
	public static final String FIRST_LOGIN = "FIRST_LOGIN";
	/** 登录状态*/
	public static final String LOGIN_STATE = "LOGON_STATE";

	public LoginSharedPre(Context ctx) {
		// If getSharedPreferences throws, the exception is only printed and sharedPre stays null,
		// so every later call on this object throws NullPointerException.
		try{
			sharedPre = ctx.getSharedPreferences(VWeChatApplication.getInstance().checkToOle(LoginHandler.class.getName()), Context.MODE_PRIVATE);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 是否第一次登陆
	 */
	public boolean getFirstLogin() {
		return sharedPre.getBoolean(FIRST_LOGIN, true);
	}
	
	public boolean getLoginState() {
		return sharedPre.getBoolean(LOGIN_STATE, false);
	}
	
	public void removeFirstLogin(){
		SharedPreferences.Editor e = sharedPre.edit();
		e.remove(FIRST_LOGIN);
		e.commit();
	}
	
	public void removeLogin(){
		SharedPreferences.Editor e = sharedPre.edit();
		e.remove(LOGIN_STATE);
		e.commit();
	}
	
	/**
	 * Clears both flags at once; commit() writes synchronously on the calling thread.
	 */
	public void removeSharedPre() {
    	SharedPreferences.Editor editor = sharedPre.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * 保存第一次登陆
     */
    public void saveFirstLogin() {
    	SharedPreferences.Editor e = sharedPre.edit();
        e.putBoolean(FIRST_LOGIN, false);
        e.commit();
    }
    
    public void saveLoginState() {
    	SharedPreferences.Editor e = sharedPre.edit();
        e.putBoolean(LOGIN_STATE, true);
        e.commit();
    }
    
}
