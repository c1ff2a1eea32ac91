package com.taldevia.util.string;

public class StringUtil {

	/**
	 * The text cut to at most that many characters.
	 */
	public static String cutContent(final String aString, final int aLength) {
		if (aString.length() <= aLength) {
			return aString;
		}
		return aString.substring(0, aLength);
	}

}
