/*
 * Draws a group head by handing its member bitmaps to JoinBitmaps over the largest square that
 * fits the view. With no bitmaps it draws as a plain ImageView.
 */
package com.bramero.vwechat.view.customeravatar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A group's avatar: its members' pictures joined in one circle (JoinBitmaps).
 */
public class CircularImageView extends ImageView {
    private List<Bitmap> bitmaps = new ArrayList<Bitmap>();

    public CircularImageView(Context context) {
        super(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageBitmaps(List<Bitmap> bitmaps) {
        // Keeps its own copy, so later changes to the caller's list don't change what is drawn,
        // then asks for a redraw.
        this.bitmaps = new ArrayList<Bitmap>(bitmaps);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmaps.isEmpty()) {
            super.onDraw(canvas);
            return;
        }
        JoinBitmaps.join(canvas, Math.min(getWidth(), getHeight()), bitmaps, 0.15F);
    }
}
