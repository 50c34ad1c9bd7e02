/*
 * Declares an empty interface, so implementing it adds a type without requiring any methods.
 */
package com.bramero.vwechat.chatgroup.notice.presenter;

public interface IGroupNoticePresenter {
}
