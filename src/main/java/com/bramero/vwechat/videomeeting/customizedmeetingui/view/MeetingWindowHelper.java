/*
 * One shared instance owns at most one overlay view. showMeetingWindow builds and adds it on the
 * first call and afterwards only makes it visible again. hiddenMeetingWindow either hides it or
 * removes and forgets it, so the next show builds a fresh view. The window uses
 * TYPE_APPLICATION_OVERLAY, so overlay permission must be granted first, as
 * FloatWinPermissionCompat checks.
 */
package com.bramero.vwechat.videomeeting.customizedmeetingui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The small window shown over other apps while a video meeting goes on in the background; tapping
 * it brings the meeting back ("returnmeeting" broadcast).
 */
public class MeetingWindowHelper {
    private static final MeetingWindowHelper instance = new MeetingWindowHelper();
    private View window;
    private WindowManager windowManager;

    public static MeetingWindowHelper getInstance() {
        return instance;
    }

    public void showMeetingWindow(final Context context) {
        // Reuse keeps the first context and its click handler; a later call with another context
        // changes neither.
        if (window != null) {
            window.setVisibility(View.VISIBLE);
            return;
        }
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        TextView view = new TextView(context);
        view.setText("视频会议中");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.sendBroadcast(new Intent("returnmeeting"));
            }
        });
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // The window is pinned to the top end corner. FLAG_NOT_FOCUSABLE leaves key input and
        // focus with the app underneath.
        params.gravity = Gravity.TOP | Gravity.END;
        windowManager.addView(view, params);
        window = view;
    }

    /** Hides the window; remove takes it off the screen for good. */
    public void hiddenMeetingWindow(boolean remove) {
        if (window == null) {
            return;
        }
        if (remove) {
            windowManager.removeView(window);
            // Cleared so the next show adds a new view instead of revealing a detached one.
            window = null;
        } else {
            window.setVisibility(View.GONE);
        }
    }
}
