/*
 * Static checks of whole inputs against regular expressions; each call compiles its pattern again.
 */
package com.bramero.vwechat.managecompany.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName: PatternUtil
 * @Description: 正则表达式验证类
 */
public class PatternUtil {

    public static boolean isValidName(CharSequence str) {
        Pattern pattern = Pattern.compile("[a-zA-Z0-9\u00a0-\ud7ff\uf900-\ufdcf\ufdf0-\uffef]*");
        Matcher matcher = pattern.matcher(str);
        // matches() needs the whole input to fit, and the star lets an empty input pass.
        return matcher.matches();
    }

    /**
     * 只支持中国大陆11位手机号验证
     */
    public static boolean isPhoneNumber(CharSequence str) {
        Pattern pattern = Pattern.compile("((1)\\d{10})");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }
}
