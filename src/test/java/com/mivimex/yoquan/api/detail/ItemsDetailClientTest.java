package com.mivimex.yoquan.api.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ItemsDetailClientTest {

    @Test
    public void loadImagesReadsTheThumbnailListOfATaobaoPage() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(
                "<html><body><img src=\"//img.example/logo.jpg\"><ul id=\"J_UlThumb\">"
                        + "<li><img src=\"//img.example/blank.gif\" data-src=\"//img.example/bao/a.jpg_60x60q90.jpg\"></li>"
                        + "<li><img src=\"//img.example/bao/b.jpg_60x60q90.jpg\"></li></ul></body></html>"));
        server.start();
        final AtomicReference<ItemsDetailModel> result = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        new ItemsDetailClient().loadImages(server.url("/item.taobao.htm?id=1").toString(), new ItemsDetailCallback() {
            @Override
            public void onResult(ItemsDetailModel model) {
                result.set(model);
                done.countDown();
            }
        });
        // The client fetches on its executor and answers through its handler, so the main looper is run until then.
        for (int i = 0; i < 1000 && !done.await(10, TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result.get());
        assertEquals(Arrays.asList("http://img.example/bao/a.jpg_720x720.jpg", "http://img.example/bao/b.jpg_720x720.jpg"),
                result.get().images);
        assertEquals("Mozilla/5.0 (Windows NT 6.1; WOW64; rv:33.0) Gecko/20100101 Firefox/33.0",
                server.takeRequest().getHeader("User-Agent"));
        server.shutdown();
    }
}
