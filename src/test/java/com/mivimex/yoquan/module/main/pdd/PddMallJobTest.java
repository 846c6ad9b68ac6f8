/*
 * Robolectric test of the second mall screen, PddMainActivity, using openMall, goodsRows and
 * tabTitles from JDMallJobTest. Its pages are therefore expected to use the same goods adapter and
 * JDItems rows. One run walks the tabs, opens an item, then checks search, a hot word and the
 * category panel, starting from a fresh app with no user.
 */
package com.mivimex.yoquan.module.main.pdd;

import static com.mivimex.yoquan.module.main.BrandJobTest.laidOut;
import static com.mivimex.yoquan.module.main.jd.JDMallJobTest.goodsRows;
import static com.mivimex.yoquan.module.main.jd.JDMallJobTest.openMall;
import static com.mivimex.yoquan.module.main.jd.JDMallJobTest.tabTitles;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.AppHarness;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.model.JDItems;
import com.mivimex.yoquan.module.ItemActivity;
import com.mivimex.yoquan.module.main.jd.JDMallJobTest;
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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PddMallJobTest {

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

    @Test
    public void pddMallTabsListPddItemsSearchAndPanels() throws Exception {
        FragmentActivity mall = openMall(PddMainActivity.class, "拼多多商城");
        assertEquals("拼多多优惠", ((TextView) mall.findViewById(R.id.title_text)).getText().toString());
        assertEquals("[精选, 女装, 男装, 美妆, 美食, 数码家电]", tabTitles(mall).toString());
        // Five item rows on the first tab confirm it has loaded before switching tabs.
        goodsRows(mall, PddMainGoodsFragment.class, 0, 5);
        ((SmartTabLayout) mall.findViewById(R.id.pager_title_strip)).getTabAt(1).performClick();
        // Category 1 is the second tab, where two item rows are expected.
        List<Integer> women = goodsRows(mall, PddMainGoodsFragment.class, 1, 2);
        // goodsRows left the found page's list in JDMallJobTest.list; women holds adapter
        // positions, and the second item is the one clicked.
        laidOut(JDMallJobTest.list).findViewHolderForAdapterPosition(women.get(1)).itemView.performClick();
        Intent item = shadowOf(mall).getNextStartedActivity();
        assertEquals(ItemActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("女士冰丝防晒衣 薄款", ((JDItems) item.getSerializableExtra(AppConstants.SERIALIZABLE_MODEL_KEY)).itemName);

        mall.findViewById(R.id.img_search).performClick();
        // getNextStartedActivity consumes each intent, so every check reads the start caused by
        // the click just before it.
        assertEquals(SearchActivity.class.getName(), shadowOf(mall).getNextStartedActivity().getComponent().getClassName());
        mall.findViewById(R.id.txt_words).performClick();
        ((GridView) mall.findViewById(R.id.words_grid)).performItemClick(null, 0, 0);
        // The hot word at position 0 is passed as extra_key.
        assertEquals("连衣裙", shadowOf(mall).getNextStartedActivity().getStringExtra("extra_key"));
        mall.findViewById(R.id.pager_title_more_layout).performClick();
        ViewGroup panel = mall.findViewById(R.id.gridlayout);
        panel.getChildAt(4).performClick(); // 美食
        // Panel child 4 selects pager page 4, the same index as its tab.
        assertEquals(4, ((ViewPager) mall.findViewById(R.id.viewpager)).getCurrentItem());
    }
}
