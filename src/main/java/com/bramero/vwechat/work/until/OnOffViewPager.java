package com.bramero.vwechat.work.until;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The banner pager of the work bench, message list and address book.
 */
public class OnOffViewPager extends ViewPager {

    public OnOffViewPager(Context context) {
        super(context);
    }

    public OnOffViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
