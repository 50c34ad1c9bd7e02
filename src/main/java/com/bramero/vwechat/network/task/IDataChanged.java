/*
 * Callback run when an app registered with AppManageReceive gets its package install or removal
 * broadcast.
 */
package com.bramero.vwechat.network.task;

/**
 * 应用社区应用卸载安装成功
 */
public interface IDataChanged {
	
	void onDataChanged();
}
