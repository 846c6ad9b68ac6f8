/*
 * Runs keyword searches through GoodsApiClient and shows the results in a RecyclerView, loading
 * more pages as the user scrolls near the end. search resets paging and increments searchSeq.
 * loadGoods sends one request at a time and captures the sequence number, so a response for an
 * older keyword is dropped and the fetch restarts for the current one. Adapter refreshes and
 * restarts go through a Handler, which onDestroyView clears and nulls so late responses stop
 * posting work.
 */
package com.mivimex.yoquan.module.search;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.a.a.b;
import com.bin.common.okhttp.ProtocolResponse;
import com.bin.common.utils.LogUtils;
import com.bin.common.utils.ToastUtils;
import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.adapter.GoodsPanicBuyRecylerAdapter;
import com.mivimex.yoquan.adapter.ItemClickListener;
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.module.GoodsDetailedActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Search results shown in a RecyclerView, with paging of pageSize items. searchPage is the next
 * page to request, and loading keeps two requests from overlapping.
 */
public class SearchGoodsFragment extends SearchBaseFragment implements ItemClickListener {

    private String logTag = "SearchGoodsFragment";
    private List<Items> resultList;
    protected LinearLayoutManager layoutManager;
    protected GoodsPanicBuyRecylerAdapter panicBuyAdapter;

    /**
     * Message codes for the handler: one restarts loadGoods, the other pushes resultList into the
     * adapter.
     */
    private final int loadMoreMsg = 1;
    private final int refreshMsg = 2;

    /**
     * Set when a request is sent and cleared when its success or failure is handled.
     */
    private boolean loading = false;

    /**
     * Incremented by each search and compared with the value captured by every request.
     */
    private int searchSeq = 0;

    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass inflates the layout and runs initViews, so recyclerView exists before
        // initRecycler.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        LogUtils.i(logTag, "isTabFocus->" + isUserVisible());

        initRecycler();

        // 事件
        Properties eventProperties = new Properties();
        eventProperties.put("userId", AppManager.getUserId());
        b.a(AppManager.getContext()).a(String.valueOf(9), eventProperties);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LogUtils.i(logTag, "onDestroy->" + isUserVisible());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (handler != null) {
            // Drops queued refresh and load messages so none of them runs after the view is gone.
            handler.removeCallbacksAndMessages(null);
        }
        // With handler null, the response callbacks skip the branches that post to it.
        handler = null;

        LogUtils.i(logTag, "onDestroyView->" + isUserVisible());
    }

    private void initRecycler() {
        // The handler must exist before any request, because the callbacks post to it.
        initHandler();

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // resultList can become null when the first page returns null, because onLoaded
                // assigns the list directly. This check allows for that.
                if (resultList == null || resultList.isEmpty()) {
                    return;
                }
                int totalItemCount = layoutManager.getItemCount();

                // 距离列表底部5项以内时加载下一页
                if (totalItemCount > 1 && hasMore) {
                    int last = layoutManager.findLastVisibleItemPosition();
                    // Example: with 40 items, a last visible position of 36 is at least 35, so the
                    // next page loads; the loading flag stops repeat requests while scrolling
                    // continues.
                    if (last >= totalItemCount - 5) {
                        loadGoods();
                    }
                }
            }
        });

        // Starts with an empty list bound to the adapter before initContent shows the
        // recommendations.
        resultList = new ArrayList<>();

        panicBuyAdapter = new GoodsPanicBuyRecylerAdapter(getActivity());
        panicBuyAdapter.setItemClickListener(this);
        panicBuyAdapter.replaceAll(resultList);
        recyclerView.setAdapter(panicBuyAdapter);
        panicBuyAdapter.notifyDataSetChanged();

        initContent();
    }

    private void initHandler() {
        if (handler == null) {
            // The no-argument Handler binds to the looper of the thread that creates it, here the
            // one running onCreateView.
            handler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case loadMoreMsg:
                            // 加载更多
                            loadGoods();
                            break;
                        case refreshMsg:
                            // resultList may have been replaced by onLoaded, so the adapter is
                            // handed the current reference.
                            panicBuyAdapter.replaceAll(resultList);
                            panicBuyAdapter.notifyDataSetChanged();
                            break;
                    }
                }
            };
        }
    }

    @Override
    protected void search(String word) {
        LogUtils.i(logTag, "word=" + word);

        // The list is cleared in place and only when it holds items; a null list left by an empty
        // first page is skipped.
        if (resultList != null && !resultList.isEmpty()) {
            resultList.clear();
            panicBuyAdapter.replaceAll(resultList);
            panicBuyAdapter.notifyDataSetChanged();
        }

        // 搜索
        keyword = word;
        panicBuyAdapter.setTag(keyword);
        hasMore = true;
        // Paging is reset before loadGoods. onLoaded uses searchPage == 0 to replace the list
        // instead of appending to it.
        searchPage = 0;
        // Marks any request still in flight as stale.
        searchSeq++;

        // If a request is already in flight, loadGoods returns at once; the new keyword is fetched
        // when that request completes. The loading view is still shown.
        loadGoods();
        showLoading();
    }

    @Override
    public void onItemClick2(View v, int position, int id) {
        try {
            // position indexes resultList, the list last given to the adapter by a refresh.
            Items items = resultList.get(position);
            Intent intent = new Intent(getActivity(), GoodsDetailedActivity.class);
            intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, items);
            intent.putExtra("keyword", keyword);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadGoods() {
        if (loading) {
            return;
        }
        loading = true;

        initApi();

        // Captured so the callbacks can tell whether a newer search began while this request was
        // pending.
        final int seq = searchSeq;
        // keyword, searchPage and sortType are read when the request is sent.
        goodsApi.searchItems(searchType, keyword, sortType, searchPage, pageSize, new ProtocolResponse() {

            @Override
            public void success(Object object, long dataTime) {
                onLoaded((List<Items>) object, dataTime);
            }

            @Override
            public void fail(int code, String msg) {
                // On the handler's thread, this clears loading and then restarts a stale request.
                // For a current request, it shows the empty view, on any page.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loading = false;
                            if (seq != searchSeq) {
                                loadGoods();
                                return;
                            }
                            showEmpty();
                        }
                    });
                } else {
                    // With the view destroyed, only the flag is cleared so later searches are not
                    // blocked.
                    loading = false;
                }
            }

            public void onLoaded(final List<Items> list, final long dataTime) {
                LogUtils.i("SearchActivity", "object->" + list);
                // The stale list is dropped; the loadMoreMsg then runs loadGoods with the new
                // keyword and searchPage 0.
                if (seq != searchSeq) {
                    loading = false;
                    if (handler != null) {
                        handler.sendEmptyMessage(loadMoreMsg);
                    }
                    return;
                }
                // The first page replaces resultList with the returned list, which may be null.
                // Later pages append, and a null later page is skipped.
                if (searchPage == 0) {// 第一页
                    resultList = list;
                } else if (list != null) {
                    resultList.addAll(list);
                }

                // Example with pageSize 20: a full page of 20 moves searchPage to 1. A next page
                // of 7 moves it to 2, sets hasMore false and shows the toast.
                if (list != null && !list.isEmpty()) {
                    hasMore = true;

                    if (handler != null) {
                        handler.sendEmptyMessage(refreshMsg);
                    }
                    hideResults();
                    // Advances only after a non-empty page.
                    searchPage++;

                    // 最后一页且不足20
                    if (list.size() < pageSize) {
                        hasMore = false;
                        ToastUtils.showToastShort(AppManager.getContext(), "已加载完数据!");
                    }
                } else {
                    // A null or empty page ends paging; later pages keep the results already
                    // shown.
                    hasMore = false;

                    if (searchPage == 0) {// 第一页没有数据
                        showEmpty();
                    }
                }

                // Cleared after searchPage and hasMore are updated, so the next loadGoods uses the
                // new values.
                loading = false;
            }
        });


        // 事件
        Properties eventProperties = new Properties();
        eventProperties.put("word", keyword);
        eventProperties.put("userId", AppManager.getUserId());
        if (searchType == SEARCH_TYPE_DEFAULT) {
            b.a(AppManager.getContext()).a(String.valueOf(10), eventProperties);
        } else if (searchType == SEARCH_TYPE_ALT) {
            b.a(AppManager.getContext()).a(String.valueOf(11), eventProperties);
        }
    }
}
