package com.bramero.vwechat.managecompany.utils;

/**
 * handler接口
 *
 * Handler 有两个实现
 *
 * <code>AbstractHelpHandler</code><br/>
 * <code>HelpHandler</code>
 */
public interface IHandler {

}
