/*
 * Shows the ranking screen: a RankListTabFragment inside the fLayout container, under a title bar.
 * The title bar's back image closes the activity and its left text is hidden. Sliding is turned
 * off.
 */
package com.mivimex.yoquan.module.main;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.mivimex.yoquan.R;
import com.mivimex.yoquan.base.SlidingBaseUIActivity;

public class RankListActivity extends SlidingBaseUIActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab_goods_price_nine);
        // The fragment is added only on first creation, because after a recreation the fragment
        // manager restores it.
        if (savedInstanceState == null) {
            RankListTabFragment fragment = new RankListTabFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fLayout, fragment).commitAllowingStateLoss();
        }
        View backView = findViewById(R.id.left_image);
        backView.setOnClickListener(this);
        findViewById(R.id.left_text).setVisibility(View.GONE);
        TextView titleView = (TextView) findViewById(R.id.title_text);
        titleView.setText("爆款榜单");
        setSlidingEnabled(false);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        // Only the back image is handled; clicks from other views do nothing.
        switch (vid) {
            case R.id.left_image:
                finish();
                break;
        }
    }

    @Override
    protected void handlerMessage(Message msg) {
    }
}
