/*
 * Stand-in for the Munion SDK's task tracker (com.taobao.munion.base.AsyncTaskManager): whether
 * BaseAsyncTasks are still running, and a bounded wait for them.
 */
package com.taobao.munion.base;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class AsyncTaskManager {

	static final AtomicInteger pending = new AtomicInteger();

	private AsyncTaskManager() {
	}

	public static boolean hasPendingTasks() {
		return pending.get() > 0;
	}

	/** Waits until no task runs or the time is up; true when none runs. */
	public static boolean await(long time, TimeUnit unit) {
		long end = System.nanoTime() + unit.toNanos(time);
		while (hasPendingTasks() && System.nanoTime() < end) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		return !hasPendingTasks();
	}
}
