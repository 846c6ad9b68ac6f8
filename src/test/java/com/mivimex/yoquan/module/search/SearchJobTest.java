/*
 * Robolectric tests of SearchActivity, reached from the home screen, a hot word, the clipboard or
 * typed text. Each test checks result counts, sort tabs, history or the empty state against
 * backend data. searchFor starts the screen with or without a keyword extra, and type fills the
 * title field and presses search. title reads a row after forcing a layout. The sort checks rely
 * on the last tab chosen deciding the order shown, even while an earlier request is still loading.
 */
package com.mivimex.yoquan.module.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchJobTest {

    @BeforeClass
    public static void up() throws Exception {
        AppHarness.startBackend();
    }

    @AfterClass
    public static void down() throws Exception {
        AppHarness.stopBackend();
    }

    /** AppManager keeps the first test's context (its init runs once per JVM); point it at this test's app. */
    @Before
    public void freshApp() throws Exception {
        AppHarness.freshApp();
    }

    private static RecyclerView results(Activity a) {
        return a.findViewById(R.id.recyclerview);
    }

    private static String title(Activity a, int row) {
        RecyclerView list = results(a);
        // Measures and lays the list out with fixed 720 by 4000 bounds so view holders exist for
        // the rows; without this there is no holder to read.
        list.measure(0, 0);
        list.layout(0, 0, 720, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(R.id.title)).getText().toString(); // "" while reloading
    }

    private static Activity searchFor(String word) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class);
        // A null word starts the screen with no extra, which is the path the history and clipboard
        // tests take.
        return AppHarness.open(word == null ? intent : intent.putExtra("extra_key", word));
    }

    private static void type(Activity search, String word) {
        ((EditText) search.findViewById(R.id.title_text)).setText(word);
        search.findViewById(R.id.txt_search).performClick();
    }

    @Test
    public void searchFromHomeSortsByPriceAndSalesAndOpensDetail() throws Exception {
        Activity main = AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.img_search).performClick();
        Activity search = AppHarness.next(main);
        type(search, "T恤");
        // Two goods match, and the first row is checked in the default order.
        assertTrue(AppHarness.waitFor(() -> results(search).getAdapter().getItemCount() == 2, 5000));
        assertEquals("露米纯棉短袖T恤女 宽松百搭", title(search, 0));
        TabLayout tabs = search.findViewById(R.id.tl_tab);
        tabs.getTabAt(1).select(); // price, low to high, right after the search
        assertTrue(AppHarness.waitFor(() -> "简素男士纯棉T恤 圆领短袖".equals(title(search, 0)), 5000));
        tabs.getTabAt(2).select(); // sales, then price again while sales is still loading: the last choice wins
        tabs.getTabAt(1).select();
        assertTrue(AppHarness.waitFor(() -> "简素男士纯棉T恤 圆领短袖".equals(title(search, 0)), 5000));
        tabs.getTabAt(2).select(); // sales, low to high
        assertTrue(AppHarness.waitFor(() -> "露米纯棉短袖T恤女 宽松百搭".equals(title(search, 0)), 5000));
        results(search).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(GoodsDetailedActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the search word under keyword.
        assertEquals("T恤", detail.getStringExtra("keyword"));
    }

    @Test
    public void hotWordIsSearchedAndKeptInHistoryForReuse() throws Exception {
        Activity main = AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.txt_words).performClick();
        GridView words = main.findViewById(R.id.words_grid);
        words.performItemClick(null, 1, 1); // 口红
        Activity search = AppHarness.next(main);
        assertEquals("口红", ((EditText) search.findViewById(R.id.title_text)).getText().toString());
        assertTrue(AppHarness.waitFor(() -> results(search).getAdapter().getItemCount() == 1, 5000));
        assertEquals("花研丝绒哑光口红 持久不掉色", title(search, 0));

        // A second search screen opened with no keyword lists history, and the earlier search left
        // exactly one entry.
        Activity again = searchFor(null);
        GridView history = again.findViewById(R.id.words_grid);
        assertEquals(1, history.getAdapter().getCount());
        assertEquals("口红", history.getAdapter().getItem(0));
        history.performItemClick(null, 0, 0);
        assertTrue(AppHarness.waitFor(() -> results(again).getAdapter().getItemCount() == 1, 5000));
        // Picking a history word fills the field and runs the search again with one result.
        assertEquals("口红", ((EditText) again.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void clipboardTextIsSearchedAndCleared() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip is set before the screen opens, so it is already there when the screen starts.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", "蓝牙耳机"));
        Activity search = searchFor(null);
        assertEquals("蓝牙耳机", ((EditText) search.findViewById(R.id.title_text)).getText().toString());
        assertTrue(AppHarness.waitFor(() -> results(search).getAdapter().getItemCount() == 1, 5000));
        // After use, the clipboard holds an empty text clip rather than no clip.
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void emptyKeywordIsRefusedAndNoResultShowsEmptyText() throws Exception {
        Activity search = searchFor(null);
        type(search, "");
        // An empty keyword is refused with a toast.
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        type(search, "不存在的商品");
        TextView empty = search.findViewById(R.id.common_refresh_text);
        // A keyword with no match leaves the adapter empty and shows common_refresh_text instead.
        assertTrue(AppHarness.waitFor(() -> empty.isShown(), 5000));
        assertEquals("暂无数据 - 请勾选云搜索", empty.getText().toString());
        assertEquals(0, results(search).getAdapter().getItemCount());
    }
}
