/*
 * Shows one order-status tab as a paged, pull-to-refresh list of TbOrder records, and opens a
 * goods detail screen for a tapped order. onCreate builds an OrderPageLoader. initContent inflates
 * the list content lazily from a ViewStub, either when the view is created or when the tab later
 * gains focus. The loader's network callback fills the shared orders list and then messages the
 * handler, which pushes the list into the adapter on the thread that created the handler.
 * Scrolling to the last item asks the loader for the next page. onDestroyView drops the handler
 * and the inflation flag so that a new view starts over.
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
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.OrderStatusEnum;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.adapter.UserOrderAdapter;
import com.mivimex.yoquan.adapter.ItemClickListener;
import com.mivimex.yoquan.api.OrderClient;
import com.mivimex.yoquan.base.AbsPageDelegate;
import com.mivimex.yoquan.base.CommonTabFragment;
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.model.TbOrder;
import com.mivimex.yoquan.module.GoodsDetailedActivity;

import java.util.ArrayList;
import java.util.List;

public class UserOrderFragment extends CommonTabFragment implements ItemClickListener {
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private UserOrderAdapter adapter;
    /**
     * Created once in onCreate and kept across view recreation; initContent binds it to each new
     * root view.
     */
    private OrderPageLoader loader;
    /**
     * Shared by the loader callbacks, the scroll listener, the click handler and the adapter; it
     * stays null until initContent runs, and refreshIfEmpty and isDataEmpty treat null as empty.
     */
    private List<Object> orders;
    /**
     * Built with the no-argument Handler constructor on the thread running initContent, so its
     * messages run on that thread's looper; it is null after onDestroyView, which makes the loader
     * callbacks skip posting.
     */
    private Handler handler;
    /**
     * Makes initContent inflate the ViewStub only once per view; onDestroyView resets it.
     */
    private boolean contentInflated;
    private String logTag = "UserOrderFragment";

    public UserOrderFragment() {
    }

    public static UserOrderFragment newInstance(int index) {
        // Packs the tab index into the arguments bundle before the fragment is attached.
        UserOrderFragment f = new UserOrderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_PAGE_INDEX", index);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a null bundle keeps the PAYMENT default: if a bundle exists but lacks the key,
        // getInt yields 0 and replaces it.
        Bundle savedBundle = getArguments();
        if (savedBundle != null) {
            orderStatus = savedBundle.getInt("extra_key_category");
        }
        LogUtils.i(logTag, "onCreate orderStatus->" + orderStatus);
        // The null check keeps one loader if onCreate runs again on this instance; the same layout
        // id serves as both the loading view and the pull-to-refresh layout, and auto refresh is
        // scheduled with refreshDelay (300000).
        if (loader == null) {
            loader = new OrderPageLoader(getActivity());
            loader.setLoadingViewId(R.id.common_pulltorefresh_layout);
            loader.setPtrLayoutId(R.id.common_pulltorefresh_layout);
            loader.enableAutoRefresh((long)refreshDelay);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View tabRootView = inflater.inflate(R.layout.frame_home_fragment, container, false);
        setRootView(tabRootView);
        setTitle(getActivity().getResources().getString(R.string.app_name));
        LogUtils.i(logTag, "isTabFocus->" + isUserVisible() + "; orderStatus->" + orderStatus + "; categoryName->" + OrderStatusEnum.getStatusByMyCode(orderStatus).getDesc());
        // Every tab inflates its content here, but initContent loads data at once only for page 0.
        initContent(tabRootView);
        return tabRootView;
    }

    @Override
    public void onResult(boolean isFocus) {
        super.onResult(isFocus);
        LogUtils.i(logTag, "focus->" + isFocus);
        // On gaining focus, content is inflated if a view exists and it has not been inflated yet;
        // the first page is then loaded only when nothing is shown.
        if (isFocus) {
            initContent(getView());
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
        // The next onCreateView gives a new root whose ViewStub must be inflated again.
        contentInflated = false;
        if (handler != null) {
            // Drops pending list-update messages so they cannot reach an adapter whose view is
            // gone.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        LogUtils.i(logTag, "onDestroyView->" + isUserVisible());
    }

    private void initContent(View rootView) {
        if (contentInflated) {
            return;
        }
        // getView() is null when onResult fires before onCreateView or after the view is
        // destroyed.
        if (rootView == null) {
            return;
        }
        initHandler();
        ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.viewstub);
        viewStub.setLayoutResource(R.layout.frame_home_fragment_content);
        viewStub.inflate();
        contentInflated = true;
        // Binding must follow inflation, because the content view and the refresh layout live
        // inside the stub's layout.
        loader.bindView(rootView);
        recyclerView = (RecyclerView) loader.getContentView();
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Checks for paging on scroll-state changes, not on every scroll offset. Example: with 20
        // items and last visible position 19, 19 >= 20 - 1, so the next page is requested if the
        // loader reports more data.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                //判断Item是否加载完了
                if (orders.isEmpty()) {
                    return;
                }
                int itemCount = layoutManager.getItemCount();
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                //是否还有更多数据 以及 最后一个可见的ItemPosition >= Item总数-1
                if (itemCount > 1 && loader.hasMoreData()) {
                    if (lastVisibleItemPosition >= itemCount - 1) {
                        loader.loadPage(true);
                    }
                }
            }
        });
        // The list is created after the listener is registered; the listener only reads it on
        // later scroll events.
        this.orders = new ArrayList<Object>();
        this.adapter = new UserOrderAdapter(getActivity());
        this.adapter.setItemClickListener(this);
        this.adapter.replaceAll(orders);
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
        // Other tabs wait for onResult(true) before their first load.
        if (pageIndex == 0) {
            refreshIfEmpty();
        }
    }

    private void refreshIfEmpty() {
        if (orders == null || orders.isEmpty()) {
            // Passes false, while the handler's refresh message passes true.
            loader.refreshData(false);
        }
    }

    private void initHandler() {
        if (handler == null) {
            // Message 1 asks the loader to refresh; message 2 copies the current orders into the
            // adapter and redraws it.
            handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    switch (message.what) {
                        // refresh
                        case 1: {
                            if (loader != null) {
                                loader.refreshData(true);
                            }
                            break;
                        }
                        // list data changed
                        case 2: {
                            adapter.replaceAll(orders);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }

            };
        }
    }

    /**
     * Hands page size 20 to AbsPageDelegate, which supplies the page number and size through each
     * PageRequest.
     */
    private class OrderPageLoader extends AbsPageDelegate {

        public OrderPageLoader(Activity activity) {
            super(activity, 20);
        }

        @Override
        protected void sendRequest(final PageRequest request) {
            // The client is created lazily on the first request.
            initApi();
            api.loadTbOrders(orderStatus, request.getPage(), request.getPageSize(), new ProtocolResponse() {
                @Override
                public void success(Object modes, long rowCount) {
                    handleOrders((List<TbOrder>)modes, rowCount);
                }

                @Override
                public void fail(int i, String s) {
                    // Once the view is destroyed the handler is null and no empty-list text is
                    // shown; otherwise the text is posted to the handler's thread.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showWithKeyword("\u5f53\u524d\u5217\u8868\u4e3a\u7a7a\u54e6~");
                            }
                        });
                    }
                }

                public void handleOrders(List<TbOrder> orders, long rowCount) {
                    // A null or empty page leaves the list untouched, but the adapter is still
                    // refreshed and completion is still reported.
                    if (orders != null && !orders.isEmpty()) {
                        // first page replaces the list, later pages append
                        if (getCurrentPage() == 0) {
                            UserOrderFragment.this.orders.clear();
                            UserOrderFragment.this.orders.addAll(orders);
                        } else {
                            UserOrderFragment.this.orders.addAll(orders);
                        }
                    }
                    if (handler != null) {
                        handler.sendEmptyMessage(2);
                    }
                    // Reports the accumulated size, not this page's count, together with the
                    // server's rowCount; for example, after pages of 20 and 7 it passes 27.
                    OrderPageLoader.this.onRequestFinished(UserOrderFragment.this.orders.size(), false, rowCount);
                }
            });
        }

        @Override
        protected boolean isDataEmpty() {
            // The null case covers the time before initContent creates the list.
            return (UserOrderFragment.this.orders == null || UserOrderFragment.this.orders.isEmpty());
        }
    }

    private OrderClient api;
    /**
     * typeFirst is sent with the detail intent as the origin marker.
     */
    private final int typeFirst = 1, typeSecond = 2;
    protected int orderStatus = OrderStatusEnum.PAYMENT.getMyCode();
    private final int refreshDelay = 300000;

    protected double rateHalf = 0.5;
    /**
     * Multipliers for calcCommissionByLevel: the default applies to user type 0 and to unknown
     * types, and levels 1 to 3 apply to types 1 to 3.
     */
    protected double rateDefault = 1;
    protected double rateLevel1 = 1.2;
    protected double rateLevel2 = 1.5;
    protected double rateLevel3 = 1.8;

    protected double rewardRate1 = 0.05;
    protected double rewardRate2 = 0.08;

    protected void initApi() {
        if (api == null) {
            api = new OrderClient(getContext());
        }
    }

    @Override
    public void onItemClick2(View view, int position, int viewType) {
        try {
            // position indexes the shared orders list; an out-of-range index or a non-TbOrder
            // element throws, and the catch below turns the tap into a no-op.
            TbOrder order = (TbOrder) orders.get(position);
            LogUtils.i(logTag, "order=" + JsonUtils.toJson(order));
            Items items = new Items();
            items.item_picture = order.item_picture;
            items.item_source_id = "" + order.num_iid;
            items.item_title = order.item_title;
            items.item_url = order.item_url;
            //原价格
            items.item_price = order.alipay_total_price;
            //券后价
            items.item_voucher_price = order.pay_price;
            //自购佣金
            items.commission = order.commission;
            items.shop_type = order.order_type;
            //30天销量
            items.sale_month = NumberUtils.getRandom(100, 20000);
            //优惠券开始生效时间
            items.coupon_start_time = order.create_time;
            //优惠券结束生效时间
            items.coupon_end_time = order.create_time;
            //优惠券领取链接
            items.coupon_url = order.item_url;

            // Example for user type 1 and commission 100: earn is (int)(100 * 1.2) = 120, and
            // reward is (int)(120 * 0.05) = 6. Type 3 gives 180 and (int)(180 * 0.03) = 5. Types
            // outside 0 to 3 earn at the default rate and leave rewardCommission unassigned here.
            items.earn_commission = calcCommissionByLevel(AppManager.getUserType(), order.commission);
            if (AppManager.getUserType() == 0) {
                items.rewardCommission = 0;
            } else if (AppManager.getUserType() == 1) {
                items.rewardCommission = calcCommissionByRate(items.earn_commission, 0.05);
            } else if (AppManager.getUserType() == 2) {
                items.rewardCommission = calcCommissionByRate(items.earn_commission, 0.08);
            } else if (AppManager.getUserType() == 3) {
                items.rewardCommission = calcCommissionByRate(items.earn_commission, 0.03);
            }

            Intent intent = new Intent(getActivity(), GoodsDetailedActivity.class);
            intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, items);
            intent.putExtra(AppConstants.SERIALIZABLE_MODEL_FROM_KEY, typeFirst);
            startActivity(intent);
        } catch (Exception e) {
            // Any failure while building or launching is only printed.
            e.printStackTrace();
        }
    }

    protected int calcCommissionByLevel(int userType, int commission) {
        // The cast truncates toward zero: commission 99 at level 1 is 118.8, returned as 118.
        int earnCommission = 0;
        switch (userType) {
            case 1:
                earnCommission = (int)(commission * rateLevel1);
                break;
            case 2:
                earnCommission = (int)(commission * rateLevel2);
                break;
            case 3:
                earnCommission = (int)(commission * rateLevel3);
                break;
            default:
                earnCommission = (int)(commission * rateDefault);
                break;
        }
        return earnCommission;
    }

    protected int calcCommissionByRate(int commission, double rate) {
        // Truncates the same way: 55 at 0.05 is about 2.75, returned as 2.
        return (int)(commission * rate);
    }
}
