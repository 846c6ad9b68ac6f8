/*
 * Robolectric tests that follow goods listings to an item screen, using the backend AppHarness
 * starts once per class. One listing is a plate opened from the loaded CommonWebModel list. The
 * other is a PddMainActivity listing, where the purchase target depends on whether a package is
 * installed. Each test finds the visible RecyclerView in the window's view tree, forces a layout
 * so its rows exist, clicks a row and takes the started activity from AppHarness.next. Both
 * purchases go through buyDirectly, which needs the user cleared before each test so the login
 * prompt appears and can be declined.
 */
package com.mivimex.yoquan.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.kepler.jd.login.KeplerApiManager;
import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.AppHarness;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.adapter.HomePageGoodsAdapter;
import com.mivimex.yoquan.model.CommonWebModel;
import com.mivimex.yoquan.adapter.ItemData;
import com.mivimex.yoquan.model.JDItems;
import com.mivimex.yoquan.module.item.PlateItemsActivity;
import com.mivimex.yoquan.module.main.pdd.PddMainActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * The qualifiers fix a 360dp-wide xhdpi screen, so the full width is 720 px, the width clickRow
 * lays lists out at.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ItemJobTest {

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

    /**
     * Depth-first search that returns the first RecyclerView that is shown and already has an
     * adapter, checking each view before its children. The instanceof test in the loop condition
     * ends the loop at once for leaf views, and null comes back when nothing matches.
     */
    static RecyclerView shownList(View view) {
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getAdapter() != null) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = shownList(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    static void clickRow(RecyclerView list, int row) {
        // Robolectric runs no real layout pass, so without this manual measure and layout no view
        // holders are bound and findViewHolderForAdapterPosition returns null. The 20000 px height
        // is enough to bind every row these tests click.
        list.measure(0, 0);
        list.layout(0, 0, 720, 20000);
        // Throws NullPointerException when the row has no bound holder, for example when the list
        // has fewer than row + 1 rows.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void buyDirectly(Activity item) {
        item.findViewById(R.id.txt_gobuy).performClick();
        // The latest recorded dialog is the one the buy button opened; its text is checked to be
        // the login prompt before it is declined.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("登录购买才可以返现金哦，月入万元等你来拿，现在去登录授权吧！", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick(); // 直接购买
    }

    @Test
    public void jdPlateItemShowsCouponAndRelatedItemsAndBuysThroughKepler() throws Exception {
        // The plate list loads in the background after freshApp, so it is polled for up to 5 s
        // instead of read at once.
        assertTrue(AppHarness.waitFor(() -> AppManager.commonWebModels != null, 5000));
        CommonWebModel plate = AppManager.commonWebModels.get(0);
        Activity plateScreen = AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), PlateItemsActivity.class)
                .putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, plate));
        assertEquals("专区-京东食品", text(plateScreen, R.id.title_text));
        RecyclerView list = shownList(plateScreen.getWindow().getDecorView());
        // Rows arrive asynchronously; waiting for exactly two keeps clickRow from laying out an
        // empty list.
        assertTrue(AppHarness.waitFor(() -> list.getAdapter().getItemCount() == 2, 5000));
        clickRow(list, 0);
        Activity item = AppHarness.next(plateScreen);
        assertEquals("京东自营 坚果礼盒 1.2kg", text(item, R.id.txt_name));
        assertEquals("京东", text(item, R.id.txt_platform));
        assertEquals("129.00", text(item, R.id.txt_price));
        // The after-coupon price is the listed price minus the coupon: 129.00 - 20.00 = 109.00.
        assertEquals("券后￥109.00", text(item, R.id.txt_pricepub));
        assertEquals("券20.00", text(item, R.id.txt_couponprice));
        // 10.90 x 0.8 x 0.4 = 3.488, shown as 3.48, so the amount is cut to two decimals rather
        // than rounded.
        assertEquals("返现:￥3.48", text(item, R.id.txt_commission_total)); // commission 10.90 x 80% x 40%
        GridView related = item.findViewById(R.id.grid_view);
        assertTrue(AppHarness.waitFor(() -> related.getAdapter().getCount() == 1, 5000));
        assertEquals("京东自营 全脂纯牛奶 250ml*24盒", ((JDItems) related.getAdapter().getItem(0)).itemName);

        buyDirectly(item);
        assertEquals("https://u.jd.com/c100201", KeplerApiManager.lastUrl);
    }

    @Test
    public void pddItemOpensTheBrowserWithoutTheAppAndTheAppWhenInstalled() throws Exception {
        Activity mall = AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), PddMainActivity.class)
                .putExtra("extra_key_category", "拼多多商城").putExtra("extra_key", 1));
        RecyclerView list = shownList(mall.getWindow().getDecorView());
        HomePageGoodsAdapter adapter = (HomePageGoodsAdapter) list.getAdapter();
        // The mall list mixes row kinds and fills in later, so the test waits until some row
        // carries a JDItems.
        assertTrue(AppHarness.waitFor(() -> firstGoods(adapter) >= 0, 5000));
        JDItems pdd = (JDItems) adapter.getItems().get(firstGoods(adapter)).data;
        clickRow(list, firstGoods(adapter));
        Activity item = AppHarness.next(mall);
        assertEquals(pdd.itemName, text(item, R.id.txt_name));
        assertEquals("拼多多", text(item, R.id.txt_platform));

        buyDirectly(item);
        // With the package not yet installed, buying starts a browser intent on the item's own
        // link and shows a toast.
        Intent browser = shadowOf(item).getNextStartedActivity();
        assertEquals(pdd.itemLink, browser.getDataString());
        assertEquals("您没有安装拼多多，使用浏览器打开体验会更好哦", ShadowToast.getTextOfLatestToast());

        PackageInfo app = new PackageInfo();
        app.packageName = "com.xunmeng.pinduoduo";
        // Registering a PackageInfo with the shadow package manager makes that app count as
        // installed for the second purchase.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        buyDirectly(item);
        // The trailing "&" proves goods_id ends right after the item id, so a longer id that
        // merely starts with it would fail.
        assertTrue(shadowOf(item).getNextStartedActivity().getDataString()
                .startsWith("pinduoduo://com.xunmeng.pinduoduo/duo_coupon_landing.html?goods_id=" + pdd.itemId + "&"));
    }

    /**
     * Returns the index of the first non-null row whose data is a JDItems, or -1 while none
     * exists; callers recompute it rather than cache it.
     */
    static int firstGoods(HomePageGoodsAdapter adapter) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ItemData row = adapter.getItems().get(i);
            if (row != null && row.data instanceof JDItems) return i;
        }
        return -1;
    }
}
