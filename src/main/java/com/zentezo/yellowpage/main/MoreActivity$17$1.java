/*
 * Exports the directory data in two passes on the executor. First it walks every catalog from
 * CatalogDao and, for each one whose parent id is not "0", writes a line of its numbers to
 * "data.txt" through ConfigStore. Then it takes every number from NumberDao, downloads its logo
 * URL, decodes it at a reduced sample size and scales it to 90x90 with MoreActivity.scaleBitmap.
 * Each result is saved as a PNG in the external storage "logo" folder, named after the number's
 * first phone.
 */
package com.zentezo.yellowpage.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.zentezo.yellowpage.dao.CatalogDao;
import com.zentezo.yellowpage.dao.ConfigStore;
import com.zentezo.yellowpage.dao.NumberDao;
import com.zentezo.yellowpage.entity.CatalogEntity;
import com.zentezo.yellowpage.entity.NumberEntity;
import com.zentezo.yellowpage.entity.PhonesEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

class MoreActivity$17$1 implements Runnable {
	/**
	 * Holds the most recently decoded logo; each pass of the loop overwrites it.
	 */
	private Bitmap bitmap;

	final MoreActivity$17 listener;

	/**
	 * Holds the 90x90 version of the latest logo, which is the one written to disk.
	 */
	private Bitmap scaledBitmap;

	MoreActivity$17$1(final MoreActivity$17 listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		final StringBuffer buffer = new StringBuffer();
		final ArrayList<CatalogEntity> catalogList = CatalogDao.getInstance(this.listener.activity).getAllCatalogs();
		for (
				int i = 0; i < catalogList.size(); ++i) {
			final CatalogEntity catalog = catalogList.get(i);
			// A catalog whose parent id is "0" adds nothing; any other catalog adds one line, e.g.
			// catalog "Taxi" with number "City Cab" on 12345 gives "Taxi:CityCab-12345 " and then
			// a newline.
			if (!"0".equals(catalog.getPId())) {
				buffer.append(catalog.getName() + ":");
				final ArrayList<NumberEntity> numberList = NumberDao.getInstance(this.listener.activity).getNumbersByCatalogId(
						catalog.getCatalogId());
				for (
						int k = 0; k < numberList.size(); ++k) {
					final NumberEntity numberEntity = numberList.get(k);
					buffer.append(numberEntity.getName().replace(" ", ""));
					buffer.append("-");
					// Only the first phone of each number is written, so every number needs at
					// least one phone.
					buffer.append(((PhonesEntity) numberEntity.getPhones().get(0)).getPhone());
					buffer.append(" ");
				}
				buffer.append("\n");
			}
		}
		ConfigStore.getInstance(App.getContext()).writeFile("data.txt", buffer.toString());
		final ArrayList<NumberEntity> numberEntitys = (ArrayList<NumberEntity>) NumberDao.getInstance(this.listener.activity).getAllNumbers();
		final int width = 90;
		final int height = 90;
		try {
			for (
					int i = 0; i < numberEntitys.size(); ++i) {
				final URL url = new URL(numberEntitys.get(i).getLogo());
				// The URL is opened twice because the bounds-only decode below reads bmis2
				// through, leaving bmis1 unread for the real decode.
				final InputStream bmis1 = url.openStream();
				final InputStream bmis2 = url.openStream();
				final BitmapFactory.Options options = new BitmapFactory.Options();
				int be = 1;
				// Read only the bounds first to pick a sample size close to the target size
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(bmis2, null, options);
				options.inJustDecodeBounds = false;
				// The sample size is the larger of the height and width ratios to 90, truncated
				// and floored at 1: a 400x300 logo gives max(3, 4) = 4, and a 60x60 logo gives 0,
				// which is raised to 1.
				be = (int) (options.outHeight / (float) height);
				final int bew = (int) (options.outWidth / (float) width);
				be = ((be > bew) ? be : bew);
				be = ((be > 0) ? be : 1);
				options.inSampleSize = be;
				this.bitmap = BitmapFactory.decodeStream(bmis1, null, options);
				this.scaledBitmap = listener.activity.scaleBitmap(this.bitmap, width, height);
				// The name comes from the first phone, so two numbers sharing that phone write the
				// same file and the later one overwrites it.
				final File destFile = new File(Environment.getExternalStorageDirectory() + "/logo/",
						"asp_public_num_" + ((PhonesEntity) numberEntitys.get(i).getPhones().get(0)).getPhone() +
						".png");
				FileOutputStream destFos = null;
				try {
					destFos = new FileOutputStream(destFile);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				this.scaledBitmap.compress(Bitmap.CompressFormat.PNG, 90, destFos);
				try {
					destFos.flush();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				try {
					bmis2.close();
					bmis1.close();
					destFos.close();
				} catch (IOException e3) {
					e3.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
