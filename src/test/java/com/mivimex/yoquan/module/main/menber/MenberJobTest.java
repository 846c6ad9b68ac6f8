/*
 * Robolectric tests of the main screen's member tab. memberTab opens that tab and switches it to
 * the member page. page digs the shown fragment out of the tab fragments' child managers, and text
 * reads a label. One test logs in and checks the nick, invite code and level, then checks that a
 * pick opens the goods detail with the same item. The other test stays logged out and checks the
 * login prompt.
 */
package com.mivimex.yoquan.module.main.menber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.AppHarness;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.module.GoodsDetailedActivity;
import com.mivimex.yoquan.module.MainActivity;
import com.mivimex.yoquan.module.user.UserSmsLoginActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J18: the member tab (tab 3): its money page, and the member page with the user's nick, invite code, level and picks. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MenberJobTest {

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

    /** The main screen on its member tab, showing the member page (txt_menber). */
    private static Activity memberTab() throws Exception {
        Activity main = AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.main_bottom_tab_3).performClick();
        // Clicking txt_menber selects the member page; running 300 ms lets it fill before it is
        // read.
        main.findViewById(R.id.txt_menber).performClick();
        AppHarness.run(300);
        return main;
    }

    private static View page(Activity main, Class<?> type) {
        for (Fragment tab : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            // Tabs that are not added contribute an empty list instead of their child manager; the
            // first fragment of the type found wins, and null means none is attached.
            for (Fragment f : tab.isAdded() ? tab.getChildFragmentManager().getFragments() : java.util.Collections.<Fragment>emptyList()) {
                if (type.isInstance(f)) return f.getView();
            }
        }
        return null;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void memberPageShowsTheLoggedInUser() throws Exception {
        AppHarness.logIn("13800138000");

        Activity main = memberTab();
        View member = page(main, MenberFragment.class);
        // The three labels are joined with single spaces, so the double space before the level
        // comes from the text of one of the labels.
        assertEquals("小券 邀请码：YQ10001  合伙人", text(member, R.id.txt_nick) + " " + text(member, R.id.txt_code) + " " + text(member, R.id.txt_menber_level));
        GridView picks = member.findViewById(R.id.grid_view);
        assertTrue(picks.getAdapter().getCount() > 0);
        picks.performItemClick(null, 0, 0);
        Intent goods = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsDetailedActivity.class.getName(), goods.getComponent().getClassName());
        // The started intent must carry the same item the grid shows at position 0, compared by
        // item_title.
        assertEquals(((Items) picks.getAdapter().getItem(0)).item_title, ((Items) goods.getSerializableExtra(AppConstants.SERIALIZABLE_MODEL_KEY)).item_title);
    }

    @Test
    public void loggedOutMemberPageLeadsToLogIn() throws Exception {
        Activity main = memberTab();
        // The money page is attached alongside the member page.
        assertTrue(page(main, MenberMoneyFragment.class) != null);
        View member = page(main, MenberFragment.class);
        assertEquals("点击登录 邀请码：", text(member, R.id.txt_nick) + " " + text(member, R.id.txt_code));
        member.findViewById(R.id.txt_nick).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(UserSmsLoginActivity.class.getName(), login.getComponent().getClassName());
        // The -1 default would show the extra was missing; the login screen must be asked for page
        // 0.
        assertEquals(0, login.getIntExtra("page_index", -1));
    }
}
