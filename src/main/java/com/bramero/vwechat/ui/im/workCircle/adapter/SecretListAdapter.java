/*
 * Binds a list of WeixinInfo members to rows that show a name and a head image for
 * SecretMemberListActivity. Tapping a row's avatar calls the activity's onMemberClick with that
 * row's current position.
 */
package com.bramero.vwechat.ui.im.workCircle.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.ui.im.workCircle.activity.SecretMemberListActivity;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;

import java.util.ArrayList;
import java.util.List;

public class SecretListAdapter extends BaseAdapter{
	private final LayoutInflater	inflater;
	/**
	 * Replaced in the constructor by the caller's own list. Changes the caller makes to that list
	 * appear after the adapter is notified.
	 */
	private	 List					items								= new ArrayList();
	private final SecretMemberListActivity activity;

	public SecretListAdapter(List	listData, SecretMemberListActivity	context) {
		inflater = LayoutInflater.from(context);
		this.items = listData;
		this.activity = context;
	}

	@Override
	public int	getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long	getItemId(int position) {
		return	position;
	}

	@Override
	public View	getView(final int position, View	convertView, ViewGroup	parent) {
		final ViewHolder holder;
		if(	convertView ==	null)	{
			convertView =	inflater.inflate(R.layout.item_list_work_secret,	null);
			holder	= new ViewHolder();
			holder.avatar =	(ImageView)	convertView.findViewById(R.id.iv_head);
			holder.name =	(TextView)	convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
			// The listener is attached only once, when the view is inflated. It reads
			// holder.position at click time, so a recycled view reports the row it currently
			// shows.
			holder.avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					activity.onMemberClick(holder.position);
				}
			});
		}	else	{
			holder	= (ViewHolder) convertView.getTag();
		}
		// Must be refreshed on every bind, including reuse, or clicks on a recycled avatar would
		// report the row it showed before.
		holder.position = position;

		// Every item must be a WeixinInfo, or this cast throws.
		WeixinInfo weixinInfo=(WeixinInfo) items.get(position);

		holder.name.setText(weixinInfo.getMemberName());

		// A default head is built from the phone number and name first, then HeadIconLoader is
		// asked to load the avatar into the same view.
		DefaultHeadUtil.getInstance().showHeadWithName(weixinInfo.getTelNum(),weixinInfo.getMemberName(),holder.avatar);
		HeadIconLoader.getInstance().loadHead(weixinInfo.getAvatar(),holder.avatar);

		return	convertView;
	}

	public static	class ViewHolder	{
		ImageView avatar ;
		TextView	name;
		int position;
	}

}
