/*
 * Robolectric tests of the money screens reached from the Me tab: earnings, order and reward
 * lists, bills, the payout account and withdrawal, all checked against the local test backend's
 * records. logIn logs in user 10001, whose balance is held as 5210 and shown as 52.10. fromMe
 * opens a new main screen, taps a Me entry through tap and returns the screen that tap started.
 * tap works on other screens too, by clicking the view directly. list finds and lays out the first
 * RecyclerView under a view, and tabCounts uses it to count each ViewPager tab's rows. Withdrawal
 * tests remove the bills they add to the shared backend.
 */
package com.mivimex.yoquan.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.AppHarness;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.module.GoodsDetailedActivity;
import com.mivimex.yoquan.module.MainActivity;
import com.mivimex.yoquan.module.main.MainTabHomeMeFragment;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The money jobs from the Me tab: J21 earnings, J22 orders and rewards, J23 bills, J24 Alipay account, J25 withdrawal. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UserMoneyJobTest {

    @BeforeClass
    public static void up() throws Exception {
        AppHarness.startBackend();
    }

    @AfterClass
    public static void down() throws Exception {
        AppHarness.stopBackend();
    }

    /** AppManager is static and inits once a JVM: give it this test's app, logged out, as a new process has it (and leave it so). */
    @Before
    @After
    public void newProcess() {
        AppHarness.loggedOutApp();
    }

    /** Logs user 10001 in on the SMS log-in screen, as the Me tab's log-in prompt opens it. */
    private static void logIn() throws Exception {
        AppHarness.logIn("13800138000");
        // The log-in returns before these figures are fetched, so this waits up to 5000 for both
        // before the test reads any money screen.
        AppHarness.waitFor(() -> AppManager.userAccount != null && AppManager.userCommission != null, 5000);
    }

    /** Opens the main screen's Me tab, taps the entry and opens the screen it asks for. */
    private static Activity fromMe(int entry) throws Exception {
        Activity main = AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.main_bottom_tab_4).performClick();
        // tap returns the main screen, and AppHarness.next gives the screen the tap started.
        return AppHarness.next(tap(main, entry));
    }

    /** Taps a view of the screen (of its Me tab, on the main screen). */
    private static Activity tap(Activity a, int id) {
        // Only a MainActivity's fragments are searched. Any other screen yields an empty list, so
        // the loop does nothing and the direct click below runs instead.
        for (Fragment f : a instanceof MainActivity ? ((FragmentActivity) a).getSupportFragmentManager().getFragments() : java.util.Collections.<Fragment>emptyList()) {
            if (f instanceof MainTabHomeMeFragment) f.getView().findViewById(id).performClick();
        }
        if (!(a instanceof MainActivity)) a.findViewById(id).performClick();
        return a;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(View root) {
        // A RecyclerView that is found is measured and laid out at 720 by 4000, so its first rows
        // get view holders.
        if (root instanceof RecyclerView) {
            root.measure(0, 0);
            root.layout(0, 0, 720, 4000);
            return (RecyclerView) root;
        }
        // Searches the children depth-first, in order. The first RecyclerView found is returned; a
        // leaf view, or a tree without one, gives null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            RecyclerView found = list(((ViewGroup) root).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Selects each tab of a tabbed list screen and counts the records it lists. */
    private static String tabCounts(Activity a, int tabs) throws Exception {
        StringBuilder counts = new StringBuilder();
        for (int i = 0; i < tabs; i++) {
            ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(i);
            // Selecting a tab and then running the harness lets that page's fragment load its
            // records before they are counted.
            AppHarness.run(800);
            for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                // Fragments are matched to tabs by their page_index argument, so a fragment
                // without arguments makes this throw. Counts are joined with spaces: four tabs
                // listing 6, 2, 2 and 1 give "6 2 2 1".
                if (f.getArguments().getInt("page_index") == i) counts.append(list(f.getView()).getAdapter().getItemCount()).append(' ');
            }
        }
        return counts.toString().trim();
    }

    private static JsonObject lastBill() {
        JsonArray bills = AppHarness.backend.data.getAsJsonArray("bills");
        // The newest bill is the array's last element. An empty bills array makes get(-1) throw an
        // IndexOutOfBoundsException.
        return bills.get(bills.size() - 1).getAsJsonObject();
    }

    @Test
    public void earningsShowTheServersFiguresInYuan() throws Exception {
        logIn();
        Activity earnings = fromMe(R.id.layout_money);
        // The balance is kept in cents, so 5210 shows as 52.10. The text is polled because the
        // figures load after the screen opens.
        assertTrue(AppHarness.waitFor(() -> "52.10".equals(text(earnings.getWindow().getDecorView(), R.id.txt_balance)), 5000));
        View v = earnings.getWindow().getDecorView();
        // Joins a day's three figures into one string, so a single assertion checks the whole row;
        // yesterday's row is checked the same way.
        assertEquals("1 10.32 0.00", text(v, R.id.tv_today_paymen_total) + " " + text(v, R.id.tv_today_estimate_money) + " " + text(v, R.id.tv_today_money));
        assertEquals("2 5.12 0.59", text(v, R.id.tv_yesterday_payment_total) + " " + text(v, R.id.tv_yesterday_estimate_money) + " " + text(v, R.id.tv_yesterday_money));
        // tap returns the earnings screen itself, so each of these lines checks the class of the
        // screen its entry starts.
        assertEquals(UserBillsActivity.class, AppHarness.next(tap(earnings, R.id.txt_bill)).getClass());
        assertEquals(UserApplyWithdrawActivity.class, AppHarness.next(tap(earnings, R.id.txt_withdraw)).getClass());
        assertEquals(UserRuleActivity.class, AppHarness.next(tap(earnings, R.id.tv_rule)).getClass());

        // The subsidy and invite earnings screens use the same view ids, each with its own
        // figures.
        Activity subsidy = fromMe(R.id.order_red_earnings);
        assertTrue(AppHarness.waitFor(() -> "3.00".equals(text(subsidy.getWindow().getDecorView(), R.id.tv_today_estimate_money)), 5000));
        assertEquals("1.00", text(subsidy.getWindow().getDecorView(), R.id.tv_yesterday_money));
        Activity invite = fromMe(R.id.user_invite_earnings);
        assertTrue(AppHarness.waitFor(() -> "5.00".equals(text(invite.getWindow().getDecorView(), R.id.tv_today_estimate_money)), 5000));
        assertEquals("1", text(invite.getWindow().getDecorView(), R.id.tv_today_paymen_total));
    }

    @Test
    public void ordersRewardsAndInvitesListEachStatusTab() throws Exception {
        logIn();
        Activity orders = fromMe(R.id.order_taobao_detail);
        assertEquals("6 2 2 1", tabCounts(orders, 4));
        ((ViewPager) orders.findViewById(R.id.viewpager)).setCurrentItem(0);
        AppHarness.run(500);
        // The first order row on the first tab must start the goods detail screen, carrying that
        // order's goods as the serialised Items.
        list(((FragmentActivity) orders).getSupportFragmentManager().getFragments().get(0).getView()).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent goods = shadowOf(orders).getNextStartedActivity();
        assertEquals(GoodsDetailedActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals("露米夏季碎花连衣裙女 收腰显瘦中长款", ((Items) goods.getSerializableExtra(AppConstants.SERIALIZABLE_MODEL_KEY)).item_title);

        // Reward details have five status tabs, where orders have four.
        assertEquals("4 1 1 1 1", tabCounts(fromMe(R.id.order_red_detail), 5));
        Activity invites = fromMe(R.id.user_invite_order);
        assertTrue(AppHarness.waitFor(() -> list(invites.getWindow().getDecorView()).getAdapter().getItemCount() == 2, 5000));
    }

    @Test
    public void billsListNewestFirstInYuan() throws Exception {
        logIn();
        Activity bills = fromMe(R.id.my_bill);
        // Five bills are expected. The pending withdrawal bills the other tests add are removed
        // again, so they do not change this count.
        assertTrue(AppHarness.waitFor(() -> list(bills.getWindow().getDecorView()).getAdapter().getItemCount() == 5, 5000));
        View newest = list(bills.getWindow().getDecorView()).findViewHolderForAdapterPosition(0).itemView;
        // Amounts are shown in yuan with a sign, so an income reads +6.90.
        assertEquals("订单结算佣金 +6.90", text(newest, R.id.txt_title) + " " + text(newest, R.id.txt_amount));
        View failed = list(bills.getWindow().getDecorView()).findViewHolderForAdapterPosition(1).itemView;
        // The second row is a failed withdrawal, showing -30.00 and its reason.
        assertEquals("-30.00 支付宝账号与姓名不一致", text(failed, R.id.txt_amount) + " " + text(failed, R.id.txt_message));
    }

    @Test
    public void alipayAccountIsSavedAndShown() throws Exception {
        logIn();
        Activity account = fromMe(R.id.layout_payaccount);
        assertEquals("张三", text(account.getWindow().getDecorView(), R.id.txt_name));
        ((EditText) account.findViewById(R.id.txt_telphone)).setText("123");
        // A three-digit phone counts as incomplete, and the save only shows the toast.
        account.findViewById(R.id.btn_save).performClick();
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
        ((EditText) account.findViewById(R.id.txt_telphone)).setText("13800138000");
        ((EditText) account.findViewById(R.id.txt_name)).setText("李四");
        account.findViewById(R.id.btn_save).performClick();
        // On success the screen closes, and the backend record for 10001 now holds the new real
        // name.
        assertTrue(AppHarness.waitFor(account::isFinishing, 5000));
        assertEquals("设置收款账号成功!", ShadowToast.getTextOfLatestToast());
        for (com.google.gson.JsonElement u : AppHarness.backend.data.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsLong() == 10001) assertEquals("李四", u.getAsJsonObject().get("realName").getAsString());
        }
        // Opened again from another Me entry, the account screen shows the saved name.
        assertEquals("李四", text(fromMe(R.id.layout_user_account).getWindow().getDecorView(), R.id.txt_name));
    }

    @Test
    public void withdrawalIsRecordedAndTheBalanceDrops() throws Exception {
        logIn();
        Activity withdraw = AppHarness.next(tap(fromMe(R.id.layout_money), R.id.txt_withdraw));
        assertTrue(AppHarness.waitFor(() -> "52.10".equals(text(withdraw.getWindow().getDecorView(), R.id.txt_available)), 5000));
        assertEquals("13800138000", text(withdraw.getWindow().getDecorView(), R.id.txt_account));
        ((EditText) withdraw.findViewById(R.id.txt_apply)).setText("10");
        // 10 yuan is sent as 1000 cents, and the new bill is pending with status 0.
        withdraw.findViewById(R.id.btn_save).performClick();
        try {
            assertTrue(AppHarness.waitFor(withdraw::isFinishing, 5000));
            assertEquals("申请提现成功!本次申请提现：10元", ShadowToast.getTextOfLatestToast());
            assertEquals("1000 0", lastBill().get("operateAmount") + " " + lastBill().get("status"));
            Activity earnings = fromMe(R.id.layout_money);
            // 52.10 minus 10.00 gives 42.10, read on a fresh earnings screen.
            assertTrue(AppHarness.waitFor(() -> "42.10".equals(text(earnings.getWindow().getDecorView(), R.id.txt_balance)), 5000));
        } finally {
            if (lastBill().get("status").getAsInt() == 0) AppHarness.backend.data.getAsJsonArray("bills").remove(lastBill()); // pending: the new one
        }
        Activity rules = AppHarness.next(tap(fromMe(R.id.layout_money), R.id.tv_rule));
        assertEquals("提现规则", text(rules.getWindow().getDecorView(), R.id.left_text));
    }

    @Test
    public void withdrawalTakesWholeYuanUpToTheBalance() throws Exception {
        logIn();
        Activity withdraw = AppHarness.next(tap(fromMe(R.id.layout_money), R.id.txt_withdraw));
        AppHarness.waitFor(() -> "52.10".equals(text(withdraw.getWindow().getDecorView(), R.id.txt_available)), 5000);
        // The empty string and 10.5 are not whole yuan, so they get the amount message. 53 is
        // whole but above the 52.10 balance, so it gets the balance message.
        for (String amount : new String[]{"", "10.5", "53"}) {
            ((EditText) withdraw.findViewById(R.id.txt_apply)).setText(amount);
            withdraw.findViewById(R.id.btn_save).performClick();
            assertEquals(amount.equals("53") ? "申请提现金额不能大于可用余额" : "请正确填写申请金额", ShadowToast.getTextOfLatestToast());
        }
        ((EditText) withdraw.findViewById(R.id.txt_apply)).setText("52");
        // 52 is the largest whole yuan within 52.10 and is accepted, then stored as 5200 cents.
        withdraw.findViewById(R.id.btn_save).performClick();
        assertTrue(AppHarness.waitFor(withdraw::isFinishing, 5000));
        assertEquals(5200, lastBill().get("operateAmount").getAsLong());
        // Removes the pending bill this test added, so the bills match what other tests expect.
        AppHarness.backend.data.getAsJsonArray("bills").remove(lastBill());
    }

    @Test
    public void withdrawalNeedsAUserWithAnAccount() throws Exception {
        // Kept by reference, so the check at the end can prove that no bill was appended.
        JsonObject last = lastBill();
        // Opened directly while logged out, so there is neither a user nor a payout account.
        Activity withdraw = AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), UserApplyWithdrawActivity.class));
        ((EditText) withdraw.findViewById(R.id.txt_apply)).setText("10");
        withdraw.findViewById(R.id.btn_save).performClick();
        assertEquals("请先设置收款账号", ShadowToast.getTextOfLatestToast());
        // The last bill is still the same object, so the refused request appended nothing.
        assertTrue(last == lastBill());
    }
}
