package com.bramero.vwechat.ui.voip.vo;

/**
 * The title of a section of the dial pad's search results.
 */
public class T9Title extends T9ResultItem {
	private String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
