package com.bramero.vwechat.view.customeravatar;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;

/**
 * Draws a group head: up to JoinLayout.getMaxCount() member heads on a square canvas, one alone, two
 * to four in two columns, five in three, the top row holding the remainder, centred.
 */
public class JoinBitmaps {

    /** gapRatio: the space around each head, as a share of its cell. */
    public static void join(Canvas canvas, int dimension, List<Bitmap> bitmaps, float gapRatio) {
        int count = Math.min(bitmaps.size(), JoinLayout.getMaxCount());
        if (count == 0) {
            return;
        }
        int cols = count == 1 ? 1 : count <= 4 ? 2 : 3;
        int rows = (count + cols - 1) / cols;
        float cell = (float) dimension / cols;
        float gap = count == 1 ? 0 : cell * gapRatio / 2;
        float top = (dimension - rows * cell) / 2;
        int index = 0;
        for (int row = 0; row < rows; row++) {
            int inRow = row == 0 ? count - cols * (rows - 1) : cols;
            float left = (dimension - inRow * cell) / 2;
            for (int i = 0; i < inRow; i++, index++) {
                Bitmap bitmap = bitmaps.get(index);
                if (bitmap != null) {
                    RectF dst = new RectF(left + i * cell + gap, top + row * cell + gap,
                            left + (i + 1) * cell - gap, top + (row + 1) * cell - gap);
                    canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), dst, null);
                }
            }
        }
    }
}
