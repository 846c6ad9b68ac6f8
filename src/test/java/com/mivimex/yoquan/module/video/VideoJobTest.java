/*
 * Robolectric tests of the video feed, with the backend running for the class and a fresh app
 * before each test. openVideoAt drives the main screen's video tab, waits for its four-row list
 * and taps a row, which must start GoodsVideoActivity with that row as page_index. page finds a
 * pager page by its ITEM_INDEX argument, and player reads the TXVodPlayer off that page's video
 * view. Together they let the tests check what each page shows, plays or pauses, and what its
 * buttons open.
 */
package com.mivimex.yoquan.module.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bin.common.widget.VerticalViewPager;
import com.mivimex.yoquan.AppHarness;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.api.ApiUrls;
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.module.GoodsDetailedActivity;
import com.mivimex.yoquan.module.MainActivity;
import com.mivimex.yoquan.module.main.MainTabHomeVideoFragment;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.umeng.socialize.ShareAction;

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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VideoJobTest {

    @BeforeClass
    public static void up() throws Exception {
        AppHarness.startBackend();
    }

    @AfterClass
    public static void down() throws Exception {
        AppHarness.stopBackend();
    }

    /** AppManager keeps the first test's context and user (static, set once per JVM); give each test a fresh app. */
    @Before
    public void freshApp() throws Exception {
        AppHarness.freshApp();
        AppManager.user = null;
    }

    /** The video tab's list, tapped at the given row: the video screen it opens. */
    private static FragmentActivity openVideoAt(int row) throws Exception {
        FragmentActivity main = (FragmentActivity) AppHarness.open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.findViewById(R.id.main_bottom_tab_1).performClick();
        // Gives the tab switch 300 ms to take effect before its fragment is looked up.
        AppHarness.run(300);
        Fragment tab = null;
        // The last matching fragment wins. If none is attached, tab stays null and the next line
        // throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof MainTabHomeVideoFragment) tab = f;
        RecyclerView list = tab.getView().findViewById(R.id.recyclerview);
        // The feed must reach exactly four rows within 5000 ms, which covers the rows 0 and 1
        // tapped by the tests.
        assertTrue(AppHarness.waitFor(() -> list.getAdapter().getItemCount() == 4, 5000));
        list.measure(0, 0);
        // A 720 by 20000 pixel layout gives every row a view holder, so the tapped row's holder is
        // not null.
        list.layout(0, 0, 720, 20000);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Peeking reads the started intent without taking it off the queue, leaving it for
        // AppHarness.next(main).
        Intent intent = shadowOf(main).peekNextStartedActivity();
        assertEquals(GoodsVideoActivity.class.getName(), intent.getComponent().getClassName());
        // The default of -1 makes a missing page_index extra fail the check.
        assertEquals(row, intent.getIntExtra("page_index", -1));
        return (FragmentActivity) AppHarness.next(main);
    }

    /**
     * Returns the page whose ITEM_INDEX argument equals index, or null when the pager holds no
     * such page. A fragment without arguments would throw here.
     */
    private static VideoFragment page(FragmentActivity video, int index) {
        for (Fragment f : video.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoFragment && f.getArguments().getInt("ITEM_INDEX") == index) return (VideoFragment) f;
        }
        return null;
    }

    private static TXVodPlayer player(VideoFragment page) {
        return ((TXCloudVideoView) page.getView().findViewById(R.id.txv_video)).player;
    }

    @Test
    public void videoTabOpensThePlayerThatPagesThroughTheVideos() throws Exception {
        FragmentActivity video = openVideoAt(1);
        // Expected values are read from VideoItemCache rather than hard-coded.
        List<Items> items = VideoItemCache.getInstance().getItems();
        VerticalViewPager pager = video.findViewById(R.id.vvp_back_play);
        // The pager opens on the tapped row, 1.
        assertEquals(1, pager.getCurrentItem());
        VideoFragment current = page(video, 1);
        assertEquals(items.get(1).dyVideoTitle, ((TextView) current.getView().findViewById(R.id.txt_title)).getText().toString());
        // Counts are shown in their plain String.valueOf form, e.g. 25 as "25".
        assertEquals(String.valueOf(items.get(1).dyVideoLikeCount), ((TextView) current.getView().findViewById(R.id.tv_heart_icon)).getText().toString());
        assertEquals(String.valueOf(items.get(1).dyVideoShareCount), ((TextView) current.getView().findViewById(R.id.tv_share_icon)).getText().toString());
        assertEquals(items.get(1).dyVideoUrl, player(current).url);
        assertTrue(player(current).playing && !player(current).paused);

        // current still refers to page 1, so after the change the test can check that page 2 plays
        // and page 1 is paused.
        pager.setCurrentItem(2);
        AppHarness.run(300);
        assertEquals(items.get(2).dyVideoUrl, player(page(video, 2)).url);
        assertTrue(player(page(video, 2)).playing);
        assertTrue(player(current).paused);
    }

    @Test
    public void videoButtonsOpenDetailTaobaoShareAndToken() throws Exception {
        FragmentActivity video = openVideoAt(0);
        Items item = VideoItemCache.getInstance().getItems().get(0);
        VideoFragment page = page(video, 0);
        page.getView().findViewById(R.id.ll_go_shoping).performClick();
        // getNextStartedActivity takes the intent off the queue, unlike the peek in openVideoAt.
        assertEquals(GoodsDetailedActivity.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());

        page.getView().findViewById(R.id.ll_commission).performClick();
        // Taobao is not installed in the test environment, so the commission button shows this
        // toast.
        assertTrue(ShadowToast.showedToast("未安装手机淘宝"));

        page.getView().findViewById(R.id.ll_share).performClick();
        // inviteCode is left empty here because freshApp cleared the user.
        String link = ApiUrls.baseUrl + "/h5/video.html?itemId=" + item.item_source_id + "&inviteCode=";
        assertEquals(link, ShareAction.last.media.url);

        // The token button is clicked again on every poll until a dialog appears, for up to 5000
        // ms.
        assertTrue(AppHarness.waitFor(() -> {
            page.getView().findViewById(R.id.ll_tkl).performClick();
            return ShadowDialog.getLatestDialog() != null;
        }, 5000));
        EditText token = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.edt_tkl);
        // The token text must start with the item's tkl followed by " [复制打开淘宝]", and hold the
        // share link on a line of its own.
        assertTrue(token.getText().toString().startsWith(item.tkl + " [复制打开淘宝]"));
        assertTrue(token.getText().toString().contains("\n" + link + "\n"));
    }
}
