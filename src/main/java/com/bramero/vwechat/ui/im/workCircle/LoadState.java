/*
 * Declares an empty interface with no members in this package.
 */
package com.bramero.vwechat.ui.im.workCircle;

public interface LoadState {
}
