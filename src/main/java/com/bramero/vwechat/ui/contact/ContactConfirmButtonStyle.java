/*
 * Describes a confirm button's background color, text color and label. The default implementation
 * returns 0 for both colors and an empty label.
 */
package com.bramero.vwechat.ui.contact;

public interface ContactConfirmButtonStyle {
    int getBackgroundColor();

    int getTextColor();

    String getText();

    class ContactConfirmButtonStyleImpl implements ContactConfirmButtonStyle {

        @Override
        public int getBackgroundColor() {
            return 0;
        }

        @Override
        public int getTextColor() {
            return 0;
        }

        @Override
        public String getText() {
            return "";
        }
    }
}
