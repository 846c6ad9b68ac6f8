/*
 * Queues three tasks through b.a().a(...) and checks the order and thread in which they ran. The
 * first task blocks on a latch that is released only after all three are queued, and the third
 * task signals the end.
 */
package com.alipay.apmobilesecuritysdk.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** b: the queued tasks run in order on one worker thread. */
public class SerialTaskQueueTest {

    @Test
    public void queuedTasksRunInOrderOnOneWorker() throws Exception {
        final List<String> ran = new CopyOnWriteArrayList<>();
        final CountDownLatch gate = new CountDownLatch(1), done = new CountDownLatch(1);
        // Task 1 waits on gate. If tasks ran in parallel, task 2 would be recorded first and the
        // order check below would fail.
        b.a().a(() -> { await(gate); ran.add("1@" + Thread.currentThread().getId()); });
        b.a().a(() -> ran.add("2@" + Thread.currentThread().getId()));
        b.a().a(done::countDown);
        gate.countDown();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(2, ran.size());
        // Each entry has the form name@threadId, and substring(2) drops the two-character prefix;
        // for example, "1@17" gives "17".
        String worker = ran.get(0).substring(2);
        assertEquals("1@" + worker + ",2@" + worker, String.join(",", ran));
        // The worker thread must differ from the test thread, which shows the tasks did not run
        // inline when they were queued.
        assertTrue(Thread.currentThread().getId() != Long.parseLong(worker));
    }

    private static void await(CountDownLatch latch) {
        try {
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
