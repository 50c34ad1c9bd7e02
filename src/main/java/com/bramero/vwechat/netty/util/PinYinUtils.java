/*
 * Converts Chinese text to pinyin with pinyin4j and derives simple sort keys from names, all
 * through static, stateless methods: full toneless spellings, one initial per character, an
 * uppercase A–Z bucket or "#", or text after the first slash.
 */
package com.bramero.vwechat.netty.util;

import com.rennodor.utils.StringUtils;

import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYinUtils {

	/**
	 * 汉字转换位汉语拼音，英文字符不变
	 * 
	 * @param chinese
	 *            汉字
	 * @return 拼音
	 */
	public static String toPinyin(String chinese) {
		String pinyin = "";
		// A null argument throws NullPointerException here.
		char[] nameChar = chinese.toCharArray();
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
		// If the format is rejected, the exception is swallowed and the partial result is
		// returned.
		try {
			for (char c : nameChar) {
				if (Character.toString(c).matches("[\\u4E00-\\u9FA5]+")) {// 如果是普通文字
					// Only the first reading of a polyphonic character is used.
					pinyin += PinyinHelper.toHanyuPinyinStringArray(c,
							defaultFormat)[0];
				} else {// 是英文或者其它字符
					pinyin += Character.toString(c);
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
		}
		return pinyin;
	}

	/**
	 * 汉字转换位汉语拼音首字母，英文字符不变
	 * 
	 * @param chinese
	 *            汉字
	 * @return 拼音
	 */
	public static String toPinyinInitials(String chinese) {
		String pinyin = "";
		char[] nameChar = chinese.toCharArray();
		for (int i = 0; i < nameChar.length; i++) {
			// Returns null for characters with no reading, so those are appended unchanged.
			String[] spell = PinyinHelper.toHanyuPinyinStringArray(nameChar[i]);
			if (spell != null) {
				pinyin += spell[0].charAt(0);
			} else {
				pinyin += nameChar[i];
			}
		}
		return pinyin;
	}

	/**
	 * 取首个字符：英文字母时返回其大写，否则返回"#"
	 * 
	 * @param name
	 * @return
	 */
	public static String getFirstLetter(String name) {
		if (name == null)
			return "#";
		if (name.trim().length() == 0) {
			return "#";
		}
		char c = name.trim().substring(0, 1).charAt(0);
		String pattern = "^[A-Za-z]+$";
		// For example, "  bob" gives "B", while "张三" or "1a" gives "#".
		if (Pattern.compile(pattern).matcher(c + "").matches()) {
			return (c + "").toUpperCase();
		} else {
			return "#";
		}
	}

	public static String stripPrefixBeforeSlash(String name) {
		String result = name;
		if (StringUtils.isNotEmpty(name)) {
			int idx = name.indexOf("/");
			// Requiring idx > 0 keeps names starting with a slash unchanged; "a/b/c" becomes
			// "b/c".
			if (idx > 0) {
				result = name.substring(idx + 1);
			}
		}
		return result;
	}
}
