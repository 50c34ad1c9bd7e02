/*
 * Callbacks the detail presenter uses to drive the app detail screen: loading state, app content,
 * toasts, follow-button visibility, start-button label and closing the page.
 */
package com.bramero.vwechat.work.detail.view;

import com.bramero.vwechat.ui.im.workplatform.model.AppDetailInfoDTO;
import com.bramero.vwechat.ui.im.workplatform.model.CollectionAppDTO;

public interface WorkApplicationView {
    void hideLoading();

    void showAppDetail(AppDetailInfoDTO detail, CollectionAppDTO application);

    void showToast(String message);

    void showFollowButton();

    void hideFollowButton();

    void setStartButtonText(String desc);

    void closePage();
}
