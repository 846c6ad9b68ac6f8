/*
 * Lets the user enter and submit the Alipay account, real name and phone number used for payouts.
 * initView fills the three fields from the shared AppManager.user, and the save button runs
 * saveAccount. saveAccount validates the input and sends it through a UserApiClient. On success it
 * replaces AppManager.user with the parsed reply, stores the raw reply under "user_data_key",
 * shows a toast and closes. The header's left area only closes the screen.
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
import com.bin.common.utils.JsonUtils;
import com.bin.common.utils.LogUtils;
import com.bin.common.utils.PatternUtils;
import com.bin.common.utils.SharedPreferencesUtil;
import com.bin.common.utils.ToastUtils;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.api.UserApiClient;
import com.mivimex.yoquan.base.SlidingBaseUIActivity;
import com.mivimex.yoquan.model.UserModel;

import roboguice.inject.InjectView;

public class UserAliPayAccountActivity extends SlidingBaseUIActivity implements View.OnClickListener {

    @InjectView(R.id.txt_account)
    EditText accountInput;
    @InjectView(R.id.txt_name)
    EditText nameInput;
    @InjectView(R.id.txt_telphone)
    EditText phoneInput;
    @InjectView(R.id.btn_save)
    Button saveButton;

    /**
     * Created on the first valid save and reused for later taps, so repeated saves share one
     * client.
     */
    UserApiClient accountApi = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_alipay_account);

        initView();
    }

    private void initView(){
        // Both right-side header controls are hidden; the left text acts as the screen title and
        // its area as the back button.
        findViewById(R.id.right_image_layout).setVisibility(View.GONE);
        findViewById(R.id.right_image).setVisibility(View.GONE);
        TextView leftTextView = (TextView)findViewById(R.id.left_text);
        leftTextView.setText("绑定支付宝");
        findViewById(R.id.left_image_layout).setOnClickListener(this);

        saveButton.setOnClickListener(this);
        // With no logged-in user the fields start empty; otherwise each null or empty value
        // becomes "" so nothing stray is shown.
        if(AppManager.user != null){
            UserModel user = AppManager.user;
            accountInput.setText(TextUtils.isEmpty(user.alipay)? "" : user.alipay);
            nameInput.setText(TextUtils.isEmpty(user.realName)? "" : user.realName);
            phoneInput.setText(TextUtils.isEmpty(user.phone)? "" : user.phone);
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
                saveAccount();break;
            default:break;
        }
    }

    @Override
    protected void handlerMessage(Message msg) {
    }

    private void saveAccount(){
        String aliPayNum = accountInput.getText().toString();
        String name = nameInput.getText().toString();
        String phone = phoneInput.getText().toString();
        // All three fields must be non-empty and the phone must pass PatternUtils.isPhoneNumber;
        // any failure shows only the generic "fill in everything" toast. Input is not trimmed, so
        // a space-only account or name passes the empty check.
        if(!TextUtils.isEmpty(aliPayNum) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone) && PatternUtils.isPhoneNumber(phone)){

            if(accountApi == null){
                accountApi = new UserApiClient(UserAliPayAccountActivity.this);
            }

            accountApi.bindAlipayAccount(aliPayNum, name, phone, new ProtocolResponse() {
                @Override
                public void success(Object data, long startTime) {
                    onSaveSuccess((String)data, startTime);
                }

                @Override
                public void fail(int errorCode, String errorMsg) {
                    // A failure is only logged: no message is shown and the screen stays open with
                    // the entered values, so the user can tap save again.
                    LogUtils.i("UserAliPayAccountActivity", "code=" + errorCode + "; msg=" + errorMsg);
                }

                public void onSaveSuccess(String result, long startTime){
                    LogUtils.i("UserAliPayAccountActivity", "data=" + result);
                    try {
                        // The reply is treated as the JSON of the whole updated user, which is why
                        // success casts data to String.
                        UserModel user = JsonUtils.parse(result, UserModel.class);
                        // Replacing the global user lets other screens, such as the withdraw
                        // screen that reads AppManager.user, see the new payout details.
                        AppManager.user = user;
                        // If parsing throws, neither the global user nor the stored copy changes,
                        // yet the success toast and finish below still run.
                        SharedPreferencesUtil.setParam(UserAliPayAccountActivity.this.getApplicationContext(), "user_data_key", result);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // The application context is used because the activity finishes immediately
                    // after the toast is queued.
                    ToastUtils.showToastShort(UserAliPayAccountActivity.this.getApplicationContext(), "设置收款账号成功!");
                    UserAliPayAccountActivity.this.finish();
                }
            });
        }else{
            ToastUtils.showToastShort(this, "请填写完整信息");
        }
    }

}
