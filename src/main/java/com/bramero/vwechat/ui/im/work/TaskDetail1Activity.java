/*
 * Shows one task received through the "TaskInfo" intent extra, offers actions on it through a
 * bottom popup, and fetches its attachment. onCreate reads taskInfo and then calls three methods
 * in order: initData fills the type names and resolves the local attachment path, refreshView
 * fills the fields, and initPopupWindow builds a popup whose rows depend on the task's listType,
 * subject and status. Popup choices either start HandleTask, which sends command 1504 or 1505
 * depending on pendingAction, or open other activities whose results come back through
 * onActivityResult. LoadAttachTask streams the attachment to a temporary name in the attachment
 * folder and reports its progress into attachmentView.
 */
package com.bramero.vwechat.ui.im.work;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.ui.im.model.TaskInfo;
import com.bramero.vwechat.util.HttpUtil;
import com.bramero.vwechat.util.URLConnect;
import com.rennodor.utils.FileUtils;
import com.rennodor.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskDetail1Activity extends BaseActivity implements View.OnClickListener {

	private TaskInfo taskInfo;
	/* 任务类型名称，按类型值减一取用 */
	List<String> typeNames = new ArrayList<String>();

	/* 1：处理任务 2：撤销任务 */
	private String pendingAction = "";

	private LayoutInflater inflater;
	private View popupView;
	private PopupWindow popupWindow;
	/* 任务中附件的本地路径 */
	private File attachmentDir, attachmentFile = null;
	/* 下载附件的任务 */
	private LoadAttachTask loadAttachTask;
	TextView attachmentView;
	ACache cache;

	/**
	 * Adds four entries to typeNames, so type values 1 to 4 map to indexes 0 to 3.
	 */
	private void initData() {
		typeNames.add(getResources().getString(R.string.task_checking_in));
		typeNames.add(getResources().getString(R.string.task_week_newspaper));
		typeNames.add(getResources().getString(R.string.task_common));
		typeNames.add(getResources().getString(R.string.task_emergency_notice));

		// mkdir creates only the last path level, so the directory from Constant.filePath() must
		// already exist for this to succeed.
		attachmentDir = new File(Constant.filePath() + "TaskAttachment/");
		if (!attachmentDir.exists())
			attachmentDir.mkdir();
		// attachmentFile stays null when there is no attachment name or when the resolved path
		// lies outside the folder. refreshView and openAttachment both treat null as "no
		// attachment".
		if (taskInfo.getAttachmentName() != null
				&& !"".equals(taskInfo.getAttachmentName())) {
			File file = new File(attachmentDir.getAbsoluteFile()
					+ File.separator + taskInfo.getAttachmentName());
			if (isInsideAttachmentDir(file))
				attachmentFile = file;
		}
	}

	/**
	 * Compares canonical paths, which resolve ".." segments and symbolic links, so a name such as
	 * "../x" resolves outside the folder and fails the prefix test. The trailing separator keeps a
	 * sibling folder such as "TaskAttachmentX" from matching. Any IOException counts as outside.
	 */
	private boolean isInsideAttachmentDir(File file) {
		try {
			String base = attachmentDir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Also called after HandleTask succeeds and after a reply returns. Each call inflates a new
	 * view and replaces popupWindow, so the rows reflect the updated subject or status.
	 */
	private void initPopupWindow() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupView = inflater.inflate(R.layout.post_photo_popuwindow_layout,
				null);
		popupView.findViewById(R.id.cancle_ll).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
		((TextView) popupView.findViewById(R.id.pop_second_tv)).setText("\u67e5\u770b\u56de\u6267");
		// Cases: listType "0" with subject "0" shows the edit and cancel rows and relabels the
		// first row. listType "0" with any other subject, listType "1" with status "2", and any
		// other listType all hide take_photo_ll. Otherwise listType "1" relabels the first row.
		if (taskInfo.getListType().equals("0")) {
			if (taskInfo.getSubject().equals("0") ) {
				((TextView) popupView.findViewById(R.id.pop_first_tv))
						.setText("\u5f52\u6863\u4efb\u52a1");
				popupView.findViewById(R.id.edit_task_ll).setVisibility(
						View.VISIBLE);
				popupView.findViewById(R.id.cancle_task_ll).setVisibility(
						View.VISIBLE);
				
				
			} else {
				popupView.findViewById(R.id.take_photo_ll).setVisibility(
						View.GONE);
			}

		} else if (taskInfo.getListType().equals("1")) {
			if(!StringUtils.isEmpty(taskInfo.getStatus()) && taskInfo.getStatus().equals("2")){
				popupView.findViewById(R.id.take_photo_ll).setVisibility(
						View.GONE);
			}else {
				((TextView) popupView.findViewById(R.id.pop_first_tv))
				.setText("\u56de\u590d");
			}
		} else {
			popupView.findViewById(R.id.take_photo_ll).setVisibility(View.GONE);
		}

		// Listeners are attached to all four rows whatever their visibility; a hidden row just
		// cannot be tapped.
		popupView.findViewById(R.id.edit_task_ll).setOnClickListener(this);
		popupView.findViewById(R.id.cancle_task_ll).setOnClickListener(this);
		popupView.findViewById(R.id.photo_album_ll).setOnClickListener(this);
		popupView.findViewById(R.id.take_photo_ll).setOnClickListener(this);

		popupWindow = new PopupWindow(popupView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

	}

	private void refreshView() {

		((TextView) findViewById(R.id.task_detail_name)).setText(taskInfo
				.getTitle());
		((TextView) findViewById(R.id.task_detail_time)).setText(taskInfo
				.getCreateTime1());
		((TextView) findViewById(R.id.task_detail_send)).setText(taskInfo
				.getFromUsername());
		// A type of 0 falls back to the first name. Otherwise type n shows typeNames index n - 1;
		// for example, type 3 shows index 2.
		if (Integer.valueOf(taskInfo.getType()) != null
				&& Integer.valueOf(taskInfo.getType()) != 0)
			((TextView) findViewById(R.id.task_detail_type))
					.setText(typeNames.get(Integer.valueOf(taskInfo.getType()) - 1));
		else
			((TextView) findViewById(R.id.task_detail_type))
					.setText(typeNames.get(0));
		String recivers = taskInfo.getUsernameGroup();
		if (recivers == null) {
			recivers = "";
		}
		// Only one leading comma is removed: for example, ",a,b" becomes "a,b", and commas
		// elsewhere stay.
		int g = recivers.indexOf(",");
		if (g == 0) {
			recivers = recivers.substring(1);
		}
		((TextView) findViewById(R.id.task_detail_recivers)).setText(recivers);
		((TextView) findViewById(R.id.task_detail_content)).setText(taskInfo
				.getContent());
		attachmentView = (TextView) findViewById(R.id.task_detail_attacted);
		attachmentView.setOnClickListener(this);
		// The label reflects three states: no attachment, already downloaded, or still to be
		// downloaded.
		if (attachmentFile == null)
			attachmentView.setText("\u65e0");
		else if (attachmentFile.exists())
			attachmentView.setText(taskInfo.getAttachmentName() + "(\u70b9\u51fb\u67e5\u770b)");
		else
			attachmentView.setText(taskInfo.getAttachmentName() + "(\u70b9\u51fb\u4e0b\u8f7d)");
		findViewById(R.id.task_handle).setOnClickListener(this);
		findViewById(R.id.a_topbar_left_btn).setOnClickListener(this);
	}

	private void showPopupWindow() {
		popupWindow.showAtLocation((View) findViewById(R.id.more), Gravity.BOTTOM
				| Gravity.FILL_HORIZONTAL, 0, 0);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(false);
	}

	/**
	 * listType "0" sends the action straight to the server. Any other listType opens
	 * TaskReplyActivity with request code 1, and an OK result from it marks the status "2" in
	 * onActivityResult.
	 */
	public void onHandleTask() {
		popupWindow.dismiss();
		if(taskInfo.getListType().equals("0")){
			showLoadingDialog();
			new HandleTask().execute();
		}else {
			Intent intent = new Intent(TaskDetail1Activity.this,
					TaskReplyActivity.class);
			intent.putExtra("TaskInfo", taskInfo);
			startActivityForResult(intent, 1);
		}
		
	}

	public void openAttachment() {
		if (attachmentFile == null) {
			Toast.makeText(this, "\u6682\u65e0\u9644\u4ef6", Toast.LENGTH_LONG).show();
		} else if (attachmentFile.exists()) {
			FileUtils.openFile(TaskDetail1Activity.this, attachmentFile);
		} else {
			// Downloads into the same folder under a name with an underscore prefix.
			// LoadAttachTask renames the file to attachmentFile only when the transfer succeeds,
			// so a failed download does not take the final name.
			loadAttachTask = new LoadAttachTask(attachmentDir.getAbsoluteFile()
					+ File.separator + "_" + taskInfo.getAttachmentName(),
					URLConnect.createNewFileUrl(taskInfo.getAttachementUrl()));
			loadAttachTask.execute();
		}
	}

	public void onDownloadComplete() {
		attachmentView.setEnabled(true);
		attachmentView.setText(taskInfo.getAttachmentName() + "(\u70b9\u51fb\u67e5\u770b)");
		attachmentView.setTextColor(getResources().getColor(R.color.black));

	}

	/**
	 * Disables the label during the download so taps are ignored. Completion and failure both
	 * enable it again.
	 */
	public void onDownloadProgress(int progress) {
		attachmentView.setEnabled(false);
		attachmentView.setText(taskInfo.getAttachmentName() + "(\u6b63\u5728\u4e0b\u8f7d..."
				+ progress + "%)");
		attachmentView.setTextColor(getResources().getColor(R.color.gray));
	}

	class HandleTask extends AsyncTask<Void, Integer, String> {

		@Override
		protected String doInBackground(Void... params) {
			URLConnect.getUrl(getApplicationContext());
			// Command 1504 is the default; a pendingAction of "2" switches it to 1505.
			String cmdType="1504";
			if("2".equals(pendingAction))
				cmdType="1505";
			
			Map<String, String> paraMap = new HashMap<String, String>();
			paraMap.put("fromUserId", LoginUtil.getMemberID());
			paraMap.put("id", taskInfo.getId());
			return HttpUtil.getInstance().requestNormal(paraMap, cmdType);
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			if (!detect(TaskDetail1Activity.this)) {
				return;
			}
			// An empty result and a null result are both reported as a server error.
			if (result == null || result.equals("")) {
				Toast.makeText(TaskDetail1Activity.this, "\u670d\u52a1\u5668\u54cd\u5e94\u5f02\u5e38",
						Toast.LENGTH_SHORT).show();
			} else if (result.equals("offline")) {
				showOffLineTis(TaskDetail1Activity.this);

			} else {
				try {
					JSONObject obj;
					obj = new JSONObject(result);
					// Only code "0000" changes state. For action 2 it broadcasts "new_task_action"
					// and closes the screen. Otherwise it sets subject to "1", broadcasts
					// "end_task_action" and rebuilds the popup, which now takes the non-zero
					// subject branch.
					if (obj.getString("response_code").equals("0000")) {
						if("2".equals(pendingAction)){
							Intent intent = new Intent();
							intent.setAction("new_task_action");
							sendBroadcast(intent);
							finish();
						}else {
							taskInfo.setSubject("1");
							Intent intent = new Intent();
							intent.setAction("end_task_action");
							sendBroadcast(intent);
							initPopupWindow();
						}
						
					}
					// The server's response_desc is shown whatever the response code is.
					Toast.makeText(TaskDetail1Activity.this,
							obj.getString("response_desc"), Toast.LENGTH_LONG)
							.show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1, the reply screen, returning OK sets status "2" and rebuilds the popup.
		// Request 101, the edit screen, closes this screen only when it returns result code 101.
		if ((requestCode == 1) && (resultCode == RESULT_OK)) {
			taskInfo.setStatus("2");
			initPopupWindow();
		}
		if ((requestCode == 101) && (resultCode == 101)) {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.a_topbar_left_btn:
			// The OK result is set before finish so that the caller receives it.
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.edit_task_ll:
			intent.setClass(this, NewCreateTaskActivity.class);
			intent.putExtra("TaskInfo", taskInfo);
			startActivityForResult(intent, 101);
			break;
		case R.id.take_photo_ll:
			pendingAction="1";
			onHandleTask();
			break;
		case R.id.cancle_task_ll:
			// Cancel bypasses onHandleTask, so the request is sent whatever the listType, and the
			// popup is not dismissed here.
			pendingAction="2";
			showLoadingDialog();
			new HandleTask().execute();
			break;
		case R.id.photo_album_ll:
			intent.setClass(this, ReplySituationActivity.class);
			intent.putExtra("TaskInfo", taskInfo);
			startActivity(intent);
			popupWindow.dismiss();
			break;

		case R.id.task_handle:
			showPopupWindow();
			break;

		case R.id.task_detail_attacted:
			openAttachment();
			break;

		default:
			break;
		}
	}

	/**
	 * The copy loop does not set success itself. onProgressUpdate sets succeeded to true when it
	 * receives 100, and the loop stops writing once it sees that flag.
	 */
	class LoadAttachTask extends AsyncTask<Void, Integer, Boolean> {
		private int progress = 0;
		private boolean succeeded = false;
		private String url, filePath;
		private File tempFile;

		public LoadAttachTask(String filePath, String url) {
			this.filePath = filePath;
			this.url = url;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpGet request = new HttpGet(url);
				HttpResponse response = httpClient.execute(request);
				HttpEntity entity = response.getEntity();
				long length = entity.getContentLength();
				InputStream is = entity.getContent();
				if (is != null) {
					tempFile = new File(filePath);
					BufferedInputStream bis = new BufferedInputStream(is);
					FileOutputStream fos = new FileOutputStream(tempFile);
					BufferedOutputStream bos = new BufferedOutputStream(fos);
					byte[] buf = new byte[1024];
					long total = 0;
					int ch = -1;
					while ((ch = bis.read(buf)) != -1) {
						if (succeeded) {
							break;
						}
						bos.write(buf, 0, ch);
						total += ch;
						// For example, 51200 of 204800 bytes gives 0.25 * 100 = 25. The cast
						// truncates, so 100 is reached only when total equals length.
						int now = (int) ((total / (double) length) * 100);
						// Checked after each write, so a cancelled task leaves the bytes written
						// so far in the temporary file.
						if (isCancelled()) {
							break;
						}
						publishProgress(now);// 通知更新数据
						if (now - progress >= 5) {
							progress = now;
						}
					}
					bos.flush();
					bos.close();
					fos.flush();
					fos.close();
					is.close();
					bis.close();
				}
			} catch (Exception e) {
				// Any exception, such as a failed request or write, reports failure.
				succeeded = false;
			}
			return succeeded;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The temporary file is renamed to the final attachment path only on success; on
			// failure the label goes back to its download state and a toast is shown.
			if (succeeded) {
				onDownloadComplete();
				tempFile.renameTo(attachmentFile);
			} else {
				attachmentView.setEnabled(true);
				attachmentView.setText(taskInfo.getAttachmentName() + "(\u70b9\u51fb\u4e0b\u8f7d)");
				attachmentView.setTextColor(getResources().getColor(R.color.black));
				Toast.makeText(TaskDetail1Activity.this, "\u6587\u4ef6\u4e0b\u8f7d\u5931\u8d25",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// A value of 100 is taken as completion and not shown; any other value updates the
			// label through onDownloadProgress.
			if (values[0] == 100) {
				succeeded = true;
			} else {
				onDownloadProgress(values[0]);
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			// Called directly from onDestroy. cancel(true) also asks for the background thread to
			// be interrupted, and the copy loop notices the cancellation through isCancelled.
			cancel(true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// taskInfo must be read before initData, refreshView and initPopupWindow, which all
		// dereference it. initData must precede refreshView, which reads typeNames and
		// attachmentFile.
		cache = ACache.get(this);
		setContentView(R.layout.activity_task_detail1);
		taskInfo = (TaskInfo) getIntent().getSerializableExtra("TaskInfo");
		initData();
		refreshView();
		initPopupWindow();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadAttachTask != null)
			loadAttachTask.onCancelled();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the popup if it is showing; otherwise it finishes with RESULT_OK,
			// like the top-bar back button.
			if (popupWindow.isShowing())
				popupWindow.dismiss();
			else {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		}
		// Returns false for every key, including back after it has been handled here.
		return false;
	}

	@Override
	protected void onPause() { 
		// The "start" cache entry is "true" while this screen is in the foreground and "false"
		// once it pauses.
		cache.put("start", "false");
		super.onPause();
	}

	@Override
	protected void onResume() {
		cache.put("start", "true");
		super.onResume();
	}
}
