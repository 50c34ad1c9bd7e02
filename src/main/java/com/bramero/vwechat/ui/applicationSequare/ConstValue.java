/*
 * Holds no members, so it offers no constants to other code.
 */
package com.bramero.vwechat.ui.applicationSequare;

public class ConstValue {
}
