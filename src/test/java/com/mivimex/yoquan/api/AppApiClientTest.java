/*
 * Runs AppApiClient.getConfig against a MockWebServer, with OkHttpClientManager's API host pointed
 * at it. The tests check the request's path and appid parameter. They check that a code-0 envelope
 * is parsed into a ConfigModel handed to success, and that a non-zero code reaches fail with the
 * envelope's code and message.
 */
package com.mivimex.yoquan.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bin.common.okhttp.OkHttpClientManager;
import com.bin.common.okhttp.ProtocolResponse;
import com.mivimex.yoquan.model.ConfigModel;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppApiClientTest {

    /**
     * A new server for each test instance, started in setUp and shut down in tearDown.
     */
    private final MockWebServer server = new MockWebServer();
    /**
     * Set by either callback, ending the wait loop in getConfig.
     */
    private boolean done;
    private ConfigModel config;
    /**
     * An Integer rather than an int, so null shows that fail was never called.
     */
    private Integer failCode;
    private String failMessage;

    @Before
    public void setUp() throws Exception {
        server.start();
        // The host includes "/youquan", so client paths are appended after it, as the path
        // assertion shows.
        OkHttpClientManager.getInstance().setApiHost(server.url("/youquan").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private void getConfig() throws Exception {
        new AppApiClient(RuntimeEnvironment.getApplication()).getConfig(new ProtocolResponse<ConfigModel>() {
            @Override
            public void success(ConfigModel configModel, long ts) {
                config = configModel;
                done = true;
            }

            @Override
            public void fail(int code, String msg) {
                failCode = code;
                failMessage = msg;
                done = true;
            }
        });
        // Runs pending main-looper tasks up to 500 times with 10 ms sleeps, about 5 s, in case the
        // answer is posted to the main thread. If no callback comes, it returns silently, and the
        // assertions then fail.
        for (int i = 0; i < 500 && !done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void configReplyIsParsedIntoTheModel() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"message\":\"\",\"data\":{\"shareUrl\":\"http://share/x\","
                + "\"tabs\":[{\"category_id\":7,\"name\":\"女装\"}],\"hotwords\":[{\"keyword\":\"连衣裙\"}]}}"));
        getConfig();

        // takeRequest returns the first request the server received, here the config call.
        HttpUrl url = server.takeRequest().getRequestUrl();
        assertEquals("/youquan/api/app/config", url.encodedPath());
        // appid carries the app's package name.
        assertEquals("com.mivimex.yoquan", url.queryParameter("appid"));
        assertNull(failCode);
        assertEquals("http://share/x", config.shareUrl);
        assertEquals(7, config.tabs.get(0).category_id);
        assertEquals("女装", config.tabs.get(0).name);
        assertEquals("连衣裙", config.hotwords.get(0).keyword);
    }

    @Test
    public void nonZeroCodeReachesFail() throws Exception {
        // Code 101 is non-zero, so the client must call fail with 101 and the message and never
        // call success.
        server.enqueue(new MockResponse().setBody("{\"code\":101,\"message\":\"参数错误\",\"data\":{}}"));
        getConfig();

        assertEquals(Integer.valueOf(101), failCode);
        assertEquals("参数错误", failMessage);
        // config stays null because success was not called.
        assertNull(config);
    }
}
