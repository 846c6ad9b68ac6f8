/*
 * Shows the free card screen: it inflates its layout, sets the title bar text and closes when
 * tapped; it handles no messages.
 */
package com.mivimex.yoquan.module.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.mivimex.yoquan.R;
import com.mivimex.yoquan.base.SlidingBaseUIActivity;

/**
 * 免费领取5G流量卡
 */
public class LianTongKaActivity extends SlidingBaseUIActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lian_tong_ka);
        ((TextView) findViewById(R.id.title_text)).setText("免费领卡");
        // Only the left title-bar area gets this listener, so onClick can finish without checking
        // which view was tapped.
        findViewById(R.id.left_image_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void handlerMessage(Message msg) {
    }
}
