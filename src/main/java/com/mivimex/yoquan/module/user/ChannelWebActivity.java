/*
 * Opens a web page inside the app. The static launchers pack a title, a share flag, a URL and an
 * optional image URL into the Intent. onCreate reads these back, fills the title bar and loads the
 * URL in a WebView with JavaScript and DOM storage enabled. When the share flag is set, the right
 * title-bar area shows 分享, and tapping it hands the title, image URL and page URL to ShareHelper.
 */
package com.mivimex.yoquan.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.inject.Inject;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.ShareHelper;
import com.mivimex.yoquan.base.SlidingBaseUIActivity;

import roboguice.inject.InjectView;

/**
 * In-app web page with a title bar; the share button, when asked for, shares the page with its
 * image.
 */
public class ChannelWebActivity extends SlidingBaseUIActivity implements View.OnClickListener {

    @Inject
    ShareHelper shareHelper;
    @InjectView(R.id.web_view)
    WebView webView;

    private String title;
    private String url;
    private String imageUrl;

    /**
     * start and open do the same thing: both launch with a null image URL, so a share from such a
     * page has no image.
     */
    public static void start(Activity activity, String title, boolean showShare, String url) {
        openWithImage(activity, title, showShare, url, null);
    }

    public static void open(Activity activity, String title, boolean showShare, String url) {
        openWithImage(activity, title, showShare, url, null);
    }

    /**
     * The extra keys written here must match the keys onCreate reads. key_image_url may be null.
     */
    public static void openWithImage(Activity activity, String title, boolean showShare, String url, String imageUrl) {
        Intent intent = new Intent(activity, ChannelWebActivity.class);
        intent.putExtra("extra_key", title);
        intent.putExtra("key_show_share", showShare);
        intent.putExtra("key_url", url);
        intent.putExtra("key_image_url", imageUrl);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_web);
        title = getIntent().getStringExtra("extra_key");
        url = getIntent().getStringExtra("key_url");
        imageUrl = getIntent().getStringExtra("key_image_url");

        ((TextView) findViewById(R.id.title_text)).setText(title);
        findViewById(R.id.left_image_layout).setOnClickListener(this);
        // The extra defaults to false. Only a true flag makes this code show the right title-bar
        // area and attach the listener, so without it no share tap reaches onClick.
        if (getIntent().getBooleanExtra("key_show_share", false)) {
            ((TextView) findViewById(R.id.right_text)).setText("分享");
            findViewById(R.id.right_image_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.right_image_layout).setOnClickListener(this);
        }
        // Swipe-to-close is off while the page is on screen, as on the privacy page.
        setSlidingEnabled(false);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps links that are followed inside this WebView instead of
        // handing them to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image_layout:
                finish();
                break;
            case R.id.right_image_layout:
                // Uses the fields read in onCreate, so it shares the URL given at launch, not a
                // page the user has navigated to since.
                shareHelper.share(this, title, title, imageUrl, url, null);
                break;
        }
    }

    @Override
    protected void handlerMessage(Message msg) {
    }
}
