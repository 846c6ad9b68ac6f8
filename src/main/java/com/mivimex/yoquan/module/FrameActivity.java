/*
 * Hosts a pager of goods-category tabs with a search button. onCreate builds TabInfo entries from
 * server config or local enum values, feeds them to HomeTabPageAdapter and links the
 * SmartTabLayout, then schedules push-click handling and opens a permissions screen. currentIndex
 * is the shared state here: it is read from the saved bundle, saved in onPause and in
 * onResult(false), and re-applied in onResume. Page selection and focus changes are passed to
 * child fragments, found by the pager's switcher tags, and each BooleanCallback fragment learns
 * whether it is the focused one. perform() forwards a refresh to the current page's ActionCallback
 * fragment.
 */
package com.mivimex.yoquan.module;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.bin.common.utils.ApiUtils;
import com.bin.common.utils.JsonUtils;
import com.bin.common.utils.LogUtils;
import com.bin.common.utils.SystemUtils;
import com.bin.common.widget.CustomViewPager;
import com.mivimex.yoquan.AppManager;
import com.mivimex.yoquan.EnumConfig;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.base.BooleanCallback;
import com.mivimex.yoquan.base.RoboActivity;
import com.mivimex.yoquan.refresh.ActionCallback;
import com.mivimex.yoquan.model.GoodsModel;
import com.mivimex.yoquan.module.main.FrameHomeGoodsFragment;
import com.mivimex.yoquan.module.main.HomeTabPageAdapter;
import com.mivimex.yoquan.module.main.TabInfo;
import com.mivimex.yoquan.module.search.SearchActivity;
import com.mivimex.yoquan.module.splash.TranslucentPermissionsGrantedActivity;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.json.JSONObject;

/**
 * 主页面
 */
@Deprecated
public class FrameActivity extends RoboActivity implements View.OnClickListener, ActionCallback, BooleanCallback {

    private static final String LOG_TAG = "FrameActivity";
    /**
     * Bundle key read in onCreate to restore the page index.
     */
    private static final String SAVED_FOCUS_INDEX_KEY = "KEY_SAVED_FOCUS_INDEX";


    private View searchButton;

    //搜索提示词
    private TextView defaultKeywords;

    private CustomViewPager viewPager;
    private SmartTabLayout tabLayout;
    private HomeTabPageAdapter pagerAdapter;

    /**
     * Built by loadTabs before the adapter exists; its length also sets the pager's offscreen page
     * limit.
     */
    private TabInfo[] tabs;

    /**
     * Index of the page to show. It is written by onPause, onResult(false) and setFocusedPage,
     * read back in onResume, and defaults to 0.
     */
    private int currentIndex;

    //可能隐藏的View
    private View tabStripView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_frame_hidden_bar);

        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        searchButton = findViewById(R.id.img_search);

        defaultKeywords = (TextView) findViewById(R.id.txt_search);
        defaultKeywords.setText(R.string.search_title_def);

        tabLayout = (SmartTabLayout) findViewById(R.id.pager_title_strip);
        tabStripView = tabLayout;

        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt(SAVED_FOCUS_INDEX_KEY, 0);
        }

        // loadTabs fills tabs, which the adapter constructor and setOffscreenPageLimit below both
        // need, so it must run first. With no saved state, currentIndex keeps its default of 0.
        loadTabs();

        pagerAdapter = new HomeTabPageAdapter(this, getSupportFragmentManager(), tabs);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
        // A limit equal to the tab count keeps every page within reach of the current one, which
        // here means all of them.
        viewPager.setOffscreenPageLimit(tabs.length);
        tabLayout.setViewPager(viewPager);
        // Bolds tab 0 at start; later bolding follows onPageSelected in PageChangeListener.
        highlightTab(tabLayout, 0, pagerAdapter.getCount());

        // The transformer calls View.setAlpha, which needs API 11, hence this guard and the
        // TargetApi(11) annotation.
        if (ApiUtils.hasHoneycomb()) {
            viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {

                @TargetApi(11)
                @Override
                public void transformPage(View view, float position) {
                    // Fades pages by their distance from centre: position -0.5 gives the leaving
                    // page alpha 0.5, and 0.25 gives the entering page 0.75. Pages fully off
                    // screen (beyond ±1) are reset to opaque.
                    if (position <= -1.0F) {
                        view.setAlpha(1);
                    } else if (position <= 0) {
                        view.setAlpha(1 + position);
                    } else if (position <= 1) {
                        view.setAlpha(1 - position);
                    } else {
                        view.setAlpha(1);
                    }
                }
            });
        }
        // Page selection reaches setFocusedPage and highlightTab through this listener, which is
        // registered on the tab layout.
        tabLayout.setOnPageChangeListener(new PageChangeListener());

        searchButton.setOnClickListener(this);

        // handlePushClick runs one second later through a Handler made on this thread, and it
        // checks isFinishing itself because the screen may be closing by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                handlePushClick();
            }
        }, 1000);

        //检查应用权限
        launchPermissionsScreen();
    }

    /**
     * Starts TranslucentPermissionsGrantedActivity on top of this screen on every onCreate,
     * including recreation from saved state.
     */
    private void launchPermissionsScreen() {
        startActivity(new Intent(this, TranslucentPermissionsGrantedActivity.class));
    }

    /**
     * Re-applies the index saved in onPause or restored from the bundle, and sets
     * AppManager.isKeepMain, which onDestroy clears and handlePushClick logs.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (viewPager != null) {
            viewPager.setCurrentItem(currentIndex);
        }

        AppManager.isKeepMain = true;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Remembers the visible page so onResume can restore it; 0 if the pager was never created.
        currentIndex = viewPager != null ? viewPager.getCurrentItem() : 0;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppManager.isKeepMain = false;
    }

    /**
     * When the screen gains focus, the pager's current page is pushed to the child fragments as
     * the focused one. When it loses focus, the current page is stored in currentIndex.
     */
    @Override
    public void onResult(boolean focused) {
        LogUtils.i(LOG_TAG, "focus " + focused);
        if (focused) {
            int index = getCurrentIndex();
            LogUtils.i(LOG_TAG, "focus index=" + index);
            setFocusedPage(index);
        } else {
            currentIndex = viewPager != null ? viewPager.getCurrentItem() : 0;
        }

        onFocusChanged(focused);
    }


    /**
     * Reads a stored push click from AppManager and parses its custom content as JSON. opentype 1,
     * which is also the default when the key is absent, does nothing; 2 parses "data" as
     * GoodsModel and opens its couponurlpub in a browser; any other value does nothing.
     */
    private void handlePushClick() {
        LogUtils.i(LOG_TAG, "isStartNotify=" + AppManager.isStartNotify
                + "; isKeepMain=" + AppManager.isKeepMain + "; isFinishing=" + isFinishing());
        LogUtils.i(LOG_TAG, "xgPushClickedResult=" + AppManager.pushClickedResult);
        if (isFinishing()) return;
        try {
            if (AppManager.pushClickedResult != null) {
                //信鸽push点击处理
                String customContent = AppManager.pushClickedResult.getCustomContent();

                JSONObject jo = new JSONObject(customContent);
                int type = jo.optInt("opentype", 1);
                switch (type) {
                    case 1:
                        break;
                    case 2:
                        GoodsModel product = JsonUtils.parse(jo.optString("data"), GoodsModel.class);
                        LogUtils.i(LOG_TAG, "onNotifactionClickedResult GoodsModel->" + JsonUtils.toJson(product));
                        SystemUtils.openBrowser(this, product.couponurlpub);
                        break;
                }

                // Clearing both flags here makes each click handled once. An exception, such as
                // malformed JSON, skips these lines, is printed, and leaves the stored click in
                // place.
                AppManager.isStartNotify = false;
                AppManager.pushClickedResult = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Live pager position, unlike currentIndex, which is a saved copy; 0 before the pager exists.
     */
    public int getCurrentIndex() {
        if (viewPager != null) {
            return viewPager.getCurrentItem();
        }
        return 0;
    }

    /**
     * Uses the local enum categories when AppManager.config or its tab list is null or empty, and
     * the server tabs otherwise. Either way, each TabInfo gets the FrameHomeGoodsFragment class
     * name and a Bundle with its position as page_index and its category id as extra_key_category,
     * the same id also going into tabIndex.
     */
    private void loadTabs() {
        // 加载本地tabs
        if (AppManager.config == null || AppManager.config.tabs == null || AppManager.config.tabs.isEmpty()) {
            EnumConfig.GoodsCategory[] categories = EnumConfig.GoodsCategory.values();
            tabs = new TabInfo[categories.length];
            for (int j = 0; j < categories.length; j++) {
                Bundle args = new Bundle();
                args.putInt("page_index", j);
                args.putInt("extra_key_category", categories[j].getIndex());

                TabInfo tabInfo = new TabInfo();
                tabInfo.tabIndex = categories[j].getIndex();
                tabInfo.title = categories[j].getName();
                tabInfo.fragmentClassName = FrameHomeGoodsFragment.class.getName();
                tabInfo.arguments = args;
                tabs[j] = tabInfo;
            }
        } else {
            // 使用服务器tabs
            tabs = new TabInfo[AppManager.config.tabs.size()];
            for (int i = 0; i < AppManager.config.tabs.size(); i++) {
                Bundle args = new Bundle();
                args.putInt("page_index", i);
                args.putInt("extra_key_category", AppManager.config.tabs.get(i).category_id);

                TabInfo tabInfo = new TabInfo();
                tabInfo.tabIndex = AppManager.config.tabs.get(i).category_id;
                tabInfo.title = AppManager.config.tabs.get(i).name;
                tabInfo.fragmentClassName = FrameHomeGoodsFragment.class.getName();
                tabInfo.arguments = args;
                // A server tab whose category_id is 0 takes the name of GoodsCategory.unknown
                // instead of its server name.
                if (tabInfo.tabIndex == 0) {
                    tabInfo.title = EnumConfig.GoodsCategory.unknown.getName();
                }
                tabs[i] = tabInfo;
            }
        }
    }

    /**
     * Resets every tab that is a TextView to normal weight, then bolds the one at index. An index
     * outside 0..tabCount-1 leaves all tabs normal, and tabs that are not TextViews are skipped.
     */
    public static void highlightTab(SmartTabLayout pagerTabStrip, int index, int tabCount) {
        for (int i = 0; i < tabCount; i++) {
            View view = pagerTabStrip.getTabAt(i);
            if (view != null && view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTypeface(null, Typeface.NORMAL);

                if (index == i) {
                    textView.setTypeface(null, Typeface.BOLD);
                }
            }
        }
    }

    /**
     * Stores index and tells each found page fragment that implements BooleanCallback whether it
     * is focused. With 3 tabs and index 1, fragments 0 and 2 get onResult(false) and fragment 1
     * gets onResult(true). Fragments not yet created, or detached, are skipped.
     */
    private void setFocusedPage(int index) {
        if (pagerAdapter == null || viewPager == null) {
            return;
        }

        currentIndex = index;

        FragmentManager fm = getSupportFragmentManager();
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            Fragment frag = fm.findFragmentByTag(getFragmentTag(viewPager.getId(), i));
            if (frag != null && !frag.isDetached() && frag instanceof BooleanCallback) {
                ((BooleanCallback) frag).onResult(i == index);
                LogUtils.i(LOG_TAG, "changePageFocusChange focus index=" + index);
            }
        }
    }

    /**
     * Builds the tag FragmentPagerAdapter gives its pages, "android:switcher:" + viewId + ":" +
     * position, so lookups only find pages when the adapter uses this same scheme.
     */
    private static String getFragmentTag(final int viewId, final long id) {
        return "android:switcher:" + viewId + ":" + id;
    }

    @Override
    public void onClick(View view) {
        // Only the search icon is handled; it opens SearchActivity.
        switch (view.getId()) {
            case R.id.img_search:
                //跳转到大搜索界面
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
        }
    }

    /**
     * Fades the tab strip out over 400 ms and leaves it INVISIBLE, so it keeps its layout space.
     */
    private void hideTabStrip() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(400);

        RotateAnimation rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(400);
        rotateAnimation.setFillAfter(true);

        tabStripView.setAnimation(alphaAnimation);
        tabStripView.setVisibility(View.INVISIBLE);
    }

    /**
     * Reverse of hideTabStrip: a 400 ms fade-in, then VISIBLE.
     */
    private void showTabStrip() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(400);

        RotateAnimation rotateAnimation = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(400);
        rotateAnimation.setFillAfter(true);

        tabStripView.setAnimation(alphaAnimation);
        tabStripView.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the text of the tab at index when that tab is a TextView. The call is ignored while
     * finishing, before the tab layout exists, or with an empty title, and setText is skipped when
     * the text already matches.
     */
    public void setTabTitle(int index, String title) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (tabLayout == null) {
            return;
        }
        if (TextUtils.isEmpty(title)) {
            return;
        }
        View view = tabLayout.getTabAt(index);
        if (null != view && view instanceof TextView) {
            TextView textView = (TextView) view;
            if (!textView.getText().toString().equals(title)) {
                textView.setText(title);
            }
        }
    }

    @Override
    public void perform() {
        refreshFragment(getSupportFragmentManager(), viewPager, pagerAdapter);
    }

    /**
     * Static so other pagers can reuse it. It finds the current page's fragment by its switcher
     * tag and calls perform() if the fragment is attached and an ActionCallback; a null pager or
     * adapter, or a missing fragment, means nothing happens.
     */
    public static void refreshFragment(FragmentManager fm, ViewPager viewPager, PagerAdapter pagerAdapter) {
        if (viewPager == null || pagerAdapter == null) {
            return;
        }

        int index = viewPager.getCurrentItem();
        Fragment frag = fm.findFragmentByTag(getFragmentTag(viewPager.getId(), index));
        if (frag != null && !frag.isDetached() && frag instanceof ActionCallback) {
            ((ActionCallback) frag).perform();
        }
    }


    private void onFocusChanged(boolean focus) {
    }

    private void onPageChanged(int index) {
        switch (index) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                break;
            case 5:
                break;
            case 6:
                break;
        }
    }

    private void onPageTabChanged(int index) {
        switch (index) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                break;
            case 5:
                break;
            case 6:
                break;
        }
    }

    private void onTabPositionChanged(int position) {
        switch (position) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
            case 4:
                break;
        }
    }


    /**
     * Only onPageSelected acts: it first marks the new page focused in the child fragments, then
     * bolds its tab.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {
            setFocusedPage(index);
            onPageChanged(index);

            highlightTab(tabLayout, index, pagerAdapter.getCount());
        }
    }

}
