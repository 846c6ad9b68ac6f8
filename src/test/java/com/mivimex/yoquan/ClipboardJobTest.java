/*
 * Runs the clipboard-offer job end to end on the backend replacement. Text put on the system
 * clipboard should appear in a MaterialDialog on the next resumed screen. The test checks that the
 * welcome and goods-detail screens show no dialog. Accepting the offer starts SearchActivity with
 * the copied text as its title and fills its result list from the backend.
 */
package com.mivimex.yoquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bin.common.utils.JsonUtils;
import com.mivimex.yoquan.api.ApiUrls;
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.module.GoodsDetailedActivity;
import com.mivimex.yoquan.module.search.SearchActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** J31: text copied while the app runs is offered as a search on the next resumed screen (not the welcome or goods-detail one). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ClipboardJobTest {
    /**
     * The backend is started once per class, before Robolectric creates the app, so the app's
     * requests reach it.
     */
    @BeforeClass public static void up() throws Exception { AppHarness.startBackend(); }
    @AfterClass public static void down() throws Exception { AppHarness.stopBackend(); }

    /**
     * Sets the primary clip as plain text, the form the app reads back.
     */
    private static void copy(String text) {
        Context app = RuntimeEnvironment.getApplication();
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("t", text));
    }

    /**
     * Depth-first search that returns the first RecyclerView under v, or null if there is none.
     */
    private static RecyclerView list(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = list(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }

    @Test
    public void copiedTextIsOfferedOnTheNextScreenAndSearched() throws Exception {
        // Copied before launch, so the clipboard already holds the text when the first screen
        // resumes.
        copy("连衣裙");
        Activity welcome = AppHarness.launch(null);
        AppHarness.run(2000);
        // The welcome screen itself shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // next starts the screen the welcome screen asked for, and its resume brings up the offer.
        Activity splash = AppHarness.next(welcome);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("连衣裙", dialog.getContentView().getText().toString());
        // Accepting the offer makes the screen ask for SearchActivity, which the following next
        // call starts.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        final Activity search = AppHarness.next(splash);
        assertTrue(search instanceof SearchActivity);
        assertEquals("连衣裙", ((TextView) search.findViewById(R.id.title_text)).getText().toString());
        // Results come from the backend asynchronously. waitFor runs the looper until the list has
        // at least one row, allowing up to 5 s of real time.
        assertTrue(AppHarness.waitFor(() -> list(search.getWindow().getDecorView()).getAdapter().getItemCount() > 0, 5000));
    }

    @Test
    public void goodsDetailLeavesTheOfferToTheNextScreen() throws Exception {
        Activity welcome = AppHarness.launch(null);
        AppHarness.run(2000);
        // Copied after launch this time, while the app is already running.
        copy("碎花裙");
        // Backend records hold a "{base}" placeholder. It is replaced with the app's base URL, so
        // the item reads as it would from a real reply.
        Items item = JsonUtils.parse(AppHarness.backend.data.getAsJsonArray("goods").get(0).toString().replace("{base}", ApiUrls.baseUrl), Items.class);
        AppHarness.open(new Intent(welcome, GoodsDetailedActivity.class).putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, item));
        // The goods-detail screen resumes without an offer.
        assertNull(ShadowDialog.getLatestDialog());
        // The next screen asked for from welcome gets the offer instead.
        AppHarness.next(welcome);
        assertEquals("碎花裙", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }
}
