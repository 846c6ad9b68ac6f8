/*
 * Tests the category page reached from the main screen's brand tab. A ListView of top categories
 * drives a GridView of subcategories, and a subcategory opens a goods list whose row opens the
 * goods detail. The page fragment is found with BrandJobTest.find, and list rows are read through
 * BrandJobTest.title and row.
 */
package com.mivimex.yoquan.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivimex.yoquan.AppHarness;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.model.CategoryModel;
import com.mivimex.yoquan.module.GoodsDetailedActivity;
import com.mivimex.yoquan.module.MainActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CategoryJobTest {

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

    private static String name(android.widget.AdapterView<?> view, int i) {
        // Casts the adapter item to CategoryModel, so both the list and the grid must hold
        // CategoryModel items.
        return ((CategoryModel) view.getAdapter().getItem(i)).name;
    }

    @Test
    public void categoryListAndGridFromConfigOpenACategorysGoods() throws Exception {
        FragmentActivity main = (FragmentActivity) AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.main_bottom_tab_2).performClick();
        // Each 300 ms run lets the fragment switch finish before the next click or lookup.
        AppHarness.run(300);
        main.findViewById(R.id.tv_class).performClick();
        AppHarness.run(300);
        View page = BrandJobTest.find(main.getSupportFragmentManager(), MainTabHomeCategoryFragment.class).getView();
        ListView tabs = page.findViewById(R.id.listview);
        GridView grid = page.findViewById(R.id.gridview);
        assertEquals(5, tabs.getAdapter().getCount()); // the config tabs but 精选
        assertEquals("女装", name(tabs, 0));
        // Before any click the grid already shows the first category's two subcategories.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("连衣裙", name(grid, 0));

        // performItemClick with position 1 and id 1 selects the second category; the grid updates
        // at once, so no wait follows.
        tabs.performItemClick(null, 1, 1); // 男装
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("衬衫", name(grid, 0));
        grid.performItemClick(null, 0, 0);
        Activity goods = AppHarness.next(main);
        // The goods list is titled with the chosen subcategory's name.
        assertEquals("衬衫", ((TextView) goods.findViewById(R.id.title_text)).getText().toString());
        RecyclerView list = goods.findViewById(R.id.recyclerview);
        // Goods load from the backend asynchronously, so the row count is polled.
        assertTrue(AppHarness.waitFor(() -> list.getAdapter().getItemCount() == 1, 5000));
        assertEquals("简素男士免烫长袖衬衫 商务休闲", BrandJobTest.title(list, 0));
        BrandJobTest.row(list, 0).performClick();
        assertEquals(GoodsDetailedActivity.class.getName(), shadowOf(goods).getNextStartedActivity().getComponent().getClassName());
    }
}
