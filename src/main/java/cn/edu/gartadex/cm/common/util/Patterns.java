package cn.edu.gartadex.cm.common.util;

import java.util.regex.Pattern;

public class Patterns {
	/** Digits, letters, '+' and '-'. */
	public static final Pattern tokenPattern = Pattern.compile("[0-9a-zA-Z+-]*");
	/**
	 * Same instance as tokenPattern; the '*' means an empty string matches too.
	 */
	public static final Pattern fallbackPattern = tokenPattern;
	/** Default pattern */
	public static final Pattern defaultPattern = tokenPattern;

	/** Twelve upper-case letters or digits */
	public static final Pattern upperCodePattern = Pattern
			.compile("[A-Z0-9]{12}");
}
