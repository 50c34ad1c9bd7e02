package com.bramero.vwechat.ui.im.model;

/**
 * An entry of the chat's function panel: its id (what a click does), label and icon.
 */
public class IMFunctionBean {
	private final int id;
	private final String name;
	private final int icon;

	public IMFunctionBean(int id, String name, int icon) {
		this.id = id;
		this.name = name;
		this.icon = icon;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getIcon() {
		return icon;
	}
}
