package com.bramero.vwechat.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The rows of a pick-one dialog (the task types of NewCreateTaskActivity): one name a row.
 */
public class RemindSelectAdapter extends ArrayAdapter<String> {

	public RemindSelectAdapter(Context context, List<String> names) {
		super(context, android.R.layout.simple_list_item_1, names);
	}
}
