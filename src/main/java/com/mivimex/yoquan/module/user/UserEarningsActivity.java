/*
 * Shows the user's commission figures for today, yesterday, this month and last month, plus the
 * withdrawable balance. onCreate first shows the values cached in AppManager, restoring the
 * commission from shared preferences when that cache is empty. It then fetches fresh commission
 * data, and the account balance is fetched on every resume. Each successful fetch stores its
 * result in a field and calls bindData, which rewrites the views from the current fields. Clicks
 * open the bills, withdraw or rule screen, or show a tip.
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

import roboguice.inject.InjectView;

/**
 * 个人中心：我的收益
 */
public class UserEarningsActivity extends SlidingBaseUIActivity implements View.OnClickListener {
    //头像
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
    //日预估收入
    @InjectView(R.id.txt_day)
    TextView dayEstimateText;
    //月预估收入
    @InjectView(R.id.txt_month)
    TextView monthText;
    /**
     * Today and yesterday each show a count, an estimated amount and a settled amount; this month
     * and last month show only the two amounts.
     */
    @InjectView(R.id.tv_today_paymen_total)
    TextView todayPaymentTotalText;
    @InjectView(R.id.tv_today_estimate_money)
    TextView todayEstimateText;
    @InjectView(R.id.tv_today_money)
    TextView todayMoneyText;

    @InjectView(R.id.tv_yesterday_payment_total)
    TextView yesterdayPaymentTotalText;
    @InjectView(R.id.tv_yesterday_estimate_money)
    TextView yesterdayEstimateText;
    @InjectView(R.id.tv_yesterday_money)
    TextView yesterdayMoneyText;

    @InjectView(R.id.tv_month_estimate_money)
    TextView monthEstimateText;
    @InjectView(R.id.tv_month_money)
    TextView monthMoneyText;

    @InjectView(R.id.tv_last__month_estimate_money)
    TextView lastMonthEstimateText;
    @InjectView(R.id.tv_last_month_money)
    TextView lastMonthMoneyText;

    /**
     * Set by showWithdrawDialog and kept so onDestroy can dismiss it.
     */
    private MaterialDialog withdrawDialog;

    /**
     * Commission data on screen; it starts from the AppManager cache and is replaced by each
     * successful fetch.
     */
    public UserCommission commission = null;

    private UserAccount account = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_user_earnings);
        //加载佣金
        if (AppManager.userCommission == null) {
            // Restores the in-memory cache from JSON saved in shared preferences, so figures can
            // show before the network answers.
            AppManager.userCommission = JsonUtils.parse((String) SharedPreferencesUtil.getParam(getApplicationContext(), "user_commission_data_key", ""), UserCommission.class);
        }
        this.commission = AppManager.userCommission;
        this.account = AppManager.userAccount;
        // bindData first renders whatever is cached. loadCommission's callback later replaces
        // commission and rebinds, and a failed fetch leaves the cached figures in place.
        loadCommission();
        bindData();
        if (AppManager.user != null) {
            // The avatar is loaded only when a user is cached in AppManager.
            getImageLoader().loadImage(AppManager.user.userlogo, avatar, R.mipmap.logo);
        }

        ruleText.setOnClickListener(this);
        billText.setOnClickListener(this);
        withdrawText.setOnClickListener(this);
        tipView.setOnClickListener(this);


        dayEstimateText.setText("日订单预估收入");
        monthText.setText("月订单预估收入");
    }

    @Override
    protected void onResume() {
        // The account is fetched on every resume, so the balance is current again after returning
        // from the withdraw or bills screen.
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
        // Dismissing the dialog before the activity goes away keeps it from outliving its window.
        if (withdrawDialog != null) {
            withdrawDialog.dismiss();
            withdrawDialog = null;
        }
    }

    //绑定数据
    private void bindData() {
        // Counts become text through string concatenation, and money values go through
        // NumberUtils.changeF2Y. A null commission or account leaves those views as they were.
        if (commission != null) {
            todayPaymentTotalText.setText("" + commission.commission_today_num);
            todayEstimateText.setText(NumberUtils.changeF2Y(commission.commission_today));
            todayMoneyText.setText(NumberUtils.changeF2Y(commission.commission_today_settlement));

            yesterdayPaymentTotalText.setText("" + commission.commission_yesterday_num);
            yesterdayEstimateText.setText(NumberUtils.changeF2Y(commission.commission_yesterday));
            yesterdayMoneyText.setText(NumberUtils.changeF2Y(commission.commission_yesterday_settlement));

            monthEstimateText.setText(NumberUtils.changeF2Y(commission.commission_month));
            monthMoneyText.setText(NumberUtils.changeF2Y(commission.commission_month_settlement));

            lastMonthEstimateText.setText(NumberUtils.changeF2Y(commission.commission_month_last));
            lastMonthMoneyText.setText(NumberUtils.changeF2Y(commission.commission_month_last_settlement));
        }

        if (account != null) {
            balanceText.setText(NumberUtils.changeF2Y(account.availableAmount));
        }
    }

    /**
     * Builds a one-button notice dialog that can be cancelled by back or by touching outside; its
     * positive, dismiss and cancel callbacks take no further action beyond closing it.
     */
    private void showWithdrawDialog() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);

        builder.content("提现功能即将开启!");
        builder.cancelable(true);
        builder.canceledOnTouchOutside(true);
        builder.positiveText(getString(R.string.common_ok));
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                getApplicationContext();
            }
        });
        builder.dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        builder.cancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });

        withdrawDialog = builder.build();
        withdrawDialog.show();
    }

    /**
     * 加载收益
     */
    private void loadCommission() {
        AppManager.fetchUserCommission(new ProtocolResponse() {
            @Override
            public void success(Object res, long model) {
                onCommissionLoaded((UserCommission) res, model);
            }

            @Override
            public void fail(int errorcode, String message) {

            }

            public void onCommissionLoaded(UserCommission res, long version) {
                // Replaces the commission on screen and redraws every section, including the
                // balance from the current account.
                commission = res;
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

            // Errors are ignored, so the last balance shown stays.
            @Override
            public void fail(int errorcode, String message) {

            }

            public void onAccountLoaded(UserAccount res, long version) {
                account = res;
                bindData();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Routes the four clickable views: the tip shows a message, and bill, withdraw and rule
        // each open their own screen.
        switch (v.getId()) {
            case R.id.txt_tip:
                showMessageTip("您以及您的团队通过优券购物下单购买产生的淘宝订单收益!");
                break;
            case R.id.txt_bill:
                startActivity(new Intent(UserEarningsActivity.this, UserBillsActivity.class));
                break;
            case R.id.txt_withdraw:
                startActivity(new Intent(UserEarningsActivity.this, UserApplyWithdrawActivity.class));
                break;
            case R.id.tv_rule:
                startActivity(new Intent(UserEarningsActivity.this, UserRuleActivity.class));
                break;
        }
    }
}
