/*
 * Shows the goods the user has viewed as a two-column grid. The ids of viewed goods are read as
 * one string from SharedPreferences and sent in a single GoodsApiClient request. The returned
 * items go into the shared items list, and a msgRefresh message to the Handler copies that list
 * into the adapter. FootListHelper, a paging delegate, drives requests and the empty state, a
 * scroll listener asks it for more when the last cell is visible, and tapping a cell opens the
 * goods detail screen with that item attached.
 */
package com.mivimex.yoquan.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.bin.common.okhttp.ProtocolResponse;
import com.bin.common.utils.LogUtils;
import com.bin.common.utils.SharedPreferencesUtil;
import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.adapter.GoodsGridRecyclerAdapter;
import com.mivimex.yoquan.adapter.ItemClickListener;
import com.mivimex.yoquan.api.GoodsApiClient;
import com.mivimex.yoquan.base.AbsPageDelegate;
import com.mivimex.yoquan.base.SlidingBaseUIActivity;
import com.mivimex.yoquan.model.BaseModel;
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.module.GoodsDetailedActivity;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class UserGoodsFootActivity extends SlidingBaseUIActivity implements View.OnClickListener, ItemClickListener {

    @InjectView(R.id.recyclerview)
    RecyclerView recyclerView;

    private FootListHelper listHelper;
    private GridLayoutManager layoutManager;
    private GoodsGridRecyclerAdapter adapter;
    private List<Object> items;
    private GoodsApiClient api;
    private Handler handler;
    /**
     * Message codes for the Handler: msgLoadMore makes the helper refresh with more data, and
     * msgRefresh pushes items into the adapter.
     */
    private final int msgLoadMore = 1;
    private final int msgRefresh = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_foot);
        this.initList();
        this.initHandler();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image_layout: // 返回键
                this.finish();
                break;
        }
    }

    /**
     * Wires the back button, builds the paging helper on the pull-to-refresh layout, and takes the
     * RecyclerView from the helper's content view in place of the injected one. The helper and
     * scroll listener are made only once, but each call creates a new items list and adapter and
     * starts a fresh load.
     */
    private void initList() {
        this.findViewById(R.id.left_image_layout).setOnClickListener(this);
        if(this.listHelper == null) {
            this.listHelper = new FootListHelper(getActivity());
            this.listHelper.setPtrLayoutId(R.id.common_pulltorefresh_layout);
            this.listHelper.setLoadingViewId(R.id.common_pulltorefresh_layout);
            this.listHelper.bindView(findViewById(R.id.layout_root));
            recyclerView = (RecyclerView) this.listHelper.getContentView();
            layoutManager = new GridLayoutManager(getActivity(), 2);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
        /*
         * 绑定 RecyclerView 到其他类/控件的滚动事件，
         * 以便在滚动到列表底部时进行内容加载等操作.
         */
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView r, int s) {
                    // 判空
                    if (UserGoodsFootActivity.this.items.isEmpty()) {
                        return;
                    }
                    // Loads more only when the last visible position is the final item, there is
                    // more than one item, and the helper reports more data. For example, with 20
                    // items a last visible position of 19 meets 19 >= 19 and triggers a load.
                    int totalCount = layoutManager.getItemCount();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    if (totalCount > 1 && UserGoodsFootActivity.this.listHelper.hasMoreData() && lastVisibleItem >= totalCount - 1) {
                        UserGoodsFootActivity.this.listHelper.loadPage(true);
                    }
                }
            });
        }
        // Items must exist before refreshData(false), because the request callbacks and isDataEmpty
        // read this list.
        this.items = new ArrayList<Object>();
        this.adapter = new GoodsGridRecyclerAdapter(this);
        this.adapter.setItemClickListener(this);
        this.adapter.replaceAll(this.items);
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
        listHelper.refreshData(false);
    }

    private void initHandler() {
        if(this.handler == null) {
            // Created without a Looper argument, so it runs on the thread that called onCreate,
            // the main thread. The request callbacks send msgRefresh here, so the handler has to
            // exist by the time the first response is handled.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case msgLoadMore: // 更多的数据
                            if(listHelper != null) {
                                listHelper.refreshData(true);
                            }
                            break;
                        case msgRefresh:
                            // Replacing the adapter's contents with the same items list and
                            // notifying redraws the whole grid.
                            adapter.replaceAll(items);
                            adapter.notifyDataSetChanged();
                            break;
                    }
                }
            };
        }
    }

    /**
     * The client is created on the first request and reused for later ones.
     */
    protected void initApi() {
        if(this.api == null) {
            this.api = new GoodsApiClient(this);
        }
    }

    /**
     * The tapped position indexes straight into items, and the item travels as a serializable
     * extra under AppConstants.SERIALIZABLE_MODEL_KEY. A position out of range or an element of
     * another type throws, and the catch only prints the stack trace, so nothing opens.
     */
    @Override
    public void onItemClick2(View view, int position, int subPosition) {
        try {
            BaseModel item = (BaseModel) items.get(position);
            if (item != null) {
                Items goodsItem = (Items) item;
                Intent intent = new Intent(UserGoodsFootActivity.this.getActivity(), GoodsDetailedActivity.class);
                intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, (Items) item);
                UserGoodsFootActivity.this.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paging delegate for the history grid, built with 20 as its second argument; it reports empty
     * when items is null or empty and fetches data in sendRequest.
     */
    private class FootListHelper extends AbsPageDelegate{

        public FootListHelper(Activity activity) {
            super(activity, 20);
        }

        @Override
        protected boolean isDataEmpty() {
            return (items == null || items.isEmpty());
        }

        @Override
        protected void sendRequest(final PageRequest request) {
            UserGoodsFootActivity.this.initApi();
            // The whole stored id string goes into one request, and the PageRequest's page is not
            // read. An empty string means there is no history, so the load ends with onEmptyResult
            // and no request is sent.
            String historyData = (String) SharedPreferencesUtil.getParam(UserGoodsFootActivity.this.getApplicationContext(), "goods_foot_data_key", "");
            LogUtils.i("GoodsDetailedActivity", "data=" + historyData);
            if(!TextUtils.isEmpty(historyData)) {
                api.getItemsByIds(historyData, new ProtocolResponse() {
                    @Override
                    public void success(Object object, long time) {
                        handleItems((List<Items>)object, time);
                    }

                    public void handleItems(List<Items> result, long updateTime) {
                        // A null or empty result leaves items unchanged, but the grid is still
                        // refreshed and the request is still reported finished.
                        if(result != null && !result.isEmpty()) {
                            // An getCurrentPage() of 0 means a fresh load, so the old items are
                            // replaced; any other state appends to them.
                            final boolean clear = (getCurrentPage() == 0) ? true : false;
                            if(clear) {
                                UserGoodsFootActivity.this.items.clear();
                                UserGoodsFootActivity.this.items.addAll(result);
                            } else {
                                UserGoodsFootActivity.this.items.addAll(result);
                            }
                        }
                        // 刷新
                        UserGoodsFootActivity.this.handler.sendEmptyMessage(msgRefresh);
                        onRequestFinished(items.size(), false, updateTime);
                        // Cleared after every response; the full stored id string was already sent
                        // in this one request.
                        hasMore = false;
                    }

                    @Override
                    public void fail(int status, String errorMessage) {
                        // A failed request ends the load the same way as having no stored history.
                        FootListHelper.this.onEmptyResult();
                    }
                });
            } else {
                this.onEmptyResult();
            }
        }
    }

    /**
     * Nothing is done here; this screen's messages go through the handler from initHandler.
     */
    @Override
    protected void handlerMessage(Message msg) {

    }
}
