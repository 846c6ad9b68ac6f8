/*
 * Feeds a list of image strings to a fragment-state pager. The page count is the list size, and
 * each position builds a fresh ImageFragment from the string at that index.
 */
package com.mivimex.yoquan.module.image;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public class ImageViewPagerAdapter extends FragmentStatePagerAdapter {
	private static final String IMAGE_TYPE = "image";
	
	List<String> images;
	public ImageViewPagerAdapter(FragmentManager fm,
			List images) {
		super(fm);
		this.images = images;
	}

	@Override
	public Fragment getItem(int position) {
		return ImageFragment.newInstance(images.get(position));
	}

	@Override
	public int getCount() {
		return images.size();
	}

}
