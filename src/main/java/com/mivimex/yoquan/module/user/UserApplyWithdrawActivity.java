/*
 * Lets the user request a withdrawal to the payout account stored on AppManager.user, shown here
 * as read-only text. onCreate shows those details and starts loadAccount, which fetches the
 * balance asynchronously and then displays it through showAvailable. submitApply runs three checks
 * in order: the saved account must be complete, the amount must be a whole number, and it must not
 * exceed the loaded balance. It then sends the request, and on success refreshes the account
 * through AppManager, shows the entered amount and closes. On failure it shows the server's
 * message or a generic one.
 */
package com.mivimex.yoquan.module.user;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bin.common.okhttp.ProtocolResponse;
import com.bin.common.utils.LogUtils;
import com.bin.common.utils.NumberUtils;
import com.bin.common.utils.PatternUtils;
import com.bin.common.utils.ToastUtils;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.api.UserApiClient;
import com.mivimex.yoquan.base.SlidingBaseUIActivity;
import com.mivimex.yoquan.model.UserAccount;
import com.mivimex.yoquan.model.UserModel;

import roboguice.inject.InjectView;

public class UserApplyWithdrawActivity extends SlidingBaseUIActivity implements View.OnClickListener {

    @InjectView(R.id.txt_account)
    TextView accountView;
    @InjectView(R.id.txt_name)
    TextView nameView;
    @InjectView(R.id.txt_telphone)
    TextView phoneView;
    @InjectView(R.id.txt_apply)
    EditText applyInput;
    @InjectView(R.id.txt_available)
    TextView availableView;
    @InjectView(R.id.btn_save)
    Button submitButton;

    /**
     * Stays null until fetchUserAccount succeeds, and stays null if it fails. While null,
     * submitApply refuses every request.
     */
    private UserAccount account = null;
    /**
     * Taken once in initView from AppManager.user and not refreshed afterwards. It supplies both
     * the displayed fields and the values sent with the request.
     */
    private UserModel user = null;

    UserApiClient accountApi = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_apply_withdraw);

        initView();
        loadAccount();
        // Called right after loadAccount, this finds account still null unless it was already set;
        // the balance normally appears when onAccountLoaded calls showAvailable again.
        showAvailable();
    }

    private void initView(){
        findViewById(R.id.right_image_layout).setVisibility(View.GONE);
        findViewById(R.id.right_image).setVisibility(View.GONE);
        TextView leftTextView = (TextView)findViewById(R.id.left_text);
        leftTextView.setText("申请提现");
        findViewById(R.id.left_image_layout).setOnClickListener(this);

        submitButton.setOnClickListener(this);
        if(AppManager.user != null){
            user = AppManager.user;
            accountView.setText(TextUtils.isEmpty(user.alipay)? "" : user.alipay);
            nameView.setText(TextUtils.isEmpty(user.realName)? "" : user.realName);
            phoneView.setText(TextUtils.isEmpty(user.phone)? "" : user.phone);
        }
    }

    private void showAvailable(){
        // Until the balance is loaded, the available view keeps whatever the layout gives it.
        if(account != null){
            availableView.setText(NumberUtils.changeF2Y(account.availableAmount));
        }
    }


    /**
     * 所有控件的点击监听器
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.left_image_layout:
                finish();break;
            case R.id.btn_save:
                submitApply();break;
            default:break;
        }
    }

    @Override
    protected void handlerMessage(Message msg) {
    }

    private void submitApply(){
        // Any missing payout field stops the request and tells the user to set up the payout
        // account first.
        if(user == null || TextUtils.isEmpty(user.alipay) || TextUtils.isEmpty(user.phone) || TextUtils.isEmpty(user.realName)){
            ToastUtils.showToastShort(this, "请先设置收款账号");
            return;
        }
        final String amount = applyInput.getText().toString().trim();
        // The input is trimmed, and a dot is rejected explicitly, so "50" passes while "50.5" is
        // refused even if isNumber would accept it.
        if(TextUtils.isEmpty(amount) || amount.contains(".") || !PatternUtils.isNumber(amount)){
            ToastUtils.showToastShort(this, "请正确填写申请金额");
            return;
        }

        // The entered yuan are converted to fen for comparison, e.g. 50 becomes 5000. If the
        // balance request has not returned, account is still null and the request is refused.
        if(account == null || Integer.valueOf(amount) * 100 > account.availableAmount){
            ToastUtils.showToastShort(this, "申请提现金额不能大于可用余额");
            return;
        }

        if(accountApi == null){
            accountApi = new UserApiClient(UserApplyWithdrawActivity.this);
        }

        // The same scaling is applied to the amount sent: an entry of 50 is sent as 5000, matching
        // the unit of availableAmount.
        accountApi.applyWithdraw(user.alipay, user.realName, user.phone, Integer.valueOf(amount) * 100, new ProtocolResponse() {
            @Override
            public void success(Object data, long startTime) {
                onApplySuccess((String)data, startTime);
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                LogUtils.i("UserApplyWithdrawActivity", "code=" + errorCode + "; msg=" + errorMsg);
                // Shows the server's message when one is given, otherwise a generic failure text.
                // The screen stays open so the amount can be changed and resubmitted.
                ToastUtils.showToastShort(UserApplyWithdrawActivity.this.getApplicationContext(), TextUtils.isEmpty(errorMsg)?"申请提现失败": errorMsg);
            }

            public void onApplySuccess(String result, long startTime){
                LogUtils.i("UserApplyWithdrawActivity", "data=" + result);

                // 重新加载账户显示
                AppManager.loadUserAccount();

                // The toast shows the trimmed string as entered, not the scaled value that was
                // sent.
                ToastUtils.showToastShort(UserApplyWithdrawActivity.this.getApplicationContext(), "申请提现成功!本次申请提现："+amount+"元");
                UserApplyWithdrawActivity.this.finish();
            }
        });

    }

    private void loadAccount(){
        AppManager.fetchUserAccount(new ProtocolResponse() {
            @Override
            public void success(Object data, long startTime) {
                onAccountLoaded((UserAccount)data, startTime);
            }
            @Override
            public void fail(int errorCode, String errorMsg) {
            }
            public void onAccountLoaded(UserAccount account, long startTime){
                // The parameter shadows the field, hence the qualified assignment before
                // refreshing the display.
                UserApplyWithdrawActivity.this.account = account;
                UserApplyWithdrawActivity.this.showAvailable();
            }
        });
    }

}
