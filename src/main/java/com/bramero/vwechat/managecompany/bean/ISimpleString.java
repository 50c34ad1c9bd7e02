/*
 * Contract for types that return a string for display via showString.
 */
package com.bramero.vwechat.managecompany.bean;

/**  
 * @Description: 返回用于展示的字符串
 */
public interface ISimpleString {
	String showString();
}
