package com.bramero.vwechat.config;

/**
 * Settings shared by the list screens: how many rows a page of the work circle asks the server for.
 */
public class FusionCode {

	private static final FusionCode INSTANCE = new FusionCode();

	public int loadPageSize = 10;

	public static FusionCode getInstance() {
		return INSTANCE;
	}
}
