/*
 * Robolectric tests of the mall screen driven by JDMainActivity, plus public helpers that
 * PddMallJobTest reuses for its own mall. openMall waits for the app config and starts the screen
 * with a category name. goodsRows finds a category's page and the positions of its item rows,
 * leaving that page's list in the static list field. tabTitles reads the tab strip. The tests
 * switch tabs, click an item row and check that ItemActivity receives the item, then check search,
 * hot words and the category panel.
 */
package com.mivimex.yoquan.module.main.jd;

import static com.mivimex.yoquan.module.main.BrandJobTest.laidOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.AppHarness;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.adapter.HomePageGoodsAdapter;
import com.mivimex.yoquan.model.JDItems;
import com.mivimex.yoquan.module.ItemActivity;
import com.mivimex.yoquan.module.main.BrandJobTest;
import com.mivimex.yoquan.module.search.SearchActivity;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class JDMallJobTest {

    @BeforeClass
    public static void up() throws Exception {
        AppHarness.startBackend();
    }

    @AfterClass
    public static void down() throws Exception {
        AppHarness.stopBackend();
    }

    /** AppManager keeps the first test's context and user (static, set once per JVM); give each test a fresh app. */
    @Before
    public void freshApp() throws Exception {
        AppHarness.freshApp();
        AppManager.user = null;
    }

    /** The mall as the home icon row opens it. */
    public static FragmentActivity openMall(Class<?> mall, String name) throws Exception {
        assertTrue(AppHarness.waitFor(() -> AppManager.config != null, 5000)); // loaded at start, before the home screen shows
        return (FragmentActivity) AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), mall)
                .putExtra("extra_key_category", name).putExtra("extra_key", 1));
    }

    /** The shown list of the last goodsRows call. */
    public static RecyclerView list;

    /** The goods rows (JD/PDD items) of the mall page of that category, once there are the given number. */
    public static List<Integer> goodsRows(FragmentActivity mall, Class<?> pageType, int category, int count) throws Exception {
        // Holds adapter positions rather than a count, because entries whose data is null or not
        // JDItems are skipped; a goods row's index can therefore differ from its list position.
        List<Integer> rows = new ArrayList<>();
        assertTrue(AppHarness.waitFor(() -> {
            // Both results are reset on every poll, so a retry never keeps rows or a list from an
            // earlier attempt.
            rows.clear();
            list = null;
            // Scans the siblings of one pageType fragment for the page whose extra_key_category
            // matches; pages without a view are passed over.
            for (Fragment f : BrandJobTest.find(mall.getSupportFragmentManager(), pageType).getParentFragment().getChildFragmentManager().getFragments())
                if (f.getArguments().getInt("extra_key_category") == category && f.getView() != null) list = f.getView().findViewById(R.id.recyclerview);
            // The cast expects each mall page to use HomePageGoodsAdapter; a null list yields no
            // rows and the poll continues.
            HomePageGoodsAdapter adapter = list == null ? null : (HomePageGoodsAdapter) list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getItemCount(); i++)
                if (adapter.getItems().get(i) != null && adapter.getItems().get(i).data instanceof JDItems) rows.add(i);
            // The match must be exact: fewer rows keep the wait polling, and more rows make it
            // time out and fail.
            return rows.size() == count;
        }, 5000));
        return rows;
    }

    public static List<String> tabTitles(Activity mall) {
        SmartTabLayout strip = mall.findViewById(R.id.pager_title_strip);
        List<String> titles = new ArrayList<>();
        // The loop relies on getTabAt returning null past the last tab.
        for (int i = 0; strip.getTabAt(i) != null; i++) titles.add(((TextView) strip.getTabAt(i)).getText().toString());
        return titles;
    }

    @Test
    public void jdMallTabsListJdItemsThatOpenTheirDetail() throws Exception {
        FragmentActivity mall = openMall(JDMainActivity.class, "京东商城");
        assertEquals("京东商城", ((TextView) mall.findViewById(R.id.title_text)).getText().toString());
        assertEquals("[精选, 食品, 数码, 家电]", tabTitles(mall).toString());
        // Waits for five item rows on the first tab before switching tabs.
        goodsRows(mall, JDMainGoodsFragment.class, 0, 5);
        ((SmartTabLayout) mall.findViewById(R.id.pager_title_strip)).getTabAt(1).performClick();
        List<Integer> food = goodsRows(mall, JDMainGoodsFragment.class, 1, 2);
        // food holds adapter positions, so the first food item is opened through its view holder
        // after laidOut has laid the list out.
        laidOut(list).findViewHolderForAdapterPosition(food.get(0)).itemView.performClick();
        Intent item = shadowOf(mall).getNextStartedActivity();
        assertEquals(ItemActivity.class.getName(), item.getComponent().getClassName());
        // The clicked item travels as a serializable extra under SERIALIZABLE_MODEL_KEY.
        assertEquals("京东自营 坚果礼盒 1.2kg", ((JDItems) item.getSerializableExtra(AppConstants.SERIALIZABLE_MODEL_KEY)).itemName);
    }

    @Test
    public void jdMallSearchHotWordsAndCategoryPanel() throws Exception {
        FragmentActivity mall = openMall(JDMainActivity.class, "京东商城");
        mall.findViewById(R.id.img_search).performClick();
        Intent search = shadowOf(mall).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // The search icon passes no keyword extra.
        assertNull(search.getStringExtra("extra_key"));

        mall.findViewById(R.id.txt_words).performClick();
        ((GridView) mall.findViewById(R.id.words_grid)).performItemClick(null, 2, 2);
        // The third hot word, at position 2, is passed as the search keyword.
        assertEquals("蓝牙耳机", shadowOf(mall).getNextStartedActivity().getStringExtra("extra_key"));

        mall.findViewById(R.id.pager_title_more_layout).performClick();
        ViewGroup panel = mall.findViewById(R.id.gridlayout);
        // Child 2 of the category panel moves the pager to page 2, so the panel order follows the
        // tab order.
        panel.getChildAt(2).performClick();
        assertEquals(2, ((ViewPager) mall.findViewById(R.id.viewpager)).getCurrentItem());
    }
}
