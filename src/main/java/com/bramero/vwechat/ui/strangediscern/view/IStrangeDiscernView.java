/*
 * Display operations the presenter calls to set the checkboxes and to show a warning, a toast or a
 * loading dialog.
 */
package com.bramero.vwechat.ui.strangediscern.view;

public interface IStrangeDiscernView {

	void setDiscernChecked(boolean checked);

	void showDataWarning();

	void setAutoUpdateChecked(boolean checked);

	void showToast(String message);

	void hideLoading();

	void showLoading();

}
