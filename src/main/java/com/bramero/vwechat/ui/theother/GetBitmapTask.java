/*
 * Loads round images into ImageViews and keeps a disk cache named after the last URL path segment,
 * under .Avatar/ or .ServiceNo/ below Constant.filePath(). A cached file is decoded, cropped round
 * and shown on the calling thread. A missing one is downloaded at about 100 px wide by an
 * AsyncTask, the shared pool or the caller, then rounded, saved and shown. Avatars are grayed only
 * after saving, so the cache holds colour copies. When the flag blocks downloading or loading
 * fails, a default picture from Util or work_default_3 is shown.
 */
package com.bramero.vwechat.ui.theother;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.db.StringUtil;
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.view.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GetBitmapTask {
	private ImageView mPhotoIv;
	private Context mContext;
	private String photoName;
	private String url;
	/**
	 * Cache folder ending in a slash, to which file names are appended; the chosen constructor
	 * decides between the avatar and service-number folders.
	 */
	String FinalFilePath;
	/**
	 * Only "1" allows a missing avatar to be downloaded; any other value, null included, shows the
	 * default picture.
	 */
	private String mFlag;
	private Boolean isGray = false;
	private String mPhoneNum;

	/**
	 * All instances share one four-thread pool, used only by setImage(ImageView, String, String,
	 * String).
	 */
	private static ExecutorService executorService = Executors.newFixedThreadPool(4);

	public GetBitmapTask(Context context, ImageView iv, String url, String flag,
			String PhoneNum, Boolean gray) {
		// The literal text "null" counts as no URL, leaving url null so setImage shows nothing.
		// One leading slash is dropped, so "/img/a.png" becomes getFileUrl(context) + "img/a.png".
		if (url != null && !url.equals("null")) {
			this.url = URLConnect.getFileUrl(context) + url.replaceFirst("/", "");
		}
		mPhotoIv = iv;
		mPhoneNum = PhoneNum;
		mContext = context;
		FinalFilePath = Constant.filePath() + ".Avatar/";
		
		mFlag = flag;
		isGray = Boolean.TRUE.equals(gray);
		// Loading starts inside the constructor, so the caller needs no further call.
		setImage();
	}

	public GetBitmapTask(Context context,ImageView iv,String url,String flag,String PhoneNum) {
		if (url != null && !url.equals("null")) {
			this.url = URLConnect.getFileUrl(context) + url.replaceFirst("/", "");
		}
		mPhotoIv = iv;
		mPhoneNum = PhoneNum;
		mContext = context;
		FinalFilePath = Constant.filePath() + ".Avatar/";

		mFlag = flag;
		isGray = false;
		setImage();
	}
	
	/**
	 * Lets one instance serve many views: target, URL and flag come from the arguments, while
	 * mContext, FinalFilePath and isGray come from the constructor used. Downloads run on the
	 * shared pool, and results are posted back to iv.
	 */
	public void setImage(ImageView iv,String murl,String flag,String PhoneNum) {
		if(!StringUtil.isEmpty(murl)){
		String fUril = URLConnect.getFileUrl(mContext)
				+ murl.replaceFirst("/", "");
		
		if (fUril != null) {
			// This local shadows the photoName field, so pool tasks never touch shared state; for
			// example "…/img/a.png" gives "/a.png" and then "a.png".
			String photoName = fUril.substring(fUril.lastIndexOf("/")).replaceAll("/",
					"");
			File file = new File(FinalFilePath + photoName);
			if (!file.exists()) {
				if ("1".equals(flag)) {
					executorService.submit(new Runnable() {

						@Override
						public void run() {
							Bitmap bitmap = getResizedImage(fUril, 100);
							if (bitmap != null) {

								bitmap = toRoundBitmap(bitmap);
								// The file is saved before graying, so the cache keeps the colour
								// version and graying is redone on each display.
								SaveBitmap2SD(bitmap, photoName);
								
								if(isGray){
									bitmap = Util.bitmap2Gray(bitmap);
								}
								final Bitmap shown = bitmap;
								// run executes on a pool thread, so the view is updated through
								// iv.post on its UI thread.
								iv.post(new Runnable() {
									@Override
									public void run() {
										iv.setImageBitmap(shown);
									}
								});
							} else {
								iv.post(new Runnable() {
									@Override
									public void run() {
										if(isGray){
											Util.SetDefaultGrayPic(mContext, PhoneNum, iv);
										}else{
											Util.SetDefaultPic(mContext, PhoneNum, iv);
										}
									}
								});
								
							}
						}
					});

				} else {
					if(isGray){
						Util.SetDefaultGrayPic(mContext, PhoneNum, iv);
					}else{
						Util.SetDefaultPic(mContext, PhoneNum, iv);
					}
					
				}
			} else {
				try {
					// A cache hit is decoded synchronously on the calling thread.
					Bitmap bitmap = File2Bitmap(file);
					bitmap = toRoundBitmap(bitmap);
					if(isGray){
						bitmap = Util.bitmap2Gray(bitmap);
					}
					iv.setImageBitmap(bitmap);
				} catch (Exception e) {
					Util.SetDefaultPic(mContext, PhoneNum, iv);
				}

			}
		}
	}
	}
	
	public void setImage() {
		File FinalFile = new File(FinalFilePath);
		// mkdir creates only the last folder, so the directory from Constant.filePath() must
		// already exist for this to succeed.
		if(!FinalFile.exists()){
			FinalFile.mkdir();
		}
		if (url != null) {
			photoName = url.substring(url.lastIndexOf("/")).replaceAll("/", "");
			File file = new File(FinalFilePath + photoName);
			if(!file.exists()){
				if ("1".equals(mFlag)) {
					// The lock covers only the execute call; the download itself runs in
					// PictureAsync's background step.
					synchronized (mContext) {
						new PictureAsync().execute();
					}
				} else {
					if(isGray){
						Util.SetDefaultGrayPic(mContext, mPhoneNum, mPhotoIv);
					}else{
						Util.SetDefaultPic(mContext, mPhoneNum, mPhotoIv);
					}
				}
			}else{
				try {
					Bitmap bitmap = File2Bitmap(file);
					bitmap = toRoundBitmap(bitmap);
					if(isGray){
						bitmap = Util.bitmap2Gray(bitmap);
					}
					mPhotoIv.setImageBitmap(bitmap);
				} catch (Exception e) {
					Util.SetDefaultPic(mContext, mPhoneNum, mPhotoIv);
				}
				
			}
		}
	}
	
	/**
	 * Prepares an instance for the argument-taking setImage and setServiceNoImage. It sets no URL
	 * or view, always uses the avatar folder, and leaves isGray false.
	 */
	public GetBitmapTask(Context context) {
		mContext = context;
		FinalFilePath = Constant.filePath() + ".Avatar/";
		
		File FinalFile = new File(FinalFilePath);
		if(!FinalFile.exists()){
			FinalFile.mkdir();
		}
	}
	
	public GetBitmapTask(Context context, ImageView iv, String url,String serviceNoId) {
		if (url != null && !url.equals("null")) {
			// Absolute URLs starting with "http" are kept as given; relative ones get the
			// file-server prefix.
			if(!url.startsWith("http")){
				this.url = URLConnect.getFileUrl(context) + url.replaceFirst("/", "");
			}else{
				this.url = url;
			}
			
		}
		mPhotoIv = iv;
		mContext = context;
		FinalFilePath = Constant.filePath() + ".ServiceNo/";
		setServiceNoImage(serviceNoId);
	}

	/**
	 * Works like setImage but with no flag check: a missing file is always downloaded, and
	 * work_default_3 replaces the per-user default.
	 */
	public void setServiceNoImage(String uuid) {
		File FinalFile = new File(FinalFilePath);
		if(!FinalFile.exists()){
			FinalFile.mkdir();
		}
		if (url != null) {
			photoName = url.substring(url.lastIndexOf("/")).replaceAll("/", "");
			File file = new File(FinalFilePath + photoName);
			if(!file.exists()){
				synchronized (mContext) {
					new PictureAsyncByS().execute();
				}
			}else{

				Bitmap bitmap = File2Bitmap(file);
				if (bitmap != null) {
					bitmap = toRoundBitmap(bitmap);
					mPhotoIv.setImageBitmap(bitmap);
				} else {
					mPhotoIv.setImageResource(R.drawable.work_default_3);
				}
			}
		}
	}
	
	/**
	 * Unlike the other loaders, this one downloads on the calling thread, so the call blocks until
	 * the fetch and decode finish. The URL always gets the file-server prefix, even if it is
	 * already absolute.
	 */
	public void setServiceNoImage(ImageView iv, String murl,String uuid) {
		if(!StringUtil.isEmpty(murl)){
			String fUril = URLConnect.getFileUrl(mContext)
					+ murl.replaceFirst("/", "");
			
			if (fUril != null) {
				String photoName = fUril.substring(fUril.lastIndexOf("/")).replaceAll("/",
						"");
				File file = new File(FinalFilePath + photoName);
				
				if (!file.exists()) {
					Bitmap bitmap = getResizedImage(fUril, 100);
					if (bitmap != null) {

						bitmap = toRoundBitmap(bitmap);
						SaveBitmap2SD(bitmap, photoName);
						
						iv.setImageBitmap(bitmap);
					} else {
						iv.setImageResource(R.drawable.work_default_3);
					}
				}else{

					Bitmap bitmap = File2Bitmap(file);
					if (bitmap != null) {
						bitmap = toRoundBitmap(bitmap);
						iv.setImageBitmap(bitmap);
					} else {
						iv.setImageResource(R.drawable.work_default_3);
					}
				}
			}
		}
	}

	/**
	 * Decodes the file as a Bitmap. 最简单的加载图片，可能造成OOM
	 */
	private Bitmap File2Bitmap(File cameraFile) {
		// RGB_565 uses two bytes per pixel instead of four. No sampling is set, so the file is
		// decoded at full size.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		BitmapFactory.decodeFile(cameraFile.getPath(), opts);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(cameraFile.getPath(), opts);
	}

	/**
	 * doInBackground fetches off the UI thread and onPostExecute runs on the UI thread, so the
	 * view is set directly. It reads the url and photoName fields that setImage assigned before
	 * execute.
	 */
	class PictureAsync extends
			AsyncTask<Void, Integer, Bitmap> {

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap photo = getResizedImage(url, 100);
			return photo;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				Bitmap avatar = toRoundBitmap(bitmap);
				// This overload writes to the photoName field, which must still hold the name
				// setImage computed.
				SaveBitmap2SD(avatar);
				if(isGray){
					avatar = Util.bitmap2Gray(avatar);
				}
				mPhotoIv.setImageBitmap(avatar);
			} else {
				if(isGray){
					Util.SetDefaultGrayPic(mContext, mPhoneNum, mPhotoIv);
				}else{
					Util.SetDefaultPic(mContext, mPhoneNum, mPhotoIv);
				}
			}
		}

	}

	/**
	 * Same download flow for service-number images, with no graying and work_default_3 as the
	 * fallback.
	 */
	class PictureAsyncByS extends
			AsyncTask<Void, Integer, Bitmap> {

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap photo = getResizedImage(url, 100);
			
			return photo;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {

			if (bitmap != null) {
				Bitmap avatar = toRoundBitmap(bitmap);
				SaveBitmap2SD(avatar);
				mPhotoIv.setImageBitmap(avatar);
			} else {
				mPhotoIv.setImageResource(R.drawable.work_default_3);
			}
		}

	}
	
	// 将图片保存到指定目录
	public void SaveBitmap2SD(Bitmap bitmap) {
		// Target name comes from the photoName field, so setImage or setServiceNoImage must have
		// set it. mkdirs creates any missing parents. PNG keeps the transparent corners made by
		// toRoundBitmap. Write failures are only printed.
		File Photo = new File(FinalFilePath + photoName);
		File filePath = new File(FinalFilePath);
		if (!filePath.exists()) {// 先创建出目录
			filePath.mkdirs();
		}
		if (!Photo.exists()) {// 再创建文件
			try {
				Photo.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			FileOutputStream fileOutStr = new FileOutputStream(Photo);
			bitmap.compress(Bitmap.CompressFormat.PNG, 80, fileOutStr);
			fileOutStr.flush();
			fileOutStr.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 将图片保存到指定目录
	public void SaveBitmap2SD(Bitmap bitmap, String fileName) {
		// Takes the name as an argument, which the pool tasks in setImage need because they keep
		// names in locals.
		File Photo = new File(FinalFilePath + fileName);
		File filePath = new File(FinalFilePath);
		if (!filePath.exists()) {// 先创建出目录
			filePath.mkdirs();
		}
		if (!Photo.exists()) {// 再创建文件
			try {
				Photo.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			FileOutputStream fileOutStr = new FileOutputStream(Photo);
			bitmap.compress(Bitmap.CompressFormat.PNG, 80, fileOutStr);
			fileOutStr.flush();
			fileOutStr.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The URL is opened twice: first to read only the bounds, then to decode with inSampleSize =
	 * width / targetWidth. For example, a 450 px wide image with target 100 gives 4, so it decodes
	 * about 112 px wide. Any exception returns null, which callers treat as "show the default".
	 */
	public static Bitmap getResizedImage(final String url,
			final int targetWidth) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;

		InputStream isBm = null;
		Bitmap bm = null;
		try {
			isBm = new URL(url).openStream();
			BitmapFactory.decodeStream(isBm, null, opts);
			isBm.close();
			int width = opts.outWidth;
			int ssize = sampleSize(width, targetWidth);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inSampleSize = ssize;
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inJustDecodeBounds = false;

			isBm = new URL(url).openStream();
			bm = BitmapFactory.decodeStream(isBm, null,
					opt);
		} catch (Exception e) {

		} finally {
			try {
				if (isBm != null) {
					isBm.close();
				}
				isBm = null;
			} catch (Exception e) {
			}
		}
		return bm;
	}

	private static int sampleSize(int width, int targetWidth) {
		int result = width / targetWidth;
		// Images narrower than the target give 0, which is raised to 1 so they are never enlarged.
		if (result == 0) {
			result = 1;
		}
		return result;
	}

	/**
	 * Crops a centred square from landscape images and a top-aligned square from portrait ones,
	 * then masks it to a circle. For 120×80: roundPx 40, clip 20, src (20,0,100,80), output 80×80.
	 * For 80×120: src (0,0,80,80). The radius uses integer division, so width 81 gives 40.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx;
		float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
		if (width <= height) {
			roundPx = width / 2;
			top = 0;
			bottom = width;
			left = 0;
			right = width;
			height = width;
			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		} else {
			roundPx = height / 2;
			float clip = (width - height) / 2;
			left = clip;
			right = width - clip;
			top = 0;
			bottom = height;
			width = height;
			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}

		Bitmap output = Bitmap
				.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right,
				(int) bottom);
		final Rect dst = new Rect((int) dst_left, (int) dst_top,
				(int) dst_right, (int) dst_bottom);
		final RectF rectF = new RectF(dst);

		paint.setAntiAlias(true);

		// The canvas is cleared to transparent and an opaque circle is drawn; SRC_IN then keeps
		// source pixels only where that circle is, leaving the corners transparent.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);

		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}
}
