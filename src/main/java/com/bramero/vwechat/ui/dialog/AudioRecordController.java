/*
 * Records voice clips to files named from a tag and a timestamp, with at most one recording active
 * at a time. startRecord stops and deletes any unfinished clip, then starts a new recorder and
 * triggers a background sweep of old clips. startTimedRecord adds a Timer that stops the clip
 * after a delay and passes its path to the listener. stopRecord cancels that timer, so stopping by
 * hand suppresses the callback.
 */
package com.bramero.vwechat.ui.dialog;

import android.content.Context;

import com.bramero.vwechat.Constant;
import com.bramero.vwechat.ui.im.util.AudioRecorder;
import com.bramero.vwechat.ui.im.util.CacheFileUtil;
import com.rennodor.utils.FileUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Record Control
 *
 */
public class AudioRecordController {
	/**
	 * Non-null only between startRecord and stopRecord, so it also serves as the "recording
	 * active" flag.
	 */
	private AudioRecorder recorder;
	private String fileTag;
	private IRecordLisener listener;
	private final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmssSSSS");
	private final String separator = "&_#_&";
	private final String voiceFolder = "h5voice/";
	private final int maxFileSize = 16 * 1024 * 1024;
	private Timer timeoutTimer;

	public AudioRecordController() {}

	/**
	 * 当超过最大存储空间时，删除两天前的录音
	 */
	private void cleanOldRecords() {
		final File voiceDir = new File(Constant.filePath() + ".voice/" + voiceFolder);

		if (voiceDir.exists() && new CacheFileUtil().getDirectorySize(voiceDir) >= maxFileSize) {
			new Thread(new Runnable() {

				public void run() {
					final Calendar cal = Calendar.getInstance();
					// Calendar is lenient by default, so going back two days early in January
					// rolls into the previous year.
					cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) - 2);

					for(File f: voiceDir.listFiles()) {
						Date fileDate = null;
						// The timestamp is the text after the last separator with ".amr" removed;
						// a name that does not parse leaves the date null, and that file is
						// deleted too.
						String[] pieces = f.getAbsolutePath().split(separator);
						String dateStr = pieces[pieces.length - 1].replace(".amr", "");

						try {
							fileDate = timestampFormat.parse(dateStr);
						} catch (ParseException e) {
							e.printStackTrace();
						}

						if (fileDate == null || fileDate.before(cal.getTime())) {
							f.delete();
						}
					}
				}

			}).start();
		}
	}

	public void setFileTag(String tag) {
		this.fileTag = tag;
	}

	public void setListener(IRecordLisener listner) {
		this.listener = listner;
	}

	public void startRecord(Context context) {
		if (recorder != null) {
			// An unfinished clip is discarded without notifying the listener.
			String path = stopRecord();
			if (path != null)
				FileUtils.deleteQuietly(new File(path));
		}

		// setFileTag must be called first, because the tag becomes part of the file name.
		recorder = new AudioRecorder(context, voiceFolder + fileTag +
				separator + timestampFormat.format(new Date()) + ".amr");
		if (!recorder.hasError)
			recorder.startRecording();

		cleanOldRecords();
	}

	public void startTimedRecord(Context context, int durationInSeconds) {
		startRecord(context);
		timeoutTimer = new Timer();
		final TimerTask task = new TimerTask() {
			public void run() {
				String filePath = stopRecord();
				if (listener != null)
					listener.onSuccess(filePath);
			}
		};
		// The long literal keeps the product from overflowing int, so 5 seconds gives 5000 ms. The
		// task runs on the Timer's thread, not the UI thread.
		timeoutTimer.schedule(task, durationInSeconds * 1000L);
	}

	public String stopRecord() {
		if (recorder == null)
			return null;

		if (timeoutTimer != null) {
			timeoutTimer.cancel();
			timeoutTimer = null;
		}

		String filePath = recorder.filePath;
		recorder.stopRecording();
		this.recorder = null;

		return filePath;
	}
}
