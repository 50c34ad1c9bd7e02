/*
 * Sorts cards for the sectioned list: cards filed under "#" come after every lettered card, and
 * the rest compare by letter, then by spelling.
 */
package com.bramero.wechat.library_cardholder.ui.view.sortlistview;

import java.util.Comparator;

/**
 * Orders cards by section letter A-Z with "#" last, then by spelling.
 */
public class PinyinComparator implements Comparator<CardModel> {

	@Override
	public int compare(CardModel o1, CardModel o2) {
		boolean other1 = "#".equals(o1.getSortLetter()), other2 = "#".equals(o2.getSortLetter());
		if (other1 != other2) {
			return other1 ? 1 : -1;
		}
		int c = o1.getSortLetter().compareTo(o2.getSortLetter());
		// String.valueOf turns a null spelling into the word "null", so it sorts as that word
		// instead of throwing.
		return c != 0 ? c : String.valueOf(o1.getSpell()).compareTo(String.valueOf(o2.getSpell()));
	}
}
