package com.bramero.vwechat.view;

import android.widget.ImageView;

import com.bramero.vwechat.LoginUtil;

/**
 * Shows the logged-in user's avatar (round; the default head made from the name and number until it
 * loads or when there is none). The screens call it under several names.
 */
public class UserHeadUtil {

    public static void setUserHead(ImageView view) {
        HeadIconLoader.getInstance().loadHeadWithName(LoginUtil.getLN(), LoginUtil.getLNName(), LoginUtil.getUserAvatar(), view);
    }

    public static void setHeadImage(ImageView view) {
        setUserHead(view);
    }

    public static void showUserHead(ImageView view) {
        setUserHead(view);
    }

    public static void showHead(ImageView view) {
        setUserHead(view);
    }

    public static void loadUserAvatar(ImageView view) {
        setUserHead(view);
    }

    public static void loadUserHead(ImageView view) {
        setUserHead(view);
    }

    public static void drawHead(ImageView view) {
        setUserHead(view);
    }
}
