/*
 * A ViewPager whose single page transformer, installed in the constructor, calls transform for
 * each page as the pager scrolls. setTransitionEffect only swaps the effect, which the next
 * transform reads. transform first resets each property any effect touches, so rotation, scale or
 * shift left by an earlier position or effect does not carry over. It then applies the chosen
 * effect only to pages partly on screen.
 */
package com.bramero.vwechat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose pages move with a chosen transition effect.
 */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut, RotateUp, RotateDown, Accordion
    }

    private TransitionEffect effect = TransitionEffect.Standard;

    public JazzyViewPager(Context context) {
        this(context, null);
    }

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With reverseDrawingOrder false, pages draw in adapter order, so a right-hand page is
        // drawn over the page left of it.
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                transform(page, position);
            }
        });
    }

    public void setTransitionEffect(TransitionEffect effect) {
        this.effect = effect;
    }

    public TransitionEffect getTransitionEffect() {
        return effect;
    }

    /** position: -1 (page left of the screen) .. 0 (shown) .. 1 (right of it). */
    private void transform(View page, float position) {
        float width = page.getWidth();
        float height = page.getHeight();
        page.setPivotX(width / 2);
        page.setPivotY(height / 2);
        page.setRotation(0);
        page.setRotationX(0);
        page.setRotationY(0);
        page.setScaleX(1);
        page.setScaleY(1);
        page.setTranslationX(0);
        // A page a whole page or more away keeps only the reset values.
        if (position <= -1 || position >= 1) {
            return;
        }
        float abs = Math.abs(position);
        switch (effect) {
            case Tablet:
                page.setRotationY(30 * position);
                break;
            case CubeIn:
                // Pivots on the edge next to the shown page. A right-hand page at position 0.5
                // turns about its left edge by -45 degrees.
                page.setPivotX(position > 0 ? 0 : width);
                page.setRotationY(-90 * position);
                break;
            case CubeOut:
                page.setPivotX(position > 0 ? 0 : width);
                page.setRotationY(90 * position);
                break;
            case FlipVertical:
                // Cancels the pager's own slide so both pages stay in place and only rotate. Each
                // page is hidden past half way: at position 0.6 a page is hidden while its
                // neighbour, at -0.4, shows.
                page.setTranslationX(-width * position);
                page.setRotationX(180 * position);
                page.setVisibility(abs < 0.5f ? View.VISIBLE : View.INVISIBLE);
                // Returns early so the setVisibility(VISIBLE) at the end does not undo the hiding.
                return;
            case FlipHorizontal:
                page.setTranslationX(-width * position);
                page.setRotationY(180 * position);
                page.setVisibility(abs < 0.5f ? View.VISIBLE : View.INVISIBLE);
                return;
            case Stack:
                if (position > 0) {
                    // Holds the right-hand page at the shown page's spot while the left page
                    // slides away as usual.
                    page.setTranslationX(-width * position);
                }
                break;
            case ZoomIn:
                // At position ±0.5 the page is drawn at 75% of its size; ZoomOut gives 125% there.
                page.setScaleX(1 - abs * 0.5f);
                page.setScaleY(1 - abs * 0.5f);
                break;
            case ZoomOut:
                page.setScaleX(1 + abs * 0.5f);
                page.setScaleY(1 + abs * 0.5f);
                break;
            case RotateUp:
                page.setPivotY(0);
                page.setRotation(-15 * position);
                break;
            case RotateDown:
                page.setPivotY(height);
                page.setRotation(15 * position);
                break;
            case Accordion:
                // Pins the page at the edge far from the shown page: at position -0.25 it keeps
                // 75% of its width, pinned at its left edge.
                page.setPivotX(position < 0 ? 0 : width);
                page.setScaleX(1 - abs);
                break;
            default:
                break;
        }
        // Restores visibility that a flip effect may have set to INVISIBLE before the effect was
        // changed.
        page.setVisibility(View.VISIBLE);
    }
}
