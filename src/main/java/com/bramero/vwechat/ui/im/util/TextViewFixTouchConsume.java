/*
 * Supplies one shared LinkMovementMethod that claims only touches landing on a clickable span and
 * returns false for every other touch, so those are not consumed by the text. The hit test turns
 * the touch point into a character offset of the laid-out text.
 */
package com.bramero.vwechat.ui.im.util;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Links in a text that react to a tap while the other touches of the text go on to its parent.
 */
public class TextViewFixTouchConsume {

    public static class LocalLinkMovementMethod extends LinkMovementMethod {
        /**
         * Created on the first getInstance call and reused by every caller after that.
         */
        private static LocalLinkMovementMethod instance;

        public static LocalLinkMovementMethod getInstance() {
            if (instance == null) {
                instance = new LocalLinkMovementMethod();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            // Moves and cancels are refused outright, so only down and up are hit-tested.
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
                return false;
            }
            // Padding is removed and scroll added to get layout coordinates: a touch at x=40 with
            // 16 of left padding and no scroll tests layout x=24.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
            if (links.length == 0) {
                return false;
            }
            // Down is claimed without clicking so the matching up arrives here; the click fires
            // only on up.
            if (action == MotionEvent.ACTION_UP) {
                links[0].onClick(widget);
            }
            return true;
        }
    }
}
