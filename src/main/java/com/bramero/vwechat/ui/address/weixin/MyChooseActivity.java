/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.bramero.vwechat.ui.address.weixin;

public abstract class MyChooseActivity {}
