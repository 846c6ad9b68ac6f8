/*
 * Exercises the goods detail screen end to end against the test backend, reached either through a
 * search or opened directly with a built Items model. Tests cover the shown prices and shop
 * scores, the history record, and banner and related-goods clicks. They also cover the buy paths
 * for a logged-out user and for a logged-in user with and without shopping-app authorisation, plus
 * the token dialog and clipboard. Off-sale and no-coupon goods are checked, and so is sharing,
 * including the share entry the backend records. Each test starts from a fresh app with no user,
 * and afterwards the user and session are cleared so no login carries over.
 */
package com.mivimex.yoquan.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.bin.common.utils.SharedPreferencesUtil;
import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.AppHarness;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.api.ApiUrls;
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.module.image.ImagesBrowseActivity;
import com.mivimex.yoquan.module.search.SearchActivity;
import com.mivimex.yoquan.module.user.ChannelWebActivity;
import com.mivimex.yoquan.module.user.UserSmsLoginActivity;
import com.umeng.socialize.ShareAction;

import org.junit.After;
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


@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GoodsDetailJobTest {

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
        // Nulled because AppManager.user is static and would otherwise keep a login from an
        // earlier test.
        AppManager.user = null;
    }

    @After
    public void logOut() {
        AppManager.user = null;
        // Clearing the session keeps an authorisation set in one test from making a later test's
        // user look authorised.
        AlibcLogin.setSession(null);
    }

    /** The goods detail as the user reaches it: the first search result for the word. */
    static Activity detailOf(String word) throws Exception {
        // The word is passed under "extra_key" for the search page to read. Results arrive later,
        // so the wait allows up to 5 s.
        Activity search = AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("extra_key", word));
        RecyclerView list = search.findViewById(R.id.recyclerview);
        assertTrue(AppHarness.waitFor(() -> list.getAdapter().getItemCount() > 0, 5000));
        // Without this measure and layout pass the RecyclerView has no child views, and
        // findViewHolderForAdapterPosition(0) would return null. A 720 by 4000 px area is enough
        // for the first row.
        list.measure(0, 0);
        list.layout(0, 0, 720, 4000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // AppHarness.next turns the search screen's next started intent into the opened detail
        // activity.
        return AppHarness.next(search);
    }

    private static String text(Activity a, int id) {
        // The cast is unchecked, so the id must name a TextView in that activity's layout.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void detailShowsGoodsRelatedGoodsAndIsRecordedInHistory() throws Exception {
        Activity detail = detailOf("连衣裙");
        assertEquals("露米夏季碎花连衣裙女 收腰显瘦中长款", text(detail, R.id.txt_name));
        assertEquals("159.00", text(detail, R.id.txt_price));
        assertEquals("券后￥129.00", text(detail, R.id.txt_pricepub));
        assertEquals("券30.00", text(detail, R.id.txt_couponprice));
        assertEquals("销量3200", text(detail, R.id.txt_sales));
        assertEquals("使用期限:2024.01.01-2030.12.31", text(detail, R.id.txt_time));
        assertEquals(detail.getString(R.string.txt_buy_quan), text(detail, R.id.txt_gobuy));
        // Worked example: 25.80 × 0.8 = 20.64, then × 0.4 = 8.256. The screen shows 8.25, so the
        // third decimal is dropped, not rounded up.
        assertEquals("返现:￥8.25", text(detail, R.id.txt_commission_total)); // commission 25.80 x 80% x 40%
        // The shop name and scores come from a separate later load, so the test waits for the name
        // before reading the scores.
        assertTrue(AppHarness.waitFor(() -> "露米官方旗舰店".equals(text(detail, R.id.txt_shopname)), 5000));
        assertEquals("宝贝描述：4.9", text(detail, R.id.txt_shop_desc));
        assertEquals("卖家服务：4.8", text(detail, R.id.txt_shop_server));
        assertEquals("物流服务：4.7", text(detail, R.id.txt_shop_post));
        GridView related = detail.findViewById(R.id.grid_view);
        assertTrue(AppHarness.waitFor(() -> related.getAdapter().getCount() > 0, 5000));
        // History is written after the screen opens, under goods_foot_data_key; "101" is the id of
        // the goods this search returns.
        assertTrue(AppHarness.waitFor(() -> "101".equals(SharedPreferencesUtil.getParam(detail, "goods_foot_data_key", "")), 3000));

        AdapterView<?> banner = detail.findViewById(R.id.banner);
        banner.performItemClick(null, 0, 0);
        assertEquals(ImagesBrowseActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        related.performItemClick(null, 0, 0);
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(GoodsDetailedActivity.class.getName(), next.getComponent().getClassName());
        Items first = (Items) related.getAdapter().getItem(0);
        // Comparing the clicked related item's title with the model handed to the next detail
        // shows that the click passes on the goods that was clicked.
        assertEquals(first.item_title, ((Items) next.getSerializableExtra(AppConstants.SERIALIZABLE_MODEL_KEY)).item_title);
    }

    @Test
    public void buyWhenLoggedOutOffersLoginOrDirectTaobaoHandOff() throws Exception {
        Activity detail = detailOf("连衣裙");
        detail.findViewById(R.id.txt_gobuy).performClick();
        // With no user logged in, the buy button shows a login prompt instead of leaving the app.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("登录授权温馨提示", dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick(); // 去登录
        assertEquals(UserSmsLoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // The coupon area brings up the same prompt. Its negative button buys without logging in,
        // handing off to the shopping app, which the test environment reports as not installed.
        detail.findViewById(R.id.layout_quan).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick(); // 直接购买
        assertTrue(ShadowToast.showedToast("未安装手机淘宝"));
        // Both toasts appear; the opening notice is the last one shown.
        assertEquals("正在打开手机淘宝，请稍后!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyWhenLoggedInWithTaobaoAuthGoesStraightToTaobao() throws Exception {
        AppHarness.logIn("13800138000");
        Activity detail = detailOf("口红");
        // Resets the recorded dialogs so the null check only covers the buy click, not anything
        // shown while the page loaded.
        ShadowDialog.reset();
        detail.findViewById(R.id.lay_gobuy).performClick();
        // This account is expected to pass the authorisation check, so no prompt appears and the
        // click goes straight to the hand-off.
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowToast.showedToast("未安装手机淘宝"));
    }

    @Test
    public void buyWhenLoggedInWithoutTaobaoAuthOffersAuthorisation() throws Exception {
        AppHarness.logIn("13900000002");
        Activity detail = detailOf("口红");
        detail.findViewById(R.id.lay_gobuy).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("绑定淘宝授权，才可以返现金哦，月入万元等你来拿，现在去绑定淘宝授权吧！", dialog.getContentView().getText().toString());
        // The session is set before the positive button is pressed, so the click takes the
        // authorised branch and opens the in-app web page.
        AlibcLogin.setSession("taobao-user");
        dialog.getActionButton(DialogAction.POSITIVE).performClick(); // 去授权
        Intent auth = shadowOf(detail).getNextStartedActivity();
        assertEquals(ChannelWebActivity.class.getName(), auth.getComponent().getClassName());
    }

    @Test
    public void tokenDialogCopiesTheTokenText() throws Exception {
        Activity detail = detailOf("连衣裙");
        // The token arrives from the backend later, and until then the click only toasts. So the
        // click is repeated inside the wait until a dialog appears.
        assertTrue(AppHarness.waitFor(() -> {
            detail.findViewById(R.id.lay_tkl).performClick();
            return ShadowDialog.getLatestDialog() != null;
        }, 5000));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        EditText token = dialog.getCustomView().findViewById(R.id.edt_tkl);
        assertEquals("￥Lm6001Qd￥ [复制打开淘宝]\n[在售价]￥159.00\n[卷后价]￥129.00\n----------------------------------------\n[优券购物-自购省钱、分享赚钱]",
                token.getText().toString());
        // The dialog's own lay_gobuy copies the edit text's content to the clipboard and toasts
        // success.
        dialog.getCustomView().findViewById(R.id.lay_gobuy).performClick();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(token.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制淘口令成功!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goodsGoneFromTheServerIsReportedOffSale() throws Exception {
        // Id 999 is not among the backend's goods, so the detail's lookup reports the goods as off
        // sale.
        Items gone = new Items();
        gone.id = 999;
        gone.item_source_id = "9999";
        gone.item_source = 3;
        gone.item_title = "已下架的商品";
        gone.coupon_start_time = "2024-01-01";
        gone.coupon_end_time = "2024-12-31";
        Activity detail = AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), GoodsDetailedActivity.class)
                .putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, gone));
        assertTrue(AppHarness.waitFor(() -> "宝贝不存在或已下架".equals(ShadowToast.getTextOfLatestToast()), 5000));
        detail.findViewById(R.id.lay_tkl).performClick();
        // With no token loaded, the token button only asks the user to try again later.
        assertEquals("淘口令正在获取中，请稍后再试!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goodsWithoutCouponOffersBuyNowAtThePlainPrice() throws Exception {
        Items plain = new Items();
        plain.id = 998;
        plain.item_source_id = "9998";
        plain.item_source = 1;
        plain.shop_type = 1;
        plain.item_title = "无券的商品";
        // Shown below as 50.00, so this price is held in hundredths: 5000 / 100.
        plain.item_price = 5000;
        // With empty coupon dates, the test expects the coupon area to be hidden and the button to
        // read buy now.
        plain.coupon_start_time = "";
        plain.coupon_end_time = "";
        Activity detail = AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), GoodsDetailedActivity.class)
                .putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, plain));
        assertEquals("淘宝", text(detail, R.id.txt_platform));
        assertEquals("50.00", text(detail, R.id.txt_pricepub));
        assertEquals(android.view.View.GONE, detail.findViewById(R.id.layout_quan).getVisibility());
        assertEquals(detail.getString(R.string.txt_buy_now), text(detail, R.id.txt_gobuy));
    }

    @Test
    public void goodsShareOpensTheBoardWithTheGoodsLinkAndAQqShareIsReported() throws Exception {
        AppHarness.logIn("13800138000");
        Activity detail = detailOf("连衣裙");
        detail.findViewById(R.id.layout_share).performClick();
        // The share link carries the goods' item id and the logged-in user's invite code.
        assertEquals(ApiUrls.baseUrl + "/h5/goods.html?itemId=6001&inviteCode=YQ10001", ShareAction.last.media.url);
        assertEquals("天猫导购-129.00", ShareAction.last.media.title);
        // Records the current number of shares, so the check below expects exactly one new entry.
        int shares = AppHarness.backend.data.getAsJsonArray("shares").size();
        ((GoodsDetailedActivity) detail).onActivityResult(10103, Activity.RESULT_OK, null); // QQ hands the share result back
        // The backend's share list is re-read until it has grown by one, for up to 5 s.
        assertTrue(AppHarness.waitFor(() -> AppHarness.backend.data.getAsJsonArray("shares").size() == shares + 1, 5000));
        // The new entry sits at index shares, the old size, and must name goods 101.
        assertEquals(101, AppHarness.backend.data.getAsJsonArray("shares").get(shares).getAsJsonObject().get("gid").getAsInt());
        assertTrue(AppHarness.waitFor(() -> ShadowToast.showedToast("分享成功，越多人购买您的收益越多，加油吧!"), 5000));
    }
}
