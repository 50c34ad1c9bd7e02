/*
 * Describes one mail attachment (path, name, size, transfer state and progress) and is
 * Serializable so it can be passed along whole. Static helpers build instances either from a real
 * file on disk or from a stored path string. creatByPath treats a path carrying the local prefix
 * as a file on disk and any other path as a forwarded attachment. toLocalAttachment adds that
 * prefix, so its output given back to creatByPath yields a bean built from the file itself.
 */
package com.bramero.vwechat.mail.bean;

import com.bramero.vwechat.NotProguard;

import java.io.File;
import java.io.Serializable;

/**
 * 邮件附件实体类
 */
@NotProguard
public class AttachmentBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final String LOCAL_PATH_TAG = "local_path_tag";
	private String attDoc;   // 文件路径
	private String attDocName; // 文件名
	private long fileSize;   // 文件大小
	private int state;
	private int progress;
	private String attDocType;   // 文件类型
	private boolean isForward;   // 是否是转发，true是转发，false不是转发

	public AttachmentBean() {
	}

	public AttachmentBean(String attDoc, String attDocName, long fileSize) {
		this.attDoc = attDoc;
		this.attDocName = attDocName;
		this.fileSize = fileSize;
	}

	/**
	 * 是否是转发，true是转发，false不是转发
	 * @return
	 */
	public boolean isForward() {
		return isForward;
	}

	/**
	 * 是否是转发，true是转发，false不是转发
	 * @param isForward
	 */
	public void setForward(boolean isForward) {
		this.isForward = isForward;
	}

	/**
	 * Picks the largest unit the size reaches and divides by it, dropping the decimal above 100 in
	 * MB or KB. For example, 1536 bytes gives "1.5 KB", 204800 bytes is 200 KB and gives "200 KB",
	 * and anything below 1024 prints the raw byte count.
	 */
	public static String convertStorage(long size) {
		long kb = 1024;
		long mb = kb * 1024;
		long gb = mb * 1024;

		if (size >= gb) {
			return String.format("%.1f GB", (float) size / gb);
		} else if (size >= mb) {
			float f = (float) size / mb;
			return String.format(f > 100 ? "%.0f MB" : "%.1f MB", f);
		} else if (size >= kb) {
			float f = (float) size / kb;
			return String.format(f > 100 ? "%.0f KB" : "%.1f KB", f);
		} else
			return String.format("%d B", size);
	}

	public static String getNameFromFilepath(String filePath) {
		String result = "";
		// Only '/' counts as a separator, so "a.txt" gives an empty name while "/sd/a.txt" gives
		// "a.txt".
		int separatorIndex = filePath.lastIndexOf("/");
		return separatorIndex != -1 ? filePath.substring(separatorIndex + 1, filePath.length()) : result;
	}

	public static AttachmentBean GetFileInfo(String filePath) {
		AttachmentBean ChatFile = null;
		File file = new File(filePath);
		if (!file.exists()) {
			return null;
		}
		ChatFile = new AttachmentBean();
		ChatFile.setFileName(getNameFromFilepath(filePath));
		ChatFile.setFilePath(filePath);
		ChatFile.setFileSize(file.length());
		return ChatFile;
	}

	/**
	 * 根据文件路径，创建附件bean，如果含有标签，则直接转化为本地路径返回
	 * @param path 路径
	 * @return attachmentBean
	 */
	public static AttachmentBean creatByPath(String path, int location) {
		AttachmentBean attachmentBean = null;
		// A null path returns a null bean, and a prefixed path whose file is missing also returns
		// null through GetFileInfo.
		if (path != null) {
			if (path.startsWith(LOCAL_PATH_TAG)) { // 包含本地路径缀
				attachmentBean = AttachmentBean.GetFileInfo(path.substring(LOCAL_PATH_TAG.length()));
			} else {
				// 将路径封装成附件
				attachmentBean = new AttachmentBean();
				try {
					// Skips as many characters as location has digits, plus one. For example,
					// location 12 and path "12_report.pdf" give "report.pdf". A path shorter than
					// that makes substring throw, and the whole path becomes the name.
					attachmentBean.setFileName(path.substring(("" + location).length() + 1));
				} catch (Exception e) {
					attachmentBean.setFileName(path);
				}
				attachmentBean.setFilePath(path);
				// 标志此附件是 转发附件
				attachmentBean.setForward(true);
			}
		}
		return attachmentBean;
	}

	public String getFilePath() {
		return attDoc;
	}

	public void setFilePath(String filePath) {
		attDoc = filePath;
	}

	public String getFileName() {
		return attDocName;
	}

	public void setFileName(String fileName) {
		attDocName = fileName;
	}

	public long getFileSize() {
		return this.fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public String getAttDoc() {
		return attDoc;
	}

	public void setAttDoc(String attDoc) {
		this.attDoc = attDoc;
	}

	public String getAttDocName() {
		return attDocName;
	}

	public void setAttDocName(String attDocName) {
		this.attDocName = attDocName;
	}

	public String getAttDocType() {
		return attDocType;
	}

	public void setAttDocType(String attDocType) {
		this.attDocType = attDocType;
	}

	/**
	 * 将当前附件路径转换为本地路径
	 * @return
	 */
	public String toLocalAttachment() {
		return LOCAL_PATH_TAG + getFilePath();
	}
}
