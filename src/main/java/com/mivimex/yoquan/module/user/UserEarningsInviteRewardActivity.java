/*
 * Shows invite-reward earnings: counts and amounts for today, yesterday, this month and last
 * month, plus the withdrawable balance. Cached values from AppManager are bound first.
 * loadInviteReward then fetches fresh reward data on create, and loadAccount refreshes the balance
 * on each resume. Each successful fetch stores its result in a field and calls bindData to redraw.
 * Clicks open the bills, withdraw or rule screen, or show a tip.
 */
package com.mivimex.yoquan.module.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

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
import com.mivimex.yoquan.model.UserCommissionInviteReward;

import roboguice.inject.InjectView;

/**
 * 个人中心：邀请红包奖励
 */
public class UserEarningsInviteRewardActivity extends SlidingBaseUIActivity implements View.OnClickListener {
    @InjectView(R.id.img_user)
    CircleImageView avatar;
    //可提现收益
    @InjectView(R.id.txt_balance)
    TextView balanceText;
    //提现
    @InjectView(R.id.txt_withdraw)
    TextView withdrawText;
    //账单
    @InjectView(R.id.txt_bill)
    TextView billText;
    //规则
    @InjectView(R.id.tv_rule)
    TextView ruleText;
    //提示
    @InjectView(R.id.txt_tip)
    View tipView;
    //提示语句
    @InjectView(R.id.tv_tip)
    TextView tipText;
    @InjectView(R.id.tv_today_paymen_total)
    TextView todayPaymentTotalText;
    @InjectView(R.id.tv_today_estimate_money)
    TextView todayEstimateText;

    @InjectView(R.id.tv_yesterday_payment_total)
    TextView yesterdayPaymentTotalText;
    @InjectView(R.id.tv_yesterday_estimate_money)
    TextView yesterdayEstimateText;

    @InjectView(R.id.tv_month_num)
    TextView monthNumText;
    @InjectView(R.id.tv_month_money)
    TextView monthMoneyText;

    @InjectView(R.id.tv_last__month_num)
    TextView lastMonthNumText;
    @InjectView(R.id.tv_last_month_money)
    TextView lastMonthMoneyText;

    /**
     * Reward data on screen, taken from AppManager.userCommissionInviteReward and replaced by each
     * successful fetch.
     */
    public UserCommissionInviteReward inviteReward = null;

    private UserAccount account = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_user_earnings_invite);
        //加载佣金
        if (AppManager.userCommission == null) {
            // Fills AppManager.userCommission, not inviteReward, from JSON stored under this
            // preference key when that cache is empty; inviteReward comes only from
            // AppManager.userCommissionInviteReward.
            AppManager.userCommission = JsonUtils.parse((String) SharedPreferencesUtil.getParam(getApplicationContext(), "user_commission_order_reward_data_key", ""), UserCommission.class);
        }
        this.inviteReward = AppManager.userCommissionInviteReward;
        this.account = AppManager.userAccount;
        //加载奖励
        loadInviteReward();
        // bindData shows whatever is cached. The fetch started just above rebinds when it
        // succeeds, and a failed fetch leaves the cached values.
        bindData();
        if (AppManager.user != null) {
            getImageLoader().loadImage(AppManager.user.userlogo, avatar, R.mipmap.logo);
        }

        ruleText.setOnClickListener(this);
        billText.setOnClickListener(this);
        withdrawText.setOnClickListener(this);
        tipView.setOnClickListener(this);
        tipText.setText("邀请注册红包奖励收益");
    }

    @Override
    protected void onResume() {
        // The balance is refetched on every resume, e.g. after returning from the withdraw screen.
        super.onResume();
        //加载账户
        loadAccount();
    }

    @Override
    protected void handlerMessage(Message msg) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //绑定数据
    private void bindData() {
        // Amounts are boxed numbers read with intValue(). commissionToday, commissionYesterday,
        // commissionMonth and commissionMonthLast must each be non-null here, or unboxing throws
        // NullPointerException. Counts become text through string concatenation.
        if (inviteReward != null) {
            todayPaymentTotalText.setText("" + inviteReward.commissionTodayNum);
            todayEstimateText.setText(NumberUtils.changeF2Y(inviteReward.commissionToday.intValue()));

            yesterdayPaymentTotalText.setText("" + inviteReward.commissionYesterdayNum);
            yesterdayEstimateText.setText(NumberUtils.changeF2Y(inviteReward.commissionYesterday.intValue()));

            monthMoneyText.setText(NumberUtils.changeF2Y(inviteReward.commissionMonth.intValue()));
            monthNumText.setText("" + inviteReward.commissionMonthNum);

            lastMonthMoneyText.setText(NumberUtils.changeF2Y(inviteReward.commissionMonthLast.intValue()));
            lastMonthNumText.setText("" + inviteReward.commissionMonthLastNum);
        }

        // A null account leaves the balance view as it was.
        if (account != null) {
            balanceText.setText(NumberUtils.changeF2Y(account.availableAmount));
        }
    }

    /**
     * 加载奖励
     */
    private void loadInviteReward() {
        AppManager.fetchUserCommissionInviteReward(new ProtocolResponse() {
            @Override
            public void success(Object res, long model) {
                onInviteRewardLoaded((UserCommissionInviteReward) res, model);
            }

            @Override
            public void fail(int errorcode, String message) {

            }

            public void onInviteRewardLoaded(UserCommissionInviteReward res, long version) {
                // Replaces the reward data and redraws all sections; the fail callback ignores
                // errors, so cached figures stay.
                inviteReward = res;
                bindData();
            }
        });
    }

    //加载账户
    private void loadAccount() {
        AppManager.fetchUserAccount(new ProtocolResponse() {
            @Override
            public void success(Object res, long model) {
                onAccountLoaded((UserAccount) res, model);
            }

            @Override
            public void fail(int errorcode, String message) {

            }

            public void onAccountLoaded(UserAccount res, long version) {
                // Redraws with the new balance, and the reward figures are redrawn from the
                // current inviteReward as well.
                account = res;
                bindData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The tip shows the invite-reward explanation, and the bill, withdraw and rule views each
        // start their own screen.
        switch (v.getId()) {
            case R.id.txt_tip:
                showMessageTip("您邀请的用户注册优券购物成功后产生的邀请红包奖励!");
                break;
            case R.id.txt_bill:
                startActivity(new Intent(UserEarningsInviteRewardActivity.this, UserBillsActivity.class));
                break;
            case R.id.txt_withdraw:
                startActivity(new Intent(UserEarningsInviteRewardActivity.this, UserApplyWithdrawActivity.class));
                break;
            case R.id.tv_rule:
                startActivity(new Intent(UserEarningsInviteRewardActivity.this, UserRuleActivity.class));
                break;
        }
    }
}
