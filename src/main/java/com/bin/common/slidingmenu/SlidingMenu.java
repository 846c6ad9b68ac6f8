package com.bin.common.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A menu lying under the content, uncovered by dragging the content aside (see
 * {@link CustomViewAbove}); attachToActivity puts the activity's whole window content into it.
 */
public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;

    private final CustomViewAbove viewAbove;
    private View menu;

    public SlidingMenu(Context context) {
        super(context);
        viewAbove = new CustomViewAbove(context);
        // Added first so it stays above the menu that setMenu inserts below it.
        addView(viewAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        if (menu != null) removeView(menu);
        menu = view;
        // Index 0 draws the menu under the sliding layer; a previous menu is removed first.
        addView(view, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** LEFT puts the menu left of the content; any other mode, right of it. */
    public void setMode(int mode) {
        viewAbove.mode = mode;
    }

    /** 0: drags start at the edge only, 1: anywhere, 2: never. */
    public void setTouchModeAbove(int touchMode) {
        viewAbove.touchMode = touchMode;
    }

    public void setSlidingEnabled(boolean enabled) {
        viewAbove.slidingEnabled = enabled;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        viewAbove.openedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        viewAbove.closedListener = listener;
    }

    public void setOnPageChangeListener(CustomViewAbove.OnPageChangeListener listener) {
        viewAbove.setOnPageChangeListener(listener);
    }

    public void addIgnoredView(View v) {
        // The same view may be added twice; remove takes out one occurrence at a time.
        viewAbove.ignoredViews.add(v);
    }

    public void removeIgnoredView(View v) {
        viewAbove.ignoredViews.remove(v);
    }

    /**
     * Moves the window's content (the decor view's child, action bar included) into the sliding
     * layer and puts this menu in its place; it takes the window background so it slides opaque.
     */
    public void attachToActivity(Activity activity, int slideStyle, boolean actionbarOverlay) {
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        // Read before the move, so the content can carry the window background and hide the menu
        // beneath it. A theme without one gives 0, which clears the background.
        int background = a.getResourceId(0, 0);
        a.recycle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        decorChild.setBackgroundResource(background);
        // A view can have only one parent, so it must leave the decor before viewAbove can take
        // it.
        decor.removeView(decorChild);
        decor.addView(this);
        viewAbove.addView(decorChild, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }
}
