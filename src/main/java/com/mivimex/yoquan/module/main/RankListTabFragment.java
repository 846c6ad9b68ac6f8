/*
 * Hosts one ViewPager page per EnumConfig.ModuleRankTab value, each page a RankListFragment, with
 * a SmartTabLayout strip above. Tab descriptors are built in onCreate, views are found in
 * onCreateView, and the adapter, strip and fading page transformer are wired in onActivityCreated,
 * so that order must hold. The current page index is kept in focusIndex across pause and resume,
 * and in the saved state across recreation. Child pages are found by an "android:switcher:" tag
 * made from the pager id and position. Through that lookup, focus changes reach each
 * BooleanCallback page and perform() reaches the current ActionCallback page.
 */
package com.mivimex.yoquan.module.main;

import android.annotation.TargetApi;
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
import android.widget.TextView;

import com.bin.common.utils.ApiUtils;
import com.bin.common.utils.LogUtils;
import com.bin.common.widget.CustomViewPager;
import com.mivimex.yoquan.EnumConfig;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.base.BooleanCallback;
import com.mivimex.yoquan.base.CommonTabFragment;
import com.mivimex.yoquan.refresh.ActionCallback;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

/**
 * 排行榜 Tab 页，每个排行分类一页
 */
public class RankListTabFragment extends CommonTabFragment implements View.OnClickListener, ActionCallback {
    private static final String LOG_TAG = "MainTabHomePriceFragment";
    private static final String SAVED_FOCUS_INDEX_KEY = "KEY_SAVED_FOCUS_INDEX";

    private HomeTabPageAdapter adapter;
    private CustomViewPager viewPager;
    private SmartTabLayout tabLayout;
    private View tabLayoutView;

    /**
     * Page to show on resume and after recreation. It is updated on pause, on losing focus, on
     * page selection and from saved state.
     */
    private int focusIndex;
    private TabInfo tabs[];

    public RankListTabFragment() {
        // Sets the base class's userVisible flag before any lifecycle callback runs.
        userVisible = true;
    }

    /** Fragment with a page index */
    public static RankListTabFragment newInstance(int pageIndex) {
        RankListTabFragment fragment = new RankListTabFragment();
        Bundle args = new Bundle();
        // Arguments go in a Bundle because, unlike constructor parameters, they survive fragment
        // recreation.
        args.putInt("page_index", pageIndex);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tabs must exist before onActivityCreated builds the adapter from them.
        initTabs();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerActivityKeyListener();

        if (isUserVisible()) {
            onFocusChanged(true);
        }

        if (viewPager != null) {
            // Restores the page remembered in onPause.
            viewPager.setCurrentItem(focusIndex);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterActivityKeyListener();

        if (isUserVisible()) {
            onFocusChanged(false);
        }

        // Remembers the current page for onResume, falling back to 0 when no pager exists.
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.frame_home_tab_rank_fragment, container, false);

        viewPager = (CustomViewPager) contentView.findViewById(R.id.viewpager);
        tabLayout  = (SmartTabLayout) contentView.findViewById(R.id.pager_title_strip);
        tabLayoutView = tabLayout;

        // A recreated fragment restores the page saved in onSaveInstanceState, defaulting to 0.
        if (savedInstanceState != null) {
            focusIndex = savedInstanceState.getInt(SAVED_FOCUS_INDEX_KEY, 0);
        }

        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so viewPager and tabLayout are set, and after onCreate, so tabs
        // is filled.
        adapter = new HomeTabPageAdapter(getContext(), getChildFragmentManager(), tabs);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(focusIndex);
        // An off-screen limit equal to the tab count keeps every page fragment alive, so
        // setFocusedPage can find each one by tag.
        viewPager.setOffscreenPageLimit(tabs.length);

        tabLayout.setViewPager(viewPager);
        // Must follow setViewPager, which creates the tab views that resetTabStyles looks up.
        resetTabStyles(tabLayout, adapter.getCount());
        if (ApiUtils.hasHoneycomb()) {
            viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                @TargetApi(11)
                @Override
                public void transformPage(View page, float position) {
                    // Fades a page by its distance from the centre: the centred page is opaque,
                    // and position 0.25 or -0.25 gives alpha 0.75. Alpha falls toward 0 as the
                    // page nears one page away, and pages beyond that range are reset to opaque.
                    if (position <= -1.0f) {
                        page.setAlpha(1.0f);
                    } else if (position <= 0.0f) {
                        page.setAlpha(1 + position);
                    } else if (position <= 1.0f) {
                        page.setAlpha(1 - position);
                    } else {
                        page.setAlpha(1.0f);
                    }
                }
            });
        }
        // Page selection is received through the tab strip's listener and passed to
        // setFocusedPage.
        tabLayout.setOnPageChangeListener(new PageChangeListener());
    }

    @Override
    public void onResult(boolean focused) {
        // Gaining focus hands focus to the current page and takes it from the other pages. Losing
        // focus only remembers the page index.
        super.onResult(focused);
        LogUtils.i(LOG_TAG, "focus " + focused);
        if (focused) {
            int index = getCurrentIndex();
            LogUtils.i(LOG_TAG, "focus index="+index);
            setFocusedPage(index);
        } else {
            focusIndex = viewPager != null ? viewPager.getCurrentItem() : 0;
        }

        onFocusChanged(focused);
    }

    public int getCurrentIndex() {
        return viewPager != null ? viewPager.getCurrentItem() : 0;
    }

    private void initTabs() {
        // Tabs follow the enum's declaration order. Each page receives its position and the enum's
        // own index as the category argument.
        EnumConfig.ModuleRankTab[] types = EnumConfig.ModuleRankTab.values();
        tabs = new TabInfo[types.length];
        for(int i = 0, count = types.length; i < count; ++i) {
            Bundle params = new Bundle();
            params.putInt("page_index", i);
            params.putInt("extra_key_category", types[i].getIndex());

            TabInfo tab = new TabInfo();
            tab.tabIndex = types[i].getIndex();
            tab.title = types[i].getName();
            tab.fragmentClassName = RankListFragment.class.getName();
            tab.arguments = params;
            tabs[i] = tab;
        }
    }

    /** 设置标题字体为标准体 */
    public static void resetTabStyles(SmartTabLayout tabLayout, int tabCount) {
        for(int i = 0; i < tabCount; ++i) {
            View titleView = tabLayout.getTabAt(i);
            // Only TextView tabs are switched to the normal typeface; other tab views are left
            // unchanged.
            if (titleView != null && titleView instanceof TextView) {
                TextView tabTitleView = (TextView) titleView;
                tabTitleView.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    /**
     * Tells each attached BooleanCallback page whether it is the focused one; for example,
     * pageIndex 2 of 4 sends true to page 2 and false to pages 0, 1 and 3. Pages that are not
     * created or are detached are skipped.
     */
    private void setFocusedPage(int pageIndex){
        if(adapter!=null && viewPager!=null ){
            focusIndex = pageIndex;
            FragmentManager fm = getChildFragmentManager();
            for (int i=0; i<adapter.getCount(); i++) {
                Fragment fragment = fm.findFragmentByTag(makeSwitcherTag(viewPager.getId(), i));
                if (fragment != null && !fragment.isDetached() && fragment instanceof BooleanCallback) {
                    boolean focusd = i==pageIndex;
                    ((BooleanCallback) fragment).onResult(focusd);
                    LogUtils.i(LOG_TAG, "changePageFocusChange focus index="+pageIndex);
                }
            }
        }
    }

    /** Tag used by FragmentPagerAdapter for its page fragments */
    private static String makeSwitcherTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    /** 隐藏顶部*/
    private void hideTabStrip() {
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setDuration(400);

        RotateAnimation rotate = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(400);
        rotate.setFillAfter(true);

        // Fades the strip out over 400 ms; INVISIBLE keeps its space so the pager below does not
        // shift.
        tabLayoutView.setAnimation(alpha);
        tabLayoutView.setVisibility(View.INVISIBLE);
    }

    /** 显示顶部 */
    private void showTabStrip() {
        AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
        alpha.setDuration(400);

        RotateAnimation rotate = new RotateAnimation(180f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(400);
        rotate.setFillAfter(true);

        // Fades the strip back in over 400 ms.
        tabLayoutView.setAnimation(alpha);
        tabLayoutView.setVisibility(View.VISIBLE);
    }

    private void onFocusChanged(boolean focused) {

    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) {
        return super.handleKeyEvent(keyCode, keyEvent);
    }

    public void setTabTitle(int index, String title) {
        // Ignores the call when there is no live activity, before the strip exists, or when the
        // title is null or empty.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (tabLayout == null) {
            return;
        }
        if (TextUtils.isEmpty(title)) {
            return;
        }
        View tabV = tabLayout.getTabAt(index);
        if (tabV != null && tabV instanceof TextView){
            TextView tabView = (TextView) tabV;
            // Sets the text only when it differs, so an unchanged title causes no relayout.
            if (!tabView.getText().toString().equals(title)) {
                tabView.setText(title);
            }
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Focus moves to the selected page before the page-specific hook runs.
            setFocusedPage(position);
            onPageChanged(position);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    private void onPageChanged(int index){
        switch (index){
            default:
                break;
        }
    }

    private void onPageScrolled2(int index){ }

    private void onPageReselected(int index){
        switch (index){
            default:
                break;
        }
    }

    @Override
    public void perform() {
        // Forwards the action to the current page only.
        notifyCurrentPage(this, viewPager, adapter);
    }

    /** Notify the current page perform something. */
    public static void notifyCurrentPage(Fragment targetFragment, ViewPager pager, PagerAdapter adapter) {
        // Does nothing before the pager and adapter exist. A page fragment that is missing,
        // detached or not an ActionCallback is also skipped.
        if (pager == null || adapter == null) { return; }

        int pageIndex = pager.getCurrentItem();
        FragmentManager fm = targetFragment.getChildFragmentManager();

        Fragment fragment = fm.findFragmentByTag(makeSwitcherTag(pager.getId(), pageIndex));
        if (fragment != null && !fragment.isDetached() && fragment instanceof ActionCallback) {
            ((ActionCallback) fragment).perform();
        }
    }
}
