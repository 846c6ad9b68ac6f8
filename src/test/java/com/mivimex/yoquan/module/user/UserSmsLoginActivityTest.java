package com.mivimex.yoquan.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import com.mivimex.yoquan.AppHarness;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UserSmsLoginActivityTest {

    @BeforeClass
    public static void up() throws Exception {
        AppHarness.startBackend();
    }

    @AfterClass
    public static void down() throws Exception {
        AppHarness.stopBackend();
    }

    private UserSmsLoginActivity start() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserSmsLoginActivity.class)
                .putExtra("extra_key", "用户登录").putExtra("page_index", 0);
        return (UserSmsLoginActivity) AppHarness.open(intent);
    }

    @Test
    public void emptyPhoneOrCodeIsRefused() throws Exception {
        UserSmsLoginActivity activity = start();
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.txt_phone)).setText("13800000000");
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codeRefusedByTheServerDoesNotLogIn() throws Exception {
        AppManager.user = null;
        UserSmsLoginActivity activity = start();
        ((EditText) activity.findViewById(R.id.txt_phone)).setText("13800000000");
        activity.findViewById(R.id.txt_send_code).performClick();
        AppHarness.waitFor(() -> AppHarness.backend.smsCode("13800000000") != null, 5000);
        String wrong = AppHarness.backend.smsCode("13800000000").equals("000000") ? "000001" : "000000";
        ((EditText) activity.findViewById(R.id.txt_sms_code)).setText(wrong);
        activity.findViewById(R.id.btn_login).performClick();

        AppHarness.waitFor(() -> "验证码错误，请重新输入".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(AppManager.user);
    }
}
