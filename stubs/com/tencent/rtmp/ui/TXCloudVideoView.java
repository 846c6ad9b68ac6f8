/* Stand-in for the Tencent LiteAV video view (not served by any registry here): a plain FrameLayout that knows its player. */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.tencent.rtmp.TXVodPlayer;

public class TXCloudVideoView extends FrameLayout {
    public TXVodPlayer player;

    public TXCloudVideoView(Context context) { super(context); }

    public TXCloudVideoView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void onDestroy() {
        // nothing is drawn, so nothing to free
    }
}
