/*
 * Lists the device's image albums by grouping external MediaStore images by bucket, shows them in
 * a grid, and opens PhotoActivity for the tapped album. queryAlbums runs once from initViews and
 * fills the albums field. The adapter and the click listener both index that field by grid
 * position. onActivityResult passes the chosen paths back to this activity's caller through
 * setResult and then finishes.
 */
package com.bramero.vwechat.ui.im.selectImage;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.selectImage.adapter.PhotoAibumAdapter;
import com.bramero.vwechat.ui.im.selectImage.entities.PhotoAibum;
import com.bramero.vwechat.ui.im.selectImage.entities.PhotoItem;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册列表
 */
public class PhotoAlbumActivity extends BaseActivity {

	/**
	 * queryAlbums reads these columns by index, so the order matters: DATA is 1, _ID is 3,
	 * BUCKET_ID is 4 and BUCKET_DISPLAY_NAME is 5.
	 */
	private static final String[] PROJECTION = new String[] { MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.LONGITUDE, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };

	private GridView albumGrid;
	private List<PhotoAibum> albums;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photoalbum);
		findViewById(R.id.iv_finish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhotoAlbumActivity.this.finish();
			}
		});
		initViews();
	}

	private void initViews() {

		albumGrid = (GridView) findViewById(R.id.album_gridview);
		albumGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// albums must be filled before the adapter and listener are set, since both read the same
		// list by position.
		albums = queryAlbums();

		PhotoAibumAdapter adapter = new PhotoAibumAdapter(albums, this);
		albumGrid.setAdapter(adapter);
		albumGrid.setOnItemClickListener(itemClickListener);

	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

			Intent intent = new Intent(PhotoAlbumActivity.this, PhotoActivity.class);
			// position indexes albums directly, so the adapter must show albums in list order; the
			// title reads like "Camera(12)", and request code 101 is matched in onActivityResult.
			intent.putExtra("aibum", (Serializable) albums.get(position));
			intent.putExtra("title", albums.get(position).getName() + "(" + albums.get(position).getCount() + ")");
			startActivityForResult(intent, 101);

		}
	};

	private List<PhotoAibum> queryAlbums() {
		List<PhotoAibum> albums = new ArrayList<PhotoAibum>();
		// Skips any path containing /V_WeChat/ and sorts newest DATE_TAKEN first, so the first
		// image seen in a bucket, which becomes its cover, is the newest one.
		final Cursor cursor = MediaStore.Images.Media.query(getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, MediaStore.Images.Media.DATA + " not like '%" + "/V_WeChat/" + "%'", MediaStore.Images.Media.DATE_TAKEN + " DESC");
		// A LinkedHashMap keeps buckets in first-seen order, so albums come out ordered by their
		// newest photo.
		LinkedHashMap<String, PhotoAibum> albumMap = new LinkedHashMap<String, PhotoAibum>();
		int count = 0;
		while (cursor.moveToNext()) {
			// Incremented for every row, including rows skipped below, so it holds the row's
			// position in query order and is stored in each PhotoItem.
			count++;
			String path = cursor.getString(1);
			if (!isValidImage(path)) {
				continue;
			}
			String img_id = cursor.getString(3);

			String bucketId = cursor.getString(4);
			String folderName = cursor.getString(5);

			File file = new File(path);
			if (!file.exists()) {
				continue;
			}
			// The first image of a bucket creates the album with its path and id as the cover and
			// a count of "1"; each later image adds one to the string count, e.g. "1" becomes "2".
			if (!albumMap.containsKey(bucketId)) {
				PhotoAibum aibum = new PhotoAibum();

				aibum.setPath(path);

				aibum.setName(folderName);
				aibum.setBitmap(Integer.parseInt(img_id));
				aibum.setCount("1");

				aibum.getBitList().add(new PhotoItem(Integer.valueOf(img_id), path, count));

				albumMap.put(bucketId, aibum);

			} else {
				PhotoAibum aibum = albumMap.get(bucketId);

				aibum.setCount(String.valueOf(Integer.parseInt(aibum.getCount()) + 1));
				aibum.getBitList().add(new PhotoItem(Integer.valueOf(img_id), path, count));

			}
		}
		cursor.close();
		for (Iterator<String> it = albumMap.keySet().iterator(); it.hasNext();) {
			albums.add(albumMap.get(it.next()));
		}
		return albums;
	}

	private boolean isValidImage(String path) {
		BitmapFactory.Options options = null;
		if (options == null) {
			options = new BitmapFactory.Options();
		}
		// Decodes only the bounds, so no pixel memory is used; outWidth and outHeight stay -1 when
		// the file cannot be decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		return !(options.mCancel || options.outWidth == -1 || options.outHeight == -1);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (null != data) {
			ArrayList<String> pathsList;
			Intent intent;
			switch (requestCode) {
			case 2:

				break;

			case 101:
				pathsList = data.getExtras().getStringArrayList("pathsList");
				String type = data.getExtras().getString("type");
				// A non-empty type returns without setting a result, so this activity stays open.
				if (!TextUtils.isEmpty(type)) {
					return;
				} else {
					if (pathsList != null) {
						intent = new Intent();
						intent.putExtra("pathsList", pathsList);
						// Forwards the selection with tempList as well, then closes, so the result
						// reaches this activity's caller.
						intent.putExtra("tempList", data.getExtras().getStringArrayList("tempList"));

						PhotoAlbumActivity.this.setResult(RESULT_OK, intent);

						PhotoAlbumActivity.this.finish();
					}
				}
				break;

			default:
				return;
			}

			// Reached for request code 2, and for 101 after its break; sets a result holding only
			// pathsList and finishes.
			pathsList = data.getExtras().getStringArrayList("pathsList");

			intent = new Intent();
			intent.putExtra("pathsList", pathsList);

			PhotoAlbumActivity.this.setResult(RESULT_OK, intent);

			PhotoAlbumActivity.this.finish();

		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

}
