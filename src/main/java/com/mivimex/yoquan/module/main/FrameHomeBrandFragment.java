/*
 * Home tab that lists brands with their goods, topped by a strip of recommended brands.
 * BrandListLoader pages through brand-with-goods data ten at a time. On the first page it first
 * fetches the recommended brands into brands, then calls requestBrands, which reports back through
 * the BrandLoadCallback interface. onLoadSuccess rebuilds the header rows on page 0, sorts each
 * page by goods count, drops brands with fewer than two goods, wraps the rest as ItemData rows and
 * sends message 2. The handler then hands itemList to the adapter. Tapping a brand opens
 * BrandGoodListActivity for it.
 */
package com.mivimex.yoquan.module.main;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bin.common.okhttp.ProtocolResponse;
import com.bin.common.utils.LogUtils;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.adapter.BrandOnlyAdapter;
import com.mivimex.yoquan.adapter.HomePageBrandsAdapter;
import com.mivimex.yoquan.adapter.ItemData;
import com.mivimex.yoquan.api.BrandApiClient;
import com.mivimex.yoquan.base.AbsPageDelegate;
import com.mivimex.yoquan.base.CommonTabFragment;
import com.mivimex.yoquan.model.Brand;
import com.mivimex.yoquan.model.BrandWithGoods;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class FrameHomeBrandFragment extends CommonTabFragment implements HomePageBrandsAdapter.OnBrandClickListener {

    private static final String TAG = FrameHomeBrandFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private HomePageBrandsAdapter adapter;
    private BrandListLoader listLoader;
    /**
     * Rows of mixed types, set by ItemData's first argument: 2 is the header, 1 is the
     * recommended-brand strip and 0 is a brand with goods.
     */
    private List<ItemData> itemList;
    private Handler handler;
    private final int TAB_INDEX_FIRST = 1;
    private final int TAB_INDEX_SECOND = 2;

    protected BrandApiClient brandApi;
    /**
     * True while the recommended-brand strip is present in itemList; it is reset on each page-0
     * load.
     */
    private boolean hasBrandHeader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loader is built once here, before onCreateView runs initList and binds it to the
        // view.
        if (listLoader == null) {
            listLoader = new BrandListLoader(getActivity());
            listLoader.setLoadingViewId(R.id.common_pulltorefresh_layout);
            listLoader.setPtrLayoutId(R.id.common_pulltorefresh_layout);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frame_home_brand_fragment, container, false);
        initList(v);
        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initList(View root) {
        initHandler();
        listLoader.bindView(root);
        recyclerView = (RecyclerView) listLoader.getContentView();
        // A span count of 1 makes the grid a single column.
        layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Pages forward when the final row becomes visible and the loader reports more data, using
        // the same rule as the brand goods list.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (itemList.isEmpty()) {
                    return;
                }
                int count = layoutManager.getItemCount();
                int lastItem = layoutManager.findLastVisibleItemPosition();
                if (count > 1 && listLoader.hasMoreData() && lastItem >= count - 1) {
                    listLoader.loadPage(true);
                }
            }
        });
        itemList = new ArrayList<>();
        adapter = new HomePageBrandsAdapter(getActivity(), this);
        adapter.setBrands(itemList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // pageIndex comes from CommonTabFragment. Only the tab at index 0 loads on view creation.
        if (pageIndex == 0) {
            refreshIfEmpty();
        }
    }

    private void refreshIfEmpty() {
        // Loads only when nothing is shown yet, so a recreated view with rows does not reload.
        if (itemList == null || itemList.isEmpty()) {
            listLoader.refreshData(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Queued message 2 posts are dropped. onLoadSuccess checks for a null handler, so later
        // results are not posted.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
        LogUtils.i(TAG, "onDestroyView->" + isUserVisible());
    }

    private void initHandler() {
        if (null == handler) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            if (null != listLoader) {
                                listLoader.refreshData(true);
                            }
                            break;
                        case 2:
                            // Gives the current itemList to the adapter and redraws on the main
                            // thread.
                            adapter.setBrands(itemList);
                            adapter.notifyDataSetChanged();
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    @Override
    public void onBrandClick(BrandWithGoods brandWithGoods) {
        // Opens the goods list filtered by this brand's id, using its name as the title.
        BrandGoodListActivity.start(getActivity(), brandWithGoods.brand.brandName, brandWithGoods.brand.brandId);
    }

    private class BrandListLoader extends AbsPageDelegate implements BrandLoadCallback {
        List<Brand> brands;

        public BrandListLoader(Activity context) {
            // Pages hold 10 brands each.
            super(context, 10);
        }

        @Override
        protected void sendRequest(final AbsPageDelegate.PageRequest request) {
            // On the first page the recommended brands are fetched first, so the header can be
            // built when page 0 arrives. The brand page request follows on both success and
            // failure.
            if (request.isFirstPage()) {
                ensureApi();
                brandApi.getRecommendBrandList(new ProtocolResponse() {
                    public void onBrandListLoaded(List<Brand> brandList, long timestamp) {
                        // On an empty or null recommended list, the header brands are left as
                        // they are. The brand-with-goods request is made either way.
                        if (brandList != null && !brandList.isEmpty()) {
                            brands = brandList;
                        }
                        requestBrands(request, BrandListLoader.this);
                    }

                    @Override
                    public void success(Object data, long timestamp) {
                        onBrandListLoaded((List) data, timestamp);
                    }

                    @Override
                    public void fail(int errorCode, String errorMsg) {
                        LogUtils.e("AbsPageDelegate", "load brand fail");
                        requestBrands(request, BrandListLoader.this);
                    }
                });
            } else {
                // Later pages skip the recommended-brand request.
                requestBrands(request, BrandListLoader.this);
            }
        }

        @Override
        protected boolean isDataEmpty() {
            return itemList == null || itemList.isEmpty();
        }

        @Override
        public void onLoadSuccess(List<BrandWithGoods> data, long timestamp) {
            final List<ItemData> brandsWithGoodsList = new ArrayList<>();
            // A page-0 load clears all rows and rebuilds the header rows before any brand rows.
            if (getCurrentPage() == 0) {
                itemList.clear();
                hasBrandHeader = false;
                addBrandHeader();
            }
            // Reports the raw page size before filtering. Example: 10 brands returned with 3
            // filtered out still reports 10.
            listLoader.onRequestFinished(data == null ? 0 : data.size(), false, System.currentTimeMillis());
            if (data != null && !data.isEmpty()) {
                // 排序
                Collections.sort(data, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        BrandWithGoods item1 = (BrandWithGoods) arg0;
                        BrandWithGoods item2 = (BrandWithGoods) arg1;
                        return compareItemCount(item1, item2);
                    }

                    public int compareItemCount(BrandWithGoods item1, BrandWithGoods item2) {
                        int size1 = item1.items == null ? 0 : item1.items.size();
                        int size2 = item2.items == null ? 0 : item2.items.size();
                        // Sorts by descending goods count, and null item lists count as 0.
                        // Example: sizes 5 and 3 give 3 - 5 = -2, so the brand with 5 goods comes
                        // first.
                        return size2 - size1;
                    }
                });
                // 过滤掉商品数量小于2的品牌
                Iterator<BrandWithGoods> it = data.iterator();
                while (it.hasNext()) {
                    BrandWithGoods t = it.next();
                    // Brands with null, zero or one item are removed from this page.
                    if (t.items == null || t.items.size() < 2) {
                        it.remove();
                    }
                }
                // 确定显示
                for (BrandWithGoods brandWithGoods : data) {
                    if (brandWithGoods.items == null || brandWithGoods.items.isEmpty()) {
                        continue;
                    }
                    brandsWithGoodsList.add(new ItemData(0, brandWithGoods));
                }
            }
            if (brandsWithGoodsList != null && !brandsWithGoodsList.isEmpty()) {
                itemList.addAll(brandsWithGoodsList);
            }
            // Sends message 2 so the handler pushes the updated rows to the adapter.
            if (handler != null) {
                handler.sendEmptyMessage(2);
            }
        }

        @Override
        public void onLoadFail(int errorCode, String errorMsg) {
            // Reports zero items so the loader can finish its loading state.
            listLoader.onRequestFinished(0, false, System.currentTimeMillis());
        }

        /**
         * Always adds the type-2 header row. If recommended brands exist, it also adds a type-1
         * strip of at most 7 of them plus a MORE_KEY placeholder. Example: 12 brands give 7 plus
         * the placeholder, 8 entries; 5 brands are added as they are. It returns whether the strip
         * was added.
         */
        private boolean addBrandHeader() {
            ItemData headerItem = new ItemData(2, null);
            itemList.add(headerItem);
            if (!hasBrandHeader && null != brands && brands.size() > 0) {
                if (brands.size() > 7) {
                    List<Brand> showBrands = new ArrayList<>();
                    for (int i = 0; i < 7; i++) {
                        showBrands.add(brands.get(i));
                    }
                    Brand brand = new Brand();
                    brand.brandName = BrandOnlyAdapter.MORE_KEY;
                    showBrands.add(brand);
                    ItemData item = new ItemData(1, showBrands);
                    itemList.add(item);
                } else {
                    ItemData item = new ItemData(1, brands);
                    itemList.add(item);
                }
                hasBrandHeader = true;
            } else {
                hasBrandHeader = false;
            }

            return hasBrandHeader;
        }

    }

    protected void ensureApi() {
        if (null == brandApi) {
            // Created lazily and shared by the recommended-brand and brand-with-goods requests.
            brandApi = new BrandApiClient(getContext());
        }
    }

    /**
     * Requests one page of brands with goods and forwards the list or the error to the callback. A
     * null callback drops the result.
     */
    private void requestBrands(final AbsPageDelegate.PageRequest request, final BrandLoadCallback callback) {
        ensureApi();
        brandApi.getBrandsWithGoods(request.getPage(), request.getPageSize(), new ProtocolResponse() {
            public void onBrandsLoaded(List<BrandWithGoods> goodsList, long timestamp) {
                if (null != callback) {
                    callback.onLoadSuccess(goodsList, timestamp);
                }
            }

            @Override
            public void success(Object data, long timestamp) {
                onBrandsLoaded((List) data, timestamp);
            }

            @Override
            public void fail(int errorCode, String errorMsg) {
                if (null != callback) {
                    callback.onLoadFail(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * Lets requestBrands hand page results back to the loader that asked for them.
     */
    public interface BrandLoadCallback {
        public void onLoadSuccess(List<BrandWithGoods> data, long timestamp);

        public void onLoadFail(int errorCode, String errorMsg);

    }
}
