/*
 * Declares an empty public class; it has only Java's implicit no-argument constructor.
 */
package com.bramero.vwechat.ui.voip.model;

public class CallSrcType {
}
