package com.taldevia.manager.log;

public interface ILoggerManager {

	public boolean isInfoEnabled();

	public void info(String aText);

	public void warning(String aText);

	/**
	 * Told of what a logger records.
	 */
	public interface IloggerListener {

		public void onDebug(String aText);

		public void onError(String aText);

		public void onError(Throwable anException);

		public void onInfo(String aText);

		public void onWarning(String aText);

	}

}
