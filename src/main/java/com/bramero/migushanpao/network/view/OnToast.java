/*
 * Lets a presenter hand its view a short message to display.
 */
package com.bramero.migushanpao.network.view;

public interface OnToast {
    void Toast(CharSequence sequence);
}
