package com.bramero.library_tbs.view;

/**
 * WebViewContainer的抽象类
 */

public abstract class AbstractViewContainer {

}
