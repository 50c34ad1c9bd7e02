/*
 * Shows sent tasks in rows built from send_task_item, each with a title, creation time and
 * receiver list. A holder is created once per inflated row and stored as its tag, but its three
 * text views are looked up again on every call before binding. Only one leading comma is stripped
 * from the receiver list.
 */
package com.bramero.vwechat.ui.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.im.model.TaskInfo;
import com.rennodor.utils.StringUtils;

import java.util.ArrayList;

public class SendTaskAdapter extends BaseAdapter {

	private ArrayList<TaskInfo> tasks;
	private Context context;

	public SendTaskAdapter(Context context, ArrayList<TaskInfo> tasks) {
		this.context = context;
		this.tasks = tasks;
	}

	@Override
	public int getCount() {
		
		return tasks.size();
	}

	@Override
	public Object getItem(int position) {
		
		// Returns the TaskInfo itself; a position outside the list throws
		// IndexOutOfBoundsException.
		return tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.send_task_item, null);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.send_task_title);
		viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.send_task_time);
		viewHolder.receiverTextView = (TextView) convertView.findViewById(R.id.send_task_reciver);

		viewHolder.titleTextView.setText(tasks.get(position).getTitle());
		viewHolder.timeTextView.setText(tasks.get(position).getCreateTime1());
		String reciver = tasks.get(position).getUsernameGroup();
		
		// Strips one leading comma only: ",a,b" becomes "a,b", while ",,a" becomes ",a".
		if (StringUtils.isNotEmpty(reciver) && reciver.startsWith(",")) {
			reciver = reciver.substring(1);
		}
		viewHolder.receiverTextView.setText(reciver);
		
		
		return convertView;
	}

	public class ViewHolder {
		public TextView titleTextView;
		public TextView receiverTextView;
		public TextView timeTextView;
	}

}
