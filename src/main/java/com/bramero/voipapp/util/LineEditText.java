/*
 * An EditText that draws a gray one-pixel line along its bottom edge, on top of its normal
 * drawing, as an underline for the field.
 */
package com.bramero.voipapp.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class LineEditText extends EditText{
	private Paint mPaint;  
	  
    public LineEditText(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        // 初始化画笔  
        mPaint = new Paint();  
        // 设置画笔类型  
        mPaint.setStyle(Paint.Style.STROKE);  
        // 设置画笔颜色  
        mPaint.setColor(Color.GRAY);  
    }  
  
    @Override  
    public void onDraw(Canvas canvas) {  
        // super runs first so the line is painted over the text and background. y = height - 1
        // keeps the line on the last row inside the view.
        super.onDraw(canvas);  
        // 绘制横线  
        canvas.drawLine(0, this.getHeight()  - 1, this.getWidth() - 1, this.getHeight()  - 1, mPaint);  
    }
}
