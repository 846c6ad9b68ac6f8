/*
 * Shows a paged list of one brand's goods, ordered by a sort code the user picks through three
 * tabs. start() puts the title and brand id into the intent. onCreate reads them in initData and
 * builds the tabs, then initList binds the GoodsListLoader to the layout and starts the first
 * refresh. Tab taps set sortMode and refresh the list. The loader's sendRequest passes sortMode,
 * brandId and the page to GoodsApiClient, appends the results to goodsList and sends message 2, so
 * the handler gives goodsList to the adapter. Scrolling to the last row loads the next page, and
 * tapping a row opens the goods detail screen.
 */
package com.mivimex.yoquan.module.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bin.common.okhttp.ProtocolResponse;
import com.bin.common.utils.DensityUtil;
import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.adapter.GoodsPanicBuyRecylerAdapter;
import com.mivimex.yoquan.adapter.ItemClickListener;
import com.mivimex.yoquan.api.GoodsApiClient;
import com.mivimex.yoquan.base.AbsPageDelegate;
import com.mivimex.yoquan.base.SlidingBaseUIActivity;
import com.mivimex.yoquan.model.BaseModel;
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.module.ChoiceState;
import com.mivimex.yoquan.module.GoodsDetailedActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BrandGoodListActivity extends SlidingBaseUIActivity implements View.OnClickListener, ItemClickListener {

    /**
     * Intent extra keys, written by start() and read back in initData().
     */
    private static final String KEY_TITLE_NAME = "key_title_name";
    private static final String KEY_BRAND_ID = "key_brand_id";

    /**
     * 默认排序
     */
    private static int SORT_DEFAULT = 0;
    /**
     * 价格从低到高
     */
    private static int SORT_PRICE_ASC = 4;
    /**
     * 价格从高到低
     */
    private static int SORT_PRICE_DESC = 5;
    /**
     * 销量从低到高
     */
    private static int SORT_SALES_ASC = 2;
    /**
     * 销量从高到低
     */
    private static int SORT_SALES_DESC = 3;

    /**
     * Created lazily by ensureApi on the first page request and reused for later pages.
     */
    protected GoodsApiClient brandGoodsApi;
    private RecyclerView recyclerView;
    /**
     * Built in initData; initList calls bindView on it, so initData must run first.
     */
    private GoodsListLoader loader;

    private LinearLayoutManager layoutManager;
    private GoodsPanicBuyRecylerAdapter adapter;
    /**
     * Backing list for the adapter, created in initList. Loader callbacks append to it, and
     * message 2 copies it into the adapter.
     */
    private ArrayList<Items> goodsList;
    private Handler handler;
    /**
     * Read from the intent; it is 0 when the extra is missing.
     */
    private int brandId;
    private final int TAB_INDEX_FIRST = 1;
    private final int TAB_INDEX_SECOND = 2;
    /**
     * One ChoiceState per tab, in tab order. checked marks the tabs that show the up/down sort
     * icon, which are the price and sales tabs.
     */
    private ArrayList<ChoiceState> tabItems = new ArrayList<>();

    TabLayout tabLayout;
    /**
     * Holds one of the codes 0, 2, 3, 4 or 5. sendRequest reads it on every page request, so a
     * change only takes effect on the next refresh or page load.
     */
    private int sortMode = SORT_DEFAULT;

    /**
     * A null context does nothing. An empty title is left out of the intent, so initData falls
     * back to the all-brands string.
     */
    public static void start(Context context, @Nullable String titleName, int brandId) {
        if (null == context) {
            return;
        }
        Intent intent = new Intent(context, BrandGoodListActivity.class);
        if (!TextUtils.isEmpty(titleName)) {
            intent.putExtra(KEY_TITLE_NAME, titleName);
        }
        intent.putExtra(KEY_BRAND_ID, brandId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brand_good_list_activity);
        // Must come before initList, because initData creates the loader and the tabs that
        // initList and the listeners use.
        initData();
        initList(findViewById(R.id.activity_layout));
    }

    private void initData() {
        final TextView tv = (TextView) findViewById(R.id.left_text);
        brandId = getIntent().getIntExtra(KEY_BRAND_ID, 0);
        String titleName = getIntent().getStringExtra(KEY_TITLE_NAME);
        // An empty or missing title shows the generic all-brands label instead.
        if (!TextUtils.isEmpty(titleName)) {
            tv.setText(titleName);
        } else {
            tv.setText(getResources().getString(R.string.all_brands));
        }
        // The null guard keeps a single loader even if initData runs again.
        if (null == loader) {
            loader = new GoodsListLoader(getActivity());
            loader.setLoadingViewId(R.id.common_pulltorefresh_layout);
            loader.setPtrLayoutId(R.id.common_pulltorefresh_layout);
        }

        // Tab order is fixed: position 0 is default, 1 is price and 2 is sales. onTabSelected maps
        // positions to sort codes, so reordering these needs matching changes there.
        tabItems.add(new ChoiceState("综合", false, "0", "0"));
        tabItems.add(new ChoiceState("价格", true, "4", "5"));
        tabItems.add(new ChoiceState("销量", true, "2", "3"));
        initTabs();

    }

    private void initTabs() {

        tabLayout = (TabLayout) findViewById(R.id.tl_tab);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabTextColors(getResources().getColor(R.color.color_666666), getResources().getColor(R.color.color_666666));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.top_head));
        // A zero-height indicator hides the underline, so the sort icon is the only visual cue on
        // the chosen tab.
        tabLayout.setSelectedTabIndicatorHeight(DensityUtil.dip2px(this, 0));
        for (int i = 0; i < tabItems.size(); i++) {
            ChoiceState marketBean = tabItems.get(i);
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(R.layout.tablayout_donw_up_item_tv);
            TextView tv = (TextView) tab.getCustomView().findViewById(R.id.class_tv);
            tv.setText(marketBean.name);
            tab.setTag(Integer.valueOf(0));
            tabLayout.addTab(tab);
            LinearLayout llIcon = (LinearLayout) tab.getCustomView().findViewById(R.id.class_icon_ly);
            // Only checked tabs show the icon row. INVISIBLE keeps the row's space in the tab
            // layout.
            if (marketBean.checked) {
                llIcon.setVisibility(View.VISIBLE);
            } else {
                llIcon.setVisibility(View.INVISIBLE);
            }
        }

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                ChoiceState tabItem = tabItems.get(index);

                // Selecting price or sales always starts in ascending order, and reselecting flips
                // the order. For example: tap price gives 4, tap price again gives 5, tap again
                // gives 4; switching to sales gives 2.
                if (index == 0) {
                    // 默认排序
                    sortMode = SORT_DEFAULT;
                } else if (index == 1) {
                    // 价格从低到高
                    sortMode = SORT_PRICE_ASC;
                } else if (index == 2) {
                    sortMode = SORT_SALES_ASC;
                }

                // Reloads from the first page with the new sortMode, then draws the icon for that
                // mode.
                loader.refreshData(true);
                updateSortIcon(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                ChoiceState tabItem = tabItems.get(index);

                // Only tabs that show a sort icon need it reset to neutral when they lose
                // selection.
                if (tabItem.checked) {
                    resetSortIcon(tab);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                ChoiceState tabItem = tabItems.get(index);
                // Toggles between the ascending and descending code of the current tab. On the
                // default tab, sortMode stays 0 but the list still refreshes.
                if (sortMode == SORT_SALES_ASC) {
                    // 销量从低到高
                    sortMode = SORT_SALES_DESC;
                } else if (sortMode == SORT_SALES_DESC) {
                    // 销量从高到低
                    sortMode = SORT_SALES_ASC;
                } else if (sortMode == SORT_PRICE_ASC) {
                    // 价格从低到高
                    sortMode = SORT_PRICE_DESC;
                } else if (sortMode == SORT_PRICE_DESC) {
                    // 价格从高到低
                    sortMode = SORT_PRICE_ASC;
                }
                if (tabItem.checked) {
                    updateSortIcon(tab);
                }

                loader.refreshData(true);

            }
        });
    }

    /**
     * Restores the neutral icon. A null tab is ignored.
     */
    private void resetSortIcon(TabLayout.Tab tab) {
        if (null == tab) {
            return;
        }
        ImageView sortIcon = (ImageView) tab.getCustomView().findViewById(R.id.class_icon_sort);
        sortIcon.setImageResource(R.drawable.icon_leaderboard_default);
    }

    /**
     * Ascending codes 4 and 2 show the red up icon, and descending codes 5 and 3 show the red down
     * icon. Code 0 leaves the icon unchanged.
     */
    private void updateSortIcon(TabLayout.Tab tab) {
        if (null == tab) {
            return;
        }
        if (sortMode == SORT_PRICE_ASC
                || sortMode == SORT_SALES_ASC) {
            ImageView sortIcon = (ImageView) tab.getCustomView().findViewById(R.id.class_icon_sort);
            sortIcon.setImageResource(R.drawable.icon_leaderboard_ascending_red);
        } else if (sortMode == SORT_PRICE_DESC
                || sortMode == SORT_SALES_DESC) {
            ImageView sortIcon = (ImageView) tab.getCustomView().findViewById(R.id.class_icon_sort);
            sortIcon.setImageResource(R.drawable.icon_leaderboard_descending_red);
        }
    }

    protected void ensureApi() {
        if (null == brandGoodsApi) {
            brandGoodsApi = new GoodsApiClient(this);
        }
    }

    /**
     * Wires the back button, the handler, the loader's content view and the adapter, then triggers
     * the first page load.
     */
    private void initList(View root) {
        View backLayout = findViewById(R.id.left_image_layout);
        backLayout.setOnClickListener(this);
        initHandler();

        loader.bindView(root);
        recyclerView = (RecyclerView) loader.getContentView();
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // When the scroll state changes and the last visible row is the final row, it requests the
        // next page if the loader reports more data. Example: with 20 rows, count is 20 and last
        // visible position 19 satisfies 19 >= 19, so loadPage runs. count > 1 stops paging from a
        // single row.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (goodsList.isEmpty()) {
                    return;
                }
                int count = layoutManager.getItemCount();
                int lastItem = layoutManager.findLastVisibleItemPosition();
                if (count > 1 && loader.hasMoreData() && lastItem >= count - 1) {
                    loader.loadPage(true);
                }
            }
        });
        // The adapter starts empty; rows arrive through message 2 once the loader's request
        // returns.
        goodsList = new ArrayList();
        adapter = new GoodsPanicBuyRecylerAdapter(this);
        adapter.replaceAll(goodsList);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        loader.refreshData(true);
        adapter.setItemClickListener(this);
    }

    private void sortGoods(Comparator<Items> comparator) {
        if (null == goodsList || goodsList.isEmpty() || null == comparator) {
            return;
        }
        ArrayList<Items> list = new ArrayList<>();
        list.addAll(goodsList);
        Collections.sort(list, comparator);
    }

    /**
     * position indexes goodsList directly, so the adapter must hold the same order as goodsList.
     * An out-of-range position is caught and only printed.
     */
    @Override
    public void onItemClick2(View view, int position, int viewType) {
        try {
            BaseModel item = goodsList.get(position);
            if (null != item) {
                final Items items = (Items) item;
                Intent intent = new Intent(getActivity(), GoodsDetailedActivity.class);
                intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, (Items) item);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void handlerMessage(Message msg) {
    }

    /**
     * Created on the main thread, so its messages run there. Message 1 refreshes from the first
     * page. Message 2 replaces the adapter contents with goodsList and redraws.
     */
    private void initHandler() {
        if (null == handler) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 1:
                            if (null != loader) {
                                loader.refreshData(true);
                            }
                            break;
                        case 2:
                            adapter.replaceAll(goodsList);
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
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Unbinds the loader, drops queued messages and nulls the handler. Callbacks that arrive
        // later check for null and skip posting.
        super.onDestroy();
        if (null != loader) {
            loader.unbindView();
            loader.onDetach();
        }
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            // The back area simply closes this screen.
            case R.id.left_image_layout: {
                finish();
            }
            break;
        }
    }

    /**
     * Orders items ascending by item_voucher_price; equal prices compare as 0.
     */
    class PriceComparator implements Comparator {
        @Override
        public int compare(Object arg0, Object arg1) {
            Items items1 = (Items) arg0;
            Items items2 = (Items) arg1;
            return comparePrice(items1, items2);
        }

        public int comparePrice(Items items1, Items items2) {
            if (items1.item_voucher_price > items2.item_voucher_price) {
                return 1;
            } else if (items1.item_voucher_price < items2.item_voucher_price) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Orders items ascending by the int value of saleTotal. Both items need a non-null saleTotal,
     * or intValue() throws.
     */
    class SaleTotalComparator implements Comparator {
        @Override
        public int compare(Object arg0, Object arg1) {
            Items items1 = (Items) arg0;
            Items items2 = (Items) arg1;
            return compareSaleTotal(items1, items2);
        }

        public int compareSaleTotal(Items items1, Items items2) {
            if (items1.saleTotal.intValue() > items2.saleTotal.intValue()) {
                return 1;
            } else if (items1.saleTotal.intValue() < items2.saleTotal.intValue()) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    /**
     * 品牌商品列表请求
     *
     */
    private class GoodsListLoader extends AbsPageDelegate {


        /**
         * Pages hold 20 items each.
         */
        public GoodsListLoader(Activity context) {
            super(context, 20);
        }

        @Override
        protected void sendRequest(AbsPageDelegate.PageRequest request) {
            ensureApi();
            brandGoodsApi.getItemsByBrand(sortMode, brandId, request.getPage(), request.getPageSize(), new ProtocolResponse() {
                @Override
                public void success(Object data, long timestamp) {
                    onItemsLoaded((List) data, timestamp);
                }

                public void onItemsLoaded(List<Items> items, long timestamp) {
                    // Page 0 means a refresh, so old rows are dropped before appending; later
                    // pages only append.
                    if (GoodsListLoader.this.getCurrentPage() == 0) {
                        goodsList.clear();
                    }
                    goodsList.addAll(items);
                    if (handler != null) {
                        handler.sendEmptyMessage(2);
                    }
                    // Reports the accumulated list size, not the size of this page, along with the
                    // current time.
                    loader.onRequestFinished(goodsList.size(), false, System.currentTimeMillis());
                }

                @Override
                public void fail(int errorCode, String errorMsg) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                GoodsListLoader.this.showWithKeyword("当前列表为空哦~");
                            }
                        });
                    }
                }
            });
        }

        @Override
        protected boolean isDataEmpty() {
            return goodsList == null || goodsList.isEmpty();
        }
    }
}
