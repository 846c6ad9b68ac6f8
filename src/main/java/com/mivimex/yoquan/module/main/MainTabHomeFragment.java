/*
 * Runs the home screen: a SmartTabLayout strip over a CustomViewPager with one
 * FrameHomeGoodsFragment per tab, plus a search button, a hot-words panel and a "more" category
 * panel. onCreate builds the TabInfo array, from AppManager.config.tabs or from the GoodsCategory
 * values. onCreateView caches the views, and onActivityCreated builds the adapter, binds the
 * strip, sets the listeners and binds the panels. focusIndex holds the current page across pause,
 * resume, focus loss and saved state. Each page selection calls changeFocusedPage, which finds
 * every page fragment by its "android:switcher:" tag and tells each, through
 * BooleanCallback.onResult, whether it is the focused page.
 */
package com.mivimex.yoquan.module.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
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
import com.mivimex.yoquan.base.BooleanCallback;
import com.mivimex.yoquan.base.CommonTabFragment;
import com.mivimex.yoquan.module.search.SearchActivity;
import com.mivimex.yoquan.refresh.ActionCallback;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

/**
 * 首页Fragment
 *
 */
@SuppressWarnings("unused")
public class MainTabHomeFragment extends CommonTabFragment implements View.OnClickListener, ActionCallback {
    private static final String TAG = "MainTabHomeFragment";

    /**
     * Bundle key under which onSaveInstanceState stores the current page and onCreateView reads it
     * back.
     */
    private static final String SAVED_FOCUS_INDEX_KEY = "KEY_SAVED_FOCUS_INDEX";

    /**
     * Plain views passed to the panels' bindView each time the view is created.
     */
    private View hotWordStub, moreStub;
    private View contentView;

    private View searchButton, moreButton, moreLayout;
    private TextView hotWordText;
    private ImageView moreIcon;

    /**
     * Built in onCreate and used in onActivityCreated for the adapter and the off-screen page
     * limit.
     */
    private TabInfo[] tabInfos;
    private SmartTabLayout tabLayout;
    private CustomViewPager viewPager;
    private HomeTabPageAdapter pageAdapter;

    /**
     * Created once in onActivityCreated and kept across view recreation. onResume, onPause and
     * onDestroy call them without null checks, so they depend on onActivityCreated having run.
     */
    private HotWordsPanel hotWordPopup;
    private CategoryPanel morePopup;

    /**
     * Last known current page. It is restored from saved state, updated on pause and on focus
     * loss, and applied in onActivityCreated and onResume.
     */
    private int focusIndex;

    public MainTabHomeFragment() {
        userVisible = true;
    }

    public static MainTabHomeFragment newInstance(int pageIndex) {
        MainTabHomeFragment fragment = new MainTabHomeFragment();
        Bundle args = new Bundle();
        args.putInt("page_index", pageIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadTabInfos();
    }

    @Override
    public void onResume() {
        super.onResume();
        hotWordPopup.onHide();
        morePopup.onHide();
        registerActivityKeyListener();
        if (isUserVisible()) {
            setPageFocus(true);
        }
        // Reapplies the page recorded in onPause or onResult.
        if (viewPager != null) {
            viewPager.setCurrentItem(focusIndex);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hotWordPopup.onShow();
        morePopup.onShow();
        unregisterActivityKeyListener();
        if (isUserVisible()) {
            setPageFocus(false);
        }
        // Records the page before pausing so onResume can return to it, or 0 when there is no
        // pager.
        focusIndex = viewPager != null ? viewPager.getCurrentItem() : 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (viewPager != null) {
            outState.putInt(SAVED_FOCUS_INDEX_KEY, viewPager.getCurrentItem());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hotWordPopup.onDetach();
        morePopup.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_home_tab_layout, container, false);

        viewPager = (CustomViewPager) view.findViewById(R.id.viewpager);
        // The right-hand container is shown but its image inside is hidden.
        view.findViewById(R.id.right_image_layout).setVisibility(View.VISIBLE);
        view.findViewById(R.id.right_image).setVisibility(View.GONE);
        searchButton = view.findViewById(R.id.img_search);
        hotWordText = (TextView) view.findViewById(R.id.txt_words);
        moreLayout = view.findViewById(R.id.pager_title_more_layout);
        moreIcon = (ImageView) view.findViewById(R.id.pager_title_more_icon);
        moreButton = view.findViewById(R.id.pager_title_more);
        final TextView searchText = (TextView) view.findViewById(R.id.txt_search);
        searchText.setText(R.string.search_title_def);

        tabLayout = (SmartTabLayout) view.findViewById(R.id.pager_title_strip);
        // The more-panel animations fade the tab strip through this reference.
        contentView = tabLayout;

        // Restores the page saved by onSaveInstanceState, defaulting to 0. onActivityCreated
        // applies it.
        if (savedInstanceState != null) {
            focusIndex = savedInstanceState.getInt(SAVED_FOCUS_INDEX_KEY, 0);
        }

        hotWordStub = view.findViewById(R.id.word_viewstub);
        moreStub = view.findViewById(R.id.more_viewstub);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs tabInfos, which onCreate built.
        pageAdapter = new HomeTabPageAdapter(getContext(), getChildFragmentManager(), tabInfos);
        viewPager.setAdapter(pageAdapter);
        // The page is set before the strip is bound, so the strip starts on the restored page.
        viewPager.setCurrentItem(focusIndex);
        // With the limit equal to the tab count, all pages stay created, so changeFocusedPage can
        // reach each one by tag.
        viewPager.setOffscreenPageLimit(tabInfos.length);
        tabLayout.setViewPager(viewPager);
        resetTabTypeface(tabLayout, pageAdapter.getCount());

        if (ApiUtils.hasHoneycomb()) {
            viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                @Override
                @TargetApi(11)
                public void transformPage(View view, float position) {
                    // Alpha fades with distance from centre. Position -0.25 gives 0.75 and 0.6
                    // gives 0.4. Pages at or beyond one full width either side stay fully opaque.
                    if (position <= -1.0F) {
                        view.setAlpha(1.0F);
                    }
                    else if (position <= 0.0F) {
                        view.setAlpha(1.0F + position);
                    }
                    else if (position <= 1.0F) {
                        view.setAlpha(1.0F - position);
                    }
                    else {
                        view.setAlpha(1.0F);
                    }
                }
            });

        }

        // Page changes are received through the tab strip, which is bound to the pager.
        tabLayout.setOnPageChangeListener(new PageChangeListener());
        searchButton.setOnClickListener(this);
        hotWordText.setOnClickListener(this);
        moreLayout.setOnClickListener(this);

        // The panels are created once. bindView is called again each time the view is recreated,
        // so they attach to the new stubs.
        if (hotWordPopup == null) {
            // The fragment's context is its host activity, and the panel needs it as an Activity.
            hotWordPopup = new HotWordsPanel((Activity) getContext());
            hotWordPopup.setHotWordListener(new HotWordsPanel.HotWordListener() {
                @Override
                public void onHotWordSelected(String word) {
                    Intent intent = new Intent(getActivity(), SearchActivity.class);
                    intent.putExtra("extra_key", word);
                    startActivity(intent);
                    // Closes the panel and restores the label after starting the search.
                    hideHotWords();
                }
            });
        }
        hotWordPopup.bindView(hotWordStub);

        if (morePopup == null) {
            morePopup = new CategoryPanel((Activity) getContext());
            morePopup.setCategorySelectListener(new CategoryPanel.CategorySelectListener() {
                @Override
                public void onCategorySelected(int position) {
                    // Closes the panel, then scrolls to the picked page. If the page changes, the
                    // page change listener also updates focus.
                    hideMorePanel();
                    if (viewPager != null) {
                        viewPager.setCurrentItem(position, true);
                        onMorePageSelected(position);
                    }
                }
            });
        }
        morePopup.bindView(moreStub);
    }

    @Override
    public void onResult(boolean focus) {
        // On focus gain, the current page gets focus again. On loss, the index is stored in
        // focusIndex so it can be restored later.
        super.onResult(focus);
        LogUtils.i(TAG, "focus " + focus);
        if (focus) {
            int index = getCurrentIndex();
            LogUtils.i(TAG, "focus index=" + index);
            changeFocusedPage(index);
        }
        else {
            focusIndex = viewPager != null ? viewPager.getCurrentItem() : 0;
        }
        setPageFocus(focus);
    }

    /**
     * Returns 0 until the pager exists.
     */
    public int getCurrentIndex() {
        return viewPager != null ? viewPager.getCurrentItem() : 0;
    }

    private void loadTabInfos() {
        // One tab per config entry. Each tab's arguments carry its position and category_id, and
        // tabIndex holds the category_id. Entries with category_id 0 stay but take the unknown
        // category's title.
        if (AppManager.config != null && AppManager.config.tabs != null && !AppManager.config.tabs.isEmpty()) {
            LogUtils.i("YoQuanApplication", "tabs=" + JsonUtils.toJson(AppManager.config.tabs));
            tabInfos = new TabInfo[AppManager.config.tabs.size()];
            for (int i = 0; i < AppManager.config.tabs.size(); i++) {
                Bundle args = new Bundle();
                args.putInt("page_index", i);
                args.putInt("extra_key_category", AppManager.config.tabs.get(i).category_id);
                TabInfo tab = new TabInfo();
                tab.tabIndex = AppManager.config.tabs.get(i).category_id;
                tab.title = AppManager.config.tabs.get(i).name;
                tab.fragmentClassName = FrameHomeGoodsFragment.class.getName();
                tab.arguments = args;
                if (tab.tabIndex == 0) {
                    tab.title = EnumConfig.GoodsCategory.unknown.getName();
                }
                tabInfos[i] = tab;
            }
        }
        else {
            // Fallback: one tab per GoodsCategory value, including index 0, with the value's index
            // as the category.
            EnumConfig.GoodsCategory[] allTabs = EnumConfig.GoodsCategory.values();
            tabInfos = new TabInfo[allTabs.length];
            for (int i = 0; i < allTabs.length; i++) {
                Bundle args = new Bundle();
                args.putInt("page_index", i);
                args.putInt("extra_key_category", allTabs[i].getIndex());
                TabInfo tab = new TabInfo();
                tab.tabIndex = allTabs[i].getIndex();
                tab.title = allTabs[i].getName();
                tab.fragmentClassName = FrameHomeGoodsFragment.class.getName();
                tab.arguments = args;
                tabInfos[i] = tab;
            }
        }
    }

    /**
     * Sets a normal typeface on each tab view that is a TextView and skips the others. It is
     * called once after the strip is bound.
     */
    public static void resetTabTypeface(SmartTabLayout layout, int tabCount) {
        for (int index = 0; index < tabCount; ++index) {
            View tabView = layout.getTabAt(index);
            if (tabView != null && tabView instanceof TextView) {
                TextView view = (TextView) tabView;
                view.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    private void handlePageScrolled(int position) {
        switch (position) {
            //nothing
        }
    }

    private void handlePageSelected(int position) {
        switch (position) {
            //nothing
        }
    }

    /**
     * Example with 3 pages and index 1: page 0 gets onResult(false), page 1 gets true and page 2
     * gets false. Missing or detached pages are skipped, and focusIndex is updated first.
     */
    private void changeFocusedPage(int index) {
        if (pageAdapter == null || viewPager == null) {
            return;
        }
        focusIndex = index;
        FragmentManager fragmentManager = getChildFragmentManager();
        for (int i = 0; i < pageAdapter.getCount(); i++) {
            Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag(viewPager.getId(), i));
            if (fragment != null && !fragment.isDetached()) {
                if (fragment instanceof BooleanCallback) {
                    ((BooleanCallback) fragment).onResult(i == index);
                    LogUtils.i(TAG, "changePageFocusChange " + "focus index=" + index);
                }
            }
        }
    }

    /**
     * Builds tags of the form android:switcher:<pager id>:<index>, so lookups find only pages
     * registered under that form.
     */
    private static String fragmentTag(int viewId, long index) {
        return "android:switcher:" + viewId + ":" + index;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.img_search: {
                startActivity(new Intent(getActivity(), SearchActivity.class));
            }
            break;
            case R.id.txt_words: {
                // Toggles the hot-words panel. The label switches to a close prompt while it is
                // open, and hideHotWords sets it back to R.string.hot_word.
                boolean showFlag = hotWordPopup.isVisible();
                if (!showFlag) {
                    hotWordPopup.show();
                    hotWordText.setText("关闭热搜");
                }
                else {
                    hideHotWords();
                }
            }
            break;
            case R.id.pager_title_more_layout: {
                boolean showFlag = morePopup.isVisible();
                if (!showFlag) {
                    showMorePanel();
                }
                else {
                    hideMorePanel();
                }
            }
            break;
        }
    }

    private void hideHotWords() {
        // The check makes repeated calls do nothing once the panel is hidden.
        if (hotWordPopup.isVisible()) {
            hotWordPopup.hide();
            hotWordText.setText(R.string.hot_word);
        }
    }

    private void showMorePanel() {
        // Fades the strip from 1 to 0 and turns the icon 0 to 180 degrees over 400 ms. fillAfter
        // keeps the icon turned after the animation ends.
        morePopup.show();
        AlphaAnimation animationA = new AlphaAnimation(1.0f, 0);
        animationA.setDuration(400);
        RotateAnimation animationB = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationB.setDuration(400);
        animationB.setFillAfter(true);
        contentView.setAnimation(animationA);
        moreIcon.startAnimation(animationB);
    }

    private void hideMorePanel() {
        morePopup.hide();
        // Reverses showMorePanel: the strip fades back in, and the icon turns 180 to 360 degrees,
        // ending where it started.
        AlphaAnimation animationA = new AlphaAnimation(0, 1.0f);
        animationA.setDuration(400);
        RotateAnimation animationB = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animationB.setDuration(400);
        animationB.setFillAfter(true);
        contentView.setAnimation(animationA);
        moreIcon.startAnimation(animationB);
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Back closes the hot-words panel first, then the more panel, and consumes the key.
        // Otherwise the key goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hotWordPopup != null && hotWordPopup.isVisible()) {
                hideHotWords();
                return true;
            }
            if (morePopup != null && morePopup.isVisible()) {
                hideMorePanel();
                return true;
            }
        }
        return super.handleKeyEvent(keyCode, event);
    }

    private void setPageFocus(boolean focus) {
    }

    public void setTabTitle(int index, String title) {
        // Changes nothing if the activity is gone or finishing, the strip is missing, the title is
        // empty, or the tab already shows that text.
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (tabLayout == null) {
                return;
            }
            if (TextUtils.isEmpty(title)) {
                return;
            }
            View tabView = tabLayout.getTabAt(index);
            if (tabView != null && tabView instanceof TextView) {
                TextView textView = (TextView) tabView;
                if (!textView.getText().toString().equals(title)) {
                    textView.setText(title);
                }
            }
        }
    }

    @Override
    public void perform() {
        // Forwards the action to whichever page is current.
        notifyPageFragment(this, viewPager, pageAdapter);
    }

    /**
     * Finds the current page in the fragment's child manager by tag and calls perform only if that
     * page implements ActionCallback and is attached.
     */
    public static void notifyPageFragment(Fragment fragment, ViewPager targetPager, PagerAdapter adapter) {
        if (targetPager == null || adapter == null) {
            return;
        }
        int itemId = targetPager.getCurrentItem();
        FragmentManager fragmentManager = fragment.getChildFragmentManager();
        Fragment pageFragment = fragmentManager.findFragmentByTag(fragmentTag(targetPager.getId(), itemId));
        if (pageFragment == null || pageFragment.isDetached()) {
            return;
        }
        if (pageFragment instanceof ActionCallback) {
            ((ActionCallback) pageFragment).perform();
        }
    }

    private void onMorePageSelected(int index) {

    }

    /**
     * Only page selection acts; scroll and state events do nothing.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Focus moves to the new page first, then handlePageSelected runs.
            changeFocusedPage(position);
            handlePageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                //nothing
            }
        }
    }

}
