package com.bramero.vwechat.ui.im.model;

/**
 * A folder of pictures: its name, number of pictures and the picture shown for it.
 */
public class ImageBean {
	private String topImagePath;
	private String folderName;
	private int imageCounts;

	public String getTopImagePath() {
		return topImagePath;
	}

	public String getFolderName() {
		return folderName;
	}

	public int getImageCounts() {
		return imageCounts;
	}
}
