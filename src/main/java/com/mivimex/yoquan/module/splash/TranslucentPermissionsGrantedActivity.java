package com.mivimex.yoquan.module.splash;

import android.os.Bundle;

import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.base.BooleanConsumer;
import com.mivimex.yoquan.base.RoboActivity;

/**
 * Transparent screen that asks for the app's permissions and closes once they are answered.
 */
public class TranslucentPermissionsGrantedActivity extends RoboActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MultPermission(AppManager.REQUIRED_PERMISSIONS, new BooleanConsumer() {
            @Override
            public void accept(boolean granted) {
                // The screen closes whether or not the permissions were granted. If none was
                // missing, it closes during onCreate.
                finish();
            }
        });
    }
}
