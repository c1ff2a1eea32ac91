package com.taldevia.util.task;

public abstract class SimpleTaskProcessor {

	public abstract void process() throws Exception;

}
