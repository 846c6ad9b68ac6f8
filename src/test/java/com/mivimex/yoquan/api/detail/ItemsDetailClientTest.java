/*
 * Runs ItemsDetailClient.loadDetail against a MockWebServer serving a detail page with no
 * code/message envelope. The test checks how the result is built. Protocol-relative shop and image
 * URLs gain "https:", an https image URL is kept, and the images field, which is a JSON array in a
 * string, becomes a list. With evaluates empty, the review list comes from evaluates2.
 */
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

    /** The goods detail page (mtop form, no envelope) that GoodsDetailedActivity loads from Items.detailUrl. */
    @Test
    public void loadDetailReadsShopImagesAndReviews() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("{\"data\":{\"seller\":{\"shopName\":\"露米\",\"shopIcon\":\"//img.example/s.png\","
                + "\"evaluates\":[],\"evaluates2\":[{\"nick\":\"a***b\",\"content\":\"好\"}]},"
                + "\"item\":{\"itemId\":\"6001\",\"title\":\"连衣裙\",\"images\":\"[\\\"//img.example/1.jpg\\\",\\\"https://img.example/2.jpg\\\"]\"}}}"));
        server.start();
        final AtomicReference<ItemsDetailModel> result = new AtomicReference<>();
        // Counted down by the callback, so the loop below knows when the result has arrived.
        final CountDownLatch done = new CountDownLatch(1);
        // The client is given the full URL, query included, and fetches it as it stands.
        new ItemsDetailClient().loadDetail(server.url("/h5/detail?itemNumId=6001").toString(), new ItemsDetailCallback() {
            @Override
            public void onResult(ItemsDetailModel model) {
                result.set(model);
                done.countDown();
            }
        });
        // The client fetches on its executor and answers through its handler, so the main looper is run until then.
        for (int i = 0; i < 1000 && !done.await(10, TimeUnit.MILLISECONDS); i++) {
            // Each round waits up to 10 ms on the latch and then runs main-looper tasks. With at
            // most 1000 rounds, the wait lasts about 10 s.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(result.get());
        // "//img.example/s.png" must come back with "https:" put in front.
        assertEquals("https://img.example/s.png", result.get().shopIcon);
        // Both entries come out as https URLs in their original order, whether or not they had a
        // scheme.
        assertEquals(Arrays.asList("https://img.example/1.jpg", "https://img.example/2.jpg"), result.get().images);
        // evaluates is empty in the reply, so the first review here must come from evaluates2.
        assertEquals("a***b", result.get().evaluateList.get(0).nick);
        server.shutdown();
    }
}
