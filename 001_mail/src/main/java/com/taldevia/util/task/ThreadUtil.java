package com.taldevia.util.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadUtil {

	/**
	 * A fixed pool whose threads are daemon threads named after the class, so that they never keep the program alive.
	 */
	public static ExecutorService newFixedThreadPool(final Class<?> aClass, final int aThreadCount) {
		final AtomicInteger aCounter = new AtomicInteger();
		return Executors.newFixedThreadPool(aThreadCount, new ThreadFactory() {
			public Thread newThread(final Runnable aRunnable) {
				final Thread aThread = new Thread(aRunnable, aClass.getSimpleName() + "-" + aCounter.incrementAndGet());
				aThread.setDaemon(true);
				return aThread;
			}
		});
	}

}
