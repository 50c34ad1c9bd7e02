/*
 * Defines what the group-name presenter may ask of its screen, adding clear-button, next-button
 * and name access to loading and toasts.
 */
package com.bramero.vwechat.chatgroup.create.view;

import com.bramero.vwechat.network.view.OnLoading;
import com.bramero.vwechat.network.view.OnToast;

public interface ICreateGroupView extends OnToast, OnLoading {
    void showClearButton();
    void enableNextButton();

    void setName(String name);

    void disableNextButton();

    void hideClearButton();

    String getName();

}
