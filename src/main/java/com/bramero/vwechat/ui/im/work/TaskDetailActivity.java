/*
 * Shows a task received as the serializable extra "TaskInfo": its title, creation time, receivers
 * and content. The "flag" extra controls the reply-check link, and 0 hides it. Tapping the link
 * opens ReplySituationActivity with the same TaskInfo. onResume and onPause store "true" and
 * "false" under "start" in ACache, tracking whether this screen is in the foreground.
 */
package com.bramero.vwechat.ui.im.work;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.im.model.TaskInfo;

public class TaskDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private TaskInfo mTaskInfo;
	/**
	 * The default of 1 is overwritten in onCreate by the extra, which falls back to 0, so a
	 * missing flag hides the link.
	 */
	private int mFlag = 1;
	ACache mCache;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCache = ACache.get(this);
		setContentView(R.layout.activity_task_detail);
		// initView dereferences mTaskInfo, so the extra must be present.
		mTaskInfo = (TaskInfo) getIntent().getSerializableExtra("TaskInfo");
		mFlag = getIntent().getIntExtra("flag", 0);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.task_detail_name)).setText(mTaskInfo
				.getTitle());
		((TextView) findViewById(R.id.task_detail_time)).setText(mTaskInfo
				.getCreateTime1());
		((TextView) findViewById(R.id.task_detail_recivers)).setText(mTaskInfo
				.getUserGroup());
		((TextView) findViewById(R.id.task_detail_content)).setText(mTaskInfo
				.getContent());
		findViewById(R.id.check_reply_tv).setOnClickListener(this);
		if (mFlag == 0) {
			findViewById(R.id.check_reply_tv).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// The target class is set per clicked view; only check_reply_tv registers this listener.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.check_reply_tv:
			intent.setClass(this, ReplySituationActivity.class);
			intent.putExtra("TaskInfo", mTaskInfo);
			break;
		default:
		}
		startActivity(intent);
	}
	@Override
	protected void onPause() {
		System.out.println("123456-t");
		// Cleared while paused and set again in onResume.
		mCache.put("start", "false");
		super.onPause();
	}

	@Override
	protected void onResume() {
		System.out.println("123456--t1");
		mCache.put("start", "true");
		super.onResume();
	}
	
}
