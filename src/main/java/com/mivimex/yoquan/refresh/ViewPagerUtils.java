/*
 * Finds the fragment shown on a ViewPager page by rebuilding the tag under which the support
 * library's FragmentPagerAdapter registers each page fragment.
 */
package com.mivimex.yoquan.refresh;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

/**
 * @Description ViewPagerUtils
 */

public class ViewPagerUtils {
    /**
     * The index is used as the item id, and the result is null when no fragment has that tag, such
     * as a page not yet created.
     */
    public static Fragment findPageFragment(FragmentManager fragmentManager, ViewPager viewPager, int index) {
        String tag = buildSwitcherTag(viewPager.getId(), index);
        return fragmentManager.findFragmentByTag(tag);
    }

    /**
     * E.g. view id 7 and id 2 give "android:switcher:7:2".
     */
    public static String buildSwitcherTag(int viewId, long id) {
        return "android:switcher:" + viewId + ":" + id;
    }
}
