package com.bramero.vwechat.util;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

/**
 * Platform calls that older API levels lack or name otherwise.
 */
public class MethodsCompat {

	/** The media store's thumbnail of a picture (kind: MediaStore.Images.Thumbnails.MINI_KIND / MICRO_KIND). */
	public static Bitmap getThumbnail(ContentResolver cr, long origId, int kind, BitmapFactory.Options options) {
		return MediaStore.Images.Thumbnails.getThumbnail(cr, origId, kind, options);
	}
}
