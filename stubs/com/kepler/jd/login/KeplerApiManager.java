/* Stand-in for the JD Kepler SDK (not served by any registry here): init answers success; no JD app on this device, so opening a page reports NoJDAPP unless a test set another status. */
package com.kepler.jd.login;

import android.app.Application;
import android.content.Context;

import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;

public class KeplerApiManager {
    private static final KeplerApiManager INSTANCE = new KeplerApiManager();
    private static int openStatus = OpenAppAction.OpenAppAction_result_NoJDAPP;
    /** The last page asked for (what the JD app or Kepler's own page would show). */
    public static String lastUrl;

    /** A test's own answer: the status opening a JD page ends with. */
    public static void setOpenStatus(int status) { openStatus = status; }

    public static void asyncInitSdk(Application application, String appKey, String appSecret, AsyncInitListener listener) {
        listener.onSuccess();
    }

    public static KeplerApiManager getWebViewService() { return INSTANCE; }

    public void openAppWebViewPage(Context context, String url, KeplerAttachParameter parameter, OpenAppAction action) {
        lastUrl = url;
        action.onStatus(OpenAppAction.OpenAppAction_start, url);
        action.onStatus(openStatus, url);
    }
}
