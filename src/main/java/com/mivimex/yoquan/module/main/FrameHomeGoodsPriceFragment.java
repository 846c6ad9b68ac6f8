/*
 * Shows goods within one price band in a single-column list that loads page by page. The band
 * comes from the extra_key_category argument and falls back to PRICE9. The content ViewStub is
 * inflated once per view, and the first load runs at once on the first pager page or when the tab
 * becomes visible. PriceGoodsLoader shuffles each returned page, writes it straight into items,
 * and asks the main-thread handler to hand the whole list to the adapter again. A tapped row opens
 * the detail screen for the good at that index.
 */
package com.mivimex.yoquan.module.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.bin.common.okhttp.ProtocolResponse;
import com.bin.common.utils.JsonUtils;
import com.bin.common.utils.LogUtils;
import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.EnumConfig;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.adapter.GoodsPanicBuyRecylerAdapter;
import com.mivimex.yoquan.adapter.ItemClickListener;
import com.mivimex.yoquan.api.GoodsApiClient;
import com.mivimex.yoquan.base.AbsPageDelegate;
import com.mivimex.yoquan.base.CommonADTabFragment;
import com.mivimex.yoquan.model.BaseModel;
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.module.GoodsDetailedActivity;
import com.mivimex.yoquan.refresh.ActionCallback;
import com.mivimex.yoquan.refresh.ViewPagerUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FrameHomeGoodsPriceFragment extends CommonADTabFragment implements ItemClickListener {

    private String TAG = "FrameHomeNewFragment";

    /**
     * Handler message that makes the loader refresh with refreshData(true).
     */
    private final int MSG_ENABLE_LOAD_MORE = 1;
    /**
     * Handler message that copies items into the adapter with replaceAll after a reply.
     */
    private final int MSG_REFRESH_LIST = 2;
    protected GoodsApiClient goodsApi;
    private RecyclerView recyclerView;
    protected LinearLayoutManager linearLayoutManager;
    protected GoodsPanicBuyRecylerAdapter adapter;
    private PriceGoodsLoader loader;
    /**
     * Goods in display order; adapter positions map straight to indices here, which onItemClick2
     * relies on.
     */
    private List<Object> items;
    /**
     * Set once the ViewStub of the current view is inflated; cleared in onDestroyView so the next
     * view inflates its own.
     */
    private boolean contentInflated;
    /**
     * Main-thread handler that exists only while a view does; replies check it for null.
     */
    private Handler handler;
    private static final int REQUEST_TIMEOUT_MS = 300000;

    /**
     * Price band whose min and max price go into every request.
     */
    private EnumConfig.ModulePriceTab priceTab;

    public FrameHomeGoodsPriceFragment() {
    }

    public static FrameHomeGoodsPriceFragment newInstance(int pageIndex) {
        FrameHomeGoodsPriceFragment fragment = new FrameHomeGoodsPriceFragment();

        Bundle args = new Bundle();
        args.putInt("KEY_PAGE_INDEX", pageIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.i(TAG, "onCreate->");
        // Built once per fragment and kept across views; bindView attaches it to each new one.
        if (loader == null) {
            loader = new PriceGoodsLoader(getActivity());
            loader.setLoadingViewId(R.id.common_pulltorefresh_layout);
            loader.setPtrLayoutId(R.id.common_pulltorefresh_layout);
            loader.enableAutoRefresh(REQUEST_TIMEOUT_MS);
        }
        Bundle savedData = this.getArguments();
        if (savedData != null) {
            priceTab = EnumConfig.ModulePriceTab.getModulePriceTab(savedData.getInt("extra_key_category"));
        } else {
            priceTab = EnumConfig.ModulePriceTab.PRICE9;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_home_fragment, container, false);
        setRootView(view);
        setTitle(getActivity().getResources().getString(R.string.app_name));

        LogUtils.i(TAG, "isTabFocus->" + isUserVisible() + "; modulePriceTab->"
                + JsonUtils.toJson(priceTab));

        setupRecyclerView(view);
        return view;
    }

    @Override
    public void onResult(boolean isVisibleToUser) {
        super.onResult(isVisibleToUser);
        LogUtils.i(TAG, "focus->" + isVisibleToUser);
        if (isVisibleToUser) {
            //用户可见时才加载数据
            setupRecyclerView(getView());
            // Loads page 0 only when the list is empty, so returning to a filled tab keeps its
            // goods.
            refreshIfEmpty();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.i(TAG, "onDestroy->" + isUserVisible());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentInflated = false;
        // Removes queued messages so no list refresh runs after the view is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        LogUtils.i(TAG, "onDestroyView->" + isUserVisible());
    }

    private void setupRecyclerView(View view) {
        if (contentInflated) {
            return;
        }
        // getView() from onResult is null when there is no view.
        if (view == null) {
            return;
        }
        // The handler must exist before loads start, since every reply goes through it.
        createHandler();

        //1.加载View
        ViewStub viewstub = (ViewStub) view.findViewById(R.id.viewstub);
        viewstub.setLayoutResource(R.layout.frame_home_fragment_content);
        //inflate加载的viewstub_inflate：包括用viewstub加载的layout
        viewstub.inflate();
        contentInflated = true;

        //2.设置数据
        loader.bindView(view);
        // Takes the list view from the loader after bindView instead of looking it up by id.
        recyclerView = (RecyclerView) loader.getContentView();
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (items.isEmpty()) {
                    return;
                }
                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Loads the next page when a scroll state change finds the last row visible; with
                // 20 rows, a last visible position of 19 meets 19 >= 20 - 1.
                if ((totalItemCount > 1) && loader.hasMoreData() && (lastVisibleItem >= totalItemCount - 1)) {
                    loader.loadPage(true);
                }
            }
        });

        // A new list for each view; replaceAll hands its contents to the adapter.
        items = new ArrayList<>();
        //设置适配器
        adapter = new GoodsPanicBuyRecylerAdapter(getActivity());
        adapter.setItemClickListener(this);
        adapter.replaceAll(items);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Only the first pager page loads here; other pages wait for onResult.
        if (pageIndex == 0) {
            refreshIfEmpty();
        }
    }

    private void refreshIfEmpty() {
        // items is null before the first setupRecyclerView, which counts as empty.
        if (items == null || items.isEmpty()) {
            loader.refreshData(false);
        }
    }

    @Override
    public void onItemClick2(View view, int position, int type) {
        try {
            // The clicked position indexes items directly, as the list has no extra rows; a bad
            // index or an entry that is not Items throws and is caught below.
            BaseModel model = (BaseModel) items.get(position);
            if (model != null) {
                Items items = (Items) model;
                Intent intent = new Intent(getActivity(), GoodsDetailedActivity.class);
                intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, items);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createHandler() {
        if (handler == null) {
            // Without a Looper argument the handler binds to the creating thread, the main thread
            // here, so list updates run there.
            handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_ENABLE_LOAD_MORE:
                            if (loader != null) {
                                loader.refreshData(true);
                            }
                            break;
                        case MSG_REFRESH_LIST:
                            // The whole list is handed over again even when only one page was
                            // added.
                            adapter.replaceAll(items);
                            adapter.notifyDataSetChanged();
                            break;
                    }
                }
            };
        }
    }

    /**
     * Finds the child fragment tagged for the pager's current position and calls perform() on it
     * when it is attached and an ActionCallback; a null pager or adapter does nothing.
     */
    public static void refreshCurrentPage(Fragment frag, ViewPager viewPager, PagerAdapter adapter) {
        if (viewPager != null && adapter != null) {
            int currPos = viewPager.getCurrentItem();
            FragmentManager children = frag.getChildFragmentManager();
            String name = ViewPagerUtils.buildSwitcherTag(viewPager.getId(), currPos);
            Fragment currFrag = children.findFragmentByTag(name);
            if (currFrag != null && !currFrag.isDetached() && currFrag instanceof ActionCallback) {
                ((ActionCallback) currFrag).perform();
            }
        }
    }

    /**
     * Creates the API client on first use; sendRequest calls this before each request.
     */
    protected void ensureGoodsApi() {
        if (goodsApi == null) {
            goodsApi = new GoodsApiClient(getContext());
        }
    }

    private class PriceGoodsLoader extends AbsPageDelegate {

        public PriceGoodsLoader(android.app.Activity context) {
            // 20 goods per page.
            super(context, 20);
        }

        @Override
        protected void sendRequest(PageRequest request) {
            ensureGoodsApi();
            // Asks for category 0 on the TAOBAO platform value, limited to the band's min and max
            // price, at the page and size the delegate supplies.
            goodsApi.getItemsByPlatformAndPrice(EnumConfig.MallPlatform.TAOBAO.getPlatform(), 0,
                    request.getPage(), request.getPageSize(), priceTab.getMinPrice(), priceTab.getMaxPrice(),
                    new ProtocolResponse() {
                        @Override
                        public void success(Object dataObj, long requestId) {
                            List<Items> datas = (List<Items>) dataObj;
                            onLoaded(datas, requestId);
                        }

                        @Override
                        public void fail(int code, String msg) {
                            // On failure reloadDefault runs on the handler's thread; after
                            // onDestroyView nothing happens.
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        reloadDefault();
                                    }
                                });
                            }
                        }

                        public void onLoaded(List<Items> datas, long requestId) {
                            // A reply for page 0 clears the delegate's cached pages first.
                            if (PriceGoodsLoader.this.getCurrentPage() == 0 && pageCache != null) {
                                pageCache.clear();
                            }
                            if (datas != null && !datas.isEmpty()) {
                                // Shuffles only the page just received, so earlier pages keep
                                // their order and page 1 goods still follow page 0 goods.
                                Collections.shuffle(datas);
                                // Page 0 replaces the list and later pages append; a null or empty
                                // reply leaves items as it was, even on page 0.
                                if (getCurrentPage() == 0) {
                                    items.clear();
                                    items.addAll(datas);
                                } else {
                                    items.addAll(datas);
                                }
                            }
                            //发消息通知主线程
                            // After onDestroyView the handler is null; the loader is still told below.
                            if (handler != null) {
                                handler.sendEmptyMessage(MSG_REFRESH_LIST);
                            }
                            // Passes the total number of goods in items, not this page's count,
                            // with the reply's request id; after two pages of 20 this is 40.
                            onRequestFinished(items.size(), false, requestId);
                        }
                    }

            );
        }

        @Override
        protected boolean isDataEmpty() {
            // Empty when items is missing or holds no goods.
            return (items == null || items.isEmpty());
        }
    }
}
