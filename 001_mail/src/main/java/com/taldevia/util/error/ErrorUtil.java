package com.taldevia.util.error;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ErrorUtil {

	/**
	 * The message of the error, or its class name when it has none.
	 */
	public static String getErrorMessage(final Throwable anError) {
		final String aMessage = anError.getMessage();
		return aMessage != null ? aMessage : anError.getClass().getName();
	}

	/**
	 * The stack trace of the error as text, a line a frame.
	 */
	public static String formatError(final Throwable anError) {
		final StringWriter aWriter = new StringWriter();
		anError.printStackTrace(new PrintWriter(aWriter));
		return aWriter.toString().replace("\r", "").trim();
	}

}
