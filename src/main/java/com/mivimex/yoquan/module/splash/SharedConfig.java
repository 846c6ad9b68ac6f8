package com.mivimex.yoquan.module.splash;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Start-up preferences; "First" is true until the first-run screen has been passed.
 */
public class SharedConfig {
    private final SharedPreferences shared;

    public SharedConfig(Context context) {
        // Every instance opens the same app-private "SharedConfig" file, so they all see one set
        // of values.
        shared = context.getSharedPreferences("SharedConfig", Context.MODE_PRIVATE);
    }

    public SharedPreferences GetConfig() {
        return shared;
    }
}
