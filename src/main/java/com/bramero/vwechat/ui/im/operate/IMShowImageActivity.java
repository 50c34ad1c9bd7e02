/*
 * Shows every image message of a conversation in a swipeable pager, opened at the message the
 * caller chose. loadImages reads owner and peer from the "choice_info" extra, fetches and sorts
 * the conversation's image entities, and fills four parallel lists. initViewPager hands those
 * lists to IMShowImagePagerAdapter and jumps to the chosen page. The page listener keeps
 * currentIndex in step with swipes, and a tap or back press clears the "bitmapTemp" cache entry
 * before closing.
 */
package com.bramero.vwechat.ui.im.operate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.bramero.vwechat.R;
import com.bramero.vwechat.VWeChatApplication;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.ActivityManager;
import com.bramero.vwechat.ui.im.adapter.IMShowImagePagerAdapter;
import com.bramero.vwechat.ui.im.db.MessageManager;
import com.bramero.vwechat.ui.im.detail.MsgDetailActivity;
import com.bramero.vwechat.ui.im.model.ChatEntity;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IMShowImageActivity extends Activity {

	public MessageManager messageManager;

	IMShowImagePagerAdapter pagerAdapter = null;
	private ViewPager viewPager;

	Object messageStore;
	ACache cache;

	private int currentIndex; // 当前显示图片的位置

	String conversationOwner, conversationPeer, activityName = "";

	/**
	 * All four lists are filled in the same loop, so index i in each describes the same message.
	 */
	private final ArrayList imageUrls = new ArrayList();
	private final ArrayList audioInfos = new ArrayList();
	private final ArrayList fileTypes = new ArrayList();
	private final ArrayList imageSizes = new ArrayList();
	private List entities = null;
	ChatEntity currentEntity;

	private void bindListeners() {
		viewPager.setOnPageChangeListener(new IMShowImageActivity.GuidePageChangeListener());
		viewPager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cache.remove("bitmapTemp");
				IMShowImageActivity.this.finish();
				IMShowImageActivity.this.overridePendingTransition(R.anim.push_in, R.anim.push_out);
			}
		});
	}

	private void loadImages() {
		Intent intent = getIntent();
		String choiceInfo = intent.getStringExtra("choice_info");
		String[] ownerAndPhone;
		if (choiceInfo != null && !"".equals(choiceInfo)) {
			ownerAndPhone = choiceInfo.split("#");
			conversationOwner = ownerAndPhone[0];
			conversationPeer = ownerAndPhone[1];
		} else {
			finish();
			return;
		}

		activityName = getIntent().getStringExtra("activityName");
		if(StringUtils.isEmpty(activityName) || activityName.equals(MsgDetailActivity.class.getName())) {
			messageStore = MessageManager.getInstance(this);
		}

		// Only this activityName check loads entities; for any other caller entities stays null
		// and the activity finishes.
		if(StringUtils.isEmpty(activityName) || activityName.equals(MsgDetailActivity.class.getName())) {
			currentEntity = ((MessageManager)messageStore).getOneDetailInfo(ownerAndPhone[0], ownerAndPhone[1], Integer.valueOf(ownerAndPhone[2]));
			messageManager = MessageManager.getInstance(this);
			entities = messageManager.getListImgs(conversationOwner, conversationPeer);
		}
		if (entities == null) {
			finish();
			return;
		}

		// Sorting relies on ChatEntity's natural ordering. currentIndex is found after sorting, so
		// it matches the pager positions.
		Collections.sort(entities);

		int i = 0;
		for(ChatEntity chatEntity : (List<ChatEntity>) entities) {
			String imgUrl = chatEntity.getContent();
			String audioInfo = chatEntity.getAudioInfo();
			String fileName = chatEntity.getTvInfoDes();
			String fileType = "";
			// The type is the text after the last dot, so "photo.jpg" gives "jpg". For a name with
			// no dot, lastIndexOf returns -1, so the whole name is kept.
			if(!StringUtils.isEmpty(fileName)) {
				fileType = fileName.substring(fileName.lastIndexOf(".") + 1);
			}

			imageSizes.add(chatEntity.getShowImage());
			fileTypes.add(fileType);
			audioInfos.add(audioInfo);

			// Prefers the local file when it exists, then a download URL built from reserve2, and
			// otherwise passes content through unchanged.
			if (new File(imgUrl).exists()) {
				imageUrls.add(imgUrl);
			} else if (!StringUtils.isEmpty(chatEntity.getReserve2())) {// 下载原文件
				String urlStr = URLConnect.createNewFileUrl(chatEntity.getReserve2());
				imageUrls.add(urlStr);
			} else {
				imageUrls.add(imgUrl);
			}

			// Marks the position of the message the caller opened; if no uuid matches,
			// currentIndex keeps its default of 0.
			if(chatEntity.getUuid().equals(currentEntity.getUuid())) {
				currentIndex = i;
			}
			i++;
		}
	}

	/**
	 * ViewPager监听事件
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Tracks swipes so currentIndex always names the visible page.
			currentIndex = position;
		}

	}

	/**
	 * 初始化ViewPager
	 */
	private void initViewPager() {
		loadImages();

		viewPager = (ViewPager) findViewById(R.id.viewpagerLayout);
		// Keeps one page on each side of the current one alive.
		viewPager.setOffscreenPageLimit(1);
		pagerAdapter = new IMShowImagePagerAdapter(imageUrls, audioInfos, fileTypes, imageSizes, this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentIndex);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		VWeChatApplication.applySavedLanguage(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_show_image_1);
		cache = ACache.get(this);
		ActivityManager.addActivity(this);

		initViewPager();

		bindListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the adapter's layouts here as well as in onStop.
		pagerAdapter.releaseLayouts();
		ActivityManager.removeActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			cache.remove("bitmapTemp");
			this.finish();
			this.overridePendingTransition(R.anim.push_in, R.anim.push_out);
			return true;
		}
		return false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		pagerAdapter.releaseLayouts();
	}

}
