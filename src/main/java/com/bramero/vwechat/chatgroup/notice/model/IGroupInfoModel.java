/*
 * Declares a member-less interface; implementing classes need supply no methods to satisfy it.
 */
package com.bramero.vwechat.chatgroup.notice.model;

public interface IGroupInfoModel {
}
