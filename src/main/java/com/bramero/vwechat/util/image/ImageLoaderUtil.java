package com.bramero.vwechat.util.image;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Shows a picture from the network in an ImageView (Glide); displayCache keeps it on disk for the next time.
 */
public class ImageLoaderUtil {

	public static void displayImage(String url, ImageView imageView) {
		Glide.with(imageView.getContext()).load(url).into(imageView);
	}

	public static void displayCache(String url, ImageView imageView) {
		Glide.with(imageView.getContext()).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
	}
}
