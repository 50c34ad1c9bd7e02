/*
 * Lists the attachments and minutes of one meeting, downloads or deletes local copies of them, and
 * lets the meeting's creator upload or remove attachments on the server. onCreate reads the
 * meeting id and creator id from the Intent and starts GetMeetingInfoTask, which parses the server
 * reply into attachList and installs MyAttachAdapter. Row buttons start LoadAttachTask downloads
 * into the MeetingAttach directory. The creator's top-bar button opens a picker dialog:
 * FileSelectActivity returns a path through onActivityResult, and AddAttachTask then zips and
 * uploads it. attachList, attachCount, upFilePath and the dialog's TextView are shared state that
 * these callbacks read and write in that order.
 */
package com.bramero.vwechat.ui.meeting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.R;
import com.bramero.vwechat.netty.util.URLClientUtil;
import com.bramero.vwechat.service.UpdateService;
import com.bramero.vwechat.ui.BaseActivity;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.dialog.MyAlertDialog;
import com.bramero.vwechat.ui.im.file.FileSelectActivity;
import com.bramero.vwechat.ui.im.util.FileUtil;
import com.bramero.vwechat.ui.im.util.ZipUtils;
import com.bramero.vwechat.ui.im.work.LoadingDialog;
import com.bramero.vwechat.ui.meeting.util.MeetingAttachInfo;
import com.bramero.vwechat.util.UIHelper;
import com.bramero.vwechat.util.URLConnect;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the item click, item long-click and top-bar click listeners itself, but registers the
 * long-click and top-bar ones only for the meeting's creator (see initEvent).
 */
public class ShowAttachActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		View.OnClickListener {
	LinearLayout left_btn;
	Button right_btn;
	TextView title;
	LinearLayout attach_none_layout;
	LoadingDialog dlg;
	ListView attach_list;
	LayoutInflater layoutInflater;
	/**
	 * Local folder that holds downloaded attachments; every file path built here is checked with
	 * isInAttachDirectory before it is read, written or deleted.
	 */
	private File MeetingAttachDirectory;
	private String meetingId;
	private String userAccount;
	private String createrId;
	private String upFilePath;
	/**
	 * Cache that supplies the logged-in account under the key "userName", compared with the
	 * creator id and sent as userId on upload.
	 */
	private ACache mCache;
	TextView delBtn;
	/**
	 * Counts only the uploaded attachments, not the minutes entry; onClick blocks new uploads once
	 * it reaches 5.
	 */
	private int attachCount = 0;
	private MyAttachAdapter mAdapter;
	/**
	 * 任务列表
	 */
	private ArrayList<LoadAttachTask> mLoadAttachTaskList = new ArrayList<ShowAttachActivity.LoadAttachTask>();

	/**
	 * Shared between the upload dialog and onActivityResult: it shows the placeholder "    选择文件"
	 * until a file is picked, and the upload button compares its text with that placeholder to
	 * tell whether a file was chosen.
	 */
	private TextView text;

	private ProgressBar progressBar;

	private TextView progressTextView;

	/**
	 * Builds one row per attachList entry; it reads the outer attachList directly, so callers
	 * change that list and then call notifyDataSetChanged.
	 */
	class MyAttachAdapter extends BaseAdapter {
		TextView title = null;
		TextView delBtn = null;

		public MyAttachAdapter() {
		}

		@Override
		public int getCount() {
			return attachList.size();
		}

		@Override
		public Object getItem(int position) {
			return attachList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Standard view-holder reuse: a new row is inflated only when the ListView has no
			// recycled view to hand over.
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(
						R.layout.meeting_attach_item, null);
				viewHolder.attachLayout = (LinearLayout) convertView
						.findViewById(R.id.attach_layout);
				viewHolder.attachFlag = (TextView) convertView
						.findViewById(R.id.attach_flag);
				viewHolder.titleTv = (TextView) convertView
						.findViewById(R.id.attach_title);
				viewHolder.actionTv = (TextView) convertView
						.findViewById(R.id.attach_del_btn);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Only the first attachment carries the "会议附件" heading and the minutes carry "会议纪要";
			// later attachments are marked "不需要标题" and show no label.
			if ("不需要标题".equals(attachList.get(position).getMeetingFlag())) {
				viewHolder.attachFlag.setVisibility(View.GONE);
			} else {
				viewHolder.attachFlag.setText(attachList.get(position)
						.getMeetingFlag() + ":");
			}
			viewHolder.titleTv.setText(attachList.get(position)
					.getMeetingAttachName());
			// The button reads "下载" (download) when no local copy is known and "删除" (delete) when
			// one is.
			if (!attachList.get(position).isExist()) {
				viewHolder.actionTv.setText("下载");
			} else {
				viewHolder.actionTv.setText("删除");
			}
			// The row position is stored on the button so the click handler and LoadAttachTask can
			// look up the current entry from the view itself.
			viewHolder.actionTv.setTag(position);
			final MeetingAttachInfo info = attachList.get(position);
			final ViewHolder rowHolder = viewHolder;
			viewHolder.actionTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					// Downloads are written to a temporary name with a "%_%" prefix, e.g.
					// MeetingAttach/%_%report.pdf, and only renamed to MeetingAttach/report.pdf
					// after a finished download; removing every "%_%" from the path gives the
					// final name.
					File attachFile = new File(MeetingAttachDirectory
							.getAbsolutePath()
							+ File.separator
							+ "%_%"
							+ attachList.get(pos).getMeetingAttachName());
					// Both the temporary and the final path must resolve inside
					// MeetingAttachDirectory; a name such as "../x" fails the check and nothing is
					// written or deleted.
					if (!isInAttachDirectory(attachFile)
							|| !isInAttachDirectory(new File(attachFile
									.getAbsolutePath().replaceAll("%_%", "")))) {
						UIHelper.ToastMessage(ShowAttachActivity.this, "文件下载失败");
						return;
					}
					// Delete mode removes both the temporary and the final file, so a partly
					// downloaded copy is cleared as well, then flips the row back to download
					// mode.
					if (attachList.get(pos).isExist()) {
						if (attachFile.exists()) {
							attachFile.delete();
						}
						File doneFile = new File(attachFile.getAbsolutePath()
								.replaceAll("%_%", ""));
						if (doneFile.exists()) {
							doneFile.delete();
						}
						attachList.get(pos).setExist(false);
						rowHolder.actionTv.setText("下载");
					} else {
						Intent in = new Intent(ShowAttachActivity.this,
								UpdateService.class);
						in.putExtra("path", attachFile.getAbsolutePath());
						in.putExtra("position", pos);
						String attachUrl = attachList.get(pos)
								.getMeetingAttachUrl();
						// 获取附件的文件名
						String fileName = null;
						try {
							fileName = URLEncoder.encode(attachList.get(pos)
									.getMeetingAttachName(), "utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// The download URL is the file server base from URLConnect.getFileUrl
						// followed by the server-relative path taken from the meeting detail.
						String url = URLConnect
								.getFileUrl(getApplicationContext())
								+ attachUrl;
						// Each task is kept in mLoadAttachTaskList so onDestroy can cancel it; the
						// row's holder is passed in so progress and the result update this row's
						// button.
						LoadAttachTask loadAttachTask = new LoadAttachTask(
								attachFile.getAbsolutePath(), url);
						mLoadAttachTaskList.add(loadAttachTask);
						loadAttachTask.execute(rowHolder);
					}
				}
			});

			return convertView;
		}

	}

	/**
	 * Caches the four child views of a meeting_attach_item row so getView can skip repeated
	 * findViewById calls.
	 */
	class ViewHolder {
		public LinearLayout attachLayout;
		public TextView attachFlag;
		public TextView titleTv;
		public TextView actionTv;
	}

	/**
	 * Backing list for the adapter: attachments first, in server order, then at most one minutes
	 * entry; positions in it are the ListView positions.
	 */
	ArrayList<MeetingAttachInfo> attachList = new ArrayList<MeetingAttachInfo>();

	/**
	 * Both paths are made canonical, resolving ".." and symbolic links, before the prefix test;
	 * the trailing separator stops a sibling such as MeetingAttachOld from matching. Any
	 * IOException counts as outside.
	 */
	private boolean isInAttachDirectory(File file) {
		try {
			String base = MeetingAttachDirectory.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meeting_attach);
		layoutInflater = LayoutInflater.from(this);
		// The directory must exist before GetMeetingInfoTask checks for local copies or a download
		// opens its output stream; mkdir creates only the last level, so Constant.filePath() must
		// already exist.
		MeetingAttachDirectory = new File(Constant.filePath() + "MeetingAttach/");
		if (!MeetingAttachDirectory.exists()) {
			MeetingAttachDirectory.mkdir();
		}
		text = new TextView(this);
		initView();
		// initView must run first because initDate and initEvent use right_btn and attach_list,
		// and initDate must run before initEvent because it sets userAccount and createrId.
		initDate();
		initEvent();
	}

	private void initView() {
		meetingId = getIntent().getStringExtra("meetId");
		attach_list = (ListView) findViewById(R.id.attach_list);
		left_btn = (LinearLayout) findViewById(R.id.a_topbar_left_btn);
		right_btn = (Button) findViewById(R.id.a_topbar_right_btn);
		attach_none_layout = (LinearLayout) findViewById(R.id.attach_none_layout);
	}

	private void initDate() {
		mCache = ACache.get(this);
		userAccount = mCache.getAsString("userName");
		createrId = getIntent().getStringExtra("meetingCreaterId");
		// Only the meeting's creator sees the upload button; everyone else can only view and
		// download.
		if (createrId.equals(userAccount)) {
			right_btn.setVisibility(View.VISIBLE);
		}
		showLoadingDialog();
		new GetMeetingInfoTask().execute();
	}

	private void initEvent() {
		attach_list.setOnItemClickListener(this);
		// The long-click delete and the upload button are wired only for the creator, matching the
		// button visibility set in initDate.
		if (userAccount.equals(createrId)) {
			right_btn.setOnClickListener(this);
			attach_list.setOnItemLongClickListener(this);
		}
		left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowAttachActivity.this.finish();
			}
		});
	}

	/**
	 * Asks the server to remove one attachment, identified by its server path, and on success
	 * removes the same entry from the local list; pos must still point at that entry when the
	 * reply arrives.
	 */
	private void myInitData(final String attachPath, final int pos) {
		dlg = new LoadingDialog(this, R.style.dialogNeed, "请稍候...");
		dlg.show();
		new AsyncTask<Void, Integer, String>() {
			@Override
			protected String doInBackground(Void... params) {
				HashMap<String, String> param = new HashMap<String, String>();
				param.put("meetingId", meetingId);
				param.put("attachPath", attachPath);
				String sendType = "";
				// Runs on the background thread; an empty or null reply is treated as a connection
				// failure in onPostExecute.
				sendType = URLClientUtil.AccessWeb(param, URLConnect
						.getFileUrl(getApplicationContext())
						+ "meeting.do?act=removeAttach");
				return sendType;
			}

			@Override
			protected void onPostExecute(String result) {
				dlg.dismiss();
				try {
					if (detect(ShowAttachActivity.this)) {
						if (!"".equals(result) && result != null) {
							JSONObject jsonObject = new JSONObject(result);
							// A "result" of "200" means the server removed it; any other code
							// shows the server's "resultMsg" text.
							if (jsonObject.getString("result").equals("200")) {
								UIHelper.ToastMessage(ShowAttachActivity.this,
										"已删除");
								// Removing by position shifts later entries up, so the adapter is
								// notified right away and the empty-state layout is swapped in
								// when the last entry goes.
								attachList.remove(pos);
								attachCount--;
								mAdapter.notifyDataSetChanged();
								if (attachList.size() == 0) {
									attach_list.setVisibility(View.GONE);
									attach_none_layout
											.setVisibility(View.VISIBLE);
								} else {
									attach_list.setVisibility(View.VISIBLE);
									attach_none_layout.setVisibility(View.GONE);
								}
							} else {
								UIHelper.ToastMessage(ShowAttachActivity.this,
										jsonObject.getString("resultMsg"));
							}
						} else {
							String sendType = "连接异常，请检查网络！";
							UIHelper.ToastMessage(ShowAttachActivity.this,
									sendType);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only entries already marked as downloaded are opened; the file is looked up under its
		// final name, without the "%_%" prefix.
		if (attachList.get(position).isExist()) {
			File mAttachmentFile = new File(
					MeetingAttachDirectory.getAbsoluteFile()
							+ File.separator
							+ attachList.get(position).getMeetingAttachName());
			if (isInAttachDirectory(mAttachmentFile)) {
				FileUtil.openFile(this, mAttachmentFile);
			} else {
				UIHelper.ToastMessage(this, "请下载该附件");
			}
		} else {
			UIHelper.ToastMessage(this, "请下载该附件");
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// Uploaded attachments ("会议附件" or "不需要标题") can be deleted from the server after
		// confirmation; the minutes entry cannot, and a long press on it tries to open the local
		// copy instead.
		if (attachList.get(position).getMeetingFlag().equals("会议附件")
				|| attachList.get(position).getMeetingFlag().equals("不需要标题")) {
			AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
			builder.setTitle("温馨提示");
			TextView text = new TextView(this);
			text.setText("   确定要删除已上传的附件吗");
			text.setTextColor(Color.BLACK);
			text.setTextSize(18f);
			builder.setView(text);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// The attachment's server path is what removeAttach expects as attachPath,
						// and the position lets the success handler drop the row.
						myInitData(attachList.get(position)
								.getMeetingAttachUrl(), position);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).setNegativeButton("取消", null);
			builder.show();
		} else {
			File mAttachmentFile = new File(
					MeetingAttachDirectory.getAbsoluteFile()
							+ File.separator
							+ attachList.get(position).getMeetingAttachName());
			if (isInAttachDirectory(mAttachmentFile)) {
				FileUtil.openFile(this, mAttachmentFile);
			}
		}
		return false;
	}

	/**
	 * Compares the given string with the names of the uploaded attachments, skipping the minutes
	 * entry; returns true on the first match and false for an empty list.
	 */
	private Boolean CompareFilename(String filename) {
		Boolean b = false;
		for (int i = 0; i < attachList.size(); i++) {
			if (!attachList.get(i).getMeetingFlag().equals("会议纪要")) {
				if (attachList.get(i).getMeetingAttachName().equals(filename)) {
					b = true;
					break;
				}
			}
		}
		return b;
	}

	/** 点击事件处理 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.a_topbar_right_btn:
			// The limit counts only server attachments loaded or uploaded in this screen; e.g.
			// with 5 attachments only the toast appears.
			if (5 > attachCount) {
				AlertDialog.Builder builder = new MyAlertDialog.Builder(this);
				builder.setTitle("选择附件");
				// A fresh TextView is made for each dialog, so a file picked in an earlier dialog
				// is not shown again and the upload button sees the placeholder.
				text = null;
				text = new TextView(this);
				text.setText("    选择文件");
				text.setTextColor(Color.RED);
				text.setTextSize(22f);
				builder.setView(text);
				builder.setPositiveButton("选择附件",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(
										ShowAttachActivity.this,
										FileSelectActivity.class);
								// Asks the picker for a single file and for result code 1002,
								// which onActivityResult checks for both the request and the
								// result.
								intent.putExtra("MAX_COUNT", 1);
								intent.putExtra("RESULT_CODE", 1002);
								intent.putExtra("BUTTON_STR", "确定");
								startActivityForResult(intent, 1002);
								try {
									// The private mShowing flag is two classes above the dialog's
									// runtime class; setting it false makes the framework treat
									// the dialog as already closed, so the automatic dismiss after
									// this button leaves it on screen for the upload step.
									Field field = dialog.getClass()
											.getSuperclass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									// 将mShowing变量设为false，表示对话框已关闭
									field.set(dialog, false);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						})
						.setNeutralButton("上传附件",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										String file = text.getText()
												.toString();
										// If the text still equals the placeholder, no file has
										// been picked, so the dialog is kept open in the same way
										// and a prompt is shown.
										if ("    选择文件".equals(file)) {
											UIHelper.ToastMessage(
													ShowAttachActivity.this,
													"请选择需要上传的文件");
											try {
												Field field = dialog.getClass().getSuperclass().getSuperclass().getDeclaredField("mShowing");
												field.setAccessible(true);
												// 将mShowing变量设为false，表示对话框已关闭
												field.set(dialog, false);
											} catch (Exception e) {
												e.printStackTrace();
											}
										} else {
											// Upload starts in the background, and mShowing is set
											// back to true so the automatic dismiss after this
											// button closes the dialog.
											showLoadingDialog();
											new AddAttachTask().execute();
											try {
												Field field = dialog.getClass().getSuperclass().getSuperclass().getDeclaredField("mShowing");
												field.setAccessible(true);
												field.set(dialog, true);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}

									}
								})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								// Restores mShowing to true so Cancel actually closes a dialog
								// that an earlier button kept open.
								try {
									Field field = dialog.getClass().getSuperclass().getSuperclass().getDeclaredField("mShowing");
									field.setAccessible(true);
									field.set(dialog, true);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
				builder.show();

			} else {
				Toast.makeText(ShowAttachActivity.this, "最多只能上传5个附件", 100)
						.show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Boolean b = false;
		switch (requestCode) {
		case 1002:
			switch (resultCode) {
			case 1002:
				ArrayList<String> choice = new ArrayList<String>();
				// Each entry of CHOICE_LIST is a path, optionally followed by '#' and more data;
				// only the part before the first '#' is used.
				ArrayList<String> choiceFile = data.getStringArrayListExtra("CHOICE_LIST");
				for (int i = 0; i < choiceFile.size(); i++) {
					// A name matching an uploaded attachment is rejected with a toast and leaves
					// upFilePath unchanged.
					b = CompareFilename(choiceFile.get(i).split("#")[0]);
					if (b) {
						Toast.makeText(this, "文件已存在", 200).show();
					} else {
						String file = "";
						// The full path goes to upFilePath for AddAttachTask and only the last
						// segment is shown, e.g. "/sdcard/doc/a.pdf#1" stores "/sdcard/doc/a.pdf"
						// and shows "a.pdf"; if several files come back, the last accepted one
						// wins.
						file = upFilePath = choiceFile.get(i).split("#")[0];
						text.setText(file.subSequence(file.lastIndexOf("/") + 1,
								file.length()));
					}
				}
				break;
			}
			break;
		}
	}

	/**
	 * Loads the meeting detail and rebuilds attachList from it; it clears the list and the count
	 * first so repeated runs do not duplicate rows.
	 */
	class GetMeetingInfoTask extends AsyncTask<Void, Integer, String> {
		@Override
		protected String doInBackground(Void... params) {
			HashMap<String, String> param = new HashMap<String, String>();
			String valueString = "";
			param.put("meetingId", meetingId);
			valueString = URLClientUtil.AccessWeb(param,
					URLConnect.getUrl(getApplicationContext())
							+ "meeting.do?act=getMeetingDetail");
			return valueString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (detect(ShowAttachActivity.this)) {
				if (result != null && !"".equals(result)) {
					try {
						// 清空采取
						attachList.clear();
						attachCount=0;
						JSONObject jsonObject = new JSONObject(result);
						JSONObject resultData = jsonObject
								.getJSONObject("resultData");
						// "attach" holds entries separated by ';', each "serverPath,name", e.g.
						// "a/1.doc,1.doc;a/2.pdf,2.pdf" gives two rows with URLs a/1.doc and
						// a/2.pdf; an empty string or the text "null" means none.
						String attach = resultData.getString("attach");
						if (!"".equals(attach) && !"null".equals(attach)) {
							for (int i = 0; i < attach.split(";").length; i++) {
								MeetingAttachInfo info = new MeetingAttachInfo();
								String name = attach.split(";")[i].split(",")[1];
								String attachUrl = attach.split(";")[i]
										.split(",")[0];
								// Only index 0 gets the "会议附件" heading; all later entries share
								// that heading and are flagged to show no label.
								if (i != 0) {
									info.setMeetingFlag("不需要标题");
								} else {
									info.setMeetingFlag("会议附件");
								}
								info.setMeetingAttachName(name);
								info.setMeetingAttachUrl(attachUrl);
								File file = new File(
										MeetingAttachDirectory.getAbsolutePath()
												+ File.separator + name);
								// A row counts as downloaded only if the final, unprefixed file
								// already exists locally; a leftover "%_%" temporary file does not
								// count.
								if (file.exists()) {
									info.setExist(true);
								} else {
									info.setExist(false);
								}
								attachList.add(info);
								attachCount++;
							}
						}
						// "summary" uses the same "serverPath,name" form for the meeting minutes;
						// it is appended last and not counted in attachCount, so it neither blocks
						// uploads nor can be long-press deleted.
						String summary = resultData.getString("summary");
						if (!"".equals(summary) && !"null".equals(summary)) {
							MeetingAttachInfo info = new MeetingAttachInfo();
							String name = summary.split(",")[1];
							String attachUrl = summary.split(",")[0];
							info.setMeetingFlag("会议纪要");
							info.setMeetingAttachName(name);
							info.setMeetingAttachUrl(attachUrl);
							File file = new File(
									MeetingAttachDirectory.getAbsolutePath()
											+ File.separator + name);
							if (file.exists()) {
								info.setExist(true);
							} else {
								info.setExist(false);
							}
							attachList.add(info);
						}
						// The list and the "no attachments" layout are shown alternately depending
						// on whether any row was parsed.
						if (attachList.size() == 0) {
							attach_list.setVisibility(View.GONE);
							attach_none_layout.setVisibility(View.VISIBLE);
						} else {
							attach_list.setVisibility(View.VISIBLE);
							attach_none_layout.setVisibility(View.GONE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The adapter is set even when parsing threw, so the list shows whatever rows
					// were added before the error.
					mAdapter = new MyAttachAdapter();
					attach_list.setAdapter(mAdapter);
					dismissLoadingDialog();
				} else {
					dismissLoadingDialog();
					Toast.makeText(ShowAttachActivity.this, "获取会议信息失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	/**
	 * Zips the file at upFilePath into a new archive and posts it to the server; upFilePath must
	 * have been set by onActivityResult before this runs.
	 */
	class AddAttachTask extends AsyncTask<Void, Integer, String> {
		@Override
		protected String doInBackground(Void... params) {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("userId", mCache.getAsString("userName"));
			param.put("meetingId", meetingId + "");
			File zipFile = null;
			ArrayList<File> files = new ArrayList<File>();
			// The archive name is the current time in milliseconds plus ".zip", so each upload
			// writes a new file in MeetingFile.
			String zipFileName = Calendar.getInstance().getTimeInMillis()+ ".zip";
			File mDirectory = new File(Constant.filePath()+"MeetingFile/");
			if (!mDirectory.exists()) {
				mDirectory.mkdir();
			}
			String filename = Constant.filePath()+ "MeetingFile" + File.separator+ zipFileName;
			zipFile = new File(filename);
			File file = new File(upFilePath);
			files.add(file);
			try {
				// A failed zip is only logged; the upload below still runs with the same archive
				// path.
				ZipUtils.zipFiles(files, zipFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The archive is sent as the "meetingFile" part together with userId and meetingId;
			// the reply is JSON text with a "result" code.
			String result = URLClientUtil.postWithFile(param, filename,
					"meetingFile", URLConnect.getFileUrl(getApplicationContext())
							+ "meeting.do?act=uploadAttach");
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			JSONObject jsonObject;
			try {
				dismissLoadingDialog();
				if (detect(ShowAttachActivity.this)) {
					if (!"".equals(result) && result != null) {
						jsonObject = new JSONObject(result);
						if (jsonObject.getString("result").equals("200")) {
							// On success this screen closes and a new one is started with the same
							// meeting and creator ids, so the list is reloaded from the server
							// with the new attachment included.
							finish();
							UIHelper.ToastMessage(ShowAttachActivity.this, "上传成功");
							attachCount++;
							startActivity(new Intent(ShowAttachActivity.this,
									ShowAttachActivity.class)
									.putExtra("meetId", getIntent().getStringExtra("meetId"))
									.putExtra("meetingCreaterId", getIntent().getStringExtra("meetingCreaterId")));
						} else {
							UIHelper.ToastMessage(ShowAttachActivity.this,
									"上传失败,请重试");
						}
					} else {
						String sendType = "连接异常，请检查网络！";
						UIHelper.ToastMessage(ShowAttachActivity.this, sendType);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Downloads one attachment to its "%_%" temporary path on a background thread, shows percent
	 * progress on the row's button, and renames the file to its final name only after completion
	 * is confirmed.
	 */
	class LoadAttachTask extends AsyncTask<ViewHolder, Integer, Boolean> {
		private String mAttachmentPath;
		private String url;
		private File tempFile;
		private ViewHolder viewHolder;

		public LoadAttachTask(String mAttachmentPath, String url) {
			super();
			this.mAttachmentPath = mAttachmentPath;
			this.url = url;
		}

		private int download_precent = 0;
		private boolean isFinish = false;

		@Override
		protected Boolean doInBackground(ViewHolder... params) {
			viewHolder = params[0];
			HttpEntity entity = null;
			try {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response = client.execute(get);
				entity = response.getEntity();
				long length = entity.getContentLength();
				InputStream is = entity.getContent();
				FileOutputStream fos = null;
				BufferedOutputStream bos = null;
				if (is != null) {
					// The output goes to the temporary "%_%" path, so an interrupted download
					// never sits under the name that onItemClick opens.
					tempFile = new File(mAttachmentPath);
					BufferedInputStream bis = new BufferedInputStream(is);
					fos = new FileOutputStream(tempFile);
					bos = new BufferedOutputStream(fos);
					int read = -1;
					long count = 0;
					int precent = 0;
					byte[] buffer = new byte[1024];
					// The loop stops at end of stream, on cancel, or once isFinish is set;
					// isFinish becomes true only on the UI thread when a progress value of 100 is
					// delivered.
					while ((read = bis.read(buffer)) != -1 && !isFinish) {
						bos.write(buffer, 0, read);
						count += read;
						// Percent comes from bytes read over the declared length, e.g. 512 of 2048
						// bytes gives 25 and the last chunk gives 100, which marks the download
						// finished.
						precent = (int) (((double) count / length) * 100);
						if (isCancelled()) {
							break;
						}
						publishProgress(precent);
						if (precent - download_precent >= 5) {
							download_precent = precent;
						}
					}
					// When the server gives no length (-1), the percent above is never 100, so an
					// uncancelled download that reached end of stream reports 100 here instead.
					if (length < 0 && read == -1 && !isCancelled()) {
						publishProgress(100);
					}
					bos.flush();
					bos.close();
					fos.flush();
					fos.close();
					is.close();
					bis.close();
				}
			} catch (Exception e) {
				// Any network or file error reports the download as unfinished, which leads to the
				// failure toast and the row reverting to download mode.
				isFinish = false;
			}
			return isFinish;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The row position is read back from the button's tag when the task ends, to update
			// the matching attachList entry.
			int position = Integer.valueOf(viewHolder.actionTv.getTag()
					.toString());
			if (isFinish) {
				File file = new File(mAttachmentPath);
				// Every "%_%" is removed from the path to get the final name, matching the name
				// that GetMeetingInfoTask and onItemClick look for.
				mAttachmentPath = mAttachmentPath.replaceAll("%_%", "");
				file.renameTo(new File(mAttachmentPath));
				viewHolder.actionTv.setText("删除");
				attachList.get(position).setExist(true);
			} else {
				viewHolder.actionTv.setText("下载");
				Toast.makeText(ShowAttachActivity.this, "文件下载失败",
						Toast.LENGTH_SHORT).show();
			}
			viewHolder.actionTv.setEnabled(true);

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Receiving 100 is the only place the completion flag is set; the button is disabled
			// during the download and re-enabled in onPostExecute.
			if (values[0] == 100) {
				isFinish = true;
			}
			viewHolder.actionTv.setText("正在下载(" + values[0] + "%)");
			viewHolder.actionTv.setEnabled(false);
			super.onProgressUpdate(values);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Every download started from this screen is cancelled with interruption so none keeps
		// writing files or updating rows after the activity is gone.
		for (int i = 0; i < mLoadAttachTaskList.size(); i++) {
			mLoadAttachTaskList.get(i).cancel(true);
		}
	}

}
