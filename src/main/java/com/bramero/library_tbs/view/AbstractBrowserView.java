package com.bramero.library_tbs.view;

/**
 * 浏览器View抽象类
 */

public abstract class AbstractBrowserView {

}
