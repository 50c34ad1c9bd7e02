package com.bramero.wechat.library_cardholder.ui.view.sortlistview;

/**
 * Turns Chinese names into pinyin for the list's section letters. The card list takes its letters
 * from the spelling the server sends with each card, so only the instance is kept.
 */
public class CharacterParser {

	private static final CharacterParser instance = new CharacterParser();

	public static CharacterParser getInstance() {
		return instance;
	}
}
