/*
 * Shows the goods of one subject passed in the launching intent, and opens a detail screen when a
 * row is tapped. onCreate and setupViews both read the subject, and setupViews sets the title,
 * builds a SubjectGoodsRefresher and asks for the first page. The request sends only the subject's
 * subid, so the page number only decides whether a response replaces or extends the shared goods
 * list. Each response is shuffled and merged into goods, and a handler message copies the list
 * into the adapter. onDestroy detaches the refresher and clears subject.
 */
package com.mivimex.yoquan.module.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bin.common.okhttp.ProtocolResponse;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.adapter.GoodsPanicBuyRecylerAdapter;
import com.mivimex.yoquan.adapter.ItemClickListener;
import com.mivimex.yoquan.api.SubjectClient;
import com.mivimex.yoquan.base.AbsPageDelegate;
import com.mivimex.yoquan.base.SlidingBaseUIActivity;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.model.BaseModel;
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.model.Subject;
import com.mivimex.yoquan.module.GoodsDetailedActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import roboguice.inject.InjectView;

public class GoodsFromSubjectActivity extends SlidingBaseUIActivity implements View.OnClickListener, ItemClickListener {

    private RecyclerView recyclerView;
    @InjectView(R.id.left_image_layout)
    View leftImageLayout;
    @InjectView(R.id.title_text)
    TextView titleText;

    protected LinearLayoutManager layoutManager;
    protected GoodsPanicBuyRecylerAdapter adapter;

    private SubjectGoodsRefresher refresher;
    /**
     * Holds Items objects shared by the refresher callbacks, the handler and onItemClick2.
     */
    private List<Object> goods;
    private Handler handler;
    private SubjectClient subjectApi;
    private final int msgLoadMore = 1;
    private final int msgUpdateList = 2;
    /**
     * Package-private. It is set in onCreate, set again in setupViews, checked by sendRequest and
     * cleared in onDestroy.
     */
    Subject subject = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_from_category_activity);
        // setupViews reads the same extra again, so both reads yield the subject from the
        // launching intent.
        subject = (Subject) getIntent().getSerializableExtra(AppConstants.SERIALIZABLE_MODEL_KEY);
        initHandler();

        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (refresher != null) {
            refresher.unbindView();
            refresher.onDetach();
        }
        // With subject cleared, any later sendRequest skips the call because of its null check.
        subject = null;
    }

    @Override
    protected void handlerMessage(Message msg) {
    }

    public void onClick(View v) {
        if (v.getId() == R.id.left_image_layout) {
            this.finish();
        }
    }

    private void setupViews() {
        subject = (Subject) getIntent().getSerializableExtra(AppConstants.SERIALIZABLE_MODEL_KEY);
        if (subject != null) {
            // The title is the txt_subject string, then "-", then the subject name. Without a
            // subject, the title keeps its layout text.
            titleText.setText(getString(R.string.txt_subject) + "-" + subject.name);
            titleText.setVisibility(View.VISIBLE);
            Properties properties = new Properties();
            properties.put("userId", AppManager.getUserId());
            properties.put("cateId", subject.id);
            properties.put("cateName", subject.name);
            // Sends the key "12", the same one the category screen uses, with the subject id and
            // name under cateId and cateName.
            com.a.a.b.a(getApplicationContext())
                    .a(String.valueOf(12), properties);
        }
        leftImageLayout.setOnClickListener(this);
        findViewById(R.id.left_text).setVisibility(View.INVISIBLE);

        // The delegate is bound to layout_content, and its content view must be a RecyclerView for
        // the cast.
        refresher = new SubjectGoodsRefresher(this);
        refresher.setLoadingViewId(R.id.common_pulltorefresh_layout);
        refresher.setPtrLayoutId(R.id.common_pulltorefresh_layout);
        refresher.bindView(findViewById(R.id.layout_content));
        recyclerView = (RecyclerView) refresher.getContentView();
        layoutManager = new LinearLayoutManager(GoodsFromSubjectActivity.this.getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Load the next page once the last item becomes visible
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // With no rows yet, scrolling requests nothing.
                if (goods.isEmpty()) {
                    return;
                }
                int totalItemCount = layoutManager.getItemCount();
                int findLastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                // Example: with 20 rows and the last visible position at 19, 19 >= 19 holds, so
                // loadPage(true) runs while hasMoreData is true. A list of one row never triggers
                // it.
                if (totalItemCount > 1 && refresher.hasMoreData() && findLastVisibleItemPosition >= totalItemCount - 1) {
                    refresher.loadPage(true);
                }
            }
        });

        // The adapter starts on the empty list. refreshData(false) sends the first request, and
        // rows appear once msgUpdateList is handled.
        goods = new ArrayList<>();
        adapter = new GoodsPanicBuyRecylerAdapter(GoodsFromSubjectActivity.this.getActivity());
        adapter.setItemClickListener(this);
        adapter.replaceAll(goods);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        refresher.refreshData(false);
    }

    private void initHandler() {
        if (handler == null) {
            // Built on the UI thread in onCreate, so adapter updates posted from callbacks run on
            // the UI thread.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case msgLoadMore:
                            if (refresher != null) {
                                refresher.refreshData(true);
                            }
                            break;
                        case msgUpdateList:
                            adapter.replaceAll(goods);
                            adapter.notifyDataSetChanged();
                            break;
                    }
                }
            };
        }
    }

    /**
     * Page delegate with a page size of 20 that fetches the current subject's items.
     */
    private class SubjectGoodsRefresher extends AbsPageDelegate {

        public SubjectGoodsRefresher(Activity context) {
            super(context, 20);
        }

        @Override
        protected void sendRequest(PageRequest request) {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (subject != null) {
                initApi();
                // Only subid is sent, not the request's page or page size. getCurrentPage below
                // just picks between replacing and appending.
                subjectApi.loadItemsBySubject(subject.subid, new ProtocolResponse() {
                    @Override
                    public void success(Object data, long count) {
                        handleItems((List) data, count);
                    }

                    @Override
                    public void fail(int errorCode, String errorMsg) {
                        // goods is left unchanged on failure and only reloadDefault runs.
                        reloadDefault();
                    }

                    public void handleItems(List<Items> items, long count) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        if (items != null && !items.isEmpty()) {
                            // Shuffles only the items in this response. Page 0 replaces goods, and
                            // later pages append.
                            Collections.shuffle(items);
                            if (getCurrentPage() == 0) {
                                goods.clear();
                                goods.addAll(items);
                            } else {
                                goods.addAll(items);
                            }
                        }
                        // Runs even for a null or empty response, so the adapter refreshes and the
                        // delegate learns the request ended.
                        handler.sendEmptyMessage(msgUpdateList);
                        onRequestFinished(goods.size(), false, count);
                    }
                });
            }
        }

        @Override
        protected boolean isDataEmpty() {
            if (goods == null || goods.isEmpty()) {
                return true;
            }
            return false;
        }
    }

    protected void initApi() {
        // Creates the subject client once with the application context and reuses it afterwards.
        if (subjectApi == null) {
            subjectApi = new SubjectClient(getApplicationContext());
        }
    }

    @Override
    public void onItemClick2(View v, int position, int id) {
        try {
            // The adapter position indexes goods directly. Any exception from a bad index or cast
            // is printed, and the tap is ignored.
            BaseModel model = (BaseModel) goods.get(position);
            if (model != null) {
                Items items = (Items) model;
                Intent intent = new Intent(GoodsFromSubjectActivity.this.getActivity(), GoodsDetailedActivity.class);
                intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, items);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
