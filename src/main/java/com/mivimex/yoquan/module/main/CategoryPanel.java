/*
 * Lazily inflates a drop-down grid of category tiles from a ViewStub, slides it in from above, and
 * slides it back up out of sight. bindView stores the stub and clears the loaded flag. show
 * inflates the stub once per bound stub, then fills the grid from AppManager.config.tabs only
 * while the grid is still empty. The shown flag outlives unbindView, so a panel that was open
 * opens again when a new stub is bound. Every tile shares one click listener, which reads the
 * tile's position tag, moves the highlight and passes the index to the CategorySelectListener.
 */
package com.mivimex.yoquan.module.main;

import android.app.Activity;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.base.BasePresenter;
import com.mivimex.yoquan.model.CategoryModel;

/**
 * 顶部更多分类栏目板
 */
public class CategoryPanel extends BasePresenter {

    /** The stub view for the panel. */
    private ViewStub stubView;

    /**
     * Root of the inflated stub. It is null until show first inflates it, and null again after
     * unbindView.
     */
    private View panelView;

    protected GridLayout categoryGrid;

    /**
     * Whether the current stub has been inflated. It is reset on every bindView, because a
     * ViewStub inflates only once and each new stub needs its own inflate.
     */
    private boolean loaded;

    /**
     * Position in AppManager.config.tabs of the highlighted tile. It is kept across rebinds, so a
     * refilled grid marks the same tile.
     */
    private int selectedIndex = 0;

    /** True if the panel is show */
    private boolean shown = false;
    private CategorySelectListener selectListener;

    public CategoryPanel(Activity activity) {
        super(activity);
    }

    @Override
    public void bindView(View view) {
        super.bindView(view);
        // The bound view must be a ViewStub; any other view makes this cast throw.
        stubView = (ViewStub) view;
        loaded = false;
        // Reopens the panel after a rebind if it was open when the old view went away.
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

        // Inflating replaces the stub with the panel layout, so this runs at most once per bound
        // stub.
        if (!loaded) {
            loaded = true;
            panelView = stubView.inflate();
            categoryGrid = (GridLayout) panelView.findViewById(R.id.gridlayout);
        }

        if (panelView != null) {
            // Slides from one full height of the panel above its place (-1) down to its laid-out
            // position (0) over 400 ms.
            TranslateAnimation ta = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
            ta.setDuration(400);

            panelView.setAnimation(ta);
            panelView.setVisibility(View.VISIBLE);
        }

        // The grid is filled only while it is empty, so later calls to show reuse the tiles. A
        // freshly inflated stub starts empty and is filled again.
        if (categoryGrid.getChildCount() <= 0) {
            final int columnCount = 3;
            categoryGrid.setColumnCount(columnCount);
            // Each tile gets a third of the screen width to match the three columns; for example,
            // a 1080 px screen gives 360 px tiles.
            int width = activity.getResources().getDisplayMetrics().widthPixels / 3;
            int height = width / 3;

            final LayoutInflater inflater = activity.getLayoutInflater();

            CategoryClickListener clickListener = new CategoryClickListener();
            if (AppManager.config.tabs != null && !AppManager.config.tabs.isEmpty()) {
                for (int i = 0; i < AppManager.config.tabs.size(); ++i) {
                    View itemView = createCategoryItem(inflater, AppManager.config.tabs.get(i), i, clickListener);
                    // A tile is marked selected only when its position equals selectedIndex, so at
                    // most one tile is highlighted.
                    itemView.setSelected(i == selectedIndex);

                    GridLayout.LayoutParams lp = new GridLayout.LayoutParams(new ViewGroup.MarginLayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

                    categoryGrid.addView(itemView, lp);
                }
            }
        }
        shown = true;
    }

    /** Hide the category panel */
    public void hide() {
        if (panelView != null) {
            // Reverses the show slide, moving from its place (0) to one panel height above (-1).
            // INVISIBLE rather than GONE keeps the panel's layout space.
            final TranslateAnimation ta = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
            ta.setDuration(400);

            panelView.setAnimation(ta);

            panelView.setVisibility(View.INVISIBLE);
        }

        shown = false;
    }

    public void setSelectedIndex(int index) {
        // An unchanged index returns early, so the same child is not switched off and back on.
        if (selectedIndex == index) {
            return;
        }
        int oldIndex = selectedIndex;
        selectedIndex = index;

        // Without a grid, only the index is stored; show applies it when it builds the tiles.
        if (categoryGrid != null) {
            View oldV = categoryGrid.getChildAt(oldIndex);
            oldV.setSelected(false);
            View newV = categoryGrid.getChildAt(selectedIndex);
            newV.setSelected(true);
        }
    }

    private View createCategoryItem(LayoutInflater inflater, CategoryModel model, int position, View.OnClickListener listener) {

        final View view = inflater.inflate(R.layout.main_more_category_item, null);
        final ImageView icon = (ImageView) view.findViewById(R.id.icon);
        final TextView textView = (TextView) view.findViewById(R.id.title_text);

        // The click listener reads this position tag back as the selected index.
        view.setTag(position);
        view.setOnClickListener(listener);

        // A null or empty picture falls back to the bundled hot icon; otherwise the image loader
        // fetches the picture into the icon.
        if (TextUtils.isEmpty(model.picture)) {
            icon.setImageResource(R.drawable.icon_hot);

        } else {
            getImageLoader().loadImage(model.picture, icon, R.drawable.no_image);
        }

        textView.setText(model.name);

        return view;
    }

    /**
     * Reports the last requested state, not actual on-screen visibility. It stays true through
     * unbindView if the panel was open.
     */
    public boolean isVisible() {
        return shown;
    }

    public void setCategorySelectListener(CategorySelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /** The interface for category selector */
    public interface CategorySelectListener {
        void onCategorySelected(int index);
    }

    /** call back for categories list */
    private class CategoryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The tag is the boxed position set in createCategoryItem, and this cast unboxes it.
            int index = (int) view.getTag();
            setSelectedIndex(index);
            if (selectListener != null) {
                selectListener.onCategorySelected(index);
            }
        }
    }
}
