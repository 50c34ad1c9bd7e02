package com.bramero.vwechat.view.customeravatar;

/**
 * How many member heads a group head is made of (JoinBitmaps draws them).
 */
public class JoinLayout {

    public static int getMaxCount() {
        return 5;
    }
}
