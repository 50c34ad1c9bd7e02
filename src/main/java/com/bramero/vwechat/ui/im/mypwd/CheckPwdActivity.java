/*
 * Checks a redrawn gesture pattern against the one stored for the current account, then either
 * broadcasts a result or moves on to SetPwdActivity. onCreate inflates the layout, colours the
 * status bar, binds the pattern view and label, registers the completion listener and hides both
 * buttons. Each finished drawing goes through LocusPassCustom.verifyPassword with
 * LoginUtil.getLN(ctx). A match ends checking and leaves the screen. A miss shows a toast and the
 * view's error state, and the user may draw again.
 */
package com.bramero.vwechat.ui.im.mypwd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.TitleBar;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.theother.GesturesSetActivity;

public class CheckPwdActivity extends BaseActivity {
    /**
     * 手势密码的自定义View
     */
    private LocusPassCustom locusView;
    /**
     * 提示Label
     */
    private TextView tv_des = null;
    /**
     * 功能一按扭
     */
    private Button btn_function1 = null;
    /**
     * 功能二按扭
     */
    private Button btn_function2 = null;
    /**
     * 是否正在验证密码
     */
    private boolean isCheck = true;

    int count = 0;

    String passWordTemp = "";
    
    ACache cache;
    	
	/**
	 * 初始化监听
	 */
	void initListeners() {
		locusView.setOnCompleteListener(new LocusPassCustom.OnCompleteListener() {
			@Override
			public void onComplete(String pwd) {
				// After a match isCheck stays false, so drawings completed while the activity is
				// closing are ignored.
				if (!isCheck)
					return;
				/**
				 * 校验解锁图案
				 */
				if (locusView.verifyPassword(LoginUtil.getLN(ctx), pwd)) {
					locusView.clearPassword();
					isCheck = false;
					// With the isClose extra, a broadcast whose action is GesturesSetActivity's
					// class name is sent with type 1 instead of opening the setup screen.
					if(getIntent().getBooleanExtra("isClose",false)){
						Intent intent = new Intent(GesturesSetActivity.class.getName());
						intent.putExtra("type",1);
						sendBroadcast(intent);
						finish();
					}else{
						startActivity(new Intent(CheckPwdActivity.this, SetPwdActivity.class));
						finish();
						CheckPwdActivity.this.overridePendingTransition(R.anim.push_in, R.anim.push_out); 
					}
				} else {
					showToast(getString(R.string.wrong_password_retry));
					// isCheck is left true on a miss, so the next drawing is verified again with
					// no limit on tries.
					locusView.showError(500);
				}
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
        tv_des = findViewById(R.id.tv_des);
        /**
         * 初始化按钮
         */
        btn_function1 = findViewById(R.id.btn_function1);
        btn_function2 = findViewById(R.id.btn_function2);
    }

    /**
     * 初始化界面
     */
    void initTipAndButtons() {
        tv_des.setText(getString(R.string.draw_unlock_pattern));
        btn_function1.setVisibility(View.GONE);
        btn_function2.setVisibility(View.GONE);
    }

    /**
     * 程序入口
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setpassword_activity);
        // 初始化状态栏
        TitleBar titleBar = new TitleBar();
        titleBar.setStatusBarColor(this, R.color.login_bg_color);
        cache = ACache.get(this);
        // findViews must run first because initListeners and initTipAndButtons both use the views
        // it assigns.
        findViews();
        initListeners();
        initTipAndButtons();
    }
    
    @Override
    protected void onResume(){
    	super.onResume();
    }
    
    @Override
    protected void onStart(){
    	super.onStart();
    }

    @Override
    protected void onStop(){
    	super.onStop();
    }
    
}
