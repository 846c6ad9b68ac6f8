/*
 * Robolectric tests of the SMS log-in screen, run against one backend shared by the whole class.
 * Empty fields are refused with a toast, and codes the server refuses leave the screen open with
 * no user set. An accepted invite code puts the new phone into the inviter's team. Each test opens
 * the screen through start().
 */
package com.mivimex.yoquan.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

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

/**
 * At xhdpi (2x) a 360dp-wide screen is 720 pixels, the width used below when laying out the team
 * list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UserSmsLoginActivityTest {

    /**
     * The backend starts once before the first test and stops after the last, so all three tests
     * talk to the same running backend.
     */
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
        // With both fields empty the phone check fires first. The second click fills only the
        // phone, so the code check answers, which shows the two checks run in that order.
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.txt_phone)).setText("13800000000");
        activity.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void codesRefusedByTheServerDoNotLogIn() throws Exception {
        AppHarness.loggedOutApp();
        for (String refusal : new String[]{"验证码错误，请重新输入", "邀请码不可用"}) {
            // a wrong SMS code, then the right one with an invite code that no user holds
            UserSmsLoginActivity activity = start();
            // The flag comes from refusal.startsWith("邀请码"), so it is false on the first pass and
            // true on the second.
            AppHarness.submitLogIn(activity, "13800000000", refusal.startsWith("邀请码"), "YQ99999");
            // Waits up to 5000 ms for the exact text, then asserts it again so a timeout reports
            // the expected and actual toast.
            AppHarness.waitFor(() -> refusal.equals(ShadowToast.getTextOfLatestToast()), 5000);
            assertEquals(refusal, ShadowToast.getTextOfLatestToast());
            assertFalse(activity.isFinishing());
            assertNull(AppManager.user);
        }
    }

    @Test
    public void inviteCodeOfAUserLogsANewPhoneInToTheirTeam() throws Exception {
        AppHarness.loggedOutApp();
        UserSmsLoginActivity activity = start();
        AppHarness.submitLogIn(activity, "13700001234", true, "YQ10001");
        assertTrue(AppHarness.waitFor(activity::isFinishing, 5000));
        // The middle four digits are masked: "137" + "****" + "1234".
        assertEquals("137****1234", AppManager.user.username);
        // The user is cleared so that the team screen is read as the inviter, 13800138000.
        AppManager.user = null;
        AppHarness.logIn("13800138000"); // YQ10001's owner
        RecyclerView team = AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), UserTeamActivity.class)).findViewById(R.id.recyclerview);
        assertTrue(AppHarness.waitFor(() -> team.getAdapter().getItemCount() == 3, 5000));
        // RecyclerView gives view holders only for laid-out rows, so without this measure and 720
        // by 4000 layout position 2 would be null.
        team.measure(0, 0);
        team.layout(0, 0, 720, 4000);
        assertEquals("137****1234", ((TextView) team.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.txt_name)).getText().toString());
    }
}
