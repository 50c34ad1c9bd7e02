/*
 * Shows a round avatar or service-account image in an ImageView, preferring a PNG cached on
 * storage and otherwise downloading it. Each constructor normalizes the URL, picks a cache folder
 * and at once queues a lookup on a shared thread pool. On a cache hit the pool thread decodes the
 * file, crops it to a circle, optionally greys it and posts it to the view. On a miss an AsyncTask
 * downloads a scaled copy, rounds it, writes it to the cache and shows it, falling back to default
 * pictures. photoName is set by the lookup and read later by SaveBitmap2SD.
 */
package com.bramero.vwechat.ui.im.operate;

import android.annotation.SuppressLint;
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
import com.bramero.vwechat.util.URLConnect;
import com.bramero.vwechat.view.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("HandlerLeak")
public class AsyncHeadPortrait {

	/**
	 * Full download URL, or null when none was given; every loader does nothing while it is null.
	 */
	private String url;
	private ImageView mPhotoIv;
	private Context mContext;
	private String mPhoneNum;
	private String mFlag;
	String FinalFilePath;// 最终存在sd上的地址
	private String photoName;// 图片名称

	/**
	 * All instances share one pool of 15 threads; loading never runs on the caller's thread.
	 */
	private static ExecutorService executorService = Executors.newFixedThreadPool(15);

	public AsyncHeadPortrait(Context context, ImageView iv, String url,
			String serviceNoId) {

		// The literal text "null" counts as no URL. A relative path gets the file-server prefix
		// after its first "/" is removed wherever it occurs, so "/a/b.png" becomes prefix +
		// "a/b.png".
		if (url != null && !url.equals("null")) {
			if (!url.startsWith("http")) {
				this.url = URLConnect.getFileUrl(context)
						+ url.replaceFirst("/", "");
			} else {
				this.url = url;
			}
		}
		mPhotoIv = iv;
		mContext = context;
		// Service images are cached apart from avatars, in a .ServiceNo folder.
		FinalFilePath = Constant.filePath() + ".ServiceNo/";
		setServiceNoImage(serviceNoId);
	}

	public AsyncHeadPortrait(Context context, ImageView iv, String url,
			String flag, String PhoneNum) {

		if (url != null && !url.equals("null")) {
			// Unlike the service constructor, this one adds the prefix even to URLs that already
			// start with http.
			this.url = URLConnect.getFileUrl(context)
					+ url.replaceFirst("/", "");
		}
		mPhotoIv = iv;
		mPhoneNum = PhoneNum;
		mContext = context;
        FinalFilePath = Constant.filePath()+".Avatar/";
        mFlag = flag;
        isGray = false;
		setImage();
	}
	
	public AsyncHeadPortrait(Context context, ImageView iv, String url,
			String flag, String PhoneNum,Boolean gray) {

		if (url != null && !url.equals("null")) {
			this.url = URLConnect.getFileUrl(context)
					+ url.replaceFirst("/", "");
		}
		mPhotoIv = iv;
		mPhoneNum = PhoneNum;
		mContext = context;
        FinalFilePath = Constant.filePath()+".Avatar/";
        mFlag = flag;
        // Greyscale is switched on by choosing this overload; the value passed as gray is not
        // consulted.
        isGray = true;
		setImage();
	}
	
	/**
	 * Field initializers run before constructor bodies, so the constructors' assignments win
	 * despite this line coming after them.
	 */
	private Boolean isGray=false;
    public void setImage(){
    	executorService.submit(new Runnable() {
            public void run() {
            	// mkdir creates only the last folder; SaveBitmap2SD uses mkdirs, which also
            	// creates any missing parents.
            	File FinalFile = new File(FinalFilePath);
                if(!FinalFile.exists()){
                	FinalFile.mkdir();
                }
                if (url != null) {
					// The cache name is the URL's last segment: ".../img/u12.png" yields
					// "u12.png". substring keeps the leading slash, and replaceAll strips it.
					photoName = url.substring(url.lastIndexOf("/")).replaceAll("/", "");
					File file = new File(FinalFilePath + photoName);
					if (!file.exists()) {
						// Only flag "1" allows a download; with any other flag, an uncached image
						// is replaced by the default picture for the phone number.
						if ("1".equals(mFlag)) {
							new PictureAsync().execute();
						} else {
							if(isGray){
								Util.SetDefaultGrayPic(mContext, mPhoneNum, mPhotoIv);
							}else{
								Util.SetDefaultPic(mContext, mPhoneNum, mPhotoIv);
							}
						}
					}else{
						// If decoding or cropping throws, the non-grey default picture is shown,
						// whatever isGray is.
						try{
							Bitmap bitmap = toRoundBitmap(File2Bitmap(file));
							if(isGray){
								bitmap = Util.bitmap2Gray(bitmap);
							}
							final Bitmap shown = bitmap;
							// Views may be changed only on the UI thread, so the result is posted
							// instead of set from the pool thread.
							mPhotoIv.post(new Runnable() {
								public void run() {
									mPhotoIv.setImageBitmap(shown);
								}
							});
						}catch(Exception e){
							mPhotoIv.post(new Runnable() {
								public void run() {
									Util.SetDefaultPic(mContext, mPhoneNum, mPhotoIv);
								}
							});
						}
					}
				}
            }
    	});
    }
    
    public void setServiceNoImage(String uuid){
    	executorService.submit(new Runnable() {
            public void run() {
            	File FinalFile = new File(FinalFilePath);
                if(!FinalFile.exists()){
                	FinalFile.mkdir();
                }
                if (url != null) {
					photoName = url.substring(url.lastIndexOf("/")).replaceAll("/", "");
					File file = new File(FinalFilePath + photoName);
					if (!file.exists()) {
						// Service images are downloaded on every cache miss, with no flag check.
						new PictureAsyncByS().execute();
					}else{
						final Bitmap bitmap = toRoundBitmap(File2Bitmap(file));
						mPhotoIv.post(new Runnable() {
							public void run() {
								mPhotoIv.setImageBitmap(bitmap);
							}
						});
					}
				}
            }
    	});
    }
    
    private Bitmap File2Bitmap(File cameraFile) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inPurgeable = true;
		opts.inInputShareable = true;
		// RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap fileBM = BitmapFactory.decodeFile(cameraFile.getPath(), opts);// 获取到存储图像的位图
		opts.inJustDecodeBounds = false;
		fileBM = BitmapFactory.decodeFile(cameraFile.getPath(), opts);
		return fileBM;
	}
    
    /**
     * Writes to FinalFilePath + photoName, so photoName must already have been set by a lookup.
     * PNG is lossless, so the quality value 80 has no effect.
     */
    public void SaveBitmap2SD(Bitmap bitmap) {
        // 将Bitmap保存以成文件的形式保存到指定文件夹中的指定文件中
        File personPhotoFile = new File(FinalFilePath + photoName);
        File filePath = new File(FinalFilePath);
        if (!filePath.exists()) {
            filePath.mkdirs();
        }
		if (!personPhotoFile.exists()) {
			try {
				personPhotoFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        FileOutputStream fileOutStream;
        // Write failures are only printed; the caller still shows the bitmap.
        try {
            fileOutStream = new FileOutputStream(personPhotoFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, fileOutStream);
            fileOutStream.flush();
            fileOutStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads the image from the network twice: once for its bounds only, to choose a sample size,
     * and once for the pixels, decoded at that size. Any exception yields null, which both
     * download tasks treat as a failure.
     */
    public static Bitmap getResizedImage(String url,int targetWidth){
		BitmapFactory.Options options;
		options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
        Bitmap bm = null;
        InputStream input = null;
        try {
			BitmapFactory.decodeStream(new URL(url).openStream(), null, options);
			
			int width = options.outWidth;
			// For example, a 450-px-wide image gives 450 / 100 = 4, so about a quarter of the
			// width is decoded.
			int ssize = sampleSize(width, targetWidth);
			BitmapFactory.Options options1= new BitmapFactory.Options();
			options1.inSampleSize = ssize;
			options1.inPreferredConfig = Bitmap.Config.RGB_565;
			options1.inJustDecodeBounds = false;
			input = new URL(url).openStream();
			bm = BitmapFactory
	                .decodeStream(input,
	                        null, options1);
        
        }catch(Exception e){
        	
        }finally{
        	if(input!=null){
        		try{
        			input.close();
        		}catch(Exception e){
        			
        		}
        	}
        }
        return bm;
	}
    
    private static int sampleSize(int width,int target){
        	int resutlt;
        	resutlt = width / target;
        	// An image narrower than the target gives 0, which is raised to 1 so the image is
        	// decoded at full size.
        	if(resutlt==0){
        		resutlt=1;
        	}
        	return resutlt;
        }
    
    /**
     * Crops a square from the bitmap and masks it to a circle: a rounded rectangle whose radius is
     * half the side is drawn, then SRC_IN keeps the bitmap's pixels only where that shape is
     * opaque.
     */
    public Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        // Portrait or square images keep the top square: 80x120 uses rows 0 to 80. Landscape
        // images lose equal side margins: 120x80 gives clip 20 and source columns 20 to 100.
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
        // ARGB_8888 keeps an alpha channel, so the corners outside the circle can stay
        // transparent.
        Bitmap output = Bitmap.createBitmap(width,
                height, Bitmap.Config.ARGB_8888);
        // 配置画布
        Canvas canvas = new Canvas(output);
        // 配置画笔
        Paint paint = new Paint();
        Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right,
                (int) dst_bottom);
        RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);// 抗锯齿
        canvas.drawARGB(0, 0, 0, 0); // 填充整个Canvas
        // SRC_IN reads only this shape's alpha, so its grey colour never appears in the result.
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }
    
    /**
     * Downloads a copy at least 100 px wide where the source is that wide, then caches it and
     * shows it, or shows a default picture if the download fails.
     */
    class PictureAsync extends AsyncTask<Void, Integer, Bitmap> {
        @Override
        protected Bitmap doInBackground(Void... params) {
			return getResizedImage(url, 100);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
            	Bitmap bitmap1 = toRoundBitmap(bitmap);
                // The cache is written before greying, so it holds the colour version and the grey
                // lookup greys it again on each load.
                SaveBitmap2SD(bitmap1);
                if(isGray){
                	bitmap1 = Util.bitmap2Gray(bitmap1);
                }
                mPhotoIv.setImageBitmap(bitmap1);
            } else{
            	if(isGray){
            		Util.SetDefaultGrayPic(mContext, mPhoneNum, mPhotoIv);
            	}else{
            		Util.SetDefaultPic(mContext, mPhoneNum, mPhotoIv);
            	}
            }
        }
    }
      
    /**
     * Does the same download for service images, with a fixed drawable as fallback and no
     * greyscale.
     */
    class PictureAsyncByS extends AsyncTask<Void, Integer, Bitmap> {
        @Override    
        protected Bitmap doInBackground(Void... params) {
			return getResizedImage(url, 100);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
            	Bitmap bitmap1 = toRoundBitmap(bitmap);
                SaveBitmap2SD(bitmap1);
                mPhotoIv.setImageBitmap(bitmap1);
            } else{
            	mPhotoIv.setImageResource(R.drawable.work_default_3);
            }
        }
    }
}
