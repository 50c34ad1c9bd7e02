/*
 * Declares an interface with no members, so implementing it requires no methods.
 */
package com.bramero.vwechat.chatgroup.email.model;

public interface IGroupEmailInfoModel {
}
