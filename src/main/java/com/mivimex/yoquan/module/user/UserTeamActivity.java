/*
 * Shows the signed-in user's team members as a paged list that grows as the user scrolls.
 * TeamPager fetches each page through UserApiClient and writes the results into the shared items
 * list. It then posts MSG_REFRESH_LIST so that the handler hands that list to UserTeamAdapter and
 * redraws it. A scroll listener asks the pager for the next page once the last row is visible.
 * onCreate runs initViews before initHandler, so the first request is issued before the handler
 * exists.
 */
package com.mivimex.yoquan.module.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bin.common.okhttp.ProtocolResponse;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.adapter.ItemClickListener;
import com.mivimex.yoquan.adapter.UserTeamAdapter;
import com.mivimex.yoquan.api.UserApiClient;
import com.mivimex.yoquan.base.AbsPageDelegate;
import com.mivimex.yoquan.base.SlidingBaseUIActivity;
import com.mivimex.yoquan.model.UserModel;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

@SuppressWarnings("unchecked")
public class UserTeamActivity extends SlidingBaseUIActivity implements View.OnClickListener, ItemClickListener {

    /**
     * Replaced in initViews by the pager's content view, so the list that is shown is the one the
     * pager binds.
     */
    @InjectView(R.id.recyclerview)
    RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;
    private UserTeamAdapter adapter;
    /**
     * Shared by the pager callbacks, the scroll listener and the handler; the adapter receives
     * this same list on every MSG_REFRESH_LIST.
     */
    private List<Object> items;

    private UserApiClient api;
    private Handler handler;
    /**
     * Makes the handler call pager.refreshData(true), unlike the false passed on the first load in
     * initViews.
     */
    private final int MSG_ENABLE_MORE = 1;
    private final int MSG_REFRESH_LIST = 2;

    private TeamPager pager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_foot);

        initViews();
        initHandler();
    }

    private void initViews() {

        View view = findViewById(R.id.left_image_layout);
        view.setOnClickListener(this);
        TextView leftText = (TextView) findViewById(R.id.left_text);
        leftText.setText("我的粉丝团队");

        // The guard creates the pager and its scroll listener only once, even if initViews runs
        // again.
        if (pager == null) {
            pager = new TeamPager(getActivity());
            pager.setLoadingViewId(R.id.common_pulltorefresh_layout);
            pager.setPtrLayoutId(R.id.common_pulltorefresh_layout);
            // The pager is bound to the layout root before getContentView is read on the next
            // line.
            pager.bindView(findViewById(R.id.layout_root));

            recyclerView = (RecyclerView) pager.getContentView();
            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // With nothing loaded yet there is nothing to page past, so scroll events are
                    // ignored.
                    if (items.isEmpty()) return;

                    int totalCount = layoutManager.getItemCount();
                    int lastVisible = layoutManager.findLastVisibleItemPosition();
                    //没有更多数据时，就不加载
                    if (totalCount > 1 && pager.hasMoreData() && lastVisible >= totalCount - 1) {
                        pager.loadPage(true);
                    }
                }
            });
        }

        // A fresh empty list is given to the adapter first, so the list shows no rows until the
        // first page arrives.
        items = new ArrayList<>();
        adapter = new UserTeamAdapter(this);
        adapter.setItemClickListener(this);
        adapter.replaceAll(items);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        pager.refreshData(false);
    }

    private void initHandler() {
        if (handler == null) {
            // The no-argument Handler uses the looper of the thread that creates it, here the UI
            // thread, so adapter updates run there.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_ENABLE_MORE:
                            if (pager != null) {
                                pager.refreshData(true);
                            }
                            break;
                        case MSG_REFRESH_LIST:
                            adapter.replaceAll(items);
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
    protected void handlerMessage(Message msg) {

    }

    /**
     * The client is created lazily on the first page request and reused for every later page.
     */
    protected void initApi() {
        if (api == null) {
            api = new UserApiClient(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left_image_layout) {
            finish();
        }
    }

    @Override
    public void onItemClick2(View view, int position, int subPosition) {

    }

    /**
     * 分页加载粉丝团队列表
     */
    private class TeamPager extends AbsPageDelegate {
        public TeamPager(Activity activity) {
            super(activity, 20);
        }

        /**
         * Passes the pager's page number and page size to getUserList; on success the response
         * data is cast to a list of UserModel.
         */
        @Override
        protected void sendRequest(PageRequest param) {
            initApi();
            api.getUserList(param.getPage(), param.getPageSize(), new ProtocolResponse() {
                @Override
                public void success(Object data, long timestamp) {
                    List<UserModel> list = (List<UserModel>) data;
                    onTeamLoaded(list, timestamp);
                }

                @Override
                public void fail(int code, String message) {
                    // On failure items keeps whatever was loaded before, and reloadDefault handles
                    // the pager's state.
                    reloadDefault();
                }

                // A null or empty page leaves items unchanged, but the list is still redrawn and
                // the request is still reported finished, so the pager sees the same count as
                // before.
                public void onTeamLoaded(List<UserModel> list, long timestamp) {
                    if (list != null && !list.isEmpty()) {
                        // When getCurrentPage() returns 0, the list is replaced by this page.
                        // Otherwise the page is appended to what is already loaded.
                        if (getCurrentPage() == 0) {
                            items.clear();
                            items.addAll(list);
                        } else {
                            items.addAll(list);
                        }
                    }
                    handler.sendEmptyMessage(MSG_REFRESH_LIST);
                    // Reports the total number of loaded rows, not the size of this page.
                    onRequestFinished(items.size(), false, timestamp);
                }
            });
        }

        @Override
        protected boolean isDataEmpty() {
            return items == null || items.isEmpty();
        }
    }
}
