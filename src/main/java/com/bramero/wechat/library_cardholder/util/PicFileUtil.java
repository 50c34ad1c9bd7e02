package com.bramero.wechat.library_cardholder.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Picture files of the card holder: a picked picture's path, a file as Base64, a file as a bitmap.
 */
public class PicFileUtil {

	/**
	 * The file path of a picked picture: a file: uri's path, the media store's DATA column, or else a
	 * copy of the content in the cache folder.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
			if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		File copy = new File(context.getCacheDir(), "card_pick_" + System.currentTimeMillis() + ".jpg");
		try (InputStream in = context.getContentResolver().openInputStream(uri);
			 OutputStream out = new FileOutputStream(copy)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1; ) {
				out.write(buf, 0, n);
			}
			return copy.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String encodeBase64File(String path) throws Exception {
		return Base64.encodeToString(Files.readAllBytes(new File(path).toPath()), Base64.NO_WRAP);
	}

	public static Bitmap getLoacalBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}
}
