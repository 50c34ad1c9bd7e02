/*
 * Adapts a list of groups, each holding members, into an expandable list whose child rows show a
 * member's name and phone with a checkbox. Selection state lives in the public map under the key
 * name#phone#id#0, with "1" for checked and "0" for unchecked. Each toggle, from a row tap or a
 * checkbox tap, updates that map and broadcasts an intent naming the member and whether it was
 * added or removed. On every child bind, the checkbox is restored from the map and then set again
 * from the hosting activity's sendNames list, which also rewrites the map entry.
 */
package com.bramero.vwechat.ui.address.selector.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.address.model.dataobj;
import com.bramero.vwechat.ui.address.selector.EnterpriseSelectorActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnterpriseSelectorAdapter extends BaseExpandableListAdapter {
	private List<dataobj> groupObjs = null;
	/**
	 * Keys join member name, phone, id and a trailing 0 with '#'. Values are the strings "1" or
	 * "0". It is public, so code outside the adapter can read the selection.
	 */
	public Map<String, Object> map = new HashMap<String, Object>();
	/**
	 * Used to inflate rows and send broadcasts. getChildView also casts it to
	 * EnterpriseSelectorActivity, so any other context type fails there with a ClassCastException.
	 */
	private Context mContext = null;

	public EnterpriseSelectorAdapter(Context context, List<dataobj> datas) {
		this.groupObjs = datas;
		this.mContext = context;
	}

	public List<dataobj> getGroupObjs() {
		return groupObjs;
	}

	/**
	 * Only swaps the reference; the list view shows the new groups after notifyDataSetChanged is
	 * called.
	 */
	public void setGroupObjs(List<dataobj> groupObjs) {
		this.groupObjs = groupObjs;
	}

	public Object getChild(int groupPosition, int childPosition) {
		return groupObjs.get(groupPosition).getMenberobj(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain child positions, so the same id repeats in every group; hasStableIds
		// reports false to match.
		return childPosition;
	}

	public View getChildView(final int groupPosition, final int childPosition,
			final boolean isLastChild, View convertView, final ViewGroup parent) {
		ViewHolder vh;
		// A new row caches its views in a ViewHolder stored as the row's tag. Recycled rows reuse
		// that holder instead of calling findViewById again.
		if (convertView == null) {
			vh = new ViewHolder();
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.address_enterprise_personal_selector_item, null);
			vh.personName = (TextView) convertView
					.findViewById(R.id.personal_name);
			vh.personNumber = (TextView) convertView
					.findViewById(R.id.personal_number);
			vh.checkBox1 = (CheckBox) convertView
					.findViewById(R.id.checkBox1);

			convertView.setTag(vh);
		} else
			vh = (ViewHolder) convertView.getTag();
		// These three values are read once per bind for the sendNames check at the end. The click
		// listeners rebuild the key from groupObjs when the click happens instead.
		final int id = groupObjs.get(groupPosition).getMenberobj(childPosition)
				.getId();
		final String phone = groupObjs.get(groupPosition)
				.getMenberobj(childPosition).getTelNum();
		final String name = groupObjs.get(groupPosition)
				.getMenberobj(childPosition).getMenberName();
		vh.personNumber.setText(phone);
		vh.personName.setText(name);
		// Set again on every bind because the listener captures this bind's positions; a recycled
		// row would otherwise act on the member it showed before. It reads the holder from the
		// row's tag and flips the checkbox by hand.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewHolder vhs = (ViewHolder) v.getTag();
				boolean c = vhs.checkBox1.isChecked();
				// The state read here is the state before the tap. For example, a member named A
				// with phone 555 and id 7, currently unchecked, becomes checked and is stored as
				// "A#555#7#0" -> "1".
				if (!c) {
					vhs.checkBox1.setChecked(true);
					vhs.checkBox1.setButtonDrawable(R.drawable.check_remember);
					map.put(groupObjs.get(groupPosition)
							.getMenberobj(childPosition).getMenberName()
							+ "#"
							+ groupObjs.get(groupPosition)
									.getMenberobj(childPosition).getTelNum()
							+ "#"
							+ groupObjs.get(groupPosition)
									.getMenberobj(childPosition).getId()
							+ "#" + 0, "1");
					Intent intent = new Intent("com.bramero.voipapp10");
					intent.putExtra("type", 2);
					intent.putExtra("event", 1);
					intent.putExtra("todo", 0);
					intent.putExtra("name", groupObjs.get(groupPosition)
							.getMenberobj(childPosition).getMenberName()
							+ "#"
							+ groupObjs.get(groupPosition)
									.getMenberobj(childPosition).getTelNum()
							+ "#"
							+ groupObjs.get(groupPosition)
									.getMenberobj(childPosition).getId()
							+ "#" + 0);
					mContext.sendBroadcast(intent);
				} else {
					vhs.checkBox1.setChecked(false);
					vhs.checkBox1
							.setButtonDrawable(R.drawable.check_unremember);
					map.put(groupObjs.get(groupPosition)
							.getMenberobj(childPosition).getMenberName()
							+ "#"
							+ groupObjs.get(groupPosition)
									.getMenberobj(childPosition).getTelNum()
							+ "#"
							+ groupObjs.get(groupPosition)
									.getMenberobj(childPosition).getId()
							+ "#" + 0, "0");
					Intent intent = new Intent("com.bramero.voipapp10");
					intent.putExtra("type", 2);
					intent.putExtra("event", 1);
					intent.putExtra("todo", 1);
					intent.putExtra("name", groupObjs.get(groupPosition)
							.getMenberobj(childPosition).getMenberName()
							+ "#"
							+ groupObjs.get(groupPosition)
									.getMenberobj(childPosition).getTelNum()
							+ "#"
							+ groupObjs.get(groupPosition)
									.getMenberobj(childPosition).getId()
							+ "#" + 0);
					mContext.sendBroadcast(intent);
				}
			}
		});
		// A CheckBox toggles itself before its click listener runs, so isChecked here already
		// gives the new state. The row listener above instead reads the old state and sets the new
		// one itself.
		vh.checkBox1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				if (cb.isChecked()) {
					cb.setButtonDrawable(R.drawable.check_remember);
					map.put(groupObjs.get(groupPosition)
							.getMenberobj(childPosition).getMenberName()
							+ "#"
							+ groupObjs.get(groupPosition)
									.getMenberobj(childPosition).getTelNum()
							+ "#"
							+ groupObjs.get(groupPosition)
									.getMenberobj(childPosition).getId()
							+ "#" + 0, "1");
					Intent intent = new Intent("com.bramero.voipapp10");
					intent.putExtra("type", 2);
					intent.putExtra("event", 1);
					intent.putExtra("todo", 0);
					intent.putExtra("name", groupObjs.get(groupPosition)
							.getMenberobj(childPosition).getMenberName()
							+ "#"
							+ groupObjs.get(groupPosition)
									.getMenberobj(childPosition).getTelNum()
							+ "#"
							+ groupObjs.get(groupPosition)
									.getMenberobj(childPosition).getId()
							+ "#" + 0);
					mContext.sendBroadcast(intent);
				} else {
					cb.setButtonDrawable(R.drawable.check_unremember);
					map.put(groupObjs.get(groupPosition)
							.getMenberobj(childPosition).getMenberName()
							+ "#"
							+ groupObjs.get(groupPosition)
									.getMenberobj(childPosition).getTelNum()
							+ "#"
							+ groupObjs.get(groupPosition)
									.getMenberobj(childPosition).getId()
							+ "#" + 0, "0");
					Intent intent = new Intent("com.bramero.voipapp10");
					intent.putExtra("type", 2);
					intent.putExtra("event", 1);
					intent.putExtra("todo", 1);
					intent.putExtra("name", groupObjs.get(groupPosition)
							.getMenberobj(childPosition).getMenberName()
							+ "#"
							+ groupObjs.get(groupPosition)
									.getMenberobj(childPosition).getTelNum()
							+ "#"
							+ groupObjs.get(groupPosition)
									.getMenberobj(childPosition).getId()
							+ "#" + 0);
					mContext.sendBroadcast(intent);
				}

			}
		});
		// A missing key or the value "0" leaves the box unchecked with the unremember drawable.
		// Any other stored value checks it.
		if (map.get(groupObjs.get(groupPosition).getMenberobj(childPosition)
				.getMenberName()
				+ "#"
				+ groupObjs.get(groupPosition).getMenberobj(childPosition)
						.getTelNum()
				+ "#"
				+ groupObjs.get(groupPosition).getMenberobj(childPosition)
						.getId() + "#" + 0) != null)
			if (map.get(groupObjs.get(groupPosition).getMenberobj(childPosition)
					.getMenberName()
					+ "#"
					+ groupObjs.get(groupPosition)
							.getMenberobj(childPosition).getTelNum()
					+ "#"
					+ groupObjs.get(groupPosition).getMenberobj(childPosition)
							.getId() + "#" + 0).equals("0")) {
				vh.checkBox1.setChecked(false);
				vh.checkBox1.setButtonDrawable(R.drawable.check_unremember);
			} else {
				vh.checkBox1.setChecked(true);
				vh.checkBox1.setButtonDrawable(R.drawable.check_remember);
			}
		else {
			vh.checkBox1.setChecked(false);
			vh.checkBox1.setButtonDrawable(R.drawable.check_unremember);
		}
		// Membership in the activity's sendNames list decides the final checked state and
		// overwrites the map entry. After each bind, the map therefore agrees with sendNames for
		// this member. The checked branch keeps whatever drawable the map step above chose.
		List<String> sendNames = ((EnterpriseSelectorActivity) mContext).sendNames;
		boolean b = sendNames.contains(name + "#" + phone + "#" + id + "#" + 0);
		if (b) {
			map.put(name + "#" + phone + "#" + id + "#" + 0, "1");
			vh.checkBox1.setChecked(true);
		} else {
			map.put(name + "#" + phone + "#" + id + "#" + 0, "0");
			vh.checkBox1.setChecked(false);
			vh.checkBox1.setButtonDrawable(R.drawable.check_unremember);
		}
		convertView.setTag(vh);
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		// The child count comes from the group object itself, so it must agree with the indexes
		// that getMenberobj accepts.
		return groupObjs.get(groupPosition).getMenberCount();
	}

	public Object getGroup(int groupPosition) {
		return groupObjs.get(groupPosition);
	}

	public int getGroupCount() {
		return groupObjs.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Group rows use no holder: the title and icon views are looked up on every bind. The title
	 * text comes from the group's getContext().
	 */
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = inflater.inflate(R.layout.address_enterprise_group_item, null);
		}
		TextView title = (TextView) v.findViewById(R.id.group_name);
		title.setText(groupObjs.get(groupPosition).getContext());
		ImageView iv = (ImageView) v.findViewById(R.id.group_image);
		// 根据isExpanded来判断 组视图是否伸展开，对伸展前和伸展后分别处理，显示不同图标
		if (isExpanded) {
			iv.setImageResource(R.drawable.expandedicon);
		} else {
			iv.setImageResource(R.drawable.collageicon);
		}
		return v;
	}

	public boolean hasStableIds() {
		// Returns false because the group and child ids are positions, not identities of the
		// items.
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child reports selectable, whatever the member's state.
		return true;
	}

	/**
	 * Holds the three child-row views. Besides caching, it is how the row click listener reaches
	 * the checkbox through the row's tag.
	 */
	private static class ViewHolder {
		TextView personName;
		TextView personNumber;
		CheckBox checkBox1;
	}

}
