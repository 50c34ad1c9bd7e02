/*
 * Declares an empty abstract class with no members or behavior.
 */
package com.bramero.vwechat.ui.im.serverno;

public abstract class ServiceNoMarkerTwo {
}
