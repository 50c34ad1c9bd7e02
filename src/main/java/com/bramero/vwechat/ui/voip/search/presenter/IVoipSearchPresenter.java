package com.bramero.vwechat.ui.voip.search.presenter;

/**
 * Runs a contact search for a key, and reloads the recent-call data.
 */
public interface IVoipSearchPresenter {
    void search(String key);

    void refresh();
}
