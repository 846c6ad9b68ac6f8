/*
 * Pages a fixed list of prebuilt views through a ViewPager, adding the view at a position when the
 * pager instantiates it and removing that same view when the pager destroys it.
 */
package com.mivimex.yoquan.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description BasePagerAdapter
 */
public class BasePagerAdapter extends PagerAdapter {

	private List<View> views = new ArrayList<View>();

	public BasePagerAdapter(List<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position));
		// The view itself is the page key, so isViewFromObject can match it by identity.
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
