/*
 * Shows one goods category as a two-column grid that loads page by page. The content layout sits
 * in a ViewStub and is inflated once per view, either in onCreateView or when the tab turns
 * visible. The first load runs at once on the first pager page, and on other pages once the tab is
 * shown. GoodsLoader sends each request, wraps the returned goods as rows and hands them to a
 * Handler, which rebuilds the list on page 0 and appends on later pages. Tapping a cell records
 * its position and opens the detail screen; on return, onResume may insert a row of up to four
 * goods from AppManager.items after that cell.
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
import com.mivimex.yoquan.api.GoodsApiClient;
import com.mivimex.yoquan.base.AbsPageDelegate;
import com.mivimex.yoquan.base.CommonADTabFragment;
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.module.GoodsDetailedActivity;
import com.mivimex.yoquan.refresh.ActionCallback;
import com.mivimex.yoquan.refresh.ViewPagerUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FrameHomeGoodsFragment extends CommonADTabFragment implements HomePageGoodsAdapter.OnGoodsClickListener {

    private String TAG = "FrameHomeGoodsFragment";

    /**
     * Handler message that makes the loader refresh with refreshData(true).
     */
    private final int MSG_ENABLE_LOAD_MORE = 1;

    /**
     * Handler message carrying one converted page of rows in msg.obj; onLoaded sends it.
     */
    private final int MSG_DATA_LOADED = 2;

    protected GoodsApiClient goodsApi;

    private RecyclerView recyclerView;

    private GridLayoutManager gridLayoutManager;

    private HomePageGoodsAdapter adapter;

    private GoodsLoader loader;

    /**
     * Rows shown by the grid, with the header, banner and footer rows first on the first pager
     * page; null until setupRecyclerView creates it.
     */
    private List<ItemData> items;

    /**
     * True once the ViewStub in the current view has been inflated. A ViewStub can be inflated
     * only once, so setupRecyclerView returns early while this is set, and onDestroyView clears it
     * so the next view inflates its own.
     */
    private boolean contentInflated;

    /**
     * Main-thread handler created with the view and nulled in onDestroyView; callbacks check it
     * for null so a reply that arrives after the view is gone does not touch old views.
     */
    private Handler handler;

    /**
     * Adapter position of the last tapped cell; 0 means no tap, so a tap on position 0 never gets
     * a guess-like row in onResume.
     */
    private int clickedPosition = 0;

    /**
     * Page number of the most recent reply, written in onLoaded and read by the handler to choose
     * between rebuilding and appending.
     */
    private int currentPage = 0;

    /**
     * 300000 ms, five minutes, passed to the loader's auto refresh.
     */
    private static final int REQUEST_TIMEOUT_MS = 300000;

    public FrameHomeGoodsFragment() {
    }

    public static FrameHomeGoodsFragment newInstance(int pageIndex) {
        FrameHomeGoodsFragment fragment = new FrameHomeGoodsFragment();

        Bundle args = new Bundle();
        args.putInt("KEY_PAGE_INDEX", pageIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle savedData = this.getArguments();
        if (savedData != null) {
            // getInt yields 0 when the key is missing, so arguments without extra_key_category
            // select category 0.
            categoryIndex = savedData.getInt("extra_key_category");
        }
        LogUtils.i(TAG, "onCreate category->" + categoryIndex);
        // The loader is built once per fragment instance and outlives view recreation; bindView in
        // setupRecyclerView attaches it to each new view.
        if (loader == null) {
            loader = new GoodsLoader(getActivity());
            // The loading view and the pull-to-refresh view both use the same layout id.
            loader.setLoadingViewId(R.id.common_pulltorefresh_layout);
            loader.setPtrLayoutId(R.id.common_pulltorefresh_layout);
            loader.enableAutoRefresh(REQUEST_TIMEOUT_MS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_home_fragment, container, false);
        setRootView(view);
        setTitle(getActivity().getResources().getString(R.string.app_name));

        LogUtils.i(TAG, "isTabFocus->" + isUserVisible() + "; category->"
                + categoryIndex + "; categoryName->" + EnumConfig.GoodsCategory.getName(categoryIndex));

        // Inflates the content as soon as the view exists; when the tab later becomes visible,
        // contentInflated turns the second call into a no-op.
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
            // Loads page 0 only if nothing is shown yet, so switching back to a filled tab keeps
            // its rows.
            refreshIfEmpty();
            startScreenBanner();
        }
        // Any visibility change discards pending guess-like data, so onResume inserts nothing
        // until a new tap and new AppManager.items.
        clickedPosition = 0;
        AppManager.items = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A guess-like row is added only when shared goods are waiting, the adapter exists and a
        // cell other than position 0 was tapped.
        if (AppManager.items != null && AppManager.items.size() > 0
                && adapter != null && clickedPosition > 0) {
            List<Items> guess_like = AppManager.items;
            // At most four goods go into the row, e.g. seven shared goods become the first four.
            if (AppManager.items.size() > 4) {
                guess_like = AppManager.items.subList(0, 4);
            }
            // Row type 4 carries a whole list of goods, unlike the type 2 rows that hold one good
            // each.
            ItemData guessLikeItem = new ItemData(4, guess_like);
            // The row goes two positions after the clicked cell. With a two-column grid, a click
            // at 5 inserts at 7, or at the end when the list is shorter.
            items.add(Math.min(clickedPosition + 2, items.size()), guessLikeItem);
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
        // Cleared on every resume so the same goods are not inserted twice.
        AppManager.items = null;
        clickedPosition = 0;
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
        if (handler != null) {
            // Drops queued load and refresh messages that would otherwise run against the
            // destroyed layout.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        LogUtils.i(TAG, "onDestroyView->" + isUserVisible());
    }

    private void setupRecyclerView(View view) {
        if (contentInflated) {
            return;
        }
        // onResult passes getView(), which is null before onCreateView returns and after
        // onDestroyView.
        if (view == null) {
            return;
        }
        // The handler must exist before any load starts below, because replies are delivered
        // through it.
        createHandler();

        //1.加载View
        ViewStub viewstub = (ViewStub) view.findViewById(R.id.viewstub);
        viewstub.setLayoutResource(R.layout.frame_home_fragment_content);
        //inflate加载的viewstub_inflate：包括用viewstub加载的layout
        viewstub.inflate();
        contentInflated = true;

        //2.设置数据
        loader.bindView(view);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // Two spans per row; for each position the adapter decides how many of the two spans its
        // row takes.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // adapter is assigned further down, before setAdapter; the lookup only runs during
                // layout, by which time it is set.
                return adapter.getSpanSize(position);
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Skips the check until the first page has arrived.
                if (items.isEmpty()) {
                    return;
                }
                int totalItemCount = gridLayoutManager.getItemCount();
                int lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                // Asks for the next page when a scroll state change finds the last row visible and
                // the loader reports more data; with 40 rows, a last visible position of 39 meets
                // 39 >= 40 - 1.
                if ((totalItemCount > 1) && loader.hasMoreData() && (lastVisibleItem >= totalItemCount - 1)) {
                    loader.loadPage(true);
                }
            }
        });

        // A fresh list for each new view, so rows of a destroyed view are not carried over.
        items = new ArrayList<ItemData>();
        //设置适配器
        adapter = new HomePageGoodsAdapter(getActivity(), this);
        adapter.setItems(items);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // The first pager page loads at once; other pages wait for onResult to report them
        // visible.
        if (pageIndex == 0) {
            refreshIfEmpty();
        }
        if (pageIndex == 0) {
            // Only the first pager page gets the banner header, icon row and subject footer; they
            // are handed to the adapter here and become rows when page 0 data arrives.
            initBanner();
            //head view
            if (bannerView != null) {
                adapter.setHeaderView(bannerView);
            }
            //banner view
            initIconLayout();
            adapter.setBannerView(iconLayout);
            //foot view
            initSubjectLayout();
            adapter.setFooterView(subjectView);

            //模拟开屏幕
            initScreenBanner();
        }
    }

    /**
     * Calls refreshData(false) when the list is empty, which starts the first load.
     */
    private void refreshIfEmpty() {
        // items is null before setupRecyclerView has run, which also counts as empty.
        if (items == null || items.isEmpty()) {
            loader.refreshData(false);
        }
    }

    private void createHandler() {
        if (handler == null) {
            // Created without a Looper argument, so it uses the Looper of the calling thread;
            // setupRecyclerView runs from fragment callbacks on the main thread.
            handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_ENABLE_LOAD_MORE:
                            if (loader != null) {
                                loader.refreshData(true);
                            }
                            break;
                        case MSG_DATA_LOADED:
                            // msg.obj is the ItemData list built in onLoaded.
                            List<ItemData> data = (List<ItemData>) msg.obj;
                            // Page 0 rebuilds the list from scratch, putting the three fixed rows
                            // first on the first pager page, e.g. 20 goods give 23 entries before
                            // nulls are dropped.
                            if (currentPage == 0) {
                                items.clear();
                                if (pageIndex == 0) {
                                    items.add(adapter.getHeaderItem());
                                    items.add(adapter.getBannerItem());
                                    items.add(adapter.getFooterItem());
                                }
                                items.addAll(data);
                                // Drops null entries, such as a fixed row the adapter returned as
                                // null, so the adapter never receives null rows.
                                Iterator iterator = items.iterator();
                                while (iterator.hasNext()){
                                    ItemData itemData = (ItemData) iterator.next();
                                    if (itemData ==null){
                                        iterator.remove();
                                    }
                                }
                                adapter.setItems(items);
                            } else {
                                // Later pages go to the adapter's addItems; items itself is not
                                // changed here.
                                adapter.addItems(data);
                            }
                            adapter.notifyDataSetChanged();
                            // Reports the size of this page, not the total, with request id 0.
                            loader.onRequestFinished(data.size(), false, 0);
                            break;
                    }
                }
            };
        }
    }

    /**
     * Finds the child fragment of frag tagged by ViewPagerUtils for the pager id and current
     * position, and calls perform() on it when it is attached and an ActionCallback. A null pager
     * or adapter, or no fragment under that tag, does nothing.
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
     * Creates goodsApi lazily. sendRequest depends on that.
     */
    protected void ensureGoodsApi() {
        if (goodsApi == null) {
            goodsApi = new GoodsApiClient(getContext());
        }
    }

    @Override
    public void onGoodsClick(int position,Object object) {
        try {
            // The position is stored before the null check, so onResume can place a guess-like row
            // even when no detail screen opened.
            this.clickedPosition = position;
            if (object != null) {
                Items items = (Items) object;
                Intent intent = new Intent(getActivity(), GoodsDetailedActivity.class);
                intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, items);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class GoodsLoader extends AbsPageDelegate {

        public GoodsLoader(android.app.Activity context) {
            // 20 is the page size handed to AbsPageDelegate.
            super(context, 20);
        }

        @Override
        protected void sendRequest(PageRequest request) {
            ensureGoodsApi();
            // Requests goods of the selected category on the TAOBAO platform value, with the page
            // number and size the delegate supplies.
            goodsApi.getItemsByPlatform(EnumConfig.MallPlatform.TAOBAO.getPlatform(),
                    categoryIndex, request.getPage(), request.getPageSize(), new ProtocolResponse() {
                        @Override
                        public void success(Object dataObj, long requestId) {
                            List<Items> datas = (List<Items>) dataObj;
                            onLoaded(datas, requestId);
                        }

                        @Override
                        public void fail(int code, String msg) {
                            // On failure the empty-list message is shown on the handler's thread;
                            // after onDestroyView nothing is shown.
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showWithKeyword("当前列表为空哦~");
                                    }
                                });
                            }
                        }

                        public void onLoaded(List<Items> datas, long requestId) {
                            // A reply for page 0 clears the delegate's cached pages first.
                            if (GoodsLoader.this.getCurrentPage() == 0 && pageCache != null) {
                                pageCache.clear();
                            }
                            List<ItemData> data = new ArrayList<>();
                            // Each good becomes one type 2 row; a null or empty reply yields an
                            // empty page, which still reaches the handler and on page 0 leaves
                            // only the fixed rows.
                            if (datas != null && !datas.isEmpty()) {
                                for (Object item : datas) {
                                    data.add(new ItemData(2, item));
                                }
                            }
                            // Saved for the handler, which reads currentPage rather than msg.arg1.
                            // After onDestroyView the handler is null and the page is dropped.
                            currentPage = getCurrentPage();
                            if (handler == null) {
                                return;
                            }
                            //发消息通知主线程
                            Message msg = handler.obtainMessage(MSG_DATA_LOADED);
                            msg.arg1 = currentPage;
                            msg.obj = data;
                            msg.sendToTarget();
                        }
                    }

            );
        }

        @Override
        protected boolean isDataEmpty() {
            // Empty when the row list is missing or has no entries; on the first pager page the
            // fixed rows count as entries.
            return (items == null || items.isEmpty());
        }
    }

}
