/*
 * Produces resized, rotation-corrected JPEG copies of images. scaleBitmap sets the longer side to
 * a requested length and computeScaledSide derives the shorter side in proportion. The create
 * methods decode the file, scale it to a fixed 444-pixel long side, rotate it by the degree
 * ImageUtils reports and save it to the camera folder. saveThumbnail does the same with maxPixel
 * as the long side and a caller-chosen target path.
 */
package com.bramero.vwechat.ui.im.util;

import android.graphics.Bitmap;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.rennodor.utils.ImageUtils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class ThumbnailUtils {


	// 按给定的长边长度等比缩放Bitmap
	public static Bitmap scaleBitmap(Bitmap bitmap, double new_length) {
		Bitmap new_bitmap;
		if (bitmap == null)
			return null;
		int width, height;
		// Landscape and square images fix the width; portrait ones fix the height. Images smaller
		// than the target are enlarged, not left as they are.
		if (bitmap.getWidth() >= bitmap.getHeight()) {
			width = (int) new_length;
			// Example: 1000×500 with a length of 444 gives 444×222; 300×400 gives 333×444.
			height = computeScaledSide(bitmap, new_length);
		} else if (bitmap.getWidth() < bitmap.getHeight()) {
			width = computeScaledSide(bitmap, new_length);
			height = (int) new_length;
		} else {
			width = bitmap.getWidth();
			height = bitmap.getHeight();
		}
		new_bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		return new_bitmap;
	}

	// 缩放并按旋转角度校正图片后保存到缓存目录
	public static String createThumbnail(String filePath, int maxPixel, long quality) {
		File file = new File(filePath);
		// The degree is read from the source before decoding and applied after scaling.
		int degree = ImageUtils.getRotateDegree(file.getAbsolutePath());
		final Bitmap original = ImageUtils.getBitmap(filePath, maxPixel, maxPixel);
		// When decoding fails, the original path is returned, so callers always receive a usable
		// path.
		if (original == null) {
			return filePath;
		}
		// The long side is always 444 here, whatever maxPixel is; maxPixel only bounds the decode.
		float length = 444;
		final Bitmap scale = scaleBitmap(original, length);
		if (scale ==null){
			return filePath;
		}
		String name = new File(filePath).getName();
		// The output keeps the source's file name, so a same-named file already in the camera
		// folder is overwritten.
		File file1 = new File(Constant.ImageValue.cameraPath, name);
		// Rotation is about the centre of the scaled bitmap.
		Bitmap rotate = ImageUtils.rotate(scale, degree, scale.getWidth() / 2, scale.getHeight() / 2);
		ImageUtils.save(rotate, file1,
		        Bitmap.CompressFormat.JPEG, quality);
		return file1.getPath();
	}

	public static String saveThumbnail(String sourcePath, String targetPath, int maxPixel, long quality) {
		final String path = new File(sourcePath).getPath();
		int degree = ImageUtils.getRotateDegree(path);
		// Requires a decodable source: a null bitmap here reaches scale.getWidth below and throws.
		Bitmap original = ImageUtils.getBitmap(sourcePath, maxPixel, maxPixel);
		Bitmap scale = scaleBitmap(original, maxPixel);
		File dest = new File(targetPath);
		Bitmap rotate = ImageUtils.rotate(scale, degree, scale.getWidth() / 2, scale.getHeight() / 2);
		ImageUtils.save(rotate, dest, Bitmap.CompressFormat.JPEG, quality);
		return targetPath;
	}

	// 缩放并按旋转角度校正图片后保存到缓存目录，可选用成员ID加时间戳命名
	public static String createNamedThumbnail(String filePath, boolean prefix, int maxPixel, long quality) {
		File file = new File(filePath);
		int degree = ImageUtils.getRotateDegree(file.getAbsolutePath());
		Bitmap original = ImageUtils.getBitmap(filePath, maxPixel, maxPixel);
		float length = 444;
		Bitmap scale = scaleBitmap(original, length);
		// A failed decode passes null into scaleBitmap, which returns null, so this check covers
		// both failures.
		if (scale == null) {
			return filePath;
		}
		String name = new File(filePath).getName();
		if (prefix) {
			// The prefixed name is member ID, underscore and milliseconds, with no file extension.
			name = LoginUtil.getMemberID() + "_" + System.currentTimeMillis();
		}

		File file1 = new File(Constant.ImageValue.cameraPath, name);
		Bitmap rotate = ImageUtils.rotate(scale, degree, scale.getWidth() / 2, scale.getHeight() / 2);
		ImageUtils.save(rotate, file1,
                Bitmap.CompressFormat.JPEG, quality);
		return file1.getPath();
	}

	public static int computeScaledSide(Bitmap original, double new_length) {

		
		// Despite the names, length holds the width and w holds the height.
		double length = original.getWidth();
		double w = original.getHeight();
		// Locale.ROOT keeps "." as the decimal separator, so parseDouble succeeds whatever the
		// device's locale.
		NumberFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
		final BigDecimal bigDecimal =
				length >= w ? BigDecimal.valueOf(Double.parseDouble(df.format(w * new_length / length))) : BigDecimal.valueOf(Double.parseDouble(df.format(length * new_length / w)));

		BigDecimal bigDecimal1 = bigDecimal.setScale(0, RoundingMode.HALF_UP);
		return bigDecimal1.intValue();

	}


}
