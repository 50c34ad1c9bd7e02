/*
 * Declares an empty presenter interface; implementing classes need to provide no methods.
 */
package com.bramero.vwechat.ui.voip.voipselect.fragment.presenter;

public interface ILocalFragPresenter {
}
