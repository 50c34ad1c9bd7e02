/*
 * Declares an empty interface; implementing it requires no methods and adds no behavior.
 */
package com.bramero.vwechat.chatgroup.email.presenter;

public interface IGroupEmailPresenter {
}
