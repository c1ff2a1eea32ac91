package com.taldevia.manager.log;

/**
 * The logger that records nothing.
 */
public class EmptyLoggerImpl implements ILoggerManager {

	public boolean isInfoEnabled() {
		return false;
	}

	public void info(final String aText) {
	}

	public void warning(final String aText) {
	}

}
