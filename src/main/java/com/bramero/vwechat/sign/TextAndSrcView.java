/*
 * Compound view that inflates a layout containing a text view and an image view into itself. It
 * forwards text content, color and size to the text view and background changes to the image view.
 */
package com.bramero.vwechat.sign;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bramero.vwechat.R;

/**
 * 自定义文字和图片控件
 */
public class TextAndSrcView extends RelativeLayout {

    private TextView dateTimeView;
    private ImageView signView;

    /**
     * Every constructor calls initView, so both child fields are set once construction finishes.
     */
    public TextAndSrcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public TextAndSrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TextAndSrcView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the inflated children directly to this layout. The
        // findViewById lookups after it depend on that.
        LayoutInflater.from(context).inflate(R.layout.textandsrc_view, this);
        dateTimeView = (TextView) findViewById(R.id.datatime);
        signView = (ImageView) findViewById(R.id.signview);
    }

    /**
     * Redirects the background to the image child rather than to this container.
     */
    @Override
    public void setBackgroundResource(int resId) {
        signView.setBackgroundResource(resId);
    }

    public final void setText(CharSequence text) {
        dateTimeView.setText(text);
    }

    public void setTextColor(int color) {
        dateTimeView.setTextColor(color);
    }

    public void setTextSize(float size) {
        dateTimeView.setTextSize(size);
    }
}
