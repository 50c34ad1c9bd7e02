package com.bramero.vwechat.ui.voip.voipselect.fragment.presenter;

/**
 * The typed-number tab's presenter. VoipCustomFragPresenter implements it.
 */
public interface ICustomFragPresenter {
    void addContact(String phoneNum);
}
