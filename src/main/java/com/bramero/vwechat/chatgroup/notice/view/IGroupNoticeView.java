/*
 * Callbacks that GroupNoticePresenter uses to fill, read and relabel the announcement screen's
 * widgets and to ask before discarding an edit.
 */
package com.bramero.vwechat.chatgroup.notice.view;

public interface IGroupNoticeView {
    void showAnnouncement(String announcement);
    String getInputText();

    void showDiscardDialog();

    void showTime(long time);

    void setButtonText(String string);
}
