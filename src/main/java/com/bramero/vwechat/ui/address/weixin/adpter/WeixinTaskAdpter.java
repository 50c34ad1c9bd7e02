/*
 * Displays a read-only list of WeixinInfo items as group rows (type 0) or person rows, sharing one
 * inflated layout with a ViewHolder and toggling which half is visible. Group rows append the
 * item's own personNum when present, and person rows show name, phone number and a default head
 * that a non-empty avatar URL overrides.
 */
package com.bramero.vwechat.ui.address.weixin.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.weixin.model.WeixinInfo;
import com.bramero.vwechat.view.DefaultHeadUtil;
import com.bramero.vwechat.view.HeadIconLoader;
import com.rennodor.utils.StringUtils;

import java.util.List;

public class WeixinTaskAdpter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Held by reference with no setter; any change to the data must happen in the caller's list
	 * before notifying the adapter.
	 */
	private List items;

	public WeixinTaskAdpter(List items, Context context) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	/**
	 * The same item is looked up from the list again for each field set below.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.weixin_address_list_item,
					null);
			holder = new ViewHolder();
			holder.groupLayout = (LinearLayout) convertView
					.findViewById(R.id.linear_group);
			holder.personLayout = (LinearLayout) convertView
					.findViewById(R.id.linear_person);
			holder.groupNameView = (TextView) convertView
					.findViewById(R.id.group_name);
			holder.groupImageView = (ImageView) convertView
					.findViewById(R.id.group_image);
			holder.personalImageView = (ImageView) convertView
					.findViewById(R.id.personal_image);
			holder.personalNameView = (TextView) convertView
					.findViewById(R.id.personal_name);
			holder.personalNumberView = (TextView) convertView
					.findViewById(R.id.personal_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (((WeixinInfo) items.get(position)).getType() == 0) {
			holder.groupLayout.setVisibility(View.VISIBLE);
			holder.personLayout.setVisibility(View.GONE);
			String personNum = ((WeixinInfo) items.get(position)).getPersonNum();
			// An empty personNum leaves just the name; "Sales" with "12" becomes "Sales(12人)".
			if(StringUtils.isEmpty(personNum)){
				holder.groupNameView.setText(((WeixinInfo) items.get(position)).getMemberName());
			} else {
				holder.groupNameView.setText(((WeixinInfo) items.get(position)).getMemberName()+"("+personNum+"人)");
			}
			
		} else {
			holder.groupLayout.setVisibility(View.GONE);
			holder.personLayout.setVisibility(View.VISIBLE);
			// Unlike the main address adapter, the phone number is shown with no permission check.
			holder.personalNameView
					.setText(((WeixinInfo) items.get(position)).getMemberName());
			holder.personalNumberView
					.setText(((WeixinInfo) items.get(position)).getTelNum());
			WeixinInfo info = (WeixinInfo) items.get(position);
			
			// The default head is drawn first, so it stays whenever the avatar URL is empty.
			DefaultHeadUtil.getInstance().showHeadWithName(info.getTelNum(), info.getMemberName(), holder.personalImageView);
			if (StringUtils.isNotEmpty(info.getAvatar())) {
				HeadIconLoader.getInstance().displayImage(info.getAvatar(), holder.personalImageView);
			}
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class ViewHolder {
		LinearLayout groupLayout;
		LinearLayout personLayout;
		TextView groupNameView;
		ImageView groupImageView;
		ImageView personalImageView;
		TextView personalNameView;
		TextView personalNumberView;
	}
}
