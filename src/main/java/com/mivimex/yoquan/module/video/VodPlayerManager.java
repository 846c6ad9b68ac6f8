/*
 * Wraps one TXVodPlayer in a lazily created singleton so callers share a single player, built from
 * the Context of the first getInstance call. Callers attach a TXCloudVideoView and may set
 * looping, then play a url and pause, resume or stop it.
 */
package com.mivimex.yoquan.module.video;

import android.content.Context;

import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class VodPlayerManager {

    private static VodPlayerManager instance;
    private TXVodPlayer player;

    public static VodPlayerManager getInstance(Context context) {
        if (instance == null) {
            synchronized (VodPlayerManager.class) {
                instance = new VodPlayerManager(context);
            }
        }
        return instance;
    }

    public VodPlayerManager(Context context) {
        if (player == null) {
            player = new TXVodPlayer(context);
        }
    }

    public void setPlayerView(TXCloudVideoView cloudVideoView) {
        player.setPlayerView(cloudVideoView);
    }

    public void setLoop(boolean loop) {
        player.setLoop(loop);
    }

    public void play(String url) {
        // Stopping first ends the current stream before the new url starts.
        stop();
        player.startPlay(url);
    }

    public void resume() {
        if (player != null) {
            player.resume();
        }
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void stop() {
        if (player != null) {
            player.stopPlay(true);
        }
    }

    /**
     * Does the same as stop.
     */
    public void stopPlayback() {
        if (player != null) {
            player.stopPlay(true);
        }
    }
}
