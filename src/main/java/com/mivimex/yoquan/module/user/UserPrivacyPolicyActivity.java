/*
 * Shows the bundled user agreement and privacy policy in a WebView under a fixed title, with the
 * left text hidden and sliding turned off; the left image closes the screen.
 */
package com.mivimex.yoquan.module.user;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.mivimex.yoquan.R;
import com.mivimex.yoquan.base.SlidingBaseUIActivity;

public class UserPrivacyPolicyActivity extends SlidingBaseUIActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_privacy_policy);
        findViewById(R.id.left_image).setOnClickListener(this);
        findViewById(R.id.left_text).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title_text)).setText("用户协议和隐私政策");
        setSlidingEnabled(false);

        WebView webView = (WebView)findViewById(R.id.privacy_webview);
        webView.loadUrl("file:///android_asset/privacy/rules.html");
    }


    @Override
    protected void handlerMessage(Message msg) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image:
                finish();
                break;
        }
    }
}
