/*
 * Lets the user write a reply to a task passed in as the serialized "TaskInfo" extra, and submits
 * it. The submit control checks for non-blank text, shows a loading dialog and runs ReplyTask.
 * ReplyTask posts the member id, task id and text under request code "1506". A "0000" response
 * code sets RESULT_OK and closes the screen, and the server's description is shown as a toast in
 * both the success and failure cases.
 */
package com.bramero.vwechat.ui.im.work;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.model.TaskInfo;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.URLConnect;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 回复页
 */
public class TaskReplyActivity extends BaseActivity implements View.OnClickListener {
	private EditText contentEdit;
	private TaskInfo taskInfo;
	private ACache cache;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_reply);

		initData();
		initListeners();
	}

	private void submitReply() {
		// Whitespace-only text is rejected by the trimmed check, but the text actually sent is the
		// untrimmed original.
		if (contentEdit.getText().toString().trim().length() == 0) {
			Toast.makeText(this, "回复内容不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		showLoadingDialog();
		new ReplyTask().execute();
	}

	private void initData() {
		cache = ACache.get(this);
		contentEdit = (EditText) findViewById(R.id.task_reply_content_et);
		taskInfo = (TaskInfo) getIntent().getSerializableExtra("TaskInfo");
	}

	private void initListeners() {
		// Per onClick, ll_deletes submits the reply and btn_edit closes the screen without
		// sending.
		findViewById(R.id.ll_deletes).setOnClickListener(this);
		findViewById(R.id.btn_edit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_edit:
			finish();
			break;
		case R.id.ll_deletes:
			submitReply();
			break;
		default:
			break;
		}
	}

	class ReplyTask extends AsyncTask<Void, Integer, String> {

		@Override
		protected String doInBackground(Void... params) {
			URLConnect.getUrl(getApplicationContext());
			Map<Object, Object> map = new HashMap<>();
			map.put("fromUserId", LoginUtil.getMemberID());
			map.put("sendTaskId", taskInfo.getId());
			// The reply text is read when the request is built, not when the button was tapped.
			map.put("content", contentEdit.getText().toString());
			String result = HttpUtil.getInstance().requestNormal(map, "1506");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissLoadingDialog();

			// The dialog is always dismissed first; if detect returns false for this activity, the
			// result is ignored.
			if (!detect(TaskReplyActivity.this)) {
				return;
			}
			// A null result gets a generic error toast, and the literal "offline" is handled
			// before any JSON parsing.
			if (result == null) {
				Toast.makeText(TaskReplyActivity.this, "服务器响应异常", Toast.LENGTH_SHORT).show();
				return;
			} else if (result.equals("offline")) {
				showOffLineTis(TaskReplyActivity.this);
				return;
			}
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(result);
				// Only "0000" counts as success; if the JSON cannot be parsed, only a stack trace
				// is printed and no toast appears.
				if (jsonObject.getString("response_code").equals("0000")) {
					Intent data = new Intent();
					setResult(RESULT_OK, data);
					finish();
				}
				Toast.makeText(TaskReplyActivity.this,
						jsonObject.getString("response_desc"),
						Toast.LENGTH_LONG).show();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
