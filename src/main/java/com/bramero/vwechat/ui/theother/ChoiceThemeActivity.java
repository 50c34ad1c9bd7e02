/*
 * Lets the user pick a business-card template from a swipeable pager of three layouts and saves
 * the choice for the current member. The choice is stored in ACache under the member ID plus
 * "_TP_SKIN" as a decimal page index. On opening, the saved index selects the first page shown. A
 * marker view is visible only while the current page equals the saved index. Submit saves the
 * current page and closes; back closes without saving.
 */
package com.bramero.vwechat.ui.theother;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.adapter.ViewPagerAdapter;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.view.CirclePageIndicator;
import com.bramero.vwechat.view.JazzyViewPager;
import com.bramero.vwechat.view.JazzyViewPager.TransitionEffect;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ChoiceThemeActivity extends BaseActivity {
	private LinearLayout			backButton;
	private JazzyViewPager viewPager;
	/**
	 * Page views handed to ViewPagerAdapter; list order is the skin index, 0 to 2.
	 */
	private final List				layouts		= new ArrayList();
	TransitionEffect[]				transitionEffects							= {
			TransitionEffect.Standard, TransitionEffect.Tablet, TransitionEffect.CubeIn, TransitionEffect.CubeOut,
			TransitionEffect.FlipVertical, TransitionEffect.FlipHorizontal, TransitionEffect.Stack,
			TransitionEffect.ZoomIn, TransitionEffect.ZoomOut, TransitionEffect.RotateUp, TransitionEffect.RotateDown,
			TransitionEffect.Accordion										};
	ImageView skinSelectView ;
	Button submitButton ;
	ACache cache;
	/**
	 * Index of the page currently shown; this is what submit saves.
	 */
	int selectedSkin = 0;
	String savedSkin = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tanping_select);
		// The cache must be ready before setupPages reads the saved skin.
		cache = ACache.get(this);
		initViews();
		bindListeners();
		setupPages();
	}
	
	private void initViews() {
		backButton = (LinearLayout) findViewById(R.id.more_back_btn);
		viewPager = (JazzyViewPager) findViewById(R.id.id_viewPager);
		skinSelectView = (ImageView) findViewById(R.id.skin_select);
		submitButton = (Button) findViewById(R.id.btn_submit);

		resizeViewPager(selectedSkin);
	}

	private void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChoiceThemeActivity.this.finish();
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Per-member key; the value is the page index as text, for example "2".
				cache.put(LoginUtil.getMemberID()+"_TP_SKIN", selectedSkin+"");
				showToast("名片样式设置成功");
				ChoiceThemeActivity.this.finish();
			}
		});
	}

	/**
	 * 按模板背景图的尺寸设置轮播图区域大小
	 */
	private void resizeViewPager(int i) {
		// The cast requires the pager's parent to be a FrameLayout.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.template_bg_1);
		
		// Pager size is the pixel size of the decoded template_bg_1 drawable.
		params.height = bitmap.getHeight();
		params.width = bitmap.getWidth();
		viewPager.setLayoutParams(params);
	}

	/**
	 * 设置轮播图
	 */
	public void setupPages() {
		layouts.add(new CommonLayout(this,R.layout.template0));
		layouts.add(new CommonLayout(this,R.layout.template1 ));
		layouts.add(new CommonLayout(this, R.layout.template2));
		ViewPagerAdapter adapter = new ViewPagerAdapter(layouts, viewPager);
		viewPager.setAdapter(adapter);
		
		// The stored text must be a decimal integer, as written by submit; empty or missing means
		// page 0.
		savedSkin = cache.getAsString(LoginUtil.getMemberID()+"_TP_SKIN");
		if (StringUtils.isEmpty(savedSkin))
			selectedSkin = 0;
		else
			selectedSkin = Integer.valueOf(savedSkin);
		// The first page shown is the saved one, so the marker starts visible.
		this.skinSelectView.setVisibility(View.VISIBLE);
		viewPager.setCurrentItem(selectedSkin);
		viewPager.setTransitionEffect(TransitionEffect.Tablet);

		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(viewPager);
		adapter.notifyDataSetChanged();
		
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectedSkin = position;
				// Saved value is read again on each page change; with "1" saved, page 1 shows the
				// marker and page 2 hides it.
				savedSkin = cache.getAsString(LoginUtil.getMemberID()+"_TP_SKIN");
				int temp = 0;
				if (!StringUtils.isEmpty(savedSkin))
					temp = Integer.valueOf(savedSkin);
				
				if (position == temp)
					skinSelectView.setVisibility(View.VISIBLE);
				else
					skinSelectView.setVisibility(View.GONE);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}

}
