/*
 * Supplies a vertical pager with one VideoFragment per page, each given its item and index in a
 * Bundle. instantiateItem and destroyItem queue adds and removals on one shared
 * FragmentTransaction. finishUpdate commits that transaction at once and then clears it.
 * setPrimaryItem moves the menu and user-visible hints onto the page in front.
 */
package com.mivimex.yoquan.adapter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.module.video.VideoFragment;

import java.util.List;

public class VerticalViewPagerAdapter extends PagerAdapter {

    private Fragment currentFragment = null;
    /**
     * Must be set through setItems before the pager asks for a count, since getCount reads its
     * size directly.
     */
    private List<Items> items;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    public VerticalViewPagerAdapter(FragmentManager fm) {
        this.fragmentManager = fm;
    }

    public void setItems(List<Items> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Reuses the transaction opened earlier in the same update batch. It is opened lazily and
        // reset after finishUpdate commits.
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        VideoFragment fragment = new VideoFragment();
        if (items != null && items.size() > 0) {
            Bundle bundle = new Bundle();
            // Positions at or past the list size wrap by remainder; with 3 items, position 7 uses
            // index 1. When there are no items, the fragment gets no arguments.
            if (position >= items.size()) {
                int index = position % items.size();
                bundle.putSerializable("ITEM_DATA", items.get(index));
                bundle.putSerializable("ITEM_INDEX", index);
            } else {
                bundle.putSerializable("ITEM_DATA", items.get(position));
                bundle.putSerializable("ITEM_INDEX", position);
            }
            fragment.setArguments(bundle);
        }
        transaction.add(container.getId(), fragment, makeFragmentTag(container.getId(), position));
        // Every new page starts hidden, and only setPrimaryItem turns the hint on.
        fragment.setUserVisibleHint(false);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        // Detach and remove are queued together and take effect at the commit in finishUpdate.
        transaction.detach((Fragment) object);
        transaction.remove((Fragment) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((Fragment) object).getView() == view;
    }

    private String makeFragmentTag( int containerId , int index) {
        // The id and index are joined without a separator; container 12 with index 3 gives
        // "android:switcher:123".
        return "android:switcher:" + containerId + index;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        Fragment fragment = (Fragment) object;
        // Acts only when the primary page changes, clearing the old fragment's hints before
        // setting the new one's.
        if (fragment != currentFragment) {
            if ( currentFragment != null) {
                currentFragment.setMenuVisibility(false);
                currentFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            currentFragment = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // Commits synchronously even after state is saved. Nulling the field makes the next
            // batch begin a fresh transaction.
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }
}
