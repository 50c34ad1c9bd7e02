package com.bramero.wechat.library_cardholder.ui.view.sortlistview;

import com.bramero.wechat.library_cardholder.model.to.resp.QryBusiCardItem;

/**
 * A card of the list with the letter of the section it is filed under (A-Z or "#").
 */
public class CardModel extends QryBusiCardItem {

	private String sortLetter;

	public String getSortLetter() {
		return sortLetter;
	}

	public void setSortLetter(String sortLetter) {
		this.sortLetter = sortLetter;
	}
}
