/*
 * Single-method contract that each link in the help chain implements.
 */
package com.bramero.migushanpao.utils;

public interface IHandler {

    /**
     * 实现责任链模式
     */
    void handleRequest();
}
