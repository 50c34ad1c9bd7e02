/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.bramero.vwechat.netty.service;

public abstract class AbstractMarkerA {

}
