/*
 * Stand-in for the Scheduler of the org.tiling.scheduling library, which no registry serves:
 * only what the mail module calls, over a daemon java.util.Timer.
 */
package org.tiling.scheduling;

import java.util.Timer;

public class Scheduler {

	private final Timer timer = new Timer(true);

	public void cancel() {
		timer.cancel();
	}

}
