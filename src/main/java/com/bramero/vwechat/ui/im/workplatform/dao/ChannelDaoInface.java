/*
 * Declares an empty interface with no methods, so implementing it requires nothing.
 */
package com.bramero.vwechat.ui.im.workplatform.dao;

public interface ChannelDaoInface {

}
