/*
 * Hosts a pager with one page per EnumConfig.ModulePriceTab value, each page a
 * FrameHomeGoodsPriceFragment given its page position and category as arguments, with titles shown
 * in the SmartTabLayout strip. focusIndex holds the page to show: it is recorded on pause, on
 * focus loss and in the saved bundle, and put back into the pager on view setup and resume. When
 * the host reports focus through onResult, notifyPageFocus finds each page by its switcher tag and
 * tells it whether it is current. As an ActionCallback, perform passes a refresh on to the page
 * currently shown through refreshChildPage.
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

public class MainTabHomePriceFragment extends CommonTabFragment implements View.OnClickListener, ActionCallback {
    /**
     * Bundle key for the current page index; onSaveInstanceState writes it and onCreateView reads
     * it back.
     */
    private static final String SAVED_FOCUS_INDEX_KEY = "KEY_SAVED_FOCUS_INDEX";
    private static final String LOG_TAG = "MainTabHomePriceFragment";

    private TabInfo[] tabItems;
    /**
     * Page to show next. Kept in step with the pager on pause, on focus loss and in
     * notifyPageFocus, and applied in onActivityCreated and onResume.
     */
    private int focusIndex;
    private CustomViewPager viewPager;
    private SmartTabLayout tabLayout;

    private HomeTabPageAdapter pagerAdapter;
    private View focusView;

    public MainTabHomePriceFragment() {
        // Starts the inherited userVisible flag as true before any focus change is reported.
        userVisible = true;
    }

    /**
     * @return A new instance of MainTabHomePriceFragment for the given page index.
     */
    public static MainTabHomePriceFragment newInstance(int pageIndex) {
        // The "page_index" argument is stored but not read anywhere in this class.
        MainTabHomePriceFragment fragment = new MainTabHomePriceFragment();
        Bundle args = new Bundle();
        args.putInt("page_index", pageIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before onActivityCreated, which builds the adapter from tabItems.
        initTabItems();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the unregister call in onPause, so the listener is active only while
        // resumed.
        registerActivityKeyListener();

        if (isUserVisible()) {
            setFocusState(true);
        }

        if (viewPager != null) {
            // Returns to the page remembered in onPause; skipped before the view exists.
            viewPager.setCurrentItem(focusIndex);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        unregisterActivityKeyListener();

        if (isUserVisible()) {
            setFocusState(false);
        }

        // Falls back to 0 when no view exists.
        focusIndex = viewPager != null ? viewPager.getCurrentItem() : 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (viewPager != null) {
            // Only stored when the view exists.
            outState.putInt(SAVED_FOCUS_INDEX_KEY, viewPager.getCurrentItem());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_home_tab_price_fragment, container, false);
        viewPager = view.findViewById(R.id.viewpager);
        tabLayout = view.findViewById(R.id.pager_title_strip);
        focusView = tabLayout;

        if (savedInstanceState != null) {
            // Missing key gives 0. onActivityCreated then applies the value to the pager.
            focusIndex = savedInstanceState.getInt(SAVED_FOCUS_INDEX_KEY, 0);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Child fragment manager, so page tags are found through getChildFragmentManager in
        // notifyPageFocus and refreshChildPage.
        pagerAdapter = new HomeTabPageAdapter(getContext(), getChildFragmentManager(), tabItems);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(focusIndex);
        // The limit equals the number of price tabs, so every page stays created and can be found
        // by tag.
        viewPager.setOffscreenPageLimit(tabItems.length);
        tabLayout.setViewPager(viewPager);
        resetTabTypefaces(tabLayout, pagerAdapter.getCount());

        // Alpha needs API 11. Pages fade linearly within one page width, for example position 0.4
        // gives alpha 0.6, and pages further than one width away stay opaque.
        if (ApiUtils.hasHoneycomb()) {
            viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                @Override
                @TargetApi(11)
                public void transformPage(View view, float position) {
                    if (position <= -1.0F) {
                        view.setAlpha(1.0f);
                    } else if (position <= 0) {
                        view.setAlpha(1.0f + position);
                    } else if (position <= 1.0f) {
                        view.setAlpha(1.0f - position);
                    } else {
                        view.setAlpha(1.0f);
                    }
                }
            });
        }

        // The strip passes the pager's page changes on to this listener; unlike the member tab,
        // the strip stays visible here.
        tabLayout.setOnPageChangeListener(new PageChangeListener());
    }

    @Override
    public void onResult(boolean focus) {
        // On gaining focus, notifies pages of the current index; on losing it, only records the
        // index.
        super.onResult(focus);

        LogUtils.i(LOG_TAG, "focus " + focus);
        if (focus) {
            int off = getCurrentTabIndex();
            LogUtils.i(LOG_TAG, "focus index=" + off);
            notifyPageFocus(off);
        } else {
            focusIndex = viewPager != null ? viewPager.getCurrentItem() : 0;
        }

        setFocusState(focus);
    }

    /**
     * Returns 0 before the view exists.
     */
    public int getCurrentTabIndex() {
        if (viewPager != null) {
            return viewPager.getCurrentItem();
        }
        return 0;
    }

    private void initTabItems() {

        // One tab per enum value, in declaration order; an empty enum gives an empty pager.
        EnumConfig.ModulePriceTab[] tmp = EnumConfig.ModulePriceTab.values();
        tabItems = new TabInfo[tmp.length];

        for (int i = 0; i < tmp.length; i++) {
            int off = i;
            Bundle b = new Bundle();
            b.putInt("page_index", off);
            // page_index is the position in the pager, while the category and tabIndex come from
            // the enum's getIndex. If the third value's index were 5, page_index would be 2 and
            // the category 5.
            b.putInt("extra_key_category", tmp[i].getIndex());
            TabInfo tab = new TabInfo();
            tab.tabIndex = tmp[i].getIndex();
            tab.title = tmp[i].getName();
            tab.fragmentClassName = FrameHomeGoodsPriceFragment.class.getName();
            tab.arguments = b;
            tabItems[i] = tab;
        }
    }

    public static void resetTabTypefaces(SmartTabLayout strip, int count) {
        for (int i = 0; i < count; i++) {
            View view = strip.getTabAt(i);
            TextView tab = null;
            if (view != null && view instanceof TextView) {
                tab = (TextView) view;
                tab.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    /**
     * Does nothing until both the adapter and the pager exist. Pages that are found and attached
     * get true only at the focused index; missing or detached ones are skipped.
     */
    private void notifyPageFocus(int focusIndex) {
        if (pagerAdapter == null || viewPager == null) {
            return;
        }

        this.focusIndex = focusIndex;

        FragmentManager fragmentManager = getChildFragmentManager();
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            String tag = makeSwitcherTag(viewPager.getId(), i);
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null && !fragment.isDetached() && fragment instanceof BooleanCallback) {
                ((BooleanCallback) fragment).onResult(i == focusIndex);
                LogUtils.i(LOG_TAG, "changePageFocusChange " + "focus index=" + focusIndex);
            }
        }
    }

    // Tag under which the pager adapter stores the page fragment
    private static String makeSwitcherTag(int viewId, long index) {
        // For example, a view id of 7 and index 1 give "android:switcher:7:1".
        return "android:switcher:" + viewId + ":" + index;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }


    private void fadeOutFocusView() {
        // The fade is attached and the view hidden at once, so it ends invisible after 400 ms.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(400);
        RotateAnimation rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(400);
        rotateAnimation.setFillAfter(true);

        focusView.setAnimation(alphaAnimation);
        focusView.setVisibility(View.INVISIBLE);
    }

    private void fadeInFocusView() {
        // A fade from 0 to 1 is attached and the view shown, so it ends visible.
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(400);
        RotateAnimation rotateAnimation = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(400);
        rotateAnimation.setFillAfter(true);

        focusView.setAnimation(alphaAnimation);
        focusView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent keyEvent) {
        return super.handleKeyEvent(keyCode, keyEvent);
    }

    public void setTabTitle(int position, String title) {
        // Skips when the activity is gone or finishing, when there is no strip, when the title is
        // empty, or when the tab is not a TextView; the text is only changed when it differs.
        if (getActivity() == null || getActivity().isFinishing())
            return;

        if (tabLayout == null) {
            return;
        }

        if (TextUtils.isEmpty(title))
            return;

        TextView tab = null;
        View view = tabLayout.getTabAt(position);
        if (view == null || !(view instanceof TextView)) {
            return;
        }

        tab = (TextView) view;
        if (!tab.getText().toString().equals(title)) {
            tab.setText(title);
        }
    }

    @Override
    public void perform() {
        // Only the page currently shown is refreshed.
        refreshChildPage(this, viewPager, pagerAdapter);
    }

    /**
     * Looks up the current page in the given fragment's child manager and calls perform only when
     * it is attached and implements ActionCallback; with no pager or adapter it returns at once.
     */
    public static void refreshChildPage(Fragment fragment, ViewPager viewPager, PagerAdapter pagerAdapter) {
        if (viewPager == null || pagerAdapter == null) {
            return;
        }

        int item = viewPager.getCurrentItem();
        FragmentManager fragmentManager = fragment.getChildFragmentManager();
        int id = viewPager.getId();
        String tag = makeSwitcherTag(id, item);
        Fragment childFragment = fragmentManager.findFragmentByTag(tag);
        if (childFragment != null && !childFragment.isDetached() && childFragment instanceof ActionCallback)
            ((ActionCallback) childFragment).perform();
    }

    private void setFocusState(boolean focused) {

    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Pages hear about the focus change before the selection hook runs.
            notifyPageFocus(position);
            onPriceTabSelected(position);
        }
    }

    private void onPriceTabReset(int TabIndex) {
        switch (TabIndex) {

        }
    }

    private void onPriceTabSelected(int tabIndex) {
        switch (tabIndex) {

        }
    }

    private void onPriceTabChanged(int tabIndex) {
    }
}
