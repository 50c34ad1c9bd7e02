package com.bramero.wechat.library_cardholder.model.to.resp;

/**
 * 添加名片返回信息对象实体
 * 
 * 
 */
public class AddBusiCardResp extends UpdBusiCardResp {

}
