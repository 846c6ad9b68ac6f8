/*
 * Starts a BackendServer on port 80, runs GoodsSearchTester.runSearchTest and passes once a
 * "Tester" log line starting with "data=[" appears within 10000 ms. The server is stopped in
 * finally even when the wait fails.
 */
package com.mivimex.yoquan.search;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mivimex.yoquan.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GoodsSearchTesterTest {

    /** The tester posts to the fixed http://127.0.0.1 (port 80) of this machine, where the replacement runs here. */
    @Test
    public void searchTestPostsToThisMachineAndLogsTheAnswer() throws Exception {
        BackendServer backend = new BackendServer();
        // Ports below 1024 may need extra rights on Unix-like systems. If the bind fails, start
        // throws before the try and the test fails.
        backend.start(80);
        try {
            GoodsSearchTester.runSearchTest(new String[0]);
            assertTrue(AppHarness.waitFor(() -> ShadowLog.getLogsForTag("Tester").stream()
                    .anyMatch(log -> log.msg.startsWith("data=[")), 10000));
        } finally {
            backend.stop();
        }
    }
}
