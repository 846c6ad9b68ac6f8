/*
 * Shows the withdrawal rules page from its layout and relabels the title bar: the left text reads
 * the rules title, while the right slot's image and layout are hidden and its text set to the
 * withdrawal label. Tapping the left layout closes the activity.
 */
package com.mivimex.yoquan.module.user;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.mivimex.yoquan.R;
import com.mivimex.yoquan.base.SlidingBaseUIActivity;

public class UserRuleActivity extends SlidingBaseUIActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_rule);
        initViews();
    }

    @Override
    protected void handlerMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the left layout is matched; any other click falls through the switch with no
            // effect.
            case R.id.left_image_layout:
                finish();
                break;
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // The right layout is hidden here even though it is given this activity as click listener
        // below.
        findViewById(R.id.right_image_layout).setVisibility(View.GONE);
        findViewById(R.id.right_image).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.left_text)).setText("提现规则");
        ((TextView) findViewById(R.id.right_text)).setText(R.string.txt_reward_tixian);
        findViewById(R.id.right_text).setVisibility(View.VISIBLE);
        findViewById(R.id.right_image_layout).setOnClickListener(this);
        findViewById(R.id.left_image_layout).setOnClickListener(this);
    }
}
