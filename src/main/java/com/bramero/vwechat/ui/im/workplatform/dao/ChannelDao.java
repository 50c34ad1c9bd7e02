/*
 * Empty class implementing ChannelDaoInface, with no fields, methods or state of its own.
 */
package com.bramero.vwechat.ui.im.workplatform.dao;

public class ChannelDao implements ChannelDaoInface {
}
