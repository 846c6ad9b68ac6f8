/*
 * Runs VodPlayerManager with a plain Application and no backend: set the view and loop, play,
 * pause, play a second URL, then stop.
 */
package com.mivimex.yoquan.module.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** VodPlayerManager: one shared player that plays, pauses, resumes and stops on the view it is given. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VodPlayerManagerTest {

    @Test
    public void sharedPlayerPlaysOneUrlAtATimeOnItsView() {
        Application app = RuntimeEnvironment.getApplication();
        VodPlayerManager manager = VodPlayerManager.getInstance(app);
        assertSame(manager, VodPlayerManager.getInstance(app));
        TXCloudVideoView view = new TXCloudVideoView(app);
        // The view and the loop flag are set before play, and the player is then read from
        // view.player with loop already expected on.
        manager.setPlayerView(view);
        manager.setLoop(true);
        manager.play("http://127.0.0.1/video/101.mp4");
        TXVodPlayer player = view.player;
        assertTrue(player.playing && player.loop);
        manager.pause();
        assertTrue(player.paused);
        // Playing a new URL while paused must switch url and clear paused on the same player
        // object.
        manager.play("http://127.0.0.1/video/102.mp4");
        assertEquals("http://127.0.0.1/video/102.mp4", player.url);
        assertTrue(player.playing && !player.paused);
        manager.stop();
        assertFalse(player.playing);
    }
}
