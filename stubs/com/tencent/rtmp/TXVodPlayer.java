/* Stand-in for the Tencent LiteAV video-on-demand player (not served by any registry here): keeps its state
   (url, playing, paused, loop) and draws nothing; the view it plays on points back to it. */
package com.tencent.rtmp;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXVodPlayer {
    public String url;
    public boolean playing, paused, loop;

    public TXVodPlayer(Context context) {
    }

    public void setPlayerView(TXCloudVideoView view) {
        if (view != null) view.player = this;
    }

    public void setLoop(boolean loop) { this.loop = loop; }

    public int startPlay(String url) {
        this.url = url;
        playing = true;
        paused = false;
        return 0;
    }

    public void pause() { paused = playing; }

    public void resume() { paused = false; }

    public int stopPlay(boolean clearLastFrame) {
        playing = paused = false;
        return 0;
    }
}
