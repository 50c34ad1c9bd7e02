/*
 * Supplies the cells of a three-row grid of preset emojis, reusing each cell's views through a tag
 * holder. A cell shows the drawable whose resource id is held as a number in the emoji's thumbnail
 * field, or the delete icon for the entry whose id is EmViewLayout.SHOW_BUTTON_DELETE. Tapping
 * anywhere on a cell passes the emoji name and package id to the EmotionItemClickListener.
 */
package com.bramero.emotionpage.emview.view.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bramero.emotionpage.bean.EmPackage;
import com.bramero.emotionpage.bean.Emoji;
import com.rennodor.component.emotion.R;

import java.util.ArrayList;
import java.util.List;

public class GridviewPreAdapter extends BaseAdapter {
	private List<Emoji> elist = new ArrayList<Emoji>();
	private LayoutInflater mInflater;
	private EmotionAdapter.EmotionItemClickListener listner;
	private EmPackage bean;

	public GridviewPreAdapter(EmPackage bean, Context context, EmotionAdapter.EmotionItemClickListener listner) {
		this.elist = bean.getEmLists();
		this.bean=bean;
		this.mInflater = LayoutInflater.from(context);
		this.listner=listner;
	}

	@Override
	public int getCount() {
		return elist.size();
	}
	
	@Override
	public Object getItem(int position) {
		return elist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemViewTag viewTag;
		// A new cell is inflated from pre_grid_item and its views cached in the tag; recycled
		// cells reuse the cached holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pre_grid_item, null);
			viewTag = new ItemViewTag(
					(ImageView) convertView.findViewById(R.id.grid_view),
					(TextView) convertView.findViewById(R.id.grid_text));
			convertView.setTag(viewTag);
		} else {
			viewTag = (ItemViewTag) convertView.getTag();
		}
		AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams)convertView.getLayoutParams();
		// Cell height is a third of the parent's so three rows fill the grid, e.g. a 300 px grid
		// gives 100 px cells.
		if(layoutParams == null){
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getHeight()/3));
		}else{
			layoutParams.height = parent.getHeight()/3;
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		// The thumbnail string is parsed as an int and loaded as a resource id, so it must hold a
		// number; entries with neither a thumbnail nor the delete id start no image load.
		if(elist.get(position).getEmThn()!=null) {
			Glide.with(parent.getContext().getApplicationContext()).asBitmap().load(Integer.parseInt(elist.get(position).getEmThn())).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
					.dontAnimate().into(viewTag.mIcon);
		}else if(elist.get(position).getEmId()!=null && elist.get(position).getEmId().equals(EmViewLayout.SHOW_BUTTON_DELETE)) {
			Glide.with(parent.getContext().getApplicationContext()).asBitmap().load(R.drawable.delete_icon).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
					.dontAnimate().into(viewTag.mIcon);
		}
		// The listener is set on the whole cell and replaced on every bind, so a recycled cell
		// reports its current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(listner!=null)
					listner.ItemClick(elist.get(position).getEmName(),bean.getEmPkgId(),elist.get(position).getEmName());
			}
		});
		return convertView;
	}
	
	private class ItemViewTag {
		protected ImageView mIcon;
		protected TextView mName;
		private ItemViewTag(ImageView icon, TextView name) {
			this.mName = name;
			this.mIcon = icon;
		}
	}

}
