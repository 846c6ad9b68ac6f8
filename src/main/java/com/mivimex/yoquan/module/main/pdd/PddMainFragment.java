/*
 * Shows a tabbed pager of PddMainGoodsFragment pages, one per category from AppManager.config or,
 * if that list is missing or empty, one per EnumConfig.GoodsCategory value. Tabs are built in
 * onCreate, views are looked up in onCreateView, and the adapter and both panels are wired in
 * onActivityCreated; the lifecycle callbacks rely on that order. The selected index is kept in
 * focusIndex across pause, resume and saved state. Each page selection goes to the host's
 * listener, and each child page is told by tag whether it is the focused one. The back key closes
 * the hot-word or category panel before anything else, and perform() passes a refresh to the
 * current page.
 */
package com.mivimex.yoquan.module.main.pdd;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bin.common.utils.ApiUtils;
import com.bin.common.utils.JsonUtils;
import com.bin.common.utils.LogUtils;
import com.bin.common.widget.CustomViewPager;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.EnumConfig;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.base.CommonTabFragment;
import com.mivimex.yoquan.base.BooleanCallback;
import com.mivimex.yoquan.module.main.CategoryPanel;
import com.mivimex.yoquan.module.main.HomeTabPageAdapter;
import com.mivimex.yoquan.module.main.HotWordsPanel;
import com.mivimex.yoquan.module.main.TabInfo;
import com.mivimex.yoquan.module.search.SearchActivity;
import com.mivimex.yoquan.refresh.ActionCallback;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class PddMainFragment extends CommonTabFragment implements View.OnClickListener, ActionCallback {

    private static final String TAG = "PddMainFragment";

    /**
     * Bundle key for the selected page index, written in onSaveInstanceState and read in
     * onCreateView.
     */
    private static final String SAVED_FOCUS_INDEX_KEY = "KEY_SAVED_FOCUS_INDEX";

    private CustomViewPager viewPager;
    private HomeTabPageAdapter pageAdapter;
    private SmartTabLayout tabLayout;
    private TabInfo[] tabs;
    /**
     * Page to show: set from saved state, on pause, when the fragment becomes hidden, and in
     * updateChildFocus; applied to the pager when the adapter is set and again in onResume.
     */
    private int focusIndex;
    /**
     * Refers to the same view as tabLayout and is the target of the fade animations when the
     * category panel opens or closes.
     */
    private View tabStripView;
    private View searchIcon;
    private TextView hotWordText;
    private View wordViewStub;
    /**
     * Created once in onActivityCreated and bound to the placeholder view; onResume, onPause,
     * onDestroy and onClick call it without a null check, so they need onActivityCreated to have
     * run.
     */
    private CategoryPanel categoryPopup;
    /**
     * Created and bound in onActivityCreated like categoryPopup, and called without a null check
     * in the same lifecycle methods.
     */
    private HotWordsPanel hotWordPanel;
    private View moreViewStub;//全部分类下拉面板的占位视图
    private ImageView moreIcon;
    private View moreLayout;

    /**
     * Set by the host through setPageIndexListener; onPageSelected checks it for null before using
     * it.
     */
    private OnPageIndexListener pageIndexListener;

    public interface OnPageIndexListener {
        void onPageIndexChanged(int pageIndex);
    }

    /**
     * Sets the inherited userVisible flag before any lifecycle callback runs.
     */
    public PddMainFragment() {
        userVisible = true;
    }

    /**
     * Stores pageIndex under "page_index", the same key initTabs puts in each child page's
     * arguments.
     */
    public static PddMainFragment newInstance(int pageIndex) {
        PddMainFragment fragment = new PddMainFragment();
        Bundle args = new Bundle();
        args.putInt("page_index", pageIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tabs must exist before onActivityCreated, which sizes the adapter and the offscreen
        // limit from them.
        initTabs();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both panels are told the fragment is shown each time it resumes, and hidden again in
        // onPause.
        hotWordPanel.onShow();
        categoryPopup.onShow();
        registerActivityKeyListener();

        if (isUserVisible()) {
            onFocusChanged(true);
        }

        // Moves the pager back to the page recorded in onPause or restored from saved state.
        if (viewPager != null) {
            viewPager.setCurrentItem(focusIndex);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hotWordPanel.onHide();
        categoryPopup.onHide();
        unregisterActivityKeyListener();
        if (isUserVisible()) {
            onFocusChanged(false);
        }
        // Falls back to 0 when there is no pager yet, so the next resume opens the first page.
        focusIndex = (viewPager != null) ? viewPager.getCurrentItem() : 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (viewPager != null) {
            // Nothing is saved if the view was never created; onCreateView then reads the default
            // 0.
            outState.putInt(SAVED_FOCUS_INDEX_KEY, viewPager.getCurrentItem());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hotWordPanel.onDetach();
        categoryPopup.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.jd_main_fragment, container, false);
        viewPager = (CustomViewPager) view.findViewById(R.id.viewpager);

        view.findViewById(R.id.right_image_layout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.right_image).setVisibility(View.GONE);

        searchIcon = view.findViewById(R.id.img_search);
        hotWordText = (TextView) view.findViewById(R.id.txt_words);
        moreLayout = view.findViewById(R.id.pager_title_more_layout);
        moreIcon = (ImageView) view.findViewById(R.id.pager_title_more_icon);
        ((TextView)view.findViewById(R.id.txt_search)).setText(R.string.search_title_def);

        tabLayout = (SmartTabLayout) view.findViewById(R.id.pager_title_strip);
        tabStripView = tabLayout;

        if (savedInstanceState != null) {
            // Restored before onActivityCreated applies focusIndex with setCurrentItem.
            focusIndex = savedInstanceState.getInt(SAVED_FOCUS_INDEX_KEY, 0);
        }
        wordViewStub = (View) view.findViewById(R.id.word_viewstub);
        moreViewStub = (View) view.findViewById(R.id.more_viewstub);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is built from tabs in initTabs and uses the child fragment manager, which is
        // where updateChildFocus and refreshCurrentPage look up pages by tag.
        pageAdapter = new HomeTabPageAdapter(getContext(), getChildFragmentManager(), tabs);
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(focusIndex);
        // A limit equal to the tab count keeps every page alive, so updateChildFocus can find each
        // created page by its tag.
        viewPager.setOffscreenPageLimit(tabs.length);

        tabLayout.setViewPager(viewPager);
        // Resets every tab that is a TextView to a normal typeface once the tab layout has built
        // its tabs from the pager.
        resetTabStyles(tabLayout, pageAdapter.getCount());

        if (ApiUtils.hasHoneycomb()) {
            viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void transformPage(View page, float position) {
                    // Fades pages by their distance from the centre: at position -0.25 alpha is
                    // 0.75, at 0.4 it is 0.6, and at ±1 or beyond the page is fully opaque again.
                    if (position <= -1.0f) {
                        page.setAlpha(1.0f);
                    } else if (position <= 0.0f) {
                        page.setAlpha(1.0f + position);
                    } else if (position <= 1.0f) {
                        page.setAlpha(1.0f - position);
                    } else {
                        page.setAlpha(1.0f);
                    }
                }
            });
        }

        // The listener is registered on the tab layout, not on the pager, so page selections go
        // through SmartTabLayout to PageChangeListener.
        tabLayout.setOnPageChangeListener(new PageChangeListener());

        searchIcon.setOnClickListener(this);
        hotWordText.setOnClickListener(this);
        moreLayout.setOnClickListener(this);

        // Panels are created only once, but they are bound again on every call because the
        // placeholder views come from the newly inflated layout.
        if (hotWordPanel == null) {
            hotWordPanel = new HotWordsPanel((Activity) getContext());
            hotWordPanel.setHotWordListener(new HotWordsPanel.HotWordListener() {
                @Override
                public void onHotWordSelected(String text) {
                    Intent it = new Intent(getActivity(), SearchActivity.class);
                    it.putExtra("extra_key", text);
                    startActivity(it);
                    hideHotWordPanel();
                }
            });
        }
        hotWordPanel.bindView(wordViewStub);

        if (categoryPopup == null) {
            categoryPopup = new CategoryPanel((Activity) getContext());
            categoryPopup.setCategorySelectListener(new CategoryPanel.CategorySelectListener() {
                @Override
                public void onCategorySelected(int position) {
                    expandMorePanel();
                    if (viewPager != null) {
                        viewPager.setCurrentItem(position, true);
                        onCategoryPicked(position);
                    }
                }
            });
        }
        categoryPopup.bindView(moreViewStub);
    }

    @Override
    public void onResult(boolean isVisible) {
        super.onResult(isVisible);

        LogUtils.i(TAG, "focus " + isVisible);

        // When the fragment becomes visible, focus goes to the current child page; when it becomes
        // hidden, the current page is remembered so that onResume can restore it.
        if (isVisible) {
            final int pageIndex = getCurrentPageIndex();
            LogUtils.i(TAG, "focus index=" + pageIndex);
            updateChildFocus(pageIndex);
        } else {
            focusIndex = (viewPager != null) ? viewPager.getCurrentItem() : 0;
        }

        onFocusChanged(isVisible);
    }

    /**
     * 獲取當前頁碼
     */
    public int getCurrentPageIndex() {
        // Returns 0 while the view does not exist.
        if (null != viewPager) {
            return viewPager.getCurrentItem();
        }
        return 0;
    }

    private void initTabs() {
        // Configured tabs are used only when the config, its tab list and at least one entry are
        // present; otherwise the enum fallback below runs.
        if (null != AppManager.config && null != AppManager.config.tabs && !AppManager.config.tabs.isEmpty()) {
            LogUtils.i("YoQuanApplication", "pdd tabs=" + JsonUtils.toJson(AppManager.config.tabs));
            tabs = new TabInfo[AppManager.config.tabs.size()];
            for (int i = 0; i < AppManager.config.tabs.size(); i++) {
                final Bundle bundle = new Bundle();
                bundle.putInt("page_index", i);
                bundle.putInt("extra_key_category", AppManager.config.tabs.get(i).category_id);
                TabInfo info = new TabInfo();
                info.tabIndex = AppManager.config.tabs.get(i).category_id;
                info.title = AppManager.config.tabs.get(i).name;
                info.fragmentClassName = PddMainGoodsFragment.class.getName();
                info.arguments = bundle;
                // A category_id of 0 ignores the configured name; for example, a tab {category_id
                // 0, name "x"} shows the title of GoodsCategory.unknown.
                if (info.tabIndex == 0) {
                    info.title = EnumConfig.GoodsCategory.unknown.getName();
                }
                tabs[i] = info;
            }
        } else {
            // Fallback: one tab per enum constant, in declaration order, with the enum index used
            // as both tabIndex and the category argument.
            EnumConfig.GoodsCategory[] categories = EnumConfig.GoodsCategory.values();
            tabs = new TabInfo[categories.length];
            for (int i = 0; i < categories.length; i++) {
                final Bundle bundle = new Bundle();
                bundle.putInt("page_index", i);
                bundle.putInt("extra_key_category", categories[i].getIndex());
                TabInfo info = new TabInfo();
                info.tabIndex = categories[i].getIndex();
                info.title = categories[i].getName();
                info.fragmentClassName = PddMainGoodsFragment.class.getName();
                info.arguments = bundle;
                tabs[i] = info;
            }
        }
    }

    /**
     * Tabs that are missing or are not TextViews are skipped.
     */
    public static void resetTabStyles(SmartTabLayout tabLayout, int tabcount) {
        for (int i = 0; i < tabcount; i++) {
            final View view = tabLayout.getTabAt(i);
            if (null != view && view instanceof TextView) {
                ((TextView) view).setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    /**
     * Every created page gets onResult, true only for the selected one; for example, with 4 pages
     * and pageIndex 2, pages 0, 1 and 3 get false and page 2 gets true. Pages that are missing or
     * detached are skipped.
     */
    private void updateChildFocus(int pageIndex) {
        if (pageAdapter != null && viewPager != null) {
            focusIndex = pageIndex;
            FragmentManager fm = getChildFragmentManager();
            for (int i = 0; i < pageAdapter.getCount(); i++) {
                Fragment fragment = fm.findFragmentByTag(getSwitcherTag(viewPager.getId(), i));
                if (fragment != null && !fragment.isDetached() && fragment instanceof BooleanCallback) {
                    ((BooleanCallback) fragment).onResult(i == pageIndex);
                    LogUtils.i(TAG, "changePageFocusChange focus index=" + pageIndex);
                }
            }
        }
    }

    /**
     * Builds the tag from the pager id and position, for example "android:switcher:" + viewId +
     * ":3"; both page lookups in this class depend on this format.
     */
    private static String getSwitcherTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_search: {
                Intent it = new Intent(getActivity(), SearchActivity.class);
                startActivity(it);
            }
            break;
            case R.id.txt_words: {
                // Toggles the hot-word panel, and the label switches between the close text and
                // the default hot-word string.
                if (hotWordPanel.isVisible()) {
                    hideHotWordPanel();
                } else {
                    hotWordPanel.show();
                    hotWordText.setText("关闭热搜");
                }
            }
            break;
            case R.id.pager_title_more_layout:
                // A visible panel is closed through expandMorePanel; otherwise collapseMorePanel
                // opens it.
                if (categoryPopup.isVisible()) {
                    expandMorePanel();
                } else {
                    collapseMorePanel();
                }
                break;
        }
    }

    private void hideHotWordPanel() {
        if (hotWordPanel.isVisible()) {
            hotWordPanel.hide();
            hotWordText.setText(R.string.hot_word);
        }
    }

    private void collapseMorePanel() {
        // Opening fades the tab strip from 1 to 0 and turns the arrow 0→180°; fillAfter keeps the
        // arrow at its final angle.
        categoryPopup.show();
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setDuration(400);
        RotateAnimation ra = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(400);
        ra.setFillAfter(true);
        tabStripView.setAnimation(alpha);
        moreIcon.startAnimation(ra);
    }

    private void expandMorePanel() {
        // Closing reverses that: the strip fades from 0 to 1 and the arrow turns 180→360°, which
        // leaves it at its starting angle.
        categoryPopup.hide();
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(400);
        RotateAnimation ra = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(400);
        ra.setFillAfter(true);
        tabStripView.setAnimation(alpha);
        moreIcon.startAnimation(ra);
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Back first closes the hot-word panel, then the category panel, and consumes the key in
        // either case; otherwise the key goes to the parent class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hotWordPanel != null && hotWordPanel.isVisible()) {
                hideHotWordPanel();
                return true;
            } else if (categoryPopup != null && categoryPopup.isVisible()) {
                expandMorePanel();
                return true;
            }
        }
        return super.handleKeyEvent(keyCode, event);
    }

    public void setTabTitle(int sort, String text) {
        // Does nothing while the activity is missing or finishing, before the tab layout exists,
        // or for empty text; the tab text is set only if it differs.
        if (getActivity() != null && !getActivity().isFinishing() && tabLayout != null && !TextUtils.isEmpty(text)) {
            View v = tabLayout.getTabAt(sort);
            if (null != v && v instanceof TextView) {
                if (!((TextView) v).getText().toString().equals(text)) {
                    ((TextView) v).setText(text);
                }
            }
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Order on selection: the host listener, then child focus (which also updates
            // focusIndex), then the page hook.
            if (pageIndexListener != null) {
                pageIndexListener.onPageIndexChanged(position);
            }
            updateChildFocus(position);
            onPageChanged(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    @Override
    public void perform() {
        refreshCurrentPage(this, viewPager, pageAdapter);
    }

    /**
     * Static so any fragment whose child manager holds the pager's pages can use it; only the
     * current page is refreshed, and only if it implements ActionCallback.
     */
    public static void refreshCurrentPage(Fragment fr, ViewPager viewPager, PagerAdapter pagerAdapter) {
        if (viewPager != null && pagerAdapter != null) {
            int currentIndex = viewPager.getCurrentItem();
            Fragment childFragment = fr.getChildFragmentManager().findFragmentByTag(PddMainFragment.getSwitcherTag(viewPager.getId(), currentIndex));
            if (childFragment != null && !childFragment.isDetached() && childFragment instanceof ActionCallback) {
                ((ActionCallback) childFragment).perform();
            }
        }
    }

    /**
     * The listener can also be replaced after the fragment is attached, as the activity does after
     * recreation.
     */
    public void setPageIndexListener(OnPageIndexListener pageIndexListener) {
        this.pageIndexListener = pageIndexListener;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Intercepters
    ///////////////////////////////////////////////////////////////////////////

    private void onFocusChanged(boolean isVisible) {

    }

    /**
     * Called from onPageSelected with the new index after the child pages have been given focus;
     * it has no cases.
     */
    private void onPageChanged(int pageIndex) {
        switch (pageIndex) {

        }
    }

    private void onTabChanged(int tabIndex) {
        switch (tabIndex) {

        }
    }

    /**
     * Receives the pager position picked in the category panel, after the pager has been moved to
     * it.
     */
    private void onCategoryPicked(int category) {
        switch (category) {

        }
    }

}
