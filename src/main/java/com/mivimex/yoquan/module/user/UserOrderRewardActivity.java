/*
 * Hosts a swipeable set of order-reward tabs, each a UserOrderRewardFragment, under a
 * SmartTabLayout and a custom title bar. initTabs turns each OrderRedPackage entry into a TabInfo
 * whose arguments carry the page index and the entry's index under extra_key_category. It then
 * wires up the ViewPager, the tab strip, a fade transformer and the page listener. When a page is
 * selected, dispatchPageFocus finds each page fragment by its pager tag, tells it whether it now
 * has focus, and enables the activity's sliding only on the first tab. The static refreshPage
 * applies the same tag lookup inside a parent fragment to trigger the visible page's
 * ActionCallback.
 */
package com.mivimex.yoquan.module.user;

import android.annotation.TargetApi;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bin.common.utils.ApiUtils;
import com.bin.common.utils.LogUtils;
import com.bin.common.widget.CustomViewPager;
import com.mivimex.yoquan.EnumConfig;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.refresh.ActionCallback;
import com.mivimex.yoquan.base.SlidingBaseUIActivity;
import com.mivimex.yoquan.base.BooleanCallback;
import com.mivimex.yoquan.module.main.HomeTabPageAdapter;
import com.mivimex.yoquan.module.main.TabInfo;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class UserOrderRewardActivity extends SlidingBaseUIActivity implements View.OnClickListener {
    @InjectView(R.id.viewpager)
    private CustomViewPager viewPager;
    @InjectView(R.id.pager_title_strip)
    private SmartTabLayout tabLayout;
    /**
     * Filled in initTabs with one entry per OrderRedPackage value added there; the list order sets
     * each tab's position.
     */
    private TabInfo[] tabs;
    @InjectView(R.id.right_image)
    private ImageView rightImage;
    private HomeTabPageAdapter pagerAdapter;
    private String logTag = "UserOrderRewardActivity";
    /**
     * Last selected page: initTabs uses it as the start page, and dispatchPageFocus uses it to
     * decide sliding.
     */
    private int currentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_order);
        initTabs();
    }

    private void initTabs() {
        // Shows the question-mark button and hides the right text; the right button opens a tip
        // and the left one closes the screen, as handled in onClick.
        findViewById(R.id.right_image_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.right_image).setVisibility(View.VISIBLE);
        //初始化 actionBar
        ((TextView) findViewById(R.id.left_text)).setText("订单平台补贴详情");
        ((TextView) findViewById(R.id.right_text)).setText(R.string.txt_reward_tixian);
        findViewById(R.id.right_text).setVisibility(View.GONE);
        findViewById(R.id.right_image_layout).setOnClickListener(this);
        findViewById(R.id.left_image_layout).setOnClickListener(this);
        rightImage.setImageResource(R.drawable.icon_wenhao);

        //初始化数据
        List<EnumConfig.OrderRedPackage> orderRedPackages = new ArrayList<>();
        orderRedPackages.add(EnumConfig.OrderRedPackage.ALL);
        orderRedPackages.add(EnumConfig.OrderRedPackage.CREATED);
        orderRedPackages.add(EnumConfig.OrderRedPackage.SETTLEMENT);
        orderRedPackages.add(EnumConfig.OrderRedPackage.FINISHED);
        orderRedPackages.add(EnumConfig.OrderRedPackage.INVALID);

        tabs = new TabInfo[orderRedPackages.size()];
        for (int i = 0; i < orderRedPackages.size(); i++) {
            Bundle arguments = new Bundle();
            arguments.putInt("page_index", i);
            // Each fragment receives its position and the status index it filters by.
            arguments.putInt("extra_key_category", orderRedPackages.get(i).getIndex());
            TabInfo tabInfo = new TabInfo();
            tabInfo.tabIndex = orderRedPackages.get(i).getIndex();
            tabInfo.title = orderRedPackages.get(i).getName();
            tabInfo.fragmentClassName = UserOrderRewardFragment.class.getName();
            tabInfo.arguments = arguments;
            tabs[i] = tabInfo;
        }

        //初始化viewPage和SmartTabLayout
        pagerAdapter = new HomeTabPageAdapter(this, getSupportFragmentManager(), tabs);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex);
        // The limit equals the tab count, so every fragment stays alive once created and
        // dispatchPageFocus can find it by tag.
        viewPager.setOffscreenPageLimit(tabs.length);

        tabLayout.setViewPager(viewPager);
        // Passes the tab count, so every TextView tab gets normal weight.
        resetTabTypeface(tabLayout, pagerAdapter.getCount());

        // setAlpha needs API 11, so older devices get no fade.
        if (ApiUtils.hasHoneycomb()) {
            viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void transformPage(View page, float position) {
                    // Fades by distance from the centre: position -0.3 gives alpha 0.7 and 0.4
                    // gives 0.6; pages one page away or further stay fully opaque.
                    if (position <= -1.0f) {
                        page.setAlpha(1);
                    } else if (position <= 0.0f) {
                        page.setAlpha(position + 1.0f);
                    } else if (position <= 1.0f) {
                        page.setAlpha(1 - position);
                    } else {
                        page.setAlpha(1);
                    }
                }
            });
        }
        // Set on the tab layout, which passes page events on to this listener.
        tabLayout.setOnPageChangeListener(new PageChangeListener());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_image_layout:
                // Explains how platform subsidy rewards are earned.
                showMessageTip("您绑定淘宝授权登录后，通过优券购物下单或分享购买的淘宝订单产生的平台补贴奖励！您下单或分享越多补贴奖励也会越多哦！");
                break;
            case R.id.left_image_layout:
                finish();
            default:
                break;
        }
    }

    /**
     * position acts as the tab count; missing tabs and tabs that are not TextViews are skipped.
     */
    public void resetTabTypeface(SmartTabLayout vp, int position) {
        TextView tv;

        for (int j = 0; j < position; j++) {
            View tab = vp.getTabAt(j);
            if (tab != null && tab instanceof TextView) {
                tv = (TextView) tab;
                tv.setTypeface(null, Typeface.NORMAL);
            }
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int page) {
            // Only selection is handled; scroll progress and scroll state are ignored.
            dispatchPageFocus(page);
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }

    private void dispatchPageFocus(int focusPage) {
        // Page events that arrive before initTabs has set up the pager are ignored.
        if (pagerAdapter == null || viewPager == null) return;
        currentIndex = focusPage;
        FragmentManager manager = getSupportFragmentManager();
        // Every page is told its focus state, not just the selected one: true for focusPage, false
        // for the rest. Fragments not yet created, detached, or not BooleanCallback are skipped.
        for (int i = 0, count = pagerAdapter.getCount(); i < count; i++) {
            Fragment fragment = manager.findFragmentByTag(switcherTag(viewPager.getId(), i));
            if (fragment != null && !fragment.isDetached() && fragment instanceof BooleanCallback) {
                ((BooleanCallback) fragment).onResult(i == focusPage);
                LogUtils.i(logTag, "changePageFocusChange focus index=" + focusPage);
            }
        }
        // Sliding is on only for page 0.
        if (currentIndex == 0) {
            setSlidingEnabled(true);
        } else {
            setSlidingEnabled(false);
        }
    }

    /**
     * Builds "android:switcher:<viewId>:<position>", the tag the support FragmentPagerAdapter
     * gives its pages; for example, position 2 yields "android:switcher:" + id + ":2".
     */
    private static String switcherTag(int viewId, long vpPosition) {
        return "android:switcher:" + viewId + ":" + vpPosition;
    }

    /**
     * For pagers hosted in a fragment: looks up the current page in the parent's child fragment
     * manager and calls perform() if that page is an ActionCallback; a null pager or adapter does
     * nothing.
     */
    public static void refreshPage(Fragment parentFragment, ViewPager viewPager, PagerAdapter adapter) {
        if (viewPager == null || adapter == null) return;

        int currentItem = viewPager.getCurrentItem();
        FragmentManager fm = parentFragment.getChildFragmentManager();
        Fragment currentFragment = fm.findFragmentByTag(switcherTag(viewPager.getId(), currentItem));

        if (currentFragment != null && !currentFragment.isDetached() && currentFragment instanceof ActionCallback) {
            ((ActionCallback) currentFragment).perform();
        }
    }

    @Override
    protected void handlerMessage(Message msg) {

    }
}
