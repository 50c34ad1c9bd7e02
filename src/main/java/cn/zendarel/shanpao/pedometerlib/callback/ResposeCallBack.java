/*
 * Delivers a request's outcome as a code plus result or error text.
 */
package cn.zendarel.shanpao.pedometerlib.callback;

/**
 * 网络请求结果回调
 */
public interface ResposeCallBack {

    void onSuccess(int code, String result);

    void onFailure(int code, String errorMsg);
}
