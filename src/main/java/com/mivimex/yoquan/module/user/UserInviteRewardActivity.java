/*
 * Lists the user's invite rewards one per row, loaded page by page through
 * OrderClient.loadUserInviteRewards. InviteListHelper, a paging delegate, sends each request with
 * its page number and size. Results are merged into the shared items list, and a msgRefresh
 * message makes the Handler copy that list into the adapter. A scroll listener asks for the next
 * page when the last row is visible, and the title bar's question-mark button explains how invite
 * rewards are earned.
 */
package com.mivimex.yoquan.module.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bin.common.okhttp.ProtocolResponse;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.adapter.ItemClickListener;
import com.mivimex.yoquan.adapter.UserInviteRewardAdapter;
import com.mivimex.yoquan.api.OrderClient;
import com.mivimex.yoquan.base.AbsPageDelegate;
import com.mivimex.yoquan.base.SlidingBaseUIActivity;
import com.mivimex.yoquan.model.UserInviteReward;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class UserInviteRewardActivity extends SlidingBaseUIActivity implements View.OnClickListener, ItemClickListener {

    @InjectView(R.id.recyclerview)
    RecyclerView recyclerView;
    /**
     * Title-bar image that initList makes visible and sets to the question-mark icon.
     */
    @InjectView(R.id.right_image)
    private ImageView rightImage;

    private InviteListHelper listHelper;
    private LinearLayoutManager layoutManager;
    private UserInviteRewardAdapter adapter;
    private List<Object> items;
    private OrderClient api;
    private Handler handler;
    private final int msgLoadMore = 1;
    private final int msgRefresh = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_foot);
        this.initList();
        this.initHandler();
    }

    /**
     * Reuses the history screen's layout, then renames the title and swaps the right-hand text for
     * an icon before building the list.
     */
    private void initList() {
        this.findViewById(R.id.left_image_layout).setOnClickListener(this);
        ((TextView) this.findViewById(R.id.left_text)).setText("邀请红包");
        this.findViewById(R.id.right_image_layout).setVisibility(View.VISIBLE);
        this.findViewById(R.id.right_image).setVisibility(View.VISIBLE);
        this.findViewById(R.id.right_text).setVisibility(View.GONE);
        this.findViewById(R.id.right_image_layout).setOnClickListener(this);
        this.findViewById(R.id.left_image_layout).setOnClickListener(this);
        rightImage.setImageResource(R.drawable.icon_wenhao);
        // The helper and scroll listener are created once; each call still makes a new items list
        // and adapter and starts a fresh first load.
        if(this.listHelper == null) {
            this.listHelper = new InviteListHelper(getActivity());
            this.listHelper.setPtrLayoutId(R.id.common_pulltorefresh_layout);
            this.listHelper.setLoadingViewId(R.id.common_pulltorefresh_layout);
            this.listHelper.bindView(findViewById(R.id.layout_root));
            recyclerView = (RecyclerView) this.listHelper.getContentView();
            layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView r, int s) {
                    // 判空
                    if (UserInviteRewardActivity.this.items.isEmpty()) {
                        return;
                    }
                    // Asks for the next page only when the last visible row is the final item,
                    // there is more than one item, and the helper reports more data. For example,
                    // 20 rows with last visible position 19 triggers a load.
                    int totalCount = layoutManager.getItemCount();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    if (totalCount > 1 && UserInviteRewardActivity.this.listHelper.hasMoreData() && lastVisibleItem >= totalCount - 1) {
                        UserInviteRewardActivity.this.listHelper.loadPage(true);
                    }
                }
            });
        }
        // Items must be set before refreshData(false), which starts the first request whose callbacks
        // append to this list.
        this.items = new ArrayList<Object>();
        this.adapter = new UserInviteRewardAdapter(this);
        this.adapter.setItemClickListener(this);
        this.adapter.replaceAll(this.items);
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.notifyDataSetChanged();
        listHelper.refreshData(false);
    }

    private void initHandler() {
        if(this.handler == null) {
            // Bound to the main thread that runs onCreate; the request callbacks send msgRefresh
            // and post the empty-state message here.
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case msgLoadMore: // 更多的数据
                            if(listHelper != null) {
                                listHelper.refreshData(true);
                            }
                            break;
                        case msgRefresh:
                            adapter.replaceAll(items);
                            adapter.notifyDataSetChanged();
                            break;
                    }
                }
            };
        }
    }

    /**
     * The client is created on the first request and reused for later ones.
     */
    protected void initApi() {
        if(this.api == null) {
            this.api = new OrderClient(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_image_layout:
                this.finish();
                break;
            case R.id.right_image_layout:
                this.showMessageTip("您邀请的用户成功注册优券购物后的邀请红包奖励，邀请的人越多红包奖励越多哦，您的收益也会越多哦！");
                break;
        }
    }

    /**
     * Rows have no tap action.
     */
    @Override
    public void onItemClick2(View view, int position, int subPosition) {

    }

    @Override
    protected void handlerMessage(Message msg) {

    }

    private class InviteListHelper extends AbsPageDelegate {
        public InviteListHelper(Activity activity) {
            super(activity, 20);
        }

        @Override
        protected void sendRequest(final PageRequest request) {
            UserInviteRewardActivity.this.initApi();
            // Page number and page size are read from the delegate's PageRequest, so the delegate
            // decides which page is fetched.
            api.loadUserInviteRewards(request.getPage(), request.getPageSize(), new ProtocolResponse() {

                @Override
                public void success(Object object, long time) {
                    handleItems((List<UserInviteReward>)object, time);
                }

                @Override
                public void fail(int code, String message) {
                    // The empty-list message is posted to the handler so it runs on the handler's
                    // thread; if the handler does not exist yet, the failure shows nothing.
                    if(UserInviteRewardActivity.this.handler != null) {
                        UserInviteRewardActivity.this.handler.post(new Runnable() {

                            @Override
                            public void run() {
                                InviteListHelper.this.showWithKeyword("当前列表为空哦~");
                            }

                        });
                    }
                }

                public void handleItems(List<UserInviteReward> result, long updateTime) {
                    if(result != null && !result.isEmpty()) {
                        // A getCurrentPage() of 0 clears the old rows before adding; any other
                        // value appends. After 20 rows, a further response of 15 leaves 35 items.
                        final boolean clear = (getCurrentPage() == 0) ? true : false;
                        if(clear) {
                            UserInviteRewardActivity.this.items.clear();
                            UserInviteRewardActivity.this.items.addAll(result);
                        } else {
                            UserInviteRewardActivity.this.items.addAll(result);
                        }
                    }
                    // 刷新
                    UserInviteRewardActivity.this.handler.sendEmptyMessage(msgRefresh);
                    // A null or empty success still sends msgRefresh and reports the unchanged
                    // item count to the delegate.
                    onRequestFinished(UserInviteRewardActivity.this.items.size(), false, updateTime);
                }
            });
        }

        @Override
        protected boolean isDataEmpty() {
            // The delegate uses this check to decide on its empty state, and a list that has not
            // been created yet also counts as empty.
            return (UserInviteRewardActivity.this.items == null || UserInviteRewardActivity.this.items.isEmpty());
        }
    }
}
