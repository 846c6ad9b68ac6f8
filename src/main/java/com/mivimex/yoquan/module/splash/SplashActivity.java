/*
 * Shows the first-run screen. Tapping start stores First=false in the SharedConfig preferences,
 * opens the main screen and closes itself, so Back does not return here.
 */
package com.mivimex.yoquan.module.splash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mivimex.yoquan.R;
import com.mivimex.yoquan.base.RoboActivity;
import com.mivimex.yoquan.module.MainActivity;

/**
 * First-run screen: passing it clears the "First" flag and opens the main screen.
 */
public class SplashActivity extends RoboActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        findViewById(R.id.btn_start).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // later reads in this process see false.
        new SharedConfig(getApplicationContext()).GetConfig().edit().putBoolean("First", false).apply();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
