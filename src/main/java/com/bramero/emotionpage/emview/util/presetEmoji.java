package com.bramero.emotionpage.emview.util;

import com.bramero.vwechat.VWeChatApplication;

import java.util.Map;

/**
 * The preset faces: "[name]" -> drawable, the same faces the app's face panel shows.
 */
public class presetEmoji {
    private static final presetEmoji instance = new presetEmoji();

    public static presetEmoji getInstance() {
        return instance;
    }

    public Map<String, Integer> getmFaceMap() {
        return VWeChatApplication.getInstance().getmFaceMap();
    }
}
