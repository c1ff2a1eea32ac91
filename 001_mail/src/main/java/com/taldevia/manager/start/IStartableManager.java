package com.taldevia.manager.start;

public interface IStartableManager {

	public void start() throws Exception;

	public void stop() throws Exception;

}
