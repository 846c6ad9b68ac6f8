/*
 * Tests the main screen's home tab against the test backend. It covers the config's category tabs,
 * page 0's banner and sections, and paging through a category's goods. It also covers the hot-word
 * grid, the category panel, the guess-you-like row added on return from a detail, and the default
 * categories used when the config is empty. fresh() and start() are shared with other test
 * classes. fresh() gives a new app and clears AppManager's loaded data. start() goes through the
 * welcome screen with the first-run flag off, waits for the data, and builds the main screen from
 * the welcome screen's next intent. home() and list() find page fragments by the tags
 * FragmentPagerAdapter gives them.
 */
package com.mivimex.yoquan.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.AppHarness;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.EnumConfig;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.adapter.HomePageGoodsAdapter;
import com.mivimex.yoquan.model.BannerModel;
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.module.search.SearchActivity;
import com.mivimex.yoquan.module.splash.SharedConfig;
import com.mivimex.yoquan.module.splash.WelcomeActivity;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** J5 home goods: category tabs, paged goods lists, page 0's sections, hot words, category panel, guess you like. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeJobTest {

    @BeforeClass
    public static void up() throws Exception {
        AppHarness.startBackend();
    }

    @AfterClass
    public static void down() throws Exception {
        AppHarness.stopBackend();
    }

    @Before
    public void reset() throws Exception {
        fresh();
    }

    /**
     * App statics outlive the app from one test to the next in this JVM (AppManager.init keeps the first test's
     * Application): each test starts from its own app and no loaded data.
     */
    static void fresh() throws Exception {
        AppHarness.freshApp();
        AppManager.config = null;
        AppManager.banners = null;
        AppManager.jdItems = null;
        AppManager.pddItems = null;
        AppManager.items = null;
        // Reset so the main screen does not start out marked as paused by an earlier test.
        AppManager.isMainPaused = false;
    }

    /** A later start: the welcome screen (with the app data loaded) moves on to the main screen, kept in a controller. */
    static ActivityController<MainActivity> start() throws Exception {
        // Writing false under "First" and committing it before launch sends the welcome screen
        // down the returning-start path.
        new SharedConfig(RuntimeEnvironment.getApplication()).GetConfig().edit().putBoolean("First", false).commit();
        WelcomeActivity welcome = AppHarness.launch(null);
        // All three of banners, jdItems and pddItems must be loaded before moving on; up to 5 s is
        // allowed.
        assertTrue(AppHarness.waitFor(() -> AppManager.banners != null && AppManager.jdItems != null && AppManager.pddItems != null, 5000));
        // The extra second lets the welcome screen start the main screen, whose intent is then
        // taken to build the controller.
        AppHarness.run(1000);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
    }

    static View home(MainActivity main) {
        // FragmentPagerAdapter tags each page fragment as "android:switcher:" + pager id + ":" +
        // position; this finds position 0 of the main pager.
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.tab_viewpager + ":0").getView();
    }

    /** The goods list of a category page, once it holds the given number of rows. */
    static RecyclerView list(MainActivity main, int page, int rows) throws Exception {
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.tab_viewpager + ":0");
        // Category pages sit in the home fragment's child fragment manager, not the activity's, so
        // the lookup goes through getChildFragmentManager.
        RecyclerView list = home.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + page)
                .getView().findViewById(R.id.recyclerview);
        // The wait's result is ignored. If 3 s was not enough, the assertEquals that follows
        // reports the real count.
        AppHarness.waitFor(() -> list.getAdapter().getItemCount() == rows, 3000);
        assertEquals(rows, list.getAdapter().getItemCount());
        return list;
    }

    private static List<String> tabTitles(MainActivity main) {
        SmartTabLayout strip = home(main).findViewById(R.id.pager_title_strip);
        List<String> titles = new ArrayList<>();
        // Stops at the first index with no tab view, so the list follows the strip's own children.
        for (int i = 0; strip.getTabAt(i) != null; i++) {
            titles.add(((TextView) strip.getTabAt(i)).getText().toString());
        }
        return titles;
    }

    private static int count(View parent, int id) {
        View view = parent.findViewById(id);
        // AdapterView children report getCount and RecyclerView ones report getItemCount. Any
        // other view type under the id throws ClassCastException.
        return view instanceof AdapterView ? ((AdapterView) view).getAdapter().getCount() : ((RecyclerView) view).getAdapter().getItemCount();
    }

    @Test
    public void configTabsAndPageZeroSections() throws Exception {
        MainActivity main = start().get();
        assertEquals(Arrays.asList("精选", "女装", "男装", "美妆", "美食", "数码家电"), tabTitles(main));
        RecyclerView list = list(main, 0, 3 + 12); // banner, icon row, sections, then all 12 goods
        AdapterView banner = list.findViewById(R.id.banner);
        List<String> banners = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            banners.add(((BannerModel) banner.getAdapter().getItem(i)).name);
        }
        assertEquals(Arrays.asList("夏日穿搭", "天猫超市", "京东秒杀", "新人专享"), banners); // module 0's
        assertTrue(list.findViewById(R.id.layout_toutiao).isShown());
        assertEquals(3, count(list, R.id.grid_view));  // subjects
        assertEquals(3, count(list, R.id.grid_plate)); // plates
        assertEquals(6, count(list, R.id.rv_brand)); // those with a logo
        assertEquals(5 + 1, count(list, R.id.rv_pdd)); // with the "more" tile
        assertEquals(5 + 1, count(list, R.id.rv_jd));
    }

    @Test
    public void categoryPagesLoadTwentyAPageAndStopAtTheEnd() throws Exception {
        // Keeps the original array for the finally block. addWomenGoods swaps in a new array each
        // time and never changes this one.
        JsonArray saved = AppHarness.backend.data.getAsJsonArray("goods");
        try {
            // With a page size of 20, the first request fills 20 rows and the second brings the
            // remaining 5.
            addWomenGoods(23); // 女装 then holds 25 goods
            MainActivity main = start().get();
            ((SmartTabLayout) home(main).findViewById(R.id.pager_title_strip)).getTabAt(1).performClick();
            RecyclerView list = list(main, 1, 20);
            // Scrolling to the last loaded row, 19, triggers the next page; list(main, 1, 25) then
            // waits for all 25 rows.
            list.smoothScrollToPosition(19);
            list(main, 1, 25);
            addWomenGoods(20); // the last page was short: scrolling to the end asks for no more
            list.smoothScrollToPosition(24);
            // The 1500 ms gives any request time to land. The count staying at 25 shows that the
            // short second page (5 < 20) ended the paging, even though the backend now holds more.
            AppHarness.run(1500);
            assertEquals(25, list.getAdapter().getItemCount());
        } finally {
            // Restores the saved goods so later tests see the original list.
            AppHarness.backend.data.add("goods", saved);
        }
    }

    /** The server's goods with n more copies of a 女装 goods (a new list, so no request reads it half made). */
    private static void addWomenGoods(int n) {
        // Works on a deep copy, so the array the backend is serving is never changed while a
        // request reads it.
        JsonArray goods = AppHarness.backend.data.getAsJsonArray("goods").deepCopy();
        for (int i = 0; i < n; i++) {
            // Every copy is made from goods.get(0), so the first goods must be a 女装 one for the
            // counts above to hold.
            JsonObject copy = goods.get(0).getAsJsonObject().deepCopy();
            // Ids come from the growing size, so each copy gets a distinct id and source id. With
            // n goods, the first copy gets 1000 + n and "90000 + n".
            copy.addProperty("id", 1000 + goods.size());
            copy.addProperty("item_source_id", String.valueOf(90000 + goods.size()));
            goods.add(copy);
        }
        AppHarness.backend.data.add("goods", goods);
    }

    @Test
    public void hotWordsAndCategoryPanelAct() throws Exception {
        MainActivity main = start().get();
        View home = home(main);
        TextView words = home.findViewById(R.id.txt_words);
        // Clicking the label opens the hot-word grid and changes the label. Picking a word starts
        // the search and changes it back.
        words.performClick();
        assertEquals("关闭热搜", words.getText().toString());
        AdapterView grid = home.findViewById(R.id.words_grid);
        assertEquals(4, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("连衣裙", search.getStringExtra("extra_key"));
        assertEquals("热搜", words.getText().toString());

        home.findViewById(R.id.pager_title_more_layout).performClick();
        GridLayout panel = home.findViewById(R.id.gridlayout);
        assertEquals(6, panel.getChildCount());
        // Child 3 selects ViewPager page 3, so the panel's children follow the tab order.
        panel.getChildAt(3).performClick(); // 美妆
        assertEquals(3, ((ViewPager) home.findViewById(R.id.viewpager)).getCurrentItem());
        // Page 3 is expected to hold exactly two goods.
        list(main, 3, 2);
    }

    @Test
    public void goodsOpensItsDetailAndBackOnHomeGuessYouLike() throws Exception {
        ActivityController<MainActivity> controller = start();
        RecyclerView list = list(controller.get(), 0, 15);
        // Scrolls first so a holder exists for position 3; the 100 ms lets the layout run before
        // the lookup.
        list.scrollToPosition(3);
        AppHarness.run(100);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        Items goods = (Items) intent.getSerializableExtra(AppConstants.SERIALIZABLE_MODEL_KEY);
        assertEquals(GoodsDetailedActivity.class.getName(), intent.getComponent().getClassName());
        // The main screen is paused before the detail opens. The detail sets AppManager.items, and
        // resuming the main screen then adds the guess-you-like row.
        controller.pause();
        Activity detail = AppHarness.open(intent);
        assertTrue(AppHarness.texts(detail).contains(goods.item_title));
        assertTrue(AppHarness.waitFor(() -> AppManager.items != null, 3000));
        detail.finish();
        controller.resume();
        // 16 = the 15 earlier rows plus one guess-you-like row, which sits at position 5 (3 header
        // rows + 2).
        assertEquals(16, list.getAdapter().getItemCount());
        assertEquals(HomePageGoodsAdapter.TYPE_GUESS_LIKE, list.getAdapter().getItemViewType(3 + 2));
    }

    @Test
    public void emptyConfigFallsBackToTheDefaultCategories() throws Exception {
        JsonObject config = AppHarness.backend.data.getAsJsonObject("config");
        // Waits for the app's startup load to finish with the real config before the backend's
        // config is swapped.
        assertTrue(AppHarness.waitFor(() -> AppManager.config != null, 5000)); // the app's own first load
        // With an empty item list, config.tabs stays null and the tabs come from
        // EnumConfig.GoodsCategory in declaration order.
        AppHarness.backend.data.add("config", JsonParser.parseString("{\"_items\": []}"));
        try {
            MainActivity main = start().get();
            assertNull(AppManager.config.tabs);
            List<String> names = new ArrayList<>();
            for (EnumConfig.GoodsCategory category : EnumConfig.GoodsCategory.values()) {
                names.add(category.getName());
            }
            assertEquals(names, tabTitles(main));
            list(main, 0, 3 + 12);
        } finally {
            // Puts the original config back even if an assertion failed.
            AppHarness.backend.data.add("config", config);
        }
    }
}
