/*
 * Plays one Items video inside a fragment whose visibility comes from setUserVisibleHint or from
 * show/hide. The cover frame is drawn when the view is built. The video path goes to the
 * LiveVideoView only once both viewCreated and uiVisible are true, whichever of the view and the
 * visible hint arrives first. The prepared listener removes the loading layout and the cover.
 * Tapping the play image resumes playback and starts a Handler loop that copies the position onto
 * the progress bar every 300 ms, which the completion listener cancels. Pause, resume and destroy
 * are forwarded to the player.
 */
package com.mivimex.yoquan.module.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bin.common.base.BaseFragment;
import com.bin.common.utils.LogUtils;
import com.bin.common.widget.LiveVideoView;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.model.Items;

public class VideoPlayerFragment extends BaseFragment implements View.OnClickListener {
    private String tag = VideoPlayerFragment.class.getSimpleName();
    protected Context context;
    /**
     * Set once the video path has been handed to the player; setUserVisibleHint checks it so that
     * a later visible hint does not set the path again.
     */
    protected boolean loadCompleted;

    /**
     * True while the fragment counts as shown; onHiddenChanged and setUserVisibleHint write it,
     * and loadVideoIfReady reads it.
     */
    private boolean uiVisible;
    private boolean viewCreated;
    private View rootView;
    /**
     * The what code of the progress-polling message, used both to post it and to remove it.
     */
    private final int messageWhat = 1;

    View leftImage;
    LiveVideoView videoView;
    ProgressBar progressBar;
    View playImage;
    View loadingLayout;

    public static final String ITEM_DATA_KEY = "ITEM_DATA";

    private String videoUrl = "";
    private Handler handler = null;
    private Items item;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
        LogUtils.i(tag, "onCreate isUIVisible=" + uiVisible);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        LogUtils.i(tag, "onAttach isUIVisible=" + uiVisible);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hiding pauses playback; showing again sets the flag but neither resumes nor loads
        // the video.
        uiVisible = !hidden;
        LogUtils.i(tag, "isUIVisible=" + uiVisible);
        if (!uiVisible) {
            videoView.onPausePlay();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_player_fragment, container, false);
        // rootView has to be assigned before initViews, which finds the cover image through it.
        rootView = view;
        initViews(view);
        initHandler();

        viewCreated = true;
        // Covers the case where the visible hint came before the view existed; if the hint has not
        // come yet, it will call this again itself.
        loadVideoIfReady();

        LogUtils.i(tag, "onCreateView isUIVisible=" + uiVisible);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LogUtils.i(tag, "isVisibleToUser=" + isVisibleToUser + "; isLoadCompleted=" + loadCompleted + "; isViewCreated=" + viewCreated);
        // A visible hint before the path is set triggers loading; any other hint, a visible one
        // after loading included, takes the else branch.
        if (isVisibleToUser && !loadCompleted) {
            uiVisible = true;
            loadVideoIfReady();
        } else {
            uiVisible = false;
            // The hint can arrive before onCreateView, while videoView is still null.
            if (videoView != null) {
                videoView.onPausePlay();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        videoView.onResumePlay();
        LogUtils.i(tag, "onResume isUIVisible=" + uiVisible);
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.onPausePlay();
        LogUtils.i(tag, "onPause isUIVisible=" + uiVisible);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Dropping pending ticks stops the progress loop before the player is closed.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        videoView.closePlayer();
        videoView = null;
        // The listeners are anonymous classes holding this fragment, so clearing them and the
        // handler releases those references.
        completionListener = null;
        preparedListener = null;
        LogUtils.i(tag, "onDestroy isUIVisible=" + uiVisible);
    }


    protected void initViews(View view) {
        leftImage = view.findViewById(R.id.left_image);
        videoView = (LiveVideoView) view.findViewById(R.id.videoview);
        progressBar = (ProgressBar) view.findViewById(R.id.play_progress);
        playImage = view.findViewById(R.id.play_image);
        loadingLayout = view.findViewById(R.id.common_loading_layout);
        playImage.setOnClickListener(this);

        // Requires arguments carrying a Serializable Items under ITEM_DATA_KEY; without them this
        // line throws.
        item = (Items) getArguments().getSerializable(ITEM_DATA_KEY);
        videoUrl = item.dyVideoUrl;

        // The listeners must exist before the next two lines register them, or null would be
        // registered.
        initListeners();
        videoView.setOnCompletionListener(completionListener);
        videoView.setOnPreparedListener(preparedListener);

        AppManager.getImageLoader().loadImage(item.dyFirstFrame,
                (ImageView) rootView.findViewById(R.id.img_cover),
                R.drawable.no_image);
    }


    protected void loadVideoIfReady() {
        // Both flags are needed because the view supplies the player and visibility decides when
        // to load. For example, a pager neighbour built off screen waits here until its visible
        // hint arrives.
        if (viewCreated && uiVisible) {
            if (videoView != null) {
                videoView.setVideoPath(videoUrl);
            }
            loadCompleted = true;
        }
    }

    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnPreparedListener preparedListener;

    private void initListeners() {
        completionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                LogUtils.i(tag, "onCompletion");
                playImage.setVisibility(View.VISIBLE);
                // Removing the queued tick ends the polling loop, so the bar keeps its last value.
                handler.removeMessages(messageWhat);
            }
        };
        preparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                loadingLayout.setVisibility(View.GONE);
                // The cover image stays on top until the player reports it is prepared.
                rootView.findViewById(R.id.img_cover).setVisibility(View.GONE);
            }
        };
    }

    // Polls the playback position every 300 ms and mirrors it on the progress bar
    private void initHandler() {
        // Created only once. A Handler built without a Looper binds to the calling thread, which
        // is the main thread running onCreateView, so handleMessage runs on the UI thread.
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == messageWhat) {
                        if (videoView != null) {
                            int dur = videoView.getDuration();
                            if (dur > 0) {
                                // Whole-number percentage: position 45000 of duration 90000 gives
                                // 4500000 / 90000 = 50. Multiplying before dividing keeps integer
                                // division from turning every position below the duration into 0.
                                long p = videoView.getCurrentPosition() * 100 / dur;
                                progressBar.setProgress((int) p);
                            }
                            int progress = progressBar.getProgress();
                            LogUtils.i(tag, "dur=" + dur + "; progress=" + progress + "; getCurrentBufferPercentage=" + videoView.getCurrentBufferPercentage());
                            // Reschedules itself until the bar reaches 100, or until onDestroy
                            // clears videoView.
                            if (progress < 100) {
                                handler.sendEmptyMessageDelayed(messageWhat, 300);
                            }
                        }
                    }
                }
            };
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image:
                break;
            case R.id.play_image:
                // Playback continues from the player's current position; the loop's first tick
                // comes 300 ms later.
                videoView.onResumePlay();
                playImage.setVisibility(View.GONE);
                handler.sendEmptyMessageDelayed(messageWhat, 300);
                break;
        }
    }
}
