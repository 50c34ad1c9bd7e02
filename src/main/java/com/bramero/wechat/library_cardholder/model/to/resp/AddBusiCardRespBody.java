package com.bramero.wechat.library_cardholder.model.to.resp;

/**
 * 添加名片返回对象实体
 * 
 * 
 */
public class AddBusiCardRespBody extends UpdBusiCardRespBody {

}
