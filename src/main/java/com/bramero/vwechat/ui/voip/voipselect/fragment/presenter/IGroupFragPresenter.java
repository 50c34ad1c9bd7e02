/*
 * Declares a presenter interface with no methods, so implementing it needs no members.
 */
package com.bramero.vwechat.ui.voip.voipselect.fragment.presenter;

public interface IGroupFragPresenter {
}
