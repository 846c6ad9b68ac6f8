/*
 * Lazily inflates a grid of hot search keywords from a ViewStub, slides it in from above, and
 * slides it back up. bindView resets the inflate flag and reopens the panel if it was shown, and
 * show inflates once per bound stub. The adapter is built once from AppManager.config.hotwords and
 * reused across rebinds. Each show attaches that adapter and a fresh click handler to the current
 * grid. A tapped cell's keyword is looked up by position in the same config list and passed to the
 * HotWordListener.
 */
package com.mivimex.yoquan.module.main;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;

import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.adapter.HotWordAdapter;
import com.mivimex.yoquan.base.BasePresenter;

/** 热门搜索关键词面板 */
public class HotWordsPanel extends BasePresenter  {

    protected GridView hotWordsGrid;
    private ViewStub stubView;
    private View panelView;
    /**
     * Whether the current stub has been inflated; cleared on each bindView because a new stub must
     * be inflated again.
     */
    private boolean loaded;
    /**
     * The requested open state, kept through unbindView so a rebind can reopen the panel.
     */
    private boolean shown = false;

    /** Adapter for hot words */
    private HotWordAdapter adapter;

    /** 3 minutes, in milliseconds */
    static final long timeoutMillis = 1000 * 180;

    /** Listener for hot words selected */
    private HotWordListener hotWordListener;

    /** Interface for hot words selected */
    public interface HotWordListener {
        void onHotWordSelected(String keyword);
    }

    public HotWordsPanel(Activity activity) {
        super(activity);
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        // The bound view must be a ViewStub, or this cast throws.
        stubView = (ViewStub) view;
        loaded = false;
        if (shown) {
            show();
        }
    }

    @Override
    public void unbindView() {
        super.unbindView();
        stubView = null;
        panelView = null;
    }

    public void show() {
        if (stubView == null) {
            return;
        }
        if (!loaded) {
            loaded = true;
            panelView = stubView.inflate();
            hotWordsGrid = (GridView) panelView.findViewById(R.id.words_grid);
        }
        if (panelView != null) {
            // Slides down from one panel height above (-1) to its place (0) over 400 ms.
            TranslateAnimation ta = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
            ta.setDuration(400);
            panelView.setAnimation(ta);
            panelView.setVisibility(View.VISIBLE);
        }

        // The adapter is created once and keeps the words given here. It is still set on every
        // show, because after a rebind the grid is a newly inflated view.
        if (adapter == null) {
            adapter = new HotWordAdapter(activity);
            adapter.setHotWords(AppManager.config.hotwords);
        }
        hotWordsGrid.setAdapter(adapter);
        hotWordsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                try  {
                    // The keyword is read from config by position rather than from the adapter, so
                    // the two must list words in the same order. An empty list or a missing
                    // listener ends the tap with no effect, and any exception from the lookup or
                    // the callback is caught.
                    if (AppManager.config.hotwords != null && !AppManager.config.hotwords.isEmpty() && hotWordListener!=null) {
                        hotWordListener.onHotWordSelected(AppManager.config.hotwords.get(position).keyword);
                    }
                } catch (Exception e) {
                }
            }
        });
        shown = true;
    }

    /** Hide hot words panel */
    public void hide() {
        if (panelView != null) {
            final TranslateAnimation ta = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
            ta.setDuration(400);
            panelView.setAnimation(ta);
            // INVISIBLE keeps the panel's layout space while it is hidden.
            panelView.setVisibility(View.INVISIBLE);
        }
        shown = false;
    }

    /**
     * Returns the requested state rather than checking the view, so it can be true while no view
     * is bound.
     */
    public boolean isVisible() {
        return shown;
    }

    /** Set the [hot word selected] listener */
    public void setHotWordListener(HotWordListener hotWordListener) {
        this.hotWordListener = hotWordListener;
    }
}
