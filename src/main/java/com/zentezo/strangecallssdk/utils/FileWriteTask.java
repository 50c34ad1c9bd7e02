/*
 * Runnable that overwrites a file with a string, creating parent directories and the file when
 * absent and closing the stream even on failure.
 */
package com.zentezo.strangecallssdk.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class FileWriteTask implements Runnable {

	private File file;
	private String content;

	@Override
	public void run() {
		FileOutputStream outStream = null;
		try {
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			// Opened without append, so any earlier content is replaced.
			outStream = new FileOutputStream(file);
			outStream.write(content.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
