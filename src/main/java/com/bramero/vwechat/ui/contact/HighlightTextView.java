/*
 * Text view that colours the first occurrence of a search term inside its current text with one
 * fixed colour span.
 */
package com.bramero.vwechat.ui.contact;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class HighlightTextView extends AppCompatTextView {
    private final static int highlightColor = Color.parseColor("#5da8de");

    public HighlightTextView(Context context) {
        this(context, null);
    }

    public HighlightTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HighlightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void applyHighlight(final int start, final int end) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(getText());

        // The builder copies the existing text with its spans, so earlier highlights stay and a
        // repeated call adds another span.
        ssb.setSpan(new ForegroundColorSpan(highlightColor), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        setText(ssb);
    }

    public void setHighlightText(final String text) {
        // Empty text or an empty term leaves the view unchanged.
        if( getText()== null || getText().length() == 0 || text == null || text.length() == 0 )
            return;

        final String pText = getText().toString();

        // Matching is case-sensitive and only the first hit is coloured: for "Li Lei" and the term
        // "Lei", indexOf gives 3 and the span covers 3 to 6.
        int firstOccurance = pText.indexOf(text);
        if( firstOccurance >= 0 ) {
            applyHighlight(firstOccurance, firstOccurance + text.length());
        }
    }

}
