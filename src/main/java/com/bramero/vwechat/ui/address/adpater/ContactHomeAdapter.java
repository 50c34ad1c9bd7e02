/*
 * Shows the contact list through list, which starts out as the same list object as allContactList.
 * The filter always searches allContactList and sets list to its matches. Letter headers and the
 * side bar both come from getAlpha applied to each contact's sort key. The side bar's positions
 * are taken once, from the list given to setAlpha, so they point into that list and not into
 * filtered results.
 */
package com.bramero.vwechat.ui.address.adpater;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.model.ContactBean;
import com.bramero.vwechat.ui.address.PrivateDetailActivity;
import com.bramero.vwechat.ui.demoaddress.QuickAlphabeticBar;
import com.bramero.vwechat.view.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The phone-contact list: a letter header over the first contact of each letter, the letter index
 * on the side, a filter over number, name and pinyin, and a tap opens the contact's detail.
 */
public class ContactHomeAdapter extends BaseAdapter implements Filterable {
	private final Activity activity;
	private final LayoutInflater inflater;
	/**
	 * The rows now shown: either the full list or the last filter result.
	 */
	private List<ContactBean> list;
	/**
	 * The list that the filter always searches, so that a narrower query can still find contacts
	 * dropped by an earlier one.
	 */
	private List<ContactBean> allContactList;

	public ContactHomeAdapter(Context context, Activity activity, List<ContactBean> list, QuickAlphabeticBar alpha) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);
		this.allContactList = list;
		this.list = list;
		setAlpha(list, alpha);
	}

	/** Hands the bar the first position of each letter in list. */
	public void setAlpha(List<ContactBean> list, QuickAlphabeticBar alpha) {
		HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
		for (int i = 0; i < list.size(); i++) {
			String letter = getAlpha(list.get(i).getSortKey());
			// Only the first position of each letter is kept. For sort keys "an", "bo" and "bai"
			// the bar gets A→0 and B→1.
			if (!alphaIndexer.containsKey(letter)) {
				alphaIndexer.put(letter, i);
			}
		}
		alpha.setAlphaIndexer(alphaIndexer);
	}

	/**
	 * Replaces both lists but does not call notifyDataSetChanged or rebuild the side bar's letter
	 * positions.
	 */
	public void setAllContactList(List<ContactBean> list) {
		this.allContactList = list;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycles a row view when one is given, so every field below is set again, including the
		// header visibility and the click listener.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contact_home_list_item, parent, false);
		}
		final ContactBean cb = list.get(position);
		((TextView) convertView.findViewById(R.id.name)).setText(cb.getDisplayName());
		((TextView) convertView.findViewById(R.id.number)).setText(cb.getPhoneNum());
		ImageView image = (ImageView) convertView.findViewById(R.id.image_view);
		// With no contact photo (null or 0), a default picture is built from the phone number.
		// Otherwise the photo is loaded from the contact's photo directory.
		if (cb.getPhotoId() == null || cb.getPhotoId() == 0) {
			Util.SetDefaultPic(activity, cb.getPhoneNum(), image);
		} else {
			Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cb.getContactId());
			image.setImageURI(Uri.withAppendedPath(uri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY));
		}
		String letter = getAlpha(cb.getSortKey());
		TextView alphaView = (TextView) convertView.findViewById(R.id.alpha);
		// A header is shown only where the letter changes. For the sort keys above, rows 0 and 1
		// show A and B, and row 2 shows none.
		if (position == 0 || !letter.equals(getAlpha(list.get(position - 1).getSortKey()))) {
			alphaView.setVisibility(View.VISIBLE);
			alphaView.setText(letter);
		} else {
			alphaView.setVisibility(View.GONE);
		}
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, PrivateDetailActivity.class);
				// Uses the contact of this position, captured for this row, so a recycled view
				// opens the right contact.
				intent.putExtra("contactBean", cb);
				activity.startActivity(intent);
			}
		});
		return convertView;
	}

	/** The upper-cased first letter of the sort key, "#" when it is not a Latin letter. */
	private String getAlpha(String sortKey) {
		if (sortKey == null || sortKey.trim().length() == 0) {
			return "#";
		}
		char c = sortKey.trim().charAt(0);
		// Only ASCII letters get their own header. For example "张" and "1a" both fall under "#".
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') ? String.valueOf(c).toUpperCase() : "#";
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				String query = constraint.toString();
				List<ContactBean> matches = new ArrayList<ContactBean>();
				for (ContactBean cb : allContactList) {
					// Plain contains, so the match is case-sensitive, and an empty query matches
					// every contact.
					if (cb.getPhoneNum().contains(query) || cb.getDisplayName().contains(query)
							|| cb.getPinyin().contains(query) || cb.getLetterPinyin().contains(query)) {
						matches.add(cb);
					}
				}
				FilterResults results = new FilterResults();
				results.values = matches;
				results.count = matches.size();
				return results;
			}

			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Runs on the UI thread and only swaps list. The side bar keeps the positions of
				// the full list.
				list = (List<ContactBean>) results.values;
				notifyDataSetChanged();
			}
		};
	}
}
