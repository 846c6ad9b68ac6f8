/*
 * Hosts a two-page pager in a home screen tab, with MenberMoneyFragment at index 0 and
 * MenberFragment at index 1, both built by HomeTabPageAdapter from the TabInfo array. The
 * SmartTabLayout strip is bound to the pager and then hidden. Two text labels with indicator lines
 * act as the tabs instead, and label clicks and page selections both pass through updateTabStyle
 * so the bold label tracks the current page. focusIndex is the shared state: it is recorded on
 * pause, on focus loss and in the saved bundle, and put back into the pager on view setup and
 * resume. When the host reports focus through onResult, notifyPageFocus looks up each page
 * fragment by its switcher tag and tells it whether it is the current page.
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
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.base.BooleanCallback;
import com.mivimex.yoquan.base.CommonTabFragment;
import com.mivimex.yoquan.module.main.menber.MenberFragment;
import com.mivimex.yoquan.module.main.menber.MenberMoneyFragment;
import com.mivimex.yoquan.refresh.ActionCallback;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class MainTabHomeMenberFragment extends CommonTabFragment implements View.OnClickListener {
    /**
     * Bundle key for the current page index; onSaveInstanceState writes it and onCreateView reads
     * it back.
     */
    private static final String SAVED_FOCUS_INDEX_KEY = "KEY_SAVED_FOCUS_INDEX";
    private static final String LOG_TAG = "MainTabHomePriceFragment";

    private TabInfo[] tabItems;
    /**
     * Page to show next. Kept in step with the pager on pause, on focus loss and in
     * notifyPageFocus, and applied to the pager in onActivityCreated and onResume.
     */
    private int focusIndex;
    private CustomViewPager viewPager;
    private SmartTabLayout tabLayout;

    private HomeTabPageAdapter pagerAdapter;
    /**
     * Points at the tab strip (set in onCreateView); the fade helpers animate it.
     */
    private View focusView;
    private TextView shengqianLabel, memberLabel;
    private View shengqianIndicator, memberIndicator;

    public MainTabHomeMenberFragment() {
        // Starts the inherited userVisible flag as true before any focus change is reported.
        userVisible = true;
    }

    /**
     * @return A new instance of RankListTabFragment for the given page index.
     */
    public static RankListTabFragment newInstance(int pageIndex) {
        // Puts the index under "page_index" in the arguments of a new RankListTabFragment.
        RankListTabFragment fragment = new RankListTabFragment();
        Bundle args = new Bundle();
        args.putInt("page_index", pageIndex);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // tabItems must exist before onActivityCreated builds the adapter from it.
        initTabItems();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered only while resumed; onPause unregisters it, so the two calls stay paired.
        registerActivityKeyListener();

        if (isUserVisible()) {
            setFocusState(true);
        }

        // viewPager is null until onCreateView runs; otherwise this returns to the page remembered
        // in onPause.
        if (viewPager != null) {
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

        // Remembers the page so onResume can return to it, falling back to 0 when no view exists.
        focusIndex = viewPager != null ? viewPager.getCurrentItem() : 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // With no view, nothing is stored, and onCreateView leaves focusIndex as it was.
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
        View view = inflater.inflate(R.layout.frame_home_tab_menber_layout, container, false);
        viewPager = view.findViewById(R.id.viewpager);
        tabLayout = view.findViewById(R.id.pager_title_strip);
        shengqianLabel = view.findViewById(R.id.txt_shengqian);
        memberLabel = view.findViewById(R.id.txt_menber);
        shengqianIndicator = view.findViewById(R.id.line0);
        memberIndicator = view.findViewById(R.id.line1);
        focusView = tabLayout;
        shengqianLabel.setOnClickListener(this);
        memberLabel.setOnClickListener(this);

        // Missing key gives 0. The value is read here so that onActivityCreated can apply it to
        // the pager.
        if (savedInstanceState != null) {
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

        // Uses the child fragment manager, so the pages are nested in this fragment and can be
        // found by tag in notifyPageFocus and refreshChildPage.
        pagerAdapter = new HomeTabPageAdapter(getContext(), getChildFragmentManager(), tabItems);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(focusIndex);
        // The limit equals the tab count (2), so both pages stay created and their tags can be
        // found.
        viewPager.setOffscreenPageLimit(tabItems.length);
        tabLayout.setViewPager(viewPager);
        // Sets every TextView tab in the strip to a normal typeface.
        resetTabTypefaces(tabLayout, pagerAdapter.getCount());

        // Page alpha needs API 11, so the transformer is only set from Honeycomb on.
        if (ApiUtils.hasHoneycomb()) {
            viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                @Override
                @TargetApi(11)
                public void transformPage(View view, float position) {
                    // position is the page's offset from the current page in page widths. Alpha
                    // falls off linearly within one page, for example -0.25 gives 0.75 and 0.4
                    // gives 0.6, and any page further than one width away is fully opaque.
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

        // The strip passes the pager's page changes on to this listener.
        tabLayout.setOnPageChangeListener(new PageChangeListener());
        // Hidden because the two labels act as the tabs.
        tabLayout.setVisibility(View.GONE);

        // Styles the labels for the page restored from the bundle.
        updateTabStyle(viewPager.getCurrentItem());

    }

    @Override
    public void onResult(boolean focus) {
        // On gaining focus, pushes focus to the current page; on losing it, only records the page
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

        // Fixed order: index 0 pairs with the shengqian label and line0, and index 1 with the
        // member label and line1.
        tabItems = new TabInfo[2];

        TabInfo tabAll = new TabInfo();
        tabAll.fragmentClassName = MenberMoneyFragment.class.getName();
        tabItems[0] = tabAll;

        TabInfo tabFav = new TabInfo();
        tabFav.fragmentClassName = MenberFragment.class.getName();
        tabItems[1] = tabFav;

    }

    /**
     * Only tabs that are TextViews are changed; any other tab view is skipped.
     */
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
     * Does nothing until both the adapter and the pager exist. Each page found gets true only if
     * its index matches, so for focusIndex 1 page 0 gets false and page 1 gets true. Pages that
     * are not found or are detached are skipped.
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
            case R.id.txt_shengqian:
                // The label style changes at once, and onPageSelected applies the same style again
                // once the page changes.
                updateTabStyle(0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.txt_menber:
                updateTabStyle(1);
                viewPager.setCurrentItem(1);
                break;
        }
    }

    // 更新Tab样式
    private void updateTabStyle(int postion) {
        // Any index other than 0 or 1 leaves both labels unchanged.
        if (postion == 0) {
            shengqianLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            shengqianIndicator.setVisibility(View.VISIBLE);

            memberLabel.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            memberIndicator.setVisibility(View.INVISIBLE);
        } else if (postion == 1) {
            shengqianLabel.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            shengqianIndicator.setVisibility(View.INVISIBLE);
            memberLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            memberIndicator.setVisibility(View.VISIBLE);
        }
    }

    private void setFocusState(boolean focused) {

    }

    /**
     * Only page selection is acted on; scroll callbacks are ignored.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Pages are told about focus first, then the selection hook runs, then the labels are
            // restyled.
            notifyPageFocus(position);
            onMenberTabSelected(position);
            updateTabStyle(position);
        }
    }

    private void onMenberTabReset(int TabIndex) {
        switch (TabIndex) {

        }
    }

    private void onMenberTabSelected(int tabIndex) {
        switch (tabIndex) {
        }
    }

    private void onMenberTabChanged(int tabIndex) {
    }


    private void fadeOutFocusView() {
        // The 400 ms fade from 1 to 0 is attached and the view is set invisible at once, so the
        // view ends hidden.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(400);
        RotateAnimation rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(400);
        rotateAnimation.setFillAfter(true);

        focusView.setAnimation(alphaAnimation);
        focusView.setVisibility(View.INVISIBLE);
    }

    private void fadeInFocusView() {
        // Mirror of fadeOutFocusView: a 400 ms fade from 0 to 1 is attached, and the view ends
        // visible.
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
        // empty, or when the tab is not a TextView. The text is only set when it differs.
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

    /**
     * Static so any host can pass its own pager. It finds the current page in the given fragment's
     * child manager by switcher tag and calls perform only if that page is an attached
     * ActionCallback.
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
}
