package com.dalletix.motionkit;

/**
 * 跑步数据回调，由跑步插件调用
 */
public interface RunCallBack {
}
