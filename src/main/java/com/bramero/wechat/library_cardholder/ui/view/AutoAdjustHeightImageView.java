/*
 * An ImageView whose measured height follows its measured width, either through a fixed
 * width-to-height ratio read from the aspectRatioR XML attribute or, when that ratio is zero,
 * through the drawable's intrinsic proportions. setAspectRatio replaces the ratio, and the new
 * value is used on the next measure pass.
 */
package com.bramero.wechat.library_cardholder.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.bramero.wechat.library_cardholder.R;

public class AutoAdjustHeightImageView extends androidx.appcompat.widget.AppCompatImageView {

    //宽高比例
    private double aspectRatio;
    /**
     * Intrinsic size of the current drawable; both stay zero until a drawable is found.
     */
    private int  imageHeight,imageWidth;

    /**
     * 图片的高度按比例适配，使图片不会被拉伸
     */
    private void getImageSize(){
        // With no drawable the previous sizes are left as they were.
        Drawable drawable = getDrawable();
        if(null == drawable)
            return;

        imageWidth = drawable.getIntrinsicWidth();
        imageHeight = drawable.getIntrinsicHeight();
    }

    public AutoAdjustHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);


        TypedArray ta = context.obtainStyledAttributes(attrs,R.styleable.AutoAdjustHeightImageView);
        // A missing attribute reads as 0, which selects the drawable-proportion mode.
        aspectRatio = ta.getFloat(R.styleable.AutoAdjustHeightImageView_aspectRatioR, 0);
        if(aspectRatio == 0f){
            getImageSize();
        }
        ta.recycle();
    }


    public double getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec)  {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        int width = View.MeasureSpec.getSize(widthMeasureSpec);

        int height;

        if(aspectRatio == 0.0) {
            getImageSize();
            // For example, width 600 and a 400 by 200 drawable give 600 * 200 / 400 = 300. With no
            // usable drawable width, the height measured by super is kept.
            height = imageWidth > 0 ? width * imageHeight / imageWidth : getMeasuredHeight();
        } else {
            // For example, ratio 1.5 and width 600 give 400; the int cast drops any fraction.
            height = (int)(width/aspectRatio);
        }

        setMeasuredDimension(width, height);
    }

}
