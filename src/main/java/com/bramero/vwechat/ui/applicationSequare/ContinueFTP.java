/*
 * Copies one remote file over FTP into a local file and posts progress to a Handler as it goes.
 * When the local file already exists, the copy resumes from its length. Callers connect first,
 * then download, then disconnect, and the one FTPClient carries the session across those calls.
 * abort may run on another thread and ends the read loop at its next block.
 */
package com.bramero.vwechat.ui.applicationSequare;

import android.os.Handler;
import android.os.Message;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads an app package from the app square's FTP server, going on from the part already on disk
 * (break-point resume); each progress step goes to the handler as a {@link MessageObj} in megabytes.
 */
public class ContinueFTP {

	/** Progress of a download, in megabytes. */
	public static class MessageObj {
		public double downloadedSize;
		public double totalSize;
	}

	/**
	 * Turns byte counts into megabytes: 5,242,880 bytes become 5.0.
	 */
	private static final double MB = 1024 * 1024;

	private final FTPClient ftpClient = new FTPClient();
	private final Handler handler;
	private volatile boolean aborted;

	public ContinueFTP(Handler handler) {
		this.handler = handler;
		// This is set before connect so that remote paths with non-ASCII names go out as UTF-8.
		ftpClient.setControlEncoding("UTF-8");
	}

	public boolean connect(String host, int port, String user, String password) throws IOException {
		ftpClient.connect(host, port);
		// Success needs both a positive reply to the connection and a successful login; otherwise
		// the socket is closed and false returned.
		if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode()) && ftpClient.login(user, password)) {
			return true;
		}
		disconnect();
		return false;
	}

	public DownloadStatus download(String remote, String local) throws IOException {
		ftpClient.enterLocalPassiveMode();
		ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
		FTPFile[] files = ftpClient.listFiles(remote);
		// Zero entries, or more than one, count as no such file.
		if (files.length != 1) {
			return DownloadStatus.Remote_File_Noexist;
		}
		long remoteSize = files[0].getSize();
		File file = new File(local);
		boolean resume = file.exists();
		long done = resume ? file.length() : 0;
		// A local file already as large as the remote one gets no transfer at all.
		if (resume && done >= remoteSize) {
			return DownloadStatus.Local_Bigger_Remote;
		}
		// The server starts sending at byte done, and the stream below appends, so the two parts
		// join up.
		ftpClient.setRestartOffset(done);
		boolean ok = false;
		InputStream in = ftpClient.retrieveFileStream(remote);
		if (in != null) {
			OutputStream out = new FileOutputStream(file, resume);
			try {
				byte[] buf = new byte[8192];
				// Progress is posted about every hundredth of the size: for 5,000,000 bytes the
				// step is 50,000, and files under 100 bytes use a step of 1.
				long step = Math.max(remoteSize / 100, 1), next = done + step;
				int n;
				while (!aborted && (n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					if (done >= next || done == remoteSize) {
						next = done + step;
						MessageObj obj = new MessageObj();
						obj.downloadedSize = done / MB;
						obj.totalSize = remoteSize / MB;
						if (handler != null) {
							Message.obtain(handler, 0, obj).sendToTarget();
						}
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// Reads the server's end-of-transfer reply, which retrieveFileStream leaves pending
			// before the client can be used again.
			ok = ftpClient.completePendingCommand() && !aborted;
		}
		if (resume) {
			return ok ? DownloadStatus.Download_From_Break_Success : DownloadStatus.Download_From_Break_Failed;
		}
		return ok ? DownloadStatus.Download_New_Success : DownloadStatus.Download_New_Failed;
	}

	/** Stops a running download after its current block (the transfer thread ends it on the server). */
	public void abort() throws IOException {
		aborted = true;
	}

	public void disconnect() throws IOException {
		if (ftpClient.isConnected()) {
			ftpClient.disconnect();
		}
	}
}
