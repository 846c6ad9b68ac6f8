package com.bin.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView that pauses and resumes at the position it was paused at, even when its surface was
 * torn down in between.
 */
public class LiveVideoView extends VideoView {
    private int pausedAt;

    public LiveVideoView(Context context) {
        super(context);
    }

    public LiveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onPausePlay() {
        if (isPlaying()) {
            // The position is saved only while playing, so pausing an already paused player keeps
            // the earlier value.
            pausedAt = getCurrentPosition();
        }
        pause();
    }

    public void onResumePlay() {
        // 0 means nothing is saved. The reset stops a later resume without a pause from seeking
        // back again.
        if (pausedAt > 0) {
            seekTo(pausedAt);
            pausedAt = 0;
        }
        start();
    }

    public int getCurrentBufferPercentage() {
        return getBufferPercentage();
    }

    public void closePlayer() {
        stopPlayback();
    }
}
