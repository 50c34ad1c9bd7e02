package com.bramero.vwechat.chatgroup.common.model;

/** 
 * <p>Title: IGroupMemberModel</p> 
 * <p>Description: 被群组成员公用的Model</p> 
 */
public interface IGroupMemberModel {
}
