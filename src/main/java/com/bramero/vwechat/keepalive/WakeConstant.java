/*
 * Declares a public class that has no fields, methods or constructors.
 */
package com.bramero.vwechat.keepalive;

public class WakeConstant {

}
