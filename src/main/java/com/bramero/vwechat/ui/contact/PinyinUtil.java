/*
 * Turns Chinese text into lowercase pinyin without tone marks, writing ü as v, through pinyin4j
 * with one output format that is built on first use and then reused.
 */
package com.bramero.vwechat.ui.contact;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinUtil {
    private static HanyuPinyinOutputFormat formatter;

    public static String toPinyin(String str) throws BadHanyuPinyinOutputFormatCombination {
        if (formatter == null) {
            formatter = new HanyuPinyinOutputFormat();
            formatter.setCaseType(HanyuPinyinCaseType.LOWERCASE);
            formatter.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            formatter.setVCharType(HanyuPinyinVCharType.WITH_V);
        }

        // The final true asks pinyin4j to keep characters it cannot convert; for example, 绿 comes
        // back as lv.
        return PinyinHelper.toHanYuPinyinString(str, formatter/* hanyupinyin output format */, null, true);
    }
}
