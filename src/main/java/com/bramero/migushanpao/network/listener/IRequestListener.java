package com.bramero.migushanpao.network.listener;

/**
 * 网络请求监听
 */
public interface IRequestListener {

    /**
     * 成功回调
     *
     * @param data 数据对象
     */
    void onSuccess(Object data);

    /**
     * 失败回调
     *
     * @param error 错误消息
     */
    void onFailed(Object error);

}
