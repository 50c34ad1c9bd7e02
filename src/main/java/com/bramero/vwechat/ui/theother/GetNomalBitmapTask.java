/*
 * Shows an avatar in an ImageView, taken from a local cache folder or downloaded from the file
 * server. The constructor builds the download URL from the file server base plus the given path
 * with its first slash removed, and sets the cache folder to Constant.filePath() + ".Avatar/". It
 * then calls setImage at once. If the cached file exists, setImage decodes it directly; otherwise
 * PictureAsync downloads a downsampled bitmap off the UI thread, shows it and saves it to the
 * cache. With no usable path (null or the text "null"), the default application icon is shown
 * instead.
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
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.util.URLConnect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class GetNomalBitmapTask {
	private ImageView mPhotoIv;
	/**
	 * Stays null when the phone path is null or "null", which makes setImage fall back to the
	 * default icon.
	 */
	private String url;
	private Context mContext;
	private String mPhoneNum;
	private String mFlag ;
	/**
	 * Set by setImage and read later by SaveBitmap2SD, so the save writes to the same file name
	 * that setImage checked in the cache.
	 */
	private String photoName;
	String FinalFilePath;
	public GetNomalBitmapTask(Context context,ImageView iv,String telNum){
		if (telNum!=null&&!telNum.equals("null")) 
		{
			this.url=URLConnect.getFileUrl(context)+ telNum.replaceFirst("/", "");
		}
		mPhotoIv=iv;
		mContext=context;
		FinalFilePath=Constant.filePath()+".Avatar/";
		setImage();
	}

	public void setImage(){
		//如果缓存文件夹不存在，创建一个
		File FinalFile = new File(FinalFilePath);
		if (!FinalFile.exists()) 
		{
			FinalFile.mkdir();
		}
		//根据url判断头像在缓存中是否存在
		if (url!=null) 
		{
			// The cache name is the last URL segment with slashes stripped, e.g. ".../abc/123.jpg"
			// gives "123.jpg".
			photoName=url.substring(url.lastIndexOf("/")).replaceAll("/", "");
			File file=new File(FinalFilePath+photoName);

			if (!file.exists()) 
			{
				// Only a cache miss downloads; a hit is decoded synchronously on the calling
				// thread.
				new PictureAsync().execute();
			}
			else 
			{
				Bitmap bitmap=File2Bitmap(file);
				mPhotoIv.setImageBitmap(bitmap);
			}
		}
		else 
		{
			BitmapDrawable bitD = (BitmapDrawable)mContext.getResources().getDrawable(R.drawable.application_default_icon);
			mPhotoIv.setImageBitmap(bitD.getBitmap());
		}
	}

	// 载入本地图片缓存
	private Bitmap File2Bitmap(File cameraFile) {
		Bitmap cameraBitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		opts.inPreferredConfig =Bitmap.Config.RGB_565;
		BitmapFactory.decodeFile(cameraFile.getPath(), opts);
		opts.inJustDecodeBounds = false;
		cameraBitmap = BitmapFactory.decodeFile(cameraFile.getPath(), opts);
		return cameraBitmap;
	}

	class PictureAsync extends AsyncTask<Void, Integer, Bitmap> {

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = null;
			// Targets a width of about 100 pixels; a null result means the download or decode
			// failed.
			bitmap = getResizedImage(url, 100);
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null) {
				mPhotoIv.setImageBitmap(bitmap);
				// Saving happens after the image is shown, so the next setImage for this URL finds
				// the file and skips the network.
				SaveBitmap2SD(bitmap);
			}
			else 
			{
				BitmapDrawable bitD = (BitmapDrawable)mContext.getResources().getDrawable(R.drawable.application_default_icon);
				mPhotoIv.setImageBitmap(bitD.getBitmap());
			}
		}
	}

	// 存图片到本地
	public void SaveBitmap2SD(Bitmap bitmap) {

		File personPhotoFile = new File(FinalFilePath+photoName);

		if (!personPhotoFile.exists()) {
			try {
				personPhotoFile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		FileOutputStream fileOutStream;
		try {
			fileOutStream = new FileOutputStream(personPhotoFile);
			// PNG is lossless, so the quality value 80 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 80, fileOutStream);
			fileOutStream.flush();
			fileOutStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Opens the URL twice because the first stream is used up by the bounds-only pass that reads
	 * the width. Any exception is printed and null is returned.
	 */
	public static Bitmap getResizedImage(String path, int defWidth) {
		InputStream input = null;
		Bitmap resizedBitmap = null;
		try {
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			input = new URL(path).openStream();
			BitmapFactory.decodeStream(input, null,
					options);
			input.close();
			int width = options.outWidth;
			int sampleSize = sampleSize(width, defWidth);

			final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			decodeOptions.inSampleSize = sampleSize;
			decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			decodeOptions.inJustDecodeBounds = false;

			input = new URL(path).openStream();
			resizedBitmap = BitmapFactory.decodeStream(input, null, decodeOptions);

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			try {
				if (input != null)
					input.close();
			} catch (Exception e) {
			}
		}
		return resizedBitmap;
	}

	/**
	 * Integer division gives the sample factor, e.g. width 450 with defWidth 100 gives 4; widths
	 * below defWidth give 0, which is raised to 1 so the image is never enlarged.
	 */
	private static int sampleSize(int width, int defWidth) {
		int size = width / defWidth;
		if (size == 0)
			size = 1;
		
		return size;
	}
	/**
	 * 将bitmap转换为圆形图标
	 * @param bitmap
	 * @return
	 */
	public Bitmap toRoundBitmap(Bitmap bitmap) {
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

		Bitmap output = Bitmap.createBitmap(width,
				height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right,
				(int) bottom);
		final Rect dst = new Rect((int) dst_left, (int) dst_top,
				(int) dst_right, (int) dst_bottom);
		final RectF rectF = new RectF(dst);

		paint.setAntiAlias(true);

		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);

		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN keeps bitmap pixels only where the grey circle was painted, so everything outside
		// the circle stays transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

}
