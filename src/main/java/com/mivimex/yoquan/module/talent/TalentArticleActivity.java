/*
 * Shows one article and the goods linked to it. It reads the TalentArticle passed in the launching
 * Intent, asks TalentArticleClient for its detail, and on success stores the model and posts a
 * message to a Handler created in onCreate. The handler wraps the article body in an HTML page
 * with CSS from the assets, loads it into the WebView, and fills two goods lists from the same
 * data. The WebView client hides the loading overlay once the page finishes. Tapping the avatar
 * toggles the goods panel, and the back key closes an open panel before leaving.
 */
package com.mivimex.yoquan.module.talent;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.bin.common.okhttp.ProtocolResponse;
import com.bin.common.utils.JsonUtils;
import com.bin.common.utils.LogUtils;
import com.bin.common.utils.ToastUtils;
import de.hdodenhof.circleimageview.CircleImageView;
import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.adapter.GoodsPanicBuyRecylerAdapter;
import com.mivimex.yoquan.adapter.ItemClickListener;
import com.mivimex.yoquan.api.TalentArticleClient;
import com.mivimex.yoquan.base.SlidingBaseUIActivity;
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.model.TalentArticle;
import com.mivimex.yoquan.model.TalentArticleDetailModel;
import com.mivimex.yoquan.module.GoodsDetailedActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 达人文章详情
 */
public class TalentArticleActivity extends SlidingBaseUIActivity implements View.OnClickListener, ItemClickListener {

    private String TAG = "TalentArticleActivity";
    private Handler handler;
    /**
     * Message code posted by handleDetail and matched in the handler's switch; both sides must use
     * this same value.
     */
    private final int detailMessageWhat = 2;

    @InjectView(R.id.left_image_layout)
    View leftImageLayout;
    @InjectView(R.id.title_text)
    TextView titleText;
    @InjectView(R.id.banner_imageview)
    ImageView bannerImage;
    @InjectView(R.id.webview)
    WebView webView;
    @InjectView(R.id.common_loading_layout)
    View loadingLayout;
    @InjectView(R.id.recyclerview)
    RecyclerView recyclerView;
    @InjectView(R.id.img)
    CircleImageView avatarImage;
    @InjectView(R.id.recyclerview_list)
    RecyclerView listRecyclerView;

    /**
     * Set from the Intent in onCreate; initViews and the handler read its fields directly, so the
     * Intent must carry this extra.
     */
    TalentArticle article = null;
    TalentArticleDetailModel articleDetail = null;
    private GoodsPanicBuyRecylerAdapter recyclerAdapter = null;
    private GoodsPanicBuyRecylerAdapter listAdapter = null;

    /**
     * Shared by both adapters and by onItemClick2, which indexes into it with the clicked
     * position; the handler replaces it with the server's list.
     */
    protected List<Items> goodsList;
    /**
     * Mirrors whether lay_items is shown; onClick and onKeyDown flip it together with the view,
     * and it starts false, so the panel is taken as hidden at first.
     */
    private boolean itemsVisible = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talent_article);
        article = (TalentArticle) getIntent().getSerializableExtra(AppConstants.SERIALIZABLE_MODEL_KEY);
        // The handler must exist before loadArticleDetail starts, because the response callback
        // posts to it.
        initHandler();
        initViews();

        loadArticleDetail();

        // The overlay stays up until onPageFinished or the fail callback hides it.
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_image_layout:
                finish();
                break;
            case R.id.img:
                // Toggles the goods panel; for example, the first tap finds itemsVisible false,
                // shows lay_items and sets the flag to true.
                if(!itemsVisible){
                    findViewById(R.id.lay_items).setVisibility(View.VISIBLE);
                }else{
                    findViewById(R.id.lay_items).setVisibility(View.GONE);
                }
                itemsVisible = !itemsVisible;

                break;
            default:

                break;
        }
    }


    private void initViews() {
        titleText.setText(article.shortTitle);
        titleText.setVisibility(View.VISIBLE);
        leftImageLayout.setOnClickListener(this);
        avatarImage.setOnClickListener(this);

        findViewById(R.id.left_text).setVisibility(View.INVISIBLE);

        // Shows the banner from the list data at once, with no_image as placeholder, before the
        // detail request returns.
        getImageLoader().loadImage(article.articleBanner, bannerImage, R.drawable.no_image);

        // 获取配置
        WebSettings webSettings = webView.getSettings();
        // Scripts in the article HTML can run.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        // Pages are never served from the WebView cache, so each load rebuilds from the HTML
        // string.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSavePassword(false);

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);

        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // These calls act on the same settings object as webSettings, so the NARROW_COLUMNS value
        // here replaces the SINGLE_COLUMN value set above.
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webView.setWebChromeClient(new TalentWebChromeClient());
        // Only this client's onPageFinished adds behaviour: it ends the loading state and reveals
        // the avatar.
        webView.setWebViewClient(new TalentWebViewClient());

        webSettings.setDomStorageEnabled(true);

        // Both adapters start empty; the handler fills them once the detail arrives.
        goodsList = new ArrayList<>();
        recyclerAdapter = new GoodsPanicBuyRecylerAdapter(getActivity());
        recyclerAdapter.setItemClickListener(this);
        recyclerAdapter.replaceAll(goodsList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(recyclerAdapter);
        recyclerAdapter.notifyDataSetChanged();


        // Second adapter over the same goods in listRecyclerView; clicks from both land in
        // onItemClick2 on this activity.
        listAdapter = new GoodsPanicBuyRecylerAdapter(getActivity());
        listAdapter.setItemClickListener(this);
        listAdapter.replaceAll(goodsList);
        listRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        listRecyclerView.setHasFixedSize(true);
        listRecyclerView.setAdapter(listAdapter);

        listAdapter.notifyDataSetChanged();
    }



    /**
     * Base-class message hook left empty; this activity handles messages through its own handler
     * field instead.
     */
    @Override
    protected void handlerMessage(Message msg) {

    }

    /**
     * The Handler is built in onCreate on the main thread, so handleMessage runs there and may
     * touch the WebView and adapters.
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case detailMessageWhat:
                        // Does nothing when no detail has been stored yet.
                        if (articleDetail != null) {
                            String css = "";
                            // Reads the asset stylesheet line by line, joining lines without
                            // separators; if reading fails, css stays empty and only the img rule
                            // below applies.
                            try {

                                StringBuilder sb = new StringBuilder();
                                InputStream is = getResources().getAssets().open("css/commodity.css");
                                InputStreamReader isr = new InputStreamReader(is);
                                BufferedReader reader = new BufferedReader(isr);
                                String cssData = "";
                                while ((cssData = reader.readLine()) != null) {
                                    sb.append(cssData);
                                }
                                reader.close();
                                isr.close();
                                is.close();
                                css = sb.toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // The img rule scales every image to the page width; the asset CSS
                            // follows it, so its rules of equal specificity win.
                            css = "<style type=\"text/css\"> img {width:100%;height:auto;}" + css + "</style>";

                            String art = "<!DOCTYPE html><html><header><meta charset=\"utf-8\" /><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, user-scalable=no\"/><meta name=\"apple-mobile-web-app-capable\" content=\"yes\" /><meta name=\"author\" content=\"mobile\"><meta name=\"format-detection\" content=\"telephone=no\" /><meta name=\"referrer\" content=\"always\">" + css + "</header><body>";

                            // 还原转义的HTML标签
                            art += articleDetail.article.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"");
                            art += "</body></html>";

                            // Loads the built string directly; with a null base URL, relative
                            // links in the article have no site to resolve against.
                            webView.loadDataWithBaseURL(null, art, "text/html", "utf-8", null);

                            goodsList = articleDetail.list;
                            // Adapters and avatar change only when the server sent goods; an empty
                            // or null list leaves them as they were.
                            if(goodsList!=null && !goodsList.isEmpty()){
                                recyclerAdapter.replaceAll(goodsList);
                                recyclerAdapter.notifyDataSetChanged();

                                // The avatar uses the list item's composeImage, with the app logo
                                // as placeholder.
                                getImageLoader().loadImage(article.composeImage, avatarImage, R.mipmap.logo);

                                listAdapter.replaceAll(goodsList);
                                listAdapter.notifyDataSetChanged();
                            }
                            LogUtils.i(TAG,"dataList="+JsonUtils.toJson(goodsList));

                        }
                        break;
                }

            }
        };

    }

    /**
     * Starts the detail request; success passes the model to handleDetail, and failure hides the
     * overlay and shows a retry toast.
     */
    private void loadArticleDetail() {
        TalentArticleClient articleApi = new TalentArticleClient(this);
        articleApi.loadTalentArticleDetail(article.articleId, new ProtocolResponse() {
            @Override
            public void success(Object object, long requestId) {
                TalentArticleDetailModel model = (TalentArticleDetailModel) object;
                handleDetail(model, requestId);
            }

            @Override
            public void fail(int code, String msg) {
                // Skips UI work if the activity is already closing when the response arrives.
                if (isFinishing()) {
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                ToastUtils.showToastShort(getApplicationContext(), "加载失败，请重试!");
            }

            // Stores the model before posting, because the handler reads articleDetail, not the
            // message.
            public void handleDetail(TalentArticleDetailModel model, long requestId) {
                if (isFinishing()) {
                    return;
                }
                articleDetail = model;
                handler.sendEmptyMessage(detailMessageWhat);
            }
        });
    }

    /**
     * Apart from onPageFinished, these overrides only log or defer to the WebView defaults.
     */
    private class TalentWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The default returns false, so links open inside this WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LogUtils.i(TAG, "onPageStarted url->" + url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Runs after the article HTML finishes loading, ending the spinner shown in onCreate.
            loadingLayout.setVisibility(View.GONE);
            avatarImage.setVisibility(View.VISIBLE);

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }
    }


    private class TalentWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // Confirms each JavaScript prompt before passing it to the default handling.
            result.confirm();

            return super.onJsPrompt(view, url, message, defaultValue, result);
        }
    }

    /**
     * The position indexes goodsList whichever list was tapped, since both adapters show the same
     * items; typeId is not used, and an out-of-range position is caught and printed.
     */
    @Override
    public void onItemClick2(View view, int itemPosition, int typeId) {
        try {
            Intent intent = new Intent(getActivity(), GoodsDetailedActivity.class);
            intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, goodsList.get(itemPosition));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back first closes an open goods panel and consumes the key; otherwise the default handling
     * applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 返回键先收起商品列表
        if ( keyCode == KeyEvent.KEYCODE_BACK  )
        {
            LogUtils.i(TAG, "isShow=" + itemsVisible);
            if (itemsVisible) {
                findViewById(R.id.lay_items).setVisibility(View.GONE);
                itemsVisible = !itemsVisible;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
