package com.alipay.apmobilesecuritysdk.g;

/**
 * The worker b starts: runs the queued tasks in order, then clears b's thread and ends.
 */
final class c implements Runnable {
	private final b a;

	c(b bVar) {
		a = bVar;
	}

	@Override
	public final void run() {
		while (true) {
			Runnable runnable;
			// The empty poll and the clearing of a.b happen under one lock on a.
			synchronized (a) {
				runnable = a.c.pollFirst();
				if (runnable == null) {
					a.b = null;
					return;
				}
			}
			// Tasks run outside the lock; one that throws is printed and skipped, and the next
			// still runs.
			try {
				runnable.run();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
