/*
 * Adapts a list of image folders to a GridView, where each cell shows the folder's top image,
 * folder name and image count. Cells are recycled through a ViewHolder kept in the view's tag.
 * Each image view reports its measured size into the shared cellSize, which is passed to
 * NativeImageLoader with every load. Bitmaps that arrive later are matched to their cell by
 * tagging the image view with its path and searching the grid for that tag.
 */
package com.bramero.vwechat.ui.im.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.im.model.ImageBean;
import com.bramero.vwechat.util.NativeImageLoader;
import com.bramero.vwechat.view.MyImageView;

import java.util.List;

public class ImageGroupAdapter extends BaseAdapter
{
	/**
	 * Shared by all cells and overwritten by each measure callback, so loads requested before any
	 * cell is measured pass (0,0).
	 */
	private Point cellSize = new Point(0,0);
	private List<ImageBean> imageBeans;
	private GridView gridView;
	protected LayoutInflater inflater;

	public ImageGroupAdapter(Context context, List<ImageBean> list,
			GridView mGridView)
	{
		imageBeans = list;
		gridView = mGridView;
		inflater = LayoutInflater.from(context);
	}

	public int getCount()
	{
		return imageBeans.size();
	}

	public Object getItem(int position)
	{
		return imageBeans.get(position);
	}

	public long getItemId(int position)
	{
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;

		ImageBean item = imageBeans.get(position);
		String path = item.getTopImagePath();
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.grid_group_item, null);
			viewHolder.image = (MyImageView) convertView.findViewById(R.id.group_image);
			viewHolder.title = (TextView) convertView.findViewById(R.id.group_title);
			viewHolder.count = (TextView) convertView.findViewById(R.id.group_count);
			viewHolder.image.setOnMeasureListener(new MyImageView.OnMeasureListener()
			{
				@Override
				public void onMeasureSize(int width, int height) {
						cellSize.set(width, height);
				}
			});
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
			// Resets a recycled cell to the placeholder so the previous folder's image is not
			// shown while the new one loads.
			viewHolder.image.setImageResource(R.drawable.friends_sends_pictures_no);
		}
		viewHolder.title.setText(item.getFolderName());
		viewHolder.count.setText(Integer.toString(item.getImageCounts()));
		// Lets the async callback find this cell by path; after the cell is rebound to another
		// path, the lookup no longer matches it.
		viewHolder.image.setTag(path);
		Bitmap bitmap = NativeImageLoader.getInstance().loadImage(path, cellSize, new NativeImageLoader.NativeImageCallBack()
		{
			
			@Override
			public void onImageLoaded(Bitmap bitmap, String path)
			{
				// Returns null if no cell currently carries this path, which the check below
				// skips.
				ImageView image = (ImageView) gridView.findViewWithTag(path);
				
				if(bitmap != null && image != null)
				{
					image.setImageBitmap(bitmap);
				}
			}
		});
		
		// A non-null result is shown at once; otherwise the placeholder stays until the callback
		// sets the bitmap.
		if(bitmap != null)
		{
			viewHolder.image.setImageBitmap(bitmap);
		}else
		{
			viewHolder.image.setImageResource(R.drawable.friends_sends_pictures_no);
		}
		
		return convertView;
	}

	public static class ViewHolder
	{
		public MyImageView image;
		public TextView title;
		public TextView count;
	}

}
