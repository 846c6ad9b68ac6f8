/*
 * Runs a phone-number login or phone binding as a chain of server calls. The send-code button
 * requests an SMS code. The main button verifies that code, then checks an optional invite code,
 * then logs in by phone. Each step starts the next only from its success callback, so any failure
 * ends the chain with a toast and the screen stays open. A successful login stores the user in
 * AppManager.user, reports a pending share record, reloads commission and account data and closes
 * the screen.
 */
package com.mivimex.yoquan.module.user;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bin.common.okhttp.ProtocolResponse;
import com.bin.common.utils.SharedPreferencesUtil;
import com.bin.common.utils.ToastUtils;
import com.google.inject.Inject;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.EnumConfig.LoginPlatform;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.ShareHelper;
import com.mivimex.yoquan.api.SmsApiClient;
import com.mivimex.yoquan.api.UserApiClient;
import com.mivimex.yoquan.base.SlidingBaseUIActivity;
import com.mivimex.yoquan.model.CommonWebModel;
import com.mivimex.yoquan.model.UserModel;

import roboguice.inject.InjectView;

/**
 * 手机号登录 / 绑定手机号: "extra_key" is the title, "page_index" 0 logs in, 1 binds the phone.
 * The SMS code is checked by the server, then an optional invite code, then the phone login.
 */
public class UserSmsLoginActivity extends SlidingBaseUIActivity implements View.OnClickListener {
    @Inject
    ShareHelper shareRecordManager;
    @InjectView(R.id.left_image_layout)
    View leftImageLayout;
    @InjectView(R.id.title_text)
    TextView titleText;
    @InjectView(R.id.txt_phone)
    EditText phoneInput;
    @InjectView(R.id.txt_sms_code)
    EditText smsCodeInput;
    @InjectView(R.id.txt_code)
    EditText accessCodeInput;
    @InjectView(R.id.txt_send_code)
    View sendCodeButton;
    @InjectView(R.id.btn_login)
    TextView loginButton;

    private SmsApiClient smsApi;
    private UserApiClient userApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_sms_login);
        titleText.setText(getIntent().getStringExtra("extra_key"));
        // page_index only changes the button text; the same login chain runs whether the value is
        // 0 or 1.
        if (getIntent().getIntExtra("page_index", 0) == 1) {
            loginButton.setText("绑定");
        }
        leftImageLayout.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        smsApi = new SmsApiClient(getApplicationContext());
        userApi = new UserApiClient(getApplicationContext());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image_layout:
                finish();
                break;
            case R.id.txt_send_code:
                sendSmsCode();
                break;
            case R.id.btn_login:
                login();
                break;
        }
    }

    /**
     * Only checks that the phone is not empty; the number's format is left to the server.
     */
    private void sendSmsCode() {
        String phone = phoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToastShort(getApplicationContext(), "请输入手机号码");
            return;
        }
        smsApi.sendSmsCode(phone, new ProtocolResponse<CommonWebModel>(CommonWebModel.class) {
            @Override
            public void success(CommonWebModel data, long ts) {
                ToastUtils.showToastShort(getApplicationContext(), "验证码已发送");
            }

            @Override
            public void fail(int code, String msg) {
                ToastUtils.showToastShort(getApplicationContext(), "获取验证码失败，请重试!");
            }
        });
    }

    /**
     * Both inputs are trimmed, so input of only spaces counts as empty. The phone is checked
     * first, so a blank phone shows its prompt even if the code is also blank.
     */
    private void login() {
        final String phone = phoneInput.getText().toString().trim();
        String code = smsCodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.showToastShort(getApplicationContext(), "请输入手机号码");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToastShort(getApplicationContext(), "请输入验证码");
            return;
        }
        // The final phone captured here is passed down the chain, so edits to the field after
        // tapping do not change which number logs in.
        smsApi.verifySmsCode(phone, code, new ProtocolResponse<CommonWebModel>(CommonWebModel.class) {
            @Override
            public void success(CommonWebModel data, long ts) {
                checkAccessCode(phone);
            }

            @Override
            public void fail(int code, String msg) {
                ToastUtils.showToastShort(getApplicationContext(), "验证码错误，请重新输入");
            }
        });
    }

    /** An invite code, when given, must be accepted by the server before logging in. */
    private void checkAccessCode(final String phone) {
        final String accessCode = accessCodeInput.getText().toString().trim();
        // With no invite code the server check is skipped and an empty string is sent as the
        // access code.
        if (TextUtils.isEmpty(accessCode)) {
            loginByPhone(phone, accessCode);
            return;
        }
        userApi.verifyAccessCode(accessCode, new ProtocolResponse<String>() {
            @Override
            public void success(String data, long ts) {
                loginByPhone(phone, accessCode);
            }

            @Override
            public void fail(int code, String msg) {
                // A rejected invite code ends the chain before any login; the user has to change
                // or clear it and tap again, which also verifies the SMS code again.
                ToastUtils.showToastShort(getApplicationContext(), "邀请码不可用");
            }
        });
    }

    private void loginByPhone(String phone, String accessCode) {
        userApi.loginByPhone(phone, accessCode, LoginPlatform.PHONE.getPlatform(), new ProtocolResponse<UserModel>(UserModel.class) {
            @Override
            public void success(UserModel data, long ts) {
                // The returned user is stored globally before finishLogin starts the account
                // loaders.
                AppManager.user = data;
                finishLogin();
            }

            @Override
            public void fail(int code, String msg) {
                ToastUtils.showToastShort(getApplicationContext(), "登录失败，请重试!");
            }
        });
    }

    /** Keeps the user as the third-party login does: share record, earnings, account; then returns. */
    private void finishLogin() {
        // The flag is read with a default of false. A share is reported only when it was true and
        // ShareHelper was injected.
        boolean isSharedRecordUsed = (Boolean) SharedPreferencesUtil.getParam(getApplicationContext(), "app_share_record_key", false);
        if (shareRecordManager != null && isSharedRecordUsed) {
            shareRecordManager.reportShare(1, 0L);
        }
        // The flag is cleared whether or not a report was made, so one set flag leads to at most
        // one report.
        SharedPreferencesUtil.setParam(getApplicationContext(), "app_share_record_key", false);
        AppManager.loadUserCommission();
        AppManager.loadUserCommissionOrderReward();
        AppManager.loadUserCommissionInviteReward();
        AppManager.loadUserAccount();
        ToastUtils.showToastShort(getApplicationContext(), "登录成功");
        finish();
    }

    @Override
    protected void handlerMessage(Message msg) {
    }
}
