/*
 * Single callback through which callers ask a view to show toast text.
 */
package com.bramero.vwechat.network.view;

public interface OnToast {

    void showToast2(CharSequence text);

}
