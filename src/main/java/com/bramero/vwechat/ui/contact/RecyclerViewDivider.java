/*
 * RecyclerView decoration that reserves dividerSize pixels below every item and paints a strip in
 * that gap for each attached child. The strip spans the list's padded width minus an optional left
 * inset. It is drawn with the theme's listDivider drawable when one exists, then filled with the
 * paint colour on top. Chained setters change the colour, thickness and inset.
 */
package com.bramero.vwechat.ui.contact;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewDivider extends RecyclerView.ItemDecoration {

    private static final int[] DIVIDER_ATTRS = new int[]{android.R.attr.listDivider};
    private final Context context;
    private final Paint paint;

    private Drawable divider;
    private int dividerSize = 2;
    private int orientation = RecyclerView.VERTICAL;
    private int leftOffset ;

    public RecyclerViewDivider(Context context) {
        this.context = context;
        // The theme's listDivider drawable is read once, and the TypedArray must be recycled after
        // reading.
        final TypedArray styledAttributes = context.obtainStyledAttributes(DIVIDER_ATTRS);
        divider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Only the bottom edge gets space, sized by the current dividerSize.
        outRect.set(0, 0, 0, dividerSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);

        // The strip goes below each child for vertical lists and to its right for horizontal ones.
        if (orientation == RecyclerView.HORIZONTAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    private void drawVertical(Canvas c, RecyclerView parent) {
        // Example: padding 0, inset 48, width 1080, a child bottom of 200, no margin and size 2
        // give the strip (48, 200, 1080, 202).
        final int left = parent.getPaddingLeft()+ leftOffset;
        final int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();

        // Only attached children are visited, so off-screen rows cost nothing; a strip is also
        // drawn after the last item.
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerSize;

            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }

            // The paint fill is drawn after the drawable over the same rectangle, so it covers it.
            if (paint != null)
                c.drawRect(left, top, right, bottom, paint);
        }
    }

    private void drawHorizontal(Canvas c, RecyclerView parent) {
        // In horizontal mode the inset moves the strip's top edge instead of its left edge.
        final int top = parent.getPaddingTop()+ leftOffset;
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final ViewGroup.MarginLayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerSize;

            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }

            if (paint != null)
                c.drawRect(left, top, right, bottom, paint);
        }
    }

    /**
     * Setters return this so calls can be chained, and new values apply on the next layout or draw
     * pass.
     */
    public RecyclerViewDivider setDividerColor(int color) {
        paint.setColor(color);
        return this;
    }

    public RecyclerViewDivider setDividerSize(int size) { dividerSize = size; return this; }

    /**
     * The inset is in pixels and is added to the starting edge of each strip.
     */
    public RecyclerViewDivider setInset(int inset) { leftOffset = inset; return this; }
}
