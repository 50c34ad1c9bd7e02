/*
 * Image span for emoji that centres its drawable against the surrounding text instead of resting
 * it on the baseline. getSize stretches the line's font metrics so the whole drawable fits. draw
 * then centres the drawable vertically inside the line box it is given.
 */
package com.bramero.vwechat.util.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.bramero.vwechat.NotProguard;

@NotProguard
public class EmojiSpan extends ImageSpan {

    private int lineSpace;

    public EmojiSpan(Drawable drawable, int lineSpace) {
        super(drawable);
        this.lineSpace = lineSpace;
    }

    public EmojiSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {

        Drawable drawable = getDrawable();
        Rect rect = drawable.getBounds();

        if (fm != null) {
            Paint.FontMetricsInt pfm = paint.getFontMetricsInt();
            int fontHeight = pfm.bottom - pfm.top;
            int drHeight = rect.bottom - rect.top;
            // place the drawable around the text, shifted down by a quarter of the font height
            int below = drHeight / 2 - fontHeight / 4;
            int above = fontHeight / 4 + drHeight / 2;
            // Above and below always add up to the drawable height; for example, a font height of
            // 40 and a drawable of 60 give above 40 and below 20, so ascent is -40 and descent is
            // 20.
            fm.ascent = -above;
            fm.top = -above;
            fm.bottom = below;
            fm.descent = below;
        }
        // The advance width is the right edge of the bounds, which equals the drawable width when
        // the bounds start at 0.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        // Saving and restoring the canvas keeps the translation from affecting later drawing on
        // the shared canvas.
        canvas.save();
        // Centres the drawable in the line box; for example, top 0, bottom 60 and a drawable
        // bottom of 40 give a translation of 10.
        int transY = (bottom - top - drawable.getBounds().bottom) / 2 + top;
        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
