/*
 * Publishes a work-circle post in stages. startPublish stores the input in fields and picks a
 * sendType. It then starts GetFileTask, which copies attachments into a scratch folder and then
 * starts ZipFileTask. ZipFileTask zips the picked files plus that folder into a timestamped zip.
 * Codes 1 and 3 go straight to submitPublish. Code 0 hands the zip to the view, and publish()
 * starts the upload. submitPublish builds the form from the stored fields and uploads it with the
 * zip, so startPublish must run before publish.
 */
package com.bramero.vwechat.ui.im.workCircle.publish.model;

import android.content.Intent;
import android.os.AsyncTask;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.netty.util.ACache;
import com.bramero.vwechat.ui.im.util.ZipUtils;
import com.bramero.vwechat.ui.im.workCircle.publish.view.IPublishView;
import com.bramero.vwechat.util.HttpUtil;
import com.rennodor.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class PublishModel implements IPublishModel {

	private final ACache cache;
	private final File attachmentDir;
	private List filePaths;
	private List attachments;
	private List receivers;
	private List reminders;
	private String content;
	private String[] shareParams;
	private GetFileTask getFileTask;
	private ZipFileTask zipFileTask;
	/**
	 * Set in startPublish to 1 for text only, 2 for files or attachments only, 3 for a shared link
	 * and 4 for text plus files.
	 */
	private int sendType;
	/**
	 * Set only by ZipFileTask when there is something to zip. submitPublish attaches it only when
	 * it is non-null and exists on disk.
	 */
	private File zipFile;
	private final String memberId;
	private final IPublishView view;

	public PublishModel(IPublishView view) {
		this.view = view;
		this.attachmentDir = new File(Constant.filePath() + "ALLFILE/");
		this.cache = ACache.get();
		this.memberId = LoginUtil.getMemberID();
	}

	class GetFileTask extends AsyncTask<Intent, Integer, String> {

		@Override
		protected String doInBackground(Intent... params) {
			// Attachment entries are "path#…"; only the text before the last "#" is the file
			// copied.
			String dir = attachmentDir.getAbsolutePath() + File.separator + "attachment" + File.separator;
			File attachment = new File(dir);
			if (!attachment.exists()) {
				attachment.mkdirs();
			}
			// Old contents are cleared so the zip holds only this post's attachments. listFiles
			// returns null when the path is not a folder.
			File[] oldFiles = attachment.listFiles();
			if (oldFiles != null) {
				for (File old : oldFiles) {
					old.delete();
				}
			}
			for (String path : (List<String>) attachments) {
				// For example, "/sd/a.doc#12" copies "/sd/a.doc". An entry with no "#" gives an
				// index of -1 and makes substring throw.
				File file = new File(path.substring(0, path.lastIndexOf("#")));
				PublishModel.copyFileToDir(file, attachment.getAbsolutePath());
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Zipping starts only after every copy has finished, so the attachment folder is
			// complete when it is packed.
			zipFileTask = new ZipFileTask();
			((AsyncTask) zipFileTask).execute(new Void[0]);
		}
	}

	// 拷贝文件到目录
	public static void copyFileToDir(File srcFile, String destDir) {
		FileChannel inFC = null;
		FileChannel outFC = null;
		try {
			inFC = new FileInputStream(srcFile).getChannel();
			// The copy keeps the source file's name inside destDir, so a file of the same name
			// there is overwritten. Errors are printed, not thrown.
			outFC = new FileOutputStream(new File(destDir + File.separator + srcFile.getName())).getChannel();
			inFC.transferTo(0L, inFC.size(), outFC);
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			try {
				inFC.close();
				outFC.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}

	class ZipFileTask extends AsyncTask<Void, Integer, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			// Result codes: 1 means nothing to zip, 0 means zipped with attachments, 3 means
			// zipped without attachments, 2 means zipping failed.
			int code = 1;
			if (filePaths.size() != 0 || attachments.size() != 0) {
				Long nanoTime = Calendar.getInstance().getTimeInMillis();
				String time = String.valueOf(nanoTime);
				String dir = attachmentDir.getAbsolutePath();
				File attachmentFile = new File(dir);
				if (!attachmentFile.exists()) {
					attachmentFile.mkdirs();
				}
				// The name is the member id, then the time in milliseconds, then ".zip", for
				// example "<memberId>_1234.zip".
				zipFile = new File(Constant.filePath() + File.separator + LoginUtil.getMemberID() + "_" + time + ".zip");
				List files2Zip = new ArrayList();
				for (int i = 0; i < filePaths.size(); i++) {
					File file = new File((String) filePaths.get(i));
					files2Zip.add(file);
				}
				if (attachments.size() > 0) {
					// The attachment folder goes in as one entry, so ZipUtils receives a directory
					// next to the plain files.
					File file = new File(attachmentDir.getAbsolutePath() + File.separator + "attachment" + File.separator);
					files2Zip.add(file);
				}
				if (files2Zip.size() > 0) {
					try {
						ZipUtils.zipFiles(files2Zip, zipFile);
						if (attachments.size() > 0) {
							code = 0;
						} else {
							code = 3;
						}
					} catch (IOException e) {
						e.printStackTrace();
						code = 2;
					}
				} else {
					code = 0;
				}
			}

			return code;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// This runs for every code, including failure code 2, before the code is checked.
			view.onPublishSuccess();
			if (2 == result) {
				view.showContent("压缩文件失败，请重试！");
			}
			if (result == 0 || result == 1 || result == 3) {
				// For code 0 the upload is not started here; publish() starts it.
				if (result == 0) {// 文件选择发送
					view.showPhoto(zipFile);
				} else {
					submitPublish();
				}
			}
		}
	}

	/**
	 * The progress indicator is hidden first. The form and upload then run in the background, and
	 * the server reply is passed to view.showProgress on the main thread.
	 */
	private void submitPublish() {
		this.view.hideProgress();
		new AsyncTask<Void, Integer, String>() {
			@Override
			protected String doInBackground(Void... params) {
				HashMap form = new HashMap();
				String filePath = null;
				form.put("content", content);
				form.put("senderPhoneNumber", LoginUtil.getMemberID());
				form.put("pk_corp", cache.getAsString("ENTERPRISE_INFO"));

				if (shareParams == null) {
					form.put("sendType", "" + sendType);
				} else if (shareParams.length == 4 && "3".equals(shareParams[0])) {
					form.put("sendType", shareParams[0]);
					form.put("urlLink", shareParams[3]);
					form.put("reserve1", shareParams[2]);
				} else {
					view.showContent("分享失败");
					return null;
				}
				String scope;
				// Scope 1 means no receivers or reminders were chosen. Scope 2 sends the lists
				// built below.
				if (receivers.size() <= 0 && reminders.size() <= 0) {
					scope = "1";
				} else {
					scope = "2";
				}

				if ("1".equals(scope)) {
					form.put("scope", scope);
				} else if ("2".equals(scope)) {
					form.put("scope", scope);
					String receiverStr = "";
					String reminderStr = "";
					if (receivers.size() > 0) {
						// Each entry's third "#" field is an id. With receivers ["a#b#m1"] and
						// reminders ["x#y#m2","x#y#m1"], receiver becomes "me;m1;m2" and
						// reminderIds becomes "m2;m1". Without receivers, reminders go only to
						// reminderIds and receiver stays empty.
						receiverStr = memberId;
					}
					for (int i = 0; i < receivers.size(); i++) {
						receiverStr += ";" + ((String) receivers.get(i)).split("#")[2];
					}
					int size = reminders.size();
					for (int i = 0; i < size; i++) {
						String reminder = (String) reminders.get(i);
						if (receivers.size() > 0 && !receiverStr.contains(reminder.split("#")[2])) {
							receiverStr += ";" + reminder.split("#")[2];
						}
						if (i == size - 1) {
							reminderStr += reminder.split("#")[2];
						} else {
							reminderStr += reminder.split("#")[2] + ";";
						}
					}
					form.put("receiver", receiverStr);
					form.put("reminderIds", reminderStr);
				}
				String md5 = "";
				// The MD5 of the zip is sent only when the zip exists. A read failure leaves it as
				// "". Without a zip, filePath stays null.
				if ((zipFile != null) && (zipFile.exists())) {
					filePath = zipFile.getAbsolutePath();
					try {
						md5 = FileUtils.encodeFileMD5(filePath);
					} catch (IOException e) {
					}
					form.put("md5", md5);
				}
				return HttpUtil.getInstance().requestFile(form, "1403", "fileName", filePath);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				view.showProgress(result);
			}
		}.execute(new Void[0]);
	}

	@Override
	public void publish() {
		submitPublish();
	}

	@Override
	public void startPublish(String content, List filePaths, List attachments, List receivers, List reminders, String[] shareParams) {
		this.content = content;
		this.attachments = attachments;
		this.filePaths = filePaths;
		this.receivers = receivers;
		this.reminders = reminders;
		this.shareParams = shareParams;
		if (shareParams == null) {
			// The cases are tested in order: text plus files gives 4, text only gives 1, and files
			// only or attachments only gives 2. Each of these starts GetFileTask, and an empty
			// post just clears the view.
			if ((content.trim().length() != 0) && (filePaths.size() != 0)) {
				this.sendType = 4;
				if (attachments.size() > 0) {
					view.showError("正在压缩文件...");
				} else {
					view.showError("请稍候...");
				}
				getFileTask = new GetFileTask();
				((AsyncTask) getFileTask).execute(new Intent[0]);
			}
			// 只有文本
			else if ((content.trim().length() != 0)) {
				this.sendType = 1;
				if (attachments.size() > 0) {
					view.showError("正在压缩文件...");
				} else {
					view.showError("请稍候...");
				}
				getFileTask = new GetFileTask();
				((AsyncTask) getFileTask).execute(new Intent[0]);
			}
			// 只有文件
			else if (((filePaths.size() != 0))) {
				this.sendType = 2;
				if (attachments.size() > 0) {
					view.showError("正在压缩文件...");
				} else {
					view.showError("请稍候...");
				}
				getFileTask = new GetFileTask();
				((AsyncTask) getFileTask).execute(new Intent[0]);
			} else if (((attachments.size() != 0))) {
				this.sendType = 2;
				if (attachments.size() > 0) {
					view.showError("正在压缩文件...");
				} else {
					view.showError("请稍候...");
				}
				getFileTask = new GetFileTask();
				((AsyncTask) getFileTask).execute(new Intent[0]);
			} else {
				view.clearContent();
			}
		} else {
			if (shareParams.length == 4 && "3".equals(shareParams[0])) {
				// The shared file is appended to the caller's own list, so it is zipped like any
				// picked file.
				filePaths.add(shareParams[1]);
				sendType = 3;
				view.showError("请稍候...");
				getFileTask = new GetFileTask();
				((AsyncTask) getFileTask).execute(new Intent[0]);
			} else {
				view.showContent("分享失败");
			}
		}
	}

	@Override
	public void cancelTasks() {

		// zipFileTask is cancelled only inside this check, so it is skipped once getFileTask is
		// null or already cancelled. cancel(true) may interrupt a running task.
		if (getFileTask != null && !getFileTask.isCancelled()) {
			getFileTask.cancel(true);
			if (zipFileTask != null && !zipFileTask.isCancelled()) {
				zipFileTask.cancel(true);
			}
		}
	}
}
