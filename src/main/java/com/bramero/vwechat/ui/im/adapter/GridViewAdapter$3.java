package com.bramero.vwechat.ui.im.adapter;

import com.bramero.vwechat.R;
import com.bramero.vwechat.ui.contact.ContactConfirmButtonStyle;

/**
 * Confirm button style for the picker, labelled with R.string.confirm.
 */
class GridViewAdapter$3 extends ContactConfirmButtonStyle.ContactConfirmButtonStyleImpl {
    GridViewAdapter adapter;

    @Override
    public String getText() {
        return this.adapter.activity.getString(R.string.confirm);
    }

    @Override
    public int getTextColor() {
        // Returns a drawable resource id as the text color value.
        return R.drawable.confirm_button;
    }
}
