package com.bramero.wechat.library_cardholder.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Stores a card picture for the card reader next to the original, as a JPEG.
 */
public class Image_Util {

	private static final int MAX_SIDE = 1280;

	/**
	 * Saves the picture at path as "card_*.jpg" in its folder and gives the new file's path; with
	 * scale, a picture larger than 1280 pixels a side is sampled down first. Null when the picture
	 * can't be read or written.
	 */
	public static String savePic(String path, boolean scale) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (scale) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int side = Math.max(options.outWidth, options.outHeight);
			options.inSampleSize = 1;
			while (side / options.inSampleSize > MAX_SIDE) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		File out = new File(new File(path).getParentFile(), "card_" + System.currentTimeMillis() + ".jpg");
		try (FileOutputStream os = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
			return out.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
