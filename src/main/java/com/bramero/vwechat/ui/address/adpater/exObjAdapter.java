/*
 * Shows each group's label as an expandable header and its members below it, with name and number
 * on two lines. Every count, item and id is read from the list given at construction, so changes
 * to that list show after the list view redraws.
 */
package com.bramero.vwechat.ui.address.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bramero.vwechat.ui.address.model.Menber;
import com.bramero.vwechat.ui.address.model.dataobj;

import java.util.List;

/**
 * The legacy enterprise directory: one group per department name, its members (name and number)
 * as children.
 */
public class exObjAdapter extends BaseExpandableListAdapter {
	private final LayoutInflater inflater;
	/**
	 * The group list is kept as given, not copied; getChildrenCount and getChild both index into
	 * the same group's members.
	 */
	private final List<dataobj> groups;

	public exObjAdapter(Context context, List<dataobj> groups) {
		this.inflater = LayoutInflater.from(context);
		this.groups = groups;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getMenberCount();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getMenberobj(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id comes from the member itself rather than its position. Because hasStableIds is
		// false, the list view does not rely on it to keep rows across data changes.
		return groups.get(groupPosition).getMenberobj(childPosition).getId();
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The platform layouts supply text1 for a group, and text1 and text2 for a child, as
			// set below.
			convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(groups.get(groupPosition).getContext());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		Menber menber = groups.get(groupPosition).getMenberobj(childPosition);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(menber.getMenberName());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(menber.getTelNum());
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// All children accept clicks, so a child click listener on the list receives every member
		// row.
		return true;
	}
}
