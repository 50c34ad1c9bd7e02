/*
 * Entry screen that prepares app state and decides where a launch goes. onCreate stores a logging
 * switch and drops duplicate launcher starts. For a stored LN it may delete a database file, then
 * applies the saved font scale, checks the signature and logs out a login that is seven days old.
 * Unless flag is "1", a launch with isFirst already in prefs goes to EnterpriseCutscenesActivity;
 * otherwise three inflated guide pages are shown in a pager. Swiping past the last page, or
 * tapping login or register, records isFirst and leaves.
 */
package com.bramero.vwechat.ui.im;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.gyf.immersionbar.ImmersionBar;
import com.bramero.vwechat.LoginActivity;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.adapter.GuideViewPagerAdapter;
import com.bramero.vwechat.font.observable.FontSizeObservable;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.netty.util.LogFileUtil;
import com.bramero.vwechat.ui.ActivityManager;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.password.VerifyPhoneNumActivity;
import com.bramero.vwechat.ui.theother.EnterpriseCutscenesActivity;
import com.bramero.vwechat.util.DeviceUtil;
import com.bramero.vwechat.util.PhoneRightsUtils;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.util.fontsize.FontSizeCacheUtil;
import com.bramero.vwechat.view.GuideViewPager;
import com.bramero.vwechat.view.OnViewChangeListener;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;

public class GuideActivity extends Activity implements OnViewChangeListener,
		View.OnClickListener, ViewPager.OnPageChangeListener {
	/**
	 * 引导图片资源
	 */
	private static final int[] guideImages = { R.drawable.w01,
			R.drawable.w02, R.drawable.w03 };

	/**
	 * 底部小点图片
	 */
	private LinearLayout indicatorLayout;

	/**
	 * 引导页ViewPager
	 */
	private GuideViewPager viewPager;

	/**
	 * 引导页集合
	 */
	private ArrayList pageViews;

	private RelativeLayout welcomeLayout;
	
	/**
	 * Cleared when a drag starts and set when the pager settles or goes idle. A drag that reaches
	 * idle without settling leaves it false, which is read as a pull past the last page.
	 */
	private boolean pageDragged;

	/**
	 * 当前页
	 */
	private int currentPage;

	/**
	 * 总的页数
	 */
	private int pageCount;
    /**
     * 页面适配器
     */
    private GuideViewPagerAdapter pagerAdapter;
	
	private SharedPreferences prefs;
	
	/**
	 * 7*24*60*60*1000 = 604,800,000 ms, seven days; the product fits in an int, so it does not
	 * overflow before the cast to long.
	 */
	private final long loginExpireMillis = (long) (7*24*60*60*1000);
	
	/**
	 * Intent extra "flag"; "1" clears the stored login and always shows the guide, and also
	 * changes what back does.
	 */
	private String launchFlag = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		VWeChatApplication.applySavedLanguage(this);
		super.onCreate(savedInstanceState);
		// Logging is allowed ("1") only when getStoragePermissionState returns 0.
		if (PhoneRightsUtils.getStoragePermissionState(this) == 0) {
			ACache.get().put("allow_logging", "1");
		} else {
			ACache.get().put("allow_logging", "0");
		}
		LogFileUtil.getInstance().writeOnCreateMessageLog("GuideActivity ONCREATE");
		// A launcher MAIN intent that lands in a task where this is not the root closes this copy
		// instead of restarting the flow.
		if (!isTaskRoot()) {
			Intent mainIntent = getIntent();
			String action = mainIntent.getAction();
			if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
				finish();
				return;
			}
		}

		// Only when an LN value is stored: on one specific version name, the database file named
		// after the enterprise id is deleted once, and update_checkAddress is set so it is not
		// repeated. Any exception is swallowed.
		if (StringUtils.isNotEmpty(LoginUtil.getLN())) {
			PackageManager mPackageManager = VWeChatApplication.getApplication()
					.getPackageManager();
			String update_checkAddress = ACache.get().getAsString(
					"update_checkAddress");
			try {
					PackageInfo packageInfo = mPackageManager.getPackageInfo(
					VWeChatApplication.getApplication().getPackageName(),
					PackageManager.GET_ACTIVITIES);
					String path = getApplicationInfo().dataDir + "/databases/";
					File file = new File(path, URLConnect.getEnterpriseId(this));
					String versionName = packageInfo.versionName;
					if (versionName.equals("3.8.1")
							&& file.exists()
							&& StringUtils.isEmpty(update_checkAddress)) {
						file.delete();
						ACache.get().put("update_checkAddress", "true");
						}
			} catch (Exception e) {
			}
		}

		// 应用上次保存的字体缩放
		applyFontSize();
		// Finish when this activity was only brought to the front of an existing task.
		int intentFlag = Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;
		if ((getIntent().getFlags() & intentFlag) != 0) {
		    finish();
		    return;
		}
		DeviceUtil.getOrCreateUuid(this);
		// 签名检验
		checkSignature();

		prefs = getSharedPreferences("first", 0);
		launchFlag = getIntent().getStringExtra("flag");
		long now = System.currentTimeMillis();
		long loginTime;
		// A missing or unparsable login_time falls back to now, so the difference is 0 and no
		// logout follows. Example: a time eight days old gives 691,200,000 ms, at least
		// 604,800,000, so boot_setting is cleared and the user is logged out.
		try {
			loginTime = Long.parseLong(ACache.get(getApplicationContext())
					.getAsString("login_time"));
		} catch (Exception e) {
			loginTime = now;
		}
		if (now - loginTime >= loginExpireMillis) {
			ACache.get(GuideActivity.this).put("boot_setting", "");
			LogFileUtil.getInstance().writeDefaultLog("logout by 7");
			LoginUtil.logout("no");
		}
		// Flag "1" removes login info and falls through to the guide. Otherwise a stored isFirst
		// sends the user to the cutscenes screen, forwarding the "path" query parameter of a VIEW
		// intent's URI. With neither, the guide is shown.
		if ("1".equals(launchFlag)) {
		    LoginUtil.removeLoginInfo();
		} else if (!prefs.getString("isFirst", "").equals("")) {
			Intent intent = new Intent(this, EnterpriseCutscenesActivity.class);
			Intent actIntent = getIntent();
			if (Intent.ACTION_VIEW.equals(actIntent.getAction())) {
				Uri uri = actIntent.getData();
				if (null != uri) {
					String path = uri.getQueryParameter("path");
					intent.putExtra("path", path);
				}
			}
			startActivity(intent);
			finish();
			return;
		}

		ImmersionBar.with(this).statusBarDarkFont(true).init();
		setContentView(R.layout.guide);
		initViews();
		initPages();
		initExtras();
		LogFileUtil.getInstance().writeOnCreateMessageLog("GuideActivity ONCREATE  END");
	}
	
    @Override
    protected void onStop() {
        super.onStop();
        // For a worked user, each stop sends an explicit broadcast to the keep-alive WakeReceiver
        // component.
        if (LoginUtil.isWorkedUser(this)) {
            Intent wakeIntent = new Intent("com.bramero.vwechat.wake")
                    .setComponent(new ComponentName("com.bramero.vwechat", "com.bramero.vwechat.keepalive.WakeReceiver"));
            sendBroadcast(wakeIntent);
		}
	}

	/**
	 * Hashes the first signing certificate and compares it with three accepted values. If reading
	 * fails the hash stays 0 and fails the check. On a mismatch a dialog appears whose only button
	 * ends the process.
	 */
	private void checkSignature() {
		int signature = 0;
		 try {
			Signature[] sigs = getPackageManager().getPackageInfo(
					getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			signature = sigs[0].hashCode();
		} catch (Exception e) {

		}
		 if ((signature != 194089423 && signature != -408722308 && signature != 1271369133)) {
			MyAlertDialog.Builder localBuilder = new MyAlertDialog.Builder(
					this);
			localBuilder.setTitle(getString(R.string.warm_prompt));
			localBuilder.setMessage(getString(R.string.signature_inconsistent));
			localBuilder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							System.exit(0);
						}
					}).create().show();
		 }
		
	}

	/**
	 * 初始化组件
	 */
	private void initViews() {

		welcomeLayout = (RelativeLayout) findViewById(R.id.welcomeRLayout);
		indicatorLayout = (LinearLayout) findViewById(R.id.ll_iv);

		pageViews = new ArrayList();

		viewPager = (GuideViewPager) findViewById(R.id.viewpager);
		
		// The adapter wraps pageViews while it is still empty; initPages fills the list before
		// setting the adapter on the pager.
		pagerAdapter = new GuideViewPagerAdapter(pageViews);
		// With three pages, a limit of 2 keeps every page alive.
		viewPager.setOffscreenPageLimit(2);

        "1".equals(getIntent().getStringExtra("flag"));

	}

	/**
	 * 应用字体大小
	 */
	private void applyFontSize() {
	    // Reapplies the cached font scale to this activity and tells font observers to refresh.
	    int fontScaleType = FontSizeCacheUtil.getFontSizeType();
	    FontSizeCacheUtil.applyFontScale(this, fontScaleType);
	    FontSizeObservable.getInstance().notifyObservers(null);
	}
    
    private void initExtras() {
    }

	/**
	 * 初始化引导页视图列表
	 */
	private void initPages() {
		new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		getLayoutInflater();
		LayoutInflater inflater = LayoutInflater.from(this);
		
			View view1 = inflater.inflate(R.layout.w01_newtype, null);
			View view2 = inflater.inflate(R.layout.w02_newtype, null);
			View view3 = inflater.inflate(R.layout.w03_newtype, null);

			pageViews.add(view1);
			pageViews.add(view2);
			pageViews.add(view3);
			
			viewPager.setAdapter(pagerAdapter);
			viewPager.setOnPageChangeListener(this);
	}

	/**
	 * 当滑动状态改变时调用
	 */
	@Override
	public void onPageScrollStateChanged(int state) {
		// 1, 2 and 0 are ViewPager's dragging, settling and idle states.
		switch (state) {
		case 1:// 手势滑动
			pageDragged = false;
			break;
		case 2:// 界面切换
			pageDragged = true;
			break;
		case 0:// 滑动结束
			// 当视图在最后一个时，进入登录页
			if (viewPager.getCurrentItem() == viewPager.getAdapter()
					.getCount() - 1 && !pageDragged) {
				// Example: a normal swipe onto the last page goes dragging (false), settling
				// (true), idle, so nothing happens. A pull past the last page cannot settle, so
				// idle arrives with false and the login screen opens.
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
				
				// Storing isFirst makes later launches skip the guide; commit writes it before
				// finish.
				SharedPreferences.Editor spe = prefs.edit();
				spe.putString("isFirst", "1");
				spe.commit();
				finish();
			}
			// Set so a later idle without a new drag does not navigate.
			pageDragged = true;
			break;
		}
	}

	/**
	 * 当前页面滑动时调用
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	/**
	 * 当新的页面被选中时调用
	 */
	@Override
	public void onPageSelected(int position) {

		// 设置底部小点选中状态
		for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
			// Each indicator child is cast to ImageView; only the one at position gets the
			// selected circle.
			ImageView imageView = (ImageView) indicatorLayout.getChildAt(i);
			if (i == position) {
				imageView.setBackgroundResource(R.drawable.icon_circle_select);
			} else {
				imageView.setBackgroundResource(R.drawable.icon_circle);
			}
		}
	}

	/**
	 * 切换当前的页面
	 */

	@Override
	public void onViewChanged(int position) {
		setCurrentPage(position);

	}

	/**
	 * 设置当前页面的位置
	 */
	private void setCurrentPage(int position) {
		// Negative, too large or unchanged positions are ignored.
		if (position < 0 || position > pageCount - 1 || currentPage == position) {
			return;
		}
		currentPage = position;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Login, and register with type "1", end the guide the same way: isFirst is stored and
		// this screen closes.
		if (v.getId() == R.id.btn_login) {
			intent.setClass(this, LoginActivity.class);
		} else if (v.getId() == R.id.btn_register) {
			intent.setClass(this, VerifyPhoneNumActivity.class);
			intent.putExtra("type", "1");
		}
		startActivity(intent);
		
		SharedPreferences.Editor spe = prefs.edit();
		spe.putString("isFirst", "1");
		spe.commit();
		finish();
	}
	
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            // With flag "1" only this screen closes; otherwise all activities tracked by
            // ActivityManager close first. False is returned even after handling.
            if ("1".equals(launchFlag)) {
                finish();
                
            } else {
                ActivityManager.finishActivities();
                finish();
            }
        }
        return false;
    }
}
