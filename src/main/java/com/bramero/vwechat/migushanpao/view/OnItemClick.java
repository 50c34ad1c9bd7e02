/*
 * Single-method callback interface that hands one untyped object to its implementer.
 */
package com.bramero.vwechat.migushanpao.view;

public interface OnItemClick {
	public void onItemClick2 (Object tab);
}
