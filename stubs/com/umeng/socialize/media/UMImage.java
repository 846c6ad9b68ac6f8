/* Stand-in for the Umeng share image (not served by any registry here). */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public final String url;

    public UMImage(Context context, String url) { this.url = url; }
}
