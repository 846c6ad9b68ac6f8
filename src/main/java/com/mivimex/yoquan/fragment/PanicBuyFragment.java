/*
 * Shows a flash-sale screen: a scrollable row of fifteen time-slot tabs, five per day for
 * yesterday, today and tomorrow, above a paged vertical list of goods for the chosen slot.
 * onCreateView builds the list and a page delegate whose first load starts at once. It then builds
 * the slots, labels each against the current time and selects the running one half a second later.
 * Selecting a tab stores that slot's type in currentType and refreshes the delegate, whose
 * sendRequest reads currentType on each request. Responses fill the shared dataList, a handler
 * message copies it into the adapter, and tapping an item opens its detail screen or shows a tip
 * depending on its grab state.
 */
package com.mivimex.yoquan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bin.common.okhttp.ProtocolResponse;
import com.bin.common.utils.DateUtils;
import com.bin.common.utils.LogUtils;
import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.adapter.GoodsPanicBuyRecylerAdapter;
import com.mivimex.yoquan.adapter.ItemClickListener;
import com.mivimex.yoquan.api.GoodsApiClient;
import com.mivimex.yoquan.base.AbsPageDelegate;
import com.mivimex.yoquan.base.CommonTabFragment;
import com.mivimex.yoquan.model.BaseModel;
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.model.PanicBuyTiemEntity;
import com.mivimex.yoquan.module.GoodsDetailedActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class PanicBuyFragment extends CommonTabFragment implements View.OnClickListener, ItemClickListener {

	private String tag = "PanicBuyFragment";

	protected AbsPageDelegate pageDelegate;
	protected RecyclerView recyclerView;

	protected LinearLayoutManager linearLayoutManager;
	protected GoodsPanicBuyRecylerAdapter panicBuyAdapter;

	/**
	 * Filled by the delegate's response callback and handed to the adapter on each updateWhat
	 * message. Click positions index into it.
	 */
	protected List<Object> dataList;

	private TabLayout tabLayout;
	private View leftImageLayout;
	private TextView titleText;

	protected Handler handler;
	/**
	 * Compile-time constants so the handler's switch can use them as case labels.
	 */
	protected final int refreshWhat = 1;
	protected final int updateWhat = 2;
	private GoodsApiClient goodsApi;
	/**
	 * Built on the first showTip call and reused; only its content changes.
	 */
	private MaterialDialog dialog;

	/**
	 * 抢购时间切片列表
	 */
	private List<PanicBuyTiemEntity> timeEntities;

	/**
	 * 当前选中的分类
	 */
	private int currentType = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frame_panicbuy_fragment, container, false);
		// initViews creates the delegate and already issues the first refresh, with currentType
		// still at its default of 1, the type of the first slot.
		initViews(rootView);

		// Tabs are built after the delegate exists, because the delayed tab selection refreshes it
		// through selectTimeSlot.
		loadTimeTabs();
		// The handler must exist before a response reaches onItemsLoaded, which posts updateWhat
		// through it.
		ensureHandler();
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if (pageDelegate != null) {
			pageDelegate.unbindView();
			pageDelegate.onDetach();
		}
	}

	private void initViews(View rootView) {
		tabLayout = (TabLayout) rootView.findViewById(R.id.tl_tab);

		leftImageLayout = rootView.findViewById(R.id.left_image_layout);
		leftImageLayout.setOnClickListener(this);
		titleText = (TextView) rootView.findViewById(R.id.title_text);
		titleText.setText("限时抢购");
		rootView.findViewById(R.id.left_text).setVisibility(View.INVISIBLE);

		// Refresh and load-more both go through this delegate. It is bound to layout_content, and
		// its content view is cast to the list's RecyclerView.
		pageDelegate = new PanicBuyPageDelegate(getActivity());
		pageDelegate.setLoadingViewId(R.id.common_pulltorefresh_layout);
		pageDelegate.setPtrLayoutId(R.id.common_pulltorefresh_layout);
		pageDelegate.bindView(rootView.findViewById(R.id.layout_content));
		recyclerView = (RecyclerView) pageDelegate.getContentView();
		linearLayoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(linearLayoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (dataList.isEmpty()) {
					return;
				}
				// getItemCount is the total number of items, not the visible ones. With 40 loaded,
				// stopping with position 39 visible meets 39 >= 39 and requests the next page.
				int visibleItemCount = linearLayoutManager.getItemCount();
				int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
				if (visibleItemCount > 1 && pageDelegate.hasMoreData()
						&& lastVisibleItem >= visibleItemCount - 1) {
					pageDelegate.loadPage(true);
				}
			}

		});

		// Created after the scroll listener is registered. The listener reads it only when a
		// scroll ends, and by then it is set.
		dataList = new ArrayList<>();
		panicBuyAdapter = new GoodsPanicBuyRecylerAdapter(getActivity());
		panicBuyAdapter.setItemClickListener(this);
		panicBuyAdapter.replaceAll(dataList);
		recyclerView.setAdapter(panicBuyAdapter);
		panicBuyAdapter.notifyDataSetChanged();
		pageDelegate.refreshData(false);
	}

	private void ensureHandler() {
		if (handler == null) {
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case refreshWhat:
							if (pageDelegate != null) {
								pageDelegate.refreshData(true);
							}
							break;
						case updateWhat:
							panicBuyAdapter.replaceAll(dataList);
							panicBuyAdapter.notifyDataSetChanged();
							break;
					}
				}
			};
		}
	}

	/**
	 * 填充tab并设置监听
	 */
	private void setupTabs(List<PanicBuyTiemEntity> entityList) {

		// An indicator height of 0 hides the underline, so selection shows only through each tab's
		// tab_box selected state.
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		tabLayout.setTabTextColors(getResources().getColor(R.color.mmhuisezi), getResources().getColor(R.color.top_head));
		tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.top_head));
		tabLayout.setSelectedTabIndicatorHeight(0);

		for (int i = 0; i < entityList.size(); i++) {
			PanicBuyTiemEntity entity = entityList.get(i);
			TabLayout.Tab tab = tabLayout.newTab();
			tab.setCustomView(R.layout.tablayout_item_twotv);
			// TabLayout selects the first tab added on its own, so its box is marked selected to
			// match.
			if (i == 0) {
				tab.getCustomView().findViewById(R.id.tab_box).setSelected(true);
			}
			((TextView) tab.getCustomView().findViewById(R.id.tab_text1)).setText(entity.title);
			((TextView) tab.getCustomView().findViewById(R.id.tab_text2)).setText(entity.subTitle);
			// The tag holds the slot index, which onTabSelected reads back as an Integer to find
			// the entry in timeEntities.
			tab.setTag(i);
			tabLayout.addTab(tab);
		}

		// The listener is set after all tabs are added, so the automatic selection of the first
		// tab triggers no load. Only later selections reach selectTimeSlot.
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				int pos = (Integer) tab.getTag();
				tab.getCustomView().findViewById(R.id.tab_box).setSelected(true);
				selectTimeSlot(pos);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				tab.getCustomView().findViewById(R.id.tab_box).setSelected(false);
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
	}

	/**
	 * 加载时间tab并选中
	 */
	private void loadTimeTabs() {
		buildTimeEntities();
		setupTabs(timeEntities);
		selectCurrentTab();
	}

	/**
	 * Builds fifteen back-to-back slots starting at 00:00, 10:00, 12:00, 15:00 and 20:00 on
	 * yesterday, today and tomorrow, with types 1 to 15 in that order. Each slot's end is set to
	 * the next slot's start when that slot is added. For example, yesterday's 20:00 slot (type 5)
	 * ends at today's 00:00 start, and today's 20:00 slot (type 10) ends at tomorrow's 00:00
	 * start.
	 */
	private void buildTimeEntities() {
		timeEntities = new ArrayList<>(0);
		Calendar calendar;
		//昨天
		PanicBuyTiemEntity entity = new PanicBuyTiemEntity();
		// Each day gets a fresh calendar, and that day's later slots reuse it, changing only hour,
		// minute and millisecond.
		calendar = Calendar.getInstance();
		entity.title = "00:00";
		entity.subTitle = "昨天开抢";
		entity.type = 1;
		calendar.add(Calendar.DAY_OF_MONTH, -1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		entity.startTime = calendar.getTimeInMillis();
		entity.endTime = 0;
		timeEntities.add(entity);

		entity = new PanicBuyTiemEntity();
		entity.title = "10:00";
		entity.subTitle = "昨天开抢";
		entity.type = 2;
		calendar.set(Calendar.HOUR_OF_DAY, 10);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		entity.startTime = calendar.getTimeInMillis();
		entity.endTime = 0;
		// Closes the previous slot at this one's start. It must run before the add, or it would
		// overwrite the new entry's own end.
		timeEntities.get(timeEntities.size() - 1).endTime = entity.startTime;
		timeEntities.add(entity);

		entity = new PanicBuyTiemEntity();
		entity.title = "12:00";
		entity.subTitle = "昨天开抢";
		entity.type = 3;
		calendar.set(Calendar.HOUR_OF_DAY, 12);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		entity.startTime = calendar.getTimeInMillis();
		entity.endTime = 0;
		timeEntities.get(timeEntities.size() - 1).endTime = entity.startTime;
		timeEntities.add(entity);

		entity = new PanicBuyTiemEntity();
		entity.title = "15:00";
		entity.subTitle = "昨天开抢";
		entity.type = 4;
		calendar.set(Calendar.HOUR_OF_DAY, 15);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		entity.startTime = calendar.getTimeInMillis();
		entity.endTime = 0;
		timeEntities.get(timeEntities.size() - 1).endTime = entity.startTime;
		timeEntities.add(entity);

		entity = new PanicBuyTiemEntity();
		entity.title = "20:00";
		entity.subTitle = "昨天开抢";
		entity.type = 5;
		calendar.set(Calendar.HOUR_OF_DAY, 20);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		entity.startTime = calendar.getTimeInMillis();
		entity.endTime = 0;
		timeEntities.get(timeEntities.size() - 1).endTime = entity.startTime;
		timeEntities.add(entity);

		//今天
		entity = new PanicBuyTiemEntity();
		calendar = Calendar.getInstance();
		entity.title = "00:00";
		entity.subTitle = "已开抢";
		entity.type = 6;
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		entity.startTime = calendar.getTimeInMillis();
		entity.endTime = 0;
		timeEntities.get(timeEntities.size() - 1).endTime = entity.startTime;
		timeEntities.add(entity);

		entity = new PanicBuyTiemEntity();
		entity.title = "10:00";
		entity.subTitle = "已开抢";
		entity.type = 7;
		calendar.set(Calendar.HOUR_OF_DAY, 10);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		entity.startTime = calendar.getTimeInMillis();
		entity.endTime = 0;
		timeEntities.get(timeEntities.size() - 1).endTime = entity.startTime;
		timeEntities.add(entity);

		entity = new PanicBuyTiemEntity();
		entity.title = "12:00";
		entity.subTitle = "已开抢";
		entity.type = 8;
		calendar.set(Calendar.HOUR_OF_DAY, 12);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		entity.startTime = calendar.getTimeInMillis();
		entity.endTime = 0;
		timeEntities.get(timeEntities.size() - 1).endTime = entity.startTime;
		timeEntities.add(entity);

		entity = new PanicBuyTiemEntity();
		entity.title = "15:00";
		entity.subTitle = "已开抢";
		entity.type = 9;
		calendar.set(Calendar.HOUR_OF_DAY, 15);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		entity.startTime = calendar.getTimeInMillis();
		entity.endTime = 0;
		timeEntities.get(timeEntities.size() - 1).endTime = entity.startTime;
		timeEntities.add(entity);

		entity = new PanicBuyTiemEntity();
		entity.title = "20:00";
		entity.subTitle = "已开抢";
		entity.type = 10;
		calendar.set(Calendar.HOUR_OF_DAY, 20);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		entity.startTime = calendar.getTimeInMillis();
		entity.endTime = 0;
		timeEntities.get(timeEntities.size() - 1).endTime = entity.startTime;
		timeEntities.add(entity);

		//明天
		entity = new PanicBuyTiemEntity();
		calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		entity.title = "00:00";
		entity.subTitle = "明天开抢";
		entity.type = 11;
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		entity.startTime = calendar.getTimeInMillis();
		entity.endTime = 0;
		timeEntities.get(timeEntities.size() - 1).endTime = entity.startTime;
		timeEntities.add(entity);

		entity = new PanicBuyTiemEntity();
		entity.title = "10:00";
		entity.subTitle = "明天开抢";
		entity.type = 12;
		calendar.set(Calendar.HOUR_OF_DAY, 10);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		entity.startTime = calendar.getTimeInMillis();
		entity.endTime = 0;
		timeEntities.get(timeEntities.size() - 1).endTime = entity.startTime;
		timeEntities.add(entity);

		entity = new PanicBuyTiemEntity();
		entity.title = "12:00";
		entity.subTitle = "明天开抢";
		entity.type = 13;
		calendar.set(Calendar.HOUR_OF_DAY, 12);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		entity.startTime = calendar.getTimeInMillis();
		entity.endTime = 0;
		timeEntities.get(timeEntities.size() - 1).endTime = entity.startTime;
		timeEntities.add(entity);

		entity = new PanicBuyTiemEntity();
		entity.title = "15:00";
		entity.subTitle = "明天开抢";
		entity.type = 14;
		calendar.set(Calendar.HOUR_OF_DAY, 15);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		entity.startTime = calendar.getTimeInMillis();
		entity.endTime = 0;
		timeEntities.get(timeEntities.size() - 1).endTime = entity.startTime;
		timeEntities.add(entity);

		entity = new PanicBuyTiemEntity();
		entity.title = "20:00";
		entity.subTitle = "明天开抢";
		entity.type = 15;
		calendar.set(Calendar.HOUR_OF_DAY, 20);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		entity.startTime = calendar.getTimeInMillis();
		entity.endTime = 0;
		timeEntities.get(timeEntities.size() - 1).endTime = entity.startTime;
		timeEntities.add(entity);

		// The last slot, tomorrow 20:00 (type 15), has no successor, so its end is computed on its
		// own as 00:00 two days from now.
		calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, 2);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		timeEntities.get(timeEntities.size() - 1).endTime = calendar.getTimeInMillis();
	}


	/**
	 * Relabels every tab from the current time and picks the one to select. Slots that DateUtils
	 * reports as yesterday or tomorrow are labeled first, so only the rest can be marked as
	 * running. A slot whose range contains now is chosen, one already ended is labeled as started,
	 * and one still ahead as upcoming. Ends equal the next start and both bounds are inclusive, so
	 * at a shared boundary instant two slots match and the later index wins. If none match, index
	 * 0 is kept. At 13:00 only index 7 (today 12:00, type 8) matches.
	 */
	private void selectCurrentTab() {
		long time = Calendar.getInstance().getTimeInMillis();
		int tabId = 0;
		for (int i = 0; i < timeEntities.size(); i++) {
			PanicBuyTiemEntity entity = timeEntities.get(i);
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			boolean selected = false;

			if (DateUtils.isYeaterday(entity.startTime)) {
				entity.subTitle = "昨天开抢";
			} else if (DateUtils.isTomorrowday(entity.startTime)) {
				entity.subTitle = "明天开抢";
			} else if (entity.startTime <= time && time <= entity.endTime) {
				entity.subTitle = "正在抢购";
				selected = true;
				tabId = i;
			} else if (entity.endTime < time) {
				entity.subTitle = "已开抢";
			} else {
				entity.subTitle = "即将开抢";
			}
			// Every tab's box is reset here, so only the matched slot stays highlighted.
			tab.getCustomView().findViewById(R.id.tab_box).setSelected(selected);
			((TextView) tab.getCustomView().findViewById(R.id.tab_text1)).setText(entity.title);
			((TextView) tab.getCustomView().findViewById(R.id.tab_text2)).setText(entity.subTitle);
		}
		final int tabIndex = tabId;
		// Runs 500 ms later on the tab layout. select() calls onTabSelected, which sets
		// currentType and refreshes, but if that tab is already selected it calls onTabReselected,
		// which does nothing. setScrollPosition then moves the strip to the chosen tab.
		tabLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				tabLayout.getTabAt(tabIndex).select();
				tabLayout.setScrollPosition(tabIndex, 0, true);
			}
		}, 500);

	}

	/**
	 * Indexes beyond the slot list are ignored. currentType is set before refreshing because
	 * sendRequest reads it when building the request; for example, index 7 requests type 8.
	 */
	private void selectTimeSlot(int pos) {
		if (timeEntities == null || timeEntities.size() <= pos) {
			return;
		}
		currentType = timeEntities.get(pos).type;
		if (pageDelegate != null) {
			pageDelegate.invalidateRequest(true);
			pageDelegate.refreshData(true);
		}
	}


	/**
	 * Requests panic-buy goods for currentType at 20 per page and keeps the results in the
	 * fragment's dataList.
	 */
	private class PanicBuyPageDelegate extends AbsPageDelegate {

		public PanicBuyPageDelegate(Activity activity) {
			super(activity, 20);
		}

		@Override
		protected void sendRequest(final PageRequest pageRequest) {
			if (activity == null || activity.isFinishing()) {
				return;
			}
			ensureApi();
			Log.d("AbsPageDelegate", "<----------requestPageDatas type="
					+ currentType);
			goodsApi.getPanicBuyItems(currentType, pageRequest.getPage(),
					pageRequest.getPageSize(), // pageSize
					new ProtocolResponse() {
						@Override
						public void success(Object result, long timestamp) {
							// The response is taken to be a list of Items; any other type fails
							// this cast.
							onItemsLoaded((List<Items>) result, timestamp);
						}

						@Override
						public void fail(int errorNo, String errorResult) {
							reloadDefault();
						}

						public void onItemsLoaded(List<Items> result, long timestamp) {
							if (activity == null || activity.isFinishing()) {
								return;
							}
							// Page 0 replaces the list even when the result is empty, so switching
							// slots clears the old goods. Later pages append, and an empty later
							// page leaves the list unchanged.
							if (result == null || result.isEmpty()) {
								// 数据为空
								if (getCurrentPage() == 0) {
									dataList.clear();
								}
							} else {
								if (getCurrentPage() == 0) {
									dataList.clear();
									dataList.addAll(result);
								} else {
									dataList.addAll(result);
								}
							}
							// The adapter update goes through the handler, then the delegate is
							// told the total number of items now held.
							handler.sendEmptyMessage(updateWhat);
							onRequestFinished(dataList.size(), false, timestamp);
						}
					});
		}

		@Override
		protected boolean isDataEmpty() {
			return dataList == null || dataList.isEmpty();
		}

	}

	protected void ensureApi() {
		if (goodsApi == null) {
			goodsApi = new GoodsApiClient(getContext());
		}
	}

	public PanicBuyFragment() {
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * The try catches a failed cast, a bad position or an unparsable time; each is printed and the
	 * tap is ignored. A grabType 1 item opens only once now is past its start time, and a grabType
	 * 2 item only shows a sold-out tip. Any other value opens the detail screen.
	 */
	@Override
	public void onItemClick2(View v, int position, int viewType) {
        try{
            BaseModel baseModel = (BaseModel) dataList.get(position);
            if(baseModel != null){
                Items mItem = (Items) baseModel;
                if(mItem.grabType == 1){ //抢购商品未开始
                    // With no start time, the item is treated as not yet started.
                    if(!TextUtils.isEmpty(mItem.fastbuyStartTime)){
                        Calendar calendar = Calendar.getInstance();
                        Date currentDate = calendar.getTime();
                        calendar.setTime(DateUtils.parseDate(
                                DateUtils.dealDateFormat(mItem.fastbuyStartTime), "yyyy-MM-dd HH:mm:ss"));
                        // The parsed start is moved forward eight hours before comparing. A parsed
                        // 02:00 becomes 10:00, so a tap at 09:59 shows the tip and one at 10:01
                        // opens the detail.
                        calendar.add(Calendar.HOUR_OF_DAY,8);
                        LogUtils.i(tag, "getFastbuyStartTime 开始时间="+ DateUtils.format(calendar.getTime(), "yyyy-MM-dd HH:mm:ss"));
                        LogUtils.i(tag, "getFastbuyStartTime 当前时间="+DateUtils.format(currentDate, "yyyy-MM-dd HH:mm:ss"));
                        if(currentDate.after(calendar.getTime())){
                            Intent itemIntent = new Intent(getActivity(), GoodsDetailedActivity.class);
                            itemIntent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, mItem);
                            startActivity(itemIntent);
                        }else{
                            showTip("亲爱的，快抢商品即将开始哦!");
                        }
                    }else{
                        showTip("亲爱的，快抢商品即将开始哦!");
                    }
                }else if(mItem.grabType == 2){
                    showTip("您来迟，快抢商品已被抢光!");
                }else{
                    Intent itemIntent = new Intent(getActivity(), GoodsDetailedActivity.class);
                    itemIntent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, mItem);
                    startActivity(itemIntent);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

	}

	@Override
	public void onClick(View v) {
		// Only the title bar's left area is handled, and it finishes the host activity.
		if (v.getId() == R.id.left_image_layout) {
			Activity activity = getActivity();
			if (activity != null) {
				activity.finish();
			}
		}
	}

	/**
	 * The dialog is built once; later calls only replace its text before showing it again. Its OK
	 * button dismisses the dialog stored in the fragment field.
	 */
	private void showTip(String content) {
		if (dialog == null) {
			MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
			builder.content("APP有重大更新，为了你更好的用户体验，建议更新再使用!");
			builder.content(content);
			builder.cancelable(true);
			builder.canceledOnTouchOutside(true);
			builder.positiveText(getString(R.string.common_ok));
			builder.onPositive(new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
					PanicBuyFragment.this.dialog.dismiss();
				}
			});
			dialog = builder.build();
		}
		dialog.setContent((CharSequence) content);
		dialog.show();
	}


}
