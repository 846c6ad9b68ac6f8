/*
 * Shows a paged, pull-to-refresh list of order rewards for one category inside a tab. Content is
 * inflated lazily from a ViewStub, either when the view is created or when the tab becomes
 * visible. Only the tab at page index 0 loads at once; other tabs load the first time they are
 * shown with an empty list. The inner page delegate sends each page request through the order
 * client, merges the returned items into the shared dataList and posts an update message to the
 * handler, which pushes the list into the adapter. Scrolling to the last row asks for the next
 * page, and tapping a row opens goods details built from that row.
 */
package com.mivimex.yoquan.module.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.bin.common.okhttp.ProtocolResponse;
import com.bin.common.utils.JsonUtils;
import com.bin.common.utils.LogUtils;
import com.bin.common.utils.NumberUtils;
import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.EnumConfig;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.adapter.ItemClickListener;
import com.mivimex.yoquan.adapter.UserOrderRewardAdapter;
import com.mivimex.yoquan.api.OrderClient;
import com.mivimex.yoquan.base.AbsPageDelegate;
import com.mivimex.yoquan.base.CommonTabFragment;
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.model.TbOrder;
import com.mivimex.yoquan.model.TbOrderReward;
import com.mivimex.yoquan.module.GoodsDetailedActivity;

import java.util.ArrayList;
import java.util.List;

public class UserOrderRewardFragment extends CommonTabFragment implements ItemClickListener{

    private String logTag = "UserOrderFragment" ;
    /**
     * Reward category sent with every page request; the constructor sets it to ALL and onCreate
     * may replace it from the arguments.
     */
    protected int category;
    /**
     * True once the ViewStub has been inflated for the current view, so initContentView inflates
     * only once per view; onDestroyView clears it so a new view inflates again.
     */
    private boolean contentInflated;

    /**
     * 1000 × 60 × 5 = 300000 ms, five minutes, handed to the delegate's auto-refresh.
     */
    private final int timeoutMillis = 1000 * 60 * 5;
    private final int refreshMessage = 1;
    private final int updateListMessage = 2;
    /**
     * Stays null until initContentView runs, which is why refreshIfEmpty and isDataEmpty both test
     * for null.
     */
    private List<Object> dataList;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private OrderRewardPageDelegate pageDelegate;
    private UserOrderRewardAdapter adapter;
    private Handler handler;
    private OrderClient orderApi ;

    /**
     * Stores the index under "KEY_PAGE_INDEX"; the category is put in the arguments separately.
     */
    public static UserOrderRewardFragment newInstance(int index) {
        UserOrderRewardFragment fragment = new UserOrderRewardFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_PAGE_INDEX", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    public UserOrderRewardFragment(){
        super();
        // 默认显示全部红包
        category = EnumConfig.OrderRedPackage.ALL.getIndex();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // With no arguments the ALL default stays; with arguments but no category key,
        // Bundle.getInt yields 0.
        if (bundle != null) {
            category = bundle.getInt("extra_key_category");
        }
        LogUtils.i(logTag, "onCreate state->" + category);

        // 设置适配器服务器和页面组件的数据交互
        if (pageDelegate == null) {
            // The delegate outlives view re-creation because of the null check, so it is built
            // once per fragment and only rebound to each new view in initContentView.
            pageDelegate = new OrderRewardPageDelegate(getActivity());
            // 指定参与下拉刷新的区域
            pageDelegate.setLoadingViewId(R.id.common_pulltorefresh_layout);
            pageDelegate.setPtrLayoutId(R.id.common_pulltorefresh_layout);
            pageDelegate.enableAutoRefresh(timeoutMillis);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_home_fragment, container, false);
        setRootView(view);
        setTitle(getActivity().getResources().getString(R.string.app_name));
        // Content is inflated here for every tab, but data for tabs other than the first waits
        // until onResult reports the tab visible.
        initContentView(view);
        return view;
    }

    @Override
    public void onResult(boolean visible) {
        super.onResult(visible);
        LogUtils.i(logTag, "focus->" + (visible));
        // initContentView returns at once when content already exists, so becoming visible only
        // triggers a request while the list is still empty.
        if (visible) {
            initContentView(getView());
            refreshIfEmpty();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.i(logTag, "onDestroy->" + isUserVisible());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets the next onCreateView inflate the ViewStub into the new view.
        contentInflated = false;
        if (handler != null) {
            // Drops pending refresh and update messages so none reach the adapter after the view
            // is gone; a new handler is built on the next inflation.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        LogUtils.i(logTag, "onDestroyView->" + isUserVisible());
    }

    private void initContentView(View view) {
        if (contentInflated || view == null) {
            return;
        }
        // The handler must exist before any response arrives, because the callbacks only post to
        // it when it is non-null and otherwise skip the update.
        initHandler();
        // 延迟加载布局
        ViewStub viewStub = (ViewStub) view.findViewById(R.id.viewstub);
        viewStub.setLayoutResource(R.layout.frame_home_fragment_content);
        viewStub.inflate();
        contentInflated = true;
        // 初始化下拉刷新
        pageDelegate.bindView(view);
        recyclerView = (RecyclerView) pageDelegate.getContentView();
        layoutManager = new LinearLayoutManager(getActivity());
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
                // Example: with 20 rows, positions run 0 to 19; once position 19 is visible and
                // the delegate reports more data, the next page is requested. A one-row list never
                // pages.
                if (total > 1 && pageDelegate.hasMoreData() && lastVisibleItem >= total - 1) {
                    // 加载更多
                    pageDelegate.loadPage(true);
                }
            }
        });

        // 初始化和展示数据
        dataList = new ArrayList<>();
        adapter = new UserOrderRewardAdapter(getActivity());
        adapter.setItemClickListener(this);
        // The adapter starts empty; later pages reach it through the handler's update message.
        adapter.replaceAll(dataList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // 首个标签页立即加载
        if (pageIndex == 0) {
            // pageIndex comes from the base class; other tabs wait for onResult.
            refreshIfEmpty();
        }
    }

    private void refreshIfEmpty() {
        // 尚未加载数据
        if (dataList == null || dataList.isEmpty()) {
            pageDelegate.refreshData(false);
        }
    }

    /**
     * Creates the handler once per view; the no-argument Handler binds to the looper of the
     * calling thread, and initContentView is called from view callbacks.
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
                            // The adapter is refreshed from the handler rather than directly from
                            // the response callback.
                            adapter.replaceAll(dataList);
                            adapter.notifyDataSetChanged();
                            break;
                    }
                }

            };
        }
    }

    /**
     * Pages of 20 rows; this subclass sends the request the base class builds and reports whether
     * dataList is empty.
     */
    private class OrderRewardPageDelegate extends AbsPageDelegate {

        public OrderRewardPageDelegate(Activity owner) {
            super(owner, 20);
        }

        @Override
        protected void sendRequest(PageRequest request) {
            // The order client is created on the first request and reused for every later page.
            ensureOrderApi();
            // 加载订单奖励数据
            orderApi.loadTbOrderRewards(category, request.getPage(), request.getPageSize(), new ProtocolResponse() {
                @Override
                public void success(Object data, long total) {
                    // The unchecked cast expects the client to deliver a List of TbOrderReward.
                    handleRewardList((List<TbOrderReward>)data, total);
                }

                @Override
                public void fail(int code, String msg) {
                    // 出错时提示
                    if (handler != null) {
                        // When the view is already destroyed the handler is null and the failure
                        // message is dropped.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showWithKeyword("当前列表为空哦~");
                            }
                        });
                    }
                }

                // A null or empty page leaves dataList as it was, but the update message and
                // onRequestFinished still run. Example: with 20 rows shown and a second page of 20
                // returned, dataList grows to 40 and onRequestFinished receives 40 with the server
                // total.
                public void handleRewardList(List<TbOrderReward> rewardList, long total){
                    // 拓展数据列表项
                    if (rewardList != null && !rewardList.isEmpty()) {
                        // getCurrentPage 0 replaces the list, as on a refresh; any other value appends
                        // the next page.
                        if (getCurrentPage() == 0) {
                            // Clearing before adding keeps a refresh from stacking a second copy
                            // of the first page.
                            dataList.clear();
                            dataList.addAll(rewardList);
                        } else {
                            dataList.addAll(rewardList);
                        }
                    }
                    LogUtils.i("AbsPageDelegate", "dataList=" + JsonUtils.toJson(dataList));
                    // Null after onDestroyView, so late responses skip the adapter update.
                    if (handler != null) {
                        handler.sendEmptyMessage(updateListMessage);
                    }
                    // 控制下拉加载的状态
                    onRequestFinished(dataList.size(), false, total);
                }
            });
        }

        @Override
        protected boolean isDataEmpty() {
            // Also true before content is inflated, while dataList is still null.
            return dataList == null || dataList.isEmpty();
        }
    }

    protected void ensureOrderApi() {
        if (orderApi == null) {
            orderApi = new OrderClient(getContext());
        }
    }

    @Override
    public void onItemClick2(View v, int position, int itemType) {
        try {
            TbOrder order = (TbOrder) dataList.get(position);
            LogUtils.i(logTag, "order=" + JsonUtils.toJson(order));
            Items item = new Items();
            item.item_picture=order.item_picture;
            item.item_source_id=order.num_iid+"";
            // sale_month is not taken from the order but from NumberUtils.getRandom with 100 and
            // 20000.
            item.sale_month = NumberUtils.getRandom(100,20000);
            item.item_title=order.item_title;
            item.item_url=order.item_url;
            item.item_price=order.alipay_total_price;
            item.item_voucher_price=order.pay_price;
            item.commission=order.commission;
            item.shop_type=order.order_type;
            // Both coupon times take the order's creation time.
            item.coupon_start_time=order.create_time;
            item.coupon_end_time=order.create_time;
            item.coupon_url=order.item_url;
            Intent intent = new Intent(getActivity(), GoodsDetailedActivity.class);
            intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, item);
            intent.putExtra(AppConstants.SERIALIZABLE_MODEL_FROM_KEY,1);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
