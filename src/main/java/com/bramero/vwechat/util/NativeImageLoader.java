/*
 * Decodes image files at a reduced sample size on a pool of two background threads and keeps the
 * results in a memory cache keyed by path, shared through one instance. loadImage answers at once
 * from the cache. Otherwise it queues a decode and later passes the result to the callback on the
 * main thread.
 */
package com.bramero.vwechat.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from files scaled down to a size, on a background thread, and keeps them in memory.
 */
public class NativeImageLoader {
	private static final NativeImageLoader INSTANCE = new NativeImageLoader();
	/**
	 * The limit is an eighth of the heap ceiling in bytes, matched by sizeOf counting each
	 * bitmap's bytes.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	private final ExecutorService pool = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static NativeImageLoader getInstance() {
		return INSTANCE;
	}

	/** The picture when it is in memory; else null, and the callback gets it once loaded. */
	public Bitmap loadImage(final String path, final Point size, final NativeImageCallBack callBack) {
		// On a hit the picture is returned and the callback is never called for it.
		Bitmap bitmap = cache.get(path);
		if (bitmap != null) {
			return bitmap;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				int sample = 1;
				// Doubles the sample while the image, halved once more, still covers the target on
				// both sides. For example, 4000x3000 aimed at 500x500 stops at 4, giving about
				// 1000x750. A zero or negative target side keeps sample 1.
				while (size.x > 0 && size.y > 0 && options.outWidth / (sample * 2) >= size.x && options.outHeight / (sample * 2) >= size.y) {
					sample *= 2;
				}
				options.inJustDecodeBounds = false;
				options.inSampleSize = sample;
				final Bitmap loaded = BitmapFactory.decodeFile(path, options);
				// A failed decode is not cached, and the callback still gets null.
				if (loaded != null) {
					cache.put(path, loaded);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onImageLoaded(loaded, path);
					}
				});
			}
		});
		// Nothing tracks pending paths, so asking again before the decode ends queues a second
		// decode.
		return null;
	}

	public interface NativeImageCallBack {
		void onImageLoaded(Bitmap bitmap, String path);
	}
}
