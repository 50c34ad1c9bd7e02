// The host's part for the tests: lays a window out as a phone's (720x1280 px; the tests that use it run with
// qualifiers w360dp-h640dp-xhdpi) and tells whether a user can see, and so tap, a view of it.
package host;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import androidx.core.widget.NestedScrollView;

public final class Screen {
    public static final int WIDTH = 720, HEIGHT = 1280;

    private Screen() {
    }

    /**
     * Whether the view shows in its window laid out at 720x1280 (a dialog's or popup's window wraps its content up
     * to that size): it and its parents are visible, it has a size, and its parents leave some of it inside them (a
     * scrolling parent shows it once the user scrolls to it).
     */
    public static boolean shows(View view) {
        View root = view.getRootView();
        ViewGroup.LayoutParams params = root.getLayoutParams();
        boolean wraps = params instanceof WindowManager.LayoutParams && params.height == ViewGroup.LayoutParams.WRAP_CONTENT;
        root.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, wraps ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, wraps ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
        for (View v = view; v != root; v = (View) v.getParent()) {
            View parent = (View) v.getParent();
            if (v.getVisibility() != View.VISIBLE || rect.isEmpty()) {
                return false;
            }
            if (parent instanceof ScrollView || parent instanceof HorizontalScrollView || parent instanceof NestedScrollView) {
                rect.set(0, 0, Math.min(rect.width(), parent.getWidth()), Math.min(rect.height(), parent.getHeight()));
            } else {
                rect.offset(v.getLeft() - parent.getScrollX(), v.getTop() - parent.getScrollY());
                if (!rect.intersect(0, 0, parent.getWidth(), parent.getHeight())) {
                    return false;
                }
            }
        }
        return root.getVisibility() == View.VISIBLE && !rect.isEmpty();
    }
}
