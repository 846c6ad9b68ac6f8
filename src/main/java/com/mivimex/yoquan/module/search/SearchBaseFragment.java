/*
 * Runs a search tab whose content area switches between a loading view, an empty/refresh view, a
 * panel of saved search words and goods grids that subclasses fill. onCreateView inflates the
 * layout and looks up the shared views. A subclass then calls initContent to bind the saved words
 * and a goods list read from preferences. Tapping a saved word runs the abstract search and then
 * notifies the SearchWordListener, if one is set. Tapping a goods cell opens GoodsDetailedActivity
 * with the item and the current keyword.
 */
package com.mivimex.yoquan.module.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bin.common.utils.JsonUtils;
import com.bin.common.utils.LogUtils;
import com.bin.common.utils.SharedPreferencesUtil;
import com.bin.common.widget.NoScrollGridView;
import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.adapter.GoodsAdapter;
import com.mivimex.yoquan.adapter.SearchRecordAdapter;
import com.mivimex.yoquan.api.GoodsApiClient;
import com.mivimex.yoquan.base.CommonTabFragment;
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.module.GoodsDetailedActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses implement search and share keyword, the paging fields and goodsApi; the view helpers
 * below work only after initViews has run in onCreateView.
 */
public abstract class SearchBaseFragment extends CommonTabFragment {
    private String logTag = "SearchGoodsFragment";

    protected View loadingLayout;
    protected View refreshLayout;
    protected RecyclerView recyclerView;
    protected NoScrollGridView wordsGrid;
    protected View recommendLayout;
    protected SearchRecordAdapter recordAdapter;
    protected List<String> recordList;
    protected GoodsAdapter goodsGridAdapter;
    protected NoScrollGridView gridView;
    private List<Items> goodsList;
    protected GoodsApiClient goodsApi;
    /**
     * May stay null; the word-grid click checks for it before calling.
     */
    private SearchWordListener listener;

    /**
     * These are plain instance fields, not constants; subclasses compare searchType against them.
     */
    public int SEARCH_TYPE_DEFAULT = 0;
    public int SEARCH_TYPE_ALT = 1;
    public int sortType = 0;

    /**
     * Page index sent to the API, starting at 0; subclasses set it back to 0 for each new keyword.
     */
    protected int searchPage = 0;
    protected int pageSize = 20;
    /**
     * Cleared by subclasses once a page comes back short or empty, which stops further paging.
     */
    protected boolean hasMore = true;
    protected String keyword = "";
    public int searchType = SEARCH_TYPE_DEFAULT;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_content_fragment, container, false);

        LogUtils.i(logTag, "isTabFocus->" + isUserVisible());

        initViews(view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LogUtils.i(logTag, "onDestroy->" + isUserVisible());
    }

    public void setListener(SearchWordListener listener) {
        this.listener = listener;
    }

    private void initViews(View view) {

        loadingLayout = view.findViewById(R.id.common_loading_layout);
        refreshLayout = view.findViewById(R.id.common_refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);// 提高效率

        // 默认推荐
        recommendLayout = view.findViewById(R.id.recommend_layout);
        wordsGrid = (NoScrollGridView) view.findViewById(R.id.words_grid);

        // 商品
        gridView = (NoScrollGridView) view.findViewById(R.id.grid_view);
    }

    /**
     * Only the three overlay views change; the result grids keep their current state.
     */
    protected void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
        recommendLayout.setVisibility(View.GONE);
    }

    /**
     * recommendLayout is left as it is; the empty text is the string resource with a fixed hint
     * appended.
     */
    protected void showEmpty() {
        loadingLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);

        TextView textView = (TextView) refreshLayout.findViewById(R.id.common_refresh_text);
        textView.setText(refreshLayout.getResources().getString(R.string.common_loading_empty) + " - 请勾选云搜索");
    }

    /**
     * Hides all three overlay views so only the result lists stay visible.
     */
    protected void hideResults() {
        loadingLayout.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        recommendLayout.setVisibility(View.GONE);
    }

    /**
     * Creates the client lazily and only once, so callers can run it before every request.
     */
    protected void initApi() {
        if (goodsApi == null) {
            goodsApi = new GoodsApiClient(getContext());
        }
    }

    /**
     * Must run after initViews, since it uses wordsGrid, gridView and the overlay views found
     * there.
     */
    protected void initContent() {
        recommendLayout.setVisibility(View.VISIBLE);

        // Guarded by the grid's adapter, so the saved record is read and the click listener
        // attached once per view. Later calls only re-bind recordList.
        if (wordsGrid.getAdapter() == null) {
            // 搜索记录
            Object obj = SharedPreferencesUtil.getParam(AppManager.getContext(), "goods_search_record_key", "");
            // A null parse result is replaced just below, so recordList is non-null once this
            // block ends.
            recordList = JsonUtils.parse((String) obj, List.class);
            LogUtils.i("SearchActivity", "mRecordList->" + recordList);
            if (recordList == null) {
                recordList = new ArrayList<>();
            }

            recordAdapter = new SearchRecordAdapter(getContext());
            wordsGrid.setAdapter(recordAdapter);
            wordsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // position indexes recordList, which is the list handed to recordAdapter
                        // below.
                        if (recordList != null && !recordList.isEmpty()) {
                            search(recordList.get(position));
                            if (listener != null) {
                                listener.onWordSelected(recordList.get(position));
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
        // After the first call sets it, recordList is non-null here, so the adapter is refreshed
        // and the loading and refresh views are hidden.
        if (recordList != null) {
            recordAdapter.setKeywords(recordList);
            loadingLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
        }

        // A new goods adapter and click listener are made on every call, unlike the record grid,
        // which is set up once.
        goodsGridAdapter = new GoodsAdapter(getContext());
        gridView.setAdapter(goodsGridAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The position maps into goodsList, the same list given to goodsGridAdapter
                    // below.
                    Items items = goodsList.get(position);
                    LogUtils.i(logTag, "" + JsonUtils.toJson(items));
                    Intent intent = new Intent(getActivity(), GoodsDetailedActivity.class);
                    intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, items);
                    intent.putExtra("keyword", keyword);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The stored value is a JSON array string; nothing is loaded when it is empty.
        Object obj = SharedPreferencesUtil.getParam(AppManager.getContext(), "goods_open_screen_key", "");
        if (!TextUtils.isEmpty((String) obj)) {
            goodsList = new ArrayList<>();
            try {
                List<Object> objList = JsonUtils.parse((String) obj, List.class);
                for (Object object : objList) {
                    // Each generic element is turned back into JSON and parsed as Items; null
                    // results are skipped, so a stored array of 3 with one null parse gives 2
                    // items.
                    Items item = JsonUtils.parse(JsonUtils.toJson(object), Items.class);
                    if (item != null) {
                        goodsList.add(item);
                    }
                }
                LogUtils.i(logTag, "goods=" + goodsList.size());
                LogUtils.i(logTag, "goods=" + JsonUtils.toJson(goodsList));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // goodsList was assigned just above, so this branch runs whenever stored data exists.
            if (goodsList != null) {
                goodsGridAdapter.setItems(goodsList);
                goodsGridAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Called from word-grid clicks with the tapped word; subclasses run the query for it.
     */
    protected abstract void search(String word);


    /**
     * Implemented by the host; onWordSelected is called after search has started for a tapped
     * word.
     */
    public interface SearchWordListener {
        void onWordSelected(String keyword);
        void onSearchReset();
    }
}
