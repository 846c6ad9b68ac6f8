/*
 * Shows the paged article list in three parts: a banner gallery of top articles, a horizontal row
 * of new articles, and a full list inside a scroll view. loadArticles requests the current page;
 * on the first page the response replaces all three lists, on later pages it appends to the full
 * list. It then posts loadMessage so the Handler refreshes the adapters. Reaching the scroll end
 * moves to the next page until a short page clears haveNextPage, and a failed load steps the page
 * back. Tapping any entry opens TalentArticleActivity with that article.
 */
package com.mivimex.yoquan.module.talent;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bin.common.okhttp.ProtocolResponse;
import com.bin.common.utils.JsonUtils;
import com.bin.common.utils.LogUtils;
import com.bin.common.utils.ToastUtils;
import com.bin.common.widget.BannerGallery;
import com.bin.common.widget.CircleIndicator;
import com.bin.common.widget.CustomScrollView;
import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.adapter.ItemClickListener;
import com.mivimex.yoquan.adapter.TalentAllAdapter;
import com.mivimex.yoquan.adapter.TalentBannerAdapter;
import com.mivimex.yoquan.adapter.TalentNewAdapter;
import com.mivimex.yoquan.api.TalentArticleClient;
import com.mivimex.yoquan.base.SlidingBaseUIActivity;
import com.mivimex.yoquan.model.TalentArticle;
import com.mivimex.yoquan.model.TalentArticleDataModel;
import com.mivimex.yoquan.refresh.ClickThrottle;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 达人说文章列表
 */
public class TalentArticleListActivity extends SlidingBaseUIActivity implements View.OnClickListener, CustomScrollView.OnScrollChangeListener, ItemClickListener {

    private String TAG = "TalentArticleListActivity";
    private Handler handler;
    /**
     * Pages count from 1; page starts here and returns here only through the fail rollback.
     */
    private final int firstPage = 1;
    private final int loadMessage = 2;
    /**
     * Category sent with every request; nothing in this class changes it from 0.
     */
    private int cateId = 0;
    private int page = firstPage;
    /**
     * Also the end-of-data threshold: a later page returning fewer than 10 items stops paging.
     */
    private int pageSize = 10;
    /**
     * Cleared by handleData when a later page comes back short; onScrollToEnd loads nothing once
     * it is false.
     */
    private boolean haveNextPage = true;

    @InjectView(R.id.left_image_layout)
    View leftImageLayout;
    @InjectView(R.id.title_text)
    TextView titleText;
    @InjectView(R.id.banner)
    BannerGallery bannerGallery;
    @InjectView(R.id.circle_indicator)
    CircleIndicator circleIndicator;
    @InjectView(R.id.scrollView)
    CustomScrollView scrollView;
    @InjectView(R.id.recyclerview_new)
    RecyclerView newRecyclerView;
    @InjectView(R.id.recyclerview_all)
    RecyclerView allRecyclerView;

    @InjectView(R.id.common_loading_layout)
    View loadingLayout;


    protected TalentBannerAdapter bannerAdapter;
    protected TalentNewAdapter newAdapter;
    protected TalentAllAdapter allAdapter;

    protected LinearLayoutManager newLayoutManager;

    protected LinearLayoutManager allLayoutManager;

    /**
     * Backing data for the banner, the new-article row and the full list; on the first page
     * handleData points these fields at the model's lists.
     */
    List<TalentArticle> topArticles;
    List<TalentArticle> newArticles;
    List<TalentArticle> timeArticles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talent_article_list);

        // initViews creates the three lists before initBanner reads topArticles, and the handler
        // must exist before loadArticles posts to it.
        initViews();
        initHandler();

        setSlidingEnabled(false);
        loadArticles();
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
            default:

                break;
        }
    }

    @Override
    protected void handlerMessage(Message msg) {

    }

    /**
     * Created on first use by ensureApi and reused for every page request.
     */
    TalentArticleClient articleApi;

    private void ensureApi() {
        if (articleApi == null) {
            articleApi = new TalentArticleClient(this);
        }
    }

    private void initViews() {
        titleText.setText("购物达人说");
        titleText.setVisibility(View.VISIBLE);
        leftImageLayout.setOnClickListener(this);

        findViewById(R.id.left_text).setVisibility(View.INVISIBLE);

        topArticles = new ArrayList<>();
        newArticles = new ArrayList<>();
        timeArticles = new ArrayList<>();

        initBanner();

        newAdapter = new TalentNewAdapter(this);
        newAdapter.setItemClickListener(this);
        newAdapter.replaceAll(newArticles);
        // New articles scroll sideways in one row.
        newLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        newRecyclerView.setLayoutManager(newLayoutManager);
        newRecyclerView.setHasFixedSize(true);
        newRecyclerView.setAdapter(newAdapter);

        newAdapter.notifyDataSetChanged();

        allAdapter = new TalentAllAdapter(this);
        allAdapter.setItemClickListener(this);
        allAdapter.replaceAll(timeArticles);
        // The full list never scrolls itself, so the outer CustomScrollView does the scrolling and
        // reports reaching the end, which drives paging.
        allLayoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        allRecyclerView.setLayoutManager(allLayoutManager);

        allRecyclerView.setHasFixedSize(true);
        allRecyclerView.setAdapter(allAdapter);
        allRecyclerView.setNestedScrollingEnabled(false);

        newAdapter.notifyDataSetChanged();
        scrollView.setOnScrollChangeListener(this);
    }

    /**
     * Runs while topArticles is still empty, so auto scroll does not start and the indicator stays
     * hidden until the handler fills the banner.
     */
    protected void initBanner() {
        if (bannerAdapter == null) {
            bannerAdapter = new TalentBannerAdapter(this);
        }
        // Semi-transparent white fill with an opaque white outline for the indicator dots.
        circleIndicator.setFillColor(Color.parseColor("#80ffffff"));
        circleIndicator.setStrokeColor(Color.parseColor("#ffffffff"));
        bannerGallery.setLongClickable(false);
        bannerGallery.setAdapter(bannerAdapter);
        bannerGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps that ClickThrottle does not allow are dropped.
                if (!ClickThrottle.allowAfter1000Ms()) {
                    return;
                }
                try {
                    // The gallery position indexes topArticles directly; an out-of-range position
                    // is caught and printed.
                    TalentArticle talentArticle = topArticles.get(position);
                    Intent intent = new Intent(TalentArticleListActivity.this, TalentArticleActivity.class);
                    intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, talentArticle);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        bannerGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateIndicator();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        if (topArticles.size() > 1) {
            bannerGallery.startAutoScroll();
        }
        updateIndicator();
    }

    /**
     * With more than one top article, the gallery's selected position goes through the adapter's
     * getWrappedPosition before it is marked on the indicator; with zero or one, the indicator is
     * hidden.
     */
    private void updateIndicator() {
        if (bannerAdapter == null || topArticles == null) {
            return;
        }
        if (topArticles.size() > 1) {
            int selectedItemPosition = bannerGallery.getSelectedItemPosition();
            final int count = bannerAdapter.getWrappedPosition(selectedItemPosition);
            circleIndicator.setCirclePoints(topArticles.size(), count);
            circleIndicator.setVisibility(View.VISIBLE);
        } else {
            circleIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Created only once; each loadMessage refreshes the sections from the current list fields.
     */
    private void initHandler() {
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case loadMessage:
                            // topData
                            if (topArticles != null && topArticles.size() > 1 && page == firstPage) {
                                bannerAdapter.setArticles(topArticles);
                                bannerAdapter.notifyDataSetChanged();
                                bannerGallery.startAutoScroll();
                                updateIndicator();
                            }

                            // newData
                            if (newArticles != null && !newArticles.isEmpty() && page == firstPage) {
                                newAdapter.replaceAll(newArticles);
                                newAdapter.notifyDataSetChanged();
                            }

                            // timeData
                            if (timeArticles != null) {
                                allAdapter.replaceAll(timeArticles);
                                allAdapter.notifyDataSetChanged();
                            }
                            // Hides the overlay after any response, including a null model.
                            loadingLayout.setVisibility(View.GONE);
                            break;
                    }

                }
            };

        }
    }

    /**
     * typeId 1 comes from the new-article row and 2 from the full list; the position indexes the
     * matching list, and an out-of-range index is caught.
     */
    @Override
    public void onItemClick2(View view, int itemPosition, int typeId) {
        TalentArticle talentArticle = null;
        try {
            if (typeId == 1) {// new articles
                talentArticle = newArticles.get(itemPosition);
            } else if (typeId == 2) {// time articles
                talentArticle = timeArticles.get(itemPosition);
            }
            Intent intent = new Intent(this, TalentArticleActivity.class);
            intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, talentArticle);
            startActivity(intent);
            LogUtils.i(TAG,"position=" + itemPosition + "; type=" + typeId + "; talentArticle=" + JsonUtils.toJson(talentArticle));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScrollToStart() {

    }

    /**
     * Moves to the next page and loads it; for example, on page 1 reaching the end requests page
     * 2.
     */
    @Override
    public void onScrollToEnd() {
        LogUtils.i(TAG, "onScrollToEnd 下一页 haveNextPage=" + haveNextPage);
        if (haveNextPage) {
            page++;
            loadArticles();
        }

    }

    private void loadArticles() {
        ensureApi();
        LogUtils.i(TAG, "cateId=" + cateId + "; mPage=" + page + "; mPageSize=" + pageSize);
        articleApi.loadTalentArticles(cateId, page, pageSize, new ProtocolResponse(TalentArticleDataModel.class) {
            @Override
            public void success(Object object, long requestId) {
                TalentArticleDataModel model = (TalentArticleDataModel) object;
                handleData(model, requestId);
            }

            @Override
            public void fail(int code, String msg) {
                if (isFinishing()) {
                    return;
                }
                // The failed page is asked for again on the next scroll to the end.
                if (page > firstPage) {
                    // For example, if page 3 fails, page returns to 2, so the next scroll to the
                    // end asks for 3 again.
                    page--;
                }
                loadingLayout.setVisibility(View.GONE);
                ToastUtils.showToastShort(getApplicationContext(), "加载失败，请重试!");
            }

            // Merges a response into the lists; a null model changes nothing but still triggers
            // the refresh.
            public void handleData(TalentArticleDataModel model, long requestId) {
                if (isFinishing()) {
                    return;
                }

                if (model != null) {
                    LogUtils.i(TAG, "cateId=" + cateId + "; mPage=" + page + "; mPageSize=" + pageSize + "; TalentArticleDataModel=" + JsonUtils.toJson(model));
                    if (page == firstPage) {
                        // Clearing first empties the old list objects the adapters were given; the
                        // fields then point at the model's lists, which may be null, a case the
                        // handler checks.
                        topArticles.clear();
                        topArticles = model.topData;
                        newArticles.clear();
                        newArticles = model.newData;
                        timeArticles.clear();
                        // With no timeData, the cleared list stays in place, so the full list
                        // shows empty.
                        if (model.timeData != null) {
                            timeArticles = model.timeData;
                        }
                    } else {
                        if (model.timeData != null) {
                            timeArticles.addAll(model.timeData);

                            // For example, with pageSize 10 a later page of 7 items marks the end;
                            // a null timeData leaves haveNextPage as it was.
                            if (model.timeData.size() < pageSize) {
                                haveNextPage = false;
                            }
                        }
                    }
                }
                handler.sendEmptyMessage(loadMessage);
            }
        });
    }


}
