/*
 * Decodes a local image file into a drawable at reduced size and keeps a cache of soft references
 * keyed by path, which a worker thread fills. The callback interface hands a loaded image back
 * together with its path.
 */
package com.bramero.vwechat.ui.applicationSequare.more;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class AsyncImageLoader {
	// 键:图片路径;值:图片的软引用
	HashMap<String, SoftReference<Drawable>> drawableCache=new HashMap<String, SoftReference<Drawable>>();

	/**
	 * 根据图片存储路径将本地图转换Drawable
	 *
	 * @param path 图片存储路径
	 */
	public static  Drawable loadDrawable(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 2 halves the width and height, so an 800x600 file decodes to 400x300, a
		// quarter of the pixels.
		options.inSampleSize = 2;
		Bitmap bitmap = BitmapFactoryInstrumentation.decodeFile(path, options);
		BitmapDrawable d = new BitmapDrawable(bitmap);
		return d;
	}
	/* 对外界开放的回调接口 */
	public interface ImageCallback
	{
		public void onImageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
