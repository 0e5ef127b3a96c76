/*
 * Pads work out to a minimum time: the start time is taken at construction, and forceWait sleeps
 * only what is left of waitTime, then restarts the clock. With waitTime 500 and 200 elapsed, it
 * sleeps 300.
 */
package com.renvitro.android.fuelcosts.tools;

import android.os.SystemClock;

public class Waiter {
	long startTime;
	long endTime;
	long waitTime;

	public Waiter(long waitTime) {
		this.waitTime = waitTime;
		startTime = SystemClock.currentThreadTimeMillis();
	}

	public void forceWait() {
		forceWait(waitTime);
	}

	public void forceWait(long waitTime) {
		endTime = SystemClock.currentThreadTimeMillis();
		long diff = waitTime;
		if (endTime - startTime > waitTime)
			diff = 0;
		else
			diff = waitTime - (endTime - startTime);

		try {
			Thread.sleep(diff);
		} catch (InterruptedException e) {
		}
		startTime = SystemClock.currentThreadTimeMillis();
	}

}
