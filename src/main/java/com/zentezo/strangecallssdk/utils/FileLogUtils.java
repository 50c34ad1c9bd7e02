/*
 * Appends, reads and deletes line-based log files in the app's internal files directory, keyed by
 * file name. All three public methods synchronize on one static lock, so reads, appends and
 * deletes on any log run one at a time within the process. saveLog writes one line per call, and
 * readLog returns those lines.
 */
package com.zentezo.strangecallssdk.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 本地日志工具类
 */
public class FileLogUtils {
	/**
	 * 命中厂商、企业、标记的
	 */
	public static String hitLogFileName = "strangecallsdk_using_hit_logs.log";

	/**
	 * 手机副叫统计
	 */
	public static String useAmountLogFileName = "strangecallsdk_use_amount_logs.log";

	/**
	 * 日志类型：即上传失败时保存的日志文件名
	 */
	public static String TYPE_CACHE_QUERY = hitLogFileName;
	/**
	 * The TYPE_ aliases are declared after the names they copy, so static initialization gives
	 * them the file names rather than null.
	 */
	public static String TYPE_USER_COUNT = useAmountLogFileName;

	/**
	 * Shared by all file names. It is reopened in append mode on each saveLog call and points at
	 * the last file opened.
	 */
	private static FileOutputStream logStream = null;
	/**
	 * The single monitor guarding logStream and every log file operation.
	 */
	private static Object lock = new Object();

	/**
	 * 同步追加写日志
	 */
	public static void saveLog(Context context, String logConent, String fileName) {
		synchronized (lock) {
			// Null or empty content is dropped, so no blank lines are written.
			if (!TextUtils.isEmpty(logConent)) {
				try {
					// Opens the named file afresh on each call, so writes go to the file named in
					// this call even when names alternate.
					FileLogUtils.openLogStream(context, fileName);

					if (logStream != null) {
						logStream.write(logConent.toString().getBytes());
						// Each entry ends with "\n", so readLine returns it as one line; content
						// that itself contains newlines comes back as several lines.
						logStream.write("\n".getBytes());
						logStream.flush();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Called only while the lock is held. The stream is opened in append mode, so earlier lines
	 * are kept.
	 */
	private static void openLogStream(Context mContext, String fileName) {
		File file = new File(mContext.getFilesDir() + "/" + fileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			logStream = new FileOutputStream(file, true);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除日志文件
	 *
	 */
	public static void deleteLog(Context mContext, String fileName) {
		synchronized (lock) {
			try {
				File file = new File(mContext.getFilesDir() + "/" + fileName);
				if (file.exists()) {
					// A missing file is a no-op, and the result of delete is not checked.
					file.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 读取指定的日志文件，并按行返回内容
	 *
	 */
	public static ArrayList<String> readLog(Context mContext, String fileName) {
		synchronized (lock) {
			ArrayList<String> lines = new ArrayList<String>();
			BufferedReader reader = null;
			try {
				File file = new File(mContext.getFilesDir() + "/" + fileName);
				// A missing file returns null, while an existing empty file returns an empty list.
				if (file.exists()) {
					reader = new BufferedReader(new FileReader(file));
					String line;
					while ((line = reader.readLine()) != null) {
						lines.add(line);
					}

					reader.close();
					return lines;
				} else {
					return null;
				}
			} catch (IOException e) {
				StrangeLog.verbose("aspire", "cacheFiletoSD read fail:" + e);
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Reached only after an IOException, so read failures also yield null.
			return null;
		}
	}
}
