/*
 * Shows the user's orders in four swipeable tabs, one each for OrderStatusEnum ALL, PAYMENT,
 * SETTLE and INVALID. Each tab is a UserOrderFragment described by a TabInfo whose Bundle holds
 * its page index and status code. SmartTabLayout drives the CustomViewPager, and selecting a page
 * calls updateFragmentFocus, which tells each attached BooleanCallback fragment whether it is now
 * current. The sliding-back gesture is enabled only on the first tab. The question-mark icon shows
 * a tip, and the back area closes the screen.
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
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.bin.common.utils.ApiUtils;
import com.bin.common.utils.LogUtils;
import com.bin.common.widget.CustomViewPager;
import com.mivimex.yoquan.OrderStatusEnum;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.base.SlidingBaseUIActivity;
import com.mivimex.yoquan.base.BooleanCallback;
import com.mivimex.yoquan.module.main.HomeTabPageAdapter;
import com.mivimex.yoquan.module.main.TabInfo;
import com.mivimex.yoquan.refresh.ActionCallback;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

public class UserOrderActivity extends SlidingBaseUIActivity implements
		OnClickListener {
	
	@InjectView(R.id.right_image)
	private ImageView rightImage;
	@InjectView(R.id.viewpager)
	private CustomViewPager viewPager;
	@InjectView(R.id.pager_title_strip)
	private SmartTabLayout tabLayout;
	private HomeTabPageAdapter pageAdapter;
	/**
	 * One entry per status, in tab order; the array length also sets the pager's offscreen limit.
	 */
	private TabInfo tabItems[];
	private String logTag = "UserOrderActivity";
	/**
	 * Starts at the first tab; updateFragmentFocus updates it when the page changes.
	 */
	private int currentIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_user_order);
		this.initViews();
	}

	private void initViews() {
		findViewById(R.id.right_image_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.right_image).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.left_text)).setText("订单详情");
		((TextView) findViewById(R.id.right_text)).setText(R.string.txt_reward_tixian);
		// The right text label gets a string and is then hidden, leaving only the question-mark
		// icon in the title bar.
		findViewById(R.id.right_text).setVisibility(View.GONE);
		findViewById(R.id.right_image_layout).setOnClickListener(this);
		findViewById(R.id.left_image_layout).setOnClickListener(this);
		rightImage.setImageResource(R.drawable.icon_wenhao);

		List<OrderStatusEnum> categorys = new ArrayList<OrderStatusEnum>();
		categorys.add(OrderStatusEnum.ALL);
		categorys.add(OrderStatusEnum.PAYMENT);
		categorys.add(OrderStatusEnum.SETTLE);
		categorys.add(OrderStatusEnum.INVALID);
		tabItems = new TabInfo[categorys.size()];
		for (int i = 0; i < categorys.size(); i++) {
			Bundle bundle = new Bundle();
			// page_index is the tab position, while extra_key_category and tabIndex hold the
			// status code, which is not a position.
			bundle.putInt("page_index", i);
			bundle.putInt("extra_key_category", categorys.get(i).getMyCode());
			TabInfo tab = new TabInfo();
			tab.tabIndex = categorys.get(i).getMyCode();
			tab.title = categorys.get(i).getDesc();
			tab.fragmentClassName = UserOrderFragment.class.getName();
			tab.arguments = bundle;
			tabItems[i] = tab;
		}
		pageAdapter = new HomeTabPageAdapter(this, getSupportFragmentManager(),
				tabItems);
		viewPager.setAdapter(pageAdapter);
		viewPager.setCurrentItem(currentIndex);
		// With a limit of 4, all four pages stay alive, so updateFragmentFocus can find every
		// fragment by tag.
		viewPager.setOffscreenPageLimit(tabItems.length);
		tabLayout.setViewPager(viewPager);
		// Runs after setViewPager because the tab views are created there.
		resetTabStyles(tabLayout, pageAdapter.getCount());
		// setAlpha needs Honeycomb, so the fade is applied only from that level up.
		if (ApiUtils.hasHoneycomb()) {
			viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
				@TargetApi(Build.VERSION_CODES.HONEYCOMB)
				@Override
				public void transformPage(View page, float position) {
					// Pages one full page or more away stay opaque; otherwise alpha is 1 minus the
					// distance, so position -0.3 gives 0.7 and 0.4 gives 0.6.
					if (position <= -1.0F || position > 1.0F) {
						page.setAlpha(1.0F);
					} else if (position == 0.0F) {
						page.setAlpha(1.0F);
					} else {
						float alpha = 1.0F;
						if (position <= 0.0F) {
							alpha = position + 1.0F;
						} else {
							alpha = 1.0F - position;
						}
						page.setAlpha(alpha);
					}

				}
			});
		}
		tabLayout.setOnPageChangeListener(new PageChangeListener());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.right_image_layout:
			showMessageTip("您以及您的团队通过优券购物所下的淘宝订单，您的团队越大，下单越多，您的收益也会越多哦！");
			break;
		case R.id.left_image_layout:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void handlerMessage(Message msg) {
	}
	
	/**
	 * Sets each TextView tab to a normal typeface; indexes without a view or without a TextView
	 * are skipped.
	 */
	public void resetTabStyles(SmartTabLayout tabLayout,int tabCount) {
		View view = null;
		for(int i=0;i<tabCount;i++){
			 view = tabLayout.getTabAt(i);
			if(view != null && view instanceof TextView){
				TextView textView = (TextView)view;
				textView.setTypeface(null, Typeface.NORMAL);
			}
		}
	}
	
	private void updateFragmentFocus(int index) {
		if(pageAdapter == null || viewPager == null){
			return;
		}
		this.currentIndex = index;
		FragmentManager fm = this.getSupportFragmentManager();
		Fragment fragment = null;
		for(int i=0;i<pageAdapter.getCount();i++){
			// Finds each page by the tag fragmentTag builds, so this works only if the adapter
			// registers its pages under that scheme.
			fragment = fm.findFragmentByTag(fragmentTag(viewPager.getId(), i));
			if(fragment != null && !fragment.isDetached() && (fragment instanceof BooleanCallback)){
				((BooleanCallback)fragment).onResult(i == index);
				LogUtils.i(logTag, "changePageFocusChange focus index=" + index);
			}
		}
		if(currentIndex == 0){
			this.setSlidingEnabled(true);
		}else{
			this.setSlidingEnabled(false);
		}
	}
	
	/**
	 * Builds "android:switcher:<viewId>:<position>"; view id 100 and position 2 give
	 * "android:switcher:100:2".
	 */
	private static String fragmentTag(int viewId, long id) {
		return "android:switcher:" + viewId + ":" + id;
	}
	
	/**
	 * For a pager hosted inside a fragment: it looks the current page up in the parent's child
	 * fragment manager and calls perform only if that page is attached and is an ActionCallback.
	 */
	public static void refreshCurrentFragment(Fragment parentFragment,ViewPager viewPager,PagerAdapter adapter){
		if(viewPager == null || adapter == null){
			return ;
		}
		int currentItem = viewPager.getCurrentItem();
		Fragment fragment = parentFragment.getChildFragmentManager().findFragmentByTag(fragmentTag(viewPager.getId(), currentItem));
		if(fragment != null && !fragment.isDetached() && (fragment instanceof ActionCallback)){
			((ActionCallback)fragment).perform();
		}
	}
	
	private class PageChangeListener implements ViewPager.OnPageChangeListener{

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		/**
		 * Page selection is the only event acted on; it moves the focus notifications and the
		 * sliding setting to the new tab.
		 */
		public void onPageSelected(int position) {
			updateFragmentFocus(position);
		}

		public void onPageScrollStateChanged(int state) {
			
		}
		
	}
}
