/*
 * Shows one ranking in a vertical list, with the rank tab taken from the arguments. A
 * RankListLoader made once in onCreate fetches the ranking. Its callback replaces or extends the
 * shared items list and posts MSG_UPDATE_LIST, whose handler hands that list to the adapter. The
 * content comes from a view stub inflated once per view, and page 0 loads at once while other
 * pages load on focus. A tap opens the goods detail page for the item.
 */
package com.mivimex.yoquan.module.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.bin.common.okhttp.ProtocolResponse;
import com.bin.common.utils.JsonUtils;
import com.bin.common.utils.LogUtils;
import com.mivimex.yoquan.AppConstants;
import com.mivimex.yoquan.EnumConfig;
import com.mivimex.yoquan.R;
import com.mivimex.yoquan.adapter.GoodsPanicBuyRecylerAdapter;
import com.mivimex.yoquan.adapter.ItemClickListener;
import com.mivimex.yoquan.api.GoodsApiClient;
import com.mivimex.yoquan.base.AbsPageDelegate;
import com.mivimex.yoquan.base.CommonADTabFragment;
import com.mivimex.yoquan.model.BaseModel;
import com.mivimex.yoquan.model.Items;
import com.mivimex.yoquan.module.GoodsDetailedActivity;
import com.mivimex.yoquan.refresh.ActionCallback;
import com.mivimex.yoquan.refresh.ViewPagerUtils;

import java.util.ArrayList;
import java.util.List;

public class RankListFragment extends CommonADTabFragment implements ItemClickListener {
	/**
	 * Handler message codes: MSG_UPDATE_LIST redraws from items, and MSG_REFRESH forces a loader
	 * refresh.
	 */
	private final int MSG_UPDATE_LIST = 2;
	private final int MSG_REFRESH = 1;
	/**
	 * Guards the one-time stub inflation for the current view and is cleared in onDestroyView.
	 */
	private boolean contentInflated;
	/**
	 * Auto-refresh period: 5 * 60 * 1000 = 300000 ms.
	 */
	private static final int REFRESH_INTERVAL_MS = (5 * 60 * 1000);
	private String logTag = "FrameHomeNewFragment";
	protected GoodsApiClient api;
	private Handler handler;
	private EnumConfig.ModuleRankTab rankTab;
	private RecyclerView recyclerView;
	/**
	 * Holds entries typed as Object; click handling casts each one back to Items.
	 */
	protected List<Object> items;
	protected LinearLayoutManager layoutManager;
	protected GoodsPanicBuyRecylerAdapter adapter;
	private RankListLoader loader;


	/**
	 * Stores only KEY_PAGE_INDEX. onCreate reads extra_key_category, and getInt returns 0 when
	 * that key is absent.
	 */
	public static RankListFragment newInstance(int pageIndex) {
		RankListFragment fragment = new RankListFragment();
		Bundle args = new Bundle();
		args.putInt("KEY_PAGE_INDEX", pageIndex);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtils.i(logTag, "onCreate->");
		if (loader == null) {
			loader = new RankListLoader(getActivity());
			loader.setLoadingViewId(R.id.common_pulltorefresh_layout);
			loader.setPtrLayoutId(R.id.common_pulltorefresh_layout);
			loader.enableAutoRefresh(REFRESH_INTERVAL_MS);
		}
		Bundle bundle = getArguments();
		if (bundle != null) {
			// The stored integer maps to a rank tab, whose index later sets both the adapter view
			// type and the request.
			rankTab = EnumConfig.ModuleRankTab.getModuleTab(bundle.getInt("extra_key_category"));
		} else {
			rankTab = EnumConfig.ModuleRankTab.HOUR;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frame_home_fragment, container, false);
		setRootView(view);
		setTitle(getActivity().getResources().getString(R.string.app_name));
		LogUtils.i(logTag, "isTabFocus->" + isUserVisible() + "; modulePriceTab->" + JsonUtils.toJson(rankTab));
		setupContent(view);
		return view;
	}

	@Override
	public void onResult(boolean isFocus) {
		super.onResult(isFocus);
		LogUtils.i(logTag, "focus->" + isFocus);
		if (isFocus) {
			// Builds the content if needed, then requests only if the list is still empty.
			setupContent(getView());
			refreshIfEmpty();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtils.i(logTag, "onDestroy->" + isUserVisible());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		contentInflated = false;
		// Dropping queued messages stops a pending redraw from reaching the old view. The null
		// handler also stops later callbacks from posting.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		handler = null;
		LogUtils.i(logTag, "onDestroyView->" + isUserVisible());
	}

	private void setupContent(View view) {
		if (contentInflated) {
			return;
		}
		// A focus callback can arrive before the view exists; setup then waits for onCreateView.
		if (view == null) {
			return;
		}
		ensureHandler();
		ViewStub stub = (ViewStub) view.findViewById(R.id.viewstub);
		stub.setLayoutResource(R.layout.frame_home_fragment_content);
		// A stub inflates only once, hence the contentInflated guard.
		stub.inflate();
		contentInflated = true;

		loader.bindView(view);
		// After bindView, the loader's content view serves as the recycler view instead of a
		// lookup by id.
		recyclerView = (RecyclerView) loader.getContentView();
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);

		items = new ArrayList<>();
		adapter = new GoodsPanicBuyRecylerAdapter(getActivity());
		// The rank tab index selects the adapter's view type.
		adapter.setViewType(rankTab.getIndex());
		adapter.setItemClickListener(this);
		adapter.replaceAll(items);
		recyclerView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		// Only page 0 loads at once; other tabs load on their first focus.
		if (pageIndex == 0) {
			refreshIfEmpty();
		}
	}

	private void refreshIfEmpty() {
		// Also loads when items is null, which happens when setup was deferred.
		if (items == null || items.isEmpty()) {
			loader.refreshData(false);
		}
	}


	@Override
	public void onItemClick2(View view, int position, int subPosition) {
		try {
			// Every item opens the detail page. An out-of-range position or a non-Items entry
			// throws inside the try and is only printed.
			BaseModel model = (BaseModel) items.get(position);
			if (model != null) {
				Items item = (Items) model;
				Intent intent = new Intent(getActivity(), GoodsDetailedActivity.class);
				intent.putExtra(AppConstants.SERIALIZABLE_MODEL_KEY, item);
				startActivity(intent);
			}
		} catch (Exception pe) {
			pe.printStackTrace();
		}
	}


	private void ensureHandler() {
		if (handler == null) {
			// Bound to the looper of the thread that ran setupContent, so adapter updates happen
			// on that thread.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case MSG_REFRESH:
							if (loader != null) {
								loader.refreshData(true);
							}
							break;
						case MSG_UPDATE_LIST:
							adapter.replaceAll(items);
							adapter.notifyDataSetChanged();
							break;
						default:
							break;
					}
				}
			};
		}
	}

	/**
	 * Calls perform on the attached ActionCallback fragment at the pager's current position, found
	 * by a tag built from the pager id and that index.
	 */
	public static void refreshCurrentPage(Fragment fragment, ViewPager viewPager, PagerAdapter adapter) {
		if (viewPager == null || adapter == null) {
			return;
		}
		int curItem = viewPager.getCurrentItem();
		Fragment subFragment = fragment.getChildFragmentManager().findFragmentByTag(ViewPagerUtils.buildSwitcherTag(viewPager.getId(), curItem));
		if (subFragment != null && !subFragment.isDetached() && subFragment instanceof ActionCallback) {
			((ActionCallback) subFragment).perform();
		}
	}

	/**
	 * Creates the API client on first use.
	 */
	protected void ensureGoodsApi() {
		if (api == null) {
			api = new GoodsApiClient(getContext());
		}
	}


	/**
	 * Page delegate with a page size of 20 that fills items from the ranking request.
	 */
	private class RankListLoader extends AbsPageDelegate {

		public RankListLoader(Activity activity) {
			super(activity, 20);
		}

		@Override
		protected void sendRequest(final PageRequest pageRequest) {
			ensureGoodsApi();
			// The request sends only the rank tab index; the page number and size in pageRequest
			// are not passed.
			api.getRankItems(rankTab.getIndex(), new ProtocolResponse() {
				@Override
				public void success(Object o, long timestamp) {
					onItemsLoaded((List<Items>) o, timestamp);
				}

				@Override
				public void fail(int code, final String msg) {
					// On failure, the reload runs through the handler, so it is skipped once the
					// view is gone.
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								reloadDefault();
							}
						});
					}
				}

				public void onItemsLoaded(List<Items> data, long timestamp) {
					// getCurrentPage 0 replaces the list; any other value appends. A null data list
					// throws in addAll.
					if (getCurrentPage() == 0) {
						items.clear();
						items.addAll(data);
					} else {
						items.addAll(data);
					}
					// The redraw is queued only while the handler exists; the loader is told the
					// request ended either way, so a view made again can refresh.
					if (handler != null) {
						handler.sendEmptyMessage(MSG_UPDATE_LIST);
					}
					onRequestFinished(items.size(), false, timestamp);
				}
			});
		}

		@Override
		protected boolean isDataEmpty() {
			return items == null || items.isEmpty();
		}
	}

}
