package com.bramero.vwechat.createcompany.model.impl;

/*登录回调接口*/
public interface ILoginResult {
}
