package com.alipay.apmobilesecuritysdk.g;

import java.util.LinkedList;

/**
 * All tasks share one list, and the worker thread is started lazily on the first add.
 */
public final class b {
	private static b a = new b();
	Thread b = null;
	LinkedList<Runnable> c = new LinkedList<>();

	public static b a() {
		return a;
	}

	// Queues the task and starts a worker thread if none is running
	public final synchronized void a(Runnable runnable) {
		c.add(runnable);

		if (b == null) {
			b = new Thread(new c(this));
			b.start();
		}
	}
}
