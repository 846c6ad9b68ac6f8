/*
 * Feedback screen whose click handler and message handler are both empty, so it reacts to no
 * input.
 */
package com.mivimex.yoquan.module.user;

import android.os.Message;
import android.view.View;

import com.mivimex.yoquan.base.SlidingBaseUIActivity;

/**
 * 意见反馈
 */
public class UserFeedBackActivity extends SlidingBaseUIActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void handlerMessage(Message msg) {

    }
}
