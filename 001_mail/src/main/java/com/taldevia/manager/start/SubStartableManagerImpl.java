package com.taldevia.manager.start;

import com.taldevia.manager.log.ILoggerManager;

/**
 * A manager started and stopped under a parent manager, to which it logs.
 */
public abstract class SubStartableManagerImpl implements IStartableManager, ILoggerManager {

	private final ILoggerManager parentManager;

	protected SubStartableManagerImpl(final ILoggerManager aParentManager) {
		this.parentManager = aParentManager;
	}

	public ILoggerManager getParentManager() {
		return parentManager;
	}

	public void start() throws Exception {
		specificStart();
	}

	public void stop() throws Exception {
		specificStop();
	}

	protected abstract void specificStart() throws Exception;

	protected abstract void specificStop() throws Exception;

	public boolean isInfoEnabled() {
		return parentManager.isInfoEnabled();
	}

	public void info(final String aText) {
		parentManager.info(aText);
	}

	public void warning(final String aText) {
		parentManager.warning(aText);
	}

}
