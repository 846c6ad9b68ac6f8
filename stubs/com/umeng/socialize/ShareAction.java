/* Stand-in for the Umeng share board (not served by any registry here): draws no board; the share goes to the
   first listed platform, whose app is not on this device, so it fails unless a test set the platform shared to. */
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    /** The last share opened, for a test to read. */
    public static ShareAction last;
    private static SHARE_MEDIA sharedTo;
    public SHARE_MEDIA[] displayList;
    public UMWeb media;
    private UMShareListener listener;

    /** A test's own answer: the platform the user shares to with success (null: no share app, the share fails). */
    public static void setSharedTo(SHARE_MEDIA platform) { sharedTo = platform; }

    public ShareAction(Activity activity) {
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        this.media = media;
        return this;
    }

    public void open() {
        last = this;
        if (listener == null) return; // shared without a callback: nothing to report
        SHARE_MEDIA platform = sharedTo != null ? sharedTo : displayList[0];
        listener.onStart(platform);
        if (sharedTo != null) listener.onResult(platform);
        else listener.onError(platform, new Throwable("没有安装应用"));
    }
}
