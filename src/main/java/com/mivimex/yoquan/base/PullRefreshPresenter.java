/*
 * Adds a pull-to-refresh frame, a status overlay and list load-more to `BasePresenter`, and drives
 * a fetch-then-report cycle. A subclass implements `fetchData` and `isDataEmpty`. `refreshData`
 * marks the refreshing state and calls `fetchData`, and the subclass reports back through
 * `onRequestFinished`, `onEmptyResult` or `onLoadFailed`, which choose a show method. Each show
 * method records a state constant, updates the `LoadingViewHelper` overlay if one exists and,
 * apart from `showRefreshing`, ends the frame's refresh animation. Flags and view ids must be set
 * before `bindView`, which attaches the overlay, replays the recorded state and links the pull
 * gesture to `refreshData(true)`.
 */
package com.mivimex.yoquan.base;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.refresh.LoadingViewHelper;

public abstract class PullRefreshPresenter extends BasePresenter {

    private static final int DEFAULT_PTR_LAYOUT_ID = R.id.common_pulltorefresh_layout;
    private static final int DEFAULT_CONTENT_ID = R.id.common_pulltorefresh_layout;
    /**
     * Each `STATE_*` value records which show method ran last, so `applyState` can replay it on a
     * newly attached overlay.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_REFRESHING = 1;
    public static final int STATE_CONTENT = 2;
    public static final int STATE_EMPTY = 3;
    public static final int STATE_SEARCH = 4;
    public static final int STATE_FAILED = 5;
    public static final int STATE_SUCCESS = 6;

    private boolean hasData = true;
    private int state = STATE_IDLE;
    /**
     * Keyword from the last `showWithKeyword` call, kept for replay; null means the overlay's fail
     * text is used.
     */
    private String pendingKeyword = null;
    private PtrFrameLayout ptrLayout;

    private int loadingViewId = DEFAULT_CONTENT_ID;
    private int ptrLayoutId = DEFAULT_PTR_LAYOUT_ID;

    private LoadingViewHelper statusLayout;
    /**
     * Both flags are read only in `bindView`, so changing them after binding has no effect until
     * the next bind.
     */
    private boolean statusEnabled;
    private boolean ptrEnabled;

    private PullRefreshPresenter.LoadMoreListener loadMoreListener;


    protected boolean autoRefreshEnabled = false;
    protected long refreshInterval;

    public PullRefreshPresenter(Activity activity) {
        super(activity);
    }

    public PullRefreshPresenter(Activity activity, boolean status, boolean ptr) {
        super(activity);
        this.statusEnabled = status;
        this.ptrEnabled = ptr;
    }

    public void setPtrEnabled(boolean ptrEnabled) {
        this.ptrEnabled = ptrEnabled;
    }

    public void setStatusEnabled(boolean statusEnabled) {
        this.statusEnabled = statusEnabled;
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);

        if (statusEnabled) {
            // `applyState` replays the recorded state, so a rebind after `unbindView` shows the
            // same status as before. `ptrLayout` is not yet taken from this view at this point, so
            // on a first bind the refresh calls inside it are skipped.
            getStatusLayout().attachWithPlaceholder(view, view.findViewById(loadingViewId));
            applyState();
        }

        if (ptrEnabled) {
            // The view must contain a `PtrFrameLayout` under `ptrLayoutId`; otherwise the cast
            // fails or the calls below throw on null.
            ptrLayout = (PtrFrameLayout) view.findViewById(ptrLayoutId);

            ptrLayout.setResistance(1.7f);
            ptrLayout.setKeepHeaderWhenRefresh(true);
            ptrLayout.disableWhenHorizontalMove(true);
            ptrLayout.setPtrHandler(new PtrDefaultHandler() {
                @Override
                public void onRefreshBegin(final PtrFrameLayout frame) {
                    onPullRefresh();
                }
            });
            // Called here and in `setLoadMoreListener`, so the listener is attached whichever of
            // the two happens last.
            bindLoadMoreListener();
        }
    }

    @Override
    public void unbindView() {
        super.unbindView();
        // Dropping the overlay makes `getStatusLayout` build a fresh one on the next bind, while
        // `state` and `pendingKeyword` are kept for replay.
        statusLayout = null;
        ptrLayout = null;
    }

    public void setPtrLayoutId(int ptrLayoutId) {
        this.ptrLayoutId = ptrLayoutId;
    }

    public void setLoadingViewId(int loadingViewId) {
        this.loadingViewId = loadingViewId;
    }

    public PtrFrameLayout getPtrLayout() {
        return ptrLayout;
    }

    protected void onViewReady() {

    }

    public boolean isRefreshAllowed() {
        return true;
    }

    public void setHasData(boolean hasData) {
        this.hasData = hasData;
    }

    /**
     * Each show method sets `state` again to the same value, except `showRefreshing` with no data,
     * which moves it to idle.
     */
    private void applyState() {
        if (state == STATE_IDLE) {
            showIdle();
        } else if (state == STATE_CONTENT) {
            showContent();
        } else if (state == STATE_REFRESHING) {
            showRefreshing();
        } else if (state == STATE_EMPTY) {
            showEmpty();
        } else if (state == STATE_SEARCH) {
            showWithKeyword(pendingKeyword);
        } else if (state == STATE_FAILED) {
            showFailure();
        } else if (state == STATE_SUCCESS) {
            showSuccess();
        }
    }

    public void enableAutoRefresh(long intervalMs) {
        refreshInterval = intervalMs;
        autoRefreshEnabled = true;
    }

    /**
     * Creates the overlay lazily and routes its retry button to `onRetryClick`, which refreshes
     * with `refresh` set to true.
     */
    public LoadingViewHelper getStatusLayout() {
        if (statusLayout == null) {
            statusLayout = new LoadingViewHelper(activity);
            statusLayout.setRetryListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRetryClick();
                }
            });
        }
        return statusLayout;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
        bindLoadMoreListener();
    }

    private void bindLoadMoreListener() {
        if (loadMoreListener == null || ptrLayout == null || ptrLayout.getChildCount() == 0) {
            return;
        }
        View child = ptrLayout.getChildAt(0);
        // Only a `ListView` first child gets load-more, and setting this listener replaces any
        // scroll listener the list already had.
        if (child instanceof ListView) {
            ((ListView) child).setOnScrollListener(new AbsListView.OnScrollListener() {
                private boolean isAtBottom;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Load-more fires once the scroll settles at the bottom, not on every scroll
                    // frame.
                    if (scrollState == SCROLL_STATE_IDLE && loadMoreListener != null && isAtBottom) {
                        loadMoreListener.onLoadMore();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // The list counts as at the bottom once the visible range reaches the
                    // next-to-last item: total 20, first 12, visible 7 gives 19 >= 19, true. An
                    // empty list never counts.
                    isAtBottom = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
                }
            });
        }
    }

    /**
     * Has no effect when no frame is bound, and the value is not stored for a later bind.
     */
    public void setRefreshable(boolean refreshable) {
        if (ptrLayout != null) {
            ptrLayout.setEnabled(refreshable);
        }
    }

    /**
     * Retrieve the actual content view
     *
     * @return Content view
     */
    public <T extends View> T getContentView() {
        // Unchecked cast: the caller's `T` must match the frame's first child, or the caller's use
        // of the result throws `ClassCastException`.
        if (ptrLayout == null || ptrLayout.getChildCount() == 0) {
            return null;
        }
        return (T) ptrLayout.getChildAt(0);
    }

    protected abstract void fetchData(boolean refresh);

    public void refreshData(boolean refresh) {
        // `isRefreshAllowed` returns true here; a subclass overriding it can skip both the state
        // change and the fetch.
        if (isRefreshAllowed()) {
            showRefreshing();
            fetchData(refresh);
        }
    }

    protected void showSuccess() {
        state = STATE_SUCCESS;
        if (statusLayout != null) {
            statusLayout.showDefaultEmpty();
        }
        finishRefreshing();
    }

    protected void showFailure() {
        state = STATE_FAILED;
        if (statusLayout != null) {
            statusLayout.showDefaultNoService();
        }
        finishRefreshing();
    }

    protected void showEmpty() {
        state = STATE_EMPTY;
        if (statusLayout != null) {
            // The overlay's own status appears only when there is no data; with data it falls back
            // to the placeholder so loaded content stays visible.
            if (isDataEmpty()) {
                statusLayout.showDefaultEmpty();
            } else {
                statusLayout.showPlaceholder();
            }
        }
        finishRefreshing();
    }

    protected void reloadDefault() {
        showWithKeyword(null);
    }

    protected void showWithKeyword(String keyword) {
        // The raw keyword, possibly null, is stored before the substitution below, so a replay on
        // a new overlay looks up that overlay's fail text again.
        pendingKeyword = keyword;
        state = STATE_SEARCH;
        if (statusLayout != null) {
            if (keyword == null) {
                keyword = (String) statusLayout.getFailText();
            }
            if (isDataEmpty()) {
                statusLayout.showFailState(keyword, statusLayout.getFailImageId());
            } else {
                statusLayout.showPlaceholder();
            }
        }
        finishRefreshing();
    }

    protected void showIdle() {
        state = STATE_IDLE;
        if (statusLayout != null) {
            if (isDataEmpty()) {
                statusLayout.showLoading();
            } else {
                statusLayout.showPlaceholder();
            }
        }
        finishRefreshing();
    }

    protected void showRefreshing() {
        state = STATE_REFRESHING;
        // With no data yet the refreshing state is immediately replaced by idle, which shows loading
        // and ends the pull animation; only with data does state stay refreshing and the frame
        // start an auto refresh.
        if (isDataEmpty()) {
            showIdle();
            return;
        }

        if (statusLayout != null) {
            statusLayout.showPlaceholder();
        }
        startAutoRefresh();
    }

    protected void showContent() {
        state = STATE_CONTENT;
        if (statusLayout != null) {
            statusLayout.showPlaceholder();
        }
        finishRefreshing();
    }

    /**
     * Runs at the end of every show method except `showRefreshing`, and is skipped before bind or
     * after unbind.
     */
    protected void finishRefreshing() {
        if (ptrLayout != null) {
            ptrLayout.refreshComplete();
        }
    }

    protected void startAutoRefresh() {
        if (ptrLayout != null) {
            ptrLayout.autoRefresh();
        }
    }

    protected abstract boolean isDataEmpty();

    public void onRequestFinished(boolean hasData, long refreshTime) {
        finishRefreshing();
        // An empty result goes to `showSuccess`, which shows the overlay's default empty view;
        // otherwise `showContent` reveals the loaded content.
        if (isDataEmpty()) {
            showSuccess();
        } else {
            showContent();
        }
        // Re-fetches only when the `hasData` argument is true, auto refresh is on and the interval
        // has passed: interval 60000 with `refreshTime` 90000 ms ago gives 90000 >= 60000, so
        // `refreshData(true)` runs.
        if (hasData && autoRefreshEnabled && (System.currentTimeMillis() - refreshTime) >= refreshInterval) {
            refreshData(true);
        }
    }

    public void onEmptyResult() {
        finishRefreshing();
        // With data loaded, state and the status view are left as they were.
        if (isDataEmpty()) {
            showEmpty();
        }
    }

    public void onLoadFailed(boolean hasData, Integer code, String error) {
        finishRefreshing();
        // With existing data a failure keeps showing the loaded content.
        if (!hasData) {
            // Without data, falls back to the search state with a null keyword, which shows the
            // overlay's fail text and fail image.
            reloadDefault();
        }
    }

    protected void onRetryClick() {
        refreshData(true);
    }

    protected void onPullRefresh() {
        refreshData(true);
    }

    public interface LoadMoreListener {
        void onLoadMore();
    }

}
