/*
 * Stores a per-user font size level in ACache and turns it into an Activity's font scale. The
 * level is saved as a string under LoginUtil.getLN() plus a fixed suffix and read back as an int.
 * It is then used as an index into four scale factors, which are written into the activity's
 * resource configuration. getFontSize and setFontSize only delegate to the other methods.
 */
package com.bramero.vwechat.util.fontsize;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.bramero.vwechat.LoginUtil;
import com.bramero.vwechat.netty.util.ACache;

public class FontSizeCacheUtil {
    /**
     * Levels 0–3 index these scales, and level 1 is the unscaled default.
     */
    private final static float[] fontScales = {0.94f, 1.0f, 1.12f, 1.29f};

    public static int getFontSizeType() {
        String strFontType = ACache.get().getAsString(LoginUtil.getLN() + "FONT_SIZE_TYPE");
        try {
            return Integer.valueOf(strFontType);
        } catch (Exception e) {
            // A missing entry or non-numeric text falls back to level 1.
            return 1;
        }
    }

    /**
     * 根据字体大小级别，设置字体缩放系数
     */
    public static void applyFontScale(Activity currentActivity, int currentFontSizeType) {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            currentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            Configuration configuration = currentActivity.getResources().getConfiguration();
            // A level outside 0–3 throws here and is caught below, so no scale is applied.
            configuration.fontScale = FontSizeCacheUtil.fontScales[currentFontSizeType];
            currentActivity.getResources().updateConfiguration(configuration, metrics);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存字体大小到本地
     *
     * @param fontsizetype 字体大小级别
     */
    public static void saveFontSizeType(int fontsizetype){
        ACache.get().put(LoginUtil.getLN() + "FONT_SIZE_TYPE", String.valueOf(fontsizetype));
    }

    public static int getFontSize() {
        return getFontSizeType();
    }

    public static void setFontSize(Activity currentActivity, int fontSizeType) {
        applyFontScale(currentActivity, fontSizeType);
    }
}
