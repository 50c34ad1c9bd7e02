/*
 * Supplies the cells of a two-row grid for one emoji package, each showing an emoji thumbnail and
 * its name with square brackets stripped. For the -1000 and -999 packages thumbnails load through
 * Glide straight from the emoji data. Other packages use a file already saved by EmDataUtils, or
 * show the remote thumbnail while the Empresenter is asked to download it. A tap sends the
 * bracketed name, package id and emoji id to the EmotionItemClickListener, and a long press in the
 * collection tab hands the listener a confirmation that removes the emoji and refreshes the owner.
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
import com.bramero.emotionpage.emdata.EmDataUtils;
import com.bramero.emotionpage.empresenter.Empresenter;
import com.rennodor.component.emotion.R;

import java.util.ArrayList;
import java.util.List;

public class GridviewAdapter extends BaseAdapter {
	private List<Emoji> elist = new ArrayList<Emoji>();
	private LayoutInflater mInflater;
	private EmotionAdapter.EmotionItemClickListener listner;
	private Empresenter empresenter;
	private EmPackage bean;
	private EmDataUtils utils=new EmDataUtils();
	private EmotionAdapter.Callback callback;
	public GridviewAdapter(EmotionAdapter.Callback callback,EmPackage bean,Context context,EmotionAdapter.EmotionItemClickListener listner,Empresenter empresenter) {
		utils=utils.getInstance();//获取本地文件工具类
		this.elist = bean.getEmLists();
		this.bean=bean;
		this.mInflater = LayoutInflater.from(context);
		this.listner=listner;
		this.empresenter=empresenter;
		this.callback = callback;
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
		// View-holder reuse: a fresh cell is inflated and its two child views cached in the tag,
		// while a recycled cell takes the cached tag instead of searching its hierarchy again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.grid_item, null);
			viewTag = new ItemViewTag(
					(ImageView) convertView.findViewById(R.id.grid_view),
					(TextView) convertView.findViewById(R.id.grid_text));
			convertView.setTag(viewTag);
		} else {
			viewTag = (ItemViewTag) convertView.getTag();
		}
		AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams)convertView.getLayoutParams();
		// Each cell is half the parent's height so two rows fill the grid, e.g. a 400 px tall grid
		// gives 200 px cells; recycled cells have their existing params updated in place.
		if(layoutParams == null){
			convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parent.getHeight()/2));
		}else{
			layoutParams.height = parent.getHeight()/2;
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		String emName=elist.get(position).getEmName();
		// Names are stored wrapped in brackets, e.g. "[smile]" is shown as "smile"; a null name is
		// passed on unchanged.
		if(emName!=null){
		emName=emName.replace("]","");
		emName=emName.replace("[","");
		}
		viewTag.mName.setText(emName);

		if("-1000".equals(bean.getEmPkgId()) || "-999".equals(bean.getEmPkgId())){//表情包-1000为预设表情
			Glide.with(parent.getContext().getApplicationContext()).asBitmap().load(elist.get(position).getEmThn()).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
					.dontAnimate().into(viewTag.mIcon);
		}else{
			// A non-null local URI means this thumbnail was already downloaded; otherwise the
			// remote thumbnail is shown now and a download is requested so later binds find the
			// local file.
			if(utils.getEmThnUri(bean.getEmPkgId(),elist.get(position).getEmId())!=null) {
				Glide.with(parent.getContext().getApplicationContext()).asBitmap().load(utils.getEmThnUri(bean.getEmPkgId(),elist.get(position).getEmId())).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
						.dontAnimate().into(viewTag.mIcon);}
			else {
				Glide.with(parent.getContext().getApplicationContext()).asBitmap().load(elist.get(position).getEmThn()).diskCacheStrategy(DiskCacheStrategy.RESOURCE)
						.dontAnimate().into(viewTag.mIcon);
				empresenter.downloadPic(bean.getEmPkgThn(),"1",bean.getEmPkgId(),elist.get(position).getEmId());
			}
		}
		viewTag.mIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(listner!=null) {
					// The brackets removed for display are put back so the listener receives the
					// name in its stored form.
					String emojiName = "[" + elist.get(position).getEmName() + "]";
					String emojiParentId = bean.getEmPkgId();
					String emojiId = elist.get(position).getEmId();
					if (emojiParentId.equals(EmViewLayout.SHOWTYPE_COLEMOJI)) {//如果是收藏的表情
						emojiParentId = elist.get(position).getEmPkgId();//获取这个收藏表情的真实父ID
					}
					// Cells without an emoji id report nothing.
					if (emojiId != null) {
						listner.ItemClick(emojiName, emojiParentId, emojiId);
					}
				}
			}
		});
		viewTag.mIcon.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(listner!=null){
					final Emoji emojiBean = elist.get(position);
					// Only collection entries with an id can be removed, and removal waits until
					// the listener calls success; refresh then lets the owner rebuild the grid
					// without that emoji.
					if(emojiBean.getEmId() != null && bean.getEmPkgId().equals(EmViewLayout.SHOWTYPE_COLEMOJI)) {//如果是收藏的表情
						listner.longClick(new EmotionAdapter.longClick(){
							@Override
							public void success() {//移除该收藏的表情
								utils.removeColEmjoi(emojiBean);
								callback.refresh();

							}
						});
					}
				}
				// Returning true consumes the long press, so the click listener does not also
				// fire.
				return true;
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
