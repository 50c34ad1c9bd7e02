package com.bramero.vwechat.ui.voip.vo;

/**
 * One row of the dial pad's search results: a section title, a recent call, a device contact or
 * a company contact.
 */
public class T9ResultItem {
	public enum ItemType {
		TITLE, CALLLOG, LOCAL, VWT
	}

	private ItemType itemType;

	public ItemType getItemType() {
		return itemType;
	}

	public void setItemType(ItemType itemType) {
		this.itemType = itemType;
	}
}
