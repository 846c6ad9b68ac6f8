/*
 * Shows the user's reward withdrawal list as a paged, pull-to-refresh RecyclerView. onCreate sets
 * up the title bar and list, which starts the first page request, then builds the handler and asks
 * the order client for the first ten orders. The inner page delegate fetches share rewards through
 * the user API client, merges each page into dataList and sends an update message so the handler
 * refreshes the adapter. Scrolling to the last row requests the next page; the right title button
 * shows a toast instead of withdrawing, and the left one closes the screen.
 */
package com.mivimex.yoquan.module.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bin.common.okhttp.ProtocolResponse;
import com.bin.common.utils.JsonUtils;
import com.bin.common.utils.LogUtils;
import com.bin.common.utils.ToastUtils;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.adapter.UserRewardAdapter;
import com.mivimex.yoquan.api.OrderClient;
import com.mivimex.yoquan.api.UserApiClient;
import com.mivimex.yoquan.base.AbsPageDelegate;
import com.mivimex.yoquan.base.SlidingBaseUIActivity;
import com.mivimex.yoquan.model.ShareRewardModel;
import com.mivimex.yoquan.model.TbOrder;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 奖励提现页
 */
public class UserRewardActivity extends SlidingBaseUIActivity implements View.OnClickListener {

    /**
     * Injected by RoboGuice, then replaced in initViews with the delegate's content view.
     */
    @InjectView(R.id.recyclerview)
    RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private RewardPageDelegate pageDelegate;
    private final int refreshMessage = 1;
    private final int updateListMessage = 2;
    /**
     * Rows shown by the adapter; recreated in initViews before the first request and filled page
     * by page in handleRewards.
     */
    private List<Object> dataList;
    private UserRewardAdapter adapter;
    private Handler handler;
    private UserApiClient rewardApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_reward);
        // initViews builds the delegate and list and starts loading before initHandler creates the
        // handler.
        initViews();
        initHandler();
        OrderClient orderClient = new OrderClient(this);
        // 获取订单列表前10条数据
        orderClient.loadTbOrders(0,0,10, new ProtocolResponse() {
            @Override
            public void success(Object data, long total) {
                List<TbOrder> orders = (List<TbOrder>) data ;
                handleOrders(orders, total);
            }

            @Override
            public void fail(int code, String msg) {
                LogUtils.i("UserRewardActivity","订单数据 code->"+code);
            }

            public void handleOrders(List<TbOrder> orders, long total){
                LogUtils.i("UserRewardActivity", "订单数据->" + JsonUtils.toJson(orders));

            }
        });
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
    }

    @Override
    protected void handlerMessage(Message msg) {

    }

    /**
     * Withdrawal is not offered: the right button only shows a centered toast.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_image_layout:
                ToastUtils.showToastShortWithGravity(getApplicationContext(),
                        "提现功能正在开发中，敬请期待，谢谢!", Gravity.CENTER);
                break;
            case R.id.left_image_layout:
                finish();
                break;
        }
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // The right slot of the title bar shows text rather than an image, and both slots use this
        // activity as click listener.
        findViewById(R.id.right_image_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.right_image).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.right_text)).setText(R.string.txt_reward_tixian);
        findViewById(R.id.right_text).setVisibility(View.VISIBLE);
        findViewById(R.id.right_image_layout).setOnClickListener(this);
        findViewById(R.id.left_image_layout).setOnClickListener(this);

        // 设置适配器服务器和页面组件的数据交互
        if (pageDelegate == null) {
            // Everything tied to the view sits inside this guard, so it is set up once, while the
            // list and adapter below are rebuilt on each call.
            pageDelegate = new RewardPageDelegate(getActivity());
            // 指定参与下拉刷新的区域
            pageDelegate.setLoadingViewId(R.id.common_pulltorefresh_layout);
            pageDelegate.setPtrLayoutId(R.id.common_pulltorefresh_layout);

            // 初始化下拉刷新
            pageDelegate.bindView(findViewById(R.id.layout_root));
            // Replaces the injected RecyclerView with the list from the bound layout.
            recyclerView = (RecyclerView) pageDelegate.getContentView();
            layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            // 上拉加载
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    if (dataList.isEmpty()) {
                        return;
                    }
                    int total = layoutManager.getItemCount();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    // Example: with 20 rows, once position 19 is visible and more data remains,
                    // page two is requested; a one-row list never pages.
                    if (total > 1 && pageDelegate.hasMoreData() && lastVisibleItem >= total - 1) {
                        // 加载更多
                        pageDelegate.loadPage(true);
                    }
                }
            });
        }
        // 初始化和展示数据
        dataList = new ArrayList<>();
        adapter = new UserRewardAdapter(getActivity());
        // The adapter starts empty; pages reach it through the handler's update message.
        adapter.replaceAll(dataList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // 加载数据
        pageDelegate.refreshData(false);
    }
    /**
     * Creates the handler once; the no-argument Handler binds to the looper of the thread running
     * onCreate.
     */
    private void initHandler() {
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case refreshMessage:
                            if (pageDelegate != null) {
                                // 请求数据
                                pageDelegate.refreshData(true);
                            }
                            break;

                        case updateListMessage:
                            adapter.replaceAll(dataList);
                            adapter.notifyDataSetChanged();
                            break;
                    }
                }

            };
        }
    }

    /**
     * Pages of 20 rows fetched through rewardApi; isDataEmpty treats a null or empty dataList as
     * empty.
     */
    private class RewardPageDelegate extends AbsPageDelegate {

        public RewardPageDelegate(Activity owner) {
            super(owner, 20);
        }

        @Override
        protected void sendRequest(PageRequest request) {
            // The user API client is created on the first request and reused afterwards.
            ensureRewardApi();
            // 提现列表分页加载
            rewardApi.getShareRewards(request.getPage(), request.getPageSize(), new ProtocolResponse() {
                @Override
                public void success(Object data, long total) {
                    // The unchecked cast expects the client to deliver a List of ShareRewardModel.
                    handleRewards((List<ShareRewardModel>)data, total);
                }

                @Override
                public void fail(int code, String msg) {
                    // Failures after the activity starts finishing are ignored; otherwise the
                    // delegate's reloadDefault is called.
                    if (!isFinishing()) {
                        reloadDefault();
                    }
                }

                // Responses arriving while the activity finishes are dropped. A null or empty page
                // leaves dataList unchanged, but the update and onRequestFinished still run.
                // Example: 20 rows plus a second page of 20 gives 40, passed to onRequestFinished
                // with the server total.
                public void handleRewards(List<ShareRewardModel> rewards, long total){
                    if(!isFinishing()){
                        // 拓展数据列表项
                        if (rewards != null && !rewards.isEmpty()) {
                            // getCurrentPage 0 replaces the list, as on a refresh; any other value
                            // appends a page.
                            if (getCurrentPage() == 0) {
                                // Clearing first keeps a refresh from duplicating the first page.
                                dataList.clear();
                                dataList.addAll(rewards);
                            } else {
                                dataList.addAll(rewards);
                            }
                        }
                        handler.sendEmptyMessage(updateListMessage);
                        // 控制下拉加载的状态
                        onRequestFinished(dataList.size(), false, total);
                    }
                }

            });
        }

        @Override
        protected boolean isDataEmpty() {
            return dataList == null || dataList.isEmpty();
        }
    }

    protected void ensureRewardApi() {
        // Built once and shared by all page requests.
        if (rewardApi == null) {
            rewardApi = new UserApiClient(this);
        }
    }
}
