/*
 * Confirm-button style whose getText reads the delete string through the context field, so that
 * field must be set first. getTextColor returns R.drawable.top_but_del.
 */
package com.bramero.vwechat.ui.contact;

import android.content.Context;

import com.bramero.vwechat.R;

class ContactDemo$7 extends ContactConfirmButtonStyle.ContactConfirmButtonStyleImpl {
    Context context;

    @Override
    public int getTextColor()
    {
        return R.drawable.top_but_del;
    }

    @Override
    public String getText()
    {
        return this.context.getString(R.string.delete);
    }
}
