/*
 * Hosts a two-page home screen whose pages are switched by two custom text tabs, not by the
 * SmartTabLayout strip, which is attached to the pager but hidden. onCreate builds the page list
 * and onCreateView looks up the views; onActivityCreated needs both and attaches the adapter,
 * listeners and a fade transition. A tap on a tab restyles it and moves the pager. Page changes
 * come back through TabPageChangeListener, which restyles the tabs and tells each child page that
 * implements BooleanCallback whether it now has focus.
 */
package com.mivimex.yoquan.module.main;

import android.annotation.TargetApi;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bin.common.utils.ApiUtils;
import com.bin.common.widget.CustomViewPager;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.base.BooleanCallback;
import com.mivimex.yoquan.base.CommonTabFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

/**
 * 首页
 */
public class MainTabHomeGuideFragment extends CommonTabFragment implements View.OnClickListener {

    /**
     * Built in onCreate, so it exists before onActivityCreated hands it to the adapter. Index 0 is
     * the FrameHomeBrandFragment page and index 1 the MainTabHomeCategoryFragment page, matching
     * the indexes used by onClick and selectTab.
     */
    private TabInfo[] tabInfos;
    private HomeTabPageAdapter pagerAdapter;

    private SmartTabLayout tabStrip;
    private CustomViewPager viewPager;
    private int currentPage;

    private TextView synthesizeTab, classTab;
    private TextView searchText;
    private View synthesizeLine,classLine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTabs();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frame_home_tab_guide_layout, container, false);
        viewPager = (CustomViewPager) v.findViewById(R.id.viewpager);
        searchText = (TextView) v.findViewById(R.id.tv_search);

        synthesizeTab = (TextView) v.findViewById(R.id.tv_synthesize);
        classTab = (TextView) v.findViewById(R.id.tv_class);
        synthesizeLine = v.findViewById(R.id.line0);
        classLine = v.findViewById(R.id.line1);

        tabStrip = (SmartTabLayout) v.findViewById(R.id.pager_title_strip);

        return v;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The pages go into the child fragment manager, which is the same manager
        // dispatchPageFocus searches.
        pagerAdapter = new HomeTabPageAdapter(getContext(), getChildFragmentManager(), this.tabInfos);

        viewPager.setCurrentItem(0);
        // The limit equals the page count (2), so neither page is dropped when it is off screen.
        viewPager.setOffscreenPageLimit(tabInfos.length);
        viewPager.setAdapter(pagerAdapter);

        synthesizeTab.setOnClickListener(this);
        classTab.setOnClickListener(this);

        tabStrip.setViewPager(viewPager);
        resetTabStyles(tabStrip, pagerAdapter.getCount());
        if (ApiUtils.hasHoneycomb()) {
            viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void transformPage(View page, float position) {
                    // Fades pages during a swipe. A page half off to the left (position -0.5) gets
                    // alpha 1 + (-0.5) = 0.5, and one half off to the right gets 1 - 0.5 = 0.5.
                    // Pages fully off screen stay opaque.
                    if (position <= -1.0F) {
                        page.setAlpha(1.0F);
                    } else if (position <= 0.0F) {
                        page.setAlpha(1.0F + position);
                    } else if (position <= 1.0F) {
                        page.setAlpha(1.0F - position);
                    } else {
                        page.setAlpha(1.0F);
                    }
                }
            });
        }
        // The strip forwards the pager's page changes to this listener after setViewPager. The
        // strip is hidden, so it only relays these events.
        tabStrip.setOnPageChangeListener(new TabPageChangeListener());
        tabStrip.setVisibility(View.GONE);
        // Setting item 0 on a fresh pager fires no onPageSelected, so the first tab is styled here
        // directly.
        selectTab(0);
    }

    private void initTabs() {
        tabInfos = new TabInfo[2];

        TabInfo category1TabInfo = new TabInfo();
        category1TabInfo.fragmentClassName = FrameHomeBrandFragment.class.getName();
        tabInfos[0] = category1TabInfo;

        TabInfo category2TabInfo = new TabInfo();
        category2TabInfo.fragmentClassName = MainTabHomeCategoryFragment.class.getName();
        tabInfos[1] = category2TabInfo;
    }

    @Override
    public void onClick(View v) {
        // When the page actually changes, onPageSelected runs selectTab and dispatchPageFocus as
        // well; the direct selectTab call restyles the tab at once.
        int id = v.getId();
        if(id == R.id.tv_synthesize) {
            selectTab(0);
            viewPager.setCurrentItem(0);
        } else if(id == R.id.tv_class) {
            selectTab(1);
            viewPager.setCurrentItem(1);
        }
    }

    private void selectTab(int index) {
        if(index == 0) {
            synthesizeTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            synthesizeLine.setVisibility(View.VISIBLE);

            classTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            classLine.setVisibility(View.INVISIBLE);
        } else if(index == 1) {
            synthesizeTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            synthesizeLine.setVisibility(View.INVISIBLE);

            classTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            classLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets every TextView tab in the strip to the normal style and skips tabs that are missing or
     * are not TextViews.
     */
    public static void resetTabStyles(SmartTabLayout tabLayout, int tabCount) {
        for (int i = 0; i < tabCount; i++) {
            View tab = tabLayout.getTabAt(i);
            if (tab != null && tab instanceof TextView) {
                TextView tv = (TextView) tab;

                tv.setTypeface(null,Typeface.NORMAL);
            }
        }
    }

    /**
     * Gives each live child page a focus flag: for pageIndex 1, page 0 gets onResult(false) and
     * page 1 gets onResult(true). It returns early when the adapter has not yet been created in
     * onActivityCreated.
     */
    private void dispatchPageFocus(int pageIndex) {
        if(pagerAdapter == null || viewPager == null) {
            return;
        }
        currentPage = pageIndex;
        FragmentManager fm = getChildFragmentManager();

        for(int i = 0; i< pagerAdapter.getCount() ; i++) {
            // Only pages stored under the tag from makeFragmentTag are found; any other page is
            // skipped.
            Fragment fragment = fm.findFragmentByTag(makeFragmentTag(viewPager.getId(), i));
            if(fragment != null && !fragment.isDetached() && fragment instanceof BooleanCallback) {
                ((BooleanCallback)fragment).onResult(pageIndex == i);
            }
        }
    }

    private static String makeFragmentTag(int viewId, long id) {
        // Uses the tag format of FragmentPagerAdapter, so view id 100 and page 1 give
        // "android:switcher:100:1".
        return "android:switcher:" + viewId + ":" + id;
    }

    /**
     * Tab切换监听
     */
    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            dispatchPageFocus(position);

            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

}
