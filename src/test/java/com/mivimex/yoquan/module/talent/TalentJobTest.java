/*
 * Runs Robolectric UI tests of the talent article screens against a local backend that AppHarness
 * starts once for the class. The first test grows the backend's "talents" array, opens the list
 * from the main screen and checks that it loads a page of 10, then 12 after scrolling. It then
 * opens the last article and checks its title, goods and HTML, and the intent sent by a goods row.
 * The second test trims the data to one article and restores it. It then points the API host at a
 * closed port, restoring the host in finally, and opens an article id the backend is not expected
 * to hold, checking the loading view and the failure toast each time.
 */
package com.mivimex.yoquan.module.talent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bin.common.okhttp.OkHttpClientManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.AppHarness;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.api.ApiUrls;
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.model.TalentArticle;
import com.mivimex.yoquan.module.GoodsDetailedActivity;
import com.mivimex.yoquan.module.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J17: the shopping-talent articles, from the home tab's 达人说 tile to an article and its goods. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TalentJobTest {

    /**
     * The backend is shared by both tests, whose data edits go into the same JSON object.
     */
    @BeforeClass
    public static void up() throws Exception {
        AppHarness.startBackend();
    }

    @AfterClass
    public static void down() throws Exception {
        AppHarness.stopBackend();
    }

    /**
     * This reads the adapter's item count, not the laid-out children, so it works before any
     * layout pass.
     */
    private static int count(Activity a, int list) {
        return ((RecyclerView) a.findViewById(list)).getAdapter().getItemCount();
    }

    /**
     * Measuring and laying out a 720-pixel-wide view (360dp at xhdpi) that is 20000 pixels tall
     * creates view holders for deep positions. findViewHolderForAdapterPosition returns null for
     * rows that were not laid out.
     */
    private static View row(Activity a, int list, int position) {
        RecyclerView view = a.findViewById(list);
        view.measure(0, 0);
        view.layout(0, 0, 720, 20000);
        return view.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsArticlesAndOpensOneWithItsGoods() throws Exception {
        JsonArray talents = AppHarness.backend.data.getAsJsonArray("talents");
        for (int i = 0; i < 8; i++) { // 12 articles: two pages of 10
            // deepCopy keeps the added entries from sharing objects with the originals, and each
            // copy gets a distinct articleId from 500 to 507.
            JsonObject copy = talents.get(i % 4).getAsJsonObject().deepCopy();
            copy.addProperty("articleId", 500 + i);
            talents.add(copy);
        }
        Activity main = AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.layout_daren).performClick();
        Activity list = AppHarness.next(main);
        assertTrue(list instanceof TalentArticleListActivity);
        // The first page holds 10 articles, while the "new" row shows 4.
        assertTrue(AppHarness.waitFor(() -> count(list, R.id.recyclerview_all) == 10, 5000));
        assertEquals(4, count(list, R.id.recyclerview_new));
        assertEquals(View.GONE, list.findViewById(R.id.common_loading_layout).getVisibility());

        // Scrolling far past the bottom triggers the next page, so 10 + 2 = 12 items.
        list.findViewById(R.id.scrollView).scrollTo(0, 100000);
        assertTrue(AppHarness.waitFor(() -> count(list, R.id.recyclerview_all) == 12, 5000));
        // Position 11 is the copy added at i = 7, and 7 % 4 = 3, so it repeats the fourth seeded
        // article and its title.
        row(list, R.id.recyclerview_all, 11).performClick();
        Activity article = AppHarness.next(list);
        assertEquals("显瘦穿搭", ((TextView) article.findViewById(R.id.title_text)).getText().toString());
        assertTrue(AppHarness.waitFor(() -> count(article, R.id.recyclerview) == 3, 5000));
        // The HTML handed to loadDataWithBaseURL is read from the shadow, and it doubles as the
        // assertion message.
        String html = shadowOf((WebView) article.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<b>收腰</b>"));

        row(article, R.id.recyclerview, 0).performClick();
        // The shadow captures the started intent without launching GoodsDetailedActivity.
        Intent detail = shadowOf(article).getNextStartedActivity();
        assertEquals(GoodsDetailedActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("露米夏季碎花连衣裙女 收腰显瘦中长款", ((Items) detail.getSerializableExtra(AppConstants.SERIALIZABLE_MODEL_KEY)).item_title);
    }

    @Test
    public void oneTopArticleStillFillsTheNewRowAndFailedLoadsEndTheirLoading() throws Exception {
        JsonArray talents = AppHarness.backend.data.getAsJsonArray("talents");
        // A full copy is kept so the entries removed below can be put back in finally.
        JsonArray all = talents.deepCopy();
        try {
            // The trim runs under the backend object's monitor, so it cannot interleave with code
            // that synchronizes on that object.
            synchronized (AppHarness.backend) {
                while (talents.size() > 1) talents.remove(1);
            }
            Activity list = AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), TalentArticleListActivity.class));
            assertTrue(AppHarness.waitFor(() -> count(list, R.id.recyclerview_all) == 1, 5000));
            // With a single article, the "new" row holds 1 item rather than 4.
            assertEquals(1, count(list, R.id.recyclerview_new));
        } finally {
            synchronized (AppHarness.backend) {
                // Entries are re-added from index 1 because index 0 was never removed, which
                // restores the original order.
                for (int i = 1; i < all.size(); i++) talents.add(all.get(i));
            }
        }

        // Port 1 on loopback refuses the connection, so the list load fails. The finally block
        // restores the real host for later tests.
        OkHttpClientManager.getInstance().setApiHost("http://127.0.0.1:1/youquan"); // no server there
        try {
            Activity failed = AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), TalentArticleListActivity.class));
            assertTrue(AppHarness.waitFor(() -> failed.findViewById(R.id.common_loading_layout).getVisibility() == View.GONE, 5000));
            assertEquals("加载失败，请重试!", ShadowToast.getTextOfLatestToast());
        } finally {
            OkHttpClientManager.getInstance().setApiHost(ApiUrls.fullBaseUrl);
        }

        // Resetting makes sure the toast checked below comes from the article load and not from
        // the earlier list failure with the same text.
        ShadowToast.reset();
        TalentArticle gone = new TalentArticle();
        // Id 999999 lies outside the 500 to 507 copies and is meant to be absent, so the article
        // load fails.
        gone.articleId = 999999;
        gone.shortTitle = "已删除";
        Activity article = AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), TalentArticleActivity.class)
                .putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, gone));
        assertTrue(AppHarness.waitFor(() -> article.findViewById(R.id.common_loading_layout).getVisibility() == View.GONE, 5000));
        assertEquals("加载失败，请重试!", ShadowToast.getTextOfLatestToast());
    }
}
