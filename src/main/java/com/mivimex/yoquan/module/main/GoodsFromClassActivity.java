/*
 * Shows a paged list of goods for a class index taken from the launching intent, titled with a
 * name from the same intent, and opens a detail screen on tap. onCreate reads both extras, builds
 * the handler, sets up the views and starts the first load, then builds a properties set for
 * com.a.a.b.a. Pages come from getItemsBySort and keep the server's order. They flow through the
 * shared goods list and a handler message into the adapter, while a scroll listener asks for more
 * rows at the bottom.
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
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.module.GoodsDetailedActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import roboguice.inject.InjectView;

public class GoodsFromClassActivity extends SlidingBaseUIActivity implements View.OnClickListener, ItemClickListener {

    private RecyclerView recyclerView;
    @InjectView(R.id.left_image_layout)
    View leftImageLayout;
    @InjectView(R.id.title_text)
    TextView titleText;

    protected LinearLayoutManager layoutManager;
    protected GoodsPanicBuyRecylerAdapter adapter;

    private ClassGoodsRefresher refresher;
    /**
     * Filled by the refresher callbacks and read by the handler and onItemClick2. It holds Items
     * objects.
     */
    private List<Object> goods;
    private Handler handler;
    private GoodsApiClient api;

    private final int msgLoadMore = 1;
    private final int msgUpdateList = 2;
    /**
     * Overwritten in onCreate from "extra_key_category". getStringExtra gives null when the extra
     * is missing, and that null then reaches the title and the properties.
     */
    private String categoryName = "";
    /**
     * Read from "extra_key" with a default of 0, and sent to getItemsBySort for every page.
     */
    private int classIndex = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_from_category_activity);
        categoryName = getIntent().getStringExtra("extra_key_category");
        classIndex = getIntent().getIntExtra("extra_key", 0);
        initHandler();
        setupViews();
        // Only the properties step is wrapped. Properties is a Hashtable, so a null user id or
        // name makes put throw NullPointerException, which is printed while the screen carries on.
        try {
            Properties properties = new Properties();
            properties.put("userId", AppManager.getUserId());
            // classIndex is boxed to an Integer here, and the whole set goes to com.a.a.b.a with
            // the key "13".
            properties.put("classIndex", classIndex);
            properties.put("className", categoryName);
            com.a.a.b.a(getApplicationContext())
                    .a(String.valueOf(13), properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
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
        // Skipped if destroy runs before setupViews created the refresher. Otherwise the delegate
        // is unbound and then detached.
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
        // There is no null check here, so the title shows whatever name the intent carried.
        titleText.setText(categoryName);
        titleText.setVisibility(View.VISIBLE);
        leftImageLayout.setOnClickListener(this);
        findViewById(R.id.left_text).setVisibility(View.INVISIBLE);

        refresher = new ClassGoodsRefresher(this);
        refresher.setLoadingViewId(R.id.common_pulltorefresh_layout);
        refresher.setPtrLayoutId(R.id.common_pulltorefresh_layout);
        // The delegate is bound to layout_content, and its content view must be a RecyclerView for
        // the cast below.
        refresher.bindView(findViewById(R.id.layout_content));
        recyclerView = (RecyclerView) refresher.getContentView();
        layoutManager = new LinearLayoutManager(GoodsFromClassActivity.this.getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Load the next page once the last item becomes visible
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // No rows yet means no first page has arrived, so scrolling requests nothing.
                if (goods.isEmpty()) {
                    return;
                }
                int totalItemCount = layoutManager.getItemCount();
                int findLastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // Example: 20 rows with the last visible position 19 gives 19 >= 19, so the next
                // page loads while hasMoreData is true. One row alone never triggers it.
                if (totalItemCount > 1 && refresher.hasMoreData() && findLastVisibleItemPosition >= totalItemCount - 1) {
                    refresher.loadPage(true);
                }
            }
        });

        // The adapter starts on the empty list. Rows appear only after a response posts
        // msgUpdateList, and refreshData(false) sends the first request.
        goods = new ArrayList<Object>();
        adapter = new GoodsPanicBuyRecylerAdapter(GoodsFromClassActivity.this.getActivity());
        adapter.setItemClickListener(this);
        adapter.replaceAll(goods);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        refresher.refreshData(false);
    }

    private void initHandler() {
        if (handler == null) {
            // Created on the UI thread in onCreate, so the handler's messages run on the UI thread
            // and the adapter is changed only there.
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
                            // Hands the adapter the same goods list and redraws all rows.
                            adapter.replaceAll(goods);
                            adapter.notifyDataSetChanged();
                            break;
                    }
                }
            };
        }
    }

    /**
     * Page delegate with a page size of 20 that fetches goods for classIndex.
     */
    private class ClassGoodsRefresher extends AbsPageDelegate {

        public ClassGoodsRefresher(Activity context) {
            super(context, 20);
        }

        @Override
        protected void sendRequest(PageRequest request) {
            // A finishing activity gets no request, so no response arrives for a closing screen.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            initApi();
            // Sends the class index with the page number and page size from the request.
            api.getItemsBySort(classIndex, request.getPage(),
                    request.getPageSize(), new ProtocolResponse() {
                        @Override
                        public void success(Object data, long count) {
                            handleItems((List) data, count);
                        }

                        @Override
                        public void fail(int errorCode, String errorMsg) {
                            // goods is not changed on failure; only reloadDefault runs.
                            reloadDefault();
                        }

                        public void handleItems(List<Items> items, long count) {
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                            // Items keep the server's order here. Page 0 clears goods before
                            // adding, so a refresh replaces the list, while any later page appends
                            // to it.
                            if (items != null && !items.isEmpty()) {
                                if (getCurrentPage() == 0) {
                                    goods.clear();
                                    goods.addAll(items);
                                } else {
                                    goods.addAll(items);
                                }
                            }
                            // This still runs for a null or empty page, so the adapter and the
                            // delegate both see the request finish.
                            handler.sendEmptyMessage(msgUpdateList);
                            onRequestFinished(goods.size(), false, count);
                        }
                    });
        }

        @Override
        protected boolean isDataEmpty() {
            // True when the list is missing or has no rows.
            if (goods == null || goods.isEmpty()) {
                return true;
            }
            return false;
        }
    }

    protected void initApi() {
        // One client is built from the application context and reused for each page.
        if (api == null) {
            api = new GoodsApiClient(getApplicationContext());
        }
    }

    @Override
    public void onItemClick2(View v, int position, int id) {
        try {
            // The list index must match the adapter position. A bad index or a non-Items entry
            // throws, the exception is printed, and nothing opens.
            BaseModel model = (BaseModel) goods.get(position);
            if (model != null) {
                Items items = (Items) model;
                Intent intent = new Intent(GoodsFromClassActivity.this.getActivity(), GoodsDetailedActivity.class);
                intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, items);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
