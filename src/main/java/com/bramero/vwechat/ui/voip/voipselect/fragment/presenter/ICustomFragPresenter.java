package com.bramero.vwechat.ui.voip.voipselect.fragment.presenter;

/**
 * Declares no methods. VoipCustomFragPresenter implements it.
 */
public interface ICustomFragPresenter {
}
