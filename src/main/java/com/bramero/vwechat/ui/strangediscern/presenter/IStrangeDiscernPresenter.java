/*
 * Actions the view forwards when the user toggles a setting or asks for a download.
 */
package com.bramero.vwechat.ui.strangediscern.presenter;

public interface IStrangeDiscernPresenter {

	void setDiscernEnabled(boolean enable);

	void startDownload(boolean showDialog);

	void setAutoUpdate(boolean isAutoUpdate);
}
