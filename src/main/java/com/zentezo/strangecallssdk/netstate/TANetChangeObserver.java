package com.zentezo.strangecallssdk.netstate;

/**
 * 网络状态改变的观察者
 */
public class TANetChangeObserver {

    /**
     * 当网络状态发生改变时调用此方法
     *
     * @param type 当前网络类型
     */
    public void onNetworkChanged(TANetWorkUtil.netType type) {
    }

    /**
     * 当当前无网络时回调此方法
     */
    public void onNetworkUnavailable() {
    }

}
