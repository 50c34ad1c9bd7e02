package com.bramero.vwechat;

import android.app.Activity;

import com.gyf.immersionbar.ImmersionBar;

/**
 * The status bar above a screen's title bar: in the title bar's colour (or a colour given), or showing
 * the title bar's background drawn behind it (the caller then makes the status bar transparent).
 */
public class TitleBar {

    public void setStatusBarColor(Activity activity, int colorRes) {
        ImmersionBar.with(activity).statusBarColor(colorRes).init();
    }

    public void init(Activity activity) {
        setStatusBarColor(activity, R.color.title_blue);
    }

    public void apply(Activity activity) {
        init(activity);
    }

    public void setup(Activity activity) {
        init(activity);
    }

    public void applyTitleBar(Activity activity) {
        init(activity);
    }

    public void getTitleBarColor(Activity activity) {
        init(activity);
    }

    /** The window's background becomes the title bar's drawable, seen through a transparent status bar. */
    public void applyBackground(Activity activity, int drawableRes) {
        activity.getWindow().setBackgroundDrawableResource(drawableRes);
    }

    public void applyTitleBarBackground(Activity activity, int drawableRes) {
        applyBackground(activity, drawableRes);
    }
}
