package com.taldevia.util.task;

/**
 * Runs a processor, printing the stack trace of what it throws.
 */
public class SimpleTask implements Runnable {

	private final SimpleTaskProcessor processor;

	public SimpleTask(final SimpleTaskProcessor aProcessor) {
		this.processor = aProcessor;
	}

	public void run() {
		try {
			processor.process();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
