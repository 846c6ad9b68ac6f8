/*
 * Posts one pre-encoded query string through both the synchronous and the asynchronous string
 * overloads of HttpClientUtil to a local MockWebServer, then reads each recorded request to
 * confirm that the body equals the query byte for byte. The synchronous call's handler result is
 * checked right after the call returns.
 */
package com.bin.common.httpclient;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.loopj.android.http.TextHttpResponseHandler;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The string overloads post an encoded query (RequestParamsCompat.getParamString) as the form body. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpClientUtilTest {

    @Test
    public void paramStringIsPostedAsTheFormBody() throws Exception {
        MockWebServer server = new MockWebServer();
        // Two canned responses are queued, one for each post, and the server hands them out in the
        // order the requests arrive.
        server.enqueue(new MockResponse().setBody("ok"));
        server.enqueue(new MockResponse().setBody("ok"));
        server.start();
        try {
            // The query joins encoded parameters with a raw "&page=2" suffix, so the body must be
            // sent unchanged, including the encoded non-ASCII text and the space.
            String query = new RequestParamsCompat("word", "女装 裙").getParamString() + "&page=2";
            // A one-slot array lets the anonymous handler hand back a result, because captured
            // locals must be effectively final.
            final String[] reply = new String[1];
            HttpClientUtil.syncPost(server.url("/sync").toString(), query, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    reply[0] = responseString;
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    reply[0] = "failed";
                }
            });
            assertEquals("ok", reply[0]);
            // The 5-second timeout bounds the wait for the recorded request.
            RecordedRequest sync = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals(query, sync.getBody().readUtf8());
            assertEquals("application/x-www-form-urlencoded", sync.getHeader("Content-Type"));

            // These handlers are left empty because only what the server receives is checked.
            // takeRequest below blocks until the background send arrives.
            HttpClientUtil.post(server.url("/async").toString(), query, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                }
            });
            RecordedRequest async = server.takeRequest(5, TimeUnit.SECONDS);
            assertEquals("/async", async.getPath());
            assertEquals(query, async.getBody().readUtf8());
        } finally {
            // Shutting down in finally frees the server's port even when an assertion fails.
            server.shutdown();
        }
    }
}
