/*
 * Shows the user's bills as a paged list in a RecyclerView. onCreate builds the list and starts
 * the first load through BillsPageLoader. Its sendRequest asks BillsApiClient for the current page
 * and merges the result into the shared bills list. Scrolling to the last row asks the loader for
 * the next page. Each response posts msgRefreshBills so the handler copies bills into the adapter,
 * which means the handler must exist before any response is delivered.
 */
package com.mivimex.yoquan.module.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bin.common.okhttp.ProtocolResponse;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.adapter.ItemClickListener;
import com.mivimex.yoquan.adapter.UserBillsAdapter;
import com.mivimex.yoquan.api.BillsApiClient;
import com.mivimex.yoquan.base.AbsPageDelegate;
import com.mivimex.yoquan.base.SlidingBaseUIActivity;
import com.mivimex.yoquan.model.UserBills;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 用户账单
 */
public class UserBillsActivity extends SlidingBaseUIActivity implements View.OnClickListener, ItemClickListener {

    private final int msgEnableLoadMore = 1;

    /**
     * What onBillsLoaded posts to make the handler copy bills into the adapter and redraw the
     * list.
     */
    private final int msgRefreshBills = 2;

    @InjectView(R.id.recyclerview)
    RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    private UserBillsAdapter adapter;

    private Handler handler;

    //页面控制
    private BillsPageLoader pageLoader;

    /**
     * Rows behind the list, read by the scroll listener, the handler and the page loader; page 0
     * replaces its content and later pages append to it.
     */
    private List<Object> bills;

    private BillsApiClient billsApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_user_foot);
        // initViews has already asked for the first page, so the handler created here must exist
        // before onBillsLoaded posts msgRefreshBills.
        initViews();
        initHandler();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        findViewById(R.id.left_image_layout).setOnClickListener(this);
        ((TextView) findViewById(R.id.left_text)).setText("我的账单");

        // Runs only while pageLoader is still null.
        if (pageLoader == null) {
            // Builds the loader and binds it to the root layout, then takes the RecyclerView from
            // the loader's content view in place of the injected reference; the layout manager,
            // scroll listener and adapter all go on that view.
            pageLoader = new BillsPageLoader(getActivity());
            //加载动画
            pageLoader.setLoadingViewId(R.id.common_pulltorefresh_layout);
            //refresh layout
            pageLoader.setPtrLayoutId(R.id.common_pulltorefresh_layout);

            //bind pageloader and layout root view
            pageLoader.bindView(findViewById(R.id.layout_root));
            //recyclerview
            recyclerView = (RecyclerView) pageLoader.getContentView();

            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    //无数据时不处理
                    if (bills.isEmpty())
                        return;

                    int lastVisibleItem;
                    int totalItemCount;
                    //加载更多
                    totalItemCount = layoutManager.getItemCount();
                    lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                    // Example: with 20 rows the total is 20, and reaching row index 19 satisfies
                    // 19 >= 19, so the next page is requested; a list of one row never loads more.
                    if (totalItemCount > 1
                            && pageLoader.hasMoreData()
                            && (lastVisibleItem >= totalItemCount - 1)) {
                        pageLoader.loadPage(true);
                    }
                }
            });

        }

        // bills starts empty and is handed to the adapter before any response; refreshData(false)
        // then asks the loader for the first page.
        bills = new ArrayList<Object>();
        adapter = new UserBillsAdapter(this);
        adapter.setItemClickListener(this);
        adapter.replaceAll(bills);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        pageLoader.refreshData(false);
    }

    /**
     * 初始化Handler
     */
    private void initHandler() {
        if (handler == null) {
            // A Handler built with no arguments runs on the looper of the thread that creates it,
            // here the main thread in onCreate, so the adapter is updated on the UI thread.
            handler = new Handler() {
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case msgEnableLoadMore:
                            if (pageLoader != null)
                                pageLoader.refreshData(true);
                            break;
                        case msgRefreshBills:
                            adapter.replaceAll(bills);
                            adapter.notifyDataSetChanged();
                            break;
                    }
                }
            };
        }
    }

    /**
     * 初始化API
     */
    protected void initApi() {
        if (this.billsApi == null)
            billsApi = new BillsApiClient(this);
    }

    @Override
    protected void handlerMessage(Message msg) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image_layout:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick2(View view, int position, int flag) {
    }

    /**
     * 分页数据
     */
    private class BillsPageLoader extends AbsPageDelegate {

        public BillsPageLoader(Activity activity) {
            // 20 is the page size handed to the base delegate.
            super(activity, 20);
        }

        @Override
        protected void sendRequest(PageRequest pageRequest) {
            initApi();

            // Passes the current getCurrentPage() on every request. onBillsLoaded reads it again to
            // choose between replacing and appending.
            billsApi.getBills(0, getCurrentPage(), getPageSize(), new ProtocolResponse() {
                @Override
                public void success(Object res, long model) {
                    onBillsLoaded((List<UserBills>) res, model);
                }

                @Override
                public void fail(int errorcode, String message) {
                    // Resets the loader's loading view on failure unless the activity is
                    // finishing.
                    if (isFinishing()) {
                        return;
                    }
                    //重新设置加载view
                    reloadDefault();
                }

                public void onBillsLoaded(List<UserBills> res, long version) {
                    if (isFinishing()) {
                        return;
                    }
                    // A null or empty result leaves bills unchanged, even on page 0, so the rows
                    // already shown stay. Otherwise page 0 replaces the list and a later page
                    // appends, e.g. 20 rows plus a second page of 15 gives 35.
                    if (res != null && !res.isEmpty()) {
                        if (getCurrentPage() == 0) {
                            bills.clear();
                            bills.addAll(res);
                        } else {
                            bills.addAll(res);
                        }
                    }

                    handler.sendEmptyMessage(msgRefreshBills);

                    // Reports the total row count, not just this page's count, along with the
                    // response version.
                    BillsPageLoader.this.onRequestFinished(bills.size(), false, version);
                }
            });
        }

        @Override
        protected boolean isDataEmpty() {
            // Also true before initViews has created the list.
            return bills == null || bills.isEmpty();
        }
    }
}
