package com.taldevia.util;

import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

public class Util {

	public static boolean isEmptyOrNull(final String aString) {
		return aString == null || aString.isEmpty();
	}

	public static boolean isEmptyOrNull(final Collection<?> aCollection) {
		return aCollection == null || aCollection.isEmpty();
	}

	public static boolean isEmptyOrNull(final Map<?, ?> aMap) {
		return aMap == null || aMap.isEmpty();
	}

	public static boolean isEmptyOrNull(final Object[] anArray) {
		return anArray == null || anArray.length == 0;
	}

	/**
	 * The elements' text joined by the separator.
	 */
	public static String formatAsString(final Collection<?> aCollection, final char aSeparator) {
		final StringBuilder buffer = new StringBuilder();
		for (final Object anElement : aCollection) {
			if (buffer.length() > 0) {
				buffer.append(aSeparator);
			}
			buffer.append(anElement);
		}
		return buffer.toString();
	}

	/**
	 * The text split at each separator.
	 */
	public static String[] parseAsStringArray(final String aString, final char aSeparator) {
		return aString.split(Pattern.quote(String.valueOf(aSeparator)), -1);
	}

	/**
	 * The text between the first start and the next end after it, null when start isn't found.
	 */
	public static String retrieveString(final String aString, final String aStart, final String anEnd) {
		final int aStartIndex = aString.indexOf(aStart);
		if (aStartIndex < 0) {
			return null;
		}
		final int aBeginIndex = aStartIndex + aStart.length();
		final int anEndIndex = aString.indexOf(anEnd, aBeginIndex);
		return anEndIndex < 0 ? aString.substring(aBeginIndex) : aString.substring(aBeginIndex, anEndIndex);
	}

}
