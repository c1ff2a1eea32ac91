package com.taldevia.datatype;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * The data types of the platform, each with the converter between its values and their text.
 */
public enum DataType {

	CHRONO("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

	private final Converter converter;

	private DataType(final String aPattern) {
		this.converter = new Converter(aPattern);
	}

	public Converter getConverter() {
		return converter;
	}

	public static class Converter {

		private final String pattern;

		private Converter(final String aPattern) {
			this.pattern = aPattern;
		}

		public String genericFormatAsString(final Object aValue) {
			return new SimpleDateFormat(pattern).format(aValue);
		}

		public Object genericParse(final String aString) throws ParseException {
			return new SimpleDateFormat(pattern).parse(aString);
		}

	}

}
