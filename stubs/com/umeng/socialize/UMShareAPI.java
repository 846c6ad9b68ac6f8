/* Stand-in for Umeng QQ/WeChat sign-in (not served by any registry here): no QQ or WeChat app on this device,
   so sign-in fails unless a test set the account the platform gives back. */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();
    private static Map<String, String> account;

    /** A test's own answer: the platform's account data (access_token, openid, screen_name, profile_image_url...); null: sign-in fails. */
    public static void setAccount(Map<String, String> data) { account = data; }

    public static UMShareAPI get(Context context) { return INSTANCE; }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, UMAuthListener.ACTION_AUTHORIZE, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        answer(platform, UMAuthListener.ACTION_GET_PROFILE, listener);
    }

    /**
     * Answers at once on the caller's thread; Umeng answers later, once the platform app returns.
     */
    private static void answer(SHARE_MEDIA platform, int action, UMAuthListener listener) {
        listener.onStart(platform);
        if (account == null) listener.onError(platform, action, new Throwable("没有安装应用"));
        else listener.onComplete(platform, action, account);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // answers are given at once, never through an activity result
    }

    public void release() {
        // holds nothing
    }
}
