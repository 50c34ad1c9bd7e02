/*
 * Gives several names to two inherited conversions. Every full-spelling method returns toPinyin
 * and every initials method returns toPinyinInitials, so the methods within each group give the
 * same result for the same name.
 */
package com.bramero.vwechat.util;

import com.bramero.vwechat.netty.util.PinYinUtils;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of a name (PinYinUtils' work): the full spelling, or the first letters.
 */
public class ToPinYin extends PinYinUtils {

    /**
     * Only this method declares the checked exception, so its callers must catch or pass it on
     * even though its body matches getFullPinYin.
     */
    public static String getPinYin(String chinese) throws BadHanyuPinyinOutputFormatCombination {
        return toPinyin(chinese);
    }

    public static String getFullPinYin(String chinese) {
        return toPinyin(chinese);
    }

    public static String getFullSpell(String chinese) {
        return toPinyin(chinese);
    }

    public static String toFullPinyin(String chinese) {
        return toPinyin(chinese);
    }

    public static String getHeadPinYin(String chinese) {
        return toPinyinInitials(chinese);
    }

    public static String getFirstSpell(String chinese) {
        return toPinyinInitials(chinese);
    }

    public static String getNonSpliteShortName(String chinese) {
        return toPinyinInitials(chinese);
    }
}
