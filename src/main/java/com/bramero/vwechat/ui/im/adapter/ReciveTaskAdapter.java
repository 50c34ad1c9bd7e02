/*
 * Shows received tasks in rows built from recive_task_item, each with a title, sender, creation
 * time and a read status taken from the task's status code. On every getView call a new holder is
 * built and all child views are looked up again, so a reused row is rebound from scratch. The mode
 * given at construction only decides whether long titles are shortened.
 */
package com.bramero.vwechat.ui.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.im.model.TaskInfo;

import java.util.ArrayList;

public class ReciveTaskAdapter extends BaseAdapter {

	private ArrayList<TaskInfo> tasks;
	private Context context;
	private int mode = 0;

	public ReciveTaskAdapter(Context context,ArrayList<TaskInfo> tasks,int mode) {
		this.context = context;
		this.tasks = tasks;
		this.mode = mode;
	}

	@Override
	public int getCount() {
		
		return tasks.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the boxed position, not the TaskInfo at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
	
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.recive_task_item, null);
		}
		viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.task_title);
		viewHolder.statusImageView = (ImageView) convertView.findViewById(R.id.read_or_not_iv);
		viewHolder.statusTextView = (TextView) convertView.findViewById(R.id.read_or_not_tv);
		viewHolder.senderTextView = (TextView) convertView.findViewById(R.id.send_person_tv);
		viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.send_task_time);

		convertView.setTag(viewHolder);
		// With mode below 500, a title longer than 16 characters keeps its first 14 plus "...".
		// For example, a 20-character title shows as 17 characters, while a title of 16 or fewer
		// is shown whole.
		String title = (mode < 500 && tasks.get(position).getTitle().toString().length() > 16)?tasks.get(position).getTitle().toString().substring(0, 14)+"...":tasks.get(position).getTitle().toString();
		viewHolder.titleTextView.setText(title);
		viewHolder.senderTextView.setText(tasks.get(position).getFromUsername());
		viewHolder.timeTextView.setText(tasks.get(position).getCreateTime1());
		
		// Status "0" shows unread and "1" shows read; any other value, including null, shows
		// completed with the read icon.
		if ("0".equals(tasks.get(position).getStatus())) {
			viewHolder.statusTextView.setText("未读");
			viewHolder.statusImageView.setImageResource(R.drawable.not_read_img);
		} else if("1".equals(tasks.get(position).getStatus())){
			viewHolder.statusTextView.setText("已读");
			viewHolder.statusImageView.setImageResource(R.drawable.have_read_img);
		}else {
			viewHolder.statusTextView.setText("已完成");
			viewHolder.statusImageView.setImageResource(R.drawable.have_read_img);
		}
		return convertView;
	}

	public class ViewHolder {
		public TextView titleTextView;
		public TextView senderTextView;
		public TextView timeTextView;
		public ImageView statusImageView;
		public TextView statusTextView;
	}

}
