/*
 * Declares methods to set and read the position of the selected item in a list-like view.
 */
package com.bramero.wechat.library_cardholder.ui.view;

public interface SpinnerSelecton {
	void setSelectedItemPosition(int position);
	void setSelection(int position);
	int getSelectedItemPosition();
}
