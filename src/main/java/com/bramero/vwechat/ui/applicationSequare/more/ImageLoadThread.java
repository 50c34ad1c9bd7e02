/*
 * Loads one image off the caller's thread, caches it in the loader under its path, then posts it
 * to the handler as the message object.
 */
package com.bramero.vwechat.ui.applicationSequare.more;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;

// 工作线程类，加载本地图片、放入缓存并发送图片
class ImageLoadThread extends Thread {
	/**
	 * Set url, handler and loader before start(); url serves as both file path and cache key.
	 */
	String url;
	Handler handler;
	AsyncImageLoader loader;

	@Override
	public void run() {
		Drawable drawable = AsyncImageLoader.loadDrawable(url);
		loader.drawableCache.put(url, new SoftReference<Drawable>(drawable));
		Message message = handler.obtainMessage(0, drawable);
		handler.sendMessage(message);
	}
}
