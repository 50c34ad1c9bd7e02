package com.bramero.vwechat.ui.theother;

/**
 * 模板基类
 *
 */
public abstract class  BaseTheme {
}
