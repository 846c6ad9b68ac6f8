/*
 * Shows a user's order-subsidy earnings: estimated and settled amounts for today, yesterday, this
 * month and last month, plus the account balance. onCreate first fills the views from values
 * already held in AppManager, then fetches fresh reward figures once. onResume fetches the account
 * each time the screen comes back to the foreground. Both request callbacks store their result in
 * a field and call refreshViews, which redraws whichever of the two parts is non-null, and onClick
 * routes taps on the rule, bill, withdraw and tip views by view id.
 */
package com.mivimex.yoquan.module.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bin.common.okhttp.ProtocolResponse;
import com.bin.common.utils.JsonUtils;
import com.bin.common.utils.NumberUtils;
import com.bin.common.utils.SharedPreferencesUtil;
import de.hdodenhof.circleimageview.CircleImageView;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.base.SlidingBaseUIActivity;
import com.mivimex.yoquan.model.UserAccount;
import com.mivimex.yoquan.model.UserCommission;
import com.mivimex.yoquan.model.UserCommissionOrderReward;

import roboguice.inject.InjectView;

/**
 * 补贴预估收入
 */
public class UserEarningsOrderRewardActivity extends SlidingBaseUIActivity implements View.OnClickListener {

    /**
     * RoboGuice injects these views by the ids shown; onCreate gives the label views their text
     * and refreshViews fills the value views.
     */
    @InjectView(R.id.img_user)
    CircleImageView userAvatar;
    @InjectView(R.id.txt_balance)
    TextView balance;
    @InjectView(R.id.txt_withdraw)
    TextView withdraw;
    @InjectView(R.id.txt_bill)
    TextView bill;
    @InjectView(R.id.tv_rule)
    TextView rule;
    @InjectView(R.id.txt_tip)
    View tip;
    @InjectView(R.id.tv_tip)
    TextView tipText;
    @InjectView(R.id.txt_day)
    TextView dayLabel;
    @InjectView(R.id.txt_day_payment)
    TextView dayPaymentLabel;
    @InjectView(R.id.txt_day_settlement)
    TextView daySettlementLabel;

    @InjectView(R.id.txt_yday_payment)
    TextView yesterdayPaymentLabel;
    @InjectView(R.id.txt_yday_settlement)
    TextView yesterdaySettlementLabel;

    @InjectView(R.id.txt_month)
    TextView monthLabel;
    @InjectView(R.id.txt_month_payment)
    TextView monthPaymentLabel;
    @InjectView(R.id.txt_month_settlement)
    TextView monthSettlementLabel;

    @InjectView(R.id.txt_lmonth_payment)
    TextView lastMonthPaymentLabel;
    @InjectView(R.id.txt_lmonth_settlement)
    TextView lastMonthSettlementLabel;

    @InjectView(R.id.tv_today_paymen_total)
    TextView todayPaymentTotal;
    @InjectView(R.id.tv_today_estimate_money)
    TextView todayEstimateMoney;
    @InjectView(R.id.tv_today_money)
    TextView todayMoney;

    @InjectView(R.id.tv_yesterday_payment_total)
    TextView yesterdayPaymentTotal;
    @InjectView(R.id.tv_yesterday_estimate_money)
    TextView yesterdayEstimateMoney;
    @InjectView(R.id.tv_yesterday_money)
    TextView yesterdayMoney;

    @InjectView(R.id.tv_month_estimate_money)
    TextView monthEstimateMoney;
    @InjectView(R.id.tv_month_money)
    TextView monthMoney;

    @InjectView(R.id.tv_last__month_estimate_money)
    TextView lastMonthEstimateMoney;
    @InjectView(R.id.tv_last_month_money)
    TextView lastMonthMoney;

    /**
     * Latest reward figures, first taken from AppManager in onCreate and then replaced by the
     * fetch callback; while null, refreshViews leaves all amount views untouched.
     */
    public UserCommissionOrderReward commissionOrder = null;

    // 用户账户信息
    private UserAccount account = null;
    /**
     * Holds the withdraw notice built by showWithdrawNotice so that onDestroy can dismiss it.
     */
    private MaterialDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_earnings);
        // The stored JSON is parsed only when AppManager has nothing loaded yet, so an earlier
        // value is never overwritten from SharedPreferences.
        if(AppManager.userCommission == null) {
            AppManager.userCommission = JsonUtils.parse((String) SharedPreferencesUtil.getParam(getApplicationContext(),
                    "user_commission_order_reward_data_key", ""), UserCommission.class);
        }
        // Cached values are drawn at once so the screen has figures while
        // loadCommissionOrderReward's request runs; its callback calls refreshViews again with the
        // fresh data.
        commissionOrder = AppManager.userCommissionOrderReward;
        account = AppManager.userAccount;
        this.loadCommissionOrderReward();
        this.refreshViews();
        // 加载用户头像
        if(AppManager.user != null) {
            getImageLoader().loadImage(AppManager.user.userlogo, userAvatar, R.mipmap.logo);
        }

        rule.setOnClickListener(this);
        bill.setOnClickListener(this);
        withdraw.setOnClickListener(this);
        tip.setOnClickListener(this);

        // The layout's labels are overwritten with order-subsidy wording; these texts are fixed
        // and do not depend on the loaded data.
        tipText.setText("淘宝订单平台补贴收益");
        dayLabel.setText("日订单补贴预估收入");
        dayPaymentLabel.setText("订单补贴预估收入");
        daySettlementLabel.setText("订单补贴结算收入");
        yesterdayPaymentLabel.setText("订单补贴预估收入");
        yesterdaySettlementLabel.setText("订单补贴结算收入");
        monthLabel.setText("月订单补贴预估收入");
        monthPaymentLabel.setText("本月订单补贴预估收入");
        monthSettlementLabel.setText("本月订单补贴结算收入");
        lastMonthPaymentLabel.setText("上月订单补贴预估收入");
        lastMonthSettlementLabel.setText("上月订单补贴结算收入");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The account is fetched again on every resume, so the balance is current when the user
        // returns from another screen such as withdraw or bills.
        this.loadAccount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the activity's window, and clearing the
        // field drops the reference to it.
        if(this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    /**
     * Each half is guarded on its own, so the reward figures and the balance can arrive in either
     * order and each callback redraws only what it has. Counts are shown as plain text, while
     * money values are narrowed with intValue() and then formatted by NumberUtils.changeF2Y.
     */
    private void refreshViews() {
        if(this.commissionOrder != null) {
            this.todayPaymentTotal.setText("" + this.commissionOrder.commissionTodayNum);
            this.todayEstimateMoney.setText(NumberUtils.changeF2Y(this.commissionOrder.commissionToday.intValue()));
            this.todayMoney.setText(NumberUtils.changeF2Y(this.commissionOrder.commissionTodaySettlement.intValue()));

            this.yesterdayPaymentTotal.setText("" + this.commissionOrder.commissionYesterdayNum);
            this.yesterdayEstimateMoney.setText(NumberUtils.changeF2Y(this.commissionOrder.commissionYesterday.intValue()));
            this.yesterdayMoney.setText(NumberUtils.changeF2Y(this.commissionOrder.commissionYesterdaySettlement.intValue()));

            this.monthEstimateMoney.setText(NumberUtils.changeF2Y(this.commissionOrder.commissionMonth.intValue()));
            this.monthMoney.setText(NumberUtils.changeF2Y(this.commissionOrder.commissionMonthSettlement.intValue()));

            this.lastMonthEstimateMoney.setText(NumberUtils.changeF2Y(this.commissionOrder.commissionMonthLast.intValue()));
            this.lastMonthMoney.setText(NumberUtils.changeF2Y(this.commissionOrder.commissionMonthLastSettlement.intValue()));
        }
        if(this.account != null) {
            this.balance.setText(NumberUtils.changeF2Y(this.account.availableAmount));
        }
    }

    /**
     * Builds a notice with a single OK button that back or a touch outside can also close; the
     * dismiss and cancel listeners take no action.
     */
    private void showWithdrawNotice() {
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
        dialogBuilder.content("提现功能即将开启!");
        dialogBuilder.cancelable(true);
        dialogBuilder.canceledOnTouchOutside(true);
        dialogBuilder.positiveText(getString(R.string.common_ok));
        dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                UserEarningsOrderRewardActivity.this.getApplicationContext();
            }
        });
        dialogBuilder.dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        dialogBuilder.cancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        // The dialog is stored in the field before it is shown so that onDestroy can reach it.
        dialog = dialogBuilder.build();
        dialog.show();
    }

    /**
     * On success the result replaces commissionOrder and the views are redrawn; a failure is
     * ignored and the figures already on screen stay.
     */
    private void loadCommissionOrderReward() {
        AppManager.fetchUserCommissionOrderReward(new ProtocolResponse() {
            @Override
            public void success(Object object, long time) {
                handleReward((UserCommissionOrderReward)object, time);
            }

            @Override
            public void fail(int status, String errMsg) {

            }

            public void handleReward(UserCommissionOrderReward reward, long time) {
                UserEarningsOrderRewardActivity.this.commissionOrder = reward;
                UserEarningsOrderRewardActivity.this.refreshViews();
            }
        });
    }

    /**
     * On success the new account replaces the field and the balance is redrawn; a failure is
     * ignored and the old balance stays.
     */
    private void loadAccount() {
        AppManager.fetchUserAccount(new ProtocolResponse() {

            @Override
            public void success(Object object, long time) {
                handleAccount((UserAccount)object, time);
            }

            @Override
            public void fail(int status, String errorMsg) {

            }

            public void handleAccount(UserAccount mUserAccount, long expires) {
                UserEarningsOrderRewardActivity.this.account = mUserAccount;
                UserEarningsOrderRewardActivity.this.refreshViews();
            }

        });
    }

    @Override
    public void onClick(View v) {
        // Bill, withdraw and rule each open their own activity, and the tip view shows a message
        // explaining how order subsidies are earned.
        switch (v.getId()) {
            case R.id.txt_bill:
                this.startActivity(new Intent(UserEarningsOrderRewardActivity.this, UserBillsActivity.class));
                break;
            case R.id.txt_tip:
                this.showMessageTip("您绑定淘宝授权登录后，通过优券购物下单购买的淘宝订单产生的补贴奖励！订单补贴与订单绑定，您下单越多补贴奖励也会越多哦！");
                break;
            case R.id.txt_withdraw:
                this.startActivity(new Intent(UserEarningsOrderRewardActivity.this, UserApplyWithdrawActivity.class));
                break;
            case R.id.tv_rule:
                this.startActivity(new Intent(UserEarningsOrderRewardActivity.this, UserRuleActivity.class));
                break;
        }
    }

    /**
     * No messages are handled here; updates arrive through the request callbacks.
     */
    @Override
    protected void handlerMessage(Message msg) {
    }

}
