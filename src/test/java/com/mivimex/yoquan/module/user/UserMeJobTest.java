/*
 * Robolectric tests of the Me tab's other entries: where logged-out taps lead, Taobao
 * authorisation, the team list, browsing history, the guide pages and WeChat code dialog, the
 * privacy page and the app update download. newProcess gives each test a logged-out app. Tests
 * that need a user call logIn, which waits until the account and commission figures have loaded.
 * tapOnMe opens a fresh MainActivity for each tap and returns it, so the screen a tap starts is
 * read with AppHarness.next or from that activity's Robolectric shadow. list lays out the screen's
 * RecyclerView so that its view holders can be read.
 */
package com.mivimex.yoquan.module.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.bin.common.utils.JsonUtils;
import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.AppHarness;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.api.ApiUrls;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The Me tab's other jobs: J20 Taobao authorisation, J26 team, J27 history, J28 guides, J29 privacy, J30 update. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UserMeJobTest {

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
        // The log-in returns before the account and commission are fetched, so this waits up to
        // 5000 for both to be set before the test goes on.
        AppHarness.waitFor(() -> AppManager.userAccount != null && AppManager.userCommission != null, 5000);
    }

    /** Opens the main screen, taps its Me tab and then the given entry there; returns the main screen. */
    private static Activity tapOnMe(int entry) throws Exception {
        // Each call opens a new MainActivity, so successive taps never share a screen.
        Activity main = AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.main_bottom_tab_4).performClick();
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            // Taps the entry on each Me fragment found. If none is attached, nothing is tapped and
            // no error is raised.
            if (f instanceof MainTabHomeMeFragment) f.getView().findViewById(entry).performClick();
        }
        return main;
    }

    private static RecyclerView list(Activity a) {
        RecyclerView view = a.findViewById(R.id.recyclerview);
        // A RecyclerView makes view holders only after layout. Laying it out at 720 by 4000 pixels
        // (360dp at xhdpi's 2x gives the width) lets findViewHolderForAdapterPosition return the
        // first rows instead of null.
        view.measure(0, 0);
        view.layout(0, 0, 720, 4000);
        return view;
    }

    private static String text(Activity a, int id) {
        // Searches from the decor view, so ids in both the title bar and the content are found.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void entriesThatNeedAUserLeadToLogInWhenLoggedOut() throws Exception {
        // Each entry is tapped on its own new main screen. Every one must send a logged-out user
        // to the SMS log-in screen titled 用户登录.
        for (int entry : new int[]{R.id.txt_nick, R.id.my_team, R.id.order_taobao_detail, R.id.layout_payaccount, R.id.layout_taobao}) {
            Intent next = shadowOf(tapOnMe(entry)).getNextStartedActivity();
            assertEquals(UserSmsLoginActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("用户登录", next.getStringExtra("extra_key"));
        }
    }

    @Test
    public void taobaoAuthorisationOpensTheOAuthPage() throws Exception {
        logIn();
        tapOnMe(R.id.layout_taobao);
        assertEquals("淘宝授权登录失败", ShadowToast.getTextOfLatestToast()); // no Taobao session on this device
        AlibcLogin.setSession("tb-user");
        try {
            // With a session set, the bind entry opens the web screen instead of the failure toast
            // seen above.
            Activity web = AppHarness.next(tapOnMe(R.id.layout_bind_taobao));
            assertEquals("淘宝授权", text(web, R.id.title_text));
            String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
            // The url doubles as the failure message. Only the prefix up to and including the app
            // key is fixed.
            assertTrue(url, url.startsWith("https://oauth.taobao.com/authorize?response_type=code&client_id=" + com.mivimex.yoquan.TaobaoAuthHelper.TAOBAO_APP_KEY));
        } finally {
            // Cleared in the finally so the session set here does not reach other tests.
            AlibcLogin.setSession(null);
        }
    }

    @Test
    public void teamListsTheInvitedUsers() throws Exception {
        logIn();
        Activity team = AppHarness.next(tapOnMe(R.id.my_team));
        // The team arrives from the backend after the screen opens, so the count of 2 is polled.
        assertTrue(AppHarness.waitFor(() -> list(team).getAdapter().getItemCount() == 2, 5000));
        // The listed phone is masked, with its middle four digits shown as asterisks.
        assertEquals("139****0002", text(list(team).findViewHolderForAdapterPosition(0).itemView, R.id.txt_name));
    }

    @Test
    public void historyListsTheGoodsSeenNewestFirst() throws Exception {
        // Opens the detail screens of goods 0 and then goods 4, so both are recorded as seen. The
        // backend's JSON has {base} replaced by ApiUrls.baseUrl before it is parsed into Items.
        for (int i : new int[]{0, 4}) {
            String json = AppHarness.backend.data.getAsJsonArray("goods").get(i).toString().replace("{base}", ApiUrls.baseUrl);
            AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), GoodsDetailedActivity.class)
                    .putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, JsonUtils.parse(json, Items.class)));
            AppHarness.run(1500);
        }
        Activity foot = AppHarness.next(tapOnMe(R.id.layout_foot));
        assertTrue(AppHarness.waitFor(() -> list(foot).getAdapter().getItemCount() == 2, 5000));
        list(foot).findViewHolderForAdapterPosition(0).itemView.performClick();
        Items first = (Items) shadowOf(foot).getNextStartedActivity().getSerializableExtra(AppConstants.SERIALIZABLE_MODEL_KEY);
        // History lists newest first. Goods 4 was seen last, so it must be row 0, and its title is
        // what the first row's tap hands to the detail screen.
        assertEquals(AppHarness.backend.data.getAsJsonArray("goods").get(4).getAsJsonObject().get("item_title").getAsString(), first.item_title);
    }

    @Test
    public void guidesOpenTheirPagesAndTheWeChatCode() throws Exception {
        Activity guide = AppHarness.next(tapOnMe(R.id.layout_user_guide));
        assertEquals("用户新手引导", text(guide, R.id.title_text));
        // The guide page is loaded from the backend under ApiUrls.baseUrl.
        assertEquals(ApiUrls.baseUrl + "/h5/guide.html", shadowOf((WebView) guide.findViewById(R.id.web_view)).getLastLoadedUrl());

        Activity money = AppHarness.next(tapOnMe(R.id.layout_money_guide));
        assertTrue(AppHarness.waitFor(() -> list(money).getAdapter().getItemCount() == 2, 5000));
        list(money).findViewHolderForAdapterPosition(0).itemView.performClick();
        // The money guide's rows come from the backend. The first row's tap starts a web screen,
        // passing the title and url as extras rather than loading the page itself.
        Intent web = shadowOf(money).getNextStartedActivity();
        assertEquals("如何领券省钱", web.getStringExtra("extra_key"));
        assertEquals(ApiUrls.baseUrl + "/h5/money.html", web.getStringExtra("key_url"));

        tapOnMe(R.id.layout_weixin);
        // The WeChat entry starts no screen, only a dialog, so the test checks the latest dialog
        // instead of a started activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.findViewById(R.id.icon_weixin).isShown());
    }

    @Test
    public void privacyPolicyShowsTheBundledPage() throws Exception {
        Activity privacy = AppHarness.next(tapOnMe(R.id.layout_privacy_policy));
        assertEquals("用户协议和隐私政策", text(privacy, R.id.title_text));
        // The privacy page comes from the app's bundled assets, not from the backend.
        assertEquals("file:///android_asset/privacy/rules.html", shadowOf((WebView) privacy.findViewById(R.id.privacy_webview)).getLastLoadedUrl());
    }

    @Test
    public void updateIsDownloadedAndHandedToTheInstaller() throws Exception {
        // The backend's app version is changed for this test and set back to 388 in the finally,
        // so other tests meet the usual value.
        AppHarness.backend.data.getAsJsonObject("app").addProperty("version", 3080900);
        try {
            // The update check runs from a main screen reached through the full start, entry
            // screen then splash, as on a fresh launch.
            Activity welcome = AppHarness.launch(null);
            AppHarness.run(2000);
            Activity splash = AppHarness.next(welcome);
            splash.findViewById(R.id.btn_start).performClick();
            AppHarness.next(splash);
            tapOnMe(R.id.layout_update);
            // The check and its dialog come after the tap, so the test polls until the latest
            // dialog is a MaterialDialog with the update text.
            assertTrue(AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                    && "APP有重要更新哦!".equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()), 5000));
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
            // The installer intent is started from the application context, so it is read from the
            // application's shadow.
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The apk is handed over through the app's FileProvider, as a content uri pointing
            // into the external Download folder.
            assertEquals(Uri.parse("content://com.mivimex.yoquan.fileprovider/external_files/Download/yoquan-3.8.8.apk"), install.getData());
            File apk = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "yoquan-3.8.8.apk");
            // The saved file must hold exactly this UTF-8 text, which shows the download was
            // written to that path.
            assertEquals("APK 有券 3.8.8", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        } finally {
            AppHarness.backend.data.getAsJsonObject("app").addProperty("version", 388);
        }
    }
}
