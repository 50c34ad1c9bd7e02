/*
 * Declares the presenter contract: a search by text and a refresh.
 */
package com.bramero.vwechat.ui.voip.voipselect.presenter;

public interface IVoipSearchPresenter {

    void search(String content);

    void refresh();
}
