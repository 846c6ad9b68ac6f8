/*
 * Shows one category of JD goods as a two-column grid on a home tab, loaded in pages of 20 through
 * a paging delegate. The loader is built when the fragment is created. The grid content is
 * inflated once from a view stub, either when the view is created or when the tab gains focus, and
 * a first page is requested if the list is empty. Network results become goods rows and go to a
 * main-thread Handler, which replaces the list on page 0 or appends to it otherwise, then reports
 * the new size back to the loader. Scrolling to the last row asks for the next page, and returning
 * from a clicked item can insert a row of up to four items from AppManager.items below it.
 */
package com.mivimex.yoquan.module.main.jd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.bin.common.okhttp.ProtocolResponse;
import com.bin.common.utils.LogUtils;
import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.EnumConfig;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.adapter.HomePageGoodsAdapter;
import com.mivimex.yoquan.adapter.ItemData;
import com.mivimex.yoquan.api.JDItemsClient;
import com.mivimex.yoquan.base.AbsPageDelegate;
import com.mivimex.yoquan.base.HomeTabFragment;
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.model.JDItems;
import com.mivimex.yoquan.module.ItemActivity;
import com.mivimex.yoquan.refresh.ActionCallback;
import com.mivimex.yoquan.refresh.ViewPagerUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JDMainGoodsFragment extends HomeTabFragment implements HomePageGoodsAdapter.OnGoodsClickListener {
    /**
     * Auto-refresh period handed to the loader: 5 * 60 * 1000 = 300000 ms, five minutes.
     */
    private static final int REFRESH_TIMEOUT_MS = 5 * 60 * 1000;
    private String tag = "JDMainGoodsFragment";
    private final int typeHeader = 1;
    /**
     * typeGoods is the view-type code given to every loaded goods row.
     */
    private final int typeGoods = 2;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private HomePageGoodsAdapter adapter;
    private List<ItemData> itemDataList;
    private GoodsLoader loader;
    protected JDItemsClient goodsApi;
    /**
     * Adapter position of the last clicked goods row, where 0 means none; it is reset on every
     * resume and focus change, so each click inserts at most one row.
     */
    private int clickedPosition = 0;
    /**
     * Guards setupRecyclerView so the stub is inflated once per view; onDestroyView clears it.
     */
    private boolean viewInflated;
    /**
     * Page index of the latest result, written by the network callback and read by the handler to
     * decide between replacing and appending.
     */
    private int loadedPage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, goodsCategory keeps its inherited value.
        Bundle bundle = getArguments();
        if (bundle != null) {
            goodsCategory = bundle.getInt("extra_key_category");
        }
        LogUtils.i(tag, "onCreate category->" + goodsCategory);
        // The loader is built once per fragment instance and outlives view recreation; its loading
        // view and its pull-to-refresh layout share one id and are bound later in
        // setupRecyclerView.
        if (loader == null) {
            loader = new GoodsLoader(getActivity());
            loader.setLoadingViewId(R.id.common_pulltorefresh_layout);
            loader.setPtrLayoutId(R.id.common_pulltorefresh_layout);
            loader.enableAutoRefresh(REFRESH_TIMEOUT_MS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frame_home_fragment, container, false);
        setRootView(rootView);
        setTitle(getActivity().getResources().getString(R.string.app_name));
        LogUtils.i(tag, "isTabFocus->" + isUserVisible()
                + "; category->" + goodsCategory + "; categoryName->" + EnumConfig.GoodsCategory.getName(goodsCategory));
        // Builds the grid now, but only pageIndex 0 starts loading here; other tabs wait for focus
        // in onResult.
        setupRecyclerView(rootView);
        return rootView;
    }

    @Override
    public void onResult(boolean isVisibleToUser) {
        super.onResult(isVisibleToUser);
        LogUtils.i(tag, "focus->" + isVisibleToUser);
        // On focus the grid is built if it is not yet set up, and a load starts if no rows are
        // present.
        if (isVisibleToUser) {
            setupRecyclerView(getView());
            refreshIfEmpty();
            startVerticalBanner();
        }
        // Clearing the pending insert state here keeps a stale click result out of a later
        // onResume.
        clickedPosition = 0;
        AppManager.items = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A row is inserted only after a recorded goods click with items available. For example,
        // with clickedPosition 5 and 7 items, the first 4 form a type-4 row at index 7.
        if (AppManager.items != null && AppManager.items.size() > 0
                && adapter != null && clickedPosition > 0) {
            List<Items> _list = AppManager.items;
            if(AppManager.items.size() > 4) {
                _list = AppManager.items.subList(0, 4);
            }
            ItemData data = new ItemData(4, _list);
            // The row goes two places after the clicked position. If the list has shrunk below
            // clickedPosition + 2, the row goes at the end instead.
            itemDataList.add(Math.min(clickedPosition + 2, itemDataList.size()), data);
            adapter.setItems(itemDataList);
            adapter.notifyDataSetChanged();
        }
        // Both are cleared after every resume so the same items are never inserted twice.
        AppManager.items = null;
        clickedPosition = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.i(tag, "onDestroy->" + isUserVisible());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that the next onCreateView inflates the stub into the new root.
        viewInflated = false;
        // Pending messages are dropped and the handler is nulled, so late network results never
        // reach the list or adapter of the old view.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        LogUtils.i(tag, "onDestroyView->" + isUserVisible());
    }

    private void setupRecyclerView(View rootView) {
        // Returns early when the grid is already built, for example when focus arrives after
        // onCreateView, and also when getView() is still null.
        if (viewInflated) {
            return;
        }
        if (rootView == null) return;
        // The handler must exist before the loader can deliver any results.
        initHandler();
        final ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.viewstub);
        viewStub.setLayoutResource(R.layout.frame_home_fragment_content);
        // A ViewStub can be inflated only once, which is why viewInflated guards this call.
        viewStub.inflate();
        viewInflated = true;
        loader.bindView(rootView);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        // The adapter decides the span size per position; with two spans, size 2 fills the row and
        // size 1 takes half of it.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getSpanSize(position);
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loads the next page on any scroll-state change while the last row is visible,
                // for example 23 rows with last visible index 22; nothing happens with one row or
                // fewer, or when the loader reports no more data.
                if (itemDataList.isEmpty()) return;
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                if (totalItemCount > 1 && loader.hasMoreData() && (lastVisibleItem >= totalItemCount - 1)) {
                    loader.loadPage(true);
                }
            }
        });
        // A fresh list and adapter are made for each view, and the handler refills this list.
        itemDataList = new ArrayList<ItemData>();
        adapter = new HomePageGoodsAdapter(getActivity(), this);
        adapter.setItems(itemDataList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        if (pageIndex == 0) {
            refreshIfEmpty();
        }
        // Only the tab with pageIndex 0 gets the banner header and the subject footer.
        if (pageIndex == 0) {
            initBannerView();
            if (bannerView != null) {
                adapter.setHeaderView(bannerView);
            }
            initSubjectView();
            adapter.setFooterView(subjectView);
        }
    }

    private void refreshIfEmpty() {
        // A tab that already has rows keeps them instead of reloading.
        if (itemDataList == null || itemDataList.isEmpty()) {
            loader.refreshData(false);
        }
    }

    private class GoodsLoader extends AbsPageDelegate {
        public GoodsLoader(Activity activity) {
            super(activity, 20);
        }

        @Override
        protected void sendRequest(PageRequest pageRequest) {
            // The client is created lazily on the first request.
            ensureGoodsApi();
            goodsApi.loadJDItemsByCategory(EnumConfig.MallPlatform.JINGDONG.getPlatform(), goodsCategory,
                    pageRequest.getPage(), pageRequest.getPageSize(), new ProtocolResponse() {
                        @Override
                        public void success(Object data, long total) {
                            onItemsLoaded((List<JDItems>) data, total);
                        }

                        @Override
                        public void fail(int code, String message) {
                            // Failures are posted to the main thread to show the empty-list text,
                            // and are skipped once the view is destroyed.
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showWithKeyword("当前列表为空哦~");
                                    }
                                });
                            }
                        }

                        public void onItemsLoaded(List<JDItems> data, long total) {
                            // A first-page result clears the inherited extraData before the rows
                            // are rebuilt.
                            if (getCurrentPage() == 0 && extraData != null) {
                                extraData.clear();
                            }
                            // Each JDItems becomes one goods row. A null or empty result still
                            // sends an empty list, so the loader is told that the request
                            // finished.
                            List<ItemData> itemDatalist = new ArrayList<ItemData>();
                            if (data != null && !data.isEmpty()) {
                                for (JDItems item : data) {
                                    itemDatalist.add(new ItemData(typeGoods, item));
                                }
                            }
                            loadedPage = getCurrentPage();
                            // If the view has been destroyed, handler is null and the result
                            // is dropped.
                            if (handler == null) {
                                return;
                            }
                            // Message 2 carries the rows to the main thread, and the handler reads
                            // the page from the loadedPage field.
                            Message msg = handler.obtainMessage(2);
                            msg.arg1 = loadedPage;
                            msg.obj = itemDatalist;
                            msg.sendToTarget();
                        }
                    });
        }

        @Override
        protected boolean isDataEmpty() {
            return itemDataList == null || itemDataList.isEmpty();
        }
    }

    /**
     * Runs the action of the child fragment on the pager's current page. The child is found by a
     * tag built from the pager id and the position, and it is called only if it is attached and is
     * an ActionCallback; a null pager or adapter does nothing.
     */
    public static void refreshChildFragment(Fragment fragment, ViewPager viewPager, PagerAdapter pagerAdapter) {
        if (viewPager == null || pagerAdapter == null) {
            return;
        }
        int currentPosition = viewPager.getCurrentItem();
        Fragment _fragment = fragment.getChildFragmentManager().findFragmentByTag(
                ViewPagerUtils.buildSwitcherTag(viewPager.getId(), currentPosition));
        if (_fragment != null && !_fragment.isDetached() && _fragment instanceof ActionCallback) {
            final ActionCallback callback = (ActionCallback) _fragment;
            callback.perform();
        }
    }

    private Handler handler;

    private void initHandler() {
        if (handler == null) {
            // Created during view setup on the main thread, so handleMessage runs there and can
            // touch the list and the adapter.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 2:
                            List<ItemData> data = (List<ItemData>) msg.obj;
                            // Page 0 rebuilds the list: on pageIndex 0 the header, banner and
                            // footer rows come first, then the goods, and any null entry is
                            // stripped before setItems.
                            if (loadedPage == 0) {
                                itemDataList.clear();
                                if (pageIndex == 0) {
                                    itemDataList.add(adapter.getHeaderItem());
                                    itemDataList.add(adapter.getBannerItem());
                                    itemDataList.add(adapter.getFooterItem());
                                }
                                itemDataList.addAll(data);
                                Iterator<ItemData> itemDataIterator = itemDataList.iterator();
                                while (itemDataIterator.hasNext()) {
                                    ItemData _data = itemDataIterator.next();
                                    if (_data == null) {
                                        itemDataIterator.remove();
                                    }
                                }
                                adapter.setItems(itemDataList);
                            } else {
                                // Later pages are appended through the adapter.
                                adapter.addItems(data);
                            }
                            adapter.notifyDataSetChanged();
                            // Reports the total row count, header rows included, to the loader.
                            loader.onRequestFinished(itemDataList.size(), false, 0);
                            break;
                        // Message 1 forces a refresh through the loader.
                        case 1:
                            if (loader != null) {
                                loader.refreshData(true);
                            }
                            break;
                    }
                }
            };
        }
    }

    protected void ensureGoodsApi() {
        if (goodsApi == null) {
            goodsApi = new JDItemsClient(getContext());
        }
    }

    @Override
    public void onGoodsClick(int position, Object obj) {
        // The position is stored even when obj is null. Any failure while building or starting the
        // intent, such as obj not being a JDItems, is printed and swallowed.
        try {
            clickedPosition = position;
            if (obj != null) {
                Intent intent = new Intent(getActivity(), ItemActivity.class);
                intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, (JDItems) obj);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
