/*
 * Builds a tab strip and a ViewPager of JDMainGoodsFragment pages from the remote config's tab
 * list, or from the JdCategory enum when that list is absent or empty, and tracks which page has
 * focus. On each page selection it first notifies the host listener, then tells every attached
 * child page that implements BooleanCallback whether it is now the focused one. It finds those
 * pages by the pager adapter's fragment tag. focusIndex is shared state: it is captured on pause
 * and when focus is lost, saved and restored with the instance state, and re-applied on resume. A
 * hot-word panel and a category panel are bound to stub views, toggled by header clicks and closed
 * by the back key.
 */
package com.mivimex.yoquan.module.main.jd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.annotation.TargetApi;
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
import com.bin.common.utils.LogUtils;
import com.bin.common.widget.CustomViewPager;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.EnumConfig;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.base.BooleanCallback;
import com.mivimex.yoquan.base.CommonTabFragment;
import com.mivimex.yoquan.module.main.CategoryPanel;
import com.mivimex.yoquan.module.main.HomeTabPageAdapter;
import com.mivimex.yoquan.module.main.HotWordsPanel;
import com.mivimex.yoquan.module.main.TabInfo;
import com.mivimex.yoquan.module.search.SearchActivity;
import com.mivimex.yoquan.refresh.ActionCallback;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class JDMainFragment extends CommonTabFragment implements View.OnClickListener, ActionCallback {

    private static final String logTag = "JDMainFragment";
    /**
     * Bundle key for the current page index, written in onSaveInstanceState and read back in
     * onCreateView.
     */
    private static final String savedFocusKey = "KEY_SAVED_FOCUS_INDEX";
    private CustomViewPager viewPager;
    private HomeTabPageAdapter pageAdapter;
    /**
     * Filled in onCreate, before any view exists, because onActivityCreated needs it for the
     * adapter and the offscreen page limit.
     */
    private TabInfo[] tabConfigs;
    private SmartTabLayout tabLayout;
    private ImageView moreIcon;
    /**
     * Same object as tabLayout, kept as a plain View as the target of the fade animations.
     */
    private View tabStripView;
    /**
     * Placeholder views handed to the panels through bindView in onActivityCreated.
     */
    private View moreViewStub;
    private View wordViewStub;
    private View moreLayout;
    private View searchButton;
    private TextView hotWordView;
    private CategoryPanel morePanel;
    private HotWordsPanel hotWordPanel;
    /**
     * Supplied by the host activity; may stay null, in which case page selections are not
     * reported.
     */
    private OnIndexSelectedListener pageListener;

    public JDMainFragment() {
        // Starts the inherited userVisible flag as true, which the isUserVisible checks in
        // onResume and onPause depend on.
        userVisible = true;
    }

    /**
     * Page to show when the view is (re)attached; defaults to 0 when nothing was saved.
     */
    private int focusIndex;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tabs are built here, so tabConfigs exists before onActivityCreated creates the adapter.
        initTabs();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The panels are created in onActivityCreated, which runs before onResume in the fragment
        // lifecycle, so they are non-null here.
        hotWordPanel.onShow();
        morePanel.onShow();
        registerActivityKeyListener();
        if (isUserVisible()) {
            onFocusStateChanged(true);
        }
        if (viewPager != null) {
            // Re-applies the page remembered in onPause or restored from saved state.
            viewPager.setCurrentItem(focusIndex);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hotWordPanel.onHide();
        morePanel.onHide();
        unregisterActivityKeyListener();
        if (isUserVisible()) {
            onFocusStateChanged(false);
        }
        // Remembers the visible page so onResume can return to it; falls back to 0 if the view was
        // never created.
        focusIndex = viewPager != null ? viewPager.getCurrentItem() : 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (viewPager != null) {
            // The key is written only while the view exists; otherwise the read in onCreateView
            // falls back to 0.
            outState.putInt(savedFocusKey, viewPager.getCurrentItem());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hotWordPanel.onDetach();
        morePanel.onDetach();
    }

    public static JDMainFragment newInstance(int pageIndex) {
        final JDMainFragment fragment = new JDMainFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("page_index", pageIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.jd_main_fragment, container, false);
        viewPager = (CustomViewPager) rootView.findViewById(R.id.viewpager);
        rootView.findViewById(R.id.right_image_layout).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.right_image).setVisibility(View.GONE);
        searchButton = rootView.findViewById(R.id.img_search);
        hotWordView = (TextView) rootView.findViewById(R.id.txt_words);
        moreLayout = rootView.findViewById(R.id.pager_title_more_layout);
        moreIcon = (ImageView) rootView.findViewById(R.id.pager_title_more_icon);
        ((TextView) rootView.findViewById(R.id.txt_search)).setText(R.string.search_title_def);
        tabLayout = (SmartTabLayout) rootView.findViewById(R.id.pager_title_strip);
        tabStripView = tabLayout;
        // Restores the page index saved by onSaveInstanceState before onActivityCreated applies it
        // to the pager.
        if (savedInstanceState != null) {
            focusIndex = savedInstanceState.getInt(savedFocusKey, 0);
        }
        wordViewStub = rootView.findViewById(R.id.word_viewstub);
        moreViewStub = rootView.findViewById(R.id.more_viewstub);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Using the child fragment manager makes the pages children of this fragment, which is
        // where setPageFocus and refreshCurrentPage look them up by tag.
        pageAdapter = new HomeTabPageAdapter(getContext(), getChildFragmentManager(), tabConfigs);
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(focusIndex);
        // The limit equals the tab count, so every page stays alive while swiping and setPageFocus
        // can reach all of them by tag.
        viewPager.setOffscreenPageLimit(tabConfigs.length);
        tabLayout.setViewPager(viewPager);
        // Runs after setViewPager, because that call is what creates the tab views being restyled.
        resetTabTypeface(tabLayout, pageAdapter.getCount());
        if (ApiUtils.hasHoneycomb()) {
            viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                @Override
                @TargetApi(11)
                public void transformPage(View page, float position) {
                    // Fades pages by their distance from the centre, so position -0.3 gives alpha
                    // 0.7 and 0.25 gives 0.75; pages fully off screen (at or below -1, or above 1)
                    // are reset to opaque.
                    if (position <= -1.0F) {
                        page.setAlpha(1.0F);
                    } else if (position <= 0.0F) {
                        page.setAlpha(1F + position);
                    } else if (position <= 1.0F) {
                        page.setAlpha(1.0F - position);
                    } else {
                        page.setAlpha(1.0F);
                    }
                }
            });
        }
        // Registered on the tab layout, which forwards the pager's page events to this listener.
        tabLayout.setOnPageChangeListener(new PageChangeListener());
        searchButton.setOnClickListener(this);
        hotWordView.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        // Panels are created once per fragment instance but re-bound to the new stubs each time
        // the view is rebuilt.
        if (hotWordPanel == null) {
            hotWordPanel = new HotWordsPanel((Activity) getContext());
            hotWordPanel.setHotWordListener(new HotWordsPanel.HotWordListener() {
                @Override
                public void onHotWordSelected(String hotWord) {
                    // The chosen word is passed to the search screen under "extra_key", and the
                    // panel is closed after launching.
                    final Intent intent = new Intent(getActivity(), SearchActivity.class);
                    intent.putExtra("extra_key", hotWord);
                    startActivity(intent);
                    hideHotWord();
                }
            });
        }
        hotWordPanel.bindView(wordViewStub);
        if (morePanel == null) {
            morePanel = new CategoryPanel((Activity) getContext());
            morePanel.setCategorySelectListener(new CategoryPanel.CategorySelectListener() {
                @Override
                public void onCategorySelected(int position) {
                    // expandMore hides the category panel before the pager jumps; the panel's
                    // position is used directly as the page index.
                    expandMore();
                    if (viewPager != null) {
                        viewPager.setCurrentItem(position, true);
                        onMoreItemSelected(position);
                    }
                }
            });
        }
        morePanel.bindView(moreViewStub);
    }

    @Override
    public void onResult(boolean focus) {
        super.onResult(focus);
        LogUtils.i(logTag, "focus " + focus);
        if (focus) {
            int index = getFocusIndex();
            LogUtils.i(logTag, "focus index=" + index);
            setPageFocus(index);
        } else {
            focusIndex = viewPager != null ? viewPager.getCurrentItem() : 0;
        }
        onFocusStateChanged(focus);
    }

    public int getFocusIndex() {
        return viewPager != null ? viewPager.getCurrentItem() : 0;
    }

    private void initTabs() {
        // Config path: one tab per entry, each carrying the entry's category id under both
        // "extra_key_category" and tabIndex, plus its position under "page_index".
        if (AppManager.config != null && AppManager.config.tabJd != null && !AppManager.config.tabJd.isEmpty()) {
            tabConfigs = new TabInfo[AppManager.config.tabJd.size()];
            for (int i = 0; i < AppManager.config.tabJd.size(); i++) {
                Bundle bundle = new Bundle();
                bundle.putInt("page_index", i);
                bundle.putInt("extra_key_category",AppManager.config.tabJd.get(i).category_id);
                TabInfo tabInfo = new TabInfo();
                tabInfo.tabIndex = AppManager.config.tabJd.get(i).category_id;
                tabInfo.title = AppManager.config.tabJd.get(i).name;
                tabInfo.fragmentClassName = JDMainGoodsFragment.class.getName();
                tabInfo.arguments = bundle;
                // An entry with category id 0 gets the enum's chosen name instead of its own; with
                // ids [0, 5], tab 0 shows that name and tab 1 shows entry 5's name.
                if(tabInfo.tabIndex== 0){
                    tabInfo.title = EnumConfig.JdCategory.chosen.getName();
                }
                tabConfigs[i] = tabInfo;
            }
        } else {
            // Fallback when the config list is missing or empty: one tab per JdCategory constant,
            // in declaration order.
            EnumConfig.JdCategory[] categories = EnumConfig.JdCategory.values();
            tabConfigs = new TabInfo[categories.length];
            for (int i = 0; i < categories.length; i++) {
                Bundle bundle = new Bundle();
                bundle.putInt("page_index", i);
                bundle.putInt("extra_key_category", categories[i].getIndex());
                TabInfo tabInfo = new TabInfo();
                tabInfo.tabIndex = categories[i].getIndex();
                tabInfo.title = categories[i].getName();
                tabInfo.fragmentClassName = JDMainGoodsFragment.class.getName();
                tabInfo.arguments = bundle;
                tabConfigs[i] = tabInfo;
            }
        }
    }

    /**
     * Forces the normal style on the first pageCount tabs; missing tabs and tabs that are not
     * TextViews are skipped.
     */
    public static void resetTabTypeface(SmartTabLayout tabLayout, int pageCount) {
        View tabView = null;
        for (int i = 0; i < pageCount; i++) {
            tabView = tabLayout.getTabAt(i);
            if (tabView != null && tabView instanceof TextView) {
                ((TextView) tabView).setTypeface(null, Typeface.NORMAL);
            }
        }

    }

    /**
     * Sends true to page newFocus and false to every other page; with three pages and newFocus 1
     * the calls are false, true, false. Pages not yet created or detached are skipped, and nothing
     * happens before the adapter and pager exist.
     */
    private void setPageFocus(int newFocus) {
        if (pageAdapter == null || viewPager == null) {
            return;
        }
        this.focusIndex = newFocus;
        final FragmentManager fm = getChildFragmentManager();
        for (int i = 0; i < pageAdapter.getCount(); i++) {
            Fragment fragment = fm.findFragmentByTag(makeFragmentTag(viewPager.getId(), i));
            if (fragment == null || fragment.isDetached()) {
                continue;
            }
            if (fragment instanceof BooleanCallback) {
                ((BooleanCallback) fragment).onResult(i == newFocus);
                LogUtils.i(logTag, "changePageFocusChange focus index=" + newFocus);
            }
        }
    }

    // Tag under which the pager adapter registers its page fragments
    private static String makeFragmentTag(int viewId, long id) {
        // For view id 7 and page 2 this gives "android:switcher:7:2".
        return "android:switcher:" + viewId + ":" + id;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // expandMore hides the category panel and collapseMore shows it, so a click toggles the
        // panel's visibility.
        if (id == R.id.pager_title_more_layout) {
            if (morePanel.isVisible()) {
                expandMore();
            } else {
                collapseMore();
            }
        } else if (id == R.id.img_search) {
            startActivity(new Intent(getActivity(), SearchActivity.class));
        } else if (id == R.id.txt_words) {
            if (hotWordPanel.isVisible()) {
                hideHotWord();
            } else {
                hotWordPanel.show();
                // The label switches to the close text while the panel is open; hideHotWord
                // restores the default string.
                hotWordView.setText("关闭热搜");
            }
        }
    }

    private void hideHotWord() {
        // Does nothing when the panel is already hidden, so the label is only reset on a real
        // close.
        if (hotWordPanel.isVisible()) {
            hotWordPanel.hide();
            hotWordView.setText(R.string.hot_word);
        }
    }

    private void collapseMore() {
        morePanel.show();
        // Shows the panel, fades the tab strip out over 400 ms, and turns the arrow 0 to 180
        // degrees about its centre; fillAfter keeps the arrow at 180.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(400);
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(400);
        rotateAnimation.setFillAfter(true);
        tabStripView.setAnimation(alphaAnimation);
        moreIcon.startAnimation(rotateAnimation);
    }

    private void expandMore() {
        morePanel.hide();
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(400);
        // Turning from 180 to 360 degrees returns the arrow to its starting orientation while the
        // tab strip fades back in.
        RotateAnimation rotateAnimation = new RotateAnimation(180f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(400);
        rotateAnimation.setFillAfter(true);
        tabStripView.setAnimation(alphaAnimation);
        moreIcon.startAnimation(rotateAnimation);
    }

    @Override
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        // Back closes the hot-word panel first, then the category panel, consuming the key in
        // either case; otherwise the superclass decides.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (hotWordPanel != null && hotWordPanel.isVisible()) {
                hideHotWord();
                return true;
            } else if (morePanel != null && morePanel.isVisible()) {
                expandMore();
                return true;
            }
        }
        return super.handleKeyEvent(keyCode, event);
    }

    /**
     * Ignored when the activity is gone or finishing, the tabs are not built yet, or the title is
     * empty; the text is set only when it differs.
     */
    public void setTabTitle(int tabIndex, String title) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (tabLayout == null) {
            return;
        }
        if (TextUtils.isEmpty(title)) {
            return;
        }
        final View tabView = tabLayout.getTabAt(tabIndex);
        if (tabView != null && tabView instanceof TextView) {
            final TextView tv = (TextView) tabView;
            if (!tv.getText().toString().equals(title)) {
                tv.setText(title);
            }
        }
    }

    @Override
    public void perform() {
        refreshCurrentPage(this, viewPager, pageAdapter);
    }

    /**
     * Looks up the pager's current page among the parent's child fragments and, if it implements
     * ActionCallback, calls perform on it; a null pager or adapter, or a missing or detached page,
     * does nothing.
     */
    public static void refreshCurrentPage(Fragment parent, ViewPager pager, PagerAdapter adapter) {
        if (pager == null || adapter == null) {
            return;
        }
        int curr = pager.getCurrentItem();
        Fragment fragment = parent.getChildFragmentManager().findFragmentByTag(makeFragmentTag(pager.getId(), curr));
        if (fragment == null || fragment.isDetached()) {
            return;
        }
        if (fragment instanceof ActionCallback) {
            ((ActionCallback) fragment).perform();
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (pageListener != null) {
                pageListener.onIndexSelected(position);
            }
            setPageFocus(position);
            handlePageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    public void setOnIndexSelectedListener(OnIndexSelectedListener listener) {
        this.pageListener = listener;
    }

    /**
     * Receives the new page index on each pager selection, but not for the page shown initially.
     */
    public interface OnIndexSelectedListener {
        void onIndexSelected(int index);
    }

    private void onFocusStateChanged(boolean onFocus) {
    }

    private void onMoreItemSelected(int position) {
    }

    private void handlePageSelected(int position) {
        switch (position) {
            case 0:
                break;
            default:
                break;
        }
    }

    private void handlePageDeselected(int position) {
        switch (position) {
            case 0:
                break;
            default:
                break;
        }
    }

}
