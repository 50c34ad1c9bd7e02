/*
 * Movement method for TextViews that opens tapped links. A URLSpan opens in UnifiedBrowserActivity
 * with the URL as the Intent's data, and other ClickableSpans run their own onClick. One shared
 * instance holds the context from the latest getInstance call and the last down and up times,
 * which decide whether an up counts as a tap. Touches that hit no span clear the selection and go
 * to Touch for scrolling.
 */
package com.bramero.vwechat.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.bramero.library_tbs.view.UnifiedBrowserActivity;

public class LinkUrlMethod extends LinkMovementMethod {
	private static Context appContext;
	private static LinkUrlMethod instance;

	private long downTime = 0;
	private long upTime = 0;

	private void openUrlSpan(Context context, URLSpan urlSpan, TextView widget, Spannable buffer) {
		// A URL opens only when the down-to-up gap is under 500 ms: down at 1000 and up at 1400
		// opens it, up at 1600 does not.
		if ((upTime - downTime) < 500) {
			String url = urlSpan.getURL();
			Intent intent = new Intent(context, UnifiedBrowserActivity.class);
			intent.setData(Uri.parse(url));
			context.startActivity(intent);
		}
	}

	private LinkUrlMethod() {
	}

	/**
	 * Each call replaces the shared context, so links open through whichever context was passed
	 * last.
	 */
	public static LinkUrlMethod getInstance(Context context) {
		if (instance == null) {
			instance = new LinkUrlMethod();
		}
		LinkUrlMethod.appContext = context;
		return instance;
	}

	public boolean onTouchEvent(TextView widget,
								Spannable buffer, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP ||
				action == MotionEvent.ACTION_DOWN) {
			if (action == MotionEvent.ACTION_DOWN) {
				downTime = System.currentTimeMillis();
			}
			if (action == MotionEvent.ACTION_UP) {
				upTime = System.currentTimeMillis();
			}
			int x = (int) event.getX();
			int y = (int) event.getY();

			// Converts view coordinates to layout coordinates by removing padding and adding the
			// scroll offset.
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			// Spans covering the character under the finger; when several cover it, only the first
			// is used.
			ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
			if (link.length != 0) {
				if (action == MotionEvent.ACTION_UP) {
					//判断是否为链接
					ClickableSpan clickableSpan = link[0];
					if (clickableSpan instanceof URLSpan) {
						openUrlSpan(appContext, (URLSpan) clickableSpan, widget, buffer);
					} else {
						clickableSpan.onClick(widget);
					}
				} else if (action == MotionEvent.ACTION_DOWN) {
					// Selecting the span's text on press highlights the link.
					Selection.setSelection(buffer,
							buffer.getSpanStart(link[0]),
							buffer.getSpanEnd(link[0]));
				}
				// Consuming the event keeps Touch from scrolling while a link is pressed.
				return true;
			} else {
				Selection.removeSelection(buffer);
			}
		}
		return Touch.onTouchEvent(widget, buffer, event);
	}
}
