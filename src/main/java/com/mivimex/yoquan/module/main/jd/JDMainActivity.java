/*
 * Hosts one JDMainFragment in the fLayout container and ties the activity's sliding behaviour to
 * the fragment's selected tab, so sliding is allowed only while the first page is shown. The
 * header is reduced to a back image that finishes the activity and a fixed title; the left text
 * and top layout are hidden.
 */
package com.mivimex.yoquan.module.main.jd;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.mivimex.yoquan.R;
import com.mivimex.yoquan.base.SlidingBaseUIActivity;

public class JDMainActivity extends SlidingBaseUIActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_goods_price_nine);
        // Turns sliding on for index 0 and off for any other index; selecting tab 2, for example,
        // disables it until tab 0 is selected again.
        JDMainFragment.OnIndexSelectedListener indexListener = new JDMainFragment.OnIndexSelectedListener() {
            @Override
            public void onIndexSelected(int index) {
                if (index == 0) {
                    setSlidingEnabled(true);
                } else {
                    setSlidingEnabled(false);
                }
            }
        };
        if (savedInstanceState == null) {
            JDMainFragment fragment = new JDMainFragment();
            fragment.setOnIndexSelectedListener(indexListener);
            // The fragment is added only on a fresh start; after recreation the fragment manager
            // restores it, so the listener is attached to the restored fragment instead.
            getSupportFragmentManager().beginTransaction().replace(R.id.fLayout, fragment).commitAllowingStateLoss();
        } else if (getSupportFragmentManager().findFragmentById(R.id.fLayout) instanceof JDMainFragment) {
            ((JDMainFragment) getSupportFragmentManager().findFragmentById(R.id.fLayout)).setOnIndexSelectedListener(indexListener);
        }
        findViewById(R.id.left_image).setOnClickListener(this);
        findViewById(R.id.left_text).setVisibility(View.GONE);
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("京东商城");
        findViewById(R.id.layout_top).setVisibility(View.GONE);
        // Set explicitly because the listener fires only on later page selections, never for the
        // page shown at start.
        setSlidingEnabled(true);
    }

    @Override
    protected void handlerMessage(Message message) {

    }

    @Override
    public void onClick(View v) {
        // Only the back image registers this activity as its click listener.
        if (v.getId() == R.id.left_image) {
            finish();
        }
    }
}
