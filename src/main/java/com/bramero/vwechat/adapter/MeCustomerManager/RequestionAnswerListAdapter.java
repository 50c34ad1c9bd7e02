/*
 * Adapts a list of RequestionAnswerInfo items to rows showing each item's content and reply
 * content. getView inflates requestion_answer_item only when no recycled view is given, keeping
 * the two TextViews in a ViewHolder tag, then binds the trimmed text. setItems replaces the list
 * without notifying observers.
 */
package com.bramero.vwechat.adapter.MeCustomerManager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.entity.RequestionAnswerInfo;

import java.util.ArrayList;

public class RequestionAnswerListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private ArrayList items;
	/**
	 * Holds only the item bound by the most recent getView call.
	 */
	private RequestionAnswerInfo currentInfo;

	public RequestionAnswerListAdapter(Context context, ArrayList items) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		currentInfo = (RequestionAnswerInfo) items.get(index);
		View view;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			view = inflater.inflate(R.layout.requestion_answer_item, null);
			holder.requestionView = (TextView) view
					.findViewById(R.id.requestionTextView);
			holder.answerView = (TextView) view
					.findViewById(R.id.answerTextView);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			view = convertView;
		}
		// A null item leaves the holder's strings unchanged, so the row repeats whatever text this
		// recycled view last showed.
		if (currentInfo != null) {
			holder.requestionText = currentInfo.getContent();
			holder.answerText = currentInfo.getReply_Content();
		}
		// Null or empty values become an empty string, and other values are trimmed, so "  yes "
		// shows as "yes".
		if (holder.requestionText != null && !"".equals(holder.requestionText)) {
			holder.requestionView.setText(holder.requestionText.trim());
		} else {
			holder.requestionView.setText("");
		}
		if (holder.answerText != null && !"".equals(holder.answerText)) {
			holder.answerView.setText(holder.answerText.trim());
		} else {
			holder.answerView.setText("");
		}
		return view;
	}

	/**
	 * Caches the row's two TextViews and the strings last bound to them; it is kept as the view's
	 * tag.
	 */
	public final class ViewHolder {
		public TextView requestionView;
		public TextView answerView;
		public String requestionText;
		public String answerText;
	}
}
