/*
 * Gesture lock screen: the user must draw the stored pattern for the current account to get past
 * it, with five failed tries before a forced logout. onCreate applies the saved language, asks to
 * finish when no pattern is stored, then binds views, listeners and the avatar. A match clears the
 * application's auto flag and finishes. The two text buttons lead to re-login, which also wipes
 * the stored pattern, or to switching accounts. Lifecycle hooks keep the static isForeground flag
 * and the application's need-back flag current, and the back key opens the home screen instead of
 * closing the lock.
 */
package com.bramero.vwechat.ui.im.mypwd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.ActivityManager;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.view.UserHeadUtil;

public class GesturesInActivity extends Activity {
    /**
     * 手势密码的自定义View
     */
    private LocusPassCustom locusView;
    /**
     * 提示Label
     */
    private TextView tv_des = null;
    /**
     * 头像ImageView
     */
    private ImageView iv_touxiang = null;
    /**
     * 功能一按扭
     */
    private TextView btn_function1 = null;
    /**
     * 功能二按扭
     */
    private TextView btn_function2 = null;
    /**
     * 是否正在验证密码
     */
    private boolean isCheck = true;
    /**
     * 剩余次数
     */
    int count = 5;
    
    ACache cache;
    
    /**
     * Public and static so other classes can read it; true between onResume and onStop of this
     * screen.
     */
    public static boolean isForeground = false;
    
    /**
     * Shared by the lockout dialog and the forgot-pattern dialog. It resets the account's stored
     * pattern to an empty string, sends the notification-manager broadcast, logs out, opens
     * LoginActivity and finishes every activity tracked by ActivityManager.
     */
    void logoutToLogin(){
    	LoginUtil.resetPassWord(LoginUtil.getLN(this),"");
    	sendBroadcast(new Intent("IMCHATSERVICE_NOTIFICATION_MANAGER"));
		LoginUtil.logout("no");
		/**
		 * 跳转登录页并清理Activity栈
		 */
        Intent intent = new Intent(GesturesInActivity.this,
                LoginActivity.class);
        startActivity(intent);
        ActivityManager.finishAll();
        finish();
    }

    /**
     * 初始化监听
     */
    void initListeners() {
        locusView.setOnCompleteListener(new LocusPassCustom.OnCompleteListener() {
            @Override
            public void onComplete(String pwd) {
                // Once a match has set isCheck to false, later drawings are ignored while the
                // screen closes.
                if (!isCheck)
                    return;
                /**
                 * 校验解锁图案
                 */
                if (locusView.verifyPassword(LoginUtil.getLN(), pwd)) {
                    locusView.clearPassword();
                    isCheck = false;
                    VWeChatApplication.getInstance().setAuto(false);
                    finish();
                } else {
                	locusView.showError(500);
	                // count starts at 5 and drops once per miss while it is at least 2. Misses one
	                // to four leave 4, 3, 2 and 1 and show that number. The fifth miss finds 1 and
	                // opens the lockout dialog instead.
	                if(count >= 2){
	                	count--;
	                	tv_des.setVisibility(View.VISIBLE);
	                	Animation anim = AnimationUtils.loadAnimation(GesturesInActivity.this, R.anim.shake);
	                	tv_des.setText(getString(R.string.password_error_attempts_remaining, count));
	                	tv_des.startAnimation(anim);
	                }else{
	                    // Not cancelable, so confirming, which logs out, is the only way to close
	                    // the dialog.
	                    AlertDialog.Builder dialogBuilder = new MyAlertDialog.Builder(GesturesInActivity.this);
	                    dialogBuilder.setMessage(getString(R.string.gesture_password_locked)).setCancelable(false)
	                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog, int id) {
	                        	logoutToLogin();
	                        }
	                    });
	                    dialogBuilder.create().show();
	                }
                }
            }
        });
        btn_function1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder dialogBuilder = new MyAlertDialog.Builder(GesturesInActivity.this);
                // The positive button carries the cancel label and only closes the dialog; the
                // negative one re-logs in through logoutToLogin.
                dialogBuilder.setMessage(getString(R.string.forgot_gesture_password)).setCancelable(false)
                .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.relogin), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    	logoutToLogin();
                    }
                });
                dialogBuilder.create().show();
            }
        });
        btn_function2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
    			// Same steps as logoutToLogin except that the stored pattern is kept and
    			// LoginActivity receives changeuser=true.
    			sendBroadcast(new Intent("IMCHATSERVICE_NOTIFICATION_MANAGER"));
    			LoginUtil.logout("no");
                Intent intent = new Intent(GesturesInActivity.this,
                        LoginActivity.class);
                intent.putExtra("changeuser", true);
                startActivity(intent);
                ActivityManager.finishAll();
                finish();
            }
        });
    }

    /**
     * 关联视图控件
     */
    void findViews() {
        /**
         * 初始化手势图案视图控件
         */
        locusView = this.findViewById(R.id.mLocusPassWordView);
        locusView.setPathVisible(false);
        /**
         * 初始化提示Label
         */
        tv_des = findViewById(R.id.tv_desinfo);
        iv_touxiang = findViewById(R.id.iv_touxiang);
        /**
         * 初始化按钮
         */
        btn_function1 = findViewById(R.id.tv_function1);
        btn_function2 = findViewById(R.id.tv_function2);
    }

    /**
     * 初始化界面
     */
    void initState() {
    	refreshAvatar();
    	tv_des.setText("");
    }
    
    public void refreshAvatar(){
    	UserHeadUtil.showHead(iv_touxiang);
    }

    /**
     * 程序入口
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	VWeChatApplication.applySavedLanguage(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setpassword_second);
        cache = ACache.get(this);
        // finish() only schedules closing, so the view setup below still runs.
        if (LoginUtil.isPasswordEmpty(LoginUtil.getLN(this))) {
			finish();
		}
        findViews();
        initListeners();
        initState();
    }
    
    @Override
    protected void onDestroy(){
    	super.onDestroy();
    	// Unregisters this screen from ActivityManager so finishAll no longer reaches it.
    	ActivityManager.remove(this);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Handles the first press of key code 4 by starting the home-screen intent and consuming
    	// the event, so the lock stays in place. Any other key returns false without calling the
    	// superclass.
    	if (keyCode==4&& event.getRepeatCount() == 0) {
    		Intent startMain = new Intent(Intent.ACTION_MAIN);
    		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		startMain.addCategory(Intent.CATEGORY_HOME);
    		startActivity(startMain);
    		return true;
    	}
		return false;
    }
    
    @Override
    protected void onPause(){
    	// The application's need-back flag is raised each time the lock screen pauses.
    	VWeChatApplication.getInstance().setNeedBack(true);
    	super.onPause();
	}

	@Override
    protected void onRestart(){
    	super.onRestart();
    }
    
	@Override
    protected void onResume(){
		super.onResume();
		isForeground = true;
    }

	@Override
    protected void onStop(){
		super.onStop();
		isForeground = false;
    }
}
