/*
 * Declares view-side actions for handling a tab click by its position and for refreshing the view.
 */
package com.bramero.emotionpage.emview.presenter;

public interface IEmViewPresenter {
    void tabClick(int position);
    void reFreshView();
}
