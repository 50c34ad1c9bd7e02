/*
 * Colours regex matches inside a TextView's current text. The pattern is set either raw through
 * setPattern or as a literal keyword through setKeyword. highlight then rebuilds the text as a
 * Spannable and sets it back on the view.
 */
package com.bramero.vwechat.common.search;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.rennodor.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 高亮搜索内容
 */
@SuppressWarnings("unused")
public class TextViewHighLightUtil {

    private String pattern;
    private int highlightColor = Color.parseColor("#5da8de");
    private int maxMatches;

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    /** Highlights the text typed, taken literally. */
    public void setKeyword(String keyword) {
        // Pattern.quote makes metacharacters literal, so the keyword a.b matches only "a.b" and
        // not "axb"; an empty keyword is stored as it is and turns highlighting off.
        setPattern(StringUtils.isEmpty(keyword) ? keyword : Pattern.quote(keyword));
    }

    public void highlight(TextView textView) {
        if (!StringUtils.isEmpty(pattern) && textView.getText().length() != 0) {
            try {
                // An invalid raw pattern throws here; the exception is logged and the text is left
                // unchanged.
                Pattern p = Pattern.compile(pattern);
                Matcher matcher = p.matcher(textView.getText());
                Spannable spannable = new SpannableStringBuilder(textView.getText());
                ForegroundColorSpan span = new ForegroundColorSpan(highlightColor);
                while (matcher.find()) {
                    // Inclusive-exclusive means text inserted at the start of a match takes the
                    // colour, but text inserted at its end does not.
                    spannable.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    // While maxMatches is 0, the loop ends after the first match, so only the
                    // first occurrence is coloured.
                    if (maxMatches == 0) {
                        break;
                    }
                }
                textView.setText(spannable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
