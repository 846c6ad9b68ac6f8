/*
 * Tests the SMS push flow from a goods detail screen against the AppHarness backend. Its in-memory
 * JSON supplies users and goods and records sent orders under "preorders". A user is logged in by
 * writing its backend JSON into the "user_data_key" preference before the app starts. logout
 * clears that preference and AppManager.user after each test, so the next one starts logged out.
 * The send test tries an oversized count, then a valid one, and checks the last stored preorder.
 */
package com.mivimex.yoquan.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bin.common.utils.JsonUtils;
import com.bin.common.utils.SharedPreferencesUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.AppHarness;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.api.ApiUrls;
import com.mivimex.yoquan.model.Items;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** J32: the admin user (id 10000) sends a goods item to SMS marketing from its detail screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SmsItemJobTest {
    @BeforeClass public static void up() throws Exception { AppHarness.startBackend(); }
    @AfterClass public static void down() throws Exception { AppHarness.stopBackend(); }
    @After public void logout() {
        SharedPreferencesUtil.setParam(AppManager.getContext(), "user_data_key", "");
        AppManager.user = null;
    }

    private static JsonObject find(String key, long id) {
        // Linear scan of the named backend array by "id"; returns null when absent, so callers
        // fail with NullPointerException on an unknown id.
        for (JsonElement e : AppHarness.backend.data.getAsJsonArray(key)) if (e.getAsJsonObject().get("id").getAsLong() == id) return e.getAsJsonObject();
        return null;
    }

    private static Items item() {
        // The stored goods JSON holds a "{base}" placeholder, replaced with ApiUrls.baseUrl before
        // parsing so its URLs point at the test backend.
        return JsonUtils.parse(find("goods", 101).toString().replace("{base}", ApiUrls.baseUrl), Items.class);
    }

    /** Starts the app (logged in as the given user, as a past log-in left it in the prefs the app reads) and opens the item's detail screen. */
    private static Activity detail(long userId) throws Exception {
        // A userId of 0 or below leaves the preference untouched, so the app starts logged out.
        if (userId > 0) SharedPreferencesUtil.setParam(AppManager.getContext(), "user_data_key", find("users", userId).toString());
        Activity welcome = AppHarness.launch(null);
        // Lets the welcome screen finish starting up before the detail screen is opened on top of
        // it.
        AppHarness.run(1000);
        return AppHarness.open(new Intent(welcome, GoodsDetailedActivity.class).putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, item()));
    }

    @Test
    public void adminSendsTheItemToSmsMarketing() throws Exception {
        Activity detail = detail(10000);
        assertEquals("推送", ((TextView) detail.findViewById(R.id.right_text)).getText().toString());
        detail.findViewById(R.id.right_image_layout).performClick();
        final Activity sms = AppHarness.next(detail);
        assertEquals(item().item_title, ((TextView) sms.findViewById(R.id.txt_name)).getText().toString());
        ((EditText) sms.findViewById(R.id.txt_phone)).setText("13700001111");
        ((EditText) sms.findViewById(R.id.txt_count)).setText("99999999999"); // more than an int holds
        // 99999999999 exceeds Integer.MAX_VALUE (2147483647), and the screen answers it with the
        // same toast as a missing count.
        sms.findViewById(R.id.layout_send).performClick();
        assertEquals("请输入发送手机数量", ShadowToast.getTextOfLatestToast());
        ((EditText) sms.findViewById(R.id.txt_count)).setText("50");
        ((EditText) sms.findViewById(R.id.txt_title_edt)).setText("碎花裙限时券");
        sms.findViewById(R.id.layout_send).performClick();
        final JsonArray sent = AppHarness.backend.data.getAsJsonArray("preorders");
        // Sending is asynchronous; the screen finishing marks the reply, after which the toast and
        // the stored record are checked.
        assertTrue(AppHarness.waitFor(() -> sms.isFinishing(), 5000));
        assertEquals("发送手机营销成功", ShadowToast.getTextOfLatestToast());
        // The newest preorder is the last array element; joining four fields lets one assertion
        // compare them all.
        JsonObject last = sent.get(sent.size() - 1).getAsJsonObject();
        assertEquals("13700001111 6001 50 碎花裙限时券", last.get("phone").getAsString() + " " + last.get("itemId").getAsString()
                + " " + last.get("count").getAsString() + " " + last.get("title").getAsString());
    }

    @Test
    public void emptyCountIsRefused() throws Exception {
        Activity welcome = AppHarness.launch(null);
        Activity sms = AppHarness.open(new Intent(welcome, SmsItemActivity.class).putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, item()));
        // Counting preorders before and after the click shows that a refused send stores nothing.
        int before = AppHarness.backend.data.getAsJsonArray("preorders").size();
        ((EditText) sms.findViewById(R.id.txt_phone)).setText("13700001111");
        sms.findViewById(R.id.layout_send).performClick();
        // 500 ms gives any request time to reach the backend before the count is compared.
        AppHarness.run(500);
        assertEquals("请输入发送手机数量", ShadowToast.getTextOfLatestToast());
        assertEquals(before, AppHarness.backend.data.getAsJsonArray("preorders").size());
    }

    @Test
    public void otherUsersGetNoPushButton() throws Exception {
        Activity detail = detail(10001);
        assertEquals(View.GONE, detail.findViewById(R.id.right_image_layout).getVisibility());
    }
}
