/*
 * Tests the brand page of the main screen and the screens it leads to, with a fresh app and no
 * user before each test. Helpers find a fragment anywhere in the fragment tree and force a
 * RecyclerView to lay out so its row holders exist; CategoryJobTest reuses find, row and title.
 * The first test opens a brand's goods list and flips its sort tabs, waiting for the first row's
 * title to change after each reload. The second test opens all brands from the recommended strip's
 * last tile.
 */
package com.mivimex.yoquan.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mivimex.yoquan.AppHarness;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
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
public class BrandJobTest {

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

    public static Fragment find(FragmentManager fm, Class<?> type) {
        // Depth-first: each fragment is tested before its children, and child managers are
        // searched only for added fragments; null when no fragment of the type exists.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return f;
            Fragment inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    public static RecyclerView laidOut(RecyclerView list) {
        // Under Robolectric no view holders are bound without a manual measure and layout; 720 px
        // is the 360dp width at xhdpi, and 20000 px is tall enough to bind every row used here.
        list.measure(0, 0);
        list.layout(0, 0, 720, 20000);
        return list;
    }

    public static View row(RecyclerView list, int position) {
        // Throws NullPointerException when the position has no bound holder.
        return laidOut(list).findViewHolderForAdapterPosition(position).itemView;
    }

    public static String title(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = laidOut(list).findViewHolderForAdapterPosition(position);
        // Returning "" instead of failing lets waitFor predicates keep polling through a reload.
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(R.id.title)).getText().toString(); // "" while reloading
    }

    private static RecyclerView brandsTab(FragmentActivity main) throws Exception {
        main.findViewById(R.id.main_bottom_tab_2).performClick();
        // Lets the tab switch and fragment creation settle before the fragment is looked up.
        AppHarness.run(300);
        RecyclerView list = (RecyclerView) find(main.getSupportFragmentManager(), FrameHomeBrandFragment.class).getView().findViewById(R.id.recyclerview);
        assertTrue(AppHarness.waitFor(() -> list.getAdapter().getItemCount() == 4, 5000));
        return list;
    }

    @Test
    public void brandWithGoodsOpensItsGoodsWithSortTabs() throws Exception {
        FragmentActivity main = (FragmentActivity) AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        RecyclerView brands = brandsTab(main); // channel tiles, recommended brands, two brands with goods
        assertEquals("Shanye/山野", ((TextView) row(brands, 2).findViewById(R.id.tv_brand_name)).getText().toString());
        // The brand row's inner list holds that brand's goods, two here.
        assertEquals(2, ((RecyclerView) row(brands, 2).findViewById(R.id.rv_inner)).getAdapter().getItemCount());
        row(brands, 2).performClick();
        Activity goods = AppHarness.next(main);
        assertEquals("Shanye/山野", ((TextView) goods.findViewById(R.id.left_text)).getText().toString());
        RecyclerView list = goods.findViewById(R.id.recyclerview);
        assertTrue(AppHarness.waitFor(() -> list.getAdapter().getItemCount() == 2, 5000));
        assertEquals("山野每日坚果 混合果仁 750g", title(list, 0));
        TabLayout tabs = goods.findViewById(R.id.tl_tab);
        tabs.getTabAt(1).select(); // price, low to high
        assertTrue(AppHarness.waitFor(() -> title(list, 0).startsWith("山野手撕面包"), 5000));
        tabs.getTabAt(2).select(); // sales, low to high
        assertTrue(AppHarness.waitFor(() -> title(list, 0).startsWith("山野每日坚果"), 5000));
        tabs.getTabAt(2).select(); // again: high to low
        assertTrue(AppHarness.waitFor(() -> title(list, 0).startsWith("山野手撕面包"), 5000));
        tabs.getTabAt(1).select(); // price, low to high (the same first row)
        // A condition that never holds turns waitFor into a plain 1 s wait, needed here because
        // the first row does not change and there is nothing to poll for.
        AppHarness.waitFor(() -> false, 1000);
        tabs.getTabAt(1).select(); // again: high to low
        assertTrue(AppHarness.waitFor(() -> title(list, 0).startsWith("山野每日坚果"), 5000));
        row(list, 0).performClick();
        assertEquals(GoodsDetailedActivity.class.getName(), shadowOf(goods).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recommendedBrandsShowSevenAndMoreLeadsToAllBrands() throws Exception {
        FragmentActivity main = (FragmentActivity) AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        // Row 1 of the brand page is the recommended brands header with its own inner list.
        RecyclerView header = laidOut(brandsTab(main)).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.rv_brand);
        // Seven brands plus a show-more tile at index 7.
        assertEquals(8, header.getAdapter().getItemCount());
        assertEquals("Lumi/露米", ((TextView) row(header, 0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals(main.getString(R.string.show_more), ((TextView) row(header, 7).findViewById(R.id.tv_name)).getText().toString());
        row(header, 7).performClick();
        Activity all = AppHarness.next(main);
        assertEquals(AllBrandActivity.class, all.getClass());
        RecyclerView list = all.findViewById(R.id.recyclerview);
        assertTrue(AppHarness.waitFor(() -> list.getAdapter().getItemCount() == 11, 5000));
        row(list, 3).performClick();
        Intent brand = shadowOf(all).getNextStartedActivity();
        assertEquals(BrandGoodListActivity.class.getName(), brand.getComponent().getClassName());
        // The clicked brand's id reaches the goods list as the "key_brand_id" int extra; 0 is only
        // the default for a missing extra.
        assertEquals(14, brand.getIntExtra("key_brand_id", 0));
    }
}
