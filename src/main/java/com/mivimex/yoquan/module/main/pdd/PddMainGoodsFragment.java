/*
 * Shows one category of goods from the PDD mall platform in a two-column grid, and loads further
 * pages as the user scrolls. GoodsLoader requests each page through JDItemsClient, wraps the
 * returned items as ItemData rows and sends them to handler. On a refresh, handler rebuilds
 * mRecordList, adding header, banner and footer rows when pageIndex is 0; on a later page it
 * appends to the adapter. setupContent builds the list content once per view, either in
 * onCreateView or when the tab gains focus. A goods click opens ItemActivity, and on return
 * onResume inserts a row of related items from AppManager.items near the clicked row.
 */
package com.mivimex.yoquan.module.main.pdd;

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

public class PddMainGoodsFragment extends HomeTabFragment implements HomePageGoodsAdapter.OnGoodsClickListener {

    private String TAG = "PddMainGoodsFragment";
    private GridLayoutManager mLayoutManager;
    private HomePageGoodsAdapter mAdapter;
    private PddMainGoodsFragment.GoodsLoader mLoader;
    private Handler handler;
    protected JDItemsClient goodsApi;
    private RecyclerView mRecyclerView;
    private final int typeHeader = 1;
    private final int typeGoods = 2;
    /**
     * Set from the loader's current page in onItemsLoaded, so any nonzero page takes the append
     * path in handler, not only 1.
     */
    private int loadMode = 0;   //加载类型 0 刷新 1 加载更多
    private List<ItemData> mRecordList;
    private boolean viewCreated;
    /**
     * Adapter position of the last clicked goods; 0 also stands for no click, so a click on
     * position 0 never leads to an insert in onResume.
     */
    private int clickedPosition = 0;
    /**
     * 5 * 60 * 1000 = 300000 ms, five minutes, passed to the loader's auto refresh.
     */
    private static final int LOAD_TIMEOUT_MS = 5 * 60 * 1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, goodsCategory keeps the value it already has.
        Bundle args = getArguments();
        if (args != null) {
            goodsCategory = args.getInt("extra_key_category");
        }
        LogUtils.i(TAG, "onCreate category->" + goodsCategory);

        // The loader lives as long as the fragment; setupContent binds it again to each new root
        // view.
        if (mLoader == null) {
            mLoader = new PddMainGoodsFragment.GoodsLoader(getActivity());
            mLoader.setLoadingViewId(R.id.common_pulltorefresh_layout);
            mLoader.setPtrLayoutId(R.id.common_pulltorefresh_layout);
            mLoader.enableAutoRefresh(LOAD_TIMEOUT_MS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frame_home_fragment, container, false);
        setRootView(rootView);
        setTitle(getActivity().getResources().getString(R.string.app_name));
        LogUtils.i(TAG, "isTabFocus->" + isUserVisible() + "; category->" + goodsCategory + "; categoryName->" + EnumConfig.GoodsCategory.getName(goodsCategory));

        // onResult also calls setupContent on focus, and viewCreated turns that second call into a
        // no-op.
        setupContent(rootView);
        return rootView;
    }

    @Override
    public void onResult(boolean isVisible) {
        super.onResult(isVisible);
        LogUtils.i(TAG, "focus->" + isVisible);
        if (isVisible) {
            setupContent(getView());
            refreshIfEmpty();
            startVerticalBanner();
        }

        // Cleared on every focus change, shown or hidden, so onResume inserts related items only
        // for a click made while this tab kept focus.
        clickedPosition = 0;
        AppManager.items = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acts only after onGoodsClick recorded a position above 0 and AppManager.items holds
        // items; a null mAdapter means the content was never built.
        if (AppManager.items != null && AppManager.items.size() > 0 && mAdapter != null && clickedPosition > 0) {
            List<Items> _items = AppManager.items;
            // At most four related items fill the row; for example, seven items give subList(0,
            // 4).
            _items = AppManager.items.size() > 4 ? AppManager.items.subList(0, 4) : AppManager.items;
            // The row holds the whole list under type 4, while goods rows hold a single item under
            // type 2.
            ItemData itemData = new ItemData(4, _items);
            // The row goes two places after the clicked position, or at the end of mRecordList
            // when that place is past it.
            mRecordList.add(Math.min(clickedPosition + 2, mRecordList.size()), itemData);
            mAdapter.setItems(mRecordList);
            mAdapter.notifyDataSetChanged();
        }

        // Cleared after each resume so the same related items are inserted only once.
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
        viewCreated = false;
        if (handler != null) {
            // With pending messages removed and handler null, GoodsLoader callbacks that arrive
            // later find no handler and drop their result.
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;

        LogUtils.i(TAG, "onDestroyView->" + isUserVisible());
    }

    /**
     * Returns early when the content is already built, or when there is no view yet, as when
     * onResult runs before onCreateView.
     */
    private void setupContent(View rootView) {
        if (viewCreated) {
            return;
        }
        if (rootView == null) {
            return;
        }

        // Created before anything can start a load, because loader results are delivered only
        // through the handler.
        initHandler();

        ViewStub viewStub = (ViewStub) rootView.findViewById(R.id.viewstub);
        viewStub.setLayoutResource(R.layout.frame_home_fragment_content);
        // A ViewStub can be inflated only once, which is why viewCreated guards this method;
        // onDestroyView resets it for the next root view.
        viewStub.inflate();

        viewCreated = true;

        mLoader.bindView(rootView);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        mLayoutManager = new GridLayoutManager(getActivity(), 2);
        //为GridLayoutManager指定一个SpanSizeLookup
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.getSpanSize(position);
            }
        });
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // No paging while the list is empty; the first page comes from refreshIfEmpty
                // instead.
                if (mRecordList.isEmpty()) {
                    return;
                }

                int itemCount = mLayoutManager.getItemCount();
                int lastItemPosition = mLayoutManager.findLastVisibleItemPosition();

                // Loads the next page once the last item is in view, for example 40 items with
                // last visible position 39; a list of one row never pages.
                if (itemCount > 1 && mLoader.hasMoreData()) {
                    if (lastItemPosition >= itemCount - 1) {
                        mLoader.loadPage(true);
                    }
                }
            }
        });

        mRecordList = new ArrayList<>();
        mAdapter = new HomePageGoodsAdapter(getActivity(), this);
        mAdapter.setItems(mRecordList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // Only the first pager page loads here; other pages load through onResult when they gain
        // focus.
        if (pageIndex == 0) {
            refreshIfEmpty();
        }

        if (pageIndex == 0) {
            initBannerView();
            if (bannerView != null) {
                mAdapter.setHeaderView(bannerView);
            }

            initSubjectView();
            mAdapter.setFooterView(subjectView);
        }
    }

    /**
     * Loads only when nothing is shown yet, so repeated focus changes do not fetch again.
     */
    private void refreshIfEmpty() {
        if (mRecordList == null || mRecordList.isEmpty()) {
            mLoader.refreshData(false);
        }
    }

    /**
     * Created on the main thread in setupContent. Message 1 forces a refresh, and message 2
     * carries a page of rows from GoodsLoader.
     */
    private void initHandler() {
        if (null == handler) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            if (mLoader != null) {
                                mLoader.refreshData(true);
                            }
                            break;
                        case 2:
                            List<ItemData> newList = (List) msg.obj;
                            // Page 0 replaces the whole list, with the fixed header, banner and
                            // footer rows placed ahead of the goods on the first pager page.
                            if (loadMode == 0) {
                                mRecordList.clear();
                                if (pageIndex == 0) {
                                    mRecordList.add(mAdapter.getHeaderItem());
                                    mRecordList.add(mAdapter.getBannerItem());
                                    mRecordList.add(mAdapter.getFooterItem());
                                }
                                mRecordList.addAll(newList);
                                // Removes every null entry, whether from the fixed rows or from
                                // newList, before the list goes to the adapter.
                                Iterator<ItemData> it = mRecordList.iterator();
                                while (it.hasNext()) {
                                    ItemData recordBean = it.next();
                                    if (recordBean == null) {
                                        it.remove();
                                    }
                                }
                                mAdapter.setItems(mRecordList);
                            } else {
                                mAdapter.addItems(newList);
                            }

                            mAdapter.notifyDataSetChanged();
                            // Tells the loader the request finished, passing the current size of
                            // mRecordList.
                            mLoader.onRequestFinished(mRecordList.size(), false, 0);

                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    /**
     * Finds the child fragment at the pager's current item by the tag ViewPagerUtils builds from
     * pager id and position, and calls perform when that fragment is not detached and implements
     * ActionCallback. It does nothing when pager or adapter is null.
     */
    public static void refreshPagerFragment(Fragment parentFragment, ViewPager viewPager, PagerAdapter viewpagerAdapter) {
        if (viewPager != null && viewpagerAdapter != null) {
            int currentId = viewPager.getCurrentItem();
            Fragment fragment = parentFragment.getChildFragmentManager().findFragmentByTag(ViewPagerUtils.buildSwitcherTag(viewPager.getId(), currentId));
            if (fragment != null && !fragment.isDetached() && fragment instanceof ActionCallback) {
                ((ActionCallback) fragment).perform();
            }
        }
    }

    protected void ensureGoodsApi() {
        if (goodsApi == null) {
            goodsApi = new JDItemsClient(getContext());
        }
    }

    /**
     * 商品加载器, 加载具体商品
     */
    private class GoodsLoader extends AbsPageDelegate {

        public GoodsLoader(Activity activity) {
            super(activity, 20);
        }

        /**
         * Requests one page of the current category on the PDD platform. On success the items are
         * converted and forwarded; on failure an empty-list notice is shown.
         */
        @Override
        protected void sendRequest(PageRequest request) {
            ensureGoodsApi();
            goodsApi.loadJDItemsByCategory(EnumConfig.MallPlatform.PDD.getPlatform(), goodsCategory, request.getPage(), request.getPageSize(), new ProtocolResponse() {
                @Override
                public void success(Object data, long cost) {
                    onItemsLoaded((List<JDItems>) data, cost);
                }

                @Override
                public void fail(int errorCode, String errorMsg) {
                    // Posted through the handler so the UI call runs on the main thread; skipped
                    // once the view is destroyed.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showWithKeyword("当前列表为空哦~");
                            }
                        });
                    }

                }

                // Wraps each item as a type 2 row. A null or empty answer gives an empty list, and
                // on page 0 that still clears the goods on screen.
                public void onItemsLoaded(final List<JDItems> items, final long cost) {
                    if (getCurrentPage() == 0 && null != extraData) {
                        extraData.clear();
                    }

                    List<ItemData> newList = new ArrayList<>();
                    if (items != null && !items.isEmpty()) {
                        for (Object item : items) {
                            ItemData data = new ItemData(2, item);
                            newList.add(data);
                        }
                    }

                    // handler reads this field, not arg1, so the page number at this moment
                    // decides refresh (0) or append.
                    loadMode = getCurrentPage();

                    // the view may already be destroyed
                    if (handler == null) {
                        return;
                    }
                    Message message = handler.obtainMessage(2);
                    message.arg1 = loadMode;
                    message.obj = newList;
                    message.sendToTarget();
                }

            });
        }

        @Override
        protected boolean isDataEmpty() {
            return mRecordList == null || mRecordList.isEmpty();
        }
    }

    @Override
    public void onGoodsClick(int position, Object object) {
        // The position is stored before the activity starts so onResume can place the related row
        // after it; a null object stores the position but opens nothing.
        try {
            clickedPosition = position;
            if (null != object) {
                Intent intent = new Intent(getActivity(), ItemActivity.class);
                // object is cast to JDItems; any other type throws, and the catch below only
                // prints the error.
                intent.putExtra(com.mivimex.yoquan.AppConstants.SERIALIZABLE_MODEL_KEY, (JDItems) object);
                startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
