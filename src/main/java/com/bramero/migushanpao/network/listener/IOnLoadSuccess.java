/*
 * Single-method callback taking no arguments and returning nothing.
 */
package com.bramero.migushanpao.network.listener;

/**
 * 加载成功
 */
public interface IOnLoadSuccess {
    void onLoadSuccess();
}
