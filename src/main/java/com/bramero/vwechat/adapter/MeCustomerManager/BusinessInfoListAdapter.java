/*
 * Adapts a list of BusinessInfo items to AdapterView rows, each inflated from
 * businessinfo_image_item. getView reuses recycled rows through a ViewHolder stored as the view
 * tag. It then binds an optional Glide-loaded image and the title, content and time texts.
 * setItems swaps the backing list without calling notifyDataSetChanged itself.
 */
package com.bramero.vwechat.adapter.MeCustomerManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bramero.vwechat.R;
import com.bramero.vwechat.entity.BusinessInfo;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;

public class BusinessInfoListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	/**
	 * getView casts each element to BusinessInfo, so any other element type throws
	 * ClassCastException.
	 */
	private ArrayList items;
	/**
	 * Used for Glide loads and for the empty_string resource.
	 */
	Context context;

	public BusinessInfoListAdapter(Context context, ArrayList items) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.items = items;
	}

	public void setItems(ArrayList items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int index) {
		return items.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position serves as the id, so ids shift when the list changes.
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		BusinessInfo info = (BusinessInfo) items.get(index);
		// A new row is inflated only when no recycled view is given. The holder keeps the
		// findViewById results for later reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent means the XML root's layout params are not applied.
			view = inflater.inflate(R.layout.businessinfo_image_item, null);
			holder.titleView = (TextView) view
					.findViewById(R.id.titleTextView);
			holder.contentView = (TextView) view
					.findViewById(R.id.contentTextView);
			holder.imageView = (ImageView) view
					.findViewById(R.id.imageImageView);
			holder.timeView = (TextView) view
					.findViewById(R.id.timeTextView);
			holder.readAllLayout = (LinearLayout) view
					.findViewById(R.id.readAllRelativeLayout);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		// getReserve2 supplies the image path. The image is shown only when defaultIfEmpty does
		// not yield an empty string.
		String imageUrl = info.getReserve2();
		if (!"".equals(StringUtils.defaultIfEmpty(imageUrl))) {
			holder.imageView.setVisibility(View.VISIBLE);
			// A placeholder is set first, so a recycled row does not keep the previous item's
			// picture while the new one loads.
			holder.imageView.setImageResource(R.drawable.picture_of_a_landscape);
			imageUrl = URLConnect.createNewFileUrl(imageUrl);
			Glide.with(context).load(imageUrl).into(holder.imageView);
		} else {
			// Hiding the image resets the visibility left by a recycled row that had one.
			holder.imageView.setVisibility(View.GONE);
		}
		holder.title = info.getTitle();
		holder.content = info.getContent();
		holder.time = info.getTime();
		// Null or empty fields show the empty_string resource. Title and time are trimmed, but
		// content is shown as is.
		if (holder.title == null || "".equals(holder.title)) {
			holder.titleView.setText(context.getString(R.string.empty_string));
		} else {
			holder.titleView.setText(holder.title.trim());
		}
		if (holder.content == null || "".equals(holder.content)) {
			holder.contentView.setText(context
					.getString(R.string.empty_string));
		} else {
			holder.contentView.setText(holder.content);
		}
		if (holder.time == null || "".equals(holder.time)) {
			holder.timeView.setText(context.getString(R.string.empty_string));
		} else {
			holder.timeView.setText(holder.time.trim());
		}
		return view;
	}

	/**
	 * Caches each row's child views and the strings last bound to them; it is kept as the view's
	 * tag.
	 */
	public final class ViewHolder {
		public TextView titleView;
		public TextView contentView;
		public ImageView imageView;
		public TextView timeView;
		public LinearLayout readAllLayout;
		public String title;
		public String content;
		public String time;
	}
}
