/*
 * Hosts one PddMainFragment in the fLayout container and links the activity's sliding gesture to
 * the page the fragment's pager shows: sliding is on only while page 0 is selected. It also sets
 * the title, hides the left text and the top layout, and makes the left image close the activity.
 */
package com.mivimex.yoquan.module.main.pdd;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.mivimex.yoquan.R;
import com.mivimex.yoquan.base.SlidingBaseUIActivity;

public class PddMainActivity extends SlidingBaseUIActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_goods_price_nine);
        // Index 0 turns sliding on and any other index turns it off; for example, selecting page 2
        // calls setSlidingEnabled(false).
        PddMainFragment.OnPageIndexListener pageIndexListener = new PddMainFragment.OnPageIndexListener() {
            @Override
            public void onPageIndexChanged(int pageIndex) {
                if (pageIndex == 0) {
                    setSlidingEnabled(true);
                } else {
                    setSlidingEnabled(false);
                }
            }
        };
        // After recreation the fragment manager restores the fragment itself, so a second one is
        // not added; the page listener is set again on the restored one.
        if (savedInstanceState == null) {
            final PddMainFragment fragment = new PddMainFragment();
            fragment.setPageIndexListener(pageIndexListener);
            // commitAllowingStateLoss lets the transaction go through even if the activity's state
            // has already been saved, instead of throwing.
            getSupportFragmentManager().beginTransaction().replace(R.id.fLayout, fragment).commitAllowingStateLoss();
        } else if (getSupportFragmentManager().findFragmentById(R.id.fLayout) instanceof PddMainFragment) {
            ((PddMainFragment) getSupportFragmentManager().findFragmentById(R.id.fLayout)).setPageIndexListener(pageIndexListener);
        }
        findViewById(R.id.left_image).setOnClickListener(this);
        findViewById(R.id.left_text).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title_text)).setText("拼多多优惠");
        findViewById(R.id.layout_top).setVisibility(View.GONE);

        // Sliding starts on whatever page was restored; the listener changes it only when the
        // fragment reports a page selection.
        setSlidingEnabled(true);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the left image is handled; clicks from any other view do nothing.
            case R.id.left_image:
                finish();
                break;
        }
    }

    /**
     * The activity handles no messages.
     */
    @Override
    protected void handlerMessage(Message msg) {

    }
}
