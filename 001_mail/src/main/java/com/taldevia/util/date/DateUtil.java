package com.taldevia.util.date;

import com.taldevia.datatype.DataType;

import java.util.Date;

public class DateUtil {

	/**
	 * The date and time as text.
	 */
	public static String formatDate(final Date aDate) {
		return DataType.CHRONO.getConverter().genericFormatAsString(aDate);
	}

}
