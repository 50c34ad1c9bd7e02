package com.bramero.vwechat.chatgroup.common.model;

/** 
 * <p>Title: IGroupInfoModel</p> 
 * <p>Description: 群信息展示的接口</p> 
 */
public interface IGroupInfoModel {
}
