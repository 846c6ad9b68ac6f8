/*
 * Gives a ViewPager one fragment per TabInfo entry, creating each by class name through
 * Fragment.instantiate with that entry's arguments, and uses the entry's title as the tab title.
 * The page count is the array length. FragmentPagerAdapter calls getItem only when it holds no
 * fragment for that position yet.
 */
package com.mivimex.yoquan.module.main;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class HomeTabPageAdapter extends FragmentPagerAdapter {

    private TabInfo[] pages;
    private Context context;


    public HomeTabPageAdapter(Context context, FragmentManager
            fm, TabInfo[] pages) {
        super(fm);
        this.pages = pages;
        this.context = context;
    }

    @Override
    public Fragment getItem(int index) {
        // index must lie within pages, and the new fragment receives page.arguments as its
        // arguments bundle.
        final TabInfo page = pages[index];
        return Fragment.instantiate(context, page.fragmentClassName, page.arguments);
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages[position].title;
    }

}
