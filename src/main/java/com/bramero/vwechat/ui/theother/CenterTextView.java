/*
 * Draws its text through a centre-aligned StaticLayout instead of TextView's own text drawing. The
 * layout is rebuilt only in onSizeChanged, from the current text size, colour and view width.
 * onDraw therefore depends on a size change having happened first, and text set later is not
 * redrawn until the next size change.
 */
package com.bramero.vwechat.ui.theother;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CenterTextView extends AppCompatTextView {
	private TextPaint paint;//画笔  
	 private StaticLayout layout;//实现文本居中   
	 public CenterTextView(Context context) {  
	  super(context);  
	 }  
	 public CenterTextView(Context context, AttributeSet attrs) {  
	  super(context, attrs);  
	 }  
	 public CenterTextView(Context context, AttributeSet attrs, int defStyle) {  
	  super(context, attrs, defStyle);  
	 }  

	private void updateLayout() {  
		  paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);  
		  paint.setTextSize(this.getTextSize());  
		  paint.setColor(this.getCurrentTextColor());  
		  // Wraps at the view's width with line spacing multiplier 1.0, no extra spacing and
		  // includePad false.
		  layout = new StaticLayout(this.getText(), paint, this.getWidth(),  
		    Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, false); 
		 }   
	@Override
	 protected void onDraw(Canvas canvas) {  
	  // Only the prepared layout is drawn, and super.onDraw is not called.
	  layout.draw(canvas);  
	 } 
	
	@Override
	 protected void onSizeChanged(int w, int h, int oldw, int oldh) {  
	  super.onSizeChanged(w, h, oldw, oldh);  
	  updateLayout();  
	 }
}
