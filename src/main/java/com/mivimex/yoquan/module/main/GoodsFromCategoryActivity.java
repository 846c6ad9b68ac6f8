/*
 * Shows a paged list of goods for one category passed in the launching intent, and opens a detail
 * screen when a row is tapped. setupViews reads the category, sets the title, binds a
 * CategoryGoodsRefresher to the pull-to-refresh layout and asks for the first page. A scroll
 * listener asks the refresher for the next page once the last row is visible. Each response is
 * shuffled and merged into the shared goods list, and a handler message then copies that list into
 * the adapter. initHandler runs before setupViews, so the handler exists before the first request
 * is sent.
 */
package com.mivimex.yoquan.module.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bin.common.okhttp.ProtocolResponse;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.adapter.GoodsPanicBuyRecylerAdapter;
import com.mivimex.yoquan.adapter.ItemClickListener;
import com.mivimex.yoquan.api.GoodsApiClient;
import com.mivimex.yoquan.base.AbsPageDelegate;
import com.mivimex.yoquan.base.SlidingBaseUIActivity;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.model.BaseModel;
import com.mivimex.yoquan.model.CategoryModel;
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.module.GoodsDetailedActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import roboguice.inject.InjectView;

public class GoodsFromCategoryActivity extends SlidingBaseUIActivity implements View.OnClickListener, ItemClickListener {

    private RecyclerView recyclerView;
    @InjectView(R.id.left_image_layout)
    View leftImageLayout;
    @InjectView(R.id.title_text)
    TextView titleText;

    protected LinearLayoutManager layoutManager;
    protected GoodsPanicBuyRecylerAdapter adapter;

    private CategoryGoodsRefresher refresher;
    /**
     * Shared by the refresher callbacks, the handler and the click listener. It holds Items
     * objects, which onItemClick2 casts back.
     */
    private List<Object> goods;
    private Handler handler;
    private CategoryModel category;
    private GoodsApiClient api;

    /**
     * Message codes for the handler: msgLoadMore calls refreshData(true), and msgUpdateList pushes
     * goods into the adapter.
     */
    private final int msgLoadMore = 1;
    private final int msgUpdateList = 2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_from_category_activity);
        initHandler();
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that comes before setupViews built the refresher. The
        // delegate is unbound from its views first and then detached.
        if (refresher != null) {
            refresher.unbindView();
            refresher.onDetach();
        }
    }

    @Override
    protected void handlerMessage(Message msg) {
    }

    public void onClick(View v) {
        if (v.getId() == R.id.left_image_layout) {
            this.finish();
        }
    }

    private void setupViews() {
        // The category arrives as a Serializable extra. Without it, the title keeps its layout
        // text and no properties are built, but the list is still set up and sendRequest sends
        // nothing.
        category = (CategoryModel) getIntent().getSerializableExtra(AppConstants.SERIALIZABLE_MODEL_KEY);
        if (category != null) {
            titleText.setText(category.name);
            titleText.setVisibility(View.VISIBLE);
            // Collects the user id, category id and category name, which are passed with the key
            // "12" to com.a.a.b.a.
            Properties properties = new Properties();
            properties.put("userId", AppManager.getUserId());
            properties.put("cateId", category.id);
            properties.put("cateName", category.name);
            com.a.a.b.a(getApplicationContext())
                    .a(String.valueOf(12), properties);
        }
        leftImageLayout.setOnClickListener(this);
        findViewById(R.id.left_text).setVisibility(View.INVISIBLE);

        // The refresher is bound to layout_content. Its content view is cast to RecyclerView, so
        // the layout must place a RecyclerView there.
        refresher = new CategoryGoodsRefresher(this);
        refresher.setLoadingViewId(R.id.common_pulltorefresh_layout);
        refresher.setPtrLayoutId(R.id.common_pulltorefresh_layout);
        refresher.bindView(findViewById(R.id.layout_content));
        recyclerView = (RecyclerView) refresher.getContentView();
        layoutManager = new LinearLayoutManager(GoodsFromCategoryActivity.this.getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Load the next page once the last item becomes visible
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // An empty list means no page has arrived yet, so scrolling asks for nothing more.
                if (goods.isEmpty()) {
                    return;
                }
                int totalItemCount = layoutManager.getItemCount();
                int findLastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // Example: with 20 rows the positions run 0 to 19, so a last visible position of
                // 19 passes 19 >= 20 - 1 and the next page loads if hasMoreData allows it. A list
                // of a single row never qualifies.
                if (totalItemCount > 1 && refresher.hasMoreData() && findLastVisibleItemPosition >= totalItemCount - 1) {
                    refresher.loadPage(true);
                }
            }
        });

        // The adapter gets the empty list at once, so nothing shows until a response posts
        // msgUpdateList. refreshData(false) then sends the first request.
        goods = new ArrayList<>();
        adapter = new GoodsPanicBuyRecylerAdapter(GoodsFromCategoryActivity.this.getActivity());
        adapter.setItemClickListener(this);
        adapter.replaceAll(goods);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        refresher.refreshData(false);
    }

    private void initHandler() {
        if (handler == null) {
            // A Handler built without a Looper binds to the looper of the thread that creates it,
            // here the UI thread in onCreate. Adapter updates posted from network callbacks
            // therefore run there.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case msgLoadMore:
                            if (refresher != null) {
                                refresher.refreshData(true);
                            }
                            break;
                        case msgUpdateList:
                            // The same goods list is handed over each time, and
                            // notifyDataSetChanged redraws every row.
                            adapter.replaceAll(goods);
                            adapter.notifyDataSetChanged();
                            break;
                    }
                }
            };
        }
    }

    /**
     * Page delegate with a page size of 20 that fetches items for the current category and merges
     * them into goods.
     */
    private class CategoryGoodsRefresher extends AbsPageDelegate {

        public CategoryGoodsRefresher(Activity context) {
            super(context, 20);
        }

        @Override
        protected void sendRequest(PageRequest request) {
            // Once the activity is finishing, no request is sent and no callback will later touch
            // the list.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (category != null) {
                initApi();
                // Sends both category_id and name, together with the request's page number and
                // page size.
                api.getItemsByCateName(category.category_id, category.name, request.getPage(),
                        request.getPageSize(), new ProtocolResponse() {
                            @Override
                            public void success(Object data, long count) {
                                handleItems((List) data, count);
                            }

                            @Override
                            public void fail(int errorCode, String errorMsg) {
                                // On failure goods stays unchanged and only reloadDefault is
                                // called.
                                reloadDefault();
                            }

                            public void handleItems(List<Items> items, long count) {
                                if (activity == null || activity.isFinishing()) {
                                    return;
                                }
                                // A null or empty page leaves goods untouched. The adapter update
                                // and onRequestFinished still run, so the delegate sees the
                                // request end.
                                if (items != null && !items.isEmpty()) {
                                    // Only the items within this page are shuffled, and earlier
                                    // pages keep their order. Page 0 replaces the whole list, so a
                                    // refresh drops old rows, while later pages append.
                                    Collections.shuffle(items);
                                    if (getCurrentPage() == 0) {
                                        goods.clear();
                                        goods.addAll(items);
                                    } else {
                                        goods.addAll(items);
                                    }
                                }
                                handler.sendEmptyMessage(msgUpdateList);
                                // Reports the number of rows now held, across all pages, along
                                // with the count from the server.
                                onRequestFinished(goods.size(), false, count);
                            }
                        });
            }
        }

        @Override
        protected boolean isDataEmpty() {
            // The list counts as empty when it was never created or holds no rows.
            if (goods == null || goods.isEmpty()) {
                return true;
            }
            return false;
        }
    }

    protected void initApi() {
        // Creates the client once with the application context and reuses it for every page.
        if (api == null) {
            api = new GoodsApiClient(getApplicationContext());
        }
    }

    @Override
    public void onItemClick2(View v, int position, int id) {
        try {
            // position indexes goods directly, so adapter positions must match the list. An
            // out-of-range index or a wrong type is caught and only printed, and the tap does
            // nothing.
            BaseModel model = (BaseModel) goods.get(position);
            if (model != null) {
                Items items = (Items) model;
                Intent intent = new Intent(GoodsFromCategoryActivity.this.getActivity(), GoodsDetailedActivity.class);
                // The tapped item goes to the detail screen as a Serializable extra, under the
                // same key this screen reads its category from.
                intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, items);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
