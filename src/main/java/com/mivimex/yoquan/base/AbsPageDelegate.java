/*
 * Loads a list page by page on top of PullRefreshPresenter. loadPage builds a PageRequest for
 * currentPage + 1, skips it if it matches the pending request, and passes it to the subclass's
 * sendRequest. The subclass then reports back through onRequestFinished, onEmptyResult or
 * onLoadFailed, and each of these clears currentRequest. Success commits the page number and sets
 * hasMore from whether the page was full. Empty or failed results roll currentPage back to
 * confirmedPage. refreshData restarts the count at the first page.
 */
package com.mivimex.yoquan.base;

import android.app.Activity;
import android.util.Log;

public abstract class AbsPageDelegate extends PullRefreshPresenter {

    protected static final String LOG_TAG = "AbsPageDelegate";

    private static final int DEFAULT_PAGE_SIZE = 10;
    private static final int DEFAULT_FIRST_PAGE = 1;

    private PageRequest currentRequest;
    private final int firstPageNumber;
    private final int pageSize;

    /**
     * 逻辑页码，下一页会自动累加
     * 分页处于请求Loading中时，当前逻辑页码应该算上当前Loading的页码
     * 分页正确加载结束后，应该复用上次成功加载的页码
     */
    private int currentPage;
    /**
     * 上一次确定成功加载完毕的页码
     */
    private int confirmedPage;

    /**
     * hasMore表示是否还有更多数据可以拉取，即是否还可以继续请求下一页
     * 但是不包含是否需要不断请求下一页来达到预加载更多页面的需求，以此区分两类需求
     */
    protected boolean hasMore = true;

    protected void onHasMoreChanged(boolean hasMore) {
    }

    public AbsPageDelegate(Activity activity) {
        this(activity, DEFAULT_PAGE_SIZE);
    }

    public AbsPageDelegate(Activity activity, int pageSize) {
        this(activity, pageSize, DEFAULT_FIRST_PAGE);
    }

    public AbsPageDelegate(Activity activity, int pageSize, int firstPageNumber) {
        super(activity, true, true);
        this.firstPageNumber = firstPageNumber;
        this.pageSize = pageSize;
        // Starts one below the first page so the first loadPage asks for firstPageNumber; e.g.
        // firstPageNumber 1 gives currentPage 0, then request page 1.
        currentPage = firstPageNumber - 1;
        confirmedPage = currentPage;
    }

    public AbsPageDelegate(Activity activity, boolean enableAutoRefresh, int pageSize, int firstPageNumber) {
        super(activity, enableAutoRefresh, true);
        this.firstPageNumber = firstPageNumber;
        this.pageSize = pageSize;
        currentPage = firstPageNumber - 1;
        confirmedPage = currentPage;
    }

    @Override
    public void refreshData(boolean auto) {
        // A refresh is dropped only while a still-valid first-page request with the same auto flag
        // is pending. Otherwise the counter is reset so loadPage asks for the first page.
        if (currentRequest != null && currentRequest.isFirstPage() && !currentRequest.isInvalid() && auto == currentRequest.refresh) {
            Log.d(LOG_TAG, "<----------reLoadData isFirstPage=" + currentRequest.isFirstPage()
                    + "; isInvalid=" + currentRequest.isInvalid() + "; refresh=" + currentRequest.refresh);
            return;
        }
        currentPage = firstPageNumber - 1;
        loadPage(auto);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int page) {
        currentPage = page;
    }

    public void invalidateRequest(boolean bInvalidate) {
        if (currentRequest != null) {
            currentRequest.setInvalid(bInvalidate);
        }
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getFirstPage() {
        return firstPageNumber;
    }

    public boolean isFirstPage(int page) {
        return firstPageNumber == page;
    }

    @Override
    protected final void fetchData(boolean refresh) {
        // Sends the first page directly and leaves currentRequest and currentPage untouched, so
        // the duplicate check in loadPage does not see this request.
        sendRequest(new PageRequest(refresh, firstPageNumber, pageSize));
    }

    public void loadPage(boolean isAuto) {
        if (!isRefreshAllowed()) {
            return;
        }
        // currentPage itself is not advanced here; it only changes when onRequestFinished commits
        // the page.
        final int nextPage = currentPage + 1;
        final PageRequest request = new PageRequest(isAuto, nextPage, pageSize);
        // equals compares invalid, pageSize, page and refresh; a fresh request has invalid false,
        // so only an identical, still-valid pending request blocks a new one.
        if (currentRequest != null && !currentRequest.isInvalid() && request.equals(currentRequest)) {
            return;
        }
        // Restarting at the first page flags the request being replaced as invalid before it is
        // dropped.
        if (nextPage == firstPageNumber && currentRequest != null) {
            currentRequest.invalid = true;
        }
        currentRequest = request;

        showRefreshing();

        sendRequest(request);
    }

    /**
     * 该逻辑无论是第一页，还是后面的页，都需要判定
     */
    public boolean hasMoreData() {
        return hasMore;
    }

    protected boolean isFullPage(int loadedCount) {
        // Zero items, or fewer than pageSize, marks the last page; e.g. pageSize 10 with 7 loaded
        // gives hasMore false.
        return loadedCount != 0 && loadedCount >= pageSize;
    }

    /**
     * @param loadedCount 加载的数据条目数量
     * @param auto        标志是否是自动加载
     * @param time        加载开始的时间戳
     */
    public void onRequestFinished(int loadedCount, boolean auto, long time) {
        if (currentRequest == null) {
            return;
        }
        // Commits the pending page as both the logical and the confirmed page, so a later failure
        // rolls back to it.
        currentPage = currentRequest.page;
        confirmedPage = currentPage;
        boolean firePageChangeEvent = false;
        if (!isFullPage(loadedCount)) {
            hasMore = false;
            firePageChangeEvent = true;
        } else {
            hasMore = true;
        }
        currentRequest = null;
        finishRefreshing();
        if (isDataEmpty()) {
            showSuccess();
        } else {
            showContent();
        }
        // If the auto load took at least refreshInterval and landed on the first page, it starts
        // another auto refresh and returns before onHasMoreChanged fires.
        if (auto && autoRefreshEnabled && System.currentTimeMillis() - time >= refreshInterval) {
            if (currentPage == firstPageNumber) {
                refreshData(true);
                return;
            }
        }
        if (firePageChangeEvent) {
            // The argument is true only when the short page was the first page, not the new
            // hasMore value, which is always false here.
            onHasMoreChanged(isFirstPage(currentPage));
        }
    }

    @Override
    @Deprecated
    public final void onRequestFinished(boolean auto, long time) {
        // this should not be invoked any more. Please use onRequestFinished(int loadedCount, boolean auto, long time)
    }

    @Override
    public void onEmptyResult() {
        currentRequest = null;
        // Restores the last committed page; e.g. confirmedPage 3, refreshData reset currentPage to
        // 0 and page 1 failed, so currentPage returns to 3.
        currentPage = confirmedPage;
        super.onEmptyResult();
    }

    @Override
    public void onLoadFailed(boolean isEmpty, Integer exceptionCode, String msg) {
        currentRequest = null;
        currentPage = confirmedPage;
        super.onLoadFailed(isEmpty, exceptionCode, msg);
    }

    @Override
    protected void startAutoRefresh() {
        // Auto refresh starts only when nothing is pending or the pending request is for the first
        // page, so it never interrupts a next-page load.
        if (currentRequest == null || currentRequest.isFirstPage()) {
            super.startAutoRefresh();
        }
    }

    @Override
    protected void finishRefreshing() {
        super.finishRefreshing();
    }

    protected abstract void sendRequest(PageRequest request);

    /**
     * Inner class so isFirstPage can read the outer firstPageNumber.
     */
    public class PageRequest {
        PageRequest(boolean refresh, int page, int pageSize) {
            this.refresh = refresh;
            this.page = page;
            this.pageSize = pageSize;
        }

        boolean invalid;// 数据失效标记
        /**
         * Holds the auto flag given to loadPage or fetchData.
         */
        boolean refresh;// 是否自动加载
        int page;// 分页页码数
        int pageSize;// 加载每页数量

        public boolean isInvalid() {
            return invalid;
        }

        public void setInvalid(boolean b) {
            invalid = b;
        }

        public boolean isRefresh() {
            return refresh;
        }

        public int getPage() {
            return page;
        }

        public int getPageSize() {
            return pageSize;
        }

        public boolean isFirstPage() {
            return page == firstPageNumber;
        }

        @Override
        public boolean equals(Object object) {
            if (object == null) {
                return false;
            }
            if (!(object instanceof PageRequest)) {
                return false;
            }
            PageRequest pageRequest = (PageRequest) object;
            return pageRequest.invalid == invalid
                    && pageRequest.pageSize == pageSize
                    && pageRequest.page == page
                    && pageRequest.refresh == refresh;
        }
    }
}
