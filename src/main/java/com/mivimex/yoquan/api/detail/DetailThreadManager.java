package com.mivimex.yoquan.api.detail;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Worker threads for the detail scrapers and the main-thread handler their results go back on.
 */
public class DetailThreadManager {
    /**
     * Created when the class loads, so every caller shares one executor and one handler.
     */
    private static final DetailThreadManager instance = new DetailThreadManager();

    /**
     * A cached pool makes threads on demand and reuses idle ones, with no upper bound on how many
     * run at once.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so posted results run on the UI thread whichever worker posts
     * them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static DetailThreadManager getInstance() {
        return instance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public Handler getHandler() {
        return handler;
    }
}
