/*
 * Feeds a drawer menu from a string array. Position 1 is inflated from mail_drawer_item_2 as a
 * header row, and every other position from mail_drawer_item with an icon chosen by position.
 * getView reuses holders through each row's tag and keeps the current one in headerHolder or
 * itemHolder before filling it.
 */
package com.bramero.vwechat.mail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bramero.vwechat.R;

public class MailDrawerListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Starts empty so getCount returns 0 until items are supplied.
	 */
	private String[] items = {};

	public MailDrawerListAdapter(Context context) {
		this.context = context;
	}

	public void setItems(String[] items) {
		// Replaces the array reference and refreshes; a null array would fail in getCount.
		this.items = items;
		notifyDataSetChanged();
	}

	public MailDrawerListAdapter(Context context, String[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {

		return items[position];
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * Shared across calls; each getView overwrites one of these with the holder of the row it is
	 * building.
	 */
	private ViewHolder headerHolder;
	private ViewHolder itemHolder;

	@Override
	public int getViewTypeCount() {
		// Declares room for three view types, while getItemViewType returns only 0 for position 1
		// and 1 for all others.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 1) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		int itemType = getItemViewType(position);
		// A null convertView means a fresh inflate and a new holder stored as the tag; otherwise
		// the tag's holder is reused, relying on the list passing back only views of the same
		// type.
		if (view == null) {
			switch (itemType) {
			case 0:
				headerHolder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(
						R.layout.mail_drawer_item_2, parent, false);
				headerHolder.titleView = (TextView) view
						.findViewById(R.id.tv_drawer_item2);
				headerHolder.layout = (LinearLayout) view
						.findViewById(R.id.ll_listitem2);
				view.setTag(headerHolder);
				break;
			case 1:
				itemHolder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(
						R.layout.mail_drawer_item, parent, false);
				itemHolder.iconView = (ImageView) view
						.findViewById(R.id.iv_drawer_item);
				itemHolder.titleView = (TextView) view
						.findViewById(R.id.tv_drawer_item);
				itemHolder.checkView = view
						.findViewById(R.id.iv_comm);
				view.setTag(itemHolder);
				break;
			default:
				break;
			}
		} else {
			switch (itemType) {
			case 0:
				headerHolder = (ViewHolder) view.getTag();
				break;
			case 1:
				itemHolder = (ViewHolder) view.getTag();
				break;
			default:
				break;
			}
		}
		if (itemType == 1) {
			itemHolder.titleView.setText(getItem(position).toString());
			// Positions 2 to 6 get fixed icons, and positions 5 and 6 also make checkView visible;
			// position 0 and positions past 6 get only their title here.
			switch (position) {
			case 2:// 收件箱
				itemHolder.iconView.setImageResource(R.drawable.mail_inbox);
				break;
			case 3:// 发件箱
				itemHolder.iconView.setImageResource(R.drawable.mail_outbox);
				break;
			case 4:// 草稿箱
				itemHolder.iconView.setImageResource(R.drawable.mail_draftbox);
				break;
			case 5:// 设置
				itemHolder.iconView.setImageResource(R.drawable.mail_setting);
				itemHolder.checkView.setVisibility(View.VISIBLE);
				break;
			case 6:// 退出
				itemHolder.iconView.setImageResource(R.drawable.mail_exit);
				itemHolder.checkView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
		return view;
	}

	public final class ViewHolder {
		TextView titleView;
		ImageView iconView;
		LinearLayout layout;
		View checkView;
	}
}
