/*
 * A text view that reports whether its current text, measured on one line with its own paint, is
 * wider than the space inside its left and right padding.
 */
package com.bramero.vwechat.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomTextView extends AppCompatTextView {
    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private int getAvailableWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    public boolean isTextOverflowing() {
        // Before layout the width is 0, so the available width is negative and even empty text
        // counts as overflowing.
        return getPaint().measureText(getText().toString()) > getAvailableWidth();
    }
}
