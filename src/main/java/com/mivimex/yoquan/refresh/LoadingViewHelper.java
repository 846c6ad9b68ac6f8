/*
 * Switches a screen between three views: a loading indicator, a clickable refresh panel, and an
 * optional placeholder view. The refresh panel shows a text and an image for the empty, failure,
 * network-error or no-service states. Layout ids are set first; attach then finds the loading and
 * refresh views inside a parent and starts in the loading state. After that, the show methods
 * toggle visibility and fill in the panel. The visibility setters skip views that were never
 * found, so calls made before attach do nothing.
 */
package com.mivimex.yoquan.refresh;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivimex.yoquan.R;

/**
 * Description loading 显示工具
 * 
 */

public class LoadingViewHelper {
    /**
     * Default view ids; the setters can override the loading and refresh layout ids before attach.
     */
    private static final int DEFAULT_LOADING_LAYOUT_ID = R.id.common_loading_layout;
    private static final int DEFAULT_REFRESH_LAYOUT_ID = R.id.common_refresh_layout;
    private static final int DEFAULT_REFRESH_IMG_ID = R.id.common_refresh_img;
    private static final int DEFAULT_REFRESH_TEXT_ID = R.id.common_refresh_text;
    /**
     * All four state images default to the same drawable, so the states differ only by text until
     * images are set.
     */
    private static final int DEFAULT_EMPTY_IMG_ID = R.drawable.common_empty_tips;
    private static final int DEFAULT_FAIL_IMG_ID = R.drawable.common_empty_tips;
    private static final int DEFAULT_NET_ERROR_IMG_ID = R.drawable.common_empty_tips;
    private static final int DEFAULT_NO_SERVICE_IMG_ID = R.drawable.common_empty_tips;
    private static final int DEFAULT_EMPTY_TEXT_RES = R.string.common_loading_empty;
    private static final int DEFAULT_NET_ERROR_TEXT_RES = R.string.common_loading_net_error;
    private static final int DEFAULT_FAIL_TEXT_RES = R.string.common_loading_fail;
    private static final int DEFAULT_NO_SERVICE_TEXT_RES = R.string.common_loading_no_service;

    /**
     * These ids are looked up against the attached parent, so changing them after attach has no
     * effect until attach is called again.
     */
    private int loadingLayoutId = DEFAULT_LOADING_LAYOUT_ID;
    private int refreshLayoutId = DEFAULT_REFRESH_LAYOUT_ID;
    private int refreshImageId = DEFAULT_REFRESH_IMG_ID;
    private int refreshTextId = DEFAULT_REFRESH_TEXT_ID;
    private int emptyImageId = DEFAULT_EMPTY_IMG_ID;
    private int failImageId = DEFAULT_FAIL_IMG_ID;
    private int netErrorImageId = DEFAULT_NET_ERROR_IMG_ID;
    private int noServiceImageId = DEFAULT_NO_SERVICE_IMG_ID;

    /**
     * Loaded from string resources in the constructor and replaceable through the setters; the
     * showDefault methods use them.
     */
    private CharSequence emptyText;
    private CharSequence failText;
    private CharSequence netErrorText;
    private CharSequence noServiceText;

    private View refreshLayout;
    private View loadingView;
    private ImageView refreshImage;
    private TextView refreshText;

    // 占位视图
    private View placeholderView;
    /**
     * Stored so that attach can apply a listener set earlier.
     */
    private OnClickListener retryListener;

    public LoadingViewHelper(Context context) {
        emptyText = context.getString(DEFAULT_EMPTY_TEXT_RES);
        failText = context.getString(DEFAULT_FAIL_TEXT_RES);
        netErrorText = context.getString(DEFAULT_NET_ERROR_TEXT_RES);
        noServiceText = context.getString(DEFAULT_NO_SERVICE_TEXT_RES);
    }

    public void setLoadingLayoutId(int loadingLayoutId) {
        this.loadingLayoutId = loadingLayoutId;
    }

    public void setRefreshLayoutId(int refreshLayoutId) {
        this.refreshLayoutId = refreshLayoutId;
    }

    public void setEmptyImageId(int emptyImageId) {
        this.emptyImageId = emptyImageId;
    }

    public void setFailImageId(int failImageId) {
        this.failImageId = failImageId;
    }
    
    public int getFailImageId() {
        return failImageId;
    }
    
    public CharSequence getFailText() {
        return failText;
    }

    public void setNetErrorImageId(int netErrorImageId) {
        this.netErrorImageId = netErrorImageId;
    }

    public void setNoServiceImageId(int noServiceImageId) {
        this.noServiceImageId = noServiceImageId;
    }

    public void setEmptyText(CharSequence emptyText) {
        this.emptyText = emptyText;
    }

    public void setFailText(CharSequence failText) {
        this.failText = failText;
    }

    public void setNetErrorText(CharSequence netErrorText) {
        this.netErrorText = netErrorText;
    }

    public void setNoServiceText(CharSequence noServiceText) {
        this.noServiceText = noServiceText;
    }

    public void attach(View view) {
        attachWithPlaceholder(view, null);
    }

    /**
     * The refresh panel must exist under view, because its image and text are looked up inside it
     * without a null check. placeholderView may be null, and then the placeholder visibility calls
     * do nothing.
     */
    public void attachWithPlaceholder(View view, View placeholderView) {
        if (view == null) {
            throw new IllegalStateException("parent can not be null!");
        }
        this.placeholderView = placeholderView;
        // Calling attach again replaces every stored view, so the helper can be moved to a
        // different parent.
        refreshLayout = view.findViewById(refreshLayoutId);
        loadingView = view.findViewById(loadingLayoutId);
        refreshImage = (ImageView) refreshLayout.findViewById(refreshImageId);
        refreshText = (TextView) refreshLayout.findViewById(refreshTextId);
        // Applies a retry listener set before attach; if none was set, this clears any listener on
        // the panel.
        refreshLayout.setOnClickListener(retryListener);
        showRefreshLayout(false);
    }

    public void setPlaceholderView(View placeholderView) {
        this.placeholderView = placeholderView;
    }

    public void setLoadingVisible(boolean visible) {
        if (loadingView == null) {
            return;
        }
        if (visible) {
            loadingView.setVisibility(View.VISIBLE);
        } else {
            loadingView.setVisibility(View.GONE);
        }
    }

    public void setRefreshVisible(boolean visible) {
        if (refreshLayout == null) {
            return;
        }
        if (visible) {
            refreshLayout.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hides with INVISIBLE rather than GONE, so unlike the loading and refresh views the
     * placeholder keeps its layout space.
     */
    public void setPlaceholderVisible(boolean visible) {
        if (placeholderView == null) {
            return;
        }
        if (visible) {
            placeholderView.setVisibility(View.VISIBLE);
        } else {
            placeholderView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Leaves the placeholder's visibility unchanged.
     */
    public void showRefreshLayout(boolean visible) {
        if (visible) {
            setRefreshVisible(true);
            setLoadingVisible(false);
        } else {
            setRefreshVisible(false);
            setLoadingVisible(true);
        }
    }

    public void showDefaultNetError() {
        showNetErrorState(netErrorText, netErrorImageId);
    }

    /**
     * The four show...State methods take the same steps and differ only in the default text and
     * image that their showDefault variants pass in.
     */
    public void showNetErrorState(CharSequence text, int imgResId) {
        setLoadingVisible(false);
        setRefreshVisible(true);
        setPlaceholderVisible(false);
        applyContent(text, imgResId);
    }


    public void showDefaultFail() {
        showFailState(failText, failImageId);
    }

    public void showFailState(CharSequence text, int imgResId) {
        setLoadingVisible(false);
        setRefreshVisible(true);
        setPlaceholderVisible(false);
        applyContent(text, imgResId);
    }

    public void showDefaultEmpty() {
        showEmptyState(emptyText, emptyImageId);
    }

    public void showEmptyState(CharSequence text, int imgResId) {
        setLoadingVisible(false);
        setRefreshVisible(true);
        setPlaceholderVisible(false);
        applyContent(text, imgResId);
    }

    public void showDefaultNoService() {
        showNoServiceState(noServiceText, noServiceImageId);
    }

    public void showNoServiceState(CharSequence text, int imgResId) {
        setLoadingVisible(false);
        setRefreshVisible(true);
        setPlaceholderVisible(false);
        applyContent(text, imgResId);
    }

    /**
     * A missing text or image view is skipped, and an image id of 0 clears the image instead of
     * loading a resource.
     */
    private void applyContent(CharSequence text, int imgResId) {
        if (refreshText != null) {
            refreshText.setText(text);
        }

        if (refreshImage != null) {
            if (imgResId == 0) {
                refreshImage.setImageDrawable(null);
            } else {
                refreshImage.setImageResource(imgResId);
            }
        }
    }

    public void showPlaceholder() {
        setLoadingVisible(false);
        setRefreshVisible(false);
        setPlaceholderVisible(true);
    }

    public void showLoading() {
        setLoadingVisible(true);
        setRefreshVisible(false);
        setPlaceholderVisible(false);
    }

    /**
     * Leaves the placeholder's visibility unchanged.
     */
    public void hideContent() {
        setLoadingVisible(false);
        setRefreshVisible(false);
    }

    /**
     * Takes effect at once if already attached, and is also stored for the next attach.
     */
    public void setRetryListener(OnClickListener listener) {
        retryListener = listener;
        if (refreshLayout != null) {
            refreshLayout.setOnClickListener(listener);
        }
    }
}
